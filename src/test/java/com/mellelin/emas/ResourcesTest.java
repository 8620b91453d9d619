package com.mellelin.emas;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

/**
 * Every view and preference the code looks up is in the layout or preference screen it is looked
 * up in, with the type it is cast to. The lookups are read from the Java sources: a class looks
 * up its ids in the layouts it (or a superclass) inflates, and its keys in the screens it (or a
 * superclass) loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private static final Pattern CLASS = Pattern.compile("class \\w+(?:<[^>]*>)?\\s+extends\\s+(\\w+)");
	private static final Pattern LAYOUT = Pattern.compile("(android\\.)?R\\.layout\\.(\\w+)");
	private static final Pattern VIEW = Pattern.compile("(?:\\((\\w+)\\)\\s*)?([\\w.()]*?)findViewById\\(\\s*(android\\.)?R\\.id\\.(\\w+)\\)");
	private static final Pattern BOUND = Pattern.compile("new int\\[\\]\\s*\\{([^}]*)\\}");
	private static final Pattern ID = Pattern.compile("(android\\.)?R\\.id\\.(\\w+)");
	private static final Pattern XML = Pattern.compile("R\\.xml\\.(\\w+)");
	private static final Pattern KEY = Pattern.compile("(?:\\((\\w+)\\)\\s*)?findPreference\\(\\s*(?:\"(\\w+)\"|([A-Z_]+))\\s*\\)");
	/** The one lookup that is not in a layout: a dialog builder's own button, null-checked. */
	private static final String NOT_IN_LAYOUT = "alertDialog.";
	/** A class handed views that another class inflates: the drag controller gets browse rows. */
	private static final Map<String, String> HANDED = Map.of("CustomDragSortController.java", "browse_list_item");

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<Path, String> sources = new HashMap<>();

	@Test
	public void everyLookedUpViewIsInItsLayouts() {
		List<String> faults = new ArrayList<>();
		Context themed = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
		Configuration land = new Configuration(app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		Context landscape = new ContextThemeWrapper(themed.createConfigurationContext(land), app.getApplicationInfo().theme);
		Map<Integer, View> inflated = new HashMap<>();
		for (Path cls : sources().keySet()) {
			String src = sources.get(cls);
			Set<Integer> layouts = new LinkedHashSet<>();
			if (HANDED.containsKey(cls.getFileName().toString())) {
				layouts.add(id(R.layout.class, HANDED.get(cls.getFileName().toString())));
			}
			for (Path c = cls; c != null; c = superOf(c)) {
				Matcher m = LAYOUT.matcher(sources.get(c));
				while (m.find()) {
					layouts.add(id(m.group(1) != null ? android.R.layout.class : R.layout.class, m.group(2)));
				}
				if (sources.get(c).contains("getPlayViewResId()")) {
					layouts.add(EmasApplication.getUiFactory().getPlayViewResId());
				}
			}
			for (int layout : layouts) {
				// Inflates in landscape too (layout-land); the lookups are checked in the default.
				inflated.computeIfAbsent(layout, l -> {
					LayoutInflater.from(landscape).inflate(l, new FrameLayout(landscape), false);
					return LayoutInflater.from(themed).inflate(l, new FrameLayout(themed), false);
				});
			}
			Map<String, Class<?>> lookups = new HashMap<>();
			Matcher m = VIEW.matcher(src);
			while (m.find()) {
				if (!m.group(2).startsWith(NOT_IN_LAYOUT)) {
					lookups.merge((m.group(3) != null ? "android:" : "") + m.group(4),
							m.group(1) == null ? View.class : type(src, m.group(1), "android.widget.", "android.view."), ResourcesTest::narrower);
				}
			}
			// The ids a SimpleAdapter binds its strings to are text views.
			for (Matcher bound = BOUND.matcher(src); bound.find(); ) {
				for (Matcher ids = ID.matcher(bound.group(1)); ids.find(); ) {
					lookups.merge((ids.group(1) != null ? "android:" : "") + ids.group(2), TextView.class, ResourcesTest::narrower);
				}
			}
			lookups.forEach((name, type) -> {
				int id = name.startsWith("android:") ? id(android.R.id.class, name.substring(8)) : id(R.id.class, name);
				if (layouts.stream().noneMatch(l -> type.isInstance(inflated.get(l).findViewById(id)))) {
					faults.add(cls.getFileName() + ": " + name + " as " + type.getSimpleName() + " in none of "
							+ layouts.stream().map(app.getResources()::getResourceEntryName).collect(Collectors.toList()));
				}
			});
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	@Test
	public void everyFoundPreferenceIsInItsScreens() {
		List<String> faults = new ArrayList<>();
		PreferenceActivity activity = Robolectric.buildActivity(Screens.class).create().get();
		Map<String, PreferenceScreen> screens = new HashMap<>();
		for (Path cls : sources().keySet()) {
			String src = sources.get(cls);
			List<PreferenceScreen> loaded = new ArrayList<>();
			for (Path c = cls; c != null; c = superOf(c)) {
				Matcher m = XML.matcher(sources.get(c));
				while (m.find()) {
					loaded.add(screens.computeIfAbsent(m.group(1), name -> activity.getPreferenceManager()
							.inflateFromResource(activity, id(R.xml.class, name), null)));
				}
			}
			Matcher m = KEY.matcher(src);
			while (m.find()) {
				String key = m.group(2) != null ? m.group(2) : constant(src, m.group(3));
				Class<?> type = m.group(1) == null ? Preference.class : type(src, m.group(1), "android.preference.");
				if (loaded.stream().noneMatch(screen -> type.isInstance(screen.findPreference(key)))) {
					faults.add(cls.getFileName() + ": " + key + " as " + type.getSimpleName() + " in none of its screens");
				}
			}
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** A bare preference screen that loads the app's preference XML as the settings screens do. */
	public static class Screens extends PreferenceActivity {
	}

	/** The app's sources by file. */
	private Map<Path, String> sources() {
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				sources.put(f, Files.readString(f));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return sources;
	}

	/** The superclass's file: in the same package, else where its import names it. */
	private Path superOf(Path cls) {
		String src = sources.get(cls);
		Matcher m = CLASS.matcher(src);
		if (!m.find()) {
			return null;
		}
		Path same = cls.resolveSibling(m.group(1) + ".java");
		Matcher imp = Pattern.compile("import ([\\w.]+)\\." + m.group(1) + ";").matcher(src);
		Path imported = imp.find() ? Paths.get("src/main/java", imp.group(1).split("\\.")).resolve(m.group(1) + ".java") : same;
		return sources.containsKey(imported) ? imported : null;
	}

	private static Class<?> narrower(Class<?> a, Class<?> b) {
		return a.isAssignableFrom(b) ? b : a;
	}

	private static String constant(String src, String name) {
		Matcher m = Pattern.compile(name + "\\s*=\\s*\"(\\w+)\"").matcher(src);
		assertTrue("no constant " + name, m.find());
		return m.group(1);
	}

	/** The class a simple name means in that source: its import, its package, or a default package. */
	private static Class<?> type(String src, String simple, String... defaults) {
		List<String> names = new ArrayList<>();
		Matcher imp = Pattern.compile("import ([\\w.]+\\." + simple + ");").matcher(src);
		if (imp.find()) {
			names.add(imp.group(1));
		}
		Matcher pkg = Pattern.compile("package ([\\w.]+);").matcher(src);
		if (pkg.find()) {
			names.add(pkg.group(1) + "." + simple);
		}
		for (String d : defaults) {
			names.add(d + simple);
		}
		for (String name : names) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// next
			}
		}
		throw new AssertionError("no class " + simple);
	}

	private static int id(Class<?> r, String name) {
		try {
			return r.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(r.getName() + "." + name + " missing");
		}
	}
}

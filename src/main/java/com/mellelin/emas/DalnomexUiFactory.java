/*
 * The base class looks up each screen, controller and fragment through this factory, so each
 * override here swaps in one class. Each controller getter builds a new controller bound to the
 * screen it is given.
 */
package com.mellelin.emas;

import android.app.Fragment;

import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.DalnomexBrowseController;
import com.mellelin.emas.controller.DalnomexSourceController;
import com.mellelin.emas.controller.SourceController;
import com.mellelin.emas.controller.settings.DeviceSettingsController;
import com.mellelin.emas.controller.settings.DalnomexDeviceSettingsController;
import com.mellelin.emas.util.DalnomexSourceImageProvider;
import com.mellelin.emas.util.SourceImageProvider;
import com.mellelin.emas.view.BrowseScreen;
import com.mellelin.emas.view.DalnomexBrowseScreen;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.DalnomexSearchFragment;
import com.mellelin.emas.view.SourceScreen;
import com.mellelin.emas.view.SplashScreen;
import com.mellelin.emas.view.settings.DeviceSettingsScreen;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Overrides the splash, discovery, browse, search and controller choices. Roles not overridden
 * here fall back to MellelinUiFactory.
 */
public class DalnomexUiFactory extends MellelinUiFactory
{
	@Override
	public Class<?> getSplashActivityClass()
	{
		// Replaces the parent's connecting splash screen.
		return SplashScreen.class;
	}
	
	@Override
	public SourceImageProvider getSourceImageProvider() 
	{
		// Returns a new provider on every call.
		return new DalnomexSourceImageProvider();
	}
	
	@Override
	public BrowseController getBrowseController(BrowseScreen view)
	{
		return new DalnomexBrowseController(view);
	}
	
	@Override
	public SourceController getSourceController(SourceScreen view)
	{
		return new DalnomexSourceController(view);
	}

	@Override
	public DeviceSettingsController getDeviceSettingsController(DeviceSettingsScreen view)
	{
		return new DalnomexDeviceSettingsController(view);
	}

	@Override
	public Class<?> getDiscoveryActivityClass()
	{
		// ConnectionManagement launches this class when it opens discovery.
		return DalnomexDiscoveryScreen.class;
	}
	
	@Override
	public Class<?> getBrowseFragmentClass()
	{
		return DalnomexBrowseScreen.class;
	}

	@Override
	public Fragment getSearchFragment()
	{
		return new DalnomexSearchFragment();
	}

	@Override
	public Set<Locale> getSupportedLanguages()
	{
		// A new set on every call, so callers may modify it; it holds three locales.
		Set<Locale> languages = new HashSet<>();
		languages.add(Locale.ENGLISH);
		languages.add(Locale.GERMAN);
		languages.add(Locale.TRADITIONAL_CHINESE);
		return languages;
	}
}

package com.mellelin.emas.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's media provider (MediaStore.Audio: media, albums, artists, genres and their
 * members), read-only and in memory: the phone's tracks that a test or a try puts there. Each track
 * is a small file whose _data path is taken from the working directory, which is the app's "/" here
 * (as its HTTP server reads it). Selections of the form "column = 'value'", sort columns, limit and
 * offset are applied as MediaProvider applies them.
 */
public class MediaStoreProvider extends ContentProvider {
	/**
	 * Matches the whole selection string only, so "album_id = '2'" gives column album_id and value
	 * 2; any other form is ignored and all rows are kept.
	 */
	private static final Pattern EQUALS = Pattern.compile("(\\w+) = '(.*)'");
	private final List<Map<String, Object>> tracks = new ArrayList<>();
	/**
	 * One counter serves all kinds: the first add("A", "B", "Rock", t) gives artist/A 1, album/B 2
	 * and genre/Rock 3, and a later add with album C but the same artist and genre gives album/C
	 * 4.
	 */
	private final Map<String, Long> ids = new LinkedHashMap<>();

	/** Copies a track onto the phone: an MP3 file below target/phone/Music and its MediaStore row. */
	public String add(String artist, String album, String genre, String title) {
		String data = "/target/phone/Music/" + artist + " - " + title + ".mp3";
		// The leading slash of data does not make it absolute here: the File(parent, child)
		// constructor joins it below the working directory, so the file lands in
		// ./target/phone/Music.
		File file = new File(new File(".").getAbsoluteFile(), data);
		byte[] bytes = ("ID3 " + artist + " " + title).getBytes();
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			// A failed write stops the test at once instead of leaving a row whose file is
			// missing.
			throw new IllegalStateException(e);
		}
		Map<String, Object> row = new LinkedHashMap<>();
		// _id and track both equal the row's position plus one, so the first track added is 1 and
		// ids never repeat while rows are only appended.
		row.put("_id", (long) tracks.size() + 1);
		row.put("title", title);
		row.put("artist", artist);
		row.put("album", album);
		row.put("mime_type", "audio/mpeg");
		row.put("_size", (long) bytes.length);
		row.put("_data", data);
		row.put("artist_id", id("artist", artist));
		row.put("album_id", id("album", album));
		row.put("genre_id", id("genre", genre));
		row.put("genre", genre);
		row.put("track", (long) tracks.size() + 1);
		tracks.add(row);
		return data;
	}

	private long id(String kind, String name) {
		// An existing kind/name pair keeps its first id, so tracks that share an artist share
		// artist_id.
		return ids.computeIfAbsent(kind + "/" + name, k -> (long) ids.size() + 1);
	}

	/** The rows of a MediaStore.Audio URI: tracks, or one row per album, artist or genre. */
	private List<Map<String, Object>> rows(Uri uri) {
		List<String> path = uri.getPathSegments();
		String table = path.size() > 2 ? path.get(2) : "";
		// A path of more than four segments, such as .../genres/3/members, lists tracks whose
		// genre_id, compared as text, equals segment 3, whatever the table name is.
		if (table.equals("media") || path.size() > 4) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> track : tracks) {
				if (path.size() <= 4 || String.valueOf(track.get("genre_id")).equals(path.get(3))) {
					rows.add(track);
				}
			}
			return rows;
		}
		// Any table other than albums or artists is grouped by genre.
		String key = table.equals("albums") ? "album" : table.equals("artists") ? "artist" : "genre";
		Map<Object, Map<String, Object>> groups = new LinkedHashMap<>();
		for (Map<String, Object> track : tracks) {
			// Groups are keyed by the kind's id in a LinkedHashMap, so they come out in the order
			// their first track was added.
			Map<String, Object> group = groups.computeIfAbsent(track.get(key + "_id"), id -> new LinkedHashMap<>());
			group.put("_id", track.get(key + "_id"));
			group.put(key.equals("genre") ? "name" : key, track.get(key));
			// The first track of a group stores 1, and each later track adds one through the merge
			// function.
			group.merge("numsongs", 1, (a, b) -> (Integer) a + 1);
			group.put("number_of_tracks", group.get("numsongs"));
		}
		return new ArrayList<>(groups.values());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
		List<Map<String, Object>> rows = rows(uri);
		String selection = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
		Matcher equals = selection == null ? null : EQUALS.matcher(selection);
		if (equals != null && equals.matches()) {
			// Values are compared as text, so a Long column such as album_id matches the quoted
			// digits.
			rows.removeIf(row -> !String.valueOf(row.get(equals.group(1))).equals(equals.group(2)));
		}
		String[] sort = args == null ? null : args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
		if (sort != null) {
			// Starting from a comparator that ties everything lets each listed column be chained
			// with thenComparing, and earlier columns decide first.
			Comparator<Map<String, Object>> order = (a, b) -> 0;
			for (String column : sort) {
				order = order.thenComparing(row -> String.valueOf(row.get(column)));
			}
			rows.sort(order);
		}
		if (args != null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
			// The offset defaults to 0 when absent and is clamped to the row count, so an offset
			// past the end gives an empty view instead of an exception.
			int offset = Math.min(rows.size(), args.getInt(ContentResolver.QUERY_ARG_OFFSET));
			rows = rows.subList(offset, Math.min(rows.size(), offset + args.getInt(ContentResolver.QUERY_ARG_LIMIT)));
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A projected column the row lacks gets null.
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the selection is carried into the Bundle, so this overload sorts nothing and sets
		// no limit.
		Bundle args = new Bundle();
		args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
		return query(uri, projection, args, null);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}

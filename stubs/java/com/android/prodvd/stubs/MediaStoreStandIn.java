// Stand-in for Android's media store (the provider of authority "media"), which Robolectric does
// not have; see the README's Stand-ins. Register it with
// Robolectric.setupContentProvider(MediaStoreStandIn.class, "media"). It answers the queries the app
// makes from the files under the system property prodvd.device.media (default: external storage),
// with tags from jaudiotagger and MP4 durations from the boxes: the audio genres, a genre's members
// and the video list. Selection and sort order are not applied.
package com.android.prodvd.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class MediaStoreStandIn extends ContentProvider {
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URIS.addURI("media", "external/audio/genres", 1);
		URIS.addURI("media", "external/audio/genres/#/members", 2);
		URIS.addURI("media", "external/video/media", 3);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Audio (type 1) or video (type 2) files under the device media folder, by path. */
	private static void find(File dir, int type, List<File> out) {
		File[] l = dir.listFiles(f -> !f.getName().startsWith("."));
		if (l == null) {
			return;
		}
		Arrays.sort(l);
		for (File f : l) {
			if (f.isDirectory()) {
				find(f, type, out);
			} else if (MediaFacts.type(f.getName()) == type) {
				out.add(f);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = URIS.match(uri);
		if (match < 0) {
			return null;
		}
		File root = new File(System.getProperty("prodvd.device.media", Environment.getExternalStorageDirectory().getPath()));
		List<File> files = new ArrayList<File>();
		find(root, match == 3 ? 2 : 1, files);
		List<Object[]> rows = new ArrayList<Object[]>();
		String[] columns;
		if (match == 3) {
			columns = new String[] { BaseColumns._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.DURATION };
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				MediaFacts m = MediaFacts.read(f);
				String name = f.getName();
				rows.add(new Object[] { i + 1, f.getAbsolutePath(), name.substring(0, name.lastIndexOf('.')), name, m == null ? 0 : m.durationUs / 1000 });
			}
		} else {
			// Genres are numbered in name order; a file without a genre tag is in no genre.
			List<MediaFacts> facts = new ArrayList<MediaFacts>();
			TreeSet<String> genres = new TreeSet<String>();
			for (File f : files) {
				MediaFacts m = MediaFacts.read(f);
				facts.add(m);
				if (m != null && m.genre != null) {
					genres.add(m.genre);
				}
			}
			List<String> genreList = new ArrayList<String>(genres);
			if (match == 1) {
				columns = new String[] { BaseColumns._ID, MediaStore.Audio.Genres.NAME };
				for (int i = 0; i < genreList.size(); i++) {
					rows.add(new Object[] { i + 1, genreList.get(i) });
				}
			} else {
				columns = new String[] { BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION };
				int id = Integer.parseInt(uri.getPathSegments().get(3));
				String genre = id >= 1 && id <= genreList.size() ? genreList.get(id - 1) : null;
				for (int i = 0; i < files.size(); i++) {
					MediaFacts m = facts.get(i);
					if (m != null && m.genre != null && m.genre.equals(genre)) {
						String name = files.get(i).getName();
						rows.add(new Object[] { i + 1, files.get(i).getAbsolutePath(), m.title != null ? m.title : name.substring(0, name.lastIndexOf('.')),
								m.album != null ? m.album : MediaStore.UNKNOWN_STRING, m.artist != null ? m.artist : MediaStore.UNKNOWN_STRING,
								m.durationUs / 1000 });
					}
				}
			}
		}
		String[] shown = projection != null ? projection : columns;
		MatrixCursor c = new MatrixCursor(shown);
		for (Object[] row : rows) {
			Object[] values = new Object[shown.length];
			for (int k = 0; k < shown.length; k++) {
				int at = Arrays.asList(columns).indexOf(shown[k]);
				values[k] = at >= 0 ? row[at] : null;
			}
			c.addRow(values);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and reports zero rows for every URI, where Android's media provider
		// deletes the matching rows and returns how many it removed.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports zero rows, unlike Android's media provider, which writes the
		// values to the matching rows and returns their count.
		return 0;
	}
}

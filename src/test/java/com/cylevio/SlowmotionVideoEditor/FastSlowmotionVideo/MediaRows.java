/*
 * Fake media store for tests, registered under the "media" authority so that MediaStore video URIs
 * reach it. Rows are static and shared by all instances, and register replaces them. query and
 * delete both filter through matches. query copies only the requested columns into a MatrixCursor.
 * insert and update do nothing.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media store as a test sets it up: video rows of _id, bucket_id, bucket_display_name and
 * _data. A query with arguments keeps the rows whose name or path is the first argument (and
 * whose bucket id ends the selection, when it names one).
 */
public class MediaRows extends ContentProvider {

	static final List<String> COLUMNS = Arrays.asList("_id", "bucket_id", "bucket_display_name", "_data");
	/**
	 * Each row holds its values in COLUMNS order: _id, bucket_id, bucket_display_name, _data.
	 */
	public static final List<Object[]> rows = new ArrayList<Object[]>();

	public static void register(Object[]... videos) {
		// Cleared first, so each test sees exactly the rows it passes. register() with no
		// arguments gives an empty store.
		rows.clear();
		rows.addAll(Arrays.asList(videos));
		Robolectric.setupContentProvider(MediaRows.class, "media");
	}

	/** A file of the given length (sparse) at name under external storage; returns its path. */
	public static String file(String name, long length) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		RandomAccessFile data = new RandomAccessFile(file, "rw");
		// setLength gives the file its size without writing data, so size checks see the full
		// length.
		data.setLength(length);
		data.close();
		return file.getAbsolutePath();
	}

	static boolean matches(Object[] row, String selection, String[] args) {
		// With no selection arguments, every row matches, as for a full listing.
		if (args == null) {
			return true;
		}
		// args[0] may equal either the display name or the path. The same helper therefore serves
		// a bucket query and a delete by _data.
		boolean named = args[0].equals(row[2]) || args[0].equals(row[3]);
		// A selection that mentions bucket_id must end with a space and the row's bucket id. For
		// example, a selection ending " 10" keeps rows of bucket 10.
		return named && (!selection.contains("bucket_id") || selection.endsWith(" " + row[1]));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : rows) {
			if (matches(row, selection, args)) {
				Object[] values = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// indexOf gives -1 for a column outside COLUMNS and the read then throws, so
					// projections may use only these four columns.
					values[c] = row[COLUMNS.indexOf(projection[c])];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int before = rows.size();
		// Loops over a copy, so removing from rows does not disturb the iteration.
		for (Object[] row : new ArrayList<Object[]>(rows)) {
			if (matches(row, selection, args)) {
				rows.remove(row);
			}
		}
		// Returns the number of rows removed, which ContentResolver.delete passes back to its
		// caller.
		return before - rows.size();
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
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

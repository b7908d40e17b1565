/*
 * Resolves a Uri to a file path by its kind: document uris by their provider authority, other
 * content uris through the provider's data column, and file uris directly. getDataColumn runs the
 * query and returns the data column of the first row, or null. Any other uri gives null.
 */
package com.peldenix.teacher.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns an image uri (file, media content or document) into a file path.
 */
public class UriParsePath {

	/**
	 * @return the path, or null when the uri names no file
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		// Document uris are checked first because they also use the content scheme and would
		// otherwise go straight to the generic query.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// External-storage document ids have the form "primary:DCIM/a.jpg", which maps to
				// the external storage directory plus "/DCIM/a.jpg". Any volume other than primary
				// falls through to null.
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					// the document id is not a plain number
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Media ids have the form "image:123". The prefix picks the table, and any prefix
				// other than video or audio stays on images. The number is matched against the _ID
				// column.
				String[] split = docId.split(":");
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
						new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column},
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is used.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (IllegalArgumentException e) {
			// the provider has no data column
		} finally {
			// Runs on every path, including the early return, so the cursor is closed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

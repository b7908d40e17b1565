package com.peldenix.teacher.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for camera shots and saved photos.
 */
public class CaptureUtil {

	/**
	 * A new file in the public pictures folder, named after the current time; null when the folder
	 * cannot be made.
	 */
	public static File getOutputMediaFile() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "teacher");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
		return new File(dir, "IMG_" + time + ".jpg");
	}

	/**
	 * The file path behind a file or content uri.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		return UriParsePath.getImageAbsolutePath(context, uri);
	}
}

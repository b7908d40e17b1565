package com.peldenix.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads pictures scaled down for the screen.
 */
public class BitmapUtil {

	/** Longest side a loaded picture keeps, in pixels. */
	private static final int MAX_SIDE = 1000;

	/**
	 * Decodes the file at path, halving its size until both sides are at most 1000 px.
	 *
	 * @throws IOException when the file is missing or is no picture
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (path == null) {
			throw new FileNotFoundException("no path");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not a picture: " + path);
		}
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode: " + path);
		}
		return bitmap;
	}
}

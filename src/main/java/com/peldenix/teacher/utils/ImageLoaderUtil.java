/*
 * Offers two names for one operation; both forward to ImageLoaderUtils.displayFromHttp, so they
 * load identically.
 */
package com.peldenix.teacher.utils;

import android.widget.ImageView;

/**
 * 图片加载(旧), the same loading as ImageLoaderUtils.displayFromHttp
 */
public class ImageLoaderUtil {

	public static void loadImage(String url, ImageView imageView) {
		ImageLoaderUtils.displayFromHttp(url, imageView);
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoaderUtils.displayFromHttp(url, imageView);
	}
}

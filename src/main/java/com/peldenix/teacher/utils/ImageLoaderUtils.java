/*
 * Builds Universal Image Loader display options and starts loads through the shared ImageLoader
 * singleton, which must be initialised before any display call. The two options methods only
 * return options for callers to pass on. displayFromHttp and displayFromDrawable use the loader's
 * configured defaults.
 */
package com.peldenix.teacher.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 图片加载(Universal Image Loader)
 */
public class ImageLoaderUtils {

	/**
	 * 加载中、地址为空、失败时都显示 resId
	 */
	public static DisplayImageOptions getOptions(int resId) {
		// Decodes with RGB_565 (two bytes per pixel, no alpha) and an integer inSampleSize to cut
		// memory, and applies EXIF orientation.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 不缓存到内存(原图), while it loads the view keeps showing what it shows now
	 */
	public static DisplayImageOptions getDontCacheInMemory(ImageView imageView) {
		// The view's drawable is read once, at this call, and serves as both the loading and the
		// failure image.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(imageView.getDrawable())
				.showImageOnFail(imageView.getDrawable())
				.resetViewBeforeLoading(false)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 加载网络图片, with the default options set in MyApplication
	 */
	public static void displayFromHttp(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * 加载drawable/mipmap资源图片
	 */
	public static void displayFromDrawable(int resId, ImageView imageView) {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resId)), imageView);
	}
}

package com.peldenix.teacher.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器 for the image loader. It loads http(s), file, assets and drawable URIs the way
 * BaseImageDownloader does; HTTPS is checked against the JVM/system trust store.
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context) {
		super(context);
	}
}

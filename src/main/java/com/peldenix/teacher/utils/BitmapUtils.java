package com.peldenix.teacher.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.peldenix.teacher.view.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures shown in the app to the gallery.
 */
public class BitmapUtils {

	/**
	 * Writes the bitmap as a JPEG into the public pictures folder, asks the media scanner to list
	 * it, and tells the user where it went or that saving failed.
	 */
	public static void savePhoto(Bitmap bitmap, Activity activity) {
		File file = CaptureUtil.getOutputMediaFile();
		if (file == null) {
			MyToast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			MyToast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 通知图库更新
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		MyToast.makeText(activity, "图片已保存至" + file.getParent(), Toast.LENGTH_SHORT).show();
	}
}

/*
 * Reads and writes whole text files as UTF-8, both app-private files and assets, and adds up the
 * byte size of a file or a directory tree. Each reader or writer opens one stream, reads it
 * through readAll or writes the bytes, and closes it in a finally block through close. I/O errors
 * are printed and then dropped: the readers return "" and the writer leaves whatever it had
 * already written.
 */
package com.peldenix.teacher.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * Used both to encode in writeFileData and to decode in readAll, so text written here reads
	 * back unchanged.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * 写入应用私有文件(覆盖)
	 */
	public static void writeFileData(Context context, String fileName, String content) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing content rather than appending to it.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes(CHARSET));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取应用私有文件, "" when it cannot be read
	 */
	public static String readFileData(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * 读取assets中的文件, "" when it cannot be read
	 */
	public static String readFileFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * 文件或文件夹的大小(字节), 0 when the path does not exist
	 */
	public static long getFileOrFilesSize(String filePath) {
		return getSize(new File(filePath));
	}

	/**
	 * Recurses into directories and counts only the lengths of the files below them. A null from
	 * listFiles, as for an unreadable directory, adds 0. A missing path falls through to
	 * file.length(), which returns 0.
	 */
	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					size += getSize(child);
				}
			}
			return size;
		}
		return file.length();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4096-byte chunks until read returns -1 and decodes only once at the end, so a
		// multi-byte UTF-8 character split across two chunks still decodes correctly; the whole
		// content is held in memory.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString(CHARSET);
	}

	/**
	 * Accepts null so that the finally blocks can call it even when opening the stream failed.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

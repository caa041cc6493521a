/*
 * Builds folder paths under external storage or, when that is not mounted, under the app cache,
 * and writes or clears files there. getStorageDirectory checks the storage state again on every
 * call, so one folder name can map to different places between calls. saveBitmap and deleteFile
 * both get their folder through it.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under a named folder: <external storage>/<folder> when mounted, else <cacheDir>/<folder>,
 * the same place McldCallGetPic uses.
 */
public class FileUtils {
	private Context mContext;

	private FileUtils(Context context) {
		// Holding the application context means an activity passed in is not kept by the helper.
		mContext = context.getApplicationContext();
	}

	public static FileUtils getInstance(Context context) {
		// Each call returns a fresh helper; there is no shared instance.
		return new FileUtils(context);
	}

	public String getStorageDirectory(String folder) {
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + folder;
		} else {
			path = mContext.getCacheDir().getPath() + File.separator + folder;
		}
		return path;
	}

	/**
	 * Writes <folder>/<name>.png, creating the folder if needed.
	 */
	public void saveBitmap(String folder, String name, Bitmap bmp) throws IOException {
		File dir = new File(getStorageDirectory(folder));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name + ".png");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			// The stream is closed even when compress or flush throws, and the exception still
			// reaches the caller.
			fos.close();
		}
	}

	/**
	 * Empties the folder: removes its files, keeps the folder.
	 */
	public void deleteFile(String folder) {
		File[] files = new File(getStorageDirectory(folder)).listFiles();
		// listFiles gives null when the folder does not exist or is not a directory, so a missing
		// folder is simply left alone.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders are not entered, and File.delete removes a directory only when it is
			// empty.
			file.delete();
		}
	}
}

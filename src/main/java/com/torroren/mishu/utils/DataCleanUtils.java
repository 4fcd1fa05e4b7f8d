/*
 * Deletes this app's cached files: plain files directly inside the internal and external cache
 * directories and inside any extra directories given by path. Subdirectories and their contents
 * are kept.
 */
package com.torroren.mishu.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存
 */
public class DataCleanUtils {

	/**
	 * 清除内部与外部缓存目录，以及 filepath 中各个目录下的文件
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(context.getExternalCacheDir());
		for (String filePath : filepath) {
			deleteFilesByDirectory(new File(filePath));
		}
	}

	/** 删除目录下的文件（不含子目录） */
	private static void deleteFilesByDirectory(File directory) {
		// The null check covers getExternalCacheDir when external storage is unavailable; missing
		// paths and paths that are plain files are skipped.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isFile()) {
					item.delete();
				}
			}
		}
	}
}

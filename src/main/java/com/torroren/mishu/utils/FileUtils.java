/*
 * Keeps the external storage root path in a static field, which is read again each time an
 * instance is constructed.
 */
package com.torroren.mishu.utils;

import android.os.Environment;

/**
 * SD卡路径
 */
public class FileUtils {

	/** SD卡根目录，下载的铃声在 SDPath+"/upi/music/"，声音在 SDPath+"/upi/voice/" */
	public static String SDPath = Environment.getExternalStorageDirectory().getPath();

	public FileUtils() {
		SDPath = Environment.getExternalStorageDirectory().getPath();
	}

}

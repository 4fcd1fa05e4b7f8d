/*
 * Stores bitmaps as PNG files in an "images" folder inside the app's private files directory and
 * reads them back by the same name.
 */
package com.torroren.mishu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 把网络图片保存到本地，按名字取回
 */
public class SaveFile {
	private File dir;

	public SaveFile(Context context) {
		dir = new File(context.getFilesDir(), "images");
	}

	public void saveBitmap(String name, Bitmap bitmap) throws IOException {
		// The folder is created on the first save. The name is used directly as the file name, so
		// saving under an existing name overwrites that file.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.flush();
		out.close();
	}

	/** 没有保存过时返回 null */
	public Bitmap getBitmap(String name) {
		if (name == null) {
			return null;
		}
		File file = new File(dir, name);
		// decodeFile can also return null when the file exists but cannot be decoded.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}

/*
 * Downloads a URL into a file under FileUtils.SDPath and skips the request entirely when the
 * target file already exists.
 */
package com.torroren.mishu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到SD卡
 */
public class HttpDownloadUtil {

	public HttpDownloadUtil() {

	}

	/**
	 * 把 urlStr 下载到 SD卡的 dir 目录（如 "upi/music/" 或 "/upi/voice/"）下，存为 fileName
	 * 
	 * @return 0 下载成功，1 文件已存在，-1 下载失败
	 */
	public int downFile(String urlStr, String dir, String fileName) {
		// Constructing FileUtils refreshes the static SDPath before the target path is built.
		new FileUtils();
		File file = new File(new File(FileUtils.SDPath, dir), fileName);
		// Existence alone counts as already downloaded; size and content are not compared.
		if (file.exists()) {
			return 1;
		}
		InputStream input = null;
		OutputStream output = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			input = conn.getInputStream();
			// Parent directories are created only after a 200 response, so a refused request
			// creates nothing on disk.
			file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// 不留下半个文件，否则下次会当作已存在
			file.delete();
			return -1;
		} finally {
			// Errors while closing are ignored because the return value has already been decided.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
			}
		}
	}

}

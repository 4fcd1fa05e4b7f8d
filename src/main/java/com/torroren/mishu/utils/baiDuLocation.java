/*
 * Fetches a URL with a GET request and returns the body as text. It returns null when the status
 * is not 200 or when any exception occurs, because get catches everything itself. isToData reads a
 * stream to the end into a byte array.
 */
package com.torroren.mishu.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class baiDuLocation {
	/**
	 * 向百度地址获取反馈信息
	 */
	public static String get(String path) throws Exception {
		String content = null;
		try {
			URL url = new URL(path);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(5000);

			System.out.println("============"
					+ httpURLConnection.getResponseCode());
			if (httpURLConnection.getResponseCode() == 200) {
				InputStream is = httpURLConnection.getInputStream();
				byte[] data = isToData(is);
				content = new String(data);
				// The body is first decoded with the platform default charset; if that text
				// contains "UTF-8", the same bytes are decoded again as UTF-8.
				if (content.contains("UTF-8")) {
					content = new String(data, "UTF-8");
				}
			}

			httpURLConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}

	public static byte[] isToData(InputStream is) throws IOException {
		ByteArrayOutputStream bops = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			bops.write(buffer, 0, len);
		}

		byte[] data = bops.toByteArray();
		return data;
	}

}

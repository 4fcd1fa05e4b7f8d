/*
 * Posts one request to MyAppData.BaseUrl as a multipart form with four text fields and returns the
 * response text. It returns null when the status is not 200 or when any step throws.
 */
package com.torroren.mishu.utils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.torroren.mishu.domain.MyAppData;

/**
 * 访问服务器接口：以表单 (multipart) 提交 code、usercode、vstr 和 data，与 UpLoadImg 相同。
 */
public class ConnectUtils {
	/**
	 * @param data JSON 格式的请求
	 * @param code 接口号，如 "002"
	 * @return 服务器返回的文本，失败时为 null
	 */
	public static String Post_Myparams(String data, String code) {
		// vstr is the MD5 of "NewsTrade_", the device IMEI, "_" and the request code, joined in
		// that order, so its value changes with every code.
		String Vstr_MD5 = EncryptMd5.GetMD5Code("NewsTrade_" + MyAppData.PhoneIMEI + "_" + code);
		final String BOUNDARY = "---------------------------7db1c523809b2"; // 数据分隔线
		// Each field becomes one part: a "--" boundary line, a Content-Disposition header naming
		// the field, a blank line, the value and a CRLF. The boundary followed by "--" ends the
		// form.
		StringBuilder sb = new StringBuilder();
		String[][] fields = { { "code", code }, { "usercode", MyAppData.PhoneIMEI },
				{ "vstr", Vstr_MD5 }, { "data", data } };
		for (String[] field : fields) {
			sb.append("--" + BOUNDARY + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n");
			sb.append(field[1] + "\r\n");
		}
		sb.append("--" + BOUNDARY + "--\r\n");
		try {
			HttpURLConnection httpconn = (HttpURLConnection) new URL(MyAppData.BaseUrl).openConnection();
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setRequestMethod("POST");
			httpconn.setRequestProperty("Charset", "utf-8");
			// This boundary must match the one written into the body, or the server cannot split
			// the parts.
			httpconn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(httpconn.getOutputStream());
			// The body is encoded as UTF-8 so that non-ASCII text in data is sent as those bytes.
			out.write(sb.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
			if (httpconn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return UpLoadImg.getResponse(httpconn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

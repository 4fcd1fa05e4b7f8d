/*
 * Uploads a recorded audio file as a multipart/form-data POST to MyAppData.BaseUrl and returns the
 * reply text. SocketMyVoice makes sure filePath exists and writes the text fields code, usercode,
 * vstr and data. It then writes the file part and the closing boundary, and reads the reply
 * through getResponse. Failures are printed and swallowed, which leaves an empty result.
 */
package com.torroren.mishu.utils;

import com.torroren.mishu.domain.MyAppData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 录音上传处理函数
 */

public class UploadVoice {
	public static String SocketMyVoice(String filePath,String fileName,String Uid,String M_Code,String voiceName,int isToLibrary) {
		String result = "";
		// M_Code is used only in this MD5 input; the code field below is always the literal "014".
		String Vstr_data="NewsTrade_"+MyAppData.PhoneIMEI+"_"+M_Code;	
		String Vstr_MD5 = EncryptMd5.GetMD5Code(Vstr_data);		
		String INTERNAL_HOST = MyAppData.BaseUrl;
		final String BOUNDARY = "---------------------------7db1c523809b2"; // 数据分隔线

		
		// Only the directory is created when missing; the file must already exist there, or the
		// FileInputStream below throws and the method returns an empty string.
		File dir=new File(filePath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		File file = new File(filePath,fileName);	
		final StringBuilder TextSB = new StringBuilder();
		TextSB.append("--" + BOUNDARY + "\r\n");
		TextSB.append("Content-Disposition: form-data; name=\"code\"\r\n");
		TextSB.append("\r\n");
		TextSB.append("014\r\n");

		TextSB.append("--" + BOUNDARY + "\r\n");
		TextSB.append("Content-Disposition: form-data; name=\"usercode\"\r\n");
		TextSB.append("\r\n");
		TextSB.append(MyAppData.PhoneIMEI + "\r\n");

		TextSB.append("--" + BOUNDARY + "\r\n");
		TextSB.append("Content-Disposition: form-data; name=\"vstr\"\r\n");
		TextSB.append("\r\n");
		TextSB.append(""+Vstr_MD5+"\r\n");

		TextSB.append("--" + BOUNDARY + "\r\n");
		TextSB.append("Content-Disposition: form-data; name=\"data\"\r\n");
		TextSB.append("\r\n");
		// The data field is a JSON object built by hand. IS_TOP carries isToLibrary as a string
		// (for example, 1 becomes "1"). SPEECHMODELLID is always "0" and SPEECHMODELNAME is always
		// empty.
		TextSB.append("{\"ADDUSERID\":"+ "\"" +Uid +"\","+"\"SPEECHNAME\":\""+voiceName+"\","+"\"IS_TOP\":\""+isToLibrary+"\"," +"\"SPEECHMODELLID\":\""+0+"\","+"\"USERIMEI\":\""
				+MyAppData.PhoneIMEI+"\","+"\"SPEECHMODELNAME\":\""+""+"\"}"+ "\r\n");

		final StringBuilder sb = new StringBuilder();
		sb.append("--" + BOUNDARY + "\r\n");
		sb.append("Content-Disposition: form-data;name=\"data\";filename=" + "\"" + fileName
				+ "\"" + "\r\n");
		sb.append("Content-Type: multipart/form-data\r\n\r\n");
		sb.append("\r\n");

		String TextMessage = TextSB.toString();
		try {
			String end = "--" + BOUNDARY + "--\r\n";
			final byte[] endBytes = end.getBytes();
			final URL uploadUrl;
			uploadUrl = new URL(INTERNAL_HOST);
		    HttpURLConnection httpconn = (HttpURLConnection) uploadUrl.openConnection();
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setRequestMethod("POST");
			httpconn.setRequestProperty("Charset", "utf-8"); // 设置编码
			httpconn.setRequestProperty("Connection", "Keep-Alive");
			httpconn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(httpconn.getOutputStream());
			// 准备表单文件数据
			out.write(TextMessage.getBytes());
			// 准备发送文件
			out.writeBytes("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data;name=\"data\";filename=\"" + fileName + "\"" + "\r\n"
					+ "Content-Type: multipart/form-data\r\n\r\n");
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[1024];	
			int length = -1;
			// Streams the file in 1024-byte chunks and writes only the bytes actually read.
			while ((length = fis.read(bytes)) != -1) {
				out.write(bytes, 0, length);
			}
			fis.close();
			// 告知服务器我们文件已读完
			out.write("\r\n".getBytes());
	                       
		
			// The closing delimiter (the boundary plus "--") must come after the CRLF that ends
			// the file data.
			out.write(endBytes);
			// 读服务器返回信息
			result = getResponse(httpconn.getInputStream());
			System.out.println("----------->MYURL = " + result);
			out.flush();
			out.close();
		} catch (MalformedURLException e) {

			
			e.printStackTrace();
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 读取服务器返回信息
	 */
	public static String getResponse(InputStream inputstream) throws IOException {
		// Reads until read returns -1, closes the stream, and decodes the whole body with the
		// platform default charset.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputstream.read(buffer)) != -1) {
			outStream.write(buffer, 0,len);
		}
		byte[] data = outStream.toByteArray();// 网页的二进制数据
		outStream.close();
		inputstream.close();
		return new String(data);
	}
}

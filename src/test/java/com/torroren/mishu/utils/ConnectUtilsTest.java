/*
 * Checks ConnectUtils.Post_Myparams against a local JDK HttpServer. The handler keeps the raw
 * multipart request body and answers with a fixed JSON reply, and the test then looks for the
 * code, usercode, vstr and data fields in that body. The static MyAppData.BaseUrl and PhoneIMEI
 * steer the request, so they are set before the call.
 */
package com.torroren.mishu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.torroren.mishu.domain.MyAppData;

/** The request form every server call rests on: the multipart fields, the vstr check, null on failure. */
public class ConnectUtilsTest {

	@Test
	public void postsTheFourFieldsAndReturnsTheReply() throws Exception {
		// A one-element array lets the handler lambda, which can only capture effectively final
		// locals, hand the body back to the test.
		final String[] body = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mishu", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = "{\"Recode\":1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		String oldUrl = MyAppData.BaseUrl;
		try {
			MyAppData.PhoneIMEI = "860000000000001";
			MyAppData.BaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mishu";
			assertEquals("{\"Recode\":1}", ConnectUtils.Post_Myparams("{\"USERCODE\":\"张三\"}", "002"));
			assertTrue(body[0].contains("name=\"code\"\r\n\r\n002\r\n"));
			assertTrue(body[0].contains("name=\"usercode\"\r\n\r\n860000000000001\r\n"));
			// vstr is the MD5 of "NewsTrade_", the IMEI, "_" and the code, which here gives
			// NewsTrade_860000000000001_002.
			assertTrue(body[0].contains("name=\"vstr\"\r\n\r\n"
					+ EncryptMd5.GetMD5Code("NewsTrade_860000000000001_002") + "\r\n"));
			assertTrue(body[0].contains("name=\"data\"\r\n\r\n{\"USERCODE\":\"张三\"}\r\n"));
		} finally {
			server.stop(0);
		}
		// BaseUrl still names the stopped server here, so the connection fails, and a failed post
		// gives null rather than throwing.
		assertNull(ConnectUtils.Post_Myparams("{}", "002"));
		MyAppData.BaseUrl = oldUrl;
	}
}

package com.torroren.mishu;

import com.torroren.mishu.domain.MyAppData;

import server.MishuServer;

/** Starts the server stand-in once per test run, on a free port, and points the app at it. */
public class TestServer {
	private static MishuServer server;

	public static synchronized MishuServer start() throws Exception {
		if (server == null) {
			server = MishuServer.start(0);
		}
		MyAppData.Server = server.url();
		MyAppData.BaseUrl = server.url() + "/mishu";
		MyAppData.WeatherUrl = server.url() + "/weather";
		MyAppData.GeocoderUrl = server.url() + "/geocoder";
		return server;
	}
}

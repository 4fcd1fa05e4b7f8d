package com.torroren.mishu;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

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

	/**
	 * Background work (AsyncTask, threads) runs on real threads and answers on the main looper: runs
	 * the looper until the condition holds, for at most 10 s. Until then a condition that throws (a
	 * file read while the app still writes it) counts as not yet holding.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !holds(condition); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}
}

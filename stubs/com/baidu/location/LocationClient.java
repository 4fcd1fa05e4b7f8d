/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service; not served by any
 * registry). start() reports the position that the system property "mishu.location" gives as
 * "latitude,longitude" (default 39.9042,116.4074) to every registered listener.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		String[] position = System.getProperty("mishu.location", "39.9042,116.4074").split(",");
		BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()),
				Double.parseDouble(position[1].trim()));
		// Listeners run inside start() here, unlike the SDK, which reports later from its location
		// service.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}

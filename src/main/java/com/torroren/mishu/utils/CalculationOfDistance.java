/*
 * Computes the great-circle distance in metres between two longitude/latitude points, using the
 * haversine formula on a sphere with radius EARTH_RADIUS.
 */
package com.torroren.mishu.utils;

/**
 * 由两点的经纬度计算它们之间的距离（米）。
 */
public class CalculationOfDistance {
	private static final double EARTH_RADIUS = 6378137.0; // 地球半径（米）

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * @return 两点 (lon1, lat1) 与 (lon2, lat2) 之间的大圆距离，单位米
	 */
	public static double GetDistance(double lon1, double lat1, double lon2, double lat2) {
		// Each point is passed longitude first. Example: (0, 0) to (0, 1) gives a = 0.017453 rad
		// and b = 0, so s = 0.017453 and the result is about 111319 m.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lon1) - rad(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}

/*
 * Holds app-wide values read by other classes. The derived URLs are concatenated once, when the
 * class loads, so reassigning Server afterwards leaves BaseUrl, WeatherUrl and GeocoderUrl
 * unchanged.
 */
package com.torroren.mishu.domain;

/**
 * 全局数据：本机的设备号，以及服务器的地址。
 * The addresses are settings, read here only: the system property "mishu.server" points the app at
 * its server (the stand-in in stubs/server on this machine).
 */
public class MyAppData {
	/** 设备号 (IMEI)，由 MyApplication 在启动时设置 */
	public static String PhoneIMEI;
	public static String Server = System.getProperty("mishu.server", "http://127.0.0.1:8090");
	/** 接口地址 */
	public static String BaseUrl = Server + "/mishu";
	/** 天气 */
	public static String WeatherUrl = Server + "/weather";
	/** 地址解析 */
	public static String GeocoderUrl = Server + "/geocoder";
}

/*
 * Application object that starts app-wide services once per process. It stores itself for
 * getInstance, records a device id, sets up the image loader, and starts location updates that
 * keep the latest longitude and latitude in static fields. It then restores the chosen wallpaper
 * index from preferences and logs into the chat server when a login is stored. It also keeps a
 * list of added activities and decodes wallpaper drawables by name.
 */
package com.torroren.mishu;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.SharedPreferenceUtil;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();
	public LocationClient mLocationClient;
	/** 最近一次定位的经纬度 */
	public static double lontitude;
	public static double latitude;
	/** 壁纸 */
	public String[] mWallpagersName = { "wallpaper_title_0", "wallpaper_title_1", "wallpaper_title_2",
			"wallpaper_title_3" };
	public int mWallpagerPosition;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MyAppData.PhoneIMEI = getPhoneIMEI();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Both statics stay 0 until the first location arrives.
				lontitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		});
		mLocationClient.start();
		String position = new SharedPreferenceUtil(this, "wallpagerPosition").getId();
		// An empty stored value means index 0; any other value must parse as an int, or parseInt
		// throws.
		mWallpagerPosition = position.equals("") ? 0 : Integer.parseInt(position);
		if (new SharedPreferenceUtil(this, "userInfo").getIsLogin()) {
			loginHx();
		}
	}

	/** 登录环信：用 regHx 注册环信帐号时的用户名和密码 */
	public void loginHx(EMCallBack callback) {
		SharedPreferenceUtil mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		String name = mPreferenceUtil.getUserName();
		// The chat password is looked up under the stored user name, so both values come from the
		// userInfo preferences.
		EMChatManager.getInstance().login(name, mPreferenceUtil.getHxPasswd(name), callback);
	}

	/** 登录环信（登录成功后、已登录时启动时），失败只记日志 */
	public void loginHx() {
		loginHx(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				Log.e("MyApplication", "登录聊天服务器失败：" + message);
			}
		});
	}

	/** 设备号：IMEI，没有时用 ANDROID_ID */
	private String getPhoneIMEI() {
		String id = null;
		try {
			id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (id == null) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Falls back from the IMEI to ANDROID_ID and then to a fixed string, so the result is
		// never null.
		return id == null ? "000000000000000" : id;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public Bitmap getWallpager(int position) {
		// position indexes mWallpagersName, so it must be 0 to 3; the name is resolved to a
		// drawable id at run time.
		return BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier(mWallpagersName[position], "drawable", getPackageName()));
	}
}

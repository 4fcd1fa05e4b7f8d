/*
 * Wraps one private SharedPreferences file with typed getters and setters for the user's id, name,
 * passwords, login flag, gender and first-run flag. Every setter uses commit, which writes
 * synchronously before returning. Every getter falls back to a fixed default when its key was
 * never written.
 */
package com.torroren.mishu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息等的 SharedPreferences
 */
public class SharedPreferenceUtil {
	private SharedPreferences sp;

	public SharedPreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getId() {
		// Returns an empty string until an id has been set; RecordVoiceActivity sends this value
		// as is with an upload.
		return sp.getString("id", "");
	}

	public void setId(String id) {
		sp.edit().putString("id", id).commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String userName) {
		sp.edit().putString("userName", userName).commit();
	}

	public String getPasswd() {
		return sp.getString("passwd", "");
	}

	public void setPasswd(String passwd) {
		sp.edit().putString("passwd", passwd).commit();
	}

	/** 环信密码：regHx 注册环信帐号时的密码，按用户名保存，改应用密码不影响 */
	public String getHxPasswd(String userName) {
		// The key includes the user name, for example "hxPasswd_user1", so each account keeps its
		// own value, and an unknown account reads as empty.
		return sp.getString("hxPasswd_" + userName, "");
	}

	public void setHxPasswd(String userName, String passwd) {
		sp.edit().putString("hxPasswd_" + userName, passwd).commit();
	}

	public boolean getIsLogin() {
		return sp.getBoolean("isLogin", false);
	}

	public void setIsLogin(boolean isLogin) {
		sp.edit().putBoolean("isLogin", isLogin).commit();
	}

	/** 0 未设置，1 男，2 女 */
	public int getGender() {
		return sp.getInt("gender", 0);
	}

	public void setGender(int gender) {
		sp.edit().putInt("gender", gender).commit();
	}

	public boolean getIsFirst() {
		// Defaults to true, so a fresh install counts as a first run until setIsFirst(false) is
		// called.
		return sp.getBoolean("isFirst", true);
	}

	public void setIsFirst(boolean isFirst) {
		sp.edit().putBoolean("isFirst", isFirst).commit();
	}
}

package com.torroren.mishu.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class Splash extends BaseActivity {
	private SharedPreferenceUtil sharedpreutil;
	private boolean isFirstIn = false;
	Intent intent;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// 判断是否第一次进入引导界面
		sharedpreutil = new SharedPreferenceUtil(this, "is_first");
		// The flag is read here, before onPause clears it, so this launch still sees the first-run
		// value; a screen recreated after a rotation keeps the value its launch read.
		isFirstIn = savedInstanceState == null ? sharedpreutil.getIsFirst()
				: savedInstanceState.getBoolean("isFirstIn");
		// After 1.5 seconds the first run goes to the guide. Later runs go to the lock screen if a
		// pattern is stored, otherwise to the main screen.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFirstIn) {
					intent = new Intent(Splash.this, GuideActivity.class);
				} else {
					// 读取SharedPreferences中需要的数据
					// 使用getSharedPreferences(文件名,operation)
					// 获取已创建的文件的内容,通过过传入文件名private来获取私有文件下相应的东西
					SharedPreferences prefs = getSharedPreferences("lock",
							MODE_PRIVATE);
					String lockPattenString = prefs.getString("lock_key", null);
					if (lockPattenString != null) {
						// 手势密码不为空，启动手势解锁界面
						intent = new Intent(Splash.this, LockActivity.class);
					} else {
						intent = new Intent(Splash.this,
								NewRemindActivity.class);
					}
				}
				startActivity(intent);
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		// Clearing the flag here means every later launch skips the guide.
		sharedpreutil.setIsFirst(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFirstIn", isFirstIn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving or recreating the screen drops its pending start of the next screen.
		handler.removeCallbacksAndMessages(null);
	}

}

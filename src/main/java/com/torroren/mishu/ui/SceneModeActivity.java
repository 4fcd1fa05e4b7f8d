/*
 * Lets the user switch between a normal scene, where the ringer sounds and vibration is off, and a
 * work scene, where the ringer only vibrates. The chosen mode is kept in the static
 * Constants.SCENEMODE, with 0 for normal and 1 for work. initViews reads that value to mark the
 * selected row, and each row's click handler updates the marker text, the field and the phone's
 * AudioManager settings together.
 */
package com.torroren.mishu.ui;

import android.app.AlarmManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class SceneModeActivity extends BaseActivity {
	private LinearLayout scene_modea_back_ll;// 返回按键
	private RelativeLayout scene_modea_normol;// 普通场景
	private RelativeLayout scene_modea_work;// 工作场景
	private TextView scene_modea_normol_tx;// 普通场景显示文字
	private TextView scene_modea_work_tx;// 工作场景显示文字
	private AlarmManager mAlarmManager;
	
	// 初始化控件，绑定控件
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenemodeactivity);
		this.mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE); 
		initViews();
		initEvents();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initViews() {
		scene_modea_normol = (RelativeLayout) findViewById
				(R.id.scene_modea_normol);
		scene_modea_work = (RelativeLayout) 
				findViewById(R.id.scene_modea_work);
		scene_modea_normol_tx = (TextView) 
				findViewById(R.id.scene_modea_normol_tx);
		scene_modea_work_tx = (TextView) 
				findViewById(R.id.scene_modea_work_tx);
		scene_modea_back_ll = (LinearLayout) 
				findViewById(R.id.scene_modea_back_ll);
		// Only the values 0 and 1 are handled; any other value leaves both marker texts as the
		// layout defines them.
		if (Constants.SCENEMODE == 0) {
			scene_modea_normol_tx.setVisibility(View.VISIBLE);
			scene_modea_work_tx.setVisibility(View.INVISIBLE);
		}
		if (Constants.SCENEMODE == 1) {
			scene_modea_normol_tx.setVisibility(View.INVISIBLE);
			scene_modea_work_tx.setVisibility(View.VISIBLE);
		}
	}
	//给返回按键加事件
	private void initEvents() {
		scene_modea_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//普通场景
		scene_modea_normol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
				scene_modea_normol_tx.setVisibility(View.VISIBLE);
				scene_modea_work_tx.setVisibility(View.INVISIBLE);
				// Stored in the static field, so the next time this screen opens, initViews marks
				// the same row again.
				Constants.SCENEMODE = 0;
				ring(audio);
			}
		});
		//工作模式
		scene_modea_work.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
				scene_modea_normol_tx.setVisibility(View.INVISIBLE);
				scene_modea_work_tx.setVisibility(View.VISIBLE);
				// Setting 1 here is what makes initViews show the work marker on later visits.
				Constants.SCENEMODE = 1;
				vibrate(audio);
			}

		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//震动加静音
	protected void vibrate(AudioManager audio) {
		// Switches the ringer to vibrate-only, then turns vibration on for both incoming calls and
		// notifications.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);

	}
	//响铃。
	protected void ring(AudioManager audio) {
		// Restores the audible ringer and turns vibration off for both calls and notifications,
		// the reverse of vibrate.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
	}
}

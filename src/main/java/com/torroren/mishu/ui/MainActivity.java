/*
 * Home menu that lists the section names and, on a tap, opens the screen at the same index.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页：列出应用的各个版块，点击进入
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView main_list;
	// 版块名称与对应界面，顺序一致
	private String[] names = { "提醒", "群组", "好友", "日历", "便签", "设置", "音乐", "订阅", "情景模式" };
	/**
	 * Nine entries indexed by list position. A new section must be added to both arrays at the
	 * same index, or a tap opens the wrong screen or throws ArrayIndexOutOfBoundsException.
	 */
	private Class<?>[] screens = { NewRemindActivity.class, QunZuActivity.class,
			MyFriendActivity.class, MyCalendarActivity.class, NoteActivity.class,
			SettingActivity.class, MusicActivity.class, DingYueActivity.class,
			SceneModeActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		main_list = (ListView) findViewById(R.id.main_list);
		main_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		main_list.setOnItemClickListener(this);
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

	/**
	 * Every target screen receives the extra id set to the string 0, not just the subscription
	 * screen. E.g. tapping position 7, 订阅, opens DingYueActivity with id 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 订阅目录从第一层 (TypeID 0) 开始
		startActivity(new Intent(MainActivity.this, screens[position]).putExtra("id", "0"));
	}
}

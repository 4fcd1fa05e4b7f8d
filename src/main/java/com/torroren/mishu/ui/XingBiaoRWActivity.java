/*
 * Hosts two tabs, reminders from XingBiaoTiXingActivity and notes from XingBiaoBianQianActivity,
 * under a title bar with a back button and a menu button. The menu popup is built once by
 * initPopuptWindow and kept in mPopupWindow. getPopupWindowInstance creates it on first use and
 * dismisses it on later calls, and onClick shows it only if it was not showing before that call.
 * Each popup entry starts another screen and then dismisses the popup.
 */
package com.torroren.mishu.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torroren.mishu.R;

public class XingBiaoRWActivity extends TabActivity implements
		View.OnClickListener {
	private LinearLayout ll_xingbiao_titlebar_back;
	private LinearLayout ll_xingbiao_menu;
	private PopupWindow mPopupWindow;
	private TabHost tabHost;
	private TabHost.TabSpec tab1;
	private TabHost.TabSpec tab2;
	private TabWidget tabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xingbiaorwactivity);


		// initViews must come before initEvents, which attaches listeners to the views that
		// initViews finds.
		initViews();
		initEvents();

		tabHost = this.getTabHost();

		tabWidget = tabHost.getTabWidget();

		tab1 = tabHost.newTabSpec("tab1").setIndicator("提醒")
				.setContent(new Intent(this, XingBiaoTiXingActivity.class));
		tabHost.addTab(tab1);

		tab2 = tabHost.newTabSpec("tab2").setIndicator("便签")
				.setContent(new Intent(this, XingBiaoBianQianActivity.class));
		tabHost.addTab(tab2);

		// Tab indicator views exist only after addTab, so the title size is set once both tabs are
		// added; setTextSize without a unit uses scaled pixels.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(18);
		}
	}

	private void initViews() {
		ll_xingbiao_titlebar_back = (LinearLayout) findViewById(R.id.ll_xingbiao_titlebar_back);
		ll_xingbiao_menu = (LinearLayout) findViewById(R.id.ll_xingbiao_menu);
	}

	private void initEvents() {
		ll_xingbiao_titlebar_back.setOnClickListener(this);
		ll_xingbiao_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_xingbiao_titlebar_back:
			finish();
			break;
		case R.id.ll_xingbiao_menu:
			// On the first tap this creates the popup. A tap while it shows dismisses it.
			boolean showing = mPopupWindow != null && mPopupWindow.isShowing();
			getPopupWindowInstance();
			if (!showing) mPopupWindow.showAsDropDown(ll_xingbiao_menu);
			break;
		}
	}

	/**
	 * Builds the popup the first time; on later calls it only dismisses the existing one, so the
	 * same window and its listeners are reused.
	 */
	private void getPopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.menu_popwindow, null);
		// 跳转首页
		RelativeLayout menu_home_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_home_ll);
		// 跳转提醒
		RelativeLayout menu_remaid_rl = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_remaid_rl);
		// 跳转群组
		RelativeLayout menu_activity_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_activity_ll);
		// 跳转好友
		RelativeLayout menu_friend_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_friend_ll);
		// 跳转日历
		RelativeLayout menu_calendar_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_calendar_ll);
		// 跳转便签
		RelativeLayout menu_notes_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_notes_ll);
		// 跳转设置
		RelativeLayout menu_setting_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_setting_ll);

		// 首页
		menu_home_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each entry starts its screen first and then dismisses the popup; this activity
				// is not finished and stays in the back stack.
				Intent toHome = new Intent(XingBiaoRWActivity.this,
						MainActivity.class);
				startActivity(toHome);
				mPopupWindow.dismiss();
			}
		});
		// 提醒
		menu_remaid_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toRemaid = new Intent(XingBiaoRWActivity.this, NewRemindActivity.class);
				startActivity(toRemaid);
				mPopupWindow.dismiss();
			}
		});
		// 群组
		menu_activity_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toQunzu = new Intent(XingBiaoRWActivity.this, QunZuActivity.class);
				startActivity(toQunzu);
				mPopupWindow.dismiss();
			}
		});
		// 好友
		menu_friend_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toFriend = new Intent(XingBiaoRWActivity.this, MyFriendActivity.class);
				startActivity(toFriend);
				mPopupWindow.dismiss();
			}
		});
		// 日历
		menu_calendar_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toCalendar = new Intent(XingBiaoRWActivity.this, MyCalendarActivity.class);
				startActivity(toCalendar);
				mPopupWindow.dismiss();
			}
		});
		// 便签
		menu_notes_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toNote = new Intent(XingBiaoRWActivity.this, NoteActivity.class);
				startActivity(toNote);
				mPopupWindow.dismiss();
			}
		});
		// 设置
		menu_setting_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toSetting = new Intent(XingBiaoRWActivity.this, SettingActivity.class);
				startActivity(toSetting);
				mPopupWindow.dismiss();
			}
		});
		// The width is a fixed 380 pixels; the height follows the content.
		mPopupWindow = new PopupWindow(popupWindow, 380,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, on older platform versions, touches outside the
		// popup can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable, a touch outside (also on the menu button) only closes the popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
}

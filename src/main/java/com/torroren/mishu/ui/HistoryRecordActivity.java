/*
 * Shows a two-tab screen in which each tab runs a child activity through this ActivityGroup's
 * local activity manager: the first tab runs HistoryRemindActivity and the second runs
 * HistoryNoteActivity. onCreate drops the title bar, inflates the layout, wires the back area and
 * then calls initTabs. Inside initTabs, the TabHost must be set up with the local activity manager
 * before any intent-based tab is added. After both tabs are added, their title labels are enlarged
 * and the first tab is selected.
 */
package com.torroren.mishu.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torroren.mishu.R;

/**
 * Tab container whose tabs are two child activities run inside this ActivityGroup. A click (the
 * title's back) closes it; the item-click callback is empty.
 */
public class HistoryRecordActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {
	PopupWindow pop;
	Bundle bundle;
	ImageView group_back;
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private LinearLayout ll_group_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historyrecordactivity);
		ll_group_back = (LinearLayout) findViewById(R.id.ll_group_back);
		// The back area is the only view given this listener, so onClick finishes without checking
		// which view was clicked.
		ll_group_back.setOnClickListener(this);
		initTabs();
	}

	private void initTabs() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Intent-backed tabs need a LocalActivityManager from setup; without it, addTab with
		// setContent(Intent) throws IllegalStateException.
		mTabHost.setup(getLocalActivityManager());
		mTabWidget = mTabHost.getTabWidget();
		Intent remindIntent = new Intent();
		Intent noteIntent = new Intent();
		remindIntent.setClass(this, HistoryRemindActivity.class);
		noteIntent.setClass(this, HistoryNoteActivity.class);
		// The reminder tab is added first, so it gets index 0, which setCurrentTab selects below;
		// each tag equals its visible label.
		mTabHost.addTab(mTabHost.newTabSpec("提醒").setIndicator("提醒", getResources().getDrawable(R.drawable.ic_launcher)).setContent(remindIntent));
		mTabHost.addTab(mTabHost.newTabSpec("便签").setIndicator("便签", getResources().getDrawable(R.drawable.ic_launcher)).setContent(noteIntent));
		// Walks the indicator views created by the two addTab calls and sets each
		// android.R.id.title TextView to 18 scaled pixels, the default unit of setTextSize.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			final TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(18);
		}
		mTabHost.setCurrentTab(0);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

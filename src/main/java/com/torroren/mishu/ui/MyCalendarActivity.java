/*
 * Month calendar that shows today when it opens and writes the selected day above it in the form
 * year年month月day日.
 */
package com.torroren.mishu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日历：按月显示，点选的日期显示在上方
 */
public class MyCalendarActivity extends BaseActivity {
	private LinearLayout ll_calendar_back;
	private TextView tv_calendar_date;
	private CalendarView calendar_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycalendaractivity);
		ll_calendar_back = (LinearLayout) findViewById(R.id.ll_calendar_back);
		tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
		calendar_view = (CalendarView) findViewById(R.id.calendar_view);
		// 打开时显示今天
		Date today = new Date();
		// The calendar and the label are both set from the same Date, so they agree on open.
		calendar_view.setDate(today.getTime());
		// M and d are unpadded to match the listener's text, e.g. month 3, day 7 shows as 3月7日
		// rather than 03月07日.
		tv_calendar_date.setText(new SimpleDateFormat("yyyy年M月d日").format(today));
		// Fires for each day the user picks; month 2 from the listener is shown as 3月.
		calendar_view.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// month 从0开始
				tv_calendar_date.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
			}
		});
		// The back bar only closes the screen.
		ll_calendar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

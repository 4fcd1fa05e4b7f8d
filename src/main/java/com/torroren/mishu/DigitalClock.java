/*
 * Layout that shows hours and minutes in its child timeDisplay. onFinishInflate looks the child up
 * and fills it, and while the view is attached and live, a receiver registered for clock tick,
 * time and time zone changes redraws it with the current time. mAttached keeps the receiver from
 * being registered or unregistered twice, and setLive(false) must come before attachment to keep
 * it unregistered.
 */
package com.torroren.mishu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 显示时:分的时钟，子视图 timeDisplay 显示时间。
 * live 时跟着系统时间走，否则显示 updateTime 给的时间。
 */
public class DigitalClock extends LinearLayout {
	private TextView mTimeDisplay;
	private boolean mLive = true;
	private boolean mAttached;

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime(Calendar.getInstance());
		}
	};

	public DigitalClock(Context context) {
		super(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
		updateTime(Calendar.getInstance());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// ACTION_TIME_TICK reaches only receivers registered in code, which is why registration
		// happens here on attach.
		if (mAttached || !mLive)
			return;
		mAttached = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		getContext().registerReceiver(mIntentReceiver, filter);
		updateTime(Calendar.getInstance());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!mAttached)
			return;
		mAttached = false;
		getContext().unregisterReceiver(mIntentReceiver);
	}

	public void updateTime(Calendar c) {
		// Needs mTimeDisplay, so it works only after onFinishInflate; at 14:05 the 24-hour pattern
		// gives "14:05" and the 12-hour one something like "2:05 PM".
		String format = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm aa";
		mTimeDisplay.setText(DateFormat.format(format, c));
	}

	public void setLive(boolean live) {
		mLive = live;
	}

	public void setTypeface(Typeface tf) {
		mTimeDisplay.setTypeface(tf);
	}
}

/*
 * Shows a small add-reminder window: a title field plus date and time buttons, which start at the
 * creation instant plus ten minutes. The date and time pickers open at that default and store any
 * choice in fields. Saving builds an enabled Alarm, filling each date or time part the user did
 * not pick from that default. It then adds or updates the alarm through Alarms and closes the
 * window.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 快速添加提醒的界面
 */
public class QuickAddRemActivity extends BaseActivity {

	private Button quick_data, quick_time, quick_save;
	private EditText quick_title;
	/**
	 * Captured once when the activity is created, and initView moves it ten minutes ahead. Every
	 * default below and in saveAlarm reads this same instant, not the time of saving.
	 */
	Calendar calendar = Calendar.getInstance();
	// 定义输入界面得到的时间
	private int mHour = -1, mMinutes = -1, myear, mmonth, mday;
	private String data;
	private int mId = -1;
	private Uri pickedUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickadd);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Sizes the window as a panel of 30% of the display height and 90% of its width, so a
		// 1080×1920 display gives 972×576.
		p.height = (int) (d.getHeight() * 0.3);
		p.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(p);
		Alarm alarm = null;
		if (mId == -1) {
			alarm = new Alarm();
		} else {
			alarm = Alarms.getAlarm(getContentResolver(), mId);
			// Bad alarm, bail to avoid a NPE.
			if (alarm == null) {
				finish();
				return;
			}
		}
		initView();
	}

	/**
	 * 初始化页面
	 */
	void initView() {
		quick_data = (Button) findViewById(R.id.quick_data);
		quick_time = (Button) findViewById(R.id.quick_time);
		quick_save = (Button) findViewById(R.id.quick_save);
		quick_title = (EditText) findViewById(R.id.quick_title);
		// 设置默认时间
		// Ten minutes ahead, carried into the hour and the date, so 14:55 gives 15:5.
		calendar.add(Calendar.MINUTE, 10);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Calendar months are 0-based, hence the +1. Parts are not zero-padded here, so March 5
		// shows as "-3-5" until a picker reformats it.
		String data = year + "-" + (month + 1) + "-" + day;
		String time = hour + ":" + minute;
		quick_data.setText(data);
		quick_time.setText(time);

		quick_data.setOnClickListener(listener);
		quick_time.setOnClickListener(listener);
		quick_save.setOnClickListener(listener);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quick_data:
				showData();
				break;
			case R.id.quick_time:
				showTime();
				break;
			case R.id.quick_save:
				// The save runs before finish(), so the alarm is stored even though the window
				// closes right after.
				saveAlarm();
				finish();
				break;
			}
		}
	};

	/**
	 * Opens at the calendar's date, which is the default plus ten minutes, not at a date picked
	 * earlier in this window.
	 */
	void showData() {
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	void showTime() {
		// The final true selects a 24-hour picker, matching the HH:mm text written by
		// timeListener.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Parsing and formatting through yyyy-MM-dd zero-pads the parts, so month 3 and day 5
			// become "-03-05" on the button.
			String data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf.parse(data);
				quick_data.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear = year;
			// The month is stored 1-based, like the fallback in saveAlarm, so the Alarm always
			// gets months 1 to 12.
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
		}
	};

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay + ":" + minute;
			// Round-tripping through HH:mm pads the text, so 9 and 5 display as "09:05".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(data);
				quick_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// These replace the -1 markers, which tells saveAlarm the time was picked.
			mHour = hourOfDay;
			mMinutes = minute;

		}
	};

	private long saveAlarm() {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.id = mId;
		// An hour or minute still at -1, or a date field still at 0, counts as not picked and takes
		// its value from calendar instead.
		if (mHour == -1) {
			alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
		} else {
			alarm.hour = mHour;
		}
		if (mMinutes == -1) {
			alarm.minutes = calendar.get(Calendar.MINUTE);
		} else {
			alarm.minutes = mMinutes;
		}
		if (myear == 0) {
			alarm.myear = calendar.get(Calendar.YEAR);
		} else {
			alarm.myear = myear;
		}
		if (mmonth == 0) {
			alarm.mmonth = calendar.get(Calendar.MONTH) + 1;
		} else {
			alarm.mmonth = mmonth;
		}
		if (mday == 0) {
			alarm.mday = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			alarm.mday = mday;
		}

		alarm.cfrom = 1;
		// A blank title gets the default label "自定义" instead of an empty one.
		if (quick_title.getText().toString().equals("")) {
			alarm.label = "自定义";
		} else {
			alarm.label = quick_title.getText().toString();
		}

		alarm.type = 1;

		long time;
		// mId is still -1 on a first save, so a new alarm is added. Afterwards mId keeps the new
		// id, and a later save in the same window would go through setAlarm.
		if (alarm.id == -1) {
			time = Alarms.addAlarm(this, alarm);
			// addAlarm populates the alarm with the new id.
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(this, alarm);
		}
		return time;
	}

}

/*
 * Form for a quick one-off reminder with a title, date and time. initView fills the date and time
 * buttons with now plus ten minutes, and the picker dialogs rewrite those buttons in zero-padded
 * form. Save reads the button texts into a NewAlarm with timetype 1 and inserts it through
 * NewAlarms.addAlarm_date. It then passes the alarm with its time string to NewAlarms.GetTimesDate
 * and closes the screen.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewQuickAddRemActivity extends BaseActivity {
	private LinearLayout ll_chiyao_titlebar_back;

	/**
	 * Shifted ten minutes ahead in initView and never moved again, so both pickers open at that
	 * instant, not at the last pick.
	 */
	Calendar calendar = Calendar.getInstance();
	private int mHour;
	private int mMinutes;
	private int myear, mmonth, mday;
	private String data;
	private Uri pickedUri;
	private Button quick_data;
	private Button quick_time;
	private Button quick_save;
	private EditText quick_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickadd);
		initView();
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

	void initView() {
		quick_data = (Button) findViewById(R.id.quick_data);
		quick_time = (Button) findViewById(R.id.quick_time);
		quick_save = (Button) findViewById(R.id.quick_save);
		quick_title = (EditText) findViewById(R.id.quick_title);
		ll_chiyao_titlebar_back = (LinearLayout) findViewById(R.id.ll_zidingyi_titlebar_back);
		// Can roll the date: at 23:55 the buttons show the next day and 00:05.
		calendar.add(Calendar.MINUTE, 10);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Zero-padded like a picked date, so the stored time is "yyyy/MM/dd HH:mm:00".
		String data = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		String time = new StringBuilder().append(hour).append(":")
				.append(minute).toString();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		quick_data.setText(data);

		quick_time.setText(sdf.format(calendar.getTime()));
		ll_chiyao_titlebar_back.setOnClickListener(listener);
		quick_data.setOnClickListener(listener);
		quick_time.setOnClickListener(listener);
		quick_save.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_zidingyi_titlebar_back:

				finish();
				break;

			case R.id.quick_data:

				showData();

				break;

			case R.id.quick_time:

				showTime();

				break;

			case R.id.quick_save:
				// The screen closes even when saveAlarm inserted nothing.
				saveAlarm();
				NewQuickAddRemActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * -1 until the first save; it then holds the new row id, so saveAlarm inserts at most once per
	 * screen.
	 */
	private int mId = -1;

	void showData() {

		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.show();

	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear is zero-based, so the + 1 is needed. Parsing and reformatting pads
			// "…/3/7" to "…/03/07".
			String data = new StringBuilder().append(year).append("/")
					.append((monthOfYear + 1)).append("/").append(dayOfMonth)
					.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

			try {
				Date d = sdf.parse(data);
				quick_data.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}


			myear = year;
			// Stored one-based, unlike the month the picker reports.
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;

		}
	};

	void showTime() {

		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();

	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Parsing and reformatting pads single digits, so "9:5" becomes "09:05".
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

			try {
				Date d = sdf.parse(data);
				quick_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}


			mHour = hourOfDay;
			mMinutes = minute;

		}

	};

	private long saveAlarm() {
		long rowId = 0;
		NewAlarm alarm = new NewAlarm();
		// The initial date text uses '-' and a picked one uses '/', so the replace makes them
		// alike. "…-03-07" with "09:05" gives "…/03/07 09:05:00".
		String times = quick_data.getText().toString().replace('-', '/') + " "
				+ quick_time.getText() + ":00";
		alarm.enabled = true;

		alarm.id = mId;

		alarm.alarmtime = times;
		alarm.timetype = 1;
		alarm.alerturl = null;
		alarm.cfrom = 1;
		// An empty title falls back to the default label.
		if (quick_title.getText().toString().equals("")) {
			alarm.lable = "快捷提醒";
		} else {
			alarm.lable = quick_title.getText().toString();
		}
		alarm.type = 1;

		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			// The returned row id is narrowed to int to serve as the alarm id.
			alarm.id = (int) rowId;

			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, "1", times, 0);

			mId = alarm.id;
		}


		// Returns 0 when no row was inserted.
		return rowId;
	}
}

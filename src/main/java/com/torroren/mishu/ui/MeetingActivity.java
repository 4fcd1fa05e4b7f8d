/*
 * Lets the user create or edit a dated meeting reminder: a date, a time, a title, a note and a
 * ring, and saves it through NewAlarms. onCreate resets the ring choice kept in
 * RingManageActivity's static fields. It then fills the form with defaults in init and, when an
 * "alarm_id" extra is given, overwrites them with the stored alarm. The date and time pickers and
 * the ring screen only change the on-screen text and those static fields. saveAlarm later reads
 * everything back from them, inserting a new row or updating the existing one.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

public class MeetingActivity extends BaseActivity{
	TextView mt_back;
	TextView mt_tv_data;
	TextView mt_tv_time;
	TextView mt_tv_ring;
	TextView mt_save;
	Spinner mt_sp;

	/**
	 * Moved forward ten minutes by init, so after onCreate it holds "now plus ten minutes"; only
	 * init reads it.
	 */
	Calendar calendar = Calendar.getInstance();
	private EditText et_title;
	private EditText et_beizhu;
	private int mHour;
	private int mMinutes;
	private int myear;
	private int mmonth;
	private int mday;
	private String lab;
	private NewAlarm mOriginalAlarm;
	/**
	 * -1 marks a new alarm; saveAlarm inserts when it is -1 and updates otherwise, then keeps the
	 * inserted row id here so a second save updates instead of inserting again.
	 */
	private int mId=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetactivity);

		// The ring choice lives in static fields shared with RingManageActivity, so it is cleared
		// first; otherwise a ring picked on an earlier screen would be saved with this alarm.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";

		// init must run before updatePrefs, because updatePrefs writes into the views init looks
		// up and replaces the default date and time init put there.
		init();
		mId = this.getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alen = null;
		if (mId != -1) {
			Cursor c = NewAlarms.GetList(MeetingActivity.this, "where _id="
					+ mId);
			// Keeps the last matching row; if the id matches nothing, alen stays null and the
			// screen closes without showing a form.
			while (c.moveToNext()) {
				alen = new NewAlarm(c);
			}
			if (alen==null) {
				finish();
			} else {
				updatePrefs(alen);
			}
		} else {
			new NewAlarm();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void updatePrefs(NewAlarm alen) {

		mId = alen.id;
		et_title.setText(alen.lable);

		String alarmtime = alen.alarmtime;

		NewAlarm zhi = new NewAlarm();
		// The shown date and time come from getNextAlarm for the alarm's time type, not from the
		// stored alarmtime string as written.
		Date timess = zhi.getNextAlarm(alen.timetype, alen.alarmtime);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

		mt_tv_data.setText(sdf1.format(timess));
		mt_tv_time.setText(sdf2.format(timess));

		// Copied into the shared static fields so saving without reopening the ring screen keeps
		// the alarm's current ring.
		RingManageActivity.localMp3Path = alen.alerturl;
		RingManageActivity.localMp3Name = alen.alarmname;

		if (alen.alarmname == null || alen.alarmname.equals("")) {
			mt_tv_ring.setText("默认铃声");
		} else {
			mt_tv_ring.setText(alen.alarmname);
		}

		if (alen.beizu == null || alen.beizu.equals("")) {
			et_beizhu.setText("");
		} else {
			et_beizhu.setText(alen.beizu);
		}

	}

	void init() {
		mt_back = (TextView) findViewById(R.id.mt_back);

		mt_tv_data = (TextView) findViewById(R.id.mt_tv_data);
		mt_tv_time = (TextView) findViewById(R.id.mt_tv_time);
		mt_tv_ring = (TextView) findViewById(R.id.mt_tv_ring);
		mt_save = (TextView) findViewById(R.id.mt_save);

		et_title = (EditText) findViewById(R.id.et_title);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);

		// Default start is ten minutes ahead; Calendar rolls hour, day, month and year as needed,
		// so 23:55 becomes 00:05 on the next day.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// MONTH is 0-based, hence the +1; the date text is not zero-padded (month index 2, day 5
		// gives "-3-5"), while the time goes through HH:mm and is padded.
		String data = year + "-" + (month + 1) + "-" + day;
		String time = hour + ":" + minute;

		mt_tv_data.setText(data);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

		mt_tv_time.setText(sdf2.format(calendar.getTime()));

		// All five views share one listener, which picks the action by view id.
		mt_tv_data.setOnClickListener(listener);
		mt_tv_time.setOnClickListener(listener);
		mt_tv_ring.setOnClickListener(listener);
		mt_save.setOnClickListener(listener);
		mt_back.setOnClickListener(listener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 16 is the request code used when opening the ring screen. The label is taken from the
		// static field RingManageActivity.localMp3Name, with the default-ring text shown when it
		// is null or empty.
		if (requestCode == 16 && resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String localMp3Name = b.getString("localMp3Name");

			if (RingManageActivity.localMp3Name == null
					|| RingManageActivity.localMp3Name.equals("")) {
				mt_tv_ring.setText("默认铃声");
			} else {
				mt_tv_ring.setText(RingManageActivity.localMp3Name);
			}

		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mt_back:
				finish();
				break;
			case R.id.mt_tv_data:
				showData();
				break;
			case R.id.mt_tv_time:
				showTime();
				break;
			case R.id.mt_tv_ring:
				Intent intent = new Intent(MeetingActivity.this,
						RingManageActivity.class);
				// The ring screen is opened for a result so onActivityResult can refresh the ring
				// label when it returns.
				intent.putExtra("classes", 5);
				startActivityForResult(intent, 16);
				break;
			case R.id.mt_save:
				// Saving happens before finish so the values are read while the views still hold
				// the user's input.
				saveAlarm();
				finish();
				break;

			default:
				break;
			}

		}
	};

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Round-trips through yyyy-MM-dd to pad the text: year, month 3, day 5 become
			// "-03-05", and showData can split it on "-" again.
			String data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d;
			try {
				d = sdf.parse(data);
				mt_tv_data.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;

		}
	};
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads the picked time: 9 and 7 give "9:7", which parses and formats back as "09:07",
			// the form showTime splits on ":".
			String data = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d;
			try {
				d = sdf.parse(data);
				mt_tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;

		}
	};

	void showData() {
		// the text holds a 1-based month, the dialog expects a 0-based one
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				Integer.parseInt(mt_tv_data.getText().toString().split("-")[0]),
				Integer.parseInt(mt_tv_data.getText().toString().split("-")[1]) - 1,
				Integer.parseInt(mt_tv_data.getText().toString().split("-")[2]));

		dialog.show();
	}

	void showTime() {
		// Starts the dialog at the time shown in the text, split into hour and minute; the final
		// true selects 24-hour mode, matching the HH:mm text.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(mt_tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(mt_tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();
	}

	/**
	 * Builds the alarm from the visible text and the shared ring fields, not from the picker
	 * fields. It returns the inserted row id, or 0 when an existing alarm is updated.
	 */
	private long saveAlarm() {
		NewAlarm newalen = new NewAlarm();

		long rowId = 0;
		String StrDate = mt_tv_data.getText().toString();
		String StrTime = mt_tv_time.getText().toString();
		// Turns "yyyy-MM-dd" and "HH:mm" into "yyyy/MM/dd HH:mm:00", e.g. "-03-05" and "09:07"
		// give "/03/05 09:07:00"; a date still in init's unpadded form stays unpadded.
		String times = StrDate.replace('-', '/') + " " + StrTime + ":00";
		newalen.enabled = true;
		newalen.alarmtime = times;
		newalen.timetype = 1;
		newalen.id = mId;
		newalen.cfrom = 1;

		if (et_title.getText().toString().equals("")) {
			// An empty title falls back to the fixed meeting label.
			newalen.lable = "会议";
		} else {
			newalen.lable = et_title.getText().toString();
		}
		newalen.beizu = (et_beizhu.getText().toString().equals("")) ? ""
				: et_beizhu.getText().toString();
		newalen.alerturl = RingManageActivity.localMp3Path;
		newalen.alarmname = RingManageActivity.localMp3Name;
		newalen.type=4;

		// Insert and update both end in GetTimesDate for the same time type and alarm time; only
		// its last argument differs, 0 after an insert and 1 after an update.
		if (newalen.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, newalen);
			newalen.id = (int) rowId;
			System.out.println("-----------------" + newalen.id);
			NewAlarms.GetTimesDate(MeetingActivity.this, newalen,
					newalen.timetype + "", newalen.alarmtime, 0);
			mId = newalen.id;
		} else {
			NewAlarms.Update(this, newalen);
			NewAlarms.GetTimesDate(MeetingActivity.this, newalen,
					newalen.timetype + "", newalen.alarmtime, 1);
		}
		return rowId;

	}

}

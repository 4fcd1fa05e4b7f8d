/*
 * Edits or creates a birthday reminder with a name, date, time, note and ring, saved as a NewAlarm
 * with timetype 1 and scheduled through NewAlarms.GetTimesDate. onCreate resets the ring choice
 * held in RingManageActivity's static fields and builds the views with a default date and time ten
 * minutes ahead. When an "alarm_id" extra is given, it loads that reminder and overwrites the
 * views with it. The date and time text views hold the working values: the pickers take their
 * starting values from that text, and saveAlarm builds the alarm time from it.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

//生日闹钟界面
public class BirthDayActivity extends BaseActivity {

	private LinearLayout ll_birth_titlebar_back;
	private TextView tv_data;
	private TextView tv_ring;
	private TextView tv_time;
	private TextView tv_save; // 保存
	private EditText tv_bir_name;
	private EditText ed_bir_beizhu;
	Calendar calendar = Calendar.getInstance();
	private int mHour;
	private int mMinutes;
	private int myear;
	private int mmonth;
	private int mday;
	private String lab;
	private NewAlarm mOriginalAlarm;
	/**
	 * -1 until an existing reminder is loaded; saveAlarm chooses between insert and update by this
	 * value.
	 */
	private int mId = -1;
	private Uri pickedUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_activity);
		// The ring choice lives in static fields shared across screens; clearing them keeps an
		// earlier screen's choice out of this reminder.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initviews();
		Intent intent = getIntent();
		mId = intent.getIntExtra("alarm_id", -1);
		if (mId != -1) {
			NewAlarm alarm=null;
			// If several rows match, the last one is kept; if no row matches, the id is stale and
			// the screen closes.
			Cursor c=NewAlarms.GetList(this,"where _id="+mId);
			while (c.moveToNext()) {
				alarm=new NewAlarm(c);
			}//循环下一个
			if (alarm == null) {
				finish();
				return;
			}
			updatePrefs(alarm);
		}else{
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

	//用已有闹钟更新界面
	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		tv_bir_name.setText(alarm.lable);
				
		String tt_h = alarm.alarmtime ;
		NewAlarm zhi=new NewAlarm();
		// The date and time shown are the next occurrence computed from the stored type and time,
		// not the raw stored text.
		Date timess=zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		
		
		
		tv_data.setText(sdf1.format(timess));
		tv_time.setText(sdf2.format(timess));
		
		// Seeds the shared ring fields, so saving without opening the ring picker keeps the
		// reminder's current ring.
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		
		if (alarm.alarmname != null && !alarm.alarmname.equals("")) {
			tv_ring.setText(alarm.alarmname);
		}else{
			tv_ring.setText("默认铃声");
		}if (alarm.beizu!=null&&!alarm.beizu.equals("")) {
			ed_bir_beizhu.setText(alarm.beizu);
		} else {
			ed_bir_beizhu.setText("");
		}
		
	}

	private void initviews() {

		ll_birth_titlebar_back = (LinearLayout) findViewById(R.id.ll_birth_titlebar_back);
		tv_data = (TextView) findViewById(R.id.tv_bir_data);// 日期
		tv_time = (TextView) findViewById(R.id.tv_bir_time);// 时间
		tv_ring = (TextView) findViewById(R.id.tv_bir_ring);// 铃声
		tv_save = (TextView) findViewById(R.id.tv_bir_save);// 保存
		tv_bir_name = (EditText) findViewById(R.id.tv_bir_name); // 生日名字
		ed_bir_beizhu = (EditText) findViewById(R.id.ed_bir_beizhu);// 生日备注
		// 设置点击监听
		tv_data.setOnClickListener(listener);
		tv_time.setOnClickListener(listener);
		tv_ring.setOnClickListener(listener);
		tv_save.setOnClickListener(listener);
		ll_birth_titlebar_back.setOnClickListener(listener);

		// 获取当前系统的日期和时间

		calendar.add(Calendar.MINUTE, 10); // 加入10分钟作为时间参考
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The default date is not zero-padded (month 3 shows as "3"), while picked dates are; the
		// split on '-' in showData handles both forms.
		String data = new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).toString(); // 默认系统当前日期
		String time = new StringBuilder().append(hour).append(":")
				.append(minute).toString(); // 默认系统当前时间

		tv_data.setText(data);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));

	}

	// 点击监听
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回按钮
			case R.id.ll_birth_titlebar_back:
				finish();
				break;
			// 日期
			case R.id.tv_bir_data:
				showData();
				break;
			// 时间
			case R.id.tv_bir_time:
				showTime();
				break;
			// 铃声
			case R.id.tv_bir_ring:
				Intent intent = new Intent(BirthDayActivity.this,RingManageActivity.class);
				intent.putExtra("classes", 12);
				BirthDayActivity.this.startActivityForResult(intent, 16);
				break;
			// 保存
			case R.id.tv_bir_save:
				
				saveAlarm();
				finish();
				break;

			}

		}
	};

	// 铃声选择的响应
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 && resultCode == RESULT_OK) {
			data.getExtras().getString("localMp3Name");
			
			if (RingManageActivity.localMp3Name != null && !RingManageActivity.localMp3Name.equals("")) {
				tv_ring.setText(RingManageActivity.localMp3Name);
			} else {
				tv_ring.setText("默认铃声");
			}
		}
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Formatting through yyyy-MM-dd pads the picked date, so month 3, day 5 shows as "03"
			// and "05".
			String data = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString(); // 选择的日期

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf.parse(data);
				tv_data.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
		}
	};

	// 显示日期
	void showData() {
		// Expects tv_data to hold year, month and day separated by '-'; the month is shifted back
		// to the picker's 0-based range.
		DatePickerDialog dialog = new DatePickerDialog(
				this,
				dateListener,
				Integer.parseInt(tv_data.getText().toString().split("-")[0]),
				Integer.parseInt(tv_data.getText().toString().split("-")[1]) - 1,
				Integer.parseInt(tv_data.getText().toString().split("-")[2]));
		dialog.show();

	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Hour 9 and minute 5 build "9:5", which the HH:mm round trip turns into "09:05".
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString(); // 选择的时间

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(data);
				tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			mHour = hourOfDay;
			mMinutes = minute;
		}
	};

	// 显示时间
	void showTime() {
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer
						.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer
						.parseInt(tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();

	}

	// 保存当前闹钟
	private long saveAlarm() {

		NewAlarm alarm = new NewAlarm();
		
		// Turns "Y-M-D" and "HH:mm" into "Y/M/D HH:mm:00", the slash form that AlarmInitReceiver's
		// query rewrites back to dashes.
		String times = tv_data.getText().toString().replace('-', '/') + " "
				+ tv_time.getText() + ":00";

		alarm.enabled = true;
		alarm.alarmtime = times;
		// AlarmInitReceiver reschedules timetype 1 only while its time is still ahead of now.
		alarm.timetype = 1;
		alarm.id = mId;
		alarm.cfrom = 1;

		if (tv_bir_name.getText().toString().equals("")) {
			alarm.lable = "生日";
		} else {
			alarm.lable = tv_bir_name.getText().toString();
		}

		alarm.beizu = "";
		if (!ed_bir_beizhu.getText().toString().equals("")) {
			alarm.beizu = ed_bir_beizhu.getText().toString();
		}

		// Takes the ring from the shared static fields, which stay null and empty unless a ring
		// was loaded or picked.
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 5;

		// A new reminder is inserted and scheduled with a final argument of 0; an existing one is
		// updated and rescheduled with 1. Returns the new row id, or 0 for an update, and the
		// click handler discards the value.
		if (alarm.id == -1) {
			long rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, "1", times, 0);
			mId = alarm.id;
			return rowId;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, "1", times, 1);
			return 0;
		}
	}

}

/*
 * Creates or edits a wake-up alarm, saved with type 2, cfrom 1 and a default label of 起床. onCreate
 * clears the ringtone held in RingManageActivity's static fields and, when an alarm_id extra is
 * given, loads that alarm into the form through updatePrefs. The user picks repeat days in a
 * multi-choice dialog, the time in a TimePickerDialog and the ringtone in RingManageActivity. The
 * chosen days live in selected and in Stimess as day numbers joined by |, and the time lives only
 * in tv_time's text. saveAlarm turns these into a NewAlarm and inserts or updates it through
 * NewAlarms.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QiChuangActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText qc_tv_title, et_beizhu;
	private TextView tv_zhouqi, tv_time, tv_save, tv_ring;
	private LinearLayout back, zhouqi, shijian, beizhu, lingsheng;
	private int mHour, mMinutes;
	private NewAlarm mOriginalAlarm;
	private String Stimess = "";
	private int myear, mmonth, mday;
	private Uri myUri = null;
	private final int MUTI_CHOICE_DIALOG = 1; // 定义对话框的唯一标识
	/**
	 * getWeekdays is indexed by Calendar day constants, 1 for Sunday to 7 for Saturday, so values
	 * reorders them to Monday through Sunday; list position i then stands for day number i+1, 1
	 * Monday through 7 Sunday, matching the xingqi names in updatePrefs.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[2], weekdays[3],
			weekdays[4], weekdays[5], weekdays[6], weekdays[7], weekdays[1] }; // 对话框中列表项
	boolean[] selected = new boolean[7]; // 对话框中被选中的列表项
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);
	Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qichuang_activity);
		// The ringtone path and name are static fields shared with RingManageActivity; resetting
		// them keeps a ringtone picked for an earlier alarm from being saved with this one.
		RingManageActivity.localMp3Path=null;
		RingManageActivity.localMp3Name="";
		initViews();
		initEvents();
		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm = null;
		if (mId != -1) {// 修改或查看
			// If several rows match, the last one read wins; if none match, alarm stays null and
			// the screen closes.
			Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			if (alarm == null) {
				finish();
				return;
			}
			updatePrefs(alarm);
		} else {// 添加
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
	private void updatePrefs(NewAlarm info) {
		mId = info.id;
		qc_tv_title.setText(info.lable);
		String time = info.alarmtime;

		NewAlarm zhi = new NewAlarm();
		// The displayed time comes from the Date that getNextAlarm returns for the stored time
		// string, formatted as HH:mm.
		Date timess = zhi.getNextAlarm(info.timetype, info.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

		tv_time.setText(sdf2.format(timess));
		RingManageActivity.localMp3Path=info.alerturl;
		RingManageActivity.localMp3Name=info.alarmname;
		if (info.alarmname != null && !info.alarmname.equals("")) {
			tv_ring.setText(info.alarmname);
		}else{
			tv_ring.setText("默认铃声");
		}
		if (info.beizu != null && !info.beizu.equals("")) {
			et_beizhu.setText(info.beizu);
		}else{
			et_beizhu.setText("");
		}
		String[] xingqi = { "星期零", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六","星期日" };
		if (info.timetype != 1) {
			String selectedStr = "";
			Stimess = "";
			// Repeating alarms store entries like 1,07:30:00|3,07:30:00|; split drops the trailing
			// empty piece, and each leading day number marks selected[day-1], adds its name and
			// rebuilds Stimess, giving 星期一 星期三 and 1|3 in this example.
			String[] linshi = time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				int jiaobiao = Integer.parseInt(linshi[i].split(",")[0]);
				selected[jiaobiao - 1] = true;
				selectedStr += xingqi[jiaobiao] + " ";
				Stimess += linshi[i].split(",")[0] + "|";
			}
			tv_zhouqi.setText(selectedStr);
			if (Stimess != "") {
				Stimess = Stimess.substring(0, Stimess.length() - 1);
			}
		} else {
			Stimess = "";
			tv_zhouqi.setText("响铃一次");
		}
	}

	private void initViews() {
		// back
		back = (LinearLayout) findViewById(R.id.ll_sleep_titlebar_back);

		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		shijian = (LinearLayout) findViewById(R.id.sleep_time);
		beizhu = (LinearLayout) findViewById(R.id.sleep_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.sleep_lingsheng);
		tv_save = (TextView) findViewById(R.id.sleep_save);// 保存

		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);// 日期，用于显示设置的日期定义
		tv_time = (TextView) findViewById(R.id.tv_time);// 时间，用于显示设置的提醒时间
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);// 用于显示备注
		qc_tv_title = (EditText) findViewById(R.id.qc_tv_title);// 显示标题
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		// 设置时间显示为当前时间十分钟后
		calendar.add(Calendar.MINUTE, 10);
		int m = calendar.get(Calendar.MINUTE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		String time = h + ":" + m;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar
				.getTime()));
	}

	private void initEvents() {
		back.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sleep_titlebar_back:
			finish();
			break;
		case R.id.zhouqi:// 显示周期设置
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.sleep_time:// 设置时间
			showTime();
			break;
		case R.id.sleep_beizhu:// 获取输入的备注
			et_beizhu.setFocusable(true);
			break;
		case R.id.sleep_lingsheng:
			Intent intent_lingsheng = new Intent(QiChuangActivity.this,
					RingManageActivity.class);
			intent_lingsheng.putExtra("classes", 11);
			// Request code 16 is what onActivityResult checks for.
			startActivityForResult(intent_lingsheng, 16);
			break;
		case R.id.sleep_save:// 保存到数据库
			// The alarm is saved and the screen closed in one step; there is no separate
			// confirmation.
			saveAlarm();
			finish();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String localMp3Name = bundle.getString("localMp3Name");
			// The label is taken from RingManageActivity's static name, not from the localMp3Name
			// extra; a null or empty name shows the default ringtone text.
			if (RingManageActivity.localMp3Name != null
					&& !RingManageActivity.localMp3Name.equals("")) {
				tv_ring.setText(RingManageActivity.localMp3Name);
			} else {
				tv_ring.setText("默认铃声");
			}
		}
	}

	// 周期选择对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = null;
		switch (id) {
		default:
			break;
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("周期");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// Each tick updates selected right away, but Stimess and the label change only
					// when 确定 is pressed, so closing the dialog any other way leaves saveAlarm
					// using the previous days.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);

			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String selectedStr = "";
					Stimess = "";
					// Rebuilds both outputs from scratch: ticking Monday and Wednesday gives
					// Stimess 1|3 and the two localized day names as the label; no ticks leave
					// Stimess empty, which saveAlarm treats as a one-time alarm.
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							selectedStr += "" + " " + values[i];
							Stimess += (i + 1) + "|";
						}
					}
					if (Stimess != "") {
						Stimess = Stimess.substring(0, Stimess.length() - 1);

					}
					if (selectedStr != "") {

						tv_zhouqi.setText(selectedStr);
					} else {
						tv_zhouqi.setText("响铃一次");
					}
				}
			};
			builder.setPositiveButton("确定", btnListener);
			return builder.create();

		}
		return dialog;
	}

	// 设置时间的方法
	private void showTime() {
		// The picker starts from the hour and minute in tv_time, which must hold HH:mm, and uses a
		// 24-hour clock.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();
	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Parsing H:m and formatting again as HH:mm zero-pads the values, so 7 and 5 become
			// 07:05, which keeps the string comparison in saveAlarm valid.
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				// 将字符串的时间格式转化为date类型
				Date d = sdf.parse(data);

				tv_time.setText(sdf.format(d));
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}

	};
	/**
	 * -1 means a new alarm; saveAlarm replaces it with the inserted row id.
	 */
	private int mId = -1;

	private long saveAlarm() {

		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		long rowId = 0;
		alarm.id = mId;
		alarm.cfrom = 1;
		// 标题
		String title = qc_tv_title.getText().toString();
		if ("".equals(title)) {
			title = "起床";
		}
		alarm.lable = title;
		// 内容
		alarm.beizu = et_beizhu.getText().toString().equals("") ? ""
				: et_beizhu.getText().toString();
		// 铃声
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname=RingManageActivity.localMp3Name;
		// 提醒事件类型
		alarm.type = 2;
		// 提醒时间类型，决定随后的提醒时间格式
		alarm.timetype = 3;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// HH:mm strings compare in time order because both are zero-padded: a time of 07:00 set at
		// 22:10 sorts lower, so the date moves to tomorrow.
		if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);
		// 判断是否有周期
		if (Stimess != "") {
			String times = "";
			String[] linshi = Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++) {

				// Each day number gets the time with seconds added, so 1|3 at 07:30 becomes
				// 1,07:30:00|3,07:30:00|, the form updatePrefs splits.
				times += linshi[i].toString() + ","
						+ tv_time.getText().toString() + ":00" + "|";

			}
			if (times != "")
				times = times.substring(0, times.length());
			alarm.alarmtime = times;
			alarm.timetype = 3;
		} else {
			// One-time alarms store the date with slashes followed by the time, as yyyy/MM/dd
			// HH:mm:00, with timetype 1.
			alarm.alarmtime = str.replace('-', '/') + " "
					+ tv_time.getText().toString() + ":00";
			alarm.timetype = 1;

		}
		if (alarm.id == -1) {
			// The new row id becomes the alarm id before GetTimesDate runs with 0, and mId is set
			// to it as well.
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime, 0);
			mId = alarm.id;
		} else {

			// Existing alarms are updated in place, and GetTimesDate gets 1 here instead of the 0
			// used for an insert.
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime, 1);
		}
		// Returns the inserted row id, or 0 when an existing alarm was updated.
		return rowId;
	}

}

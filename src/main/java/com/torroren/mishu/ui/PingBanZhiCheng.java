/*
 * Editor for a plank-exercise alarm (type 17) that creates a new alarm or edits one whose id comes
 * in the "alarm_id" extra. The screen state lives in its fields. tv_time holds the time as
 * "HH:mm". Stimess holds the chosen weekdays as 1-based numbers joined by "|", and selected holds
 * the same choice as checkbox flags. The ringtone is kept in static fields of RingManageActivity.
 * saveAlarm reads all of these, builds a NewAlarm, and then adds or updates it through NewAlarms
 * before scheduling its times.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 平板支撑
 * 
 *
 */
public class PingBanZhiCheng extends BaseActivity implements View.OnClickListener {
	private LinearLayout back; // 返回按钮
	private LinearLayout zhouqi; // 周期
	private LinearLayout shijian; // 时间
	private LinearLayout beizhu; // 备注
	private LinearLayout lingsheng; // 铃声
	private TextView tv_save; // 保存按钮
	private TextView tv_zhouqi; // 周期
	private TextView tv_time; // 时间
	private EditText et_beizhu; // 备注
	private EditText pbzc_tv_title; // 闹钟标题
	private TextView tv_ring; // 铃声

	/**
	 * Weekday numbers run 1 for Monday to 7 for Sunday, matching values; choosing Monday and
	 * Wednesday gives "1|3", and an empty string means a one-shot alarm.
	 */
	private String Stimess = ""; // 时间拼接的String
	private int mHour; // 小时
	private int mMinutes; // 分钟
	private int mday; // 天
	private int mmonth; // 月
	private int myear; // 年

	private NewAlarm mOriginalAlarm;
	// 铃声
	private Uri myUri = null;

	// 调起系统铃声
	private static final int ALARM_RINGTONE_PICKED = 3;
	private final int MUTI_CHOICE_DIALOG = 1;

	// 响铃周期的日期
	// 周期start
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	/**
	 * Labels come from the device locale and are ordered Monday to Sunday, so index i here and in
	 * selected stands for weekday number i + 1.
	 */
	String[] values = new String[] { weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY],
			weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };
	boolean[] selected = new boolean[7];
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);

	Calendar calendar = Calendar.getInstance();

	/**
	 * -1 marks a new alarm; saveAlarm then inserts a row and keeps the returned id, so a second
	 * save updates that row.
	 */
	private int mId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingbanzhichangactivity);
		// 默认铃声
		RingManageActivity.localMp3Path = null;
		// Clearing the shared ringtone fields first means a new alarm starts with the default ring
		// instead of one left from an earlier editor.
		RingManageActivity.localMp3Name = "";

		initViews();
		initEvents();
		NewAlarm alarm = null;
		mId = this.getIntent().getIntExtra("alarm_id", -1);
		// 如果是编辑一个已有的闹钟
		if (mId != -1) {
			// When several rows match, the loop keeps the last one; when none match, the activity
			// finishes without filling the form.
			Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			if (alarm == null) {
				// 如果闹钟为空，直接结束此活动
				finish();
			} else {
				updatePrefs(alarm);
			}
		} else {
			// 创建新的一个闹钟
			alarm = new NewAlarm();

		}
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
	 * 更新界面中的听重要内容
	 * 
	 * @param alarm
	 */
	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		// 设置标题
		pbzc_tv_title.setText(alarm.lable);
		// 设置闹钟时间 及响铃周期
		String time = alarm.alarmtime;

		NewAlarm zhi = new NewAlarm();
		// The shown time comes from the next occurrence that NewAlarm computes from the stored
		// type and time string, formatted as 24-hour "HH:mm".
		Date timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(timess));

		// 设置闹钟铃声 默认铃声
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		if (alarm.alarmname == null || alarm.alarmname.equals("")) {
			tv_ring.setText("默认铃声");
		} else {
			tv_ring.setText(alarm.alarmname);
		}

		// 设置闹钟备注
		if (alarm.beizu == null || alarm.beizu.equals("")) {
			et_beizhu.setText("");
		} else {
			et_beizhu.setText(alarm.beizu);
		}

		// 设置闹钟响铃周期
		String xingqi[] = { "星期零", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
		// 时间拼接String
		if (alarm.timetype == 1) {
			Stimess = "";
			tv_zhouqi.setText("响铃一次");
		} else {
			String jiaobiao;
			String xingqishi = "";
			Stimess = "";
			// For "1,07:30:00|3,07:30:00", days 1 and 3 tick selected[0] and selected[2], the
			// label reads "星期一 星期三 ", and Stimess becomes "1|3"; xingqi is indexed by the 1-based
			// day, so entry 0 is never used.
			String linshi[] = time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				jiaobiao = linshi[i].split(",")[0];
				int zhi2 = Integer.parseInt(jiaobiao);
				selected[zhi2 - 1] = true;
				xingqishi = xingqishi + xingqi[zhi2] + " ";
				Stimess = Stimess + linshi[i].split(",")[0] + "|";
			}
			tv_zhouqi.setText(xingqishi);
			if (Stimess != "") {
				Stimess = Stimess.substring(0, Stimess.length() - 1);
			}
		}

	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_pbzhch_titlebar_back);
		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		shijian = (LinearLayout) findViewById(R.id.pbzhch_time);
		beizhu = (LinearLayout) findViewById(R.id.pbzhch_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.pbzhch_lingsheng);
		tv_save = (TextView) findViewById(R.id.pbzhch_save);
		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		pbzc_tv_title = (EditText) findViewById(R.id.pbzc_tv_title);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		// 默认10分钟后
		calendar.add(Calendar.MINUTE, +10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		String time = hour + ":" + minute;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));

	}

	/**
	 * 添加事件侦听
	 */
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
		// 周期
		case R.id.zhouqi:
			// showDialog builds the dialog through onCreateDialog only on first use and reuses it
			// afterwards, so the checkboxes keep reflecting the shared selected array.
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		// 返回按钮
		case R.id.ll_pbzhch_titlebar_back:
			finish();
			break;
		// 选择时间
		case R.id.pbzhch_time:
			showTime();
			break;
		// 铃声
		case R.id.pbzhch_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 10);
			startActivityForResult(intent, 16);
			break;
		// 备注
		case R.id.pbzhch_beizhu:
			et_beizhu.setFocusable(true);
			break;
		// 保存按钮
		case R.id.pbzhch_save:
			saveAlarm();
			// saveAlarm completes its database writes before finish is called.
			finish();
			break;
		}
	}

	/**
	 * 调起响应铃声的回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 && resultCode == RESULT_OK) {
			String localMp3Name = data.getExtras().getString("localMp3Name");
			if (RingManageActivity.localMp3Name == null || RingManageActivity.localMp3Name.equals("")) {
				tv_ring.setText("默认铃声");
			} else {
				// The label is taken from the static RingManageActivity.localMp3Name, the same
				// field saveAlarm copies into alarmname.
				tv_ring.setText(RingManageActivity.localMp3Name);
			}
		}
	}

	/**
	 * 周期
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(PingBanZhiCheng.this);
			builder.setTitle("周期");

			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
					// Each toggle updates selected at once; Stimess and the label change only when
					// the confirm button is pressed.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);

			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String week = "";
					// 拼接时间
					Stimess = "";
					// Rebuilds Stimess from every checked index; ticking Tuesday and Sunday gives
					// "2|7", and unticking all of them gives an empty string and the "响铃一次" label.
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							week = week + " " + values[i];
							// 时间拼接
							Stimess = Stimess + (i + 1) + "|";
						}
					}
					// 时间截取
					if (Stimess != "") {
						Stimess = Stimess.substring(0, Stimess.length() - 1);
					}
					if (week != "") {
						tv_zhouqi.setText(week);
					} else {
						tv_zhouqi.setText("响铃一次");
					}
				}
			};
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * 显示时间
	 */
	private void showTime() {
		// The picker opens at the hour and minute parsed from tv_time, which always holds "HH:mm"
		// from initViews, updatePrefs or onTimeSet.
		TimePickerDialog timePicDia = new TimePickerDialog(PingBanZhiCheng.this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]), true);

		timePicDia.show();
	}

	/**
	 * 选择时间
	 */
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = "" + hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				// Parsing and reformatting pads single digits, so hour 7 and minute 5 become
				// "07:05", keeping tv_time in the form showTime and saveAlarm expect.
				Date d = sdf.parse(data);
				tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}

	};

	/**
	 * 保存闹钟
	 */
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();

		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom = 1;

		String title = pbzc_tv_title.getText().toString();
		if ("".equals(title)) {
			title = "平板支撑";
		}
		alarm.lable = title;
		// An empty title falls back to "平板支撑"; the note is stored as typed, with empty text saved
		// as "".
		alarm.beizu = (et_beizhu.getText().toString().equals("") ? "" : et_beizhu.getText().toString());
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 17; // 平板支撑
		alarm.timetype = 3;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// The zero-padded "HH:mm" strings sort the same way as the times, so "07:00" against a
		// current "08:15" compares lower and moves the date one day ahead.
		if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);

		// With weekdays chosen, each day gets the same time; "1|3" at "07:30" becomes
		// "1,07:30:00|3,07:30:00|", stored with timetype 3.
		if (Stimess != "") {
			String times = "";
			String linshi[] = Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				times = times + linshi[i].toString() + "," + tv_time.getText().toString() + ":00" + "|";
			}
			if (times != "") {
				times = times.substring(0, times.length());
			}
			alarm.alarmtime = times;
			alarm.timetype = 3;
		} else {
			// With no weekday, a one-shot alarm (type 1) is stored for today's date, or tomorrow's when
			// the time has passed, in yyyy/MM/dd HH:mm:00 form.
			alarm.alarmtime = str.replace('-', '/') + " " + tv_time.getText().toString() + ":00";
			alarm.timetype = 1;
		}

		long rowId = 0;

		// New alarms are inserted and the returned row id becomes their id before scheduling;
		// existing ones are updated in place. GetTimesDate gets 0 for an insert and 1 for an
		// update.
		if (alarm.id == -1) {
			// 添加闹钟
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id + "");
			NewAlarms.GetTimesDate(PingBanZhiCheng.this, alarm, "" + alarm.timetype, alarm.alarmtime, 0);
			mId = alarm.id;
		} else {
			// 更新闹钟
			NewAlarms.Update(PingBanZhiCheng.this, alarm);
			NewAlarms.GetTimesDate(PingBanZhiCheng.this, alarm, "" + alarm.timetype, alarm.alarmtime, 1);
		}

		// Returns the new row id after an insert and 0 after an update.
		return rowId;

	}

}

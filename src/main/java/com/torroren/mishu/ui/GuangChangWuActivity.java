/*
 * Edits a repeating or one-time alarm of type 11, stored through NewAlarms. onCreate clears the
 * ringtone choice kept in RingManageActivity's static fields, binds the views and, when an
 * alarm_id extra is given, loads that row and fills the form with updatePrefs. The weekday dialog
 * fills selected and Stimess, the time picker rewrites tv_shijian, and the ringtone chooser
 * reports back through onActivityResult. On save, saveAlarm builds the alarmtime string from
 * Stimess and the displayed time, then inserts or updates the row and calls GetTimesDate.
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

public class GuangChangWuActivity extends BaseActivity implements View.OnClickListener
{

	private LinearLayout zhouqi;
	private LinearLayout shijian;
	private LinearLayout beizhu;
	private LinearLayout lingsheng;
	private TextView tv_save;
	private LinearLayout back;
	private TextView tv_zhouqi;
	private TextView tv_shijian;
	private EditText et_beizhu;
	private TextView tv_lingsheng;
	/**
	 * Chosen weekdays as 1-based numbers joined by "|", Monday = 1 through Sunday = 7, e.g.
	 * "1|3|5"; an empty value means a one-time alarm.
	 */
	private String Stimess = "";
	private Uri myUri=null;

	private int mHour;
	private int mMinutes;
	private final int MUTI_CHOICE_DIALOG = 1;
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	/**
	 * Monday comes first, so dialog index i maps to day number i + 1 in Stimess.
	 */
	String[] values = new String[]
	{ weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY], weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };
	/**
	 * Indexed in parallel with values; it is also the checked state the dialog shows.
	 */
	boolean[] selected = new boolean[7];
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);

	private EditText gcw_tv_title;
	private static final int ALARM_RINGTONE_PICKED = 3;
	private NewAlarm mOriginalAlarm;
	Calendar calendar = Calendar.getInstance();
	/**
	 * -1 marks a new alarm, which saveAlarm inserts instead of updating.
	 */
	private int mId = -1;

	private int myear;
	private int mday;
	private int mmonth;
	/**
	 * Builds text such as "7:5", then parses and reformats it to "07:05", so tv_shijian always
	 * holds zero-padded HH:mm, which showTime splits and saveAlarm compares as text.
	 */
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			String data = new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d;
			try
			{
				d = sdf.parse(data);
				tv_shijian.setText(sdf.format(d));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			mHour = hourOfDay;
			mMinutes = minute;
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guangchangwuactivity);
		// The ringtone path and name live in static fields shared with RingManageActivity;
		// resetting them keeps a choice from an earlier screen out of this alarm.
		RingManageActivity.localMp3Path=null;
		RingManageActivity.localMp3Name="";
		initViews();
		initEvents();
		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm = null;
		if (mId != -1)
		{
			// If several rows match, the last one read wins; if none match, the screen closes.
			Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
			while (c.moveToNext())
			{
				alarm = new NewAlarm(c);
			}
			if (alarm == null)
			{
				finish();
				return;
			}
			updatePrefs(alarm);
		} else
		{
			alarm = new NewAlarm();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews()
	{
		back = (LinearLayout) findViewById(R.id.ll_guangchwu_titlebar_back);
		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		shijian = (LinearLayout) findViewById(R.id.guangchwu_time);
		beizhu = (LinearLayout) findViewById(R.id.guangchwu_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.guangchwu_lingsheng);
		tv_save = (TextView) findViewById(R.id.guangchawu_save);

		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_shijian = (TextView) findViewById(R.id.tv_time);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		tv_lingsheng = (TextView) findViewById(R.id.tv_ring);
		gcw_tv_title = (EditText) findViewById(R.id.gcw_tv_title);
		// The default time is now plus ten minutes, e.g. 14:55 becomes 15:05, and 23:55 wraps to
		// 00:05.
		calendar.add(Calendar.MINUTE, 10);

		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String data = new StringBuilder().append(hour).append(":").append(minute).toString();
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_shijian.setText(sdf2.format(calendar.getTime()));

	}

	private void initEvents()
	{
		back.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void updatePrefs(NewAlarm alarm)
	{
		mId = alarm.id;
		gcw_tv_title.setText(alarm.lable);
		String time = alarm.alarmtime;
		NewAlarm zhi = new NewAlarm();
		// The shown time comes from the next occurrence that getNextAlarm computes from the stored
		// type and time string.
		Date timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_shijian.setText(sdf2.format(timess));
		
		
		// The stored ringtone is put back into the shared static fields so that saving again keeps
		// it.
		RingManageActivity.localMp3Path=alarm.alerturl;
		RingManageActivity.localMp3Name=alarm.alarmname;
		if(alarm.alarmname!=null&&!alarm.alarmname.equals("")){
			tv_lingsheng.setText(alarm.alarmname);
		}else{
			tv_lingsheng.setText("默认铃声");
		}
		if(alarm.beizu!=null&&!alarm.beizu.equals("")){
			et_beizhu.setText(alarm.beizu);
		}else{
			et_beizhu.setText("");
		}

		// Index 0 is a placeholder, so day numbers 1–7 index the names directly.
		String[] xingqi =
		{ "星期零", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
		if (alarm.timetype == 1)
		{
			Stimess = "";
			tv_zhouqi.setText("响铃一次");
		}

		else
		{
			String selectedStr = "";
			Stimess = "";
			// A repeating alarmtime looks like "1,07:30:00|3,07:30:00"; that marks selected[0] and
			// selected[2] and sets Stimess to "1|3".
			String[] linshi = time.split("\\|");

			for (int i = 0; i < linshi.length; i++)
			{
				int jiaobiao = Integer.parseInt(linshi[i].split(",")[0]);
				selected[jiaobiao - 1] = true;
				selectedStr += xingqi[jiaobiao] + " ";
				Stimess += linshi[i].split(",")[0] + "|";
			}
			tv_zhouqi.setText(selectedStr);
			// Drops the trailing "|" left by the loop.
			if (Stimess != "")
				Stimess = Stimess.substring(0, Stimess.length() - 1);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.zhouqi :
				// The dialog is built once by onCreateDialog and reused; it shares the selected
				// array, so earlier choices stay checked.
				showDialog(MUTI_CHOICE_DIALOG);
				break;
			case R.id.ll_guangchwu_titlebar_back :
				finish();
				break;
			case R.id.guangchwu_time :
				showTime();
				break;
			case R.id.guangchwu_lingsheng :
				 // Request code 16 is the one onActivityResult matches.
				 Intent intent = new Intent(this, RingManageActivity.class); 
				 intent.putExtra("classes", 2); 
			     startActivityForResult(intent, 16);// 返回 
				break;
			case R.id.guangchawu_save :
				// The alarm is saved before the screen closes.
				saveAlarm();
				finish();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//响应从RingManageActivity回来的
		if (requestCode == 16 && resultCode == RESULT_OK)// 闹铃页面点击任务选择页面回来时
		{
			String localName= data.getExtras().getString("localMp3Name");
			if (RingManageActivity.localMp3Name != null&&!RingManageActivity.localMp3Name.equals("")){
				tv_lingsheng.setText(RingManageActivity.localMp3Name);
			}else{
				tv_lingsheng.setText("默认铃声");
			}
		}
	}
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{

			case MUTI_CHOICE_DIALOG :

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("周期");

				// 监听选项是否被选择
				DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int which, boolean isChecked)
					{
						// which is 0 for Monday, matching the order of values.
						selected[which] = isChecked;
						mDaysOfWeek.set(which, isChecked);
					}
				};
				// 设置参数，选项值  监听
				builder.setMultiChoiceItems(values, selected, mutiListener);

				// 监听按钮
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						// Rebuilds Stimess from every checked box on OK; Monday and Friday give
						// "1|5" and the label " Monday Friday", while no boxes give the one-time
						// label.
						String selectedStr = "";
						Stimess = "";// dw|dw|dw
						for (int i = 0; i < selected.length; i++)
						{
							if (selected[i] == true)
							{
								selectedStr += " " + values[i];
								Stimess += (i + 1) + "|";
							}
						}
						if (Stimess != "")
							Stimess = Stimess.substring(0, Stimess.length() - 1);
						if (selectedStr != "")
						{
							tv_zhouqi.setText(selectedStr);
						} else
						{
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

	private void showTime()
	{
		// Presets the 24-hour picker from the hour and minute parts of the displayed "HH:mm" text.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener, Integer.parseInt(tv_shijian.getText().toString().split(":")[0]), Integer.parseInt(tv_shijian
				.getText().toString().split(":")[1]), true);
		timePicDia.show();
	}

	private long saveAlarm()
	{
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom = 1;
		String title = gcw_tv_title.getText().toString();
		if ("".equals(title))
		{
			title = "广场舞";
		}
		alarm.lable = title;
		alarm.beizu = et_beizhu.getText().toString().equals("") ? "" : et_beizhu.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname=RingManageActivity.localMp3Name;
		
		alarm.type = 11;
		alarm.timetype = 3;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// Zero-padded "HH:mm" strings sort like times, so at 21:00 an alarm set for 06:30 compares
		// lower and its date moves to tomorrow.
		if (tv_shijian.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);
		if (Stimess != "")
		{
			String times = "";
			// Each day number is paired with the time, e.g. Stimess "1|5" at 07:30 gives
			// "1,07:30:00|5,07:30:00|".
			String[] linshi = Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++)
			{
				times += linshi[i].toString() + "," + tv_shijian.getText().toString() + ":00" + "|";
			}
			if (times != "")
				times = times.substring(0, times.length());
			alarm.alarmtime = times;
			alarm.timetype = 3;
		} else
		{
			// A one-time alarm uses today's date, or tomorrow's when the time has passed, as
			// "yyyy/MM/dd HH:mm:00".
			alarm.alarmtime = str.replace('-', '/') + " " + tv_shijian.getText().toString() + ":00";
			alarm.timetype = 1;
		}
		long rowId = 0;
		// A new row's id is written back to alarm.id and mId before scheduling; GetTimesDate gets
		// 0 for an insert and 1 for an update.
		if (alarm.id == -1)
		{
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 0);
			mId = alarm.id;
		} else
		{
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 1);
		}
		// Returns the new row id, or 0 when an existing alarm was updated.
		return rowId;
	}

}

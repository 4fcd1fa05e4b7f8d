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
 * Edit screen for a weekly-repeating or one-shot alarm, saved with type 18 and default label "健美操".
 */
public class JianMeiCaoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;// 返回按钮
	private LinearLayout zhouqi;// 周期按钮
	private LinearLayout shijian;// 时间按钮
	private LinearLayout beizhu;// 备注按钮
	private LinearLayout lingsheng;// 铃声按钮
	private TextView tv_save; // 保存状态的TextView

	private Uri myUri = null;
	private int mHour;
	private int mMinutes;
	private EditText jmc_tv_title;
	private TextView tv_zhouqi;// 周期
	private TextView tv_shijian;// 时间
	private TextView tv_lingsheng; // 铃声
	private EditText et_beizhu;// 备注

	private String Stimess = ""; // 保存周期中选中的数据
	private final int MUTI_CHOICE_DIALOG = 1;// 多选
	String[] weekdays = new DateFormatSymbols().getWeekdays();// 获得系统中的所有星期
	/**
	 * Monday comes first, so dialog row i stands for day number i+1 in Stimess and alarmtime.
	 * getWeekdays is indexed by the Calendar constants.
	 */
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };// 周期中的值
	boolean[] selected = new boolean[7];// 默认全是false
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);// 星期

	Calendar calendar = Calendar.getInstance();// 获得系统当前时间
	private static final int ALARM_RINGTONE_PICKED = 3;// 铃声选择
	private int mId = -1;// 闹钟id
	private NewAlarm mOriginalAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianmeicaoactivity);
		// The ring choice is shared through RingManageActivity's static fields, so it is reset
		// before editing. updatePrefs then refills it from the stored alarm.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvents();
		final Intent intent = getIntent();
		mId = intent.getIntExtra("alarm_id", -1);
		NewAlarm alarm = null;
		if (mId != -1) {
			// 编辑闹钟
			Cursor c = NewAlarms.GetList(JianMeiCaoActivity.this, "where _id=" + mId);
			// If several rows match, the last one wins. No row at all leaves alarm null.
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			if (alarm == null) {
				finish(); // 闹钟被删除了
				return;
			}
			updatePrefs(alarm);// 显示编辑数据
		} else {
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
	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_jmc_titlebar_back);
		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		shijian = (LinearLayout) findViewById(R.id.jmc_time);
		beizhu = (LinearLayout) findViewById(R.id.jmc_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.jmc_lingsheng);
		tv_save = (TextView) findViewById(R.id.jmc_save);

		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_shijian = (TextView) findViewById(R.id.tv_time);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		tv_lingsheng = (TextView) findViewById(R.id.tv_ring);
		jmc_tv_title = (EditText) findViewById(R.id.jmc_tv_title);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The shown time is taken from the calendar after the add, so 23:55 shows as 00:05.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);

		String data = hour + ":" + minute;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// This must stay "HH:mm", because showTime splits it on ':'.
		tv_shijian.setText(sdf2.format(calendar.getTime()));
	}

	private void initEvents() {
		back.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	/**
	 * Fills the form from a stored alarm. A repeating alarmtime holds entries of the form
	 * "day,HH:mm:ss" separated by '|'.
	 */
	private void updatePrefs(NewAlarm alarm) {
		// 获得编辑数据
		this.mId = alarm.id;
		this.jmc_tv_title.setText(alarm.lable);
		String time = alarm.alarmtime;
		NewAlarm zhi = new NewAlarm();
		Date timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		this.tv_shijian.setText(sdf2.format(timess));

		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		if (alarm.alarmname != null && !alarm.alarmname.equals("")) {
			this.tv_lingsheng.setText(alarm.alarmname);
		} else {
			this.tv_lingsheng.setText("默认铃声");
		}
		if (alarm.beizu != null && !alarm.beizu.equals("")) {
			this.et_beizhu.setText(alarm.beizu);
		} else {
			this.et_beizhu.setText("");
		}

		// Index 0 is a placeholder, so day numbers 1..7 index this array directly. A number
		// outside 1..7 throws here or at selected[jiaobiao - 1].
		String[] xingqi = new String[] { "星期零", "星期一", "星期二", "星期三", "星期四",
				"星期五", "星期六", "星期日", };

		if (alarm.timetype != 1) {
			String seliectStr = "";
			this.Stimess = "";
			String []linshi=time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				// Only the day number before the ',' is used. For "1,07:30:00|3,07:30:00", days 1
				// and 3 are checked and Stimess becomes "1|3".
				int jiaobiao = Integer.parseInt(linshi[i].split(",")[0]);
				this.selected[jiaobiao - 1] = true;
				seliectStr += xingqi[jiaobiao] + " ";
				this.Stimess += linshi[i].split(",")[0]+"|";
			}
			this.tv_zhouqi.setText(seliectStr);
			if(this.Stimess!=""){  //把最后一个|去掉
				Stimess = Stimess.substring(0, Stimess.length() - 1);
			}
			
		} else {
			this.Stimess = "";
			this.tv_zhouqi.setText("响铃一次");
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.zhouqi:
			// showDialog keeps the dialog it built, so the checks follow the shared selected array
			// and not a fresh one.
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.jmc_lingsheng:
			intent = new Intent(JianMeiCaoActivity.this,
					RingManageActivity.class);
			intent.putExtra("classes", 3);
			startActivityForResult(intent, 16);
			break;
		case R.id.jmc_time:
			showTime();
			break;
		case R.id.jmc_save:
			saveAlarm();
			finish();
			break;
		case R.id.ll_jmc_titlebar_back:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle localBundle;
		String localMp3Name;

		switch (requestCode) {
		case 16:
			// The label comes from RingManageActivity's static field, not the returned extra.
			if (resultCode == RESULT_OK) {
				localBundle = data.getExtras();
				localMp3Name = localBundle.getString("localMp3Name");
				if (RingManageActivity.localMp3Name != null && !RingManageActivity.localMp3Name.equals("")) {
					tv_lingsheng.setText(RingManageActivity.localMp3Name);
				} else {
					tv_lingsheng.setText("默认铃声");
				}

			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("周期");
			final DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// Keeps selected in step with the ticks, because the OK button rebuilds
					// Stimess from it.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);

			final DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String seliectStr = "";
					Stimess = "";
					// With Monday and Wednesday ticked, Stimess becomes "1|3". With nothing ticked
					// it stays empty, and the alarm is saved as one-shot.
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							seliectStr += " " + values[i];
							Stimess += (i + 1) + "|";
						}
					}

					if(Stimess!=""){  //把最后一个|去掉
						Stimess = Stimess.substring(0, Stimess.length() - 1);
					}
					if (seliectStr != "") {
						tv_zhouqi.setText(seliectStr);
					} else {
						tv_zhouqi.setText("响铃一次");
					}					
				}
			};
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		}
		}
		return dialog;
	}

	private void showTime() {
		// Assumes tv_shijian holds "HH:mm"; other text makes parseInt throw.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_shijian.getText().toString().split(":")[0]),
				Integer.parseInt(tv_shijian.getText().toString().split(":")[1]),
				true);
		timePicDia.show();
	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay + ":" + minute;
			// Parsing and re-formatting pads the numbers, so 7:5 shows as "07:05". saveAlarm
			// appends ":00" to this text.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				java.util.Date d = sdf.parse(data);
				tv_shijian.setText(sdf.format(d));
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
		// 构造数据
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom = 1;
		String title = this.jmc_tv_title.getText().toString();
		if ("".equals(title)) {
			title = "健美操";
		}
		alarm.lable = title;
		// 备注
		alarm.beizu = this.et_beizhu.getText().toString().equals("") ? ""
				: et_beizhu.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 18;
		alarm.timetype = 3;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		if (tv_shijian.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		// 根据格式输出当前日期
		String str = formatter.format(curDate);

		// A non-empty Stimess gives timetype 3, with one "day,HH:mm:00" entry per chosen day.
		if (Stimess != "") {
			String times = "";
			String []linshi=Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				times += linshi[i].toString()+","+tv_shijian.getText().toString()+":00"+"|";
			}
			if(times!=""){
				times = times.substring(0, times.length() );
			}
			alarm.alarmtime=times;
			alarm.timetype = 3;
		} else {
			// A one-shot alarm uses today's date (tomorrow's when the time has passed) with '/'
			// separators plus the shown time, as "yyyy/MM/dd HH:mm:00".
			alarm.alarmtime = str.replace('-', '/') + " "
					+ tv_shijian.getText().toString() + ":00";
			alarm.timetype = 1;
		}
		long rowId = 0;
		// 保存或更新数据
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(JianMeiCaoActivity.this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(JianMeiCaoActivity.this, alarm, alarm.timetype + "", alarm.alarmtime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(JianMeiCaoActivity.this, alarm);
			NewAlarms.GetTimesDate(JianMeiCaoActivity.this, alarm, alarm.timetype + "", alarm.alarmtime, 1);
		}
		return rowId;
	}
}

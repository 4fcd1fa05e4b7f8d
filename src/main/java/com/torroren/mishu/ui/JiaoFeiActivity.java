package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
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

/**
 * Edit screen for a one-shot alarm, saved with type 9 and default label "缴费".
 */
public class JiaoFeiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;// 返回按钮
	private LinearLayout biaoti;// 标题按钮
	private LinearLayout riqi;// 日期按钮
	private LinearLayout shijian;// 时间按钮
	private LinearLayout lingsheng;// 铃声按钮
	private TextView tv_save; // 保存状态的TextView
	
	private EditText et_biaoti;// 标题
	private TextView tv_date;// 日期
	private TextView tv_time;// 时间
	private TextView tv_ring; // 铃声
	private EditText jf_fz_beizhu;
	private int myear,mmonth,mday,mHour,mMinutes;
	
	Calendar calendar = Calendar.getInstance();// 获得系统当前时间
	
	private int mId = -1;// 闹钟id
	private NewAlarm mOriginalAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaofeiactivity);
		// The ring choice is shared through RingManageActivity's static fields, so it is reset
		// here. updatePrefs refills it when editing.
		RingManageActivity.localMp3Path=null;
		RingManageActivity.localMp3Name="";
		initViews();
		initEvents();
		final Intent intent = getIntent();
		mId = intent.getIntExtra("alarm_id", -1);
		NewAlarm alarm=null;
		if (mId != -1) {
			// 编辑闹钟
			Cursor c = NewAlarms.GetList(JiaoFeiActivity.this, "where _id=" + mId);
			// If several rows match, the last one wins. No row finishes the screen.
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			if (alarm == null) {
				finish();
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
		back = (LinearLayout) findViewById(R.id.ll_jiaofei_titlebar_back);
		biaoti = (LinearLayout) findViewById(R.id.biaoti);
		riqi = (LinearLayout) findViewById(R.id.jiaofei_date);
		shijian = (LinearLayout) findViewById(R.id.jiaofei_time);
		lingsheng = (LinearLayout) findViewById(R.id.jiaofei_lingsheng);
		tv_save = (TextView) findViewById(R.id.jiaofei_save);
		
		et_biaoti = (EditText) findViewById(R.id.et_biaoti);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		jf_fz_beizhu=(EditText)findViewById(R.id.jf_fz_beizhu);
		// The 10 minutes are added before any field is read, so the date rolls over too. At 23:55
		// the form shows the next day and 00:05.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month and day are not padded here. showData splits on '-', so padded and unpadded text
		// both parse.
		String data1 = year + "-" + (month + 1) + "-" + day;
		String data = hour + ":" + minute;
		tv_date.setText(data1);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));
	}
    private void updatePrefs(NewAlarm alarm) {
    	this.mId=alarm.id;
    	this.et_biaoti.setText(alarm.lable);
        String alarmtime=alarm.alarmtime;
        NewAlarm zhi=new NewAlarm();
        // The next firing time fills both the date and time fields, in the formats that showData
        // and showTime split.
        Date timess=zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            this.tv_date.setText(sdf1.format(timess));
            this.tv_time.setText(sdf2.format(timess));
            this.tv_ring.setText(alarm.alarmname);
            this.jf_fz_beizhu.setText(alarm.beizu);
        
        RingManageActivity.localMp3Path=alarm.alerturl;
        RingManageActivity.localMp3Name = alarm.alarmname;
        // This overrides the label set above and falls back to "默认铃声" when no name is stored.
        if(alarm.alarmname!=null&&!alarm.alarmname.equals("")) {
        	this.tv_ring.setText(alarm.alarmname);
        } else {
        	this.tv_ring.setText("默认铃声");
        }  
        if(alarm.beizu!=null&&!alarm.beizu.equals("")){
        	this.jf_fz_beizhu.setText(alarm.beizu);
        }else{
        	this.jf_fz_beizhu.setText("");
        }
    }
	private void initEvents() {
		back.setOnClickListener(this);
		biaoti.setOnClickListener(this);
		riqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_jiaofei_titlebar_back:
			finish();
			break;
		case R.id.jiaofei_date:
			showData();
			break;
		case R.id.jiaofei_time:
			showTime();
			break;
		case R.id.jiaofei_lingsheng:
			Intent intent = new Intent(JiaoFeiActivity.this,
					RingManageActivity.class);
			intent.putExtra("classes", 19);
			startActivityForResult(intent, 16);
			break;
		case R.id.jiaofei_save:
			saveAlarm();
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
			// The label is read from RingManageActivity's static field, not the returned extra.
			if (resultCode == RESULT_OK) {
				localBundle = data.getExtras();
				localMp3Name = localBundle.getString("localMp3Name");
				if (RingManageActivity.localMp3Name != null && !RingManageActivity.localMp3Name.equals("")) {
					tv_ring.setText(RingManageActivity.localMp3Name);
				} else {
					tv_ring.setText("默认铃声");
				}

			}
			break;
		}
	}
	private void showData() {
		// 日期选择器的月份从0开始
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				Integer.parseInt(tv_date.getText().toString().split("-")[0]),
				Integer.parseInt(tv_date.getText().toString().split("-")[1]) - 1,
				Integer.parseInt(tv_date.getText().toString().split("-")[2]));
		dialog.show();
	}
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			// Re-formatting pads the values, so month 3, day 5 become "03" and "05".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				java.util.Date d = sdf.parse(data);
				tv_date.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
		}
	};
	private void showTime() {
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]), true);
		timePicDia.show();
	}
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay + ":" + minute;
			// Pads to "HH:mm", e.g. 7:5 becomes "07:05", the form saveAlarm extends with ":00".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				java.util.Date d = sdf.parse(data);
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
		// 构造数据
		NewAlarm alarm = new NewAlarm();
		
		// Always one-shot. The date text gets '/' separators, giving "yyyy/MM/dd HH:mm:00" when
		// tv_date is padded.
		String times=tv_date.getText().toString().replace('-', '/')+" "+tv_time.getText()+":00";
		alarm.enabled = true;
		alarm.alarmtime=times;
		alarm.timetype = 1;
		alarm.id=mId;
		alarm.cfrom=1;
		if(et_biaoti.getText().toString().equals("")){
			alarm.lable="缴费";
		}else{
			alarm.lable=et_biaoti.getText().toString();
		}		
		alarm.beizu=jf_fz_beizhu.getText().toString().equals("") ? "" : jf_fz_beizhu.getText().toString();	
		alarm.alerturl=RingManageActivity.localMp3Path;		
		alarm.alarmname=RingManageActivity.localMp3Name;
		alarm.type = 9;
		long rowId = 0;
		// 保存或更新数据
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(JiaoFeiActivity.this, alarm);
			alarm.id = (int)rowId;
			System.out.println("-----------------"+alarm.id);
			NewAlarms.GetTimesDate(JiaoFeiActivity.this, alarm, alarm.timetype+"",alarm.alarmtime, 0);		
			mId = alarm.id;
		} else {
			NewAlarms.Update(JiaoFeiActivity.this, alarm);
			NewAlarms.GetTimesDate(JiaoFeiActivity.this, alarm, alarm.timetype+"",alarm.alarmtime, 1);
		}
		return rowId;
	}

}

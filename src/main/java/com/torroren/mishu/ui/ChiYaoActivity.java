/*
 * Edits a medicine reminder with one to three daily times. The spinner index (0–2) decides through
 * QfsGetVisible how many time rows are visible, and saveAlarm later builds the stored "HH:mm:00|…"
 * string from the rows that are visible, not from the spinner. The ring choice travels through
 * static fields on RingManageActivity: onCreate clears them, then an existing alarm or the ring
 * screen's result fills them. An "alarm_id" extra loads that record. The default -1 means a new
 * alarm, which saveAlarm inserts; otherwise it updates the record.
 */
package com.torroren.mishu.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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

public class ChiYaoActivity extends BaseActivity {

	private LinearLayout ll1; // 第一个lay
	private LinearLayout ll2; // 第二个lay
	private LinearLayout ll3; // 第三个lay
	private Spinner chiySp; // 吃药次数的spinner
	private TextView tv_ll2; // 第二个 见的文字
	private TextView tv_ll3; // 第三个 见的文字
	private TextView chiyao_1; // 吃药时间1
	private TextView chiyao_2; // 吃药时间2
	private TextView chiyao_3; // 吃药时间3
	private TextView chiyao_ring; // 吃药的铃声
	private TextView chiyao_save; // 保存闹钟
	private LinearLayout ll_chiyao_titlebar_back;   //标题栏 返回

	 private int mHour;
	 private int mMinutes;
		private int mId;
		 private int myear;
		 private int mmonth;
		 private int mday;
	 private TextView mLabel;

	 
	Calendar calendar=Calendar.getInstance();
	/**
	 * Rebuilt from empty on every save.
	 */
	private String Stimess = "";  //获取闹钟时间
	
	/**
	 * Routes clicks from the back row, the three time rows, the ring label and the save button.
	 */
	View.OnClickListener mylistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_chiyao_titlebar_back: // 标题的 返回 led
				finish();
				break;
			case R.id.lll1:
				showTime1();
				break;
			case R.id.lll2:
				showTime2();
				break;
			case R.id.lll3:
				showTime3();
				break;
			case R.id.chiyao_ring:
				Intent intent = new Intent(ChiYaoActivity.this,RingManageActivity.class);
				intent.putExtra("classes", 18);
				// Request code 16 is the one onActivityResult checks. The extra "classes" = 18
				// goes to the ring screen.
				startActivityForResult(intent, 16);
				break;
			case R.id.chiyao_save:
				saveAlarm();      //保存吃药闹钟
				// Closes the screen right after saving, whatever saveAlarm returns.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	// 时间的监听事件
	TimePickerDialog.OnTimeSetListener timeListener1 = new TimePickerDialog.OnTimeSetListener() {
		// Joining the raw numbers and passing them through "HH:mm" pads them to two digits, e.g. 7
		// and 5 give "7:5", which is shown as "07:05". showTime1 later splits this label at ':'
		// again.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				java.util.Date d = sdf.parse(data);
				chiyao_1.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};
	TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(data);
				chiyao_2.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	TimePickerDialog.OnTimeSetListener timeListener3 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(data);
				chiyao_3.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chiyao_activity);
		
		// Clears any ring left by an earlier screen. This must run before updatePrefs, which
		// refills these fields from a stored alarm.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";   //清空上次保留的 
		initViews();

		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm=null;
    	if (mId != -1) {
    		// The id is put straight into the query text. If several rows match, the loop keeps
    		// the last one.
    		Cursor c=NewAlarms.GetList(this, "where _id="+mId); 
    		while(c.moveToNext()){
    			alarm=new NewAlarm(c);
    		}
		
		
		// updatePrefs does nothing for null, and the screen then closes because the id matched no
		// record.
		updatePrefs(alarm);
		if(alarm==null){
			finish();
		}
    	}else{
    		alarm=new NewAlarm();
    	}
	}

	/**
	 * 统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}
	 private void updatePrefs(NewAlarm alarm) {
			if ((alarm != null)) {
				mId=alarm.id;
			// The number of '|' parts gives the spinner index, e.g. "08:00:00|12:00:00" has 2
			// parts, so index 1 (two doses).
			String[] linshi=alarm.alarmtime.split("\\|");
	        chiySp.setSelection(linshi.length-1,true);	
	        // Loads the stored times into the labels. The spinner callback later calls
	        // QfsGetVisible with "", which only changes visibility, so these texts stay.
	        QfsGetVisible(linshi.length-1,alarm.alarmtime); //根据吃药的次数 确定显示那些点击lay
	     // 先存放上来
	    	RingManageActivity.localMp3Path = alarm.alerturl;
			 RingManageActivity.localMp3Name = alarm.alarmname;
				if (alarm.alarmname == null || alarm.alarmname.equals("")) {
					chiyao_ring.setText("默认铃声");
				} else {
					chiyao_ring.setText(alarm.alarmname);
				}
			}
	    }
	 
	void initViews() {
		ll1 = (LinearLayout) findViewById(R.id.lll1);
		ll2 = (LinearLayout) findViewById(R.id.lll2);
		ll3 = (LinearLayout) findViewById(R.id.lll3);
		ll_chiyao_titlebar_back=(LinearLayout) findViewById(R.id.ll_chiyao_titlebar_back); // 标题栏 返回按钮
		tv_ll2 = (TextView) findViewById(R.id.tv_ll2);
		tv_ll3 = (TextView) findViewById(R.id.tv_ll3);
		chiyao_1 = (TextView) findViewById(R.id.chiyao_1); // 吃药时间1
		chiyao_2 = (TextView) findViewById(R.id.chiyao_2); // 吃药时间2
		chiyao_3 = (TextView) findViewById(R.id.chiyao_3); // 吃药时间3
		chiyao_ring = (TextView) findViewById(R.id.chiyao_ring);
		chiyao_save = (TextView) findViewById(R.id.chiyao_save);
		chiySp = (Spinner) findViewById(R.id.chiySp);
		// spinner 中的适配器
		String[] items = new String[] { "一次", "二次", "三次" };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		// 设置下拉列表显示形式
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chiySp.setAdapter(aa);
		// The default of three doses makes the listener show all three rows with the layout's
		// texts.
		chiySp.setSelection(2, true); // 默认选择三次
		chiySp.setOnItemSelectedListener(listener); // 注册事件

		// 注册点击事件
		ll1.setOnClickListener(mylistener);
		ll2.setOnClickListener(mylistener);
		ll3.setOnClickListener(mylistener);
		chiyao_ring.setOnClickListener(mylistener);
		chiyao_save.setOnClickListener(mylistener);
		ll_chiyao_titlebar_back.setOnClickListener(mylistener);
	}

	AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			parent.getItemAtPosition(position).toString();
			QfsGetVisible(position,"");
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 16) {   //铃声管理 回调方法
        	  if(resultCode==RESULT_OK){
        		  data.getExtras().getString("localMp3Name");   //获取返回值 的铃声名称
        	  // The label comes from RingManageActivity.localMp3Name; a null or empty name shows
        	  // the default-ring text.
        	  if(RingManageActivity.localMp3Name==null||RingManageActivity.localMp3Name.equals("")){
					chiyao_ring.setText("默认铃声");
				}else{
					chiyao_ring.setText(RingManageActivity.localMp3Name);
				}
        	  }
           }
		
		
	}
	
	// 第一个
	void showTime1() {
		// The start hour and minute are parsed from the current label, so the label must hold
		// "HH:mm" when this runs. The true flag selects the 24-hour picker to match that format.
		TimePickerDialog timePicDia = new TimePickerDialog(this,
				timeListener1, Integer.parseInt(chiyao_1.getText().toString()
						.split(":")[0]), Integer.parseInt(chiyao_1.getText()
						.toString().split(":")[1]), true);
		timePicDia.show();
	}

	// 第二个
	void showTime2() {
		TimePickerDialog timePicDia = new TimePickerDialog(this,
				timeListener2, Integer.parseInt(chiyao_2.getText().toString()
						.split(":")[0]), Integer.parseInt(chiyao_2.getText()
						.toString().split(":")[1]), true);
		timePicDia.show();
	}

	// 第三个
	void showTime3() {
		TimePickerDialog timePicDia = new TimePickerDialog(this,
				timeListener3, Integer.parseInt(chiyao_3.getText().toString()
						.split(":")[0]), Integer.parseInt(chiyao_3.getText()
						.toString().split(":")[1]), true);
		timePicDia.show();
	}

	// 显示 lay
	private void QfsGetVisible(int zhi,String zong) {
		// zhi is the spinner index; values other than 0–2 change nothing. zong is the stored time
		// string, or "" to change only visibility.
		switch (zhi) {
		case 0: // 吃药一次
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			tv_ll2.setVisibility(View.GONE);
			tv_ll3.setVisibility(View.GONE);	
        	    	
			if(zong!=""){
				// Stored entries are "HH:mm:ss", and cutting 3 characters drops ":ss", e.g.
				// "08:30:00|12:00:00" gives "08:30".
				chiyao_1.setText(zong.substring(0, zong.split("\\|")[0].length()-3));	
			}
            
			break;
		case 1: // 吃药二次
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			tv_ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE);
			tv_ll3.setVisibility(View.GONE);
            if(zong!=""){
            	chiyao_1.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length()-3));
            	// The cut length is taken from the first entry, which matches every entry only
            	// while all of them have the same "HH:mm:ss" length.
            	chiyao_2.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length()-3));            	
            }
			break;
		case 2: // 吃药三次
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			tv_ll2.setVisibility(View.VISIBLE);
			tv_ll3.setVisibility(View.VISIBLE);
			if(zong!=""){
				chiyao_1.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length()-3));
				chiyao_2.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length()-3));
				chiyao_3.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length()-3));	
			}
			break;
		default:
			break;
		}
	}

	private long saveAlarm() {   //保存吃药闹钟
	      // Stays 0 on the update path, so only inserts return a real row id.
	      long rowId=0;
	      NewAlarm alarm = new NewAlarm();
	      alarm.enabled = true;
	      alarm.id=mId;
	      alarm.cfrom=1;   //保存
	      alarm.lable="吃药";
	      alarm.alerturl = RingManageActivity.localMp3Path;
	      alarm.alarmname = RingManageActivity.localMp3Name;
	      alarm.type = 19;      //吃药闹钟
	      alarm.timetype = 2;      //多次闹钟
          Stimess="";
	      // Each visible row adds its time plus ":00|", e.g. rows 08:00 and 12:30 give
	      // "08:00:00|12:30:00|".
	      if(ll1.getVisibility()==View.VISIBLE){
	    	  Stimess=Stimess+chiyao_1.getText()+":00"+"|";
	      }
	      if(ll2.getVisibility()==View.VISIBLE){
	    	  Stimess=Stimess+chiyao_2.getText()+":00"+"|";
	      }
	      if(ll3.getVisibility()==View.VISIBLE){
	    	  Stimess=Stimess+chiyao_3.getText()+":00"+"|";
	      }
	      // Drops the trailing '|'. With no visible rows the string stays empty.
	      if(Stimess!=""){
	    	  Stimess=Stimess.substring(0, Stimess.length()-1);
	      }
	      alarm.alarmtime=Stimess;

	      // -1 marks a new alarm. The insert's row id becomes the alarm id, and mId is updated so
	      // that a later save in this instance updates the record instead of inserting again.
	      if (alarm.id == -1) {
	          rowId=NewAlarms.addAlarm_date(this, alarm);
	          alarm.id=(int) rowId;
	          // The last argument is 0 after an insert and 1 after an update, the only difference
	          // between the two GetTimesDate calls.
	          NewAlarms.GetTimesDate(this, alarm,alarm.timetype+"",alarm.alarmtime,0);    //添加
	          mId=alarm.id;
	      } else {
	       NewAlarms.Update(this, alarm);
	       NewAlarms.GetTimesDate(this, alarm,alarm.timetype+"",alarm.alarmtime,1);
	      }

	      return rowId;
	  }
}

/*
 * Collects the settings of a recurring reminder and stores them as an Alarm through Alarms.
 * onCreate binds the views, makes this activity their click listener and fills the three time
 * labels with the current time. onClick then routes each row to the weekday dialog, one of three
 * time pickers or the ring picker. The dialogs write choices into labels and into the fields
 * selected, mDaysOfWeek, mHour and mMinutes, while the ring choice travels through static fields
 * of RingManageActivity. Saving copies those fields into a new Alarm and closes the screen.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuiLvDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_guilv_detail_titlebar_back, title, zhouqi,
            guilv_time, begin_time, tiqian_time, guilv_beizhu, guilv_lingsheng;
    private TextView tv_zhouqi, tv_time, tv_begin_time, tv_tiq_time, tv_ring,
            tv_save, guilv_detail_title;
    /**
     * Year, month and day read by saveAlarm; zero makes it take the value from calendar instead.
     */
    private int myear, mmonth, mday;
    private Uri myUri = null;
    private final int MUTI_CHOICE_DIALOG = 1;
    private static final int ALARM_RINGTONE_PICKED = 3;
    private EditText et_title, et_beizhu;

    int classes;
    /**
     * The DateFormatSymbols array is indexed by Calendar constants, so values reorders the
     * locale's names to start on Monday. Index i of values and selected, and each index passed to
     * mDaysOfWeek, name the same day: 0 is Monday and 6 is Sunday.
     */
    String[] weekdays = new DateFormatSymbols().getWeekdays();
    String[] values = new String[] { weekdays[Calendar.MONDAY],
            weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
            weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
            weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };

    /**
     * One checked flag per entry in values; the dialog shows it as its initial state and the
     * listener keeps it in step with the user's ticks.
     */
    boolean[] selected = new boolean[7];
    private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
    /**
     * Captured once when the activity is created, so every picker opens at that moment's time and
     * every fallback in saveAlarm uses it rather than the time of saving.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * -1 marks that the main time picker has not been confirmed yet.
     */
    private int mHour = -1, mMinutes = -1;
    /**
     * -1 means nothing has been stored yet, so saveAlarm adds rather than updates.
     */
    private int mId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guilvdetailactivity);
        // Cleared before anything else so a ring chosen on an earlier screen is not carried into
        // this alarm; saveAlarm reads localMp3Path as the alert.
        RingManageActivity.localMp3Path = null;
        RingManageActivity.localMp3Name = "";

        initViews();
        initEvents();
        classes = getIntent().getIntExtra("classes", 0);
        // The caller's "classes" extra picks the heading: 1, 2 and 3 give daily, monthly and
        // weekly, and anything else, including a missing extra read as 0, gives the generic
        // heading.
        switch (classes) {
        case 1:
            guilv_detail_title.setText("按日提醒");
            break;
        case 2:
            guilv_detail_title.setText("按月提醒");
            break;
        case 3:
            guilv_detail_title.setText("按周提醒");
            break;
        default:
            guilv_detail_title.setText("规律提醒");
            break;
        }

        // HH:mm gives a 24-hour label, e.g. 7:05 pm shows as 19:05, matching the pickers, which
        // open in 24-hour mode.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        tv_time.setText(str);
        tv_begin_time.setText(str);
        tv_tiq_time.setText(str);

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {

        ll_guilv_detail_titlebar_back = (LinearLayout) findViewById(R.id.ll_guilv_detail_titlebar_back);
        title = (LinearLayout) findViewById(R.id.title);
        zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
        guilv_time = (LinearLayout) findViewById(R.id.guilv_time);
        begin_time = (LinearLayout) findViewById(R.id.begin_time);
        tiqian_time = (LinearLayout) findViewById(R.id.tiqian_time);
        guilv_beizhu = (LinearLayout) findViewById(R.id.guilv_beizhu);
        guilv_lingsheng = (LinearLayout) findViewById(R.id.guilv_lingsheng);

        tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
        tv_tiq_time = (TextView) findViewById(R.id.tv_tiq_time);
        tv_ring = (TextView) findViewById(R.id.tv_ring);
        et_title = (EditText) findViewById(R.id.et_title);
        tv_save = (TextView) findViewById(R.id.guilv_save);
        guilv_detail_title = (TextView) findViewById(R.id.guilv_detail_title);
        et_beizhu = (EditText) findViewById(R.id.et_beizhu);
    }

    private void initEvents() {

        ll_guilv_detail_titlebar_back.setOnClickListener(this);
        title.setOnClickListener(this);
        zhouqi.setOnClickListener(this);
        guilv_time.setOnClickListener(this);
        begin_time.setOnClickListener(this);
        tiqian_time.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        guilv_lingsheng.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.ll_guilv_detail_titlebar_back:// 返回
            finish();
            break;

        case R.id.zhouqi:// 周期
            // showDialog builds the dialog through onCreateDialog on first use and reuses it
            // afterwards, so the ticks stay between openings.
            showDialog(MUTI_CHOICE_DIALOG);
            break;

        case R.id.guilv_time:// 选择时间
            showTime();
            break;
        case R.id.begin_time:// 开始时间
            showTime1();
            break;
        case R.id.tiqian_time:// 提前时间
            showTime2();
            break;
        case R.id.guilv_lingsheng:// 铃声设置

            Intent intent = new Intent(GuiLvDetailActivity.this,
                    RingManageActivity.class);
            // Request code 16 must match the check in onActivityResult.
            intent.putExtra("classes", 3);
            startActivityForResult(intent, 16);

            break;
        case R.id.guilv_save:// 保存
            // The returned time is not used; the screen closes right after saving.
            saveAlarm();
            finish();
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return changes the ring label, and it relies on the result Intent
        // carrying a localMp3Name extra; a cancelled pick leaves the previous text.
        if (requestCode == 16 && resultCode == RESULT_OK) {

            tv_ring.setText(data.getExtras().getString("localMp3Name"));

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {

        case MUTI_CHOICE_DIALOG:

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("周期");

            DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {

                public void onClick(DialogInterface dialogInterface, int which,
                        boolean isChecked) {

                    // which is the position in values, so the array and mDaysOfWeek receive the
                    // same day index.
                    selected[which] = isChecked;
                    mDaysOfWeek.set(which, isChecked);

                }

            };
            builder.setMultiChoiceItems(values, selected, mutiListener);

            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Rebuilds the label from every ticked day in Monday-first order, each
                    // preceded by a space; with none ticked the label becomes empty.
                    String selectedStr = "";
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i] == true) {
                            selectedStr += " " + values[i];
                        }
                    }
                    tv_zhouqi.setText(selectedStr);
                }
            };
            builder.setPositiveButton("确定", btnListener);
            dialog = builder.create();

            break;
        }
        return dialog;
    }

    private void showTime() {

        // Opens at the time held in calendar, not at a time chosen earlier, in 24-hour mode.
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        /* 显示TimePickeDialog */
        timePicDia.show();

    }

    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Joining the raw numbers gives unpadded text such as 9:5; parsing and reformatting
            // with HH:mm turns it into 09:05 for the label.
            String data = new StringBuilder().append(hourOfDay).append(":")
                    .append(minute).toString();// 定义一个String类型的字符串变量
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_time.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 将获得的hourOfDay和minute设置给mHour和mMinutes
            mHour = hourOfDay;
            // Only this picker stores its result; saveAlarm builds the alarm's time from these two
            // fields.
            mMinutes = minute;

        }
    };

    private void showTime1() {

        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener1,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);

        /* 显示TimePickeDialog */
        timePicDia.show();

    }

    TimePickerDialog.OnTimeSetListener timeListener1 = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            String data = new StringBuilder().append(hourOfDay).append(":")
                    .append(minute).toString();// 定义一个String类型的字符串变量
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date d;

            try {
                d = sdf.parse(data);
                // Only the label changes; no field read by saveAlarm keeps the begin time.
                tv_begin_time.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    private void showTime2() {

        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener2,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);

        /* 显示TimePickeDialog */
        timePicDia.show();

    }

    TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            String data = new StringBuilder().append(hourOfDay).append(":")
                    .append(minute).toString();// 定义一个String类型的字符串变量
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date d;

            try {
                d = sdf.parse(data);
                // As with the begin time, the advance time lives only in its label.
                tv_tiq_time.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Save alarm.
     */
    private long saveAlarm() {
        // Builds an enabled Alarm from the fields the dialogs filled, takes any unset part from
        // calendar, stores it and returns what Alarms.addAlarm or setAlarm reports.
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.id = mId;

        // an unset hour (-1) falls back to the current hour
        if (mHour == -1) {
            alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            alarm.hour = mHour;
        }

        // an unset minute (-1) falls back to the current minute
        if (mMinutes == -1) {
            alarm.minutes = calendar.get(Calendar.MINUTE);
        } else {
            alarm.minutes = mMinutes;
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
        String year = sDateFormat.format(new java.util.Date());
        // With myear at zero the year comes from calendar; the formatted string is parsed only on
        // the other branch.
        if (myear == 0) {
            alarm.myear = calendar.get(Calendar.YEAR);
        } else {
            alarm.myear = Integer.parseInt(year);// 获得当前系统时间的年
        }
        SimpleDateFormat sDateFormat1 = new SimpleDateFormat("MM");
        String month = sDateFormat1.format(new java.util.Date());
        if (mmonth == 0) {
            // Calendar months count from 0, so one is added to give 1 for January.
            alarm.mmonth = calendar.get(Calendar.MONTH) + 1;
        } else {
            alarm.mmonth = Integer.parseInt(month);// 获得当前系统时间的月
        }
        SimpleDateFormat sDateFormat2 = new SimpleDateFormat("DD");
        String day = sDateFormat2.format(new java.util.Date());
        if (mday == 0) {
            alarm.mday = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            alarm.mday = Integer.parseInt(day);// 获得当前系统时间的天
        }
        // The alarm receives the same DaysOfWeek object the weekday dialog updated.
        alarm.daysOfWeek = mDaysOfWeek;
        alarm.label = et_title.getText().toString();

        // Still null if the ring picker did not set it since onCreate cleared it.
        alarm.alert = RingManageActivity.localMp3Path;
        alarm.type = 18;
        long time;
        // With the id still -1 the alarm is new; after adding, its id is copied into mId so a
        // later save in this activity would update that record instead of adding another.
        if (alarm.id == -1) {
            time = Alarms.addAlarm(this, alarm);
            // addAlarm populates the alarm with the ID as well.
            mId = alarm.id;
        } else {
            time = Alarms.setAlarm(this, alarm);
        }

        return time;
    }

}

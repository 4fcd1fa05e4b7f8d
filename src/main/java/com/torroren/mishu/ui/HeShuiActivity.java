/*
 * Lets the user create or edit one reminder that holds one to eight times of day, each set with a
 * time picker, plus an optional ring chosen in RingManageActivity. onCreate reads an optional
 * alarm_id extra; when present, the matching NewAlarm row is loaded and updatePrefs spreads its
 * pipe-separated time string over the rows. The spinner decides how many time rows QfsGetVisible
 * shows, and saveAlarm later reads back exactly the visible rows, so row visibility is the state
 * that links the selection to what is stored. The ring travels through the static fields
 * RingManageActivity.localMp3Path and localMp3Name, which this screen clears on start, fills when
 * editing and reads when saving. Saving inserts or updates through NewAlarms and then hands the
 * times to NewAlarms.GetTimesDate.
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
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnClickListener so one onClick handles the back bar, the ring row, the save button
 * and the eight time rows, all registered in initEvents.
 */
public class HeShuiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ll_heshui_titlebar_back closes the screen without saving; heshui_lingsheng opens the ring
     * chooser.
     */
    private LinearLayout ll_heshui_titlebar_back, heshui_lingsheng;
    /**
     * tv_first to tv_eightth are both the display and the data: showTimeN parses their "HH:mm"
     * text to seed the picker, and saveAlarm appends ":00" to build the stored string. hs_save
     * triggers the save.
     */
    private TextView tv_ring, tv_first, tv_second, tv_third, tv_fourth, tv_fifth, tv_sixth, tv_seventh, tv_eightth,
            hs_save;
    /**
     * Clickable rows for times one to eight; whether a row is VISIBLE decides whether its time is
     * saved.
     */
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8;
    /**
     * Shown and hidden in step with ll2 to ll8, so the Nth extra view is visible exactly when row
     * N is.
     */
    private TextView tv_ll2, tv_ll3, tv_ll4, tv_ll5, tv_ll6, tv_ll7, tv_ll8;

    private Spinner chiySp; // 一天提醒几次

    private Alarm mOriginalAlarm;
    /**
     * mId is -1 for a new reminder; after an insert it takes the new row id, and on edit it holds
     * the loaded id.
     */
    private int mHour, mMinutes, mId, myear, mmonth, mday;
    /**
     * Pipe-separated time string built by saveAlarm; reset to "" at the start of every save.
     */
    private String Stimess = "";
    Calendar calendar = Calendar.getInstance();

    /**
     * Writes the picked time into tv_first as zero-padded "HH:mm" and also records the raw hour
     * and minute in mHour and mMinutes.
     */
    TimePickerDialog.OnTimeSetListener timeListener1 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            // The raw concatenation is not padded: hour 9, minute 5 gives "9:5"; parsing it with
            // "HH:mm" and formatting it again yields "09:05", the form showTime1 and saveAlarm
            // expect.
            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_first.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mHour = hourOfDay;
            mMinutes = minute;
        }
    };
    /**
     * Listeners two to eight repeat the same parse-and-format round trip, each writing only to its
     * own text view and leaving mHour and mMinutes alone.
     */
    TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_second.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Formats the picked time for row three into tv_third.
     */
    TimePickerDialog.OnTimeSetListener timeListener3 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_third.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    TimePickerDialog.OnTimeSetListener timeListener4 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_fourth.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Formats the picked time for row five into tv_fifth.
     */
    TimePickerDialog.OnTimeSetListener timeListener5 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_fifth.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    TimePickerDialog.OnTimeSetListener timeListener6 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_sixth.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    TimePickerDialog.OnTimeSetListener timeListener7 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_seventh.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Formats the picked time for row eight into tv_eightth.
     */
    TimePickerDialog.OnTimeSetListener timeListener8 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat sdf;

            String data = hourOfDay + ":" + minute;
            sdf = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(data);
                tv_eightth.setText(sdf.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Order matters here: the static ring fields are cleared before anything reads them, and the
     * views must exist before updatePrefs touches the spinner and rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.heshuiactivity);
        // Clearing the shared ring fields keeps a ring picked on an earlier screen from being
        // saved with a new reminder; updatePrefs overwrites them when editing.
        RingManageActivity.localMp3Path = null;
        RingManageActivity.localMp3Name = "";
        initViews();
        initEvents();
        // A missing extra yields -1, which selects the new-reminder path here and the insert path
        // in saveAlarm.
        mId = getIntent().getIntExtra("alarm_id", -1);

        NewAlarm alarm = null;
        // 打开自身的时候传过来的id不等于-1，将上一个页面的数据填充为打开自身的默认数据
        if (mId != -1) {
            // 查询出id相对应的数据集合
            Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
            // Each row read replaces alarm, so if the query returned several rows the last one
            // would be used.
            while (c.moveToNext()) {
                // 闹钟对象加上闹钟字段
                alarm = new NewAlarm(c);
            }
            if (alarm == null) { // 如果获取的闹钟对象为空，则从新编辑没有意义
                finish();
                return;
            }
            // Fills spinner, rows and ring label from the stored reminder.
            updatePrefs(alarm);
        } else { // 否则就新建一个闹钟对象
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
     * Looks up every view and builds the count spinner; spinner position p means p + 1 time rows.
     */
    private void initViews() {
        ll_heshui_titlebar_back = (LinearLayout) findViewById(R.id.ll_heshui_titlebar_back);
        heshui_lingsheng = (LinearLayout) findViewById(R.id.heshui_lingsheng);
        tv_ring = (TextView) findViewById(R.id.tv_ring);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll5 = (LinearLayout) findViewById(R.id.ll5);
        ll6 = (LinearLayout) findViewById(R.id.ll6);
        ll7 = (LinearLayout) findViewById(R.id.ll7);
        ll8 = (LinearLayout) findViewById(R.id.ll8);

        tv_ll2 = (TextView) findViewById(R.id.tv_ll2);
        tv_ll3 = (TextView) findViewById(R.id.tv_ll3);
        tv_ll4 = (TextView) findViewById(R.id.tv_ll4);
        tv_ll5 = (TextView) findViewById(R.id.tv_ll5);
        tv_ll6 = (TextView) findViewById(R.id.tv_ll6);
        tv_ll7 = (TextView) findViewById(R.id.tv_ll7);
        tv_ll8 = (TextView) findViewById(R.id.tv_ll8);

        chiySp = (Spinner) findViewById(R.id.heshuiSp);
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_second = (TextView) findViewById(R.id.tv_second);
        tv_third = (TextView) findViewById(R.id.tv_third);
        tv_fourth = (TextView) findViewById(R.id.tv_fourth);
        tv_fifth = (TextView) findViewById(R.id.tv_fifth);
        tv_sixth = (TextView) findViewById(R.id.tv_sixth);
        tv_seventh = (TextView) findViewById(R.id.tv_seventh);
        tv_eightth = (TextView) findViewById(R.id.tv_eightth);
        hs_save = (TextView) findViewById(R.id.hs_save);

        // Eight entries for one to eight times a day; an entry's index is always the count minus
        // one.
        String[] items = new String[] { "一次", "二次", "三次", "四次", "五次", "六次", "七次", "八次" };
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chiySp.setAdapter(aa);
        chiySp.setSelection(7, true); // 默认选中第八项
        // From here on, each selection change re-runs QfsGetVisible to show or hide rows.
        chiySp.setOnItemSelectedListener(listener);
    }

    /**
     * Routes every clickable view to onClick, which switches on the view id.
     */
    private void initEvents() {
        ll_heshui_titlebar_back.setOnClickListener(this);
        heshui_lingsheng.setOnClickListener(this);
        hs_save.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        ll5.setOnClickListener(this);
        ll6.setOnClickListener(this);
        ll7.setOnClickListener(this);
        ll8.setOnClickListener(this);
    }

    /**
     * Loads a stored reminder into the form; for alarmtime "07:00:00|15:30:00" the split gives 2
     * segments, so the spinner goes to position 1 and rows one and two show "07:00" and "15:30".
     */
    private void updatePrefs(NewAlarm alarm) {

        mId = alarm.id;
        // 分割闹钟时间段
        String[] linshi = alarm.alarmtime.split("\\|");
        // Segment count k maps to spinner position k - 1; only positions 0 to 7 have a branch in
        // QfsGetVisible.
        chiySp.setSelection(linshi.length - 1, true);
        // Fills the text views directly with the stored string, because the spinner listener
        // passes "" and changes only visibility.
        QfsGetVisible(linshi.length - 1, alarm.alarmtime);

        // Seeding the static ring fields means saving without picking a new ring keeps the stored
        // one.
        RingManageActivity.localMp3Path = alarm.alerturl;
        RingManageActivity.localMp3Name = alarm.alarmname;

        // A null or empty ring name shows the default ring label instead.
        if (alarm.alarmname != null && !alarm.alarmname.equals("")) {

            tv_ring.setText(alarm.alarmname);
        } else {
            tv_ring.setText("默认铃声");
        }
    }

    @Override
    public void onClick(View v) {
        // Each time row opens its own picker; the ring row and save button leave or restart the
        // flow.
        switch (v.getId()) {
            case R.id.ll_heshui_titlebar_back:
                finish();
                break;
            case R.id.ll1:
                showTime1();
                break;
            case R.id.ll2:
                showTime2();
                break;
            case R.id.ll3:
                showTime3();
                break;
            case R.id.ll4:
                showTime4();
                break;
            case R.id.ll5:
                showTime5();
                break;
            case R.id.ll6:
                showTime6();
                break;
            case R.id.ll7:
                showTime7();
                break;
            case R.id.ll8:
                showTime8();
                break;
            case R.id.heshui_lingsheng:
                Intent intent = new Intent(HeShuiActivity.this, RingManageActivity.class);
                // Passes the value 4 under "classes" to RingManageActivity; 16 is the request code
                // matched in onActivityResult.
                intent.putExtra("classes", 4);
                startActivityForResult(intent, 16);
                break;
            case R.id.hs_save:
                // Saves first, then closes; there is no confirmation step, and the back bar closes
                // without saving.
                saveAlarm();
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String localMp3Name = bundle.getString("localMp3Name");
            // The label comes from the static RingManageActivity.localMp3Name, the same field
            // saveAlarm stores, so display and saved value stay in step.
            if (RingManageActivity.localMp3Name != null && !RingManageActivity.localMp3Name.equals("")) {

                tv_ring.setText(RingManageActivity.localMp3Name);

            } else {
                tv_ring.setText("默认铃声");
            }
        }
    }

    /**
     * Seeds the picker with the row's current time, e.g. "07:30" gives hour 7 and minute 30; true
     * asks for a 24-hour view. The text must be two numbers around a colon or parseInt throws.
     */
    void showTime1() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener1,
                Integer.parseInt(tv_first.getText().toString().split(":")[0]),
                Integer.parseInt(tv_first.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    /**
     * Same as showTime1 for row two, with timeListener2 writing the result back.
     */
    void showTime2() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener2,
                Integer.parseInt(tv_second.getText().toString().split(":")[0]),
                Integer.parseInt(tv_second.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    void showTime3() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener3,
                Integer.parseInt(tv_third.getText().toString().split(":")[0]),
                Integer.parseInt(tv_third.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    /**
     * Same as showTime1 for row four.
     */
    void showTime4() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener4,
                Integer.parseInt(tv_fourth.getText().toString().split(":")[0]),
                Integer.parseInt(tv_fourth.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    void showTime5() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener5,
                Integer.parseInt(tv_fifth.getText().toString().split(":")[0]),
                Integer.parseInt(tv_fifth.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    void showTime6() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener6,
                Integer.parseInt(tv_sixth.getText().toString().split(":")[0]),
                Integer.parseInt(tv_sixth.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    void showTime7() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener7,
                Integer.parseInt(tv_seventh.getText().toString().split(":")[0]),
                Integer.parseInt(tv_seventh.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    /**
     * Same as showTime1 for row eight.
     */
    void showTime8() {
        TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener8,
                Integer.parseInt(tv_eightth.getText().toString().split(":")[0]),
                Integer.parseInt(tv_eightth.getText().toString().split(":")[1]), true);
        timePicDia.show();
    }

    /**
     * Turns a spinner pick into a row count: position p shows rows one to p + 1.
     */
    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        // 选择项发生改变时触发此方法

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String val = parent.getItemAtPosition(position).toString();
            // Passing "" changes only visibility, so rows hidden and shown again keep their last
            // times.
            QfsGetVisible(position, "");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Case zhi shows rows ll1 to ll(zhi+1) with their tv_llN views and hides the rest; ll1 is
     * visible in every case. When zong is not "", its first zhi + 1 segments are written into the
     * text views with the trailing ":ss" cut off, so zong must then have at least zhi + 1
     * segments.
     */
    private void QfsGetVisible(int zhi, String zong) {
        switch (zhi) {
            case 0:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                ll6.setVisibility(View.GONE);
                ll7.setVisibility(View.GONE);
                ll8.setVisibility(View.GONE);

                tv_ll2.setVisibility(View.GONE);
                tv_ll3.setVisibility(View.GONE);
                tv_ll4.setVisibility(View.GONE);
                tv_ll5.setVisibility(View.GONE);
                tv_ll6.setVisibility(View.GONE);
                tv_ll7.setVisibility(View.GONE);
                tv_ll8.setVisibility(View.GONE);

                // For "06:45:00" the first segment is 8 long, so substring(0, 5) gives "06:45".
                if (zong != "") {
                    tv_first.setText(zong.substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            case 1:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                tv_ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                ll6.setVisibility(View.GONE);
                ll7.setVisibility(View.GONE);
                ll8.setVisibility(View.GONE);

                tv_ll3.setVisibility(View.GONE);
                tv_ll4.setVisibility(View.GONE);
                tv_ll5.setVisibility(View.GONE);
                tv_ll6.setVisibility(View.GONE);
                tv_ll7.setVisibility(View.GONE);
                tv_ll8.setVisibility(View.GONE);
                if (zong != "") {
                    // Every segment is cut to the first segment's length minus 3, so all segments
                    // must share its length: "08:00:00|10:30:00" gives "08:00" and "10:30".
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            // Three rows; the same cut applies to segments 0 to 2.
            case 2:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                ll6.setVisibility(View.GONE);
                ll7.setVisibility(View.GONE);
                ll8.setVisibility(View.GONE);

                tv_ll2.setVisibility(View.VISIBLE);
                tv_ll3.setVisibility(View.VISIBLE);
                tv_ll4.setVisibility(View.GONE);
                tv_ll5.setVisibility(View.GONE);
                tv_ll6.setVisibility(View.GONE);
                tv_ll7.setVisibility(View.GONE);
                tv_ll8.setVisibility(View.GONE);

                if (zong != "") {
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_third.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            // Four rows; the text views for rows five to eight are hidden but keep their text.
            case 3:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.GONE);
                ll6.setVisibility(View.GONE);
                ll7.setVisibility(View.GONE);
                ll8.setVisibility(View.GONE);

                tv_ll2.setVisibility(View.VISIBLE);
                tv_ll3.setVisibility(View.VISIBLE);
                tv_ll4.setVisibility(View.VISIBLE);
                tv_ll5.setVisibility(View.GONE);
                tv_ll6.setVisibility(View.GONE);
                tv_ll7.setVisibility(View.GONE);
                tv_ll8.setVisibility(View.GONE);
                if (zong != "") {
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_third.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fourth.setText(zong.split("\\|")[3].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            // Five rows visible.
            case 4:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.VISIBLE);
                ll6.setVisibility(View.GONE);
                ll7.setVisibility(View.GONE);
                ll8.setVisibility(View.GONE);
                tv_ll2.setVisibility(View.VISIBLE);
                tv_ll3.setVisibility(View.VISIBLE);
                tv_ll4.setVisibility(View.VISIBLE);
                tv_ll5.setVisibility(View.VISIBLE);
                tv_ll6.setVisibility(View.GONE);
                tv_ll7.setVisibility(View.GONE);
                tv_ll8.setVisibility(View.GONE);
                if (zong != "") {
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_third.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fourth.setText(zong.split("\\|")[3].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fifth.setText(zong.split("\\|")[4].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            // Six rows visible.
            case 5:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.VISIBLE);
                ll6.setVisibility(View.VISIBLE);
                ll7.setVisibility(View.GONE);
                ll8.setVisibility(View.GONE);
                tv_ll2.setVisibility(View.VISIBLE);
                tv_ll3.setVisibility(View.VISIBLE);
                tv_ll4.setVisibility(View.VISIBLE);
                tv_ll5.setVisibility(View.VISIBLE);
                tv_ll6.setVisibility(View.VISIBLE);
                tv_ll7.setVisibility(View.GONE);
                tv_ll8.setVisibility(View.GONE);
                if (zong != "") {
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_third.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fourth.setText(zong.split("\\|")[3].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fifth.setText(zong.split("\\|")[4].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_sixth.setText(zong.split("\\|")[5].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            // Seven rows visible; only row eight and tv_ll8 are hidden.
            case 6:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.VISIBLE);
                ll6.setVisibility(View.VISIBLE);
                ll7.setVisibility(View.VISIBLE);
                ll8.setVisibility(View.GONE);
                tv_ll2.setVisibility(View.VISIBLE);
                tv_ll3.setVisibility(View.VISIBLE);
                tv_ll4.setVisibility(View.VISIBLE);
                tv_ll5.setVisibility(View.VISIBLE);
                tv_ll6.setVisibility(View.VISIBLE);
                tv_ll7.setVisibility(View.VISIBLE);
                tv_ll8.setVisibility(View.GONE);
                if (zong != "") {
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_third.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fourth.setText(zong.split("\\|")[3].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fifth.setText(zong.split("\\|")[4].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_sixth.setText(zong.split("\\|")[5].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_seventh.setText(zong.split("\\|")[6].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;
            // All eight rows, the spinner's starting position.
            case 7:
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.VISIBLE);
                ll6.setVisibility(View.VISIBLE);
                ll7.setVisibility(View.VISIBLE);
                ll8.setVisibility(View.VISIBLE);
                tv_ll2.setVisibility(View.VISIBLE);
                tv_ll3.setVisibility(View.VISIBLE);
                tv_ll4.setVisibility(View.VISIBLE);
                tv_ll5.setVisibility(View.VISIBLE);
                tv_ll6.setVisibility(View.VISIBLE);
                tv_ll7.setVisibility(View.VISIBLE);
                tv_ll8.setVisibility(View.VISIBLE);
                if (zong != "") {
                    tv_first.setText(zong.split("\\|")[0].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_second.setText(zong.split("\\|")[1].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_third.setText(zong.split("\\|")[2].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fourth.setText(zong.split("\\|")[3].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_fifth.setText(zong.split("\\|")[4].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_sixth.setText(zong.split("\\|")[5].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_seventh.setText(zong.split("\\|")[6].substring(0, zong.split("\\|")[0].length() - 3));
                    tv_eightth.setText(zong.split("\\|")[7].substring(0, zong.split("\\|")[0].length() - 3));
                }
                break;

        }
    }

    /*
     * 保存闹钟：id为-1时新建，否则更新原闹钟
     */
    private long saveAlarm() {
        // Stays 0 unless the insert branch assigns the new row id.
        long rowId = 0;
        // A fresh NewAlarm is filled on every save, even when editing, so only the fields set
        // below come from this screen.
        NewAlarm alarm = new NewAlarm();
        alarm.enabled = true;
        alarm.id = mId;
        // cfrom, type and timetype are fixed values for every reminder saved here; timetype is
        // also passed as text to GetTimesDate.
        alarm.cfrom = 1;
        alarm.lable = "喝水";
        // Ring path and name come from the shared static fields set by onCreate, updatePrefs or
        // RingManageActivity.
        alarm.alerturl = RingManageActivity.localMp3Path;
        alarm.alarmname = RingManageActivity.localMp3Name;
        alarm.type = 10;
        alarm.timetype = 2;
        // Reset so a second save on this instance does not append to the previous string.
        Stimess = "";

        // Rows are checked in order one to eight; with three visible rows at 08:00, 12:00 and
        // 18:30 the string becomes "08:00:00|12:00:00|18:30:00|".
        if (ll1.getVisibility() == View.VISIBLE) {
            Stimess += tv_first.getText() + ":00" + "|";
        }
        if (ll2.getVisibility() == View.VISIBLE) {
            Stimess += tv_second.getText() + ":00" + "|";
        }
        if (ll3.getVisibility() == View.VISIBLE) {
            Stimess += tv_third.getText() + ":00" + "|";
        }
        if (ll4.getVisibility() == View.VISIBLE) {
            Stimess += tv_fourth.getText() + ":00" + "|";
        }
        if (ll5.getVisibility() == View.VISIBLE) {
            Stimess += tv_fifth.getText() + ":00" + "|";
        }
        if (ll6.getVisibility() == View.VISIBLE) {
            Stimess += tv_sixth.getText() + ":00" + "|";
        }
        if (ll7.getVisibility() == View.VISIBLE) {
            Stimess += tv_seventh.getText() + ":00" + "|";
        }
        if (ll8.getVisibility() == View.VISIBLE) {
            Stimess += tv_eightth.getText() + ":00" + "|";
        }
        // Drops the trailing "|" left by the last visible row, giving "08:00:00|12:00:00|18:30:00"
        // in the example above.
        if (Stimess != "") {
            Stimess = Stimess.substring(0, Stimess.length() - 1);
        }

        // The seconds suffix added here is what QfsGetVisible removes when the reminder is loaded
        // again.
        alarm.alarmtime = Stimess;

        // 将闹钟保存到数据表中
        if (alarm.id == -1) { // 当获取到的id为-1时，则新建闹钟，并将获取到的闹钟id传给重新编辑需要用的id
            rowId = NewAlarms.addAlarm_date(this, alarm);
            // The long row id is narrowed to int to fit alarm.id.
            alarm.id = (int) rowId;
            // 执行添加至系统闹钟操作
            NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 0);
            // With mId updated, a further saveAlarm on this instance would take the update branch
            // instead of inserting again.
            mId = alarm.id;
        } else {
            // Updates the row whose id came from the alarm_id extra via updatePrefs; the last
            // GetTimesDate argument is 1 here and 0 on insert.
            NewAlarms.Update(this, alarm);
            // 执行添加至系统闹钟操作
            NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 1);
        }

        // On the update path this is still 0, because rowId is assigned only on insert.
        return rowId;
    }
}

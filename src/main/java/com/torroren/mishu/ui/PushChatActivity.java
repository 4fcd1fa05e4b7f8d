/*
 * Shows the stored push messages as a list and lets the user open or delete them. Rows are read
 * from PushDataDB into PushInfo objects and bound through PushMessageAdapter. On the first
 * creation in the process, filldata seeds a welcome message into an empty table. On later
 * creations, on onRestart and after a delete, updatedata reloads the list instead. Tapping a row
 * opens PushDetailsActivity with the row's text and id and clears its system notification, while
 * long-pressing asks for confirmation and deletes the row.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.PushMessageAdapter;
import com.torroren.mishu.db.PushDataDB;
import com.torroren.mishu.vo.PushInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PushChatActivity extends BaseActivity {
    private PushDataDB pushdatadb = null;
    private ListView pushlistview;
    private ArrayList<PushInfo> pushdataArrays = new ArrayList<PushInfo>();
    private PushMessageAdapter pushmessageadapter;
    /**
     * Static, so it is shared by every instance for the life of the process: only the first
     * onCreate after the process starts goes through filldata, and every later one goes through
     * updatedata.
     */
    private static int addstring = 1;// 标记是否第一次进入，第一次进入时才检查并写入欢迎词
    /**
     * Row id captured on long press and read later by the dialog's confirm listener, which runs
     * after onItemLongClick has returned.
     */
    int _id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempchat);
        initView();
        if (addstring==1) {
            filldata();
            addstring++;
        }else {
            updatedata();
        }
    }


    protected void initView() {
        pushdatadb = new PushDataDB(this);
        pushlistview = (ListView) findViewById(R.id.pushlistView);
        pushlistview.setOnItemClickListener(new PushItemOnItemClickListener());
        pushlistview.setOnItemLongClickListener(new PushItemOnItemLongClickListener());// 长按删除提醒事项
    }


    // 填充数据
    public void filldata() {
        // Cleared first because the list is a field and would otherwise keep rows from an earlier
        // load.
        pushdataArrays.clear();
        String pushdata = "欢迎您回到有派";
        // 判断表中是否存在数据
        String sql = "select * from  pushdatatable";
        Cursor cursor = pushdatadb.sqlitedb.rawQuery(sql, null);
        // 如果表中的数据为空则写入
        if (!cursor.moveToNext()) {
            Log.v("chatRecords", "写入欢迎词");
            pushdatadb.Pushdata_save(11111111,getCurrentTime(),null,pushdata,null,null,"unread");
        }
        Cursor readCursor = pushdatadb.Pushdata_read();
        while (readCursor.moveToNext()) {
            // Columns are read by position: 0 is the id that later look-ups use as _ID, 2 the
            // time, 4 the content and 7 the state; any change to the table's column order must be
            // mirrored here and in updatedata.
            String pushid =readCursor.getString(0);
            String pushtime = readCursor.getString(2);
            String pushcontent =  readCursor.getString(4);
            String pushstate = readCursor.getString(7);
            PushInfo pushinfo = new PushInfo();
            pushinfo.setPushid(pushid);
            pushinfo.setTime(pushtime);
            pushinfo.setContent(pushcontent);
            pushinfo.setState(pushstate);
            pushdataArrays.add(pushinfo);
            // The adapter is rebuilt and reattached after each row, so when the loop ends the list
            // shows every row read.
            pushmessageadapter = new PushMessageAdapter(pushdataArrays, this, this);
            pushmessageadapter.notifyDataSetChanged();
            pushlistview.setAdapter(pushmessageadapter);
        }
    }
    // 更新数据
    public void updatedata() {
        pushdataArrays.clear();
        String sql = "select * from  pushdatatable";
        Cursor cursor = pushdatadb.sqlitedb.rawQuery(sql, null);
        cursor.moveToNext();
        Cursor readCursor = pushdatadb.Pushdata_read();
        while (readCursor.moveToNext()) {
            String pushid =readCursor.getString(0);
            String pushtime = readCursor.getString(2);
            String pushcontent =  readCursor.getString(4);
            String pushstate = readCursor.getString(7);
            PushInfo pushinfo = new PushInfo();
            pushinfo.setPushid(pushid);
            pushinfo.setTime(pushtime);
            pushinfo.setContent(pushcontent);
            pushinfo.setState(pushstate);
            pushdataArrays.add(pushinfo);
            pushmessageadapter = new PushMessageAdapter(pushdataArrays, this, this);
            pushmessageadapter.notifyDataSetChanged();
            pushlistview.setAdapter(pushmessageadapter);
        }
        // Attached once more after the loop so that an empty table still replaces the old adapter,
        // which clears rows left on screen after the last message is deleted.
        pushmessageadapter = new PushMessageAdapter(pushdataArrays, this, this);
        pushmessageadapter.notifyDataSetChanged();
        pushlistview.setAdapter(pushmessageadapter);
    }
    // 获得当前系统时间
    private String getCurrentTime() {
        // Zero-padded 24-hour time after the date, the same form stored with each push row.
        SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = ff.format(new Date());
        return time;
    }
    public class PushItemOnItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Id and content are read from the row's TextViews rather than from pushdataArrays, so
            // they reflect what the adapter bound to this view.
            TextView pushId = (TextView)view.findViewById(R.id.tv_pushid);
            TextView pushText = (TextView)view.findViewById(R.id.tv_pushcontent);
           String content = pushText.getText().toString();
           final String pushid=pushId.getText().toString();
            String notificationId = "";
            // The notification id stored with the row is needed to clear the matching system
            // notification.
            String sql = "select notifactionId from pushdatatable where _ID = ?";
            Cursor c = pushdatadb.sqlitedb.rawQuery(sql, new String[] { pushid });
            if (c.moveToNext()) {
                notificationId = c.getString(0);
            }
           int clearnotificationId = Integer.parseInt(notificationId);
            // Pushdata_updatebyid runs before the details screen opens; when the user comes back,
            // onRestart's updatedata redraws the list with the updated row.
            pushdatadb.Pushdata_updatebyid(pushid);
            Intent intent = new Intent();
            intent.setClass(PushChatActivity.this, PushDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("CONTENT", content);
            bundle.putString("PUSHID", pushid);
            intent.putExtras(bundle);
            startActivity(intent);
            JPushInterface.clearNotificationById(getApplicationContext(), clearnotificationId);
        }
    }
    public class PushItemOnItemLongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TextView pushid = (TextView) view.findViewById(R.id.tv_pushid);
            String tempid = pushid.getText().toString();
            // Stored in the field rather than a local because the dialog listener reads it after
            // this method returns.
            _id = Integer.parseInt(tempid);
            new AlertDialog.Builder(PushChatActivity.this)
                    .setTitle("提示")
                    .setMessage("确定删除该消息吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pushdatadb.Pushdata_delete(_id);
                            updatedata();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            // Returning true consumes the long press, so the item click listener does not also
            // open the message.
            return true;
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return from another activity, for example after PushDetailsActivity, so state
        // changes and deletions show.
        updatedata();
    }

    public void back(View v) {
        finish();
    }

}

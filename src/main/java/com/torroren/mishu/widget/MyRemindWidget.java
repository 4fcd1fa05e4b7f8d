/*
 * Fills a widget with up to three alarms flagged import=1, each shown with a label and a formatted
 * next time, and links it to NewRemindActivity. onReceive overrides the base without calling
 * super, so every broadcast the provider gets rebuilds layout my_widget1 here. It loads the alarms
 * into a list, picks icons by the stored gender, shows or hides rows by count and pushes the views
 * to all instances. onUpdate does similar filling without icons or explicit VISIBLE calls, and the
 * lifecycle callbacks only log; broadcasts delivered to this class reach none of them, because
 * onReceive does not forward to super.
 */
package com.torroren.mishu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.ui.NewRemindActivity;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRemindWidget extends AppWidgetProvider {
	private static final String TAG = "widgetdev_Widget_Tag";
	/**
	 * Recreated on each onReceive call over the "userInfo" preferences, and read only for
	 * getGender.
	 */
	private SharedPreferenceUtil mPreferenceUtil;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "widgetdev--------->onReceive");
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.my_widget1);
        // This is the starting text of widget_tv1; the first alarm's label replaces it when at
        // least one alarm loads, and with none it stays.
        rv.setTextViewText(R.id.widget_tv1, "AAAAAAAAAAAA");
        List<NewAlarm> list=new ArrayList<NewAlarm>();//定义一个list用来存放取出的记事项
        NewAlarm helper=new NewAlarm();//声明一个NewAlarm对象方便取出下次时间
        // The clause "where import=1" is passed to NewAlarms.GetList; each row becomes one
        // NewAlarm, kept in cursor order so index 0 is shown first.
        Cursor c = NewAlarms.GetList(context,"where import=1");//调用自定义方法取出重要的记事
		while(c.moveToNext()){
			NewAlarm alarm=new NewAlarm(c);
			list.add(alarm);
		}
       //获取当前用户的性别，选择不同的图标
        mPreferenceUtil= new SharedPreferenceUtil(context, "userInfo");
        // Gender 2 selects my_note_on2 for all three icons, while 1 and every other value select
        // my_note_on; getGender is read up to twice.
        if(mPreferenceUtil.getGender()==1){
        	rv.setImageViewResource(R.id.mynoteon1, R.drawable.my_note_on);
            rv.setImageViewResource(R.id.mynoteon2, R.drawable.my_note_on);
            rv.setImageViewResource(R.id.mynoteon3, R.drawable.my_note_on);
        }else if(mPreferenceUtil.getGender()==2){
        	rv.setImageViewResource(R.id.mynoteon1, R.drawable.my_note_on2);
            rv.setImageViewResource(R.id.mynoteon2, R.drawable.my_note_on2);
            rv.setImageViewResource(R.id.mynoteon3, R.drawable.my_note_on2);
    	}else{
    		rv.setImageViewResource(R.id.mynoteon1, R.drawable.my_note_on);
            rv.setImageViewResource(R.id.mynoteon2, R.drawable.my_note_on);
            rv.setImageViewResource(R.id.mynoteon3, R.drawable.my_note_on);
    	}
        
        
        
        // Pattern yyyy/MM/dd HH:mm gives a four-digit year, two-digit month and day, and 24-hour
        // hour and minute, using the default locale and time zone.
        SimpleDateFormat zhengformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        int count=list.size();//用来看最有几个重要的记事项
        // These are separate ifs on count, and at most one matches. Each branch sets every row and
        // divider visible, then hides the unused ones: for count 1, wid_ll2, wid_ll3, div2 and
        // div3 end GONE and only the first label and time are set. With 7 alarms, only the first
        // three appear.
        if (count>=3){
        	rv.setViewVisibility(R.id.wid_ll1, View.VISIBLE);
            rv.setViewVisibility(R.id.wid_ll2, View.VISIBLE);
            rv.setViewVisibility(R.id.wid_ll3, View.VISIBLE);
            rv.setViewVisibility(R.id.div1, View.VISIBLE);
            rv.setViewVisibility(R.id.div2, View.VISIBLE);
            rv.setViewVisibility(R.id.div3, View.VISIBLE);
            // Each time is the Date that getNextAlarm returns for that alarm's timetype and
            // alarmtime, formatted with zhengformat.
            Date zhi1=helper.getNextAlarm(list.get(0).timetype, list.get(0).alarmtime);
            rv.setTextViewText(R.id.widget_time1, zhengformat.format(zhi1));
            Date zhi2=helper.getNextAlarm(list.get(1).timetype, list.get(1).alarmtime);
            rv.setTextViewText(R.id.widget_time2, zhengformat.format(zhi2));
            Date zhi3=helper.getNextAlarm(list.get(2).timetype, list.get(2).alarmtime);
            rv.setTextViewText(R.id.widget_time3, zhengformat.format(zhi3));
            rv.setTextViewText(R.id.widget_tv1, list.get(0).lable);
            rv.setTextViewText(R.id.widget_tv2, list.get(1).lable);
            rv.setTextViewText(R.id.widget_tv3, list.get(2).lable);
        }
        if(count==2){
        	rv.setViewVisibility(R.id.wid_ll1, View.VISIBLE);
            rv.setViewVisibility(R.id.wid_ll2, View.VISIBLE);
            rv.setViewVisibility(R.id.wid_ll3, View.VISIBLE);
            rv.setViewVisibility(R.id.div1, View.VISIBLE);
            rv.setViewVisibility(R.id.div2, View.VISIBLE);
            rv.setViewVisibility(R.id.div3, View.VISIBLE);
            Date zhi1=helper.getNextAlarm(list.get(0).timetype, list.get(0).alarmtime);
            rv.setTextViewText(R.id.widget_time1, zhengformat.format(zhi1));
            Date zhi2=helper.getNextAlarm(list.get(1).timetype, list.get(1).alarmtime);
            rv.setTextViewText(R.id.widget_time2, zhengformat.format(zhi2));
            rv.setTextViewText(R.id.widget_tv1, list.get(0).lable);
            rv.setTextViewText(R.id.widget_tv2, list.get(1).lable);
            rv.setViewVisibility(R.id.wid_ll3, View.GONE);
            rv.setViewVisibility(R.id.div3, View.GONE);
        } if(count==1){
	        	rv.setViewVisibility(R.id.wid_ll1, View.VISIBLE);
	            rv.setViewVisibility(R.id.wid_ll2, View.VISIBLE);
	            rv.setViewVisibility(R.id.wid_ll3, View.VISIBLE);
	            rv.setViewVisibility(R.id.div1, View.VISIBLE);
	            rv.setViewVisibility(R.id.div2, View.VISIBLE);
	            rv.setViewVisibility(R.id.div3, View.VISIBLE);
	            Date zhi1=helper.getNextAlarm(list.get(0).timetype, list.get(0).alarmtime);
	            rv.setTextViewText(R.id.widget_time1, zhengformat.format(zhi1));
	            rv.setTextViewText(R.id.widget_tv1, list.get(0).lable);
	            rv.setViewVisibility(R.id.wid_ll2, View.GONE);
	            rv.setViewVisibility(R.id.wid_ll3, View.GONE);
	            rv.setViewVisibility(R.id.div2, View.GONE);
	            rv.setViewVisibility(R.id.div3, View.GONE);
			 
			}
        // With no alarms, all three rows and all three dividers are hidden, and no text other than
        // the starting widget_tv1 value is set.
        if(count==0){
        	rv.setViewVisibility(R.id.wid_ll1, View.GONE);
            rv.setViewVisibility(R.id.wid_ll2, View.GONE);
            rv.setViewVisibility(R.id.wid_ll3, View.GONE);
            rv.setViewVisibility(R.id.div1, View.GONE);
            rv.setViewVisibility(R.id.div2, View.GONE);
            rv.setViewVisibility(R.id.div3, View.GONE);

		 
		}
		// widget_rem opens NewRemindActivity; pushing through the ComponentName sends these views
		// to every instance of this provider.
		Intent in = new Intent(context,NewRemindActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
		rv.setOnClickPendingIntent(R.id.widget_rem, pi);
		AppWidgetManager awg = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, MyRemindWidget.class);
		awg.updateAppWidget(cn, rv);
		
		

	}

	/**
	 * Ignores appWidgetIds and pushes one set of views to all instances. Unlike onReceive, it sets
	 * no icons and no divider visibility and only hides rows: count 2 hides wid_ll3, and count 1
	 * hides wid_ll2 and wid_ll3.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(TAG, "widgetdev--------->onUpdate");
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.my_widget1);
            rv.setTextViewText(R.id.widget_tv1, "AAAAAAAAAAAA");
            List<NewAlarm> list=new ArrayList<NewAlarm>();//定义一个list用来存放取出的记事项
            NewAlarm helper=new NewAlarm();//声明一个NewAlarm对象方便取出下次时间
            Cursor c = NewAlarms.GetList(context,"where import=1");//调用自定义方法取出重要的记事
			while(c.moveToNext()){
				NewAlarm alarm=new NewAlarm(c);
				list.add(alarm);
			}
            SimpleDateFormat zhengformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            int count=list.size();//用来看最有几个重要的记事项
            if (count>=3){
    			Date zhi1=helper.getNextAlarm(list.get(0).timetype, list.get(0).alarmtime);
                rv.setTextViewText(R.id.widget_time1, zhengformat.format(zhi1));
                Date zhi2=helper.getNextAlarm(list.get(1).timetype, list.get(1).alarmtime);
                rv.setTextViewText(R.id.widget_time2, zhengformat.format(zhi2));
                Date zhi3=helper.getNextAlarm(list.get(2).timetype, list.get(2).alarmtime);
                rv.setTextViewText(R.id.widget_time3, zhengformat.format(zhi3));
                rv.setTextViewText(R.id.widget_tv1, list.get(0).lable);
                rv.setTextViewText(R.id.widget_tv2, list.get(1).lable);
                rv.setTextViewText(R.id.widget_tv3, list.get(2).lable);
            }
            if(count==2){
                Date zhi1=helper.getNextAlarm(list.get(0).timetype, list.get(0).alarmtime);
                rv.setTextViewText(R.id.widget_time1, zhengformat.format(zhi1));
                Date zhi2=helper.getNextAlarm(list.get(1).timetype, list.get(1).alarmtime);
                rv.setTextViewText(R.id.widget_time2, zhengformat.format(zhi2));
                rv.setTextViewText(R.id.widget_tv1, list.get(0).lable);
                rv.setTextViewText(R.id.widget_tv2, list.get(1).lable);
                rv.setViewVisibility(R.id.wid_ll3, View.GONE);
            } if(count==1){
            		Date zhi1=helper.getNextAlarm(list.get(0).timetype, list.get(0).alarmtime);
		            rv.setTextViewText(R.id.widget_time1, zhengformat.format(zhi1));
		            rv.setTextViewText(R.id.widget_tv1, list.get(0).lable);
		            rv.setViewVisibility(R.id.wid_ll2, View.GONE);
		            rv.setViewVisibility(R.id.wid_ll3, View.GONE);

				 
				}
            if(count==0){
            	rv.setViewVisibility(R.id.wid_ll1, View.GONE);
                rv.setViewVisibility(R.id.wid_ll2, View.GONE);
                rv.setViewVisibility(R.id.wid_ll3, View.GONE);


			 
			}
			Intent intent = new Intent(context,NewRemindActivity.class);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			// Here the click target is wid_ll1 rather than widget_rem, so tapping the first row
			// opens NewRemindActivity.
			rv.setOnClickPendingIntent(R.id.wid_ll1, pi);
			AppWidgetManager awg = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context, MyRemindWidget.class);
			awg.updateAppWidget(cn, rv);
		
	}

	/**
	 * Logs the call, then leaves removal handling to the base class.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "widgetdev--------->onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Logs that the first instance was placed, then defers to the base class.
	 */
	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "widgetdev--------->onEnabled");
		super.onEnabled(context);
	}

	/**
	 * Logs that the last instance was removed, then defers to the base class.
	 */
	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "widgetdev--------->onDisabled");
		super.onDisabled(context);
	}

}

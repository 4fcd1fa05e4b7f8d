/*
 * Lists the alarms whose import column is 1 and shows an empty-list text when there are none.
 * onCreate runs the NewAlarms query and copies three columns of each row into a string map in
 * list. MyAdapter turns each map into a row view, using a ViewHolder stored as a tag. The adapter
 * and the loading loop share list, and getCount reads its size on every call.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XingBiaoTiXingActivity extends BaseActivity {

	private ListView mListView;
	private TextView textView1;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Context mContext = this;
	private Cursor mCursor;
	private SharedPreferenceUtil mPreferenceUtil;
	MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xingbiaotixingactivity);
		mListView = (ListView)findViewById(R.id.tixing_lv);
		textView1 = (TextView)findViewById(R.id.textView1);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);	
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		// Only rows whose import column is 1 come back, and their count alone decides whether the
		// empty text is shown.
		mCursor = NewAlarms.GetList(this, "where import=1");
		int num = mCursor.getCount();
		System.out.println(num);
		if(num==0){
			// The empty-list text appears only when no rows match.
			textView1.setVisibility(View.VISIBLE);
		}

    	while(mCursor.moveToNext()){
    		HashMap<String, String> map = new HashMap<String, String>();
    		
    		// Columns are read by position, so 18, 17 and 3 must match the column order GetList
    		// returns; the map keys, spelling included, must match the ones getView reads back.
    		map.put("lable", mCursor.getString(18));
    		map.put("beizhu", mCursor.getString(17));
    		map.put("alarmtime", mCursor.getString(3));
    		list.add(map);
    		
    	}		
	}
	
	
	 class MyAdapter extends BaseAdapter {
	
		
				@Override
				public int getCount() {
					
					return list.size();
				}
			
				@Override
				public Object getItem(int position) {
					// Returns the position itself, not the row map, so any caller that needs the
					// data has to index list.
					return position;
				}
			
				@Override
				public long getItemId(int position) {
					return position;
				}
			
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View contentView = new View(mContext);
					
					ViewHolder holder = new ViewHolder();
					// A fresh row inflates the item layout and stores its holder with the layout
					// id as tag key; a recycled row reads the holder back with the same key, so
					// both branches must use that id.
					if (convertView == null) {
						convertView = View.inflate(mContext,
								R.layout.xingbiaotixing_item, null);
							   holder.biaoti = (TextView) convertView.findViewById(R.id.fenlei_tv);
							   holder.neirong = (TextView) convertView.findViewById(R.id.neirong_tv);
							   holder.shijian = (TextView) convertView.findViewById(R.id.shijian_tv);
							   holder.iv = (ImageView)convertView.findViewById(R.id.biaoji);
							
							   
							
							convertView.setTag(R.layout.xingbiaotixing_item, holder);
					} else {
						holder = (ViewHolder) convertView
								.getTag(R.layout.xingbiaotixing_item);
					}
							String label = list.get(position).get("lable").toString().trim();
							System.out.println(label);
							if(label!=null||"".equals(label)){
								holder.biaoti.setText(label);
							}
							
							String note = list.get(position).get("beizhu").toString().trim();
							if(note!=null||"".equals(note)){
								holder.neirong.setText(note);
							}
							String time = list.get(position).get("alarmtime").toString().trim();
							if(time!=null||"".equals(time)){
								holder.shijian.setText(time);
							}
							
							// Only a stored gender of 2 changes the marker image's background.
							if(mPreferenceUtil.getGender()==2){
								holder.iv.setBackgroundResource(R.drawable.img_clock_g_on);
								
							}
							
							
					return convertView;
					
					
				}
	
				
			
	    }
			
				/**
				 * Keeps the four views found once per inflated row, so recycled rows can skip
				 * findViewById.
				 */
				class ViewHolder {
					TextView biaoti;
					TextView neirong;
					TextView shijian;
					ImageView iv;
				}
				
}

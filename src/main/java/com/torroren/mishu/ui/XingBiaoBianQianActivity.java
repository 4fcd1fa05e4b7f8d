/*
 * Shows the starred notes in a list. onCreate walks the data manager's queryXB cursor and turns
 * each row into a map holding the label from column 1 and a date-plus-time string from the
 * NoteItem whose id is in column 0. Those maps go into list, which MyAdapter renders. An empty
 * cursor makes the textView1 placeholder visible.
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
import com.torroren.mishu.db.NoteItem;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XingBiaoBianQianActivity extends BaseActivity {

	private Cursor mCursor;
	private SharedPreferenceUtil mPreferenceUtil;
	private ListView mListView;
	private TextView textView1;
	MyAdapter adapter;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Context mContext = XingBiaoBianQianActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xingbiaotixingactivity);

		mListView = (ListView) findViewById(R.id.tixing_lv);
		textView1 = (TextView) findViewById(R.id.textView1);

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		mPreferenceUtil = new SharedPreferenceUtil(
				XingBiaoBianQianActivity.this, "userInfo");

		mCursor = getDataManager(this).queryXB();
		int num = mCursor.getCount();
		System.out.println(num);
		if (num == 0) {
			textView1.setVisibility(View.VISIBLE);
		}
		while (mCursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lable", mCursor.getString(1));
			NoteItem noteItem = getDataManager(this).getNoteItem(mCursor.getInt(0));
			String date = noteItem.getDate(this);
			String time = noteItem.getTime(this);
			// Date and time are joined with no separator between them.
			map.put("alarmtime", date + time);
			list.add(map);
		}

	}

	/**
	 * Adapter over list; getItem and getItemId both return the position itself.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView together with the holder stored under the layout id tag; a new row is
		 * inflated only when there is nothing to reuse.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = new View(mContext);
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.xingbiaotixing_item,
						null);
				holder.biaoti = (TextView) view.findViewById(R.id.fenlei_tv);
				holder.shijian = (TextView) view.findViewById(R.id.shijian_tv);
				holder.iv = (ImageView) view.findViewById(R.id.biaoji);

				view.setTag(R.layout.xingbiaotixing_item, holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view
						.getTag(R.layout.xingbiaotixing_item);
			}

			String label = list.get(position).get("lable").toString().trim();
			System.out.println(label);
			if (label != null || "".equals(label)) {
				holder.biaoti.setText(label);
			}
			String alarmTime = list.get(position).get("alarmtime").toString().trim();
			if (alarmTime != null || "".equals(alarmTime)) {
				holder.shijian.setText(alarmTime);
			}

			// A gender value of 2 from the userInfo preferences switches the row icon; other
			// values keep the icon from the layout.
			int sex = mPreferenceUtil.getGender();
			if (sex == 2) {
				holder.iv.setBackgroundResource(R.drawable.img_clock_g_on);
			}

			return view;
		}

	}

	class ViewHolder {
		TextView biaoti;
		TextView shijian;
		ImageView iv;

	}

}

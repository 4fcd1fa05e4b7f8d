/*
 * Shows one page of a subscription list. It is created with a page id in its arguments and loads
 * its rows from ItemConstants.getDyDetail(pageid) in an AsyncTask, both on create and on every
 * start. Rows are bound to mListView through MyAdapter only when the page is visible, by posting
 * SET_NEWSLIST to the handler. Each row's button reflects whether NewAlarms holds a record with
 * that row's orderid. Tapping an unsubscribed button downloads the row's icon and pic, saves a new
 * alarm, and reports the click to the parent fragment. Tapping the row itself opens
 * DYDetailActivity, and a positive result marks that row's button as subscribed. The click handler
 * fills the fields saveicon, savepic, lab, ordertimetype, ordertime and mId before it calls
 * saveAlarm, which reads them.
 */
package com.torroren.mishu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.tool.ItemConstants;
import com.torroren.mishu.ui.DYDetailActivity;
import com.torroren.mishu.utils.SaveFile;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment {

	Activity activity;
	ListView mListView;
	MyAdapter adapter;
	MyAdapter mAdapter;
	List<Map<String, Object>> lista;
	public final static int SET_NEWSLIST = 0;
	public static String page = "1";
	/**
	 * Filled with the same getDyDetail(pageid) data as newsList. Row clicks index into this list
	 * by position.
	 */
	List<Map<String, Object>> datalist1;
	ListView dy_lv;
	ImageView detail_loading;
	SharedPreferenceUtil mSharedPreferenceUtil;
	SaveFile savefile;
	DisplayImageOptions options;
	boolean ifDy;
	String icon, count, id, text, ordertimetype, pic, saveicon, savepic,
			ordertime, orderidid;
	private Uri pickedUri;
	private TextView tv_dingyue_title;
	TextView tv_dy_title;
	ImageView btn_dy_back, img_dy;

	private LinearLayout ll_dy_back;
	Intent intent;
	String orderId;

	int pageid;
	Calendar calendar = Calendar.getInstance();
	/**
	 * Sent to the detail page as "typeid". saveAlarm stores typeid + 20, so with 20 every saved
	 * alarm gets type 40.
	 */
	int typeid = 20;

	/**
	 * -1 means "insert a new alarm" in saveAlarm. After an insert it holds the new row id, but
	 * each subscribe click resets it to -1 first.
	 */
	private int mId = -1;
	private int mHour;
	private int mMinutes;
	private int myear;
	private int mmonth;
	private int mday;
	private int repeattype = 0;
	private String lab;
	int week, channel_id;

	public NewsFragment() {

	}

	public NewsFragment(int id) {
		this.pageid = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		text = args != null ? args.getString("text") : "";
		// Arguments override the constructor. Without arguments, pageid becomes 1 and text becomes
		// "", even when NewsFragment(id) set another id.
		pageid = args != null ? args.getInt("id") : 1;
		savefile = new SaveFile(getActivity());
		// onStart also starts a load, so the first display runs two loads.
		new TaskContents().execute();
		super.onCreate(savedInstanceState);
	}

	// 后台加载订阅列表数据
	class TaskContents extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Assigned at once, so a tap during a reload still finds the rows shown; newsList
			// follows, so no row is shown before its item is here.
			datalist1 = ItemConstants.getDyDetail(pageid);
			// Fills newsList, the list the adapter binds, from the same pageid. initData ignores
			// its argument.
			initData(id);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The visible page is bound again each time its list loads: it may have been shown
			// before the list arrived, and on a return from the detail page (onStart) its rows'
			// subscribed marks may have changed.
			if (getUserVisibleHint()) {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		new TaskContents().execute();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Starts empty, so a visible hint that arrives before the first load takes the delayed branch
	 * in setUserVisibleHint.
	 */
	List newsList = new ArrayList();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				// Each bind hides the loading image and builds a fresh adapter over the current
				// newsList, so any reload replaces all rows.
				detail_loading.setVisibility(View.GONE);
				mAdapter = new MyAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// With no rows yet, the message is posted from a thread after a 2 ms sleep. With rows
			// present, it is posted at once. Both paths rebind the list through the handler.
			if (newsList == null || newsList.size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							java.lang.Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();
			} else {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取Fragment中的布局
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		mListView = (ListView) view.findViewById(R.id.mListView);
		TextView view1 = (TextView) view.findViewById(R.id.item_textview);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes datalist1, which comes from the same getDyDetail(pageid) call
				// as the adapter's rows, so both lists share an order.
				orderId = datalist1.get(position).get("orderid").toString();
				String title = datalist1.get(position).get("ordertitle").toString();
				String miaoshu = datalist1.get(position).get("orderdesc")
						.toString();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("title", title);
				// The tapped item's own state; ifDy is the last bound row's.
				Cursor mycursor = NewAlarms.getIsDyCursor(activity.getContentResolver(),
						Integer.parseInt(orderId));
				// "dy" is true when NewAlarms has no record for this orderId, which means the item
				// is not subscribed yet.
				bundle.putBoolean("dy", mycursor.getCount() == 0);
				mycursor.close();
				bundle.putInt("typeid", typeid);
				bundle.putString("desc", miaoshu);
				bundle.putString("position", position + "");
				intent.putExtras(bundle);
				intent.setClass(activity, DYDetailActivity.class);
				// 318 is the request code that onActivityResult checks. The page is a child of
				// NewRightFragment, which starts it and passes the result on.
				getParentFragment().startActivityForResult(intent, 318);
			}
		});

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 318 && resultCode == Activity.RESULT_OK) {
			// "shishi" has the form "status|position". For example, "0|7" gives status "0" and
			// position "7". A status of "-1" leaves the row unchanged.
			String shishi = data.getExtras().getString("shishi");

			String status = shishi.split("\\|")[0];
			String position = shishi.split("\\|")[1];

			if (!status.equals("-1")) {
				// getChildAt counts only visible children, so the list position is shifted by the
				// first visible one. Position 7 with firstVisible 5 gives child 2.
				int firstVisible = mListView.getFirstVisiblePosition();
				Button dy_btn3 = (Button) mListView
						.getChildAt(
								Integer.parseInt(position)
								- firstVisible)
								.findViewById(
										R.id.dy_btn);
				dy_btn3.setBackground(getResources()
						.getDrawable(
								R.drawable.dy_yes));
				dy_btn3.setClickable(false);
			}
		}
	}

	/**
	 * Replaces newsList with a new list instead of changing the old one. An adapter built earlier
	 * keeps pointing at its own list.
	 */
	private void initData(String id) {
		newsList=ItemConstants.getDyDetail(pageid);
	}

	@SuppressLint("NewApi")
	public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private Context context;
		private LayoutInflater myInflater = null;

		/**
		 * Keeps the passed list itself, so getCount and getView see exactly the rows that list
		 * holds.
		 */
		public MyAdapter(Context context, List list) {
			this.context = context;
			mlist = list;
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Parses "yyyy-MM-dd HH:mm:ss" text. On any parse failure it returns null.
		 */
		public Date StrToDate(String str) {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = format.parse(str);
			} catch (Exception e) {
			}
			return date;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// This holder is thrown away when convertView is reused, because the tagged holder
			// replaces it.
			ViewHolder holder = new ViewHolder();
			final int p = position;
			if (convertView == null) {
				myInflater = LayoutInflater.from(context);
				convertView = myInflater.inflate(R.layout.dy_item, null);
				holder.dy_icon = (ImageView) convertView
						.findViewById(R.id.dy_icon);
				holder.dy_desc = (TextView) convertView
						.findViewById(R.id.dy_desc);
				holder.dy_title = (TextView) convertView
						.findViewById(R.id.dy_title);
				holder.dy_count = (TextView) convertView
						.findViewById(R.id.dy_count);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.lllo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The button is looked up inside holder.ll on every bind, not cached in the holder.
			final Button dy_btn = (Button) holder.ll.findViewById(R.id.dy_btn);

			orderidid = mlist.get(p).get("orderid").toString().trim();
			final int orderid = Integer.parseInt(orderidid);

			// Runs one query per bind. flag is true when no stored alarm has this orderid, so the
			// row is shown as not subscribed.
			Cursor mycursor = NewAlarms.GetList(activity, " where orderid ="
					+ orderid);
			boolean flag = mycursor.getCount() == 0 ? true : false;
			mycursor.close();
			// ifDy ends up holding the state of the last row bound, not of any particular row.
			ifDy = flag;
			if (flag) {
				dy_btn.setBackground(getResources().getDrawable(
						R.drawable.dy_no));
			} else {
				dy_btn.setBackground(getResources().getDrawable(
						R.drawable.dy_yes));
				dy_btn.setClickable(false);
			}
			// An empty icon string shows default_image. Any other value is handed to ImageLoader
			// with options.
			icon = mlist.get(position).get("icon").toString().trim();
			if (mlist != null) {
				if (icon.equals("")) {
					holder.dy_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage(icon,
							holder.dy_icon, options);
				}

				count = mlist.get(position).get("count").toString().trim();
				holder.dy_count.setText(count);

				String title = mlist.get(position).get("ordertitle").toString()
						.trim();
				holder.dy_title.setText(title);

				String desc = mlist.get(position).get("orderdesc").toString()
						.trim();
				holder.dy_desc.setText(desc);

			}

			// notSubscribed captures this row's state at bind time for the click.
			final boolean notSubscribed = flag;
			dy_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String dianjiicon = mlist.get(p).get("icon").toString()
							.trim();
					String dianjipic = mlist.get(p).get("pic").toString()
							.trim();

					saveicon = dianjiicon.replaceAll("[^\\w]", "");
					savepic = dianjipic.replaceAll("[^\\w]", "");

					// Both downloads run on their own; saveAlarm below can finish before the files
					// exist.
					new NewT().execute(dianjiicon);
					new NewP().execute(dianjipic);
					// Only a row that was unsubscribed when bound saves an alarm. Every click is
					// still reported to the parent below.
					if (notSubscribed) {

						dy_btn.setBackground(getResources().getDrawable(
								R.drawable.dy_yes));
						dy_btn.setClickable(false);
						lab = mlist.get(p).get("ordertitle").toString().trim();
						Toast.makeText(activity, "已添加到提醒", Toast.LENGTH_SHORT)
								.show();
						ordertimetype = mlist.get(p).get("ordertimetype")
								.toString().trim();
						ordertime = mlist.get(p).get("ordertime").toString()
								.trim();
						// Forces saveAlarm to take the insert branch for this click.
						mId = -1;
						saveAlarm(orderid);
					}
					// clickDyRecord is called off the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							((NewRightFragment) getParentFragment()).clickDyRecord(orderid);
						}
					}).start();

				}
			});
			return convertView;
		}

		/**
		 * NewT and NewP do the same work; each downloads one URL through downicon.
		 */
		class NewT extends AsyncTask<String, Void, Void> {
			@Override
			protected Void doInBackground(String... p) {
				downicon(p[0]);
				return null;
			}
		}

		/**
		 * Saves the image under the stripped name only on HTTP 200, with a 5 s connect timeout.
		 * Any exception is printed and nothing is saved.
		 */
		private void downicon(String path) {
			String rpath = path.replaceAll("[^\\w]", "");

			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					Bitmap bt = BitmapFactory.decodeStream(is);
					savefile.saveBitmap(rpath, bt);
					is.close();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		class NewP extends AsyncTask<String, Void, Void> {
			@Override
			protected Void doInBackground(String... p) {
				downicon(p[0]);
				return null;
			}
		}

		private class ViewHolder {
			ImageView dy_icon;

			TextView dy_title;

			TextView dy_desc;

			TextView dy_count;

			Button dy_btn;

			LinearLayout ll;
		}
	}

	/**
	 * Builds a NewAlarm from the fields the click handler filled, with cfrom 2 and type typeid +
	 * 20. When id is -1 it inserts the alarm, adopts the returned row id, and calls GetTimesDate
	 * with 0. Otherwise it updates the alarm and passes 1. The return value is the inserted row
	 * id, or 0 on the update path. ordertimetype must be numeric, or parseInt throws.
	 */
	private long saveAlarm(int orderid) {
		NewAlarm alarm = new NewAlarm();

		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom = 2;
		alarm.lable = lab;
		alarm.alarmicon = saveicon;
		alarm.webicon = savepic;
		alarm.alerturl = null;
		alarm.type = typeid + 20;
		alarm.order = orderid;
		alarm.timetype = Integer.parseInt(ordertimetype);
		alarm.alarmtime = ordertime;

		long rowId = 0;

		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(activity, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(activity, alarm, ordertimetype, ordertime, 0);
			// Keeps the new row id so a later call without a reset would take the update branch.
			mId = alarm.id;
		} else {
			NewAlarms.Update(activity, alarm);
			NewAlarms.GetTimesDate(activity, alarm, ordertimetype, ordertime, 1);
		}

		return rowId;
	}

}

/*
 * Loads one category's subscribable orders from the server in the background, using request code
 * "053" with up to 1000 orders on one page, and lists each order's title, description and icon
 * under the category picture. Each row's button shows as subscribed when the local alarm table
 * already holds a row with that order id. Tapping an unsubscribed button starts downloads of the
 * icon and picture, then stores a new alarm through saveAlarm and marks the row. The click sets
 * saveicon, savepic, lab, ordertimetype and ordertime just before saveAlarm reads them, so that
 * order must hold. Tapping a row opens DYDetailActivity for that order.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SaveFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingyueListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Rows parsed from the response, one map per order; after loading, dataList refers to this
	 * same list, and onItemClick reads it through this field.
	 */
	List<Map<String, Object>> list;
	List<Map<String, Object>> dataList;
	SaveFile savefile;
	private ListView dY_lv;
	boolean ifDy;
	String typeName;
	String typePicUrl;
	private LinearLayout _back;
	private TextView tv_dingyuelist_title;
	private ImageView dylist_bg_img;
	private TextView dy_list_tixing;
	private Context mContext;
	/**
	 * -1 means no alarm has been stored for this click yet; saveAlarm inserts when it is -1 and
	 * updates otherwise.
	 */
	private int mId = -1;
	private String lab;
	// 保存的图标文件名
	String saveicon;
	/**
	 * File name for the downloaded picture: its URL with every non-word character removed, the
	 * same name downicon writes.
	 */
	String savepic;
	/**
	 * Category id taken from the "orderId" string extra and sent as TypeID in the list request.
	 */
	int orderid;
	String ordertimetype;
	String ordertime;
	/**
	 * From the "typeid" extra; passed on to the detail page and offset by 20 to form the alarm
	 * type.
	 */
	int typeId;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingyuelistactivty);
		Bundle bundle = getIntent().getExtras();
		String orderId = bundle.getString("orderId");
		mContext = this;
		typeId = bundle.getInt("typeid");
		// The extra must hold a decimal integer; parseInt throws on null or on other text.
		orderid = Integer.parseInt(orderId);
		// Radius 0 gives the header picture square corners; it is cached in memory and on disk.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).cacheInMemory().cacheOnDisc().build();

		savefile = new SaveFile(this);
		initViews();
		initEvents();
		// Must run after initViews, because onPostExecute uses dylist_bg_img and dY_lv.
		initDates();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the detail page: the rows are bound again, so their subscribed marks are current.
		dY_lv.invalidateViews();
	}

	private void initViews() {
		_back = (LinearLayout) findViewById(R.id._back);

		tv_dingyuelist_title = (TextView) findViewById(R.id.tv_dingyuelist_title);
		dylist_bg_img = (ImageView) findViewById(R.id.dylist_bg_img);
		dy_list_tixing = (TextView) findViewById(R.id.dy_list_tixing);
		dY_lv = (ListView) findViewById(R.id.dylist_lv);
	}

	private void initEvents() {
		_back.setOnClickListener(this);
		dY_lv.setOnItemClickListener(this);
	}

	private void initDates() {
		// getData runs in doInBackground, and the views are touched only in onPostExecute on the
		// UI thread.
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				dataList = new ArrayList<Map<String, Object>>();

				// When the post returns null, getData returns whatever list already holds, which
				// is null on the first load, so getCount reports no rows.
				dataList = getData();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// typePicUrl stays null if the response was missing or failed to parse before
				// TYPEPIC was read.
				ImageLoader.getInstance().displayImage(typePicUrl,
						dylist_bg_img, options);
				MyAdapter adapter = new MyAdapter();
				dY_lv.setAdapter(adapter);
			}

		});

	}

	/**
	 * Posts the query and parses the reply into list, setting typeName and typePicUrl on the way.
	 */
	private List getData() {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("TypeID", orderid);
			// PageSize 1000 with CurrentPage 1 fetches up to 1000 orders in a single request.
			mJsonObject.put("PageSize", 1000);
			mJsonObject.put("CurrentPage", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = mJsonObject.toString();
		String code_params = "053";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		System.out.println("列表///////53\n" + myData);
		if (myData != null) {
			try {
				// list is replaced before parsing, so a JSONException partway through keeps only
				// the orders read up to that point.
				list = new ArrayList<Map<String, Object>>();
				JSONObject jsonObject = new JSONObject(myData);
				typeName = jsonObject.getString("TYPENAME");
				typePicUrl = jsonObject.getString("TYPEPIC");
				JSONArray jsList = jsonObject.getJSONArray("OrderList");

				for (int i = 0; i < jsList.length(); i++) {

					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = jsList.getJSONObject(i);
					// Stored as an Integer; readers call toString and then parseInt to get it
					// back.
					map.put("orderId", jb.getInt("ORDERID"));
					map.put("orderTitle", jb.getString("ORDERTITTLE"));
					map.put("orderDesc", jb.getString("ORDERDESC"));
					map.put("orderIcon", jb.getString("ORDERICON"));
					map.put("orderPic", jb.getString("ORDERPIC"));
					map.put("orderNum", jb.getString("ORDERNUM"));
					map.put("orderTypeId", jb.getString("ORDERTYPEID"));
					map.put("orderTypeId2", jb.getString("ORDERTYPEID2"));
					map.put("orderTypeName2", jb.getString("ORDERTYPENAME2"));
					map.put("ordertimetype", jb.getString("ORDERTIMETYPE"));
					// The same value is kept under a second key, and the subscribe click reads
					// this one.
					map.put("orderTimeType", jb.getString("ORDERTIMETYPE"));
					map.put("orderTime", jb.getString("ORDERTIME"));
					list.add(map);
					System.out.println(list.get(i).get("orderTitle"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Radius 10 rounds the row icons; this field hides the activity's square-cornered options
		 * inside the adapter.
		 */
		private DisplayImageOptions options;

		public MyAdapter() {
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(10)).build();
		}

		@Override
		public int getCount() {
			// 请求失败时列表为空
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row data; callers read dataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = new View(mContext);
			if (convertView == null) {
				view = View.inflate(DingyueListActivity.this.mContext,
						R.layout.exlistviewchild, null);
				holder = new ViewHolder();
				holder.dy_btn = (Button) view.findViewById(R.id.dy_btn);
				holder.dy_desc = (TextView) view.findViewById(R.id.dy_desc);
				holder.dy_title = (TextView) view.findViewById(R.id.dy_title);
				holder.dy_icon = (ImageView) view.findViewById(R.id.dy_icon);
				// The holder is tagged under the layout id, so a recycled convertView gets the
				// same child views back.
				view.setTag(R.layout.exlistviewchild, holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag(R.layout.exlistviewchild);
			}
			holder.dy_title.setText(dataList.get(position).get("orderTitle")
					.toString());
			holder.dy_desc.setText(dataList.get(position).get("orderDesc")
					.toString());
			String icon = dataList.get(position).get("orderIcon").toString();

			ImageLoader.getInstance().displayImage(icon, holder.dy_icon,
					options);

			String orderId = dataList.get(position).get("orderId").toString();
			int orderid = Integer.parseInt(orderId);
			// 判断闹钟表中是否存在，是否订阅
			Cursor mycursor = NewAlarms.GetList(DingyueListActivity.this,
					" where orderid =" + orderid);
			boolean flag;
			// A count of zero means no alarm exists for this order, i.e. not yet subscribed.
			if (mycursor.getCount() == 0) {
				flag = true;
			} else {
				flag = false;
			}
			mycursor.close();
			ifDy = flag;
			if (flag) {
				holder.dy_btn.setBackground(getResources().getDrawable(
						R.drawable.dy_no));
			} else {
				holder.dy_btn.setBackground(getResources().getDrawable(
						R.drawable.dy_yes));
				// setOnClickListener below makes the button clickable again, so the notSubscribed
				// check inside onClick is what stops a subscribed row from saving twice.
				holder.dy_btn.setClickable(false);
			}
			final ViewHolder clickHolder = holder;
			// Captured at each bind, so a recycled view's listener acts on the current row's
			// state.
			final boolean notSubscribed = flag;
			holder.dy_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (notSubscribed) {
						String dianjiicon = dataList.get(position)
								.get("orderIcon").toString().trim();
						String dianjipic = dataList.get(position)
								.get("orderPic").toString().trim();
						saveicon = dianjiicon.replaceAll("[^\\w]", "");
						savepic = dianjipic.replaceAll("[^\\w]", "");
						// These are the adapter's own task classes; both run asynchronously, so
						// the downloads may still be running when saveAlarm stores the file names.
						new NewT().execute(dianjiicon);
						new NewP().execute(dianjipic);
						clickHolder.dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
						clickHolder.dy_btn.setClickable(false);
						lab = dataList.get(position).get("orderTitle").toString().trim();							
						Toast.makeText(DingyueListActivity.this, "已添加到提醒",
								Toast.LENGTH_SHORT).show();

						ordertimetype = dataList.get(position)
								.get("orderTimeType").toString().trim();
						ordertime = dataList.get(position).get("orderTime")
								.toString().trim();
						String orderId = dataList.get(position).get("orderId")
								.toString();
						int orderid = Integer.parseInt(orderId);
						mId = -1;
						saveAlarm(orderid);
					}
				}
			});
			return view;
		}

		/**
		 * Sends a GET with a 5-second connect timeout; only on status 200 is the stream decoded
		 * and saved under the stripped name. Any other status or any exception saves nothing.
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

		private class ViewHolder {
			Button dy_btn;
			TextView dy_title;
			TextView dy_desc;
			ImageView dy_icon;
		}

		class NewT extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... params) {
				downicon(params[0]);
				return null;
			}

		}

		class NewP extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... params) {
				downicon(params[0]);
				return null;
			}

		}

	}

	/**
	 * Returns the new row id after an insert, and 0 on the update path.
	 */
	private long saveAlarm(int orderid) {
		long newid = 0;
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		// The click sets mId to -1, so each subscription inserts. The new id is kept in mId.
		alarm.id = mId;
		alarm.cfrom = 2;
		alarm.lable = this.lab;
		alarm.alarmicon = this.saveicon;
		alarm.webicon = this.savepic;
		alarm.alerturl = null;
		// For example, typeid 3 gives alarm type 23.
		alarm.type = typeId + 20;
		alarm.order = orderid;
		// ORDERTIMETYPE arrives as a string and must be a decimal integer here.
		alarm.timetype = Integer.parseInt(this.ordertimetype);
		alarm.alarmtime = this.ordertime;
		if (alarm.id == -1) // 新增记录
		{
			newid = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) newid;
			System.out.println("-----------------" + alarm.id);
			// The last argument is 0 after an insert and 1 after an update.
			NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 1);
		}
		return newid;
	}


	/**
	 * Downloads one URL through the activity's downicon on a background thread.
	 */
	class NewT extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			downicon(params[0]);
			return null;
		}

	}

	class NewP extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			downicon(params[0]);
			return null;
		}

	}

	private void downicon(String path) {
		String rpath = path.replaceAll("[^\\w]", "");
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads list, the same object the adapter shows after a load, so position maps to the
		// tapped row.
		String orderId = list.get(position).get("orderId").toString();
		String title = list.get(position).get("orderTitle").toString();
		String miaoshu = list.get(position).get("orderDesc").toString();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		bundle.putString("title", title);
		bundle.putInt("typeid", typeId);
		bundle.putString("desc", miaoshu);
		intent.putExtras(bundle);
		intent.setClass(this, DYDetailActivity.class);
		startActivity(intent);
	}

}

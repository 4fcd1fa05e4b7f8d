/*
 * Shows the subscription catalogue for the channel id passed in the launching intent. initData
 * posts request code "052" in the background and parses the reply into group maps (listDyP) and
 * per-group child lists (groupedChildren), then signals mHandler, which builds
 * MyExListViewAdapter. Each child row looks up its orderid in the local alarm table to show a
 * subscribed or unsubscribed button. Tapping an unsubscribed button downloads the item's icon and
 * picture and calls saveAlarm, which inserts a NewAlarm and schedules its times. listDyP and
 * groupedChildren are both indexed by group position, so they must stay aligned.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class DingYueActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Title of the last item subscribed from a row button; saveAlarm reads it as the alarm label.
	 */
	private String lab;
	/**
	 * Row id handed to saveAlarm, where -1 selects an insert and any other value an update.
	 */
	private int mId = -1;
	private ExpandableListView dingyue_elv;
	private LinearLayout ll_login_titlebar_back;
	Context mContext = this;
	/**
	 * listDyC is replaced for each group while parsing, so afterwards it holds only the last
	 * group's children; listDyP holds one map per group.
	 */
	List<Map<String, Object>> listDyC, listDyP;
	Intent intent;
	/**
	 * Set by a row button click just before saveAlarm, which reads both; ordertimetype must be a
	 * decimal string there.
	 */
	String ordertime, ordertimetype;
	/**
	 * Filled by initAdData from request code "050"; unlike the child maps, its orderid is stored
	 * as an int.
	 */
	List<Map<String, Object>> listAd;
	/**
	 * saveicon and savepic are the item's image URLs with every non-word character removed, used
	 * as file names.
	 */
	String id, saveicon, savepic;
	int typeid;
	SaveFile savefile;
	private TextView tv_dingyue_title;
	/**
	 * Entry i holds the child maps of group i in listDyP; it stays null until the first reply is
	 * parsed.
	 */
	List<List<Map<String, Object>>> groupedChildren;
	/**
	 * Holds the state of the most recently bound child row: true when no alarm exists for its
	 * orderid.
	 */
	boolean ifDy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingyueactivity);
		intent = this.getIntent();
		// The "id" extra must be a decimal string, because the next line's parseInt throws
		// NumberFormatException otherwise.
		id = getIntent().getExtras().getString("id");
		typeid = Integer.parseInt(id);
		savefile = new SaveFile(this);
		// Views must be found before listeners attach and before the handler sets the adapter on
		// dingyue_elv.
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the detail page or a sub-category's list: the rows are bound again, so their subscribed marks are current.
		dingyue_elv.invalidateViews();
	}

	private void initView() {
		ll_login_titlebar_back = (LinearLayout) findViewById(R.id.ll_login_titlebar_back);
		tv_dingyue_title = (TextView) findViewById(R.id.tv_dingyue_title);
		dingyue_elv = (ExpandableListView) findViewById(R.id.dingyue_elv);
	}

	private void initEvent() {
		ll_login_titlebar_back.setOnClickListener(this);
		dingyue_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupedChildren is non-null here, because rows exist only after the handler has
				// set the adapter.
				String orderId = groupedChildren.get(groupPosition).get(
						childPosition).get("orderid").toString();
				String title = groupedChildren.get(groupPosition)
						.get(childPosition).get("ordertitle").toString();
				String miaoshu = groupedChildren.get(groupPosition)
						.get(childPosition).get("orderdesc").toString();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The item's channel is its group's TYPEID (the screen's own id is 0 at the top level).
				typeid = (Integer) listDyP.get(groupPosition).get("typeid");
				bundle.putString("orderId", orderId);
				bundle.putString("title", title);
				bundle.putInt("typeid", typeid);
				bundle.putString("desc", miaoshu);
				intent.putExtras(bundle);
				// The first child of a group opens the list screen and every other child opens the
				// detail screen, both with the same bundle; tapping the third child of group 1
				// opens DYDetailActivity.
				if (childPosition == 0) {
					intent.setClass(DingYueActivity.this,
							DingyueListActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(DingYueActivity.this,
							DYDetailActivity.class);
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_titlebar_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads up to 100 items on the first page for this channel; a null reply leaves listAd
	 * unchanged, and a JSON error mid-array leaves the items parsed before it.
	 */
	private void initAdData() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("TypeID", id);
					mJsonObject.put("PageSize", 100);
					mJsonObject.put("CurrentPage", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "050";
				String myData = ConnectUtils.Post_Myparams(data_params,
						code_params);
				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						listAd = new ArrayList<Map<String, Object>>();
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsList = jsonObject.getJSONArray("OrderList");
						for (int i = 0; i < jsList.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jb = jsList.getJSONObject(i);
							map.put("orderid", jb.getInt("ORDERID"));
							map.put("ordertitle", jb.getString("ORDERTITTLE"));
							map.put("orderdesc", jb.getString("ORDERDESC"));
							map.put("icon", jb.getString("ORDERICON"));
							map.put("pic", jb.getString("ORDERPIC"));
							map.put("num", jb.getString("ORDERNUM"));
							map.put("typeid", jb.getString("ORDERTYPEID"));
							map.put("childtypeid", jb.getString("ORDERTYPEID2"));
							map.put("childtypename",
									jb.getString("ORDERTYPENAME2"));
							map.put("ordertimetype",
									jb.getString("ORDERTIMETYPE"));
							listAd.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		putAsyncTask(task);
	}

	/**
	 * Fetches the channel's groups with their items in one request of up to 1000 entries from the
	 * first page.
	 */
	private void initData() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("TypeID", id);
					mJsonObject.put("PageSize", 1000);
					mJsonObject.put("CurrentPage", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "052";
				String myData = ConnectUtils.Post_Myparams(data_params,
						code_params);
				// Writes the raw reply to standard output.
				System.out.println("--------->" + "\n" + myData);
				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// On a null reply nothing is built, so the adapter is never set and the list
					// stays empty.
					if (result != null) {
						listDyP = new ArrayList<Map<String, Object>>();
						groupedChildren = new ArrayList<List<Map<String, Object>>>();
						JSONObject mJsonObject = new JSONObject(result);
						// Any Recode other than 1 leaves both lists empty and sends no message to
						// the handler.
						int Recode = mJsonObject.getInt("Recode");
						if (Recode == 1) {
							JSONArray jsList = mJsonObject
									.getJSONArray("OrderClassList");
							for (int i = 0; i < jsList.length(); i++) {
								Map<String, Object> mapP = new HashMap<String, Object>();
								JSONObject jb = jsList.getJSONObject(i);
								mapP.put("typeid", jb.getInt("TYPEID"));
								mapP.put("typename", jb.getString("TYPENAME"));
								mapP.put("typeicon", jb.getString("TYPEICON"));
								mapP.put("desc", jb.getString("TYPENOTE"));
								mapP.put("pic", jb.getString("TYPEPIC"));
								mapP.put("num", jb.getString("ORDERNUM"));
								// optJSONArray gives null when OrderList is absent or not an
								// array; the group then gets an empty child list.
								JSONArray jsListC = jb.optJSONArray("OrderList");
								listDyC = new ArrayList<Map<String, Object>>();
								if (jsListC != null) {
									for (int j = 0; j < jsListC.length(); j++) {
										Map<String, Object> mapC = new HashMap<String, Object>();
										JSONObject jbC = jsListC
												.getJSONObject(j);
										// ORDERID is kept as a string here; getChildView and the
										// button click parse it back with Integer.parseInt.
										mapC.put("orderid",
												jbC.getString("ORDERID"));
										mapC.put("ordertitle",
												jbC.getString("ORDERTITTLE"));
										mapC.put("orderdesc",
												jbC.getString("ORDERDESC"));
										mapC.put("ordericon",
												jbC.getString("ORDERICON"));
										mapC.put("orderpic",
												jbC.getString("ORDERPIC"));
										mapC.put("ordernum",
												jbC.getString("ORDERNUM"));
										mapC.put("ordertypeid2",
												jbC.getString("ORDERTYPEID2"));
										mapC.put("ordertypename2", jbC
												.getString("ORDERTYPENAME2"));
										mapC.put("ordertime",
												jbC.getString("ORDERTIME"));
										mapC.put("ordertimetype", jbC
												.getString("ORDERTIMETYPE"));
										listDyC.add(mapC);
									}
								}
								// every group needs a child list, even an empty one
								groupedChildren.add(listDyC);
								listDyP.add(mapP);
								// One message is queued per group, but all are handled on the main
								// thread after this loop ends, so each one sets a fresh adapter
								// over the full lists; three groups mean three adapters. If
								// parsing fails partway, messages already queued still show the
								// groups parsed so far.
								mHandler.sendEmptyMessage(0);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		putAsyncTask(task);
	}

	/**
	 * Runs on the main thread. It is only signalled after at least one group has been added, so
	 * expandGroup(0) has a group to open.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				MyExListViewAdapter adapter = new MyExListViewAdapter();
				dingyue_elv.setAdapter(adapter);
				dingyue_elv.expandGroup(0);
				break;
			default:
				break;
			}
		};
	};

	class MyExListViewAdapter extends BaseExpandableListAdapter {
		/**
		 * Images are cached in memory and on disk and drawn with corners of radius 10.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();

		@Override
		public int getGroupCount() {
			return listDyP.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupedChildren.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the position itself, not the group map; getChildId likewise uses the child
			// position as its id.
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupedChildren.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new view is inflated for every call and convertView is ignored, so each bind
			// starts from the layout defaults.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.exlistviewparent, null);
			TextView tvPname = (TextView) view.findViewById(R.id.exlvp_name);
			String name = (listDyP.get(groupPosition).get("typename"))
					.toString();
			tvPname.setText(name);
			return view;
		}

		@Override
		@SuppressLint("NewApi")
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.exlistviewchild, null);
			RelativeLayout explistroot = (RelativeLayout) v
					.findViewById(R.id.explistroot);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.lllo);
			final Button dy_btn = (Button) v.findViewById(R.id.dy_btn);
			TextView name = (TextView) v.findViewById(R.id.dy_title);
			TextView view = (TextView) v.findViewById(R.id.dy_desc);
			ImageView img = (ImageView) v.findViewById(R.id.dy_icon);
			// Only the first child gets a white background, matching the rule that it opens the
			// list screen rather than a detail page.
			if (childPosition == 0) {
				explistroot.setBackgroundColor(Color.WHITE);
			}
			String icon = groupedChildren.get(groupPosition).get(childPosition)
					.get("ordericon").toString();
			ImageLoader.getInstance().displayImage(icon, img, options);
			String texName = groupedChildren.get(groupPosition)
					.get(childPosition).get("ordertitle").toString();
			name.setText(texName);
			String orderId = groupedChildren.get(groupPosition).get(childPosition)
					.get("orderid").toString();
			int orderid = Integer.parseInt(orderId);
			// The filter is built from a parsed int, so only digits and a sign can reach the query
			// text.
			String sql = " where orderid =" + orderid;
			Cursor mycursor = NewAlarms.GetList(DingYueActivity.this, sql);
			// No matching alarm row means the item is not subscribed.
			boolean flag = (mycursor.getCount() == 0 ? true : false);
			// The cursor is closed as soon as the count is read.
			mycursor.close();
			ifDy = flag;
			if (flag) {
				dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_no));
			} else {
				dy_btn.setBackground(getResources().getDrawable(
						R.drawable.dy_yes));
				dy_btn.setClickable(false);
			}
			// The listener works from this value captured at bind time, so a subscribed row's
			// button does nothing even if it is tapped.
			final boolean notSubscribed = flag;
			dy_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (notSubscribed) {
						String dianjiicon = groupedChildren.get(groupPosition)
								.get(childPosition).get("ordericon").toString()
								.trim();
						String dianjipic = groupedChildren.get(groupPosition)
								.get(childPosition).get("orderpic").toString()
								.trim();
						saveicon = dianjiicon.replaceAll("[^\\w]", "");
						savepic = dianjipic.replaceAll("[^\\w]", "");
						// Both downloads run in the background and saveAlarm does not wait for
						// them, so the alarm row can exist before its image files do.
						new NewT().execute(dianjiicon);
						new NewP().execute(dianjipic);
						dy_btn.setBackground(getResources().getDrawable(
								R.drawable.dy_yes));
						dy_btn.setClickable(false);
						lab = groupedChildren.get(groupPosition)
								.get(childPosition).get("ordertitle")
								.toString().trim();
						Toast.makeText(DingYueActivity.this, "已添加到提醒",
								Toast.LENGTH_SHORT).show();
						ordertimetype = groupedChildren.get(groupPosition)
								.get(childPosition).get("ordertimetype")
								.toString().trim();
						ordertime = groupedChildren.get(groupPosition)
								.get(childPosition).get("ordertime").toString()
								.trim();
						String orderId = groupedChildren.get(groupPosition)
								.get(childPosition).get("orderid").toString();
						int orderid = Integer.parseInt(orderId);
						// The alarm's channel comes from the tapped row's group, not from the
						// screen's own id.
						typeid = (Integer) listDyP.get(groupPosition).get("typeid");
						mId = -1;
						saveAlarm(orderid);
					}
				}
			});
			return v;
		}

		/**
		 * NewT and NewP do the same work, each fetching one URL through downicon.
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

		/**
		 * Fetches an image with a 5-second connect timeout and saves it under the stripped path
		 * only on HTTP 200. Any failure is printed and swallowed, so no file is written.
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
				int code = conn.getResponseCode();
				if (code == 200) {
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
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Builds an alarm from the fields the button click has just set (lab, saveicon, savepic,
	 * typeid, ordertimetype, ordertime) and stores it.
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
		// The stored type is the item's channel offset by 20, e.g. typeid 3 gives 23.
		alarm.type = typeid + 20;
		alarm.order = orderid;
		// Throws NumberFormatException if the item's ORDERTIMETYPE is not a decimal string.
		alarm.timetype = Integer.parseInt(ordertimetype);
		alarm.alarmtime = ordertime;
		long rowId = 0;
		// The click sets mId to -1, so each subscription inserts. mId then keeps the new row id.
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			// The new row id is put into the alarm before GetTimesDate, so the scheduled times are
			// made for the stored row.
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 1);
		}
		// Gives the inserted row id, or 0 when the update branch ran.
		return rowId;
	}
}

/*
 * Shows one channel's subscription items as a list and lets the user subscribe to each item as a
 * reminder. onCreate reads the channel id from the arguments and starts TaskContents, which fills
 * datalist1 and newsList in the background. The handler's SET_NEWSLIST message then binds a fresh
 * MyAdapter over newsList; it is posted when loading finishes on a visible page and when the page
 * becomes visible. Each row asks NewAlarms whether a reminder with its orderid exists and draws
 * its button from that answer; tapping the button downloads the row's images and, for a new
 * subscription, stores an alarm through saveAlarm. Tapping a row opens DYDetailActivity, whose
 * result marks that row's button as subscribed.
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

/**
 * Suppresses the lint check that fragments have only a default constructor; the extra constructors
 * below exist alongside it.
 * Nothing creates this fragment: a channel picked in the more-channels popup is shown by
 * NewRightFragment.popFragment in that fragment's own list (poplistView), which does this job.
 */
@SuppressLint("ValidFragment")
public class PopNewsFragment extends Fragment
{
	List<Map<String, Object>> datalist1 ;
	ListView dy_lv;
	public static String page = "1";
	/**
	 * Set by getView for each row it draws, so it holds the state of the last row drawn; the
	 * button listener copies it into notSubscribed before other rows overwrite it.
	 */
	boolean ifDy;
	String orderId;
	TextView tv_dy_title;
	private LinearLayout ll_dy_back;
	int channel_id;
	String pic,icon,count;
	ImageView img_dy, detail_loading, btn_dy_back;
	MyAdapter mAdapter;
	List<Map<String, Object>> lista ;
	String id ;
	public static final int SET_NEWSLIST = 0;
	List newsList = new ArrayList();
	Activity activity;
	SharedPreferenceUtil mSharedPreferenceUtil ;
	ListView mListView;
	Intent intent;
	/**
	 * Channel id handed to ItemConstants.getDyDetail, read from the "id" argument, or 1 when there
	 * are no arguments.
	 */
	int pageid;
	String text;
	int week;
	/**
	 * -1 means no alarm has been stored yet; saveAlarm inserts on -1 and updates otherwise, and it
	 * keeps the new row id here after an insert.
	 */
	private int mId = -1;
	private int repeattype = 0;
	MyAdapter adapter;
	private int mHour;
	private int mMinutes;
	private int myear;
	private int mmonth;
	private int mday;
	private Uri pickedUri;
	private String lab;  //提醒名称
	SaveFile savefile;
	String saveicon,savepic;
	DisplayImageOptions options;
	/**
	 * Copied from the tapped row just before saveAlarm, which reads them; they are shared fields,
	 * so they must be set before that call on each click. orderidid is also overwritten by every
	 * getView call.
	 */
	String ordertimetype,ordertime,orderidid;
	private TextView tv_dingyue_title;
	Calendar calendar = Calendar.getInstance();
	/**
	 * Sent to DYDetailActivity as is, and stored in alarms as typeid + 20, which is 40.
	 */
	int typeid=20;

	public PopNewsFragment()
	{
	}
	public PopNewsFragment(int pageid)
	{
		this.pageid = pageid;
	}
	/**
	 * The zhi value is not read; loading starts at once with the channel from the arguments, or
	 * channel 1 and empty text when there are none.
	 */
	public PopNewsFragment(String zhi)
	{
		Bundle bundle = getArguments(); //取得传递过来的实例
		text = bundle != null ? bundle.getString("text") : "";
		pageid = bundle != null ? bundle.getInt("id") : 1;
		new TaskContents().execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before the load starts, because TaskContents passes pageid to
		// getDyDetail; savefile must exist before any button click downloads an image.
		Bundle bundle = getArguments(); //取得传递过来的实例
        text = bundle != null ? bundle.getString("text") : "";
        pageid = bundle != null ? bundle.getInt("id") : 1;
		savefile = new SaveFile(getActivity());
		new TaskContents().execute();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for the adapter, the alarm queries, the toast and the detail intent.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the becoming-visible transition posts SET_NEWSLIST here. An empty list goes through a
		// short-lived worker thread first, and the handler then rebuilds the adapter over whatever
		// newsList holds by then.
		if (isVisibleToUser) {
			if (newsList == null || newsList.size()==0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2);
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
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);

		mListView = (ListView) view.findViewById(R.id.mListView);
		TextView text = (TextView)view.findViewById(R.id.item_textview);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				// Row data comes from datalist1, a separate result of the same getDyDetail call as
				// the adapter's newsList; positions line up only while both lists hold the same
				// rows in the same order.
				orderId = datalist1.get(position).get("orderid").toString();
				String title = datalist1.get(position).get("ordertitle").toString();
				String miaoshu = datalist1.get(position).get("orderdesc").toString();
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("orderId", orderId);
				bd.putString("title", title);
				// The tapped item's own state; ifDy is the last rendered row's.
				Cursor c = NewAlarms.getIsDyCursor(activity.getContentResolver(), Integer.parseInt(orderId));
				// No alarm row for this orderid means not subscribed, so dy is true when the
				// cursor is empty.
				bd.putBoolean("dy", c.getCount() == 0);
				c.close();
				bd.putInt("typeid", typeid);
				bd.putString("desc", miaoshu);
				bd.putString("position", position+"");
				intent.putExtras(bd);
				intent.setClass(activity, DYDetailActivity.class);
				// Request code 318 is matched in onActivityResult.
				startActivityForResult(intent, 318);
			}
		});
	
		return view;
	}
	@SuppressLint("NewApi") @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 318 && resultCode == Activity.RESULT_OK)
		{
			Bundle mybungle = data.getExtras();
			String shishi = mybungle.getString("shishi");
			// The result extra has the form flag|position; a flag of -1 leaves the row unchanged,
			// and any other flag marks it subscribed.
			String shuoming=shishi.split("\\|")[0];
			String position=shishi.split("\\|")[1];
			if(!shuoming.equals("-1")){
				int firstVisible = mListView.getFirstVisiblePosition();
				// getChildAt counts only rows on screen, so the adapter position is shifted by the
				// first visible one: position 12 with row 10 at the top gives child 2.
				Button dy_btn3 =(Button) mListView.getChildAt(Integer.parseInt(position) - firstVisible).findViewById(R.id.dy_btn);
				dy_btn3.setBackground(getResources().getDrawable(R.drawable.dy_yes));
				dy_btn3.setClickable(false);
			}
		}
	}
	
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case SET_NEWSLIST:
				// Each message swaps in a new adapter instead of notifying the old one, so every
				// row is drawn again from the current newsList.
				detail_loading.setVisibility(View.GONE);
				mAdapter = new MyAdapter(activity ,
                        newsList);
				mListView
                        .setAdapter(mAdapter);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	private void initData(String channel_id)
    {
		// The channel_id argument is not used; the list comes from pageid.
		newsList = ItemConstants.getDyDetail(pageid);
    }
	@SuppressLint("NewApi")
	public class MyAdapter extends BaseAdapter
	{
		/**
		 * Replaced by the constructor with the caller's own list, so the adapter reads newsList
		 * directly.
		 */
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;  
        private Context context;
        public MyAdapter(Context context,List lists)  
        {  
            this.context = context;  
            this.mlist = lists;
        } 
		@Override
		public int getCount()
		{
			return this.mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/** 
		 * 将时间格式字符串转换为时间 yyyy-MM-dd HH:mm:ss  
		 */ 
		public  Date StrToDate(String str) { 
		   
		         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		            Date date = null; 
		            try { 
		                date = format.parse(str); 
		            } catch (Exception e) { 
		            } 
		        return date; 
	    } 
		@SuppressLint("NewApi") @Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder only when
			// there is no old row to reuse.
			if(convertView == null)
			{
				this.myInflater = LayoutInflater.from(this.context);
				convertView = this.myInflater.inflate(R.layout.dy_item, null);//需要listview的每行的布局
				holder = new ViewHolder();
				holder.dy_icon = (ImageView) convertView.findViewById(R.id.dy_icon);
				holder.dy_desc = (TextView) convertView.findViewById(R.id.dy_desc);
				holder.dy_title = (TextView) convertView.findViewById(R.id.dy_title);
				holder.dy_count=(TextView)convertView.findViewById(R.id.dy_count);
				holder.ll=(LinearLayout)convertView.findViewById(R.id.lllo);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
//			dy_btn在listview布局每个item里面
			final int p = position;
			final Button dy_btn=(Button)holder.ll.findViewById(R.id.dy_btn);
			orderidid =mlist.get(p).get("orderid").toString().trim();
			// orderid must be a numeric string or parseInt throws; the same id keys the alarm
			// query below and saveAlarm.
			final int orderid = Integer.parseInt(orderidid);
			//提醒表中没有该orderid的记录时为未订阅
						Cursor c=NewAlarms.GetList( activity," where orderid ="+ orderid);
						if (c.getCount() == 0) {
							ifDy = true;
					} else {
						ifDy = false;
					}
						c.close();
						if (ifDy) {
							dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_no));
					} else {
						dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
						dy_btn.setClickable(false);
					}
			// An empty icon string shows the built-in default image; otherwise ImageLoader fetches
			// the URL into the row's image view.
			icon = mlist.get(position).get("icon").toString().trim();

				if (mlist != null) {
					if (icon.equals(""))
				{
					holder.dy_icon.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
				} else
				{
					ImageLoader.getInstance().displayImage(icon,holder.dy_icon, options);
				}
				
				count = mlist.get(position).get("count").toString().trim();
				holder.dy_count.setText(count);

					String title = mlist.get(position).get("ordertitle").toString().trim();
				holder.dy_title.setText(title);

					String desc = mlist.get(position).get("orderdesc").toString().trim();
				holder.dy_desc.setText(desc);
			}

			
			// Copied into a final local so the listener keeps this row's state even after ifDy is
			// overwritten by other rows.
			final boolean notSubscribed=ifDy;
			/**
			 *订阅按钮，保存图片并添加提醒
			 */
									dy_btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										//订阅提醒查看最新的时候：
										//无论当前dy_btn显示为订阅或为闹钟，点击后都要有动作，先保存图片再是置显示为闹钟且不可点击
										String dianjiicon =mlist.get(p).get("icon").toString().trim();
										String dianjipic =mlist.get(p).get("pic").toString().trim();
										saveicon = dianjiicon.replaceAll("[^\\w]", "");
										savepic = dianjipic.replaceAll("[^\\w]", "");
										new NewT().execute(dianjiicon);
										new NewP().execute(dianjipic);
										if (notSubscribed) {
											dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
											dy_btn.setClickable(false);
											lab = mlist.get(p).get("ordertitle").toString().trim();
											Toast.makeText(activity, "已添加到提醒", Toast.LENGTH_SHORT).show();
											ordertimetype = mlist.get(p).get("ordertimetype").toString().trim();
											ordertime = mlist.get(p).get("ordertime").toString().trim();
											// Reset so saveAlarm takes the insert path and creates
											// a new alarm for this item.
											mId = -1;
											saveAlarm(orderid);
										}

										new Thread(new Runnable() {
											@Override
											public void run() {
											}
										}).start();
									}

								});
							
			return convertView;

		}

		/**
		 * Saves only on HTTP 200, after a connect timeout of 5 seconds; any failure is printed and
		 * the image is simply not saved.
		 */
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

		/**
		 * Runs downicon off the main thread for the URL given as the first parameter.
		 */
		class NewT extends AsyncTask<String, Void, Void> {

				@Override
				protected Void doInBackground(String... params) {
					downicon(params[0]);
					return null;

				}
			}

		/**
		 * Same as NewT, used for the row's picture URL.
		 */
		class NewP extends AsyncTask<String, Void, Void> {
			@Override
			protected Void doInBackground(String... params) {
				downicon(params[0]);
				return null;

			}
		}

		private class ViewHolder
		{
			ImageView dy_icon;
			TextView dy_title,dy_desc,dy_count;
			Button dy_btn;
			LinearLayout ll;
		}
	}

	/**
	 * Builds a reminder from the fields the click handler just set. With mId -1 it inserts the
	 * alarm, adopts the new row id and schedules times with flag 0; otherwise it updates row mId
	 * and schedules with flag 1. Returns the inserted id, or 0 after an update. ordertimetype must
	 * be an integer string or parseInt throws.
	 */
	private long saveAlarm(int orderid)
	{
		NewAlarm alarm = new NewAlarm();
		// 设置状态为可用
		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom=2;
		alarm.lable = lab;
		alarm.alarmicon=saveicon;
		alarm.webicon = savepic;
		alarm.alerturl = null;
		alarm.type=typeid+20;
		alarm.order=orderid;
		alarm.timetype=Integer.parseInt(ordertimetype);
		alarm.alarmtime=ordertime;
		long newid = 0;
		if (alarm.id == -1)
		{
			newid = NewAlarms.addAlarm_date(activity, alarm);
			// The new id is narrowed to int, and mId keeps it for any later save.
			alarm.id = (int) newid;
			System.out.println("-----------------"+alarm.id);
			NewAlarms.GetTimesDate(activity, alarm,ordertimetype,ordertime,0);
			mId=alarm.id;
		}else
		{
			NewAlarms.Update(activity, alarm);
			NewAlarms.GetTimesDate(activity, alarm,ordertimetype,ordertime,1);
		}
		return newid;
	}
	/**
	 * Replaces newsList and datalist1 off the main thread; a visible page then shows the rows.
	 */
	class TaskContents extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
            // This empty list is replaced on the next line by getDyDetail's result.
            datalist1 = new ArrayList<Map<String, Object>>();
            datalist1 = ItemConstants.getDyDetail(pageid);
			// newsList last, so no row is shown before its item is here.
			initData(id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A page shown before its list arrived (setUserVisibleHint) is bound again now.
			if (getUserVisibleHint()) {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
	}



}

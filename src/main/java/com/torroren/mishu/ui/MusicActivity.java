/*
 * Shows the online-music categories as a grid of image tiles, with an advertising banner above
 * them and a drop-down navigation menu. onCreate builds the views, wires the listeners and starts
 * a background request for the banner list. The background task parses the response into
 * bannerInfos and posts message 291 to mHandler. mHandler then loads up to three banner images on
 * the main thread. Tapping a tile opens the category detail screen with the tile's position. The
 * banner's auto-scroll is started and stopped across the activity's lifecycle callbacks.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.vo.BannerInfo;
import com.torroren.mishu.widget.BannerLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private LinearLayout ll_music_titlebar_back;
	private LinearLayout ll_music_menu;
	private ImageView banner01, banner02, banner03;
	private List<ImageView> mSlideViews;
	private BannerLayout banner;
	/**
	 * Each MusicActivity registers itself with the application object in onCreate.
	 */
	MyApplication ea = MyApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_activity);
		ea.addActivity(this);
		// Views must exist before initEvents attaches listeners to them and before getBanner's
		// result is displayed.
		initViews();
		initEvents();
		getBanner();
	}

	private void initViews() {

		button1 = (Button) findViewById(R.id.button1);
		banner = (BannerLayout) findViewById(R.id.banner);
		banner01 = (ImageView) findViewById(R.id.banner01);
		banner02 = (ImageView) findViewById(R.id.banner02);
		banner03 = (ImageView) findViewById(R.id.banner03);
		mSlideViews = new ArrayList<ImageView>();
		mSlideViews.add((ImageView) findViewById(R.id.imgPoint0));
		mSlideViews.add((ImageView) findViewById(R.id.imgPoint1));
		mSlideViews.add((ImageView) findViewById(R.id.imgPoint2));
		mSlideViews.add((ImageView) findViewById(R.id.imgPoint3));
		mSlideViews.add((ImageView) findViewById(R.id.imgPoint4));
		ll_music_titlebar_back = (LinearLayout) findViewById(R.id.ll_music_titlebar_back);
		ll_music_menu = (LinearLayout) findViewById(R.id.ll_music_menu);

		music_display = (GridView) findViewById(R.id.music_display);
		// The adapter's two arrays supply a fixed set of twenty tiles.
		music_display.setAdapter(new MyAdapter());

	}

	private void initEvents() {
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toRingManager = new Intent(MusicActivity.this,
						RingManageActivity.class);
				startActivity(toRingManager);
			}
		});
		ll_music_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		ll_music_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap builds the popup; later taps call dismiss on the existing popup
				// and reuse it. The popup is then shown below the menu button either way.
				getPopupWindowInstance();
				mPopupWindow.showAsDropDown(ll_music_menu);
			}
		});

		banner.setOnItemClickListener(new BannerLayout.OnItemClickListener() {

			@Override
			public void onClick(int index, View childview) {

			}
		});
		music_display.setOnItemClickListener(this);
	}

	private void getBanner() {
		// The request is built and sent inside doInBackground, off the main thread; the result
		// comes back through mHandler, not through onPostExecute.
		putAsyncTask(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				try {
					// The request body is a JSON object with three fixed numeric fields, sent with
					// code "020" through ConnectUtils.Post_Myparams.
					mJsonObject.put("ADVERTPOSTID", 1);
					mJsonObject.put("ADVERTTYPEID", 1);
					mJsonObject.put("ADVERTEID", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "020";
				String myData = ConnectUtils.Post_Myparams(data_params,
						code_params);
				// A null response ends the task with no message, so no banner images are loaded.
				if (myData != null) {
					try {
						// A new list replaces the old one on every run, so entries never pile up
						// across requests.
						bannerInfos = new ArrayList<>();
						JSONObject json = new JSONObject(myData);
						int recode = json.getInt("Recode");
						// Any Recode other than 1 sends no message; a JSONException at any step is
						// printed and also sends none.
						if (recode == 1) {
							JSONArray array = json.optJSONArray("AdvertList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject detail = array.getJSONObject(i);
									BannerInfo bannerInfo = new BannerInfo();
									bannerInfo.setId(detail
											.getString("ADVERTID"));
									bannerInfo.setName(detail
											.getString("ADVERTNAME"));
									// ADVERTNOTE is stored as the URL that mHandler later hands to
									// ImageLoader.
									bannerInfo.setUrl(detail
											.getString("ADVERTNOTE"));
									bannerInfos.add(bannerInfo);
								}

							}

							// Sent even when AdvertList is missing, in which case the list is
							// empty and the handler loads no images.
							Message message = mHandler.obtainMessage();
							message.what = 291;
							mHandler.sendMessage(message);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				return null;
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the banner views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// The first three URLs fill the three banner images in order; fewer entries fill
				// fewer images.
				if (bannerInfos.size() > 0)
				ImageLoader.getInstance().displayImage(
						bannerInfos.get(0).getUrl(), banner01);
				if (bannerInfos.size() > 1)
				ImageLoader.getInstance().displayImage(
						bannerInfos.get(1).getUrl(), banner02);
				if (bannerInfos.size() > 2)
				ImageLoader.getInstance().displayImage(
						bannerInfos.get(2).getUrl(), banner03);
			}
		}
	};

	protected void onPause() {
		// The banner stops scrolling whenever the screen leaves the foreground; onResume starts it
		// again.
		banner.stopScroll();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		// The isScrolling check keeps a running banner from being started twice, since onRestart
		// is followed by onResume.
		if (!banner.isScrolling()) {
			banner.startScroll();
		}
		super.onRestart();
	}

	protected void onResume() {
		if (!banner.isScrolling()) {
			banner.startScroll();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onStop() {
		banner.stopScroll();
		super.onStop();
	}

	protected void onDestroy() {
		banner.stopScroll();
		super.onDestroy();
	}

	/**
	 * Written by the background task and read by mHandler; it stays null until a response with
	 * Recode 1 arrives.
	 */
	private List<BannerInfo> bannerInfos;

	private Button button1;

	private PopupWindow mPopupWindow;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tile position is passed as "classes", so the order of the adapter's arrays decides
		// which category the detail screen opens.
		Intent intent = new Intent(mContext,
				MusicOnLineClassesDetailActivity.class);
		intent.putExtra("classes", position);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	private GridView music_display;
	Context mContext = this;

	/**
	 * imgs and names are parallel arrays read by the same position, so an entry added or moved in
	 * one must be matched in the other.
	 */
	class MyAdapter extends BaseAdapter {
		private Integer[] imgs = { R.drawable.music_online_countdown,
				R.drawable.music_online_rent,
				R.drawable.music_online_squaredance, R.drawable.music_online_jmc,
				R.drawable.music_online_drink, R.drawable.music_online_meeting,
				R.drawable.music_online_chargeaccount,
				R.drawable.music_online_anniversary,
				R.drawable.music_online_climb, R.drawable.music_online_running,
				R.drawable.music_online_pbzc, R.drawable.music_online_getup,
				R.drawable.music_online_birthday,
				R.drawable.music_online_sleep, R.drawable.music_online_credit,
				R.drawable.music_online_yoga, R.drawable.music_online_ondate,
				R.drawable.music_online_custom,
				R.drawable.music_online_take_medicine,
				R.drawable.music_online_jiaofei,

		};
		private String[] names = { "倒计时", "房租", "广场舞", "健美操", "喝水", "会议", "记账",
				"纪念日", "爬山", "跑步", "平板支撑", "起床", "生日", "睡觉", "信用卡", "瑜伽", "约会",
				"自定义", "吃药", "缴费" };

		@Override
		public int getCount() {
			// The tile count comes from imgs alone; names must be at least as long, or getView
			// fails on the last positions.
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = new View(mContext);
			ViewHolder holder = new ViewHolder();
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// saved on the recycled view is reused.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.music_classes_item, null);
				holder.img = (ImageView) view
						.findViewById(R.id.music_classes_bg);
				holder.name = (TextView) view
						.findViewById(R.id.music_classes_name);
				// The holder is stored under the layout id as tag key, and the reuse branch reads
				// it back with the same key.
				view.setTag(R.layout.music_classes_item, holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view
						.getTag(R.layout.music_classes_item);
			}
			holder.img.setBackgroundResource(imgs[position]);
			holder.name.setText(names[position]);
			return view;
		}

	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
	
	private void getPopupWindowInstance() {
		// Calling dismiss on an existing popup closes it if it is open; the caller always shows it
		// again afterwards.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {

		// Each menu entry starts its screen and then dismisses the popup; mPopupWindow is assigned
		// below, before any click can happen.
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.menu_popwindow, null);
		RelativeLayout menu_home_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_home_ll);
		RelativeLayout menu_remaid_rl = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_remaid_rl);
		RelativeLayout menu_activity_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_activity_ll);
		RelativeLayout menu_friend_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_friend_ll);
		RelativeLayout menu_calendar_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_calendar_ll);
		RelativeLayout menu_notes_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_notes_ll);
		RelativeLayout menu_setting_ll = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_setting_ll);

		menu_home_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toHome = new Intent(MusicActivity.this,
						MainActivity.class);
				startActivity(toHome);
				mPopupWindow.dismiss();
			}
		});
		menu_remaid_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toRemaid = new Intent(MusicActivity.this,
						NewRemindActivity.class);
				startActivity(toRemaid);
				mPopupWindow.dismiss();
			}
		});
		menu_activity_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toQunzu = new Intent(MusicActivity.this,
						QunZuActivity.class);
				startActivity(toQunzu);
				mPopupWindow.dismiss();
			}
		});
		menu_friend_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toFriend = new Intent(MusicActivity.this,
						MyFriendActivity.class);
				startActivity(toFriend);
				mPopupWindow.dismiss();
			}
		});
		menu_calendar_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toNote = new Intent(MusicActivity.this,
						MyCalendarActivity.class);
				startActivity(toNote);
				mPopupWindow.dismiss();
			}
		});
		menu_notes_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toNote = new Intent(MusicActivity.this,
						NoteActivity.class);
				startActivity(toNote);
				mPopupWindow.dismiss();
			}
		});
		menu_setting_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toSetting = new Intent(MusicActivity.this,
						SettingActivity.class);
				startActivity(toSetting);
				mPopupWindow.dismiss();
			}
		});

		// The width is 380 pixels and the height follows the content.
		mPopupWindow = new PopupWindow(popupWindow, 380,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background along with outside-touchable lets a touch outside the popup dismiss
		// it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

	}
}

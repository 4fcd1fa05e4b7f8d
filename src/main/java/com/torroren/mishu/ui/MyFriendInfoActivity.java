/*
 * Shows another user's profile page: a background request fetches their profile, voice clips and
 * photos, a second request fetches who they follow and who follows them, and a third request lets
 * the current user follow or unfollow them. Each request runs in an AsyncTask given to
 * putAsyncTask, parses the JSON reply on the UI thread and sends a numbered message to mHandler,
 * which fills the views. Parsed data lives both in fields of this activity and in static lists on
 * Constants. The handler reads those lists when it draws. The address comes from a reverse
 * geocoding call on a plain thread, started once the profile has been shown. Pull to refresh
 * repeats only the profile request.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.PersonVoiceListAdapter;
import com.torroren.mishu.adapter.PersonVoicePlayClickListener;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.scrollviewrefresh.PullToRefreshBase;
import com.torroren.mishu.scrollviewrefresh.PullToRefreshBase.OnRefreshListener;
import com.torroren.mishu.scrollviewrefresh.PullToRefreshScrollView;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.Constants;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.baiDuLocation;
import com.torroren.mishu.views.RoundImageView;
import com.torroren.mishu.vo.AttentionedVo;
import com.torroren.mishu.vo.MyAttentionVo;
import com.torroren.mishu.vo.PersonPhotoInfo;
import com.torroren.mishu.vo.PersonVoice;
import com.torroren.mishu.widget.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 此类描述的是:我的好友空间首页
 */
public class MyFriendInfoActivity extends BaseActivity implements OnClickListener {
	Context mContext = this;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private LinearLayout myfriend_back_ll;// 返回按钮
	private TextView tv_myfriend_title;// 标题
	private ImageView myfriend_head_iv_wallpager;// 背景
	private RoundImageView myfriend_head_avatar;// 头像
	private TextView myfriend_avayat_age, myfriend_avayat_location, myfriend_avayat_name, myfriend_signature;// 年龄，位置，昵称，签名
	private TextView myfriend_name, myfriend_birthday;// 昵称，生日
	private LinearLayout myfriend_photos_ll;
	private HorizontalScrollView hs_photos;
	private MyListView myfriend_voice_lv;
	private LinearLayout myfriend_attention_ll, friend_attentioned_ll;
	private HorizontalScrollView myfriend_attention_hs, attentioned_hs;
	private TextView myfriend_avayat_gender;

	private ImageView attention;
	private DisplayImageOptions options;// 图片框架显示
	private SharedPreferenceUtil mPreferenceUtil;

	/**
	 * Written by the getPlace thread and read by handler message 0; a failed lookup leaves the
	 * previous values in place.
	 */
	String place = null;
	String detailPlace;
	String city;
	String district;
	/**
	 * Profile values parsed in getMsg; handler message 291 reads these fields directly rather than
	 * the Bundle sent with it.
	 */
	private String userPic;
	private String userNick;
	private int gender;
	private String signature;
	private String phone;
	private String birthday;
	private long age;
	private int isbind;
	private String latitude;
	private String longitude;

	/**
	 * Replaced by a new list on every profile reply, so a refresh never appends to old entries.
	 */
	List<PersonVoice> list;
	List<PersonPhotoInfo> personPhotoInfos;
	PersonPhotoInfo personPhotoInfo;

	/**
	 * Whether the current user follows this friend; handler messages 1, 2 and 4 set it, and the
	 * follow button's click reads it.
	 */
	private boolean isAttention;
	List<MyAttentionVo> myAttentionVos;
	List<AttentionedVo> attentionedVos;

	/**
	 * friendId is the profile being viewed and userId is the signed-in user; both go into every
	 * request body.
	 */
	String friendId;
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriendactivity);
		mPreferenceUtil = new SharedPreferenceUtil(mContext, "userInfo");
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.person_info_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.person_info_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.person_info_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Both ids must be set before getMsg and getAttention start, because their background work
		// reads them.
		friendId = getIntent().getStringExtra("friendId");
		userId = mPreferenceUtil.getId();
		initViews();
		initEvent();
		getMsg();
		getAttention();

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.myfriendScrollView);
		myfriend_back_ll = (LinearLayout) findViewById(R.id.myfriend_back_ll);
		tv_myfriend_title = (TextView) findViewById(R.id.tv_myfriend_title);
		myfriend_head_iv_wallpager = (ImageView) findViewById(R.id.myfriend_head_iv_wallpager);
		attention = (ImageView) findViewById(R.id.attention);
		myfriend_head_avatar = (RoundImageView) findViewById(R.id.myfriend_head_avatar);
		myfriend_avayat_age = (TextView) findViewById(R.id.myfriend_avayat_age);
		myfriend_avayat_location = (TextView) findViewById(R.id.myfriend_avayat_location);
		myfriend_avayat_name = (TextView) findViewById(R.id.myfriend_avayat_name);
		myfriend_signature = (TextView) findViewById(R.id.myfriend_signature);
		myfriend_name = (TextView) findViewById(R.id.myfriend_name);
		myfriend_birthday = (TextView) findViewById(R.id.myfriend_birthday);
		myfriend_voice_lv = (MyListView) findViewById(R.id.myfriend_voice_lv);
		myfriend_avayat_gender = (TextView) findViewById(R.id.myfriend_avayat_gender);

		// A fixed wallpaper; no reply from the server changes it.
		myfriend_head_iv_wallpager.setBackgroundResource(R.drawable.wallpaper_title_0);

		// The footer is added once here, so it stays below the list each time a new adapter is set
		// on refresh.
		Button buttonFooter = new Button(this);
		buttonFooter.setText("全部声音");
		buttonFooter.setBackgroundResource(R.color.grid_state_pressed);
		buttonFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toMore = new Intent(MyFriendInfoActivity.this, VoiceMoreActivity.class);
				// Passes the fixed extra "friend" = 0 and no friend id; the target screen must
				// find its data elsewhere.
				toMore.putExtra("friend", 0);
				startActivity(toMore);

			}
		});
		myfriend_voice_lv.addFooterView(buttonFooter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The player state is static on PersonVoicePlayClickListener, so playback started here
		// would go on after leaving unless stopped.
		if (PersonVoicePlayClickListener.isPlaying && PersonVoicePlayClickListener.currentPlayListener != null) {
			PersonVoicePlayClickListener.currentPlayListener.stopPlayVoice(); // 停止语音播放
			System.out.println("onPause");
		}
	};

	/**
	 * 设置监听
	 */
	private void initEvent() {

		attention.setOnClickListener(this);
		myfriend_back_ll.setOnClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				// Refresh reloads profile, voices and photos only; the follow lists keep the
				// values from the first load.
				getMsg();
			}
		});
		// Kept so code can reach the inner ScrollView wrapped by the pull-to-refresh layout.
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfriend_back_ll:
			finish();
			break;
		case R.id.attention:
			// The flag and the icon change only when the server's answer (message 2 to 5) arrives.
			if (isAttention) {
				// attention_cancel and attention send the same request code and differ only in
				// TypeID.
				attention_cancel();
			} else {
				attention();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 取消关注
	 */
	private void attention_cancel() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// 构造请求参数
				JSONObject mJsonObject = new JSONObject();
				try {

					mJsonObject.put("FriendID", friendId);// 好友id
					mJsonObject.put("UserID", userId);// 用户id
					mJsonObject.put("TypeID", 2);// 类型：1-关注，2-取消关注

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();

				// Request code "021" selects the follow/unfollow operation; TypeID 2 in the body
				// makes it an unfollow.
				String code_params = "021";

				String myData = ConnectUtils.Post_Myparams(data_params, code_params);

				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply sends no message, so the icon and flag stay as they were.
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						int reco = json.getInt("Recode");
						Message message = mHandler.obtainMessage();
						// Recode 1 means success and sends message 4; any other code sends message
						// 5, which puts the followed icon back.
						if (reco == 1) {
							mHandler.sendEmptyMessage(4);

						} else {
							mHandler.sendEmptyMessage(5);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 关注
	 */
	private void attention() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// 构造请求参数
				JSONObject mJsonObject = new JSONObject();
				try {

					mJsonObject.put("FriendID", friendId);// 好友id
					mJsonObject.put("UserID", userId);// 用户id
					// TypeID 1 asks the same "021" operation to follow.
					mJsonObject.put("TypeID", 1);// 类型：1-关注，2-取消关注

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();

				String code_params = "021";

				String myData = ConnectUtils.Post_Myparams(data_params, code_params);

				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						int reco = json.getInt("Recode");
						// Success sends 2, which sets isAttention; failure sends 3, which shows
						// the unfollowed icon again.
						if (reco == 1) {
							mHandler.sendEmptyMessage(2);

						} else {
							mHandler.sendEmptyMessage(3);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 从服务器获取个人信息
	 */
	private void getMsg() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// 构造请求参数
				JSONObject mJsonObject = new JSONObject();
				try {
					// The profile asked for is the friend's, so USERID carries friendId, not the
					// signed-in user's id.
					mJsonObject.put("USERID", friendId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();

				// Request code "010" returns the profile together with "mp3list" and "piclist"
				// arrays.
				String code_params = "010";
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);

				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Ends the pull-to-refresh spinner on every reply, including a null one, so the
				// header never stays stuck.
				if (mPullRefreshScrollView != null) {
					mPullRefreshScrollView.onRefreshComplete();
				}
				try {
					if (result != null) {
						JSONObject json;
						// New empty lists come before the Recode check. On a failed reply the
						// fields hold empty lists, but no message 291 is sent to redraw.
						list = new ArrayList<PersonVoice>();
						personPhotoInfos = new ArrayList<PersonPhotoInfo>();
						json = new JSONObject(result);
						int reco = json.getInt("Recode");
						// Each field is read with getString or getInt, so one missing key throws
						// JSONException and the whole reply is dropped.
						if (reco == 1) {
							userPic = json.getString("USERPIC");
							userNick = json.getString("USERNICK");
							gender = json.getInt("USERSEX");
							signature = json.getString("USERDESC");
							phone = json.getString("USERTEL");
							birthday = json.getString("USERTIME");
							isbind = json.getInt("IS_TEL");
							latitude = json.getString("LASTLOGINLATITUDE"); // 纬度
							longitude = json.getString("LASTLOGINLONGITUDE");// 经度
							// optJSONArray returns null when the key is absent or not an array,
							// rather than throwing.
							JSONArray array = json.optJSONArray("mp3list");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject detail = array.getJSONObject(i);
									// 声音ID
									// 声音名称
									// 模板名称
									// 添加时间
									PersonVoice personVoice = new PersonVoice();
									personVoice.setVoiceId(detail.getString("SPEECHID"));
									personVoice.setVoiceCategory(detail.getString("SPEECHMODELNAME"));
									personVoice.setVoiceName(detail.getString("SPEECHNAME"));
									personVoice.setVoicePath(detail.getString("SPEECHFILE"));
									personVoice.setVoiceTime(detail.getString("addtime"));
									list.add(personVoice);
								}
								// Publishes the voice list on the static Constants field, so code
								// outside this activity can reach the same list object.
								Constants.list = list;

							} else if (array == null) {
								// With no array the list is already empty; clear and publish it
								// anyway, so Constants.list drops the previous friend's voices.
								list.clear();
								Constants.list = list;
							}

							// Photos follow the same pattern: fill from "piclist" or publish an
							// empty list.
							JSONArray array1 = json.optJSONArray("piclist");
							if (array1 != null) {
								for (int i = 0; i < array1.length(); i++) {
									JSONObject pic = array1.getJSONObject(i);
									PersonPhotoInfo personPhotoInfo = new PersonPhotoInfo();
									personPhotoInfo.setId(pic.getString("PHOTOID"));
									personPhotoInfo.setName(pic.getString("PHOTONAME"));
									personPhotoInfo.setPath(pic.getString("PHOTOFILE"));
									personPhotoInfos.add(personPhotoInfo);
									System.out.println(pic.getString("PHOTOFILE"));
								}
								Constants.personPhotoInfos = personPhotoInfos;
							} else if (array1 == null) {
								personPhotoInfos.clear();
								Constants.personPhotoInfos = personPhotoInfos;
							}
							// Code 291 triggers the profile redraw; the Bundle duplicates the
							// fields but the handler reads the fields.
							Message message = mHandler.obtainMessage();
							message.what = 291;
							Bundle mBundle = new Bundle();
							mBundle.putString("userPic", userPic);
							mBundle.putString("userNick", userNick);
							mBundle.putInt("gender", gender);
							mBundle.putString("signature", signature);
							mBundle.putString("phone", phone);
							mBundle.putString("birthday", birthday);
							mBundle.putInt("isbind", isbind);
							mBundle.putString("latitude", latitude);
							mBundle.putString("longitude", longitude);
							message.setData(mBundle);
							mHandler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread even when a message comes
	 * from the plain thread in getPlace. Codes: 291 profile loaded, 0 address looked up, 1 follow
	 * lists loaded, 2/3 follow succeeded/failed, 4/5 unfollow succeeded/failed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs after getMsg succeeds; it fills the text views, works out the age, starts the
			// address lookup and builds the voice list and photo strip.
			if (msg.what == 291) {

				ImageLoader.getInstance().displayImage(userPic, myfriend_head_avatar, options);
				myfriend_avayat_name.setText(userNick);
				myfriend_name.setText(userNick);
				tv_myfriend_title.setText(userNick + "的空间");
				// Gender 1 and 2 set a badge background; any other value, 0 included, leaves the
				// badge unchanged.
				switch (gender) {
				case 0:// 或者没写
					myfriend_avayat_gender.setText("");
					break;
				case 1:
					myfriend_avayat_gender.setBackgroundResource(R.drawable.person_gender_boy);
					break;
				case 2:
					myfriend_avayat_gender.setBackgroundResource(R.drawable.person_gender_girl);
					break;
				}

				// 计算年龄
				if (birthday != null) {
					// Only the yyyy-MM-dd part is parsed; parse stops after the pattern, so
					// trailing text such as a time is ignored.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 将字符串转为时间日期
					try {
						Date dEndTime = sdf.parse(birthday);
						Date curDate = new Date(System.currentTimeMillis());
						// getYear counts from 1900, but that offset cancels in the difference.
						// Example: years apart 30, and this year's birthday still ahead, so after
						// time-- the age is 29.
						long time = curDate.getYear() - dEndTime.getYear(); // 两个日期的年份差
						// Moves the parsed birthday into the current year, so after() tells
						// whether the birthday has passed yet.
						dEndTime.setYear(curDate.getYear()); // 今年的生日
						if (dEndTime.after(curDate)) { // 还没到，少一岁
							time--;
						}

						age = time;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// If parsing fails, age keeps its previous value, 0 before any successful
					// parse, and that value is shown.
					myfriend_avayat_age.setText(age + "岁");
				}
				if (birthday == null) {
					myfriend_avayat_age.setText("0岁");
				}
				myfriend_signature.setText(signature);
				myfriend_birthday.setText(birthday);
				// Started here because latitude and longitude come only from this reply.
				getPlace(); // 地址
				// A new adapter is built on each load; with no voices the list's visibility is
				// left unchanged.
				if (list.size() != 0) {
					myfriend_voice_lv.setVisibility(View.VISIBLE);
					PersonVoiceListAdapter adapter = new PersonVoiceListAdapter(mContext, myfriend_voice_lv, list);
					myfriend_voice_lv.setAdapter(adapter);

				}
				// With no photos the strip keeps whatever views it already has.
				if (personPhotoInfos.size() != 0) {
					addImage();
				}

			}
			if (msg.what == 0) {
				myfriend_avayat_location.setText(detailPlace);
			}

			if (msg.what == 1) {
				if (Constants.friendAttentionedVos.size() != 0) {
					// isAttention becomes true if userId appears among the friend's followers;
					// this loop never resets it to false. Ids are compared as integers, so "007"
					// equals "7".
					for (int i = 0; i < Constants.friendAttentionedVos.size(); i++) {
						String attentionedId = Constants.friendAttentionedVos.get(i).getAttentionedId();
						if (Integer.parseInt(attentionedId) == Integer.parseInt(userId)) {
							isAttention = true;// 是否关注
						}
					}
					// The icon is only set when the follower list is non-empty; otherwise it keeps
					// its layout default.
					attention.setBackgroundResource(isAttention ? R.drawable.attentioned : R.drawable.attention_no);
				}

				// The size checks use the lists from the latest reply, while MyAttention and
				// Attentioned draw from the Constants lists, which that same reply set when its
				// arrays were present.
				if (myAttentionVos.size() != 0) {
					MyAttention();
				}

				if (attentionedVos.size() != 0) {
					Attentioned();
				}

			}

			if (msg.what == 2) {
				isAttention = true;
				attention.setBackgroundResource(R.drawable.attentioned);
				Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
			}
			// A failed follow shows the not-followed icon again; isAttention was never changed, so
			// the next click tries to follow again.
			if (msg.what == 3) {
				attention.setBackgroundResource(R.drawable.attention_no);
				Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 4) {
				isAttention = false;
				attention.setBackgroundResource(R.drawable.attention_no);
				Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 5) {
				attention.setBackgroundResource(R.drawable.attentioned);
				Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 添加图片
	 */
	private void addImage() {
		hs_photos = (HorizontalScrollView) findViewById(R.id.hs_photos);
		myfriend_photos_ll = (LinearLayout) findViewById(R.id.myfriend_photos_ll);
		// Sizes are raw pixels, so each thumbnail is 145 by 145 whatever the screen density.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(145, 145);
		// Clearing first keeps a refresh from adding a second copy of every thumbnail.
		myfriend_photos_ll.removeAllViews();
		personPhotoInfo = new PersonPhotoInfo();
		for (int i = 0; i < personPhotoInfos.size(); i++) {
			// A final copy of i is captured, so each click listener opens its own photo.
			final int index = i;
			ImageView imageView = new ImageView(mContext);
			personPhotoInfos.get(i).getId();
			imageView.setPadding(0, 0, 6, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String imguri = personPhotoInfos.get(i).getPath();
			System.out.println(imguri);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent toPhotoDetail = new Intent(MyFriendInfoActivity.this, FriendPhotoDetailActivity.class);
					toPhotoDetail.putExtra("position", index);
					toPhotoDetail.putExtra("photoUrl", personPhotoInfos.get(index).getPath());
					toPhotoDetail.putExtra("photoId", personPhotoInfos.get(index).getId());
					startActivity(toPhotoDetail);
				}
			});
			ImageLoader.getInstance().displayImage(imguri, imageView, options);
			myfriend_photos_ll.addView(imageView, i, params);
		}
	}

	private void getPlace() {
		// Latitude and longitude are put into the query as they came from the profile reply.
		final String path = MyAppData.GeocoderUrl + "?location=" + latitude + "," + longitude + "&output=json&key=YOUR_BAIDU_MAP_KEY";
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					place = baiDuLocation.get(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// place is a field; if get throws, the value from any earlier lookup is parsed
				// again.
				if (place != null) {
					try {
						JSONObject data = new JSONObject(place).getJSONObject("result");
						detailPlace = data.getString("formatted_address");
						JSONObject addressComponent = data.getJSONObject("addressComponent");
						city = addressComponent.getString("city");
						district = addressComponent.getString("district");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent on every run, success or not, so message 0 may show a stale or null
				// address.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 我关注的
	 */
	private void MyAttention() {
		myfriend_attention_hs = (HorizontalScrollView) findViewById(R.id.myfriend_attention_hs);
		myfriend_attention_ll = (LinearLayout) findViewById(R.id.myfriend_attention_ll);
		// Avatars are 150 pixel squares; removeAllViews below keeps reloads from stacking
		// duplicates.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(150, 150);
		myfriend_attention_ll.removeAllViews();
		// Iterates the static list, which getAttention sets only when "list2" is present.
		for (int i = 0; i < Constants.friendAttentionVos.size(); i++) {
			RoundImageView imageViewRound = new RoundImageView(mContext);
			imageViewRound.setPadding(10, 0, 10, 0);
			imageViewRound.setScaleType(ImageView.ScaleType.FIT_XY);
			Constants.friendAttentionVos.get(i).getUserId();
			imageViewRound.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			String imguri = Constants.friendAttentionVos.get(i).getUserAvatar();
			ImageLoader.getInstance().displayImage(imguri, imageViewRound, options);
			myfriend_attention_ll.addView(imageViewRound, i, params);
		}

	}

	/**
	 * 关注我的
	 */
	private void Attentioned() {
		attentioned_hs = (HorizontalScrollView) findViewById(R.id.attentioned_hs);
		friend_attentioned_ll = (LinearLayout) findViewById(R.id.friend_attentioned_ll);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(150, 150);
		friend_attentioned_ll.removeAllViews();
		System.out.println(Constants.attentionedVos.size());
		// Draws from friendAttentionedVos, which getAttention fills from "list1".
		for (int i = 0; i < Constants.friendAttentionedVos.size(); i++) {
			RoundImageView imageViewRound = new RoundImageView(mContext);
			imageViewRound.setPadding(10, 0, 10, 0);
			imageViewRound.setScaleType(ImageView.ScaleType.FIT_XY);
			Constants.friendAttentionedVos.get(i).getAttentionedId();
			imageViewRound.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			String imguri = Constants.friendAttentionedVos.get(i).getAttentionedAvatar();
			ImageLoader.getInstance().displayImage(imguri, imageViewRound, options);
			friend_attentioned_ll.addView(imageViewRound, i, params);
		}

	}

	/**
	 * 获取关注的人的信息
	 */
	private void getAttention() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// 构造请求参数
				JSONObject mJsonObject = new JSONObject();
				try {
					// The follow lists asked for are the friend's, keyed by friendId.
					mJsonObject.put("USERID", friendId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();

				// Request code "022" returns "list2" (accounts the friend follows) and "list1"
				// (the friend's followers).
				String code_params = "022";
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);
				System.out.println("attention" + " \n" + myData);
				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						JSONObject json;
						// New local lists before parsing; the handler's size checks read these, so
						// a missing array draws nothing.
						myAttentionVos = new ArrayList<MyAttentionVo>();
						attentionedVos = new ArrayList<AttentionedVo>();
						json = new JSONObject(result);
						int reco = json.getInt("Recode");
						if (reco == 1) {
							JSONArray array = json.optJSONArray("list2");// 我的关注
							JSONObject detail;
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									detail = array.getJSONObject(i);
									MyAttentionVo myAttentionVo = new MyAttentionVo();
									myAttentionVo.setUserId(detail.getString("USERID"));
									myAttentionVo.setUserAvatar(detail.getString("USERPHOTO"));
									myAttentionVos.add(myAttentionVo);
								}
								// Constants is only updated when the array exists; otherwise it
								// keeps the list from an earlier load.
								Constants.friendAttentionVos = myAttentionVos;
							}
							JSONArray array2 = json.optJSONArray("list1");// 关注我的
							if (array2 != null) {
								for (int i = 0; i < array2.length(); i++) {
									detail = array2.getJSONObject(i);
									AttentionedVo attentionedVo = new AttentionedVo();
									attentionedVo.setAttentionedId(detail.getString("USERID"));
									attentionedVo.setAttentionedAvatar(detail.getString("USERPHOTO"));
									attentionedVos.add(attentionedVo);
								}
								Constants.friendAttentionedVos = attentionedVos;
							}
							Message message = mHandler.obtainMessage();
							// Message 1 is sent only when Recode is 1; on failure neither the icon
							// nor the avatar rows are touched.
							mHandler.sendEmptyMessage(1);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}

/*
 * Shows a tab bar and pager for the first four categories returned by a server request, plus a
 * yellow popup grid with the remaining categories. Choosing a popup category hides the pager and
 * fills a list with that category's items, fetched on a worker thread. Tapping an item's button
 * downloads its two images, reports the click to the server and, if no local reminder exists for
 * that item, stores one through NewAlarms. Both startup tasks and getItemData write newsClassify,
 * and the subscribe click sets lab, ordertime, ordertimetype, saveicon and savepic just before
 * saveAlarm reads them.
 */
package com.torroren.mishu.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.R;
import com.torroren.mishu.adapter.NewsFragmentPagerAdapter;
import com.torroren.mishu.adapter.OtherAdapter;
import com.torroren.mishu.bean.NewsClassify;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.tool.BaseTools;
import com.torroren.mishu.tool.ItemConstants;
import com.torroren.mishu.ui.DYDetailActivity;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SaveFile;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.views.ColumnHorizontalScrollView;
import com.torroren.mishu.views.OtherGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the views, tracks the horizontal drag direction of the pager and hands it to an
 * optional ChangeViewCallback.
 */
public class NewRightFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Stays null until PopItemData finishes and calls initPopWindow.
	 */
	private PopupWindow popupWindow;
	OtherAdapter otherAdapter;
	private OtherGridView otherGridView;
	LayoutInflater inflater = null;
	private TextView tv_dingyue_title;
	RelativeLayout rl_column;
	private ImageView button_more_columns;
	private ViewPager mViewPager;
	private ListView dy_lv;
	private LinearLayout ll_dy_back;
	TextView tv_dy_title;
	ImageView btn_dy_back;
	ImageView img_dy;
	/**
	 * Category id as text, sent as TypeID by getDyDetail; popFragment sets it before starting
	 * MyTask.
	 */
	String id2;
	List<Map<String, Object>> datalist1;
	/**
	 * Rows of the chosen popup category; MyTask fills it and the list's item click reads it by
	 * position.
	 */
	List<Map<String, Object>> datalist2;
	SharedPreferenceUtil mSharedPreferenceUtil;
	SaveFile savefile;
	
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	LinearLayout ll_more_columns;
	public ImageView shade_left;
	public ImageView shade_right;
	public static int itemCount;

	/**
	 * -1 makes saveAlarm insert a new reminder; after an insert it holds the new row id, but each
	 * subscribe click sets it back to -1 first.
	 */
	private int mId = -1;
	/**
	 * Set in getView for each bound row, so outside getView it only reflects the last row bound.
	 */
	boolean ifDy;
	private int mHour;
	private int mMinutes;
	private int mmonth;
	private int myear;
	private int mday;
	private int repeattype = 0;
	Calendar calendar = Calendar.getInstance();
	int week;

	private String lab;
	private Uri pickedUri;
	String ordertime;
	String ordertimetype;
	String orderidid ;

	final int RIGHT = 0;
	final int LEFT = 1;
	private GestureDetector gestureDetector;
	DisplayImageOptions options; 
	/**
	 * The left and right flags are set while the user drags the pager and cleared once the page
	 * settles.
	 */
	private boolean left = false;
	private boolean right = false;
	private boolean isScrolling = false;
	/**
	 * Last offset seen by onPageScrolled; -1 before the first scroll event.
	 */
	private int lastValue = -1;
	private ChangeViewCallback changeViewCallback = null;
	/** 用户选择的新闻分类列表 */
	private ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
	/** 当前选中的栏目 */
	private int columnSelectIndex = 0;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;
	String id;
	/**
	 * Popup category id; sent to the detail page and stored in each new reminder as typeid + 20.
	 */
	int typeid;
	/**
	 * One page per tab, so a page's index here equals its tab's child index in
	 * mRadioGroup_content.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	MyAdapter adapter;
	
	/**
	 * Image URLs with every non-word character removed; the subscribe click sets both before
	 * saveAlarm stores them.
	 */
	String saveicon;
	String savepic;
	String orderId;
	String icon;
	String pic;
	String count;

	View rootView;
	List<Map<String, Object>> lista;
    Intent intent;
	/**
	 * changeView receives the drag direction when a swipe starts settling; getCurrentPageIndex
	 * receives each newly selected page.
	 */
	public interface ChangeViewCallback {
		void changeView(boolean left, boolean right);
		void getCurrentPageIndex(int currentPageIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tabs and pages are built only when NewGetItemData completes, so the pager is empty until
		// the category request returns.
		rootView = inflater.inflate(R.layout.new_right_fragment_menu,null);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) rootView
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) rootView
				.findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) rootView
				.findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) rootView.findViewById(R.id.rl_column);
		button_more_columns = (ImageView) rootView
				.findViewById(R.id.button_more_columns);
		mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		dy_lv = (ListView) rootView.findViewById(R.id.poplistView);
		shade_left = (ImageView) rootView.findViewById(R.id.shade_left);
		shade_right = (ImageView) rootView.findViewById(R.id.shade_right);
		
		// showPop returns without showing anything if the popup has not been built yet.
		button_more_columns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("NewRightFragment", "点击");
				showPop(v);
			}
		});


		new NewGetItemData().execute();
		return rootView;
	}
	
	//初始化数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenWidth = BaseTools.getWindowsWidth(getActivity());
		Log.v("屏幕宽度", mScreenWidth+"");
		// For example, a 1080-pixel-wide screen gives tabs 180 pixels wide.
		mItemWidth = mScreenWidth / 6;// 一个Item宽度为屏幕的1/6
		// The popup is only built when this task finishes, so popupWindow stays null until then
		// and showPop does nothing before it.
		new PopItemData().execute();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Holds the stored user name that clickDyRecord sends to the server.
		mSharedPreferenceUtil = new SharedPreferenceUtil(getActivity(), "userInfo");
		savefile = new SaveFile(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Back from the detail page: the popup-chosen rows are bound again, so their subscribed marks are current.
		dy_lv.invalidateViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A page's detail result: the pages start the detail page through this fragment, as the
		// support library gives results to the activity's own fragments only.
		fragments.get(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	// 点开更多的pop窗口
	private void initPopWindow() {
		// Runs on the UI thread from PopItemData.onPostExecute, after newsClassify has been
		// refreshed.
		View popView = inflater.inflate(R.layout.list_item_pop, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 黄色
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.YELLOW));

		otherGridView = (OtherGridView) popView
				.findViewById(R.id.otherGridView);
	
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
		// With an empty category list, no adapter is set, so the grid stays empty but still gets
		// the click listener.
		if (newsClassify.size() > 0) {
			ArrayList<NewsClassify> popNewsClassify = new ArrayList<NewsClassify>();
			// Indices 0 to 3 are already tabs, so the grid gets the rest; with seven categories it
			// shows indices 4, 5 and 6.
			for (int i=4; i < newsClassify.size(); i++) {
				popNewsClassify.add(newsClassify.get(i));
			}
			otherAdapter = new OtherAdapter(getActivity(), popNewsClassify);
			otherGridView.setAdapter(otherAdapter);
		}
		otherGridView.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Drops the popup just below the given view; focusable and outside-touchable let a tap outside
	 * the popup close it.
	 */
	public void showPop(View parent) {
		if (popupWindow == null) {
			return;
		}
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		popupWindow.showAsDropDown(parent);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		popupWindow.isShowing();

	}
	
	
	
	
	// 改变主界面
	private void setChangelView() {
		// Rebuilds the tabs and pages from ItemConstants.getData() rather than from the server
		// list.
		initColumnData();
		initTabColumn();
		initFragment();
	}
	
	/** 获取Column栏目 数据 */
	private void initColumnData() {
		newsClassify=ItemConstants.getData();
	}
	
	/** 初始化 头部导航菜单 */ 
	private void initTabColumn() {
		// Clears the old tabs so a rebuild does not add duplicates.
		mRadioGroup_content.removeAllViews();
		int count = newsClassify.size();
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		// Only indices 0 to 3 become tabs; once i reaches 4, the else branch skips ahead, so
		// longer lists add nothing more.
		for (int i = 0; i < count; i++) {
			if(i<4){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				params.rightMargin = 10;
				TextView columnTextView = new TextView(getActivity());

				columnTextView.setTextAppearance(getActivity(),
						R.style.top_category_scroll_view_item_text);
				columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
				columnTextView.setGravity(Gravity.CENTER);
				columnTextView.setPadding(5, 0, 5, 0);
				// The view id is the category index, which also equals the child index within
				// mRadioGroup_content.
				columnTextView.setId(i);

				columnTextView.setText(newsClassify.get(i).getTitle());
				columnTextView.setTextColor(getResources().getColorStateList(
						R.color.top_category_scroll_text_color_day));

				if (columnSelectIndex == i) {
					columnTextView.setSelected(true);
				}
				columnTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
							// A tab click leaves the popup list view: it hides the item list,
							// drops its adapter and shows the pager again.
							dy_lv.setVisibility(View.GONE);
							mViewPager.setVisibility(View.VISIBLE);
							dy_lv.setAdapter(null);
						
						// Pager page i matches tab child i because initFragment builds pages from
						// the same first four categories in the same order.
						for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
							View tabView = mRadioGroup_content.getChildAt(i);
							if (tabView != v)
								tabView.setSelected(false);
							else {
								mViewPager.setCurrentItem(i);
								tabView.setSelected(true);
							}
						}
						
					}
				});
				mRadioGroup_content.addView(columnTextView, i, params);
			}else{
				++i;
			}
			
		}
	}

	/**
	 * 当栏目项发生变化时候调用
	 * 
	 * @param tab_postion
	 */
	private void selectTab(int tab_postion) {
		// Scrolls the tab bar so the chosen tab is centred, then marks only that tab as selected.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centres the tab: with a 1080-pixel screen, a tab at left 540 and width 180 gives 540
			// + 90 - 540 = 90.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	
	/** 初始化所有的fragment 至此所有的信息都被保存在fragment中 */
	private void initFragment() {
		// Pages are appended to fragments, whose order matches the tabs; each gets its category
		// title as "text" and its id as "id".
		int count = newsClassify.size();

		for (int i = 0; i < count; i++) {
			if(i<4){
				Bundle data = new Bundle();
				data.putString("text", newsClassify.get(i).getTitle());
				data.putInt("id", newsClassify.get(i).getId());
				NewsFragment newfragment = new NewsFragment(15);
				newfragment.setArguments(data);
				fragments.add(newfragment);
			}else{
				++i;
			}
			
		}
		
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		// Pager swipes feed pageListener, which keeps the tab highlight and drag flags in step.
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	


	// click listener 其中的一项 点击之后改变主界面
	class ItemClickListener implements AdapterView.OnItemClickListener {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		    Log.v("aaaaaaaaaaaa", "aaaaaaaaaaa");
			// 获得点击哪个栏目 拿到id
			NewsClassify item = ((OtherAdapter) parent.getAdapter())
					.getItem(position);
			int popid=	item.getId();
			popFragment(popid);
			// The popup is closed after popFragment has started loading the chosen category.
			popupWindow.dismiss();

		}
	}

	/**
	 * Reports whether the current drag is moving to the right; reset to false once the page
	 * settles.
	 */
	public boolean getMoveRight() {
		return right;
	}

	public boolean getMoveLeft() {
		return left;
	}

	public void setChangeViewCallback(ChangeViewCallback changeViewCallback) {
		this.changeViewCallback = changeViewCallback;
	}

	/** ViewPager切换监听方法 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		// 页面滑动过程的监听
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 开始滚动过程
			if (isScrolling) {
				// A falling pixel offset during a drag means a rightward swipe, a rising one a
				// leftward swipe, and an equal one means no movement.
				if (lastValue > positionOffsetPixels) {
					// 右滑动
					right = true;
					left = false;
					Log.v("向右侧滑动", "向右侧滑动");
				} else if (lastValue < positionOffsetPixels) {
					// 左滑
					right = false;
					left = true;
					Log.v("向左侧滑动", "向左侧滑动");
				} else if (lastValue == positionOffsetPixels) {
					// 停止
					left = false;
					right = false;
				}
			}
			Log.i("meityitianViewPager", "meityitianViewPager onPageScrolled  last :arg2  ,"
					+ lastValue + ":" + positionOffsetPixels);
			// Updated even when not dragging, so the first drag event is compared with the last
			// offset seen.
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// arg0 ==1的时候，表示正在拖动
			if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
				// Only SCROLL_STATE_DRAGGING counts as scrolling; idle and settling both stop
				// direction tracking.
				isScrolling = true;
			} else {
				isScrolling = false;
			}
			// arg0 ==2的时候，松手后进入自动滑动状态
			if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
				// The callback gets the direction recorded during the drag, and both flags are
				// cleared afterwards for the next swipe.
				if (changeViewCallback != null) {
					changeViewCallback.changeView(left, right);
				}
				left = false;
				right = false;
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (changeViewCallback != null) {
				changeViewCallback.getCurrentPageIndex(position);
			}
			// Pages 0 to 3 have tabs; any higher position clears the highlight on all four tabs
			// instead.
			if (position <= 3) {
				selectTab(position);
			} else {
				for (int j = 0; j < 4; j++) {
					View checkView = mRadioGroup_content.getChildAt(j);

					checkView.setSelected(false);

				}
			}

		}

	};

	
	
	// 获取分类标签
		public List getItemData() {
			// Runs on a worker thread; posts the device id from TelephonyManager and parses the
			// reply's OrderClassList into NewsClassify items.
			TelephonyManager telephonemanage = (TelephonyManager) getActivity().getSystemService(  
			        Context.TELEPHONY_SERVICE);	
					String chuanhao = telephonemanage.getDeviceId();
					JSONObject json = new JSONObject();
					try {
						json.put("USERIMEI",chuanhao);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "055";
					String myData = ConnectUtils.Post_Myparams(data_params,
							code_params);
					// 解析
					if (myData != null) {
						try {
							JSONObject jsonObject = new JSONObject(myData);

							JSONArray jsList = jsonObject
									.getJSONArray("OrderClassList");
							// The field is replaced only after OrderClassList has been found; an
							// error partway through the array returns the items parsed so far.
							newsClassify = new ArrayList<NewsClassify>();
							for (int i = 0; i < jsList.length(); i++) {
								NewsClassify classify = new NewsClassify();

								JSONObject jb = jsList.getJSONObject(i);
								classify.setId(jb
										.getInt("TYPEID"));
								classify.setTitle(jb
										.getString("TYPENAME"));
								newsClassify.add(classify);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return newsClassify;
				
		}


	
	
		/**
		 * Loads the categories off the UI thread, then builds the tabs and pages in onPostExecute
		 * on the UI thread.
		 */
		class NewGetItemData extends AsyncTask<Integer, Integer, Integer> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			/**
			 * 功能：后台线程工作
			 */
			@Override
			protected Integer doInBackground(Integer... params) {
				// No onProgressUpdate is overridden, so these publishProgress calls have no
				// visible effect.
				int index = 1; // 起始的下标为1
				publishProgress(index);
				newsClassify=(ArrayList<NewsClassify>) getItemData();
				index += 1;
				publishProgress(index);
				return index;
			}

			@Override
			protected void onPostExecute(Integer index) {
				super.onPostExecute(index);
				// Both methods read newsClassify as the background step left it.
				initTabColumn();
				initFragment();
			}
		}


		// 点开更多那里初始化数据
		class PopItemData extends AsyncTask<Integer, Integer, Integer> {
			/**
			 * 功能：后台线程工作
			 */
			@Override
			protected Integer doInBackground(Integer... params) {
				// Repeats the same category request independently of NewGetItemData; whichever
				// finishes last leaves its list in newsClassify.
				int index = 1; // 起始的下标为1
				publishProgress(index);
			
				newsClassify=(ArrayList<NewsClassify>) getItemData();
			
				index += 1;
				publishProgress(index);
				return index;
			}
			
			@Override
			protected void onPostExecute(Integer index) {
					super.onPostExecute(index);
					initPopWindow();
			}
		}

		// pop选择完后的数据（黄色区）
		private void  popFragment(int popid){
			// Swaps the pager for the item list; the list gets its adapter only when MyTask
			// finishes.
			mViewPager.setVisibility(View.GONE);
			id2=popid+"";
			// The chosen channel's reminders get its type, as in DYTVActivity.
			typeid=popid;
			// MyTask reads id2, so id2 has to be set before this call.
			new MyTask().execute();
			dy_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//跳转			
					orderId=datalist2.get(position).get("orderid").toString();							
					// Rows come from datalist2, the same list MyTask gave to the adapter, so
					// positions line up.
					String title	=datalist2.get(position).get("ordertitle").toString();			
					String miaoshu	=datalist2.get(position).get("orderdesc").toString();
					
		            Intent intent = new Intent();
		            Bundle bundle = new Bundle();
		            bundle.putString("orderId",orderId);
		            bundle.putString("title", title);
		            // The tapped item's own state; ifDy is the last bound row's.
		            Cursor mycursor = NewAlarms.getIsDyCursor(getActivity().getContentResolver(),
		            		Integer.parseInt(orderId));
		            // dy is true when no reminder row exists for this order id, meaning the item
		            // is not yet subscribed.
		            bundle.putBoolean("dy", mycursor.getCount() == 0);
		            mycursor.close();
		            bundle.putInt("typeid", typeid);
		            bundle.putString("desc", miaoshu);
		            // The position is passed as text, not as an int.
		            bundle.putString("position",position+"");
		            intent.putExtras(bundle);
					intent.setClass(getActivity(), DYDetailActivity.class);
					startActivity(intent);
					
				}
			});

			dy_lv.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Fetches the chosen category's items on a worker thread and binds them to dy_lv on the UI
		 * thread.
		 */
		class MyTask extends AsyncTask<Integer, Integer, Integer> {
		       private ProgressDialog loadingDialog;
		       
		       
		       @Override
		       protected void onPreExecute() {
		           super.onPreExecute();
		       }
		       @Override
		       protected Integer doInBackground(Integer... params) {
		    	   int index = 1; // 起始的下标为1
			publishProgress(index);
		    	 
		    	 datalist2 = new ArrayList<Map<String, Object>>();
			
		    	 datalist2=getDyDetail();
		    	  index += 1;
				publishProgress(index);
		    	   return index;
		       }
			@Override
			protected void onPostExecute(Integer index) {
				super.onPostExecute(index);
				

				// A new adapter per category, so the list always shows the latest fetch.
				adapter = new MyAdapter(getActivity(), datalist2);
				dy_lv.setAdapter(adapter);
				
			}
		
			
			
		    }

		
		/**
		 * Binds item maps from getDyDetail to dy_item rows; each row's button state comes from the
		 * local reminder table.
		 */
		@SuppressLint("NewApi")
		public class MyAdapter extends BaseAdapter {

			private LayoutInflater myInflater = null;
			private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
			private Context context;
			/**
			 * Keeps the caller's list itself, so later changes to that list show up in the rows.
			 */
			public MyAdapter(Context context, List list) {
				this.context = context;
				mlist = list;
			}

			@Override
			public int getCount() {
				return mlist.size();
			}

			@Override
			public Object getItem(int position) {
				return mlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;

			}

			/**
			 * Parses "yyyy-MM-dd HH:mm:ss" text; any parse failure returns null instead of
			 * throwing.
			 */
			public Date StrToDate(String str) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = format.parse(str);
				} catch (Exception e) {
				}
				return date;
			}


			@SuppressLint("NewApi")
			@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// A fresh holder is built each call; a reused row replaces it with the holder
					// stored in its tag.
					ViewHolder holder = new ViewHolder();
					final int p=position;
					if (convertView == null) {
						myInflater = LayoutInflater.from(context);
						convertView = myInflater.inflate(R.layout.dy_item, null);
						holder.dy_icon = (ImageView) convertView.findViewById(R.id.dy_icon);
						holder.dy_desc = (TextView) convertView.findViewById(R.id.dy_desc);
						holder.dy_title = (TextView) convertView.findViewById(R.id.dy_title);
						holder.dy_count = (TextView) convertView.findViewById(R.id.dy_count);
						holder.ll = (LinearLayout) convertView.findViewById(R.id.lllo);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

							
					// The button is looked up through holder.ll on every bind, because the
					// holder's dy_btn field is never filled.
					final Button dy_btn = (Button) holder.ll.findViewById(R.id.dy_btn);
					orderidid=mlist.get(p).get("orderid").toString().trim();
					final int orderid = Integer.parseInt(orderidid);
					// Queries the reminder table for each bound row; no rows means not subscribed.
					Cursor mycursor = NewAlarms.GetList(getActivity(), " where orderid ="
							+ orderid);
					if (mycursor.getCount() == 0) {
						ifDy = true;
					} else {
						ifDy = false;
					}
					mycursor.close();
					// Subscribed rows show dy_yes and are made unclickable; others show dy_no.
					if(ifDy){
						dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_no));
					}else{
						dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
						dy_btn.setClickable(false);
					}
					// Captured per row so the click handler uses this row's state, even though
					// ifDy changes with every later bind.
					final boolean notSubscribed=ifDy;
					
					icon=mlist.get(position).get("icon").toString().trim();
					if (mlist != null) {	
						// An empty icon URL shows the bundled default image; otherwise ImageLoader
						// loads it.
						if(icon.equals("")){
							holder.dy_icon.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
						}else{
							ImageLoader.getInstance() .displayImage(icon, holder.dy_icon, options); 
						}
									
						
						count=mlist.get(position).get("count").toString().trim();			
						holder.dy_count.setText(count);				
						String title=mlist.get(position).get("ordertitle").toString().trim();			
						holder.dy_title.setText(title);				
						String desc=mlist.get(position).get("orderdesc").toString().trim();
						holder.dy_desc.setText(desc);
						
					}

					dy_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final	String dianjiicon=mlist.get(p).get("icon").toString().trim();
							final	String dianjipic=mlist.get(p).get("pic").toString().trim();
							saveicon=dianjiicon.replaceAll("[^\\w]", "");
							savepic=dianjipic.replaceAll("[^\\w]", "");
							// The icon and picture download on their own background tasks, in
							// parallel with the reminder being saved.
							new NewT().execute(dianjiicon);
							new NewP().execute(dianjipic);
							// When the row is already subscribed, only the downloads and the click
							// report run.
							if(notSubscribed){
								
					    		dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
					    		dy_btn.setClickable(false);
					    		lab=	mlist.get(p).get("ordertitle").toString().trim();
								
								Toast.makeText(getActivity(),
										"已添加到提醒", Toast.LENGTH_SHORT).show();
								ordertimetype= mlist.get(p).get("ordertimetype").toString().trim();
							
								ordertime = mlist.get(p).get("ordertime").toString().trim();
								// Resetting mId makes saveAlarm insert a new reminder instead of
								// updating the last one.
								mId = -1;
								saveAlarm( orderid);
							}
							// clickDyRecord makes a network request, so it runs on a new thread
							// off the UI thread.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									clickDyRecord(orderid);
								}
							}).start();
							
				    	
				    	}
					});
					
					return convertView;

				}
			
			
			
			/**
			 * Downloads the image and saves it with savefile under the URL with non-word
			 * characters removed; a non-200 reply saves nothing and errors are only printed.
			 */
			private void downicon(String path){
				String rpath = path.replaceAll("[^\\w]", "");
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connecting may take up to 5 seconds before an exception ends the attempt.
					conn.setConnectTimeout(5000);
		            conn.setRequestMethod("GET"); 
		            conn.setDoInput(true);
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						Bitmap bt = BitmapFactory.decodeStream(is);
						savefile.saveBitmap(rpath,bt);
						is.close() ;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * Downloads one image URL in the background; NewP below does the same and is used for
			 * the picture URL.
			 */
			class NewT extends AsyncTask<String, Void, Void>{
				@Override
				protected Void doInBackground(String... params) {	
					downicon( params[0]);
					return null;
				}
				}
			
			class NewP extends AsyncTask<String, Void, Void>{
				@Override
				protected Void doInBackground(String... params) {	
					downicon( params[0]);
					return null;
				}
				}
			
			/**
			 * Caches a row's views through its tag so reused rows skip findViewById for these
			 * fields.
			 */
			private class ViewHolder {
				ImageView dy_icon;
				TextView dy_desc;
				TextView dy_title;
				TextView dy_count;
				LinearLayout ll;
				Button dy_btn;
			}

		}
		
		
		// 自定义点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
		
		
		
		// 获取订阅某项目的详细
		public List getDyDetail() {
			// Runs on a worker thread; requests page 1 of category id2 with a page size of 100 and
			// turns each OrderList entry into a map keyed as the adapter expects.
			JSONObject json = new JSONObject();	
			
			// 数组形式的数据源
			lista = new ArrayList<Map<String, Object>>();
			
			try {
				json.put("TypeID", id2);				
				json.put("PageSize", 100);
				json.put("CurrentPage", 1);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String data_params = json.toString();	
			Log.v("json数据", "1" + data_params);
			String code_params = "012";
			String myData = ConnectUtils.Post_Myparams(data_params, code_params);			
			// 解析
			if (myData != null) {
				try {				
					JSONObject jsonObject = new JSONObject(myData);					
					JSONArray jsList = jsonObject.getJSONArray("OrderList");				
					for (int i = 0; i < jsList.length(); i++) {
						// HashMap用于缝装数据
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jb = jsList.getJSONObject(i);			
						// orderid is stored as an Integer; readers call toString and parse it
						// back.
						map.put("orderid", jb.getInt("ORDERID"));		
						map.put("ordertitle", jb.getString("ORDERTITTLE"));
						map.put("orderdesc", jb.getString("ORDERDESC"));
						map.put("icon", jb.getString("ORDERICON"));
						map.put("pic", jb.getString("ORDERPIC"));
						// The count is kept as whatever JSON type the server sends; getView shows
						// it through toString.
						map.put("count", jb.get("ORDERNUM"));	
						map.put("ordertimetype", jb.getString("ORDERTIMETYPE"));
						map.put("istop", jb.getString("IS_TOP"));
						
						// The ordertime source depends on the type: 1 reads ORDERTIME, 2
						// ORDERNOTE, 3 ORDERWEEKTIME and 4 ORDERMONTHTIME; any other type leaves
						// no ordertime entry.
						if(map.get("ordertimetype").equals("1")){
							map.put("ordertime", jb.getString("ORDERTIME"));
						}else if(map.get("ordertimetype").equals("2")){
							map.put("ordertime", jb.getString("ORDERNOTE"));
						}else if(map.get("ordertimetype").equals("3")){
							map.put("ordertime", jb.getString("ORDERWEEKTIME"));
						}else if(map.get("ordertimetype").equals("4")){
							map.put("ordertime", jb.getString("ORDERMONTHTIME"));
						}
						lista.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return lista;

		}
		
		/**
		 * Reports a tap on an item's button to the server; it runs on its own thread and the reply
		 * is only read, not acted on.
		 */
		public void clickDyRecord(int orderid){
			TelephonyManager telephonemanage = (TelephonyManager) getActivity().getSystemService(  
			        Context.TELEPHONY_SERVICE);	
			String chuanhao = telephonemanage.getDeviceId();
			String userid=mSharedPreferenceUtil.getUserName();
			// An empty stored user name is sent as "0".
			if(userid.equals("")){
				userid="0";
			}
			
			JSONObject json = new JSONObject();
			try {
				json.put("USERID",userid);
				json.put("USERIMEI",chuanhao);
				// TYPEID is fixed at 2 for these reports, and the order id goes in CHLIDID.
				json.put("TYPEID", 2);
				json.put("CHLIDID", orderid);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String data_params = json.toString();
			String code_params = "054";
			String myData = ConnectUtils.Post_Myparams(data_params,
					code_params);
			// 解析
			if (myData != null) {
				try {
					JSONObject jsonObject = new JSONObject(myData);
					// Reading Recode only checks that the key is present; a missing key is printed
					// as a JSON error.
					jsonObject.getString("Recode");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}


		/**
		 * Builds a reminder from fields the subscribe click has just set: lab, saveicon, savepic,
		 * ordertimetype and ordertime.
		 */
		private long saveAlarm(int orderid) {
			NewAlarm newai= new NewAlarm();
			newai.enabled = true;
			newai.id = mId;
			newai.cfrom = 2;
			newai.lable = lab;
			newai.alarmicon = saveicon;
			newai.webicon = savepic;
			newai.alerturl = null;
			// The category id is offset by 20, so category 3 is stored with type 23.
			newai.type = typeid+20;
			newai.order = orderid;
			// ordertimetype must be numeric text; a non-number throws NumberFormatException here.
			newai.timetype=Integer.parseInt(ordertimetype);
			newai.alarmtime=ordertime;
			long id = 0l;
			// Inserts when mId is -1 and keeps the returned row id in mId; otherwise updates the
			// existing row.
			if (newai.id == -1) {
				id = NewAlarms.addAlarm_date(getActivity(), newai);
				newai.id=(int)id;
				System.out.println("-----------------"+newai.id);
				// The last argument is 0 after an insert and 1 after an update.
				NewAlarms.GetTimesDate(getActivity(), newai,ordertimetype,ordertime,0);
				mId = newai.id;
			}else{
				NewAlarms.Update(getActivity(), newai);
				NewAlarms.GetTimesDate(getActivity(), newai,ordertimetype,ordertime,1);
			}
			// Returns the new row id after an insert and 0 after an update.
			return id;
		}
	
		
}

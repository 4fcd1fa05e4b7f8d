/*
 * Shows the wallpaper images held by the application object in a grid and lets the user pick one.
 * onCreate reads the screen size, then finds the views, wires the back row and attaches the
 * adapter, in that order. The adapter sizes each cell from the screen width. A tap stores the
 * chosen index in MyApplication.mWallpagerPosition and in the "wallpagerPosition" preference
 * store, then finishes. Both a pick and back return RESULT_OK, so the caller cannot tell them
 * apart by result code.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.SharedPreferenceUtil;

public class ChangeWallpagerActivity extends BaseActivity {
	private LinearLayout llBack;
	private GridView mDisplay;
	MyApplication myApplication;
	Context mContext = this;
	private WallpagerAdapter mAdapter;
	SharedPreferenceUtil mPreferenceUtil;
	//屏幕的高度 与宽度
		protected int mScreenWidth;
		protected int mScreenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changewallpageractivity);
		myApplication = (MyApplication) getApplication();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Created before init() so that every cell's click handler has a store to write to.
		mPreferenceUtil = new SharedPreferenceUtil(mContext, "wallpagerPosition");
		// Must be set before init() attaches the adapter, because getView sizes new cells from
		// mScreenWidth.
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		initView();
		initEvent();
		init();
	}
	private void initView(){
		llBack = (LinearLayout) findViewById(R.id.person_info_back_ll);
		mDisplay = (GridView) findViewById(R.id.changewallpager_display);
	}
	private void initEvent(){
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	private void init(){
		mAdapter = new WallpagerAdapter();
		mDisplay.setAdapter(mAdapter);
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	private class WallpagerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myApplication.mWallpagersName.length;
		}
		@Override
		public Object getItem(int position) {
			return myApplication.mWallpagersName[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 ImageButton wallpager;
			if(convertView==null){
				 wallpager = new ImageButton(ChangeWallpagerActivity.this);
				//设置布局
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				// Sizes come from the screen width only, e.g. 1080 px gives width (1080-25)/2 =
				// 527 and height (1080-10)/4 = 267.
				params.width=(mScreenWidth-25)/2;
				params.height=(mScreenWidth-10)/4;
				wallpager.setLayoutParams(params);
			}else{
				 // A recycled button keeps the layout params it was created with.
				 wallpager = (ImageButton) convertView;
			}
			//图片转化为drawable
			BitmapDrawable Bd = new BitmapDrawable(myApplication.getWallpager(position));
			wallpager.setBackgroundDrawable(Bd);
			// Rebound on every bind so the captured position matches the cell now shown, not the
			// one the recycled view was made for.
			wallpager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myApplication.mWallpagerPosition=position;	
					// The index is stored as a decimal string.
					mPreferenceUtil.setId(position+"");
					WallpagerAdapter.this.notifyDataSetChanged();
					setResult(RESULT_OK);
					finish();
				}
			});
			return wallpager;
		}
		
	}
}

/*
 * Shows one friend's photo from the URL passed in the intent. A placeholder avatar appears while
 * it loads, for an empty URL and on failure. The delete button of the shared layout is hidden, so
 * this screen only views the photo.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.vo.PersonPhotoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FriendPhotoDetailActivity extends BaseActivity {
	private ImageView ivPhoto;
	String photoUrl;
	private int position;
	private DisplayImageOptions options;
	private Button deletePhotoBtn;
	int width ;
	int height;
	String id;
	SharedPreferenceUtil mPreferenceUtil;
	List<PersonPhotoInfo> personPhotoInfos ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perinfophotodetailactivity);
		System.out.println("position = "+ position);
		// The stub, empty-URI and failure images are all the avatar drawable, and the loaded
		// bitmap is cached in memory and on disc, so reopening the same URL can reuse it.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.person_info_avatar)
		.showImageForEmptyUri(R.drawable.person_info_avatar)
		.showImageOnFail(R.drawable.person_info_avatar)
		.cacheInMemory().cacheOnDisc().build();
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		Intent intent = this.getIntent();
		// When the extras are absent, position defaults to 0 and photoUrl and photoId are null.
		position=intent.getIntExtra("position", 0);
		photoUrl = intent.getStringExtra("photoUrl");
		id = intent.getStringExtra("photoId");
		
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	private void initViews() {
		ivPhoto = (ImageView) findViewById(R.id.imageView1);
		deletePhotoBtn = (Button) findViewById(R.id.delete_btn);
		// INVISIBLE hides the button but keeps its space in the layout.
		deletePhotoBtn.setVisibility(Button.INVISIBLE);
		
			ImageLoader.getInstance().displayImage(photoUrl, ivPhoto,options);
	}
}

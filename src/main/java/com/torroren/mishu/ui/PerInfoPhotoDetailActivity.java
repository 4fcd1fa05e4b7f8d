/*
 * Shows one of the user's photos full size and lets the user delete it on the server. The photo
 * URL and id arrive as intent extras, and the image loads through Universal Image Loader. Delete
 * runs deletePic on a background task, which posts a JSON request. On success, the background code
 * sends message 291 to mHandler, which shows a toast on the UI thread, opens PersonInfoActivity
 * and closes this screen.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.vo.PersonPhotoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的照片删除时显示图片
 *
 */
public class PerInfoPhotoDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivPhoto; // 大图
	private int position;
	String id;
	String photoUrl;
	private Button deletePhotoBtn;
	int width;
	int height;
	SharedPreferenceUtil mPreferenceUtil;
	List<PersonPhotoInfo> personPhotoInfos;

	private DisplayImageOptions options;
	Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perinfophotodetailactivity);
		System.out.println("position = " + position);
		// UIL相关配置
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.person_info_avatar)
				.showImageForEmptyUri(R.drawable.person_info_avatar).showImageOnFail(R.drawable.person_info_avatar)
				.cacheInMemory().cacheOnDisc().build();

		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// Extras missing from the intent give position 0 and null for photoUrl and id; the null id
		// is still sent as PHOTOID.
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		photoUrl = intent.getStringExtra("photoUrl");
		id = intent.getStringExtra("photoId");
		initViews();
		initEvent();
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

		ImageLoader.getInstance().displayImage(photoUrl, ivPhoto, options);
	}

	/**
	 * 设置事件
	 */
	private void initEvent() {
		deletePhotoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			deletePic(id);
			break;

		default:
			break;
		}

	}

	/**
	 * A Handler built with no Looper binds to the thread that creates it, and field initializers
	 * run when the activity is built on the main thread, so handleMessage runs on the UI thread
	 * and may touch views and start activities.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 291 is the only code handled; it is sent only from deletePic when the server returns
			// Recode 1.
			case 291:
				Toast.makeText(mContext, "删除照片成功", Toast.LENGTH_SHORT).show();
				Intent toPersonInfo = new Intent(PerInfoPhotoDetailActivity.this,PersonInfoActivity.class);
				PerInfoPhotoDetailActivity.this.startActivity(toPersonInfo);
				PerInfoPhotoDetailActivity.this.finish();
				break;
			}
		};
	};

	private void deletePic(final String id) {
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				String userId = mPreferenceUtil.getId();
				try {
					// 删除一张照片，将userID和要删除的照片photoID上传，删除成功，字段Recode = “1”
					mJsonObject.put("USERID", userId);
					mJsonObject.put("PHOTOID", id);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "036";
				// ConnectUtils.Post_Myparams is called here on the worker thread with the JSON
				// body and request code "036"; its reply is the raw response text or null.
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);
				System.out.println(myData);
				String msg = null;
				// A null reply, unparsable JSON, a missing Recode or any Recode other than 1 sends
				// no message, so the screen stays open and the user sees nothing.
				if (myData != null) {
					try {
						personPhotoInfos = new ArrayList<PersonPhotoInfo>();
						JSONObject myJsonObject = new JSONObject(myData);
						int recode = myJsonObject.getInt("Recode");
						if (recode == 1) {
							msg = "成功";
							Message message = mHandler.obtainMessage();
							message.what = 291;
							mHandler.sendMessage(message);
							System.out.println(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		});
	}

}

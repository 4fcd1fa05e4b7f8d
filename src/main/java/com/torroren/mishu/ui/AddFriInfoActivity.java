/*
 * Shows another user's profile, passed in by the launching intent, and lets the current user send
 * them a friend request. onCreate fills the views from the intent extras. The add button runs
 * addFri on a new thread. addFri posts the request with the stored user id and the shown user's
 * id, then passes the reply code to mHandler, which runs on the main thread, shows the outcome and
 * closes the screen. userId and ruserid are set in onCreate and read later by addFri.
 */
package com.torroren.mishu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 添加好友，显示好友详情的activity
 */
//Activity-------用户信息界面
public class AddFriInfoActivity extends BaseActivity{
	private LinearLayout add_firend_back_ll;
	private ImageView img;
	private TextView tv_usernick;
	private TextView user_code;
	private TextView fri_desc;
	private Button add_fri;
	/**
	 * Id of the user being shown, from the int extra "userid"; sent as RUSERID.
	 */
	private int ruserid;
	private String userId;
	SharedPreferenceUtil mSharedPreferenceUtil;
	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriinfo);
		mSharedPreferenceUtil = new SharedPreferenceUtil(
				getApplicationContext(), "userInfo");
		userId = mSharedPreferenceUtil.getId();
		// The avatar drawable shows while loading, for an empty URL and on failure; loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.person_info_avatar)
				.showImageForEmptyUri(R.drawable.person_info_avatar)
				.showImageOnFail(R.drawable.person_info_avatar).cacheInMemory()
				.cacheOnDisc().build();// 设置图片加载/解码过程中错误时候显示的图片
		add_firend_back_ll = (LinearLayout)findViewById(R.id.add_firend_back_ll);
		img = (ImageView) findViewById(R.id.img);
		tv_usernick = (TextView) findViewById(R.id.tv_usernick);
		user_code = (TextView) findViewById(R.id.user_code);
		fri_desc = (TextView) findViewById(R.id.fri_desc);
		add_fri = (Button) findViewById(R.id.add_fri);
		// getExtras() must be non-null, so the activity has to be started with extras; a missing
		// string extra comes back null and leaves its view empty.
		String userpic = getIntent().getExtras().getString("userpic");
		String usernick = getIntent().getExtras().getString("usernick");
		String userdesc = getIntent().getExtras().getString("userdesc");
		String usercode = getIntent().getExtras().getString("usercode");
		ruserid = getIntent().getExtras().getInt("userid");
		ImageLoader.getInstance().displayImage(userpic, img, options);
		tv_usernick.setText(usernick);
		user_code.setText(usercode);
		fri_desc.setText(userdesc);
		add_firend_back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_fri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network call runs off the main thread; addFri reports back through mHandler
				// instead of touching views from here.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Looper.prepare();
						addFri();
					}
				}).start();
				
			}
		});
	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and may show toasts and finish the activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(AddFriInfoActivity.this,"已发送请求，请等待对方确认。", Toast.LENGTH_LONG).show();
				AddFriInfoActivity.this.finish();
				break;
			case 3:
				Toast.makeText(AddFriInfoActivity.this,"你们已经是好友了哦", Toast.LENGTH_LONG).show();
				AddFriInfoActivity.this.finish();
				break;
			}
		};
	};
	void addFri() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERID", userId);
			json.put("RUSERID", ruserid);
			json.put("USERTALK", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();// 需要上传的数据
		String code_params = "025"; // 参数编码----认证码
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		System.out.println("myData"+myData);
	    // A null reply sends nothing to the handler, so the screen stays as it is.
	    if (myData != null) {
			try {
				JSONObject json_msg = new JSONObject(myData);
				String recode = json_msg.getString("Recode");
				// Recode "1" becomes what 1 and "3" becomes what 3; any other code is sent as what
				// 0, which handleMessage ignores.
				Message msg = mHandler.obtainMessage();
				if (recode.equals("1")) {
					msg.what = 1;
				}else if(recode.equals("3")){
					msg.what = 3;
				}
				
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 
	 * @Description 异步类
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Posts the same request as the button's thread; the outcome still reaches the screen
			// through mHandler.
			addFri();
			return null;
		}

		@Override 
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}

/*
 * Shows a login screen that fills in saved credentials and lets the user either log in or get a
 * server-issued account tied to the phone's device id. Each server call runs on a worker thread.
 * login, register and new_register post JSON through ConnectUtils.Post_Myparams, store the results
 * in the userInfo preferences, and hand UI work back to handler through message codes 288 to 292.
 * A device registration shows a popup with the issued code and password, and regHx then creates a
 * chat account using that same pair.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private ImageView btn_login_titlebar_back;
	private Button btn_reg;
	private Button btn_newreg;

	private Button btn_login;
	private EditText ed_username;
	private EditText ed_userpwd;
	private TextView tv_find_pwd;
	private RelativeLayout root_ll;
	private PopupWindow mPopupWindow;
	private TextView et_getusername;
	private TextView et_getuserpwd;
	private Button bindNow;
	private Button loginNow;
	private LinearLayout ll_login_titlebar_back;
	private LocationClient mLocationClient;

	/**
	 * Shared application object, used here to track this activity and to start the chat login
	 * after a successful login.
	 */
	MyApplication app = MyApplication.getInstance();
	SharedPreferenceUtil mSharedPreferenceUtil;

	/**
	 * Shared between threads: username and userpwd come from the inputs before login runs,
	 * usercode and userpasswd are set by register or new_register and later read by regHx, and
	 * name and pwd carry the popup values for message 292.
	 */
	String username = null;
	String userpwd = null;
	String usercode = null;
	String userpasswd = null;
	String name = null;
	String pwd = null;

	private Button login_sinna, login_qq;// 更多登陆方式：新浪微博 qq微博
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		app.addActivity(this);
		// Every read and write of id, user name, password, login flag and chat password on this
		// screen goes through this userInfo preference store.
		mSharedPreferenceUtil = new SharedPreferenceUtil(LoginActivity.this,
				"userInfo");
		root_ll = (RelativeLayout) findViewById(R.id.login_ll_root);
		btn_reg = (Button) findViewById(R.id.btn_register);
		btn_newreg = (Button) findViewById(R.id.btn_register_new);
		btn_login_titlebar_back = (ImageView) findViewById(R.id.btn_login_titlebar_back);
		ll_login_titlebar_back = (LinearLayout) findViewById(R.id.ll_login_titlebar_back);

		btn_login = (Button) findViewById(R.id.btn_login);
		ed_username = (EditText) findViewById(R.id.et_username);
		ed_userpwd = (EditText) findViewById(R.id.et_userpwd);

		ed_username.setText(mSharedPreferenceUtil.getUserName());
		ed_userpwd.setText(mSharedPreferenceUtil.getPasswd());
		tv_find_pwd = (TextView) findViewById(R.id.tv_findpwd);
		/** 设置文字的下划线 */
		tv_find_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		btn_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setNetwork is called when no network is found, but the registration thread below
				// still starts either way.
				if (isNetWorkAvaliable() == false) {
					setNetwork();
				}
				// register and regHx run in order on one worker, so usercode and userpasswd are
				// already set when regHx reads them; if registration does not succeed they keep
				// their earlier values.
				new Thread() {
					public void run() {
						register();
						regHx();
					}
				}.start();

			}
		});
		ll_login_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();

			}
		});
		btn_login_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();

			}
		});

		btn_newreg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone registration screen opens at once, while new_register runs in the
				// background and never shows the popup.
				Intent intent = new Intent(LoginActivity.this,
						RegisterPhoneActivity.class);
				startActivity(intent);
				new Thread() {
					public void run() {
						new_register();
						regHx();
					}
				}.start();
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Input is trimmed, so a whitespace-only name or password counts as empty and
				// triggers the matching toast.
				username = ed_username.getText().toString().trim();
				userpwd = ed_userpwd.getText().toString().trim();
				if ("".equals(username)) {
					Toast.makeText(LoginActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(userpwd)) {
					Toast.makeText(LoginActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The network call cannot run on the main thread; its outcome comes back only
					// as a handler message.
					new Thread() {
						public void run() {
							login();

						}
					}.start();

				}
			}
		});

		tv_find_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPwdPhone.class);
				startActivity(intent);
				// Finishing here removes the login screen from the back stack, so returning from
				// FindPwdPhone does not land on it.
				LoginActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reading in onStart picks up anything written to the preferences since onCreate, such
		// as credentials stored by register or new_register.
		ed_username.setText(mSharedPreferenceUtil.getUserName());
		ed_userpwd.setText(mSharedPreferenceUtil.getPasswd());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断该用户是否已经登陆
	 */
	private boolean isLogin() {
		return mSharedPreferenceUtil.getIsLogin();
	}

	/**
	 * Created during field initialisation on the UI thread, so messages sent from worker threads
	 * are handled on the main looper where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 291 comes from register: the popup is shown centred 200 pixels below the top
			// of root_ll, filled with the issued credentials, and btn_reg is disabled so a second
			// device registration cannot start.
			if (msg.what == 291) {
				getPopupWindowInstance();
				mPopupWindow.showAtLocation(root_ll, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
				mPopupWindow.update();
				Bundle bl = msg.getData();
				String usercode = bl.getString("usercode");
				String userpasswd = bl.getString("userpasswd");
				et_getusername.setText(usercode);
				et_getuserpwd.setText(userpasswd);
				btn_reg.setEnabled(false);
			}

			// Message 288 follows a successful login: it opens PersonInfoActivity and closes this
			// screen.
			if (msg.what == 288) {
				Intent intent = new Intent(LoginActivity.this,
						PersonInfoActivity.class);
				startActivity(intent);
				finish();

			}
			// Messages 289 and 290 are sent by login for Recode 2 and Recode 3 respectively.
			if (msg.what == 289) {
				Toast.makeText(LoginActivity.this, "该用户名不存在",
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 290) {
				Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT)
						.show();
			}
			// Message 292 reads the name and pwd fields set just before it was sent, not the
			// bundle attached to it.
			if (msg.what == 292) {
				ed_username.setText(name);
				ed_userpwd.setText(pwd);

			}
		}

	};

	private void login() {
		// getLocation starts the client without waiting, so the coordinates read next are whatever
		// MyApplication holds at this moment.
		getLocation();
		double LASTLOGINLONGITUDE = MyApplication.lontitude;
		double LASTLOGINLATITUDE = MyApplication.latitude;
		TelephonyManager telephonemanage = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String chuanhao = telephonemanage.getDeviceId();
		// JSONObject.put throws only for a NaN or infinite double; in that case the remaining keys
		// are skipped and the partial object is still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("USERCODE", username);
			json.put("USERPASSWORD", userpwd);
			json.put("USERIMEI", chuanhao);
			json.put("LASTLOGINLONGITUDE", LASTLOGINLONGITUDE);
			json.put("LASTLOGINLATITUDE", LASTLOGINLATITUDE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "002";
		// A null reply skips all handling, so no message is sent and the screen shows no feedback.
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);

		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				int reco = myDataObj.getInt("Recode");
				// On Recode 1 the server's USERID and USERCODE are stored with the typed password
				// and the login flag before loginHx runs and message 288 is sent.
				if (reco == 1) {
					String userId = myDataObj.getString("USERID");
					String uercode = myDataObj.getString("USERCODE");
					Message msg = handler.obtainMessage();
					mSharedPreferenceUtil.setId(userId);
					mSharedPreferenceUtil.setPasswd(userpwd);

					mSharedPreferenceUtil.setUserName(uercode);
					mSharedPreferenceUtil.setIsLogin(true);
					app.loginHx();
					msg.what = 288;
					handler.sendMessage(msg);
				}
				if (reco == 2) {
					Message msg = handler.obtainMessage();
					msg.what = 289;
					handler.sendMessage(msg);
				}
				if (reco == 3) {
					Message msg = handler.obtainMessage();
					msg.what = 290;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 利用用户登陆之前的手机信息进行注册
	 */
	public void register() {
		getLocation();
		double LASTLOGINLONGITUDE = MyApplication.lontitude;
		double LASTLOGINLATITUDE = MyApplication.latitude;
		TelephonyManager telephonemanage = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);

		String chuanhao = telephonemanage.getDeviceId();
		JSONObject json = new JSONObject();
		try {
			json.put("USERIMEI", chuanhao);
			json.put("USERTELTYPE", Build.MODEL);
			json.put("LASTLOGINLONGITUDE", LASTLOGINLONGITUDE);
			json.put("LASTLOGINLATITUDE", LASTLOGINLATITUDE);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data_params = json.toString();
		// The registration request uses code 001 with the device id, model and coordinates, and no
		// user name or password.
		String code_params = "001";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				int reco = myDataObj.getInt("Recode");
				// getString throws when USERID is absent, so such a reply ends in the catch
				// whatever Recode says.
				String userId = myDataObj.getString("USERID");
				if (reco == 1) {
					usercode = myDataObj.getString("USERCODE");
					userpasswd = myDataObj.getString("USERPASSWORD");
					mSharedPreferenceUtil.setId(userId);
					mSharedPreferenceUtil.setPasswd(userpasswd);
					mSharedPreferenceUtil.setUserName(usercode);

					// The issued credentials travel in the bundle because the handler fills the
					// popup from the message data.
					Message msg = handler.obtainMessage();
					msg.what = 291;
					Bundle bundle = new Bundle();
					bundle.putString("usercode", usercode);
					bundle.putString("userpasswd", userpasswd);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the same request as register and stores the same values, but sends no handler message,
	 * so no popup appears.
	 */
	public void new_register() {
		getLocation();
		double LASTLOGINLONGITUDE = MyApplication.lontitude;
		double LASTLOGINLATITUDE = MyApplication.latitude;
		TelephonyManager telephonemanage = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String chuanhao = telephonemanage.getDeviceId();
		JSONObject json = new JSONObject();
		try {
			json.put("USERIMEI", chuanhao);
			json.put("USERTELTYPE", Build.MODEL);
			json.put("LASTLOGINLONGITUDE", LASTLOGINLONGITUDE);
			json.put("LASTLOGINLATITUDE", LASTLOGINLATITUDE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "001";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				int reco = myDataObj.getInt("Recode");
				String userId = myDataObj.getString("USERID");
				if (reco == 1) {
					usercode = myDataObj.getString("USERCODE");
					userpasswd = myDataObj.getString("USERPASSWORD");

					mSharedPreferenceUtil.setId(userId);
					mSharedPreferenceUtil.setPasswd(userpasswd);
					mSharedPreferenceUtil.setUserName(usercode);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@SuppressLint("SimpleDateFormat")
	private void saveNameAndPwd(View v) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.US);
		String savePath = "/sdcard/upi/";
		String fname = sdf.format(new Date()) + ".png";
		File file = new File(savePath, fname);
		// The capture comes from the drawing cache of the root of the clicked view's hierarchy,
		// which must be enabled and built before getDrawingCache returns a bitmap.
		View view = v.getRootView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap != null) {
			File path = new File(savePath);
			if (!path.exists()) {
				// mkdirs creates the whole directory chain on first use; later saves find it
				// already present.
				path.mkdirs();
			}
			try {
				FileOutputStream out = new FileOutputStream(savePath + fname);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				Toast.makeText(LoginActivity.this, "帐户名、密码已自动保存到您的相册",
						Toast.LENGTH_SHORT).show();
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("bitmap is NULL!");
		}
		try {
			MediaStore.Images.Media.insertImage(getContentResolver(),
					bitmap, fname, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(file)));
	}

	/**
	 * The first call builds the popup; later calls dismiss the one already showing so that handler
	 * can show it again.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View popupWindow = layoutInflater.inflate(R.layout.register_popwin,
				null);
		et_getusername = (TextView) popupWindow.findViewById(R.id.et_username);
		et_getuserpwd = (TextView) popupWindow.findViewById(R.id.et_userpwd);

		loginNow = (Button) popupWindow.findViewById(R.id.btn_login_now);
		bindNow = (Button) popupWindow.findViewById(R.id.btn_bind_now);

		loginNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissed before reading the fields; the TextViews keep their text after the
				// popup closes.
				mPopupWindow.dismiss();

				name = et_getusername.getText().toString().trim();
				pwd = et_getuserpwd.getText().toString().trim();
				saveNameAndPwd(v);
				Message msg = handler.obtainMessage();
				msg.what = 292;
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("pwd", pwd);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		// Saves the same screenshot, then opens BindPhoneActivity without closing this screen.
		bindNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				saveNameAndPwd(v);
				Intent intent = new Intent(LoginActivity.this,
						BindPhoneActivity.class);
				startActivity(intent);

			}
		});

		// The window is sized to the inflated layout's content, and its views were wired above
		// before the window wraps them.
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// 注册环信
	void regHx() {
		// Runs on its own thread with a prepared Looper. Any exception is swallowed, so the chat
		// password is stored only when createAccountOnServer returns without throwing.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					EMChatManager.getInstance().createAccountOnServer(usercode,
							userpasswd);
					mSharedPreferenceUtil.setHxPasswd(usercode, userpasswd);

				} catch (Exception e) {

				}
			}
		}).start();

	}

	private void getLocation() {
		// Reuses the application's single location client; every login or registration calls start
		// on it again.
		mLocationClient = ((MyApplication) this.getApplication()).mLocationClient;
		mLocationClient.start();
		System.out.println("开始定位");
	}
}

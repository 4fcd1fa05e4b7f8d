/*
 * Runs a settings screen that keeps most options in SharedPreferences and reacts to taps. onCreate
 * reads the login flag, the saved gesture pattern and the "notTB" flag, then calls initView and
 * initEvent so that every row reports to the single onClick switch. The background-image flow runs
 * through activity results: request 10 (gallery) or 11 (camera) opens a crop with request 22 or
 * 23, and the cropped bitmap is written to a timestamped PNG whose path SetBagImage stores. The
 * version check posts in an AsyncTask, compares the reply with the installed versionName, and may
 * then offer DownloadInstall. onResume and onPause report the session to MobclickAgent.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.DataCleanUtils;
import com.torroren.mishu.utils.DownloadInstall;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_setting_titlebar_back;// 返回键的响应
	private LinearLayout ll_setting_menu;// 菜单键的响应

	private ToggleButton toggle_loadimage;// 自动下载图片
	private ToggleButton toggle_psd;// 手势密码开关

	private Button setting_clear_cache_btn;// 清除缓存按钮

	private RelativeLayout check_update_rl;// 检查升级的响应
	private RelativeLayout about_ours_rl;// 关于我们
	private RelativeLayout history_music_rl;
	private RelativeLayout history_note_rl;
	private RelativeLayout change_password_rl;// 修改密码
	private RelativeLayout user_help_rl;// 用户帮助
	private RelativeLayout mode_rl;// 环境场景模式
	RelativeLayout auto_synchronizing_rl;// 自动同步

	private Button isLoginbtn;// 是否已经登陆
	private TextView mode_tx;// 两个场景模式的提示
	private RelativeLayout xingbiao_rl;// 星标任务

	private ToggleButton toggle_auto_synchronizing;// 自动同步
	private TextView synchronous_time_tx;// 最后一次同步的时间
	private RelativeLayout update_remind_bg;// 更换提醒界面的背景

	// 首先获取Application实例
	MyApplication application = MyApplication.getInstance();
	/**
	 * Assigned when the object is built, so dialogs, toasts and intents can use this activity as
	 * their context before onCreate runs.
	 */
	Context mContext = this;
	private boolean isLogin;// 是否已经登陆

	/**
	 * Wraps the "userInfo" preferences; it is created in onCreate, so it is null until then, and
	 * login checks in onClick read the live value through it.
	 */
	SharedPreferenceUtil mPreferenceUtil;

	/**
	 * Name of the preferences file that holds the gesture pattern under LOCK_KEY; a non-null value
	 * there means a pattern is saved, and toggle_psd's listener clears this whole file.
	 */
	public static final String LOCK = "lock";
	public static final String LOCK_KEY = "lock_key";
	/**
	 * Read once in onCreate, and only whether it is null is used.
	 */
	String lockPattenString;

	/**
	 * Built lazily by initPopuptWindow on the first menu press and then kept for the life of the
	 * activity.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Reassigned to different files: "tongbu" in onCreate and "modle" in showModleAlert, whose row
	 * listeners write through whichever file it holds at that moment.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Shared by the sync toggle and the scene-mode listeners; each one reassigns it before
	 * writing, so no edit carries over between them.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Mirrors the boolean "notTB" in "tongbu", which is false when the key is absent; true means
	 * the auto-sync toggle is checked.
	 */
	boolean isTongBu = false;
	/**
	 * Formatted once in onCreate, so the last-sync label always shows the time this screen was
	 * created.
	 */
	String curTimeStr;

	/**
	 * These three paths are handed to DataCleanUtils.cleanApplicationData when the user confirms
	 * clearing the cache.
	 */
	@SuppressLint("SdCardPath")
	String filePath = "/sdcard/upi/"; // 裁剪图片保存
	String filePathCamera = "/sdcard/upi/Camera/";
	String filePathRecord = "/sdcard/upi/Record/";

	/**
	 * Kept as a field so the scene-mode row listeners can cancel the dialog that showModleAlert
	 * opened.
	 */
	AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// 将Activity添加到Application集合中，对Activity统一管理
		application.addActivity(this);

		// The login flag must be read before the button label is chosen below.
		mPreferenceUtil = new SharedPreferenceUtil(mContext, "userInfo");
		isLogin = mPreferenceUtil.getIsLogin();

		// The pattern gives the year, month and day, each followed by its Chinese unit, then a
		// 24-hour hour:minute; it feeds the "last sync time" label.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		curTimeStr = formatter.format(curDate);

		// initView must run before initEvent and before the setChecked calls below, because both
		// use the fields it fills. initEvent's listeners are already attached when those
		// setChecked calls run, so any call that changes a toggle's state fires its listener.
		initView();
		initEvent();

		// 获取密码手势数据来判断选项的状态
		lockPattenString = getSharedPreferences(LOCK, MODE_PRIVATE)
				.getString(LOCK_KEY, null);
		// Checked means no pattern is stored and unchecked means one exists; the two ifs are
		// complementary.
		if (lockPattenString != null) {
			toggle_psd.setChecked(false);
		}

		if (lockPattenString == null) {
			toggle_psd.setChecked(true);
		}
		// The label names the action that is available: "退出登录" (log out) when logged in, "登录" (log
		// in) otherwise.
		if (isLogin) {
			isLoginbtn.setText("退出登录");
		}
		if (!isLogin) {
			isLoginbtn.setText("登录");
		}

		// A "notTB" value of true checks the sync toggle and hides the last-sync label; false
		// unchecks it and shows the label with curTimeStr.
		sharedPreferences = getSharedPreferences("tongbu", MODE_PRIVATE);
		isTongBu = sharedPreferences.getBoolean("notTB", false);

		if (isTongBu == false) {
			toggle_auto_synchronizing.setChecked(false);
			synchronous_time_tx.setVisibility(View.VISIBLE);
			synchronous_time_tx.setText("最后一次同步的时间为：" + curTimeStr);

		}

		if (isTongBu == true) {
			toggle_auto_synchronizing.setChecked(true);
			synchronous_time_tx.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so that each visible period is counted as one
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each cast must match the widget type in setting_activity; findViewById returns null for an
	 * ID that layout does not contain, and initEvent would then throw.
	 */
	private void initView() {
		ll_setting_titlebar_back = (LinearLayout) findViewById(R.id.ll_setting_titlebar_back);
		ll_setting_menu = (LinearLayout) findViewById(R.id.ll_setting_menu);

		toggle_loadimage = (ToggleButton) findViewById(R.id.toggle_loadimage);
		setting_clear_cache_btn = (Button) findViewById(R.id.setting_clear_cache_btn);
		toggle_psd = (ToggleButton) findViewById(R.id.toggle_psd);

		about_ours_rl = (RelativeLayout) findViewById(R.id.about_ours_rl);
		history_music_rl = (RelativeLayout) findViewById(R.id.history_music_rl);
		history_note_rl = (RelativeLayout) findViewById(R.id.history_note_rl);
		update_remind_bg = (RelativeLayout) findViewById(R.id.update_remind_bg);

		change_password_rl = (RelativeLayout) findViewById(R.id.change_password_rl);
		user_help_rl = (RelativeLayout) findViewById(R.id.user_help_rl);
		mode_rl = (RelativeLayout) findViewById(R.id.mode_rl);
		xingbiao_rl = (RelativeLayout) findViewById(R.id.xingbiao_rl);

		mode_tx = (TextView) findViewById(R.id.mode_tx);
		synchronous_time_tx = (TextView) findViewById(R.id.synchronous_time_tx);

		toggle_auto_synchronizing = (ToggleButton) findViewById(R.id.toggle_auto_synchronizing);
		isLoginbtn = (Button) findViewById(R.id.exit_login_btn);

		check_update_rl = (RelativeLayout) findViewById(R.id.check_update_rl);
		auto_synchronizing_rl = (RelativeLayout) findViewById(R.id.auto_synchronizing_rl);

	}

	/**
	 * All rows share this activity as their click listener and are told apart by view ID in
	 * onClick; the two toggles use their own checked-change listeners.
	 */
	private void initEvent() {
		ll_setting_titlebar_back.setOnClickListener(this);
		ll_setting_menu.setOnClickListener(this);

		setting_clear_cache_btn.setOnClickListener(this);

		about_ours_rl.setOnClickListener(this);
		history_music_rl.setOnClickListener(this);
		history_note_rl.setOnClickListener(this);
		update_remind_bg.setOnClickListener(this);
		change_password_rl.setOnClickListener(this);
		user_help_rl.setOnClickListener(this);
		mode_rl.setOnClickListener(this);
		xingbiao_rl.setOnClickListener(this);
		isLoginbtn.setOnClickListener(this);
		check_update_rl.setOnClickListener(this);
		auto_synchronizing_rl.setOnClickListener(this);

		toggle_psd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checking the toggle clears the whole "lock" file, which removes the stored
				// pattern. Unchecking it opens LockSetupActivity and finishes this screen, so the
				// next visit runs onCreate again and re-reads the pattern.
				if (isChecked) {
					getSharedPreferences(LOCK, MODE_PRIVATE).edit()
							.clear().commit();
				}
				if (!isChecked) {
					Intent intent = new Intent(mContext, LockSetupActivity.class);
					startActivity(intent);
					SettingActivity.this.finish();
				}
			}

		});

		toggle_auto_synchronizing
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isChecked is stored directly under "notTB", and commit writes
						// synchronously before the label is updated.
						editor = getSharedPreferences("tongbu", MODE_PRIVATE).edit();// 获取编辑器
						editor.putBoolean("notTB", isChecked);
						editor.commit();// 提交修改

						if (isChecked == false) {
							synchronous_time_tx.setVisibility(View.VISIBLE);
							synchronous_time_tx.setText("最后一次同步的时间为："
									+ curTimeStr);

						}

						if (isChecked == true) {
							synchronous_time_tx
									.setVisibility(View.INVISIBLE);

						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// IDs with no case here do nothing.
		switch (v.getId()) {

		case R.id.ll_setting_titlebar_back:
			finish();
			break;

		case R.id.ll_setting_menu:
			// On the first press getPopupWindowInstance builds the popup. On later presses it
			// dismisses the existing popup and returns, and the next line then shows that same
			// popup again under the menu button.
			getPopupWindowInstance();
			mPopupWindow.showAsDropDown(ll_setting_menu);
			break;

		case R.id.setting_clear_cache_btn:
			Dialog alertDialog = new AlertDialog.Builder(mContext)
					.setMessage("确定要清除缓存吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The cleanup call runs on the UI thread before either toast
									// is queued.
									DataCleanUtils
											.cleanApplicationData(
													getApplicationContext(),
													filePath, filePathCamera,
													filePathRecord);
									Toast.makeText(mContext, "正在清理...",
											Toast.LENGTH_SHORT).show();
									new Thread() {
										public void run() {
											try {
												sleep(2000);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
									Toast.makeText(mContext, "清理成功",
											Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();

			break;

		case R.id.history_music_rl:
			Intent toMusic = new Intent(mContext, HistoryMusicActivity.class);
			startActivity(toMusic);

			break;

		case R.id.history_note_rl:
			Intent toNote = new Intent(mContext, HistoryRecordActivity.class);
			startActivity(toNote);

			break;

		case R.id.about_ours_rl:
			Intent toAbout = new Intent(mContext, AboutActivity.class);
			startActivity(toAbout);

			break;

		case R.id.update_remind_bg:
			// Item 0 starts the camera with its output set to remindBackground.png on external
			// storage (request 11); item 1 starts a gallery pick (request 10). onActivityResult
			// continues both flows.
			new AlertDialog.Builder(mContext)
					.setTitle("上传图片")
					.setItems(
							new String[] { "拍照上传", "上传手机中的照片" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														"remindBackground.png")));
										startActivityForResult(intent, 11);

										break;
									case 1:
										Intent intent1 = new Intent(
												Intent.ACTION_PICK);
										intent1.putExtra("return-data", true);
										intent1.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(intent1, 10);
										break;
									default:
										break;
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

								}
							}).create().show();
			break;

		case R.id.check_update_rl:
			getVersionFromServer();
			break;

		case R.id.change_password_rl:
			// Reads the preference again instead of the isLogin field, so a logout done earlier on
			// this screen is seen here.
			if (!mPreferenceUtil.getIsLogin()) {
				Toast.makeText(this, "您还没有登录，请您先登录！", Toast.LENGTH_SHORT)
						.show();
				Intent toLogin = new Intent(this, LoginActivity.class);
				startActivity(toLogin);
			} else {
				Intent resetpwdactivity = new Intent(this,
						ResetPwdactivity.class);
				startActivity(resetpwdactivity);
			}

			break;
		case R.id.user_help_rl:
			Intent toHelp = new Intent(this, HelpActivity.class);
			startActivity(toHelp);

			break;
		case R.id.mode_rl:
			showModleAlert();
			break;

		case R.id.xingbiao_rl:
			Intent toXingBiao = new Intent(this, XingBiaoRWActivity.class);
			startActivity(toXingBiao);
			break;
		case R.id.auto_synchronizing_rl:
			// Tapping the auto-sync row opens BackupData; only the toggle itself changes "notTB".
			Intent back = new Intent(this, BackupData.class);
			startActivity(back);

			break;

		case R.id.exit_login_btn:
			// When logged in, the flag is cleared and the label changed in place. Otherwise
			// LoginActivity opens and this screen finishes, so returning rebuilds the label in
			// onCreate.
			if (mPreferenceUtil.getIsLogin()) {
				mPreferenceUtil.setIsLogin(false);
				Toast.makeText(mContext, "您已经退出登录", Toast.LENGTH_SHORT).show();
				isLoginbtn.setText("登录");
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				SettingActivity.this.finish();
			}

			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes form two chains: 10 (gallery) leads to newStartPhotoZoom and crop 22,
		// which is saved through newSaveCropPhoto; 11 (camera) leads to startPhotoZoom and crop
		// 23, which is saved through saveCropPhoto.
		switch (requestCode) {

		case 10:
			@SuppressWarnings("unused")
			Uri uri = Uri.parse(IMAGE_FILE_LOCATION);
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// Only reached on RESULT_OK; data.getData() is the content URI of the picked
					// image, which becomes the crop source.
					newStartPhotoZoom(data.getData());

				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case 11:
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// This path must name the same file that the camera intent in onClick was
					// given as EXTRA_OUTPUT.
					File picture = new File(Environment
							.getExternalStorageDirectory()
							+ "/remindBackground.png");
					startPhotoZoom(Uri.fromFile(picture));

				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}

			break;

		case 22:
			// A null result intent is treated as a cancelled crop.
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			} else {
				String infaceId = "011";
				newSaveCropPhoto(data, infaceId);
			}

			break;
		case 23:
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			} else {
				String infaceId = "011";
				saveCropPhoto(data, infaceId);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提示窗
	 * 
	 * @param Tile
	 * @param M_Message
	 */
	private void showTip(String Tile, String M_Message) {
		// One-button dialog whose button only closes it.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(Tile)
				.setMessage(M_Message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Any PackageManager exception propagates to the caller; getVersionFromServer catches it and
	 * shows no dialog in that case.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	private void showModleAlert() {

		// show() runs before setContentView so that the custom layout replaces the dialog's
		// default content instead of being overwritten when the dialog is first shown.
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();

		// 设置窗口的内容页面
		window.setContentView(R.layout.scenemodealert);

		RelativeLayout scene_modea_normol = (RelativeLayout) window
				.findViewById(R.id.scene_modea_normol);
		RelativeLayout scene_modea_work = (RelativeLayout) window
				.findViewById(R.id.scene_modea_work);

		final TextView scene_modea_normol_tx = (TextView) window
				.findViewById(R.id.scene_modea_normol_tx);

		final TextView scene_modea_work_tx = (TextView) window
				.findViewById(R.id.scene_modea_work_tx);

		sharedPreferences = getSharedPreferences("modle", MODE_PRIVATE);
		// The "type" key defaults to 1. A value of 1 shows the work-mode marker and 2 shows the
		// normal-mode marker; any other value leaves both as the layout set them.
		int modelStyle = sharedPreferences.getInt("type", 1);
		if (modelStyle == 1) {
			scene_modea_normol_tx.setVisibility(View.INVISIBLE);
			scene_modea_work_tx.setVisibility(View.VISIBLE);
		}
		if (modelStyle == 2) {
			scene_modea_normol_tx.setVisibility(View.VISIBLE);
			scene_modea_work_tx.setVisibility(View.INVISIBLE);
		}

		// Picking normal mode stores 2 and picking work mode stores 1, the same values read above.
		// mode_tx is only set in these listeners, so when the screen opens its text comes from the
		// layout.
		scene_modea_normol.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onClick(View v) {

				scene_modea_normol_tx.setVisibility(View.VISIBLE);
				scene_modea_work_tx.setVisibility(View.INVISIBLE);

				editor = sharedPreferences.edit();

				editor.putInt("type", 2);
				editor.commit();

				mode_tx.setText("正常模式  提示音 + 语音播报");
				if (dlg != null) {
					dlg.cancel();
				}

			}
		});
		scene_modea_work.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onClick(View v) {

				scene_modea_normol_tx.setVisibility(View.INVISIBLE);
				scene_modea_work_tx.setVisibility(View.VISIBLE);

				mode_tx.setText("工作模式  提示音");

				sharedPreferences = getSharedPreferences("modle", MODE_PRIVATE);

				editor = sharedPreferences.edit();

				editor.putInt("type", 1);
				editor.commit();

				if (dlg != null) {
					dlg.cancel();
				}

			}
		});

	}

	/**
	 * 从服务器获取最新的版本
	 */
	String version, downLoadAddrsee;

	/**
	 * The background step builds {"USERIMEI": MyAppData.PhoneIMEI} and returns the raw reply from
	 * ConnectUtils.Post_Myparams. onPostExecute runs on the UI thread, parses "VersionCode" and
	 * "VersionFile" into fields, and compares them with the installed versionName.
	 */
	private void getVersionFromServer() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "042";
				String myData = ConnectUtils.Post_Myparams(data_params,
						code_params);

				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// A null reply shows nothing. A reply that lacks either key throws
					// JSONException, which is logged, so no dialog appears.
					if (result != null) {

						JSONObject json = new JSONObject(result);
						version = json.getString("VersionCode");
						downLoadAddrsee = json.getString("VersionFile");

						try {
							String versionLoc = getVersionName().trim();
							String Tile = "检查提示"; 

							String Meage;
							// The check is exact string equality with the trimmed local name. With
							// "1.2" on both sides the up-to-date tip appears; any difference, such
							// as "1.3" against "1.2", offers the update.
							if (version.equals(versionLoc)) {
								Meage = "当前为最新的版本!版本号:" + version;
								showTip(Tile, Meage);
							} else {
								Meage = "有最新的版本" + version + ",是否更新？";
								showAPKTip(Tile, Meage);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * The upgrade button passes downLoadAddrsee to DownloadInstall, so this dialog is only
	 * meaningful after getVersionFromServer has filled that field.
	 */
	private void showAPKTip(String Tile, String M_Message) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(Tile)
				.setMessage(M_Message)
				.setPositiveButton("马上升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DownloadInstall di = new DownloadInstall(
										mContext);
								di.execute(downLoadAddrsee);
							}
						})
				.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * A non-null popup is dismissed and nothing is built; only the first call inflates the menu.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * 弹框
	 */
	private void initPopuptWindow() {
		// 获取自定义布局文件menu_popwindow的视图
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.menu_popwindow, null);

		// Each menu row starts its activity and then dismisses the popup. The settings row starts
		// a new SettingActivity on top of this one.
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

			@Override
			public void onClick(View v) {
				Intent toHome = new Intent(SettingActivity.this,
						MainActivity.class);
				startActivity(toHome);
				mPopupWindow.dismiss();
			}
		});

		menu_remaid_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toRemaid = new Intent(SettingActivity.this,
						NewRemindActivity.class);
				startActivity(toRemaid);
				mPopupWindow.dismiss();
			}
		});

		menu_activity_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toQunzu = new Intent(SettingActivity.this,
						QunZuActivity.class);
				startActivity(toQunzu);
				mPopupWindow.dismiss();
			}
		});

		menu_friend_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toFriend = new Intent(SettingActivity.this,
						MyFriendActivity.class);
				startActivity(toFriend);
				mPopupWindow.dismiss();
			}
		});
		menu_calendar_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toCalendar = new Intent(SettingActivity.this, MyCalendarActivity.class);
				startActivity(toCalendar);
				mPopupWindow.dismiss();
			}
		});

		menu_notes_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toNote = new Intent(SettingActivity.this,
						NoteActivity.class);
				startActivity(toNote);
				mPopupWindow.dismiss();
			}
		});

		menu_setting_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toSetting = new Intent(SettingActivity.this,
						SettingActivity.class);
				startActivity(toSetting);
				mPopupWindow.dismiss();
			}
		});

		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(popupWindow, 380,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

	}

	/**
	 * 设置提示页面背景
	 */
	private SharedPreferences mySharedPreferences;
	public static Drawable remindBackGroundDrawable;

	/**
	 * Decodes at full resolution through the content resolver. It returns null for a missing file,
	 * and also when decodeStream cannot decode the stream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private static String IMAGE_FILE_LOCATION = "file:///sdcard/upi/temp.jpg";
	/**
	 * Set by newStartPhotoZoom to remindBackground.png and passed to the crop as EXTRA_OUTPUT;
	 * newSaveCropPhoto later reads the cropped image back from this URI instead of from the result
	 * intent.
	 */
	Uri imageUri;

	@SuppressLint("SdCardPath")
	private void newStartPhotoZoom(Uri uri) {

		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "remindBackground.png"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, 22);
	}

	/**
	 * Asks for a 9:16 crop scaled to 300x400 with return-data true, so the cropped bitmap comes
	 * back in the "data" extra for request 23.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 23);
	}

	String MyImagePath;

	@SuppressWarnings("deprecation")
	private void newSaveCropPhoto(Intent data, String infaceId) {
		// Reads the crop output from imageUri. A null imageUri shows the error toast; a bitmap
		// that cannot be decoded does nothing.
		if (imageUri != null) {
			Bitmap bitmap = decodeUriAsBitmap(imageUri);
			if (bitmap != null) {

				String path = Environment.getExternalStorageDirectory()
						+ "/upi/";

				File dirname = new File(path);
				// mkdir creates only the last path level, so this relies on the external storage
				// root already existing.
				if (!dirname.isDirectory()) {
					dirname.mkdir();
				}
				Calendar myc = Calendar.getInstance();
				String dateYear = String.valueOf(myc.get(Calendar.YEAR));
				String dateMonth = String.valueOf(myc.get(Calendar.MONTH) + 1);
				String mDay = String.valueOf(myc.get(Calendar.DAY_OF_MONTH));
				String mHour = String.valueOf(myc.get(Calendar.HOUR_OF_DAY));
				String mMinute = String.valueOf(myc.get(Calendar.MINUTE));
				String mSecond = String.valueOf(myc.get(Calendar.SECOND));

				// The fields are joined without padding. For example, month 3, day 5 and the time
				// 14:07:09 append "3514709" after the year.
				String imageName = new StringBuilder()
						.append(String.valueOf(dateYear)).append(dateMonth)
						.append(mDay).append(mHour).append(mMinute)
						.append(mSecond).toString();

				MyImagePath = Environment.getExternalStorageDirectory()
						+ "/upi/" + imageName + ".png";
				File myimage = new File(MyImagePath);

				try {
					myimage.createNewFile();
					FileOutputStream fOut = new FileOutputStream(myimage);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Reached whether or not the write above threw, so the stored path may name an
				// incomplete file.
				SetBagImage(mContext, MyImagePath, infaceId);

			}
		} else {
			Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("SdCardPath")
	private void saveCropPhoto(Intent data, String infaceId) {
		// The bitmap comes from the "data" extra, which exists because startPhotoZoom set
		// return-data to true.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = (Bitmap) extras.getParcelable("data");
			if (bitmap != null) {

				String path = Environment.getExternalStorageDirectory()
						+ "/upi/";

				File dirname = new File(path);
				if (!dirname.isDirectory()) {
					dirname.mkdir();
				}
				Calendar myc = Calendar.getInstance();
				String dateYear = String.valueOf(myc.get(Calendar.YEAR));
				String dateMonth = String.valueOf(myc.get(Calendar.MONTH) + 1);
				String mDay = String.valueOf(myc.get(Calendar.DAY_OF_MONTH));
				String mHour = String.valueOf(myc.get(Calendar.HOUR_OF_DAY));
				String mMinute = String.valueOf(myc.get(Calendar.MINUTE));
				String mSecond = String.valueOf(myc.get(Calendar.SECOND));

				String imageName = new StringBuilder()
						.append(String.valueOf(dateYear)).append(dateMonth)
						.append(mDay).append(mHour).append(mMinute)
						.append(mSecond).toString();

				MyImagePath = Environment.getExternalStorageDirectory()
						+ "/upi/" + imageName + ".png";
				File myimage = new File(MyImagePath);

				try {
					myimage.createNewFile();
					FileOutputStream fOut = new FileOutputStream(myimage);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				SetBagImage(mContext, MyImagePath, infaceId);
			}
		} else {
			Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when both dimensions fit.
	 * For example, 1000x3000 against 500x500 gives width ratio 2 and height ratio 6, so the result
	 * is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight. Because inSampleSize is then set to
		// 1, the second decode returns the full-size bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = 1;

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 设置提醒背景
	 * 
	 * @param context
	 * @param imagePath
	 * @param interfaceId
	 */
	public void SetBagImage(Context context, String imagePath,
			String interfaceId) {
		// Saves the image path under "picPath" in this activity's "RemainBackGround" preferences
		// with a synchronous commit, then confirms with a toast.
		mySharedPreferences = getSharedPreferences("RemainBackGround", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("picPath", imagePath);
		editor.commit();
		Toast.makeText(this, "提醒页面更新背景成功", Toast.LENGTH_SHORT).show();

	}

}

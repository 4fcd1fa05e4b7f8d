/*
 * Profile screen that loads the user's details from the server with request code 010. It shows
 * avatar, nickname, signature, gender, bound phone, photos and a voice list. getMsg runs on every
 * onResume and after a successful upload; it replaces the fields and lists, then redraws the
 * views, so returning from any other screen refreshes the page. Edits to nickname, signature and
 * gender come back through onActivityResult and update the labels at once. A picked image goes to
 * upLoadImage, which copies it to a local file, uploads it with request code 011 and then calls
 * getMsg.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.Constants;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.UpLoadImg;
import com.torroren.mishu.vo.PersonPhotoInfo;
import com.torroren.mishu.vo.PersonVoice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：头像、昵称、签名、性别、手机、照片、声音
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by the nickname, signature and gender screens; onActivityResult tells their results
	 * apart by result code, not by this value.
	 */
	private static final int REQUEST_EDIT = 1;// 修改昵称、签名、性别
	/**
	 * Used for the camera screen, the gallery picker and the add-photo button alike.
	 */
	private static final int REQUEST_IMAGE = 10;// 选择照片或头像
	private static final int REQUEST_WALLPAGER = 11;// 更换壁纸
	private static final String CODE_UPLOAD = "011";// 上传照片，最新的一张为头像

	MyApplication app = MyApplication.getInstance();
	/**
	 * The activity itself, used as the context inside anonymous listeners and tasks.
	 */
	Context mContext = this;
	SharedPreferenceUtil mPreferenceUtil;
	private DisplayImageOptions options;

	private LinearLayout ll_personinfo_back;// 返回
	private LinearLayout personinfo_head_ll;// 头部，显示壁纸
	private ImageView personinfo_avatar_iv;// 头像
	private RelativeLayout personinfo_nickname_rl, personinfo_signature_rl, personinfo_gender_rl, personinfo_phone_rl;
	private TextView personinfo_nickname_tv, personinfo_signature_tv, personinfo_gender_tv, personinfo_phone_tv;
	private LinearLayout personinfo_photos_ll;// 照片
	private Button personinfo_addphoto_btn;// 添加照片
	private RelativeLayout personinfo_myvoice_rl, personinfo_morevoice_rl, personinfo_recordvoice_rl;// 声音
	private Button personinfo_exit_btn;// 退出登录

	/**
	 * Read once in onCreate from the userInfo preferences and sent with every request.
	 */
	String userId;
	String userPic, userNick, signature, phone;
	/**
	 * gender is 1 for male, 2 for female and anything else unset, as showGender maps it; isbind is
	 * 1 when a phone is bound.
	 */
	int gender, isbind;
	/**
	 * Voice entries from the last getMsg, handed to VoiceMoreActivity through the static
	 * Constants.list rather than the intent.
	 */
	List<PersonVoice> list = new ArrayList<PersonVoice>();
	/**
	 * Photos from the last getMsg in server order; addImage uses the same indexes for the detail
	 * screen.
	 */
	List<PersonPhotoInfo> personPhotoInfos = new ArrayList<PersonPhotoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfoactivity);
		app.addActivity(this);
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		userId = mPreferenceUtil.getId();
		// One option set for the avatar and every photo. The default avatar drawable is shown
		// while loading, for an empty address and on failure. Images are cached in memory and on
		// disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.person_info_avatar)
				.showImageForEmptyUri(R.drawable.person_info_avatar).showImageOnFail(R.drawable.person_info_avatar)
				.cacheInMemory().cacheOnDisc().build();
		initViews();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads from the server each time the screen returns to the front, which is how changes
		// made on other screens appear here.
		getMsg();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		ll_personinfo_back = (LinearLayout) findViewById(R.id.ll_personinfo_back);
		personinfo_head_ll = (LinearLayout) findViewById(R.id.personinfo_head_ll);
		// Needs personinfo_head_ll, so it must come after that lookup.
		showWallpager();
		personinfo_avatar_iv = (ImageView) findViewById(R.id.personinfo_avatar_iv);
		personinfo_nickname_rl = (RelativeLayout) findViewById(R.id.personinfo_nickname_rl);
		personinfo_signature_rl = (RelativeLayout) findViewById(R.id.personinfo_signature_rl);
		personinfo_gender_rl = (RelativeLayout) findViewById(R.id.personinfo_gender_rl);
		personinfo_phone_rl = (RelativeLayout) findViewById(R.id.personinfo_phone_rl);
		personinfo_nickname_tv = (TextView) findViewById(R.id.personinfo_nickname_tv);
		personinfo_signature_tv = (TextView) findViewById(R.id.personinfo_signature_tv);
		personinfo_gender_tv = (TextView) findViewById(R.id.personinfo_gender_tv);
		personinfo_phone_tv = (TextView) findViewById(R.id.personinfo_phone_tv);
		personinfo_photos_ll = (LinearLayout) findViewById(R.id.personinfo_photos_ll);
		personinfo_addphoto_btn = (Button) findViewById(R.id.personinfo_addphoto_btn);
		personinfo_myvoice_rl = (RelativeLayout) findViewById(R.id.personinfo_myvoice_rl);
		personinfo_morevoice_rl = (RelativeLayout) findViewById(R.id.personinfo_morevoice_rl);
		personinfo_recordvoice_rl = (RelativeLayout) findViewById(R.id.personinfo_recordvoice_rl);
		personinfo_exit_btn = (Button) findViewById(R.id.personinfo_exit_btn);
	}

	private void initEvent() {
		ll_personinfo_back.setOnClickListener(this);
		personinfo_head_ll.setOnClickListener(this);
		personinfo_avatar_iv.setOnClickListener(this);
		personinfo_nickname_rl.setOnClickListener(this);
		personinfo_signature_rl.setOnClickListener(this);
		personinfo_gender_rl.setOnClickListener(this);
		personinfo_phone_rl.setOnClickListener(this);
		personinfo_addphoto_btn.setOnClickListener(this);
		personinfo_myvoice_rl.setOnClickListener(this);
		personinfo_morevoice_rl.setOnClickListener(this);
		personinfo_recordvoice_rl.setOnClickListener(this);
		personinfo_exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_personinfo_back:
			finish();
			break;
		case R.id.personinfo_head_ll:
			startActivityForResult(new Intent(mContext, ChangeWallpagerActivity.class), REQUEST_WALLPAGER);
			break;
		case R.id.personinfo_avatar_iv:// 更换头像：拍照或从相册选择
			new AlertDialog.Builder(mContext).setTitle("上传头像")
					.setItems(new String[] { "拍照", "上传手机中的照片" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 opens ImageHeadActivity and item 1 opens the gallery; both
							// report back under REQUEST_IMAGE.
							if (which == 0) {
								startActivityForResult(new Intent(mContext, ImageHeadActivity.class), REQUEST_IMAGE);
							} else {
								pickImage(REQUEST_IMAGE);
							}
						}
					}).setNegativeButton("取消", null).create().show();
			break;
		case R.id.personinfo_nickname_rl:
			Intent toNickName = new Intent(mContext, PerInfoEditNickNameActivity.class);
			toNickName.putExtra("name", userNick);
			startActivityForResult(toNickName, REQUEST_EDIT);
			break;
		case R.id.personinfo_signature_rl:
			Intent toSignature = new Intent(mContext, PerInfoModifySignatureActivity.class);
			toSignature.putExtra("signature", signature);
			startActivityForResult(toSignature, REQUEST_EDIT);
			break;
		case R.id.personinfo_gender_rl:
			Intent toGender = new Intent(mContext, PerInfo_Modify_Gender_Activity.class);
			toGender.putExtra("gender", gender);
			startActivityForResult(toGender, REQUEST_EDIT);
			break;
		case R.id.personinfo_phone_rl:// 已绑定则解绑，否则绑定
			// Uses isbind from the last getMsg. Before the first reply it is still 0, so the bind
			// screen opens.
			if (isbind == 1) {
				startActivity(new Intent(mContext, RemoveBindPhoneActivity.class));
			} else {
				startActivity(new Intent(mContext, BindPhoneActivity.class));
			}
			break;
		case R.id.personinfo_addphoto_btn:
			pickImage(REQUEST_IMAGE);
			break;
		case R.id.personinfo_myvoice_rl:
			startActivity(new Intent(mContext, MySelfVoiceActivity.class));
			break;
		case R.id.personinfo_morevoice_rl:
			// The list is handed over through a static field, so it must be assigned before the
			// screen starts.
			Constants.list = list;
			startActivity(new Intent(mContext, VoiceMoreActivity.class));
			break;
		case R.id.personinfo_recordvoice_rl:
			startActivity(new Intent(mContext, RecordVoiceActivity.class));
			break;
		case R.id.personinfo_exit_btn:
			// Only the login flag is cleared before the screen closes.
			mPreferenceUtil.setIsLogin(false);
			Toast.makeText(mContext, "您已经退出登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for an app that can pick an image from external media; the chosen Uri comes back as
	 * data.getData().
	 */
	private void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the null-data return, so the wallpaper refreshes even when the result
		// carries no Intent.
		if (requestCode == REQUEST_WALLPAGER && resultCode == RESULT_OK) {
			showWallpager();
		}
		if (data == null) {
			return;
		}
		// Switches on the result code. Codes 1, 2 and 3 carry the new nickname, signature and
		// gender. RESULT_OK (-1) with a Uri is a picked image. E.g. result code 3 with extra sex 2
		// sets gender to 2 and the label to 女.
		switch (resultCode) {
		case 1:// 昵称
			userNick = data.getStringExtra("nickname");
			personinfo_nickname_tv.setText(userNick);
			break;
		case 2:// 签名
			signature = data.getStringExtra("signature");
			personinfo_signature_tv.setText(signature);
			break;
		case 3:// 性别
			gender = data.getIntExtra("sex", 0);
			showGender();
			break;
		case RESULT_OK:// 选好的图片
			if (data.getData() != null) {
				upLoadImage(data.getData());
			}
			break;
		default:
			break;
		}
	}

	private void showWallpager() {
		// Draws the application's wallpaper at app.mWallpagerPosition as the header background.
		personinfo_head_ll.setBackgroundDrawable(new BitmapDrawable(app.getWallpager(app.mWallpagerPosition)));
	}

	private void showGender() {
		switch (gender) {
		case 1:
			personinfo_gender_tv.setText("男");
			break;
		case 2:
			personinfo_gender_tv.setText("女");
			break;
		default:
			personinfo_gender_tv.setText("未设置");
			break;
		}
	}

	/**
	 * 把选好的图片复制到 /upi/ 下，再上传
	 */
	private void upLoadImage(final Uri uri) {
		// Copy and upload run in the background. Each copy is a new file named by the current time
		// in milliseconds, so repeated uploads don't overwrite one another.
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					File dir = new File(Environment.getExternalStorageDirectory() + "/upi/");
					// mkdirs also creates any missing parent directories.
					if (!dir.isDirectory()) {
						dir.mkdirs();
					}
					File file = new File(dir, System.currentTimeMillis() + ".jpg");
					InputStream in = getContentResolver().openInputStream(uri);
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.close();
					// The upload starts only after both streams are closed, so the file is
					// complete; on any IOException the result stays null.
					result = UpLoadImg.SocketMyPic(file.getPath(), userId, CODE_UPLOAD);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Counts as success only when the reply parses and Recode is 1. A null reply,
					// bad JSON or any other code all fall through to the failure toast.
					if (result != null && new JSONObject(result).getInt("Recode") == 1) {
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
						getMsg();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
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
				JSONObject mJsonObject = new JSONObject();
				try {
					// The request body is the user id plus the device IMEI from MyAppData.
					mJsonObject.put("USERID", userId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "010";
				return ConnectUtils.Post_Myparams(data_params, code_params);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// A null reply or a Recode other than 1 leaves the screen as it was.
					if (json.getInt("Recode") != 1) {
						return;
					}
					userPic = json.optString("USERPIC");
					userNick = json.optString("USERNICK");
					gender = json.optInt("USERSEX");
					signature = json.optString("USERDESC");
					phone = json.optString("USERTEL");
					isbind = json.optInt("IS_TEL");
					// The gender is also saved to the userInfo preferences.
					mPreferenceUtil.setGender(gender);

					// New lists replace the old ones instead of appending, so repeated refreshes
					// don't duplicate entries; a missing mp3list or piclist leaves an empty list.
					list = new ArrayList<PersonVoice>();
					JSONArray array = json.optJSONArray("mp3list");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject detail = array.getJSONObject(i);
							PersonVoice personVoice = new PersonVoice();
							personVoice.setVoiceId(detail.optString("SPEECHID"));
							personVoice.setVoiceCategory(detail.optString("SPEECHMODELNAME"));
							personVoice.setVoiceName(detail.optString("SPEECHNAME"));
							personVoice.setVoicePath(detail.optString("SPEECHFILE"));
							personVoice.setVoiceTime(detail.optString("addtime"));
							list.add(personVoice);
						}
					}
					personPhotoInfos = new ArrayList<PersonPhotoInfo>();
					JSONArray picArray = json.optJSONArray("piclist");
					if (picArray != null) {
						for (int i = 0; i < picArray.length(); i++) {
							JSONObject pic = picArray.getJSONObject(i);
							PersonPhotoInfo personPhotoInfo = new PersonPhotoInfo();
							personPhotoInfo.setId(pic.optString("PHOTOID"));
							personPhotoInfo.setName(pic.optString("PHOTONAME"));
							personPhotoInfo.setPath(pic.optString("PHOTOFILE"));
							personPhotoInfos.add(personPhotoInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the views are not touched, though the fields already read
					// above keep their new values.
					return;
				}
				// Views are updated only after all parsing has succeeded.
				ImageLoader.getInstance().displayImage(userPic, personinfo_avatar_iv, options);
				personinfo_nickname_tv.setText(userNick);
				personinfo_signature_tv.setText(signature);
				showGender();
				// The number is shown only when IS_TEL is 1.
				personinfo_phone_tv.setText(isbind == 1 ? phone : "未绑定");
				addImage();
			}
		});
	}

	/**
	 * 显示照片，点击查看或删除
	 */
	private void addImage() {
		// Each thumbnail is 145 by 145 pixels, and 6 pixels of right padding make the gap between
		// them.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(145, 145);
		// Cleared first because getMsg can call this many times.
		personinfo_photos_ll.removeAllViews();
		for (int i = 0; i < personPhotoInfos.size(); i++) {
			// A final copy of i for the listener. The listener reads the personPhotoInfos field at
			// tap time, so it sees the list as it is then.
			final int index = i;
			ImageView imageView = new ImageView(mContext);
			imageView.setPadding(0, 0, 6, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toPhotoDetail = new Intent(mContext, PerInfoPhotoDetailActivity.class);
					// Sends the index together with that photo's path and id.
					toPhotoDetail.putExtra("position", index);
					toPhotoDetail.putExtra("photoUrl", personPhotoInfos.get(index).getPath());
					toPhotoDetail.putExtra("photoId", personPhotoInfos.get(index).getId());
					startActivity(toPhotoDetail);
				}
			});
			ImageLoader.getInstance().displayImage(personPhotoInfos.get(i).getPath(), imageView, options);
			personinfo_photos_ll.addView(imageView, i, params);
		}
	}
}

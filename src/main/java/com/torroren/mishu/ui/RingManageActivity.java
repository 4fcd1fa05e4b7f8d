/*
 * Settings screen for a reminder's ring and ring mode. Each time it opens, the "isLoop"
 * preferences are reset to type 2 with isRepeat true. The prompt row opens the system ringtone
 * picker. The broadcast row opens a dialog with three sources, whose results return under request
 * codes 14 and 15. The model and repeat rows open a dialog that writes type 2 (continuous) or 1
 * (once). Every pick lands in the static localMp3Path and localMp3Name, and leaving the screen by
 * back key or title bar returns localMp3Name as the result. The menu button shows a navigation
 * popup.
 */
package com.torroren.mishu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 铃声管理页面
 */
public class RingManageActivity extends BaseActivity {
	private RelativeLayout rl_prompt, rl_repeat, rl_broadcast, rl_model;
	private TextView tv_prompt,tv_repeat,tv_broadcast,tv_model;
	private LinearLayout ll_ringmanage_menu, ringmanger_ll_root,ll_ringmanage_titlebar_back;
	private PopupWindow mPopupWindow;
	/**
	 * Request code for the system ringtone picker. The sound-source screens use the literals 14
	 * and 15 instead.
	 */
	private static final int ALARM_RINGTONE_PICKED = 3;
	// 选中的提示铃声Uri
	private Uri myUri = null;
	private Button ringlocation_btn, ringcloud_btn;
	SharedPreferences sharedPreferences;
	/**
	 * Static, so the picked ring outlives this activity instance and can be read by other classes
	 * without going through the result intent.
	 */
	public static Uri localMp3Path = null;
	public static String localMp3Name;
	private int CloudMp3TypeId = 0;
	/**
	 * Shared by every dialog method. Each call replaces it, so the click handlers cancel whichever
	 * dialog was opened last.
	 */
	AlertDialog dlg;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringmanageactivity);
		// localMp3Path/localMp3Name hold the editor's ring (the editors reset or preload them), so
		// backing out without a pick keeps it.
		mContext = this;
		sharedPreferences = getSharedPreferences("isLoop", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		//默认选择循环闹钟
		editor.putInt("type", 2);
        editor.putBoolean("isRepeat", true);
        // commit() writes synchronously, so showRepeatAlert sees type 2 on first open. Because
        // this runs on every create, a mode chosen on an earlier visit is overwritten.
        editor.commit();
		initViews();
		initEvent();
		// The "classes" extra defaults to 0 and is only forwarded to the online music screen.
		classes = getIntent().getIntExtra("classes", 0);
	}
	/**
	 * A touch on the activity closes the menu and drops the instance, so the next menu click
	 * builds a fresh popup.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
		return super.onTouchEvent(event);
	}
	Context mContext;
	int classes;

	public void onResume() {
		super.onResume();
		// Umeng analytics session timing, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		ringmanger_ll_root=(LinearLayout) findViewById(R.id.ringmanger_ll_root);
		ll_ringmanage_titlebar_back = (LinearLayout) findViewById(R.id.ll_ringmanage_titlebar_back);
		ll_ringmanage_menu = (LinearLayout) findViewById(R.id.ll_ringmanage_menu);
		rl_prompt = (RelativeLayout) findViewById(R.id.rl_prompt);
		rl_repeat = (RelativeLayout) findViewById(R.id.rl_repeat);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_repeat = (TextView) findViewById(R.id.tv_repeat);
		rl_broadcast=(RelativeLayout) findViewById(R.id.rl_broadcast);
		tv_broadcast=(TextView) findViewById(R.id.tv_broadcast);
		rl_model=(RelativeLayout) findViewById(R.id.rl_model);
		tv_model=(TextView) findViewById(R.id.tv_model);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before the default handling finishes the activity, so the caller gets
		// the picked name. With nothing picked it is the editor's own ring name.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("localMp3Name", localMp3Name);
			setResult(Activity.RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initEvent() {
		ll_ringmanage_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the same result as the back key, but has to call finish() itself.
				Intent intent = new Intent();
				intent.putExtra("localMp3Name", localMp3Name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		ll_ringmanage_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On first use this builds the popup. If one already exists it is dismissed and
				// then shown again here, so a second click re-anchors the menu rather than closing
				// it.
				getPopupWindowInstance();
				mPopupWindow.showAsDropDown(ll_ringmanage_menu);
			}
		});

		rl_prompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickAlarmRingtone();
			}
		});
		
		rl_broadcast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMucisAlert();
			}
		});
		rl_model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRepeatAlert();
			}
		});
		
		// 循环次数/模式
		rl_repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRepeatAlert();
			}
		});
	}
	private void showRepeatAlert() {
		// The dialog is shown before its window receives the custom layout, and all views are then
		// looked up in that window.
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.musicrepeat_popwindow);
		RelativeLayout repeat_modea_normol = (RelativeLayout) window.findViewById(R.id.repeat_modea_normol);
		RelativeLayout repeat_modea_work = (RelativeLayout) window.findViewById(R.id.repeat_modea_work);
		final TextView repeat_modea_normol_tx = (TextView) window.findViewById(R.id.repeat_modea_normol_tx);
		final TextView repeat_modea_work_tx = (TextView) window.findViewById(R.id.repeat_modea_work_tx);
		// Type 2 marks the normal row and type 1 the work row. Any other value leaves both marks
		// as the layout defines them.
		int repeatType = sharedPreferences.getInt("type", 2);
		if (repeatType == 2) {
			repeat_modea_normol_tx.setVisibility(View.VISIBLE);
			repeat_modea_work_tx.setVisibility(View.INVISIBLE);
		}
		if (repeatType == 1) {
			repeat_modea_normol_tx.setVisibility(View.INVISIBLE);
			repeat_modea_work_tx.setVisibility(View.VISIBLE);
		}
		repeat_modea_normol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repeat_modea_normol_tx.setVisibility(View.VISIBLE);
				repeat_modea_work_tx.setVisibility(View.INVISIBLE);
				// The tv_model label changes only after a choice made here. Nothing sets it from
				// the stored value when the screen opens.
				tv_model.setText("持续响铃");
				editor.putInt("type", 2);
				editor.commit();
				if (dlg != null) {
					dlg.cancel();
				}

			}
		});
		repeat_modea_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repeat_modea_normol_tx.setVisibility(View.INVISIBLE);
				repeat_modea_work_tx.setVisibility(View.VISIBLE);
				tv_model.setText("只响一次");
				editor.putInt("type", 1);
				editor.commit();
				if (dlg != null) {
					dlg.cancel();
				}

			}
		});
	}
	
	
	private void showMucisAlert() {
		// Offers three sources. The own-voice and local-file screens both return under 14, so
		// onActivityResult handles their results the same way.
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.ringpopupwindow);
		ringlocation_btn = (Button) window.findViewById(R.id.ringlocation_btn);
		ringcloud_btn = (Button) window.findViewById(R.id.ringcloud_btn);
		Button myself_music_btn = (Button) window.findViewById(R.id.myself_music_btn);
		myself_music_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toMy = new Intent(RingManageActivity.this,MySelfVoiceActivity.class);
				startActivityForResult(toMy, 14);
				if (dlg != null) {
					dlg.cancel();
				}
			}
		});
		ringlocation_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RingManageActivity.this,RingManagerLocationMP3Activity.class);
				startActivityForResult(intent, 14);
				if (dlg != null) {
					dlg.cancel();
				}
			}
		});
		ringcloud_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toCloudMp3 = new Intent(RingManageActivity.this, MusicOnLineClassesDetailActivity.class);
				// Forwards the category this activity itself received, 0 if none was passed.
				toCloudMp3.putExtra("classes", classes);
				startActivityForResult(toCloudMp3, 15);
				if (dlg != null) {
					dlg.cancel();
				}
			}
		});
	}

	/**
	 * Uses the same "type" key and values as showRepeatAlert, but hides the unchosen mark with
	 * GONE, which also removes its space from the layout.
	 */
	private void showModleAlert() {
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.scenemodealert);
		RelativeLayout scene_modea_normol = (RelativeLayout) window.findViewById(R.id.scene_modea_normol);
		RelativeLayout scene_modea_work = (RelativeLayout) window.findViewById(R.id.scene_modea_work);
		final TextView scene_modea_normol_tx = (TextView) window.findViewById(R.id.scene_modea_normol_tx);
		final TextView scene_modea_work_tx = (TextView) window.findViewById(R.id.scene_modea_work_tx);
		int repeatType = sharedPreferences.getInt("type", 2);
		if (repeatType == 2) {
			scene_modea_normol_tx.setVisibility(View.VISIBLE);
			scene_modea_work_tx.setVisibility(View.GONE);
		}
		if (repeatType == 1) {
			scene_modea_normol_tx.setVisibility(View.GONE);
			scene_modea_work_tx.setVisibility(View.VISIBLE);
		}
		scene_modea_normol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scene_modea_normol_tx.setVisibility(View.VISIBLE);
				scene_modea_work_tx.setVisibility(View.GONE);
				tv_model.setText("持续响铃");
				editor.putInt("type", 2);
				editor.commit();
				if (dlg != null) {
					dlg.cancel();
				}
			}
		});
		scene_modea_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scene_modea_normol_tx.setVisibility(View.GONE);
				scene_modea_work_tx.setVisibility(View.VISIBLE);
				tv_model.setText("只响一次");
				editor.putInt("type", 1);
				editor.commit();
				if (dlg != null) {
					dlg.cancel();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A source screen must return both "localMp3Path" and "localMp3Name". The name goes into
		// the broadcast label and the static fields, replacing any earlier pick from either the
		// picker or another source.
		if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
			String Mp3Path = data.getExtras().getString("localMp3Path");
			localMp3Name = data.getExtras().getString("localMp3Name");
			tv_broadcast.setText(localMp3Name);
			localMp3Path = Uri.parse(Mp3Path);
		}
		if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
			String Mp3Path = data.getExtras().getString("localMp3Path");
			localMp3Name = data.getExtras().getString("localMp3Name");
			tv_broadcast.setText(localMp3Name);
			localMp3Path = Uri.parse(Mp3Path);
		}
		if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
			String Mp3Path = data.getExtras().getString("localMp3Path");
			localMp3Name = data.getExtras().getString("localMp3Name");
			tv_broadcast.setText(localMp3Name);
			localMp3Path = Uri.parse(Mp3Path);
		}
		switch (requestCode) {
		case ALARM_RINGTONE_PICKED:
			// 取消选择时没有返回数据
			if (resultCode != Activity.RESULT_OK || data == null) {
				break;
			}
			// With EXTRA_RINGTONE_SHOW_SILENT set, choosing "Silent" returns a null URI. In that
			// case the label and the stored ring stay unchanged.
			myUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (myUri != null) {
				// The ringtone's display title is written to the prompt label and to the same
				// static fields the source screens fill, so the last pick of either kind wins.
				Ringtone ringtone = RingtoneManager.getRingtone(this, myUri);
				String strRingtone = ringtone.getTitle(this);
				tv_prompt.setText(strRingtone);
				localMp3Path = myUri;
				localMp3Name = strRingtone;
			}
			break;
		}
	}

	private void doPickAlarmRingtone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// The picker lists all ringtone types, includes a Default entry that points at the system
		// alarm sound, and includes a Silent entry.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALL);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		// 如果你需要一个默认铃声的话，会有一个Default选项用来选择默认铃声。就是EXTRA_RINGTONE_DEFAULT_URI的选项
		Uri defaultUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// Preselects the ring picked earlier in this activity instance. On the first pick nothing
		// is preselected.
		if (myUri != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, myUri);
		}
		startActivityForResult(intent, ALARM_RINGTONE_PICKED);
	}

	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow = layoutInflater.inflate(R.layout.menu_popwindow,
				null);
		RelativeLayout rl_home = (RelativeLayout) popupWindow.findViewById(R.id.menu_home_ll);
		RelativeLayout rl_remaid = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_remaid_rl);
		RelativeLayout rl_activity = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_activity_ll);
		RelativeLayout rl_friend = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_friend_ll);
		RelativeLayout rl_calendar = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_calendar_ll);
		RelativeLayout rl_notes = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_notes_ll);
		RelativeLayout rl_setting = (RelativeLayout) popupWindow
				.findViewById(R.id.menu_setting_ll);
		rl_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toHome = new Intent(RingManageActivity.this,
						MainActivity.class);
				startActivity(toHome);
				// Each menu entry starts its screen and dismisses the popup but keeps the instance
				// for reuse.
				mPopupWindow.dismiss();
			}
		});
		rl_remaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toRemaid = new Intent(RingManageActivity.this,
						NewRemindActivity.class);
				startActivity(toRemaid);
				mPopupWindow.dismiss();
			}
		});
		rl_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toQunzu = new Intent(RingManageActivity.this,
						QunZuActivity.class);
				startActivity(toQunzu);
				mPopupWindow.dismiss();
			}
		});
		rl_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toFriend = new Intent(RingManageActivity.this,
						MyFriendActivity.class);
				startActivity(toFriend);
				mPopupWindow.dismiss();
			}
		});
		rl_calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toCalendar = new Intent(RingManageActivity.this, MyCalendarActivity.class);
				startActivity(toCalendar);
				mPopupWindow.dismiss();
			}
		});
		rl_notes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toNote = new Intent(RingManageActivity.this,
						NoteActivity.class);
				startActivity(toNote);
				mPopupWindow.dismiss();
			}
		});
		rl_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toSetting = new Intent(RingManageActivity.this,
						SettingActivity.class);
				startActivity(toSetting);
				mPopupWindow.dismiss();
			}
		});
		// The width is a fixed 350 pixels, and the height follows the content. The background is
		// set alongside outside-touchable so that taps outside the popup close it.
		mPopupWindow = new PopupWindow(popupWindow, 350,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}
}

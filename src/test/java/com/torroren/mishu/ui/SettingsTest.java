/*
 * Robolectric tests for the settings screen and the screens reached from it or from MainActivity:
 * the lock pattern, each settings row, cache clearing, the reminder background from camera or
 * gallery, the update check, backup and restore, scene mode and wallpaper. What a screen saves is
 * checked in its SharedPreferences files through prefs(), and what it opens through opened(),
 * which consumes the queue of started activities. click() idles the looper after each click, so
 * posted work, dialogs and toasts are in place before the checks. External storage is marked
 * mounted before each test, because the photo and backup paths write there.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.YunFileManager;
import com.torroren.mishu.views.LockPatternView;

/** Settings and the rest: the lock toggle, every settings row, about/help, backup, scene mode, wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Cast to MyApplication so that the wallpaper test can read and reset its fields
	 * mWallpagersName and mWallpagerPosition.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void mounted() {
		// Marks storage mounted and creates its directory, so that code checking the state or
		// writing files under it can go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
	}

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private String opened() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// screen, or null when none was started.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Cells are numbered 0 to 8 row by row: cell / 3 picks the row layout and cell % 3 the column,
	 * so 5 is row 1, column 2. Each cell is clicked in the order given.
	 */
	private static void draw(LockPatternView pattern, int... cells) {
		for (int cell : cells) {
			((LinearLayout) pattern.getChildAt(cell / 3)).getChildAt(cell % 3).performClick();
		}
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}

	// ---- A4 the lock toggle ----

	@Test
	public void theLockToggleSetsUpAPatternDrawnTwiceAndClearsIt() {
		SettingActivity settings = settings();
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.toggle_psd);
		assertTrue(toggle.isChecked()); // checked: no lock
		// Turning the lock on finishes the settings screen and opens the setup screen instead.
		toggle.performClick();
		assertTrue(settings.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LockSetupActivity.class.getName(), next.getComponent().getClassName());

		LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, next).setup().get();
		LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
		draw(pattern, 0, 4, 8, 5);
		click(setup, R.id.lock_ok);
		assertNull(prefs("lock").getString("lock_key", null)); // one draw is not enough
		draw(pattern, 0, 4, 8, 5);
		click(setup, R.id.lock_ok);
		// The same four cells drawn twice are stored as their numbers joined: 0, 4, 8, 5 gives
		// "0485".
		assertEquals("0485", prefs("lock").getString("lock_key", null));
		assertTrue(setup.isFinishing());

		// The settings screen is rebuilt from the intent the setup started on finishing.
		settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		toggle = (ToggleButton) settings.findViewById(R.id.toggle_psd);
		assertFalse(toggle.isChecked());
		assertFalse(settings.isFinishing()); // showing the stored lock must not start the setup again
		assertNull(opened());
		toggle.performClick();
		// With a lock stored, clicking the toggle removes the key and the screen stays open.
		assertNull(prefs("lock").getString("lock_key", null));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void theSetupRefusesAShortPatternAndASecondDrawThatDiffers() {
		LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
		LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
		TextView tip = (TextView) setup.findViewById(R.id.lock_tip);
		draw(pattern, 0, 1, 2);
		click(setup, R.id.lock_ok);
		// A pattern of three cells is refused, since at least four are needed.
		assertEquals("至少连接4个点，请重新绘制", tip.getText().toString());
		draw(pattern, 0, 1, 2, 5);
		click(setup, R.id.lock_ok);
		draw(pattern, 0, 1, 2, 4);
		click(setup, R.id.lock_ok);
		// The second draw (0,1,2,4) differs from the first (0,1,2,5), so nothing is stored and the
		// setup starts over.
		assertEquals("两次绘制不一致，请重新绘制", tip.getText().toString());
		draw(pattern, 0, 1, 2, 5); // starts over: this is a first draw again
		click(setup, R.id.lock_ok);
		assertNull(prefs("lock").getString("lock_key", null));
		assertFalse(setup.isFinishing());
	}

	// ---- H1 the settings rows ----

	@Test
	public void theLoginButtonLogsOutThenOpensTheLogin() {
		// The login flag is set before the screen is built, so the button starts in its log-out
		// form.
		new SharedPreferenceUtil(app, "userInfo").setIsLogin(true);
		SettingActivity settings = settings();
		TextView button = (TextView) settings.findViewById(R.id.exit_login_btn);
		assertEquals("退出登录", button.getText().toString());
		click(settings, R.id.exit_login_btn);
		assertFalse(new SharedPreferenceUtil(app, "userInfo").getIsLogin());
		assertEquals("登录", button.getText().toString());
		assertEquals("您已经退出登录", ShadowToast.getTextOfLatestToast());
		// Logged out, the same button opens the login screen and finishes settings.
		click(settings, R.id.exit_login_btn);
		assertEquals(LoginActivity.class.getName(), opened());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void autoSyncKeepsItsOwnSettingBesideTheSceneModeDialog() {
		SettingActivity settings = settings();
		click(settings, R.id.mode_rl);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the normal mode stores type 2 under "modle", updates the row's text and
		// dismisses the dialog.
		dialog.findViewById(R.id.scene_modea_normol).performClick();
		assertEquals("正常模式  提示音 + 语音播报", ((TextView) settings.findViewById(R.id.mode_tx)).getText().toString());
		assertEquals(2, prefs("modle").getInt("type", 1));
		assertFalse(dialog.isShowing());

		// Turning on auto sync hides the sync time text.
		click(settings, R.id.toggle_auto_synchronizing);
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.synchronous_time_tx).getVisibility());
		// A new settings screen must read the switch back from storage, checked and with the time
		// still hidden.
		settings = settings();
		assertTrue(((ToggleButton) settings.findViewById(R.id.toggle_auto_synchronizing)).isChecked());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.synchronous_time_tx).getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheCacheOnceConfirmed() throws Exception {
		File cached = new File(app.getCacheDir(), "pic.png");
		// An empty file is enough; the test checks only that the cache is emptied of it.
		new FileOutputStream(cached).close();
		SettingActivity settings = settings();
		click(settings, R.id.setting_clear_cache_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除缓存吗？", shadowOf(confirm).getMessage().toString());
		// Only the positive button clears; the deletion runs after the click, so the looper is
		// idled before checking.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(cached.exists());
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
	}

	/** The host's media provider, as much as a camera intent needs: a scanned file keeps its own uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aCameraPhotoCroppedBecomesTheTimelineBackground() throws Exception {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		SettingActivity settings = settings();
		click(settings, R.id.update_remind_bg);
		// Item 0 of the source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 90 by 160 picture, taller than wide, written to the EXTRA_OUTPUT uri the way a camera
		// app would.
		Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera's result carries no data; the screen must find the photo at the uri it
		// passed.
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is started on that same photo uri.
		assertEquals(photo, crop.intent.getData());
		// The crop result carries the cut as a Bitmap under "data"; the screen saves it and stores
		// its path.
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		String path = prefs("RemainBackGround").getString("picPath", "");
		assertTrue(new File(path).length() > 0);
		assertEquals("提醒页面更新背景成功", ShadowToast.getTextOfLatestToast());

		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) home.findViewById(R.id.id_menu).getBackground()).getBitmap();
		// A picture taller than wide shows the stored photo, not the built-in square one.
		assertTrue(shown.getHeight() > shown.getWidth()); // the 9:16 picture, not the square built-in one
	}

	@Test
	public void aGalleryPhotoIsCroppedAndStoredAndACancelStoresNothing() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.update_remind_bg);
		// Item 1 of the source dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Cancelling the pick shows a failure toast and starts no crop.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("照片获取失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivityForResult());

		click(settings, R.id.update_remind_bg);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pick = shadowOf(settings).getNextStartedActivityForResult();
		File picked = new File(Environment.getExternalStorageDirectory(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked file's bytes are kept, so the check below can show the crop did not write
		// over it.
		byte[] photo = Files.readAllBytes(picked.toPath());
		// The gallery returns the picked file as the result's data uri.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the cropper writes the cut where EXTRA_OUTPUT says
		Uri cut = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(cut.getPath())) {
			Bitmap.createBitmap(45, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// This crop result has no "data" extra; the screen must read the cut from the file at
		// EXTRA_OUTPUT.
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		String path = prefs("RemainBackGround").getString("picPath", "");
		assertTrue(path.endsWith(".png") && new File(path).length() > 0);
		assertArrayEquals(photo, Files.readAllBytes(picked.toPath())); // the user's photo is left as it was
		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) home.findViewById(R.id.id_menu).getBackground()).getBitmap();
		// 45 / 2 is integer division, so a cut 45 wide is shown 22 wide.
		assertEquals(45 / 2, shown.getWidth()); // the cut, which the timeline decodes at half size
	}

	@Test
	public void checkForUpdateSaysNewestOrOffersTheDownload() throws Exception {
		// The update check talks to the server started here, which reports version 1.0.
		TestServer.start();
		SettingActivity settings = settings();
		click(settings, R.id.check_update_rl);
		// The answer arrives on another thread, so the test waits until a dialog has been shown.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当前为最新的版本!版本号:1.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Clears the last dialog, otherwise the wait below would pass at once on the previous one.
		ShadowAlertDialog.reset();
		// Lowering the installed version to 0.9 makes the server's 1.0 newer, so a download is
		// offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		click(settings, R.id.check_update_rl);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的版本1.0,是否更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download also runs on another thread; the test waits until the install screen has
		// been started.
		TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void changePasswordAsksALoggedOutUserToLogInFirst() {
		SettingActivity settings = settings();
		// Logged out, the click toasts and opens the login screen.
		click(settings, R.id.change_password_rl);
		assertEquals("您还没有登录，请您先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), opened());
		new SharedPreferenceUtil(app, "userInfo").setIsLogin(true);
		// The same settings screen reads the login flag at click time, so once it is set the
		// reset-password screen opens.
		click(settings, R.id.change_password_rl);
		assertEquals(ResetPwdactivity.class.getName(), opened());
	}

	@Test
	public void theOtherRowsAndTheMenuOpenTheirScreens() {
		SettingActivity settings = settings();
		// The rows and screens are paired by index; each target is built from its intent to check
		// that it starts.
		int[] rows = { R.id.history_music_rl, R.id.history_note_rl, R.id.xingbiao_rl, R.id.about_ours_rl,
				R.id.user_help_rl, R.id.auto_synchronizing_rl };
		Class<?>[] screens = { HistoryMusicActivity.class, HistoryRecordActivity.class, XingBiaoRWActivity.class,
				AboutActivity.class, HelpActivity.class, BackupData.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
		}

		int[] items = { R.id.menu_home_ll, R.id.menu_remaid_rl, R.id.menu_activity_ll, R.id.menu_friend_ll,
				R.id.menu_notes_ll, R.id.menu_setting_ll };
		Class<?>[] sections = { MainActivity.class, NewRemindActivity.class, QunZuActivity.class,
				MyFriendActivity.class, NoteActivity.class, SettingActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The menu is opened again for each item, since choosing an item closes it.
			click(settings, R.id.ll_setting_menu);
			PopupWindow menu = shadowOf(app).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(items[i]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(sections[i].getName(), opened());
		}
		click(settings, R.id.ll_setting_titlebar_back);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theMenusCalendarOpensTheCalendarOnEveryScreen() throws Exception {
		TestServer.start();
		// The screens and their menu buttons are paired by index; each menu offers the calendar
		// item.
		Class<?>[] screens = { SettingActivity.class, XingBiaoRWActivity.class, MusicOnLineClassesDetailActivity.class,
				RingManageActivity.class };
		int[] menus = { R.id.ll_setting_menu, R.id.ll_xingbiao_menu, R.id.ll_music_classes_menu, R.id.ll_ringmanage_menu };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			click(screen, menus[i]);
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_calendar_ll).performClick();
			assertEquals(MyCalendarActivity.class.getName(), opened());
		}
	}

	@Test
	public void everyDateOfTheMonthCalendarCanBeRead() {
		Activity calendar = Robolectric.buildActivity(MyCalendarActivity.class).setup().get();
		CalendarView month = (CalendarView) calendar.findViewById(R.id.calendar_view);
		// The calendar's background must be a plain colour, otherwise the cast throws.
		float background = Color.luminance(((ColorDrawable) month.getBackground()).getColor());
		// The dates are readable only if their luminance is more than 0.5 below the background's,
		// for focused and unfocused months alike.
		assertTrue(background - Color.luminance(month.getFocusedMonthDateColor()) > 0.5f);
		assertTrue(background - Color.luminance(month.getUnfocusedMonthDateColor()) > 0.5f);
	}

	// ---- H2 about, help ----

	@Test
	public void aboutAndHelpShowTheirTextAndGoBack() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// texts gathers every text in the window, so the check does not depend on which view holds
		// the line.
		assertTrue(texts(about.getWindow().getDecorView()).contains("秘书 1.0"));
		click(about, R.id.about_back_ll);
		assertTrue(about.isFinishing());
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertTrue(texts(help.getWindow().getDecorView()).contains("手势密码"));
		click(help, R.id.help_back_ll);
		assertTrue(help.isFinishing());
	}

	private static String texts(View view) {
		// Walks the tree depth first, appending each TextView's text followed by a newline; a
		// TextView that is also a ViewGroup contributes both its own text and its children's.
		StringBuilder b = new StringBuilder();
		if (view instanceof TextView) {
			b.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				b.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return b.toString();
	}

	// ---- H3 backup and restore ----

	private int reminders() {
		// The cursor is closed once counted, since only the number is needed.
		Cursor c = NewAlarms.GetList(app, "");
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void stfReadsAStringToItsEnd() throws Exception {
		// STF runs on a daemon thread, so a read that never ends cannot keep the JVM alive once
		// the test fails.
		Thread reading = new Thread(() -> new YunFileManager(app).STF(YunFileManager.COMMAND_BACKUP));
		reading.setDaemon(true);
		reading.start();
		// If the read has not ended within 5 seconds, the thread is still alive and the test
		// fails.
		reading.join(5000);
		assertFalse(reading.isAlive());
	}

	@Test
	public void restoreBringsBackAndArmsTheRemindersOfTheLastBackup() {
		NewAlarm alarm = new NewAlarm();
		alarm.lable = "交房租";
		alarm.enabled = true;
		alarm.timetype = 2;
		alarm.alarmtime = "08:00:00";
		// The reminder is inserted directly, without GetTimesDate.
		alarm.id = (int) NewAlarms.addAlarm_date(app, alarm);
		Activity backup = Robolectric.buildActivity(BackupData.class).setup().get();
		click(backup, R.id.restore_btn);
		// A restore before any backup fails and leaves the existing row in place.
		assertEquals("还原失败", ShadowToast.getTextOfLatestToast()); // nothing backed up yet
		assertEquals(1, reminders());

		click(backup, R.id.backup_btn);
		assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
		// Deleting the row after the backup lets the restore prove that it brings the row back.
		NewAlarms.delete(app, alarm.id);
		assertEquals(0, reminders());
		click(backup, R.id.restore_btn);
		assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
		ScheduledAlarm armed = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The restored reminder is armed, its alarm carrying the original id as a string in
		// "keyzhi".
		assertEquals(alarm.id + "", shadowOf(armed.operation).getSavedIntent().getStringExtra("keyzhi"));
		Cursor c = NewAlarms.GetList(app, "");
		assertTrue(c.moveToNext());
		assertEquals("交房租", new NewAlarm(c).lable);
		c.close();
	}

	// ---- H4 scene mode (from the home page), H5 wallpaper ----

	private Activity fromHome(String section) {
		// Opens the home, clicks every list item equal to section, then builds the screen that the
		// click started, looking its class up by name.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.main_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (section.equals(list.getAdapter().getItem(i))) {
				// A null view is passed; the click handler receives the position, which is what
				// selects the section.
				list.performItemClick(null, i, i);
			}
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void sceneModeSetsTheRingerMode() {
		AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
		Activity scene = fromHome("情景模式");
		// Work mode sets the ringer to vibrate and shows that mode's mark.
		click(scene, R.id.scene_modea_work);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(View.VISIBLE, scene.findViewById(R.id.scene_modea_work_tx).getVisibility());
		// Opening the scene screen again must show the mark saved by the earlier choice.
		scene = fromHome("情景模式"); // the mark follows the choice
		assertEquals(View.VISIBLE, scene.findViewById(R.id.scene_modea_work_tx).getVisibility());
		assertEquals(View.INVISIBLE, scene.findViewById(R.id.scene_modea_normol_tx).getVisibility());
		click(scene, R.id.scene_modea_normol);
		// Normal mode sets the ringer back to normal and hides the work mark.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(View.INVISIBLE, scene.findViewById(R.id.scene_modea_work_tx).getVisibility());
	}

	@Test
	public void theChosenWallpaperIsKeptForTheNextStart() {
		Activity wallpaper = Robolectric.buildActivity(ChangeWallpagerActivity.class).setup().get(); // opened from the profile (ProfileTest)
		GridView grid = (GridView) wallpaper.findViewById(R.id.changewallpager_display);
		ShadowLooper.idleMainLooper();
		// One grid cell per wallpaper name.
		assertEquals(app.mWallpagersName.length, grid.getAdapter().getCount());
		// Clicking cell 2 stores position 2, returns RESULT_OK and finishes the screen.
		grid.getChildAt(2).performClick();
		assertEquals(2, app.mWallpagerPosition);
		assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
		assertTrue(wallpaper.isFinishing());
		// The field is reset to 0 before onCreate, so the 2 read back afterwards can only have
		// come from storage.
		app.mWallpagerPosition = 0;
		app.onCreate(); // the next start reads the choice back
		assertEquals(2, app.mWallpagerPosition);
	}
}

/*
 * Robolectric tests that drive the reminder screens against the NewAlarms and Alarms stores and
 * the shadowed AlarmManager. Each test seeds rows through store(), builds a screen, then reads
 * what it shows through list(), labels() and text(), and what it scheduled through armedIds(). The
 * rows are read from the ListView's attached children, so every read idles the main looper first,
 * letting posted reloads and layout finish. A NewAlarm row and its scheduled alarm are matched by
 * the "keyzhi" string extra on the alarm's PendingIntent. The older model's rows are matched by
 * the int extra Alarms.ALARM_ID instead.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.fragment.LeftFragment;
import com.torroren.mishu.fragment.NewRightFragment;

/**
 * The reminder screens of issue 6 that run on the alarm engine: the home with its timeline, quick
 * add, starred, history, and the older model (RemindActivity, QuickAddRemActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderHomeTest {
	/**
	 * Durations in milliseconds for building alarm times relative to now; DAY is 24 * 60 * 60000 =
	 * 86,400,000.
	 */
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/**
	 * The runner gives each test a fresh application, so one test's stored rows and scheduled
	 * alarms do not reach the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Seeds one enabled NewAlarm whose beizu is the label plus a fixed suffix, which the starred
	 * test reads back as the row's second line. The row id returned by the insert is narrowed to
	 * int and set on the alarm before GetTimesDate receives it, so that call sees the stored id.
	 * GetTimesDate also gets the timetype as a string and the same alarmtime.
	 */
	private NewAlarm store(int type, int cfrom, int timetype, String alarmtime, String label) {
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.type = type;
		alarm.cfrom = cfrom;
		alarm.timetype = timetype;
		alarm.alarmtime = alarmtime;
		alarm.lable = label;
		alarm.beizu = label + "的备注";
		alarm.id = (int) NewAlarms.addAlarm_date(app, alarm);
		NewAlarms.GetTimesDate(app, alarm, timetype + "", alarmtime, 0);
		return alarm;
	}

	/**
	 * Formats in the default time zone, giving the "yyyy/MM/dd HH:mm:ss" form that the quick-add
	 * test finds saved, e.g. "2040/03/05 07:05:00".
	 */
	private static String at(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * setup() runs create, start, resume and makes the window visible; idling afterwards lets work
	 * posted during startup fill the list before any assertion.
	 */
	private NewRemindActivity home() {
		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/**
	 * Idles before the lookup so a reload posted by a click or menu choice has reached the
	 * ListView when its children are read.
	 */
	private static ListView list(Activity activity) {
		ShadowLooper.idleMainLooper();
		return (ListView) activity.findViewById(R.id.lv_remind);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The labels of the timeline's rows, in order. */
	private static List<String> labels(Activity activity) {
		// Only the attached children are walked, so a row scrolled out of view would be missing;
		// the tests keep their lists short enough to fit.
		ListView list = list(activity);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(text(list.getChildAt(i), R.id.label));
		}
		return labels;
	}

	/**
	 * Every scheduled alarm must carry a numeric "keyzhi" extra; Integer.valueOf throws
	 * NumberFormatException on one without it, so this helper suits only NewAlarm-based screens.
	 */
	private List<Integer> armedIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			ids.add(Integer.valueOf(shadowOf(alarm.operation).getSavedIntent().getStringExtra("keyzhi")));
		}
		return ids;
	}

	/**
	 * Sends down at x = from, then move and up at x = to, all at y = 300 with one timestamp;
	 * swipe(root, 5, 300) is a 295-pixel drag to the right starting at the left edge.
	 */
	private static void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			float x = action == MotionEvent.ACTION_DOWN ? from : to;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 300, 0));
		}
	}

	@Test
	public void theHomeOpensItsMenusAndShowsTheUnreadPushCount() throws Exception {
		// Started before the home is built, so anything the home fetches at startup has a server
		// to reach.
		TestServer.start();
		NewRemindActivity home = home();
		View root = home.getWindow().getDecorView();
		// The drag begins at x = 5, next to the left edge, which is what opens the left menu
		// rather than scrolling the list.
		swipe(root, 5, 300);
		View left = home.findViewById(R.id.leftMenu);
		assertEquals(View.VISIBLE, ((View) left.getParent()).getVisibility());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.leftMenu) instanceof LeftFragment);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightMenu) instanceof NewRightFragment);

		// MyFriendActivity is set up before the push broadcast is sent; the badge is only checked
		// after that broadcast.
		Robolectric.buildActivity(MyFriendActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// The category must be the app's package name for the broadcast to match this app's
		// receiver filter.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, "活动").putExtra(JPushInterface.EXTRA_MESSAGE, "周末爬山");
		app.sendBroadcast(push);
		// Idling delivers the broadcast and any work its receiver posts before the static badge
		// view left_push_qipao is read.
		ShadowLooper.idleMainLooper();
		assertEquals("1", NewRemindActivity.left_push_qipao.getText().toString());
		assertEquals(View.VISIBLE, NewRemindActivity.left_push_qipao.getVisibility());
	}

	@Test
	public void theTimelineIsSortedByNextTimeWithCountdownAndDayTexts() {
		// Four rows: one in ten days, one a day ago, one of timetype 5 with an empty time, and one
		// in 150 minutes. The list must put the past one first, then the nearer future, and last
		// the one whose time cannot be read.
		long now = System.currentTimeMillis();
		store(1, 1, 1, at(now + 10 * DAY), "十天后");
		store(1, 1, 1, at(now - DAY), "昨天");
		store(1, 1, 5, "", "看不出");
		store(1, 1, 1, at(now + 150 * MINUTE), "两个半小时后");
		NewRemindActivity home = home();
		assertEquals(List.of("昨天", "两个半小时后", "十天后", "看不出"), labels(home));
		ListView list = list(home);
		assertEquals("已响铃", text(list.getChildAt(0), R.id.timeDisplay));
		// 150 minutes is 2.5 hours; the countdown shows whole hours only, so it reads 2.
		assertEquals("还有2小时", text(list.getChildAt(1), R.id.timeDisplay));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
		String later = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now + 150 * MINUTE));
		// Whether 150 minutes from now falls on today or tomorrow depends on the clock when the
		// test runs, so the expected day word is derived from the same two dates.
		assertEquals(today.equals(later) ? "今天" : "明天", text(list.getChildAt(1), R.id.tv_data));
		// A reminder ten days out shows its date in "yyyy-MM-dd" form instead of a countdown.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now + 10 * DAY)),
				text(list.getChildAt(2), R.id.timeDisplay));
		assertEquals("一周后", text(list.getChildAt(2), R.id.tv_data));
		// The row with an empty time gets a fixed prompt in place of a time.
		assertEquals("点击查看", text(list.getChildAt(3), R.id.timeDisplay));
		assertEquals(View.VISIBLE, home.findViewById(R.id.show_timeline).getVisibility());
	}

	private static int color(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void aRowDrawnAgainOnAnotherRowsViewShowsItsOwnCountdownColoursAndStar() {
		// The past reminder is disabled and saved before the home is built, so the first row is
		// drawn disabled: a grey label and an orange time.
		long now = System.currentTimeMillis();
		NewAlarm past = store(1, 1, 1, at(now - DAY), "昨天");
		past.enabled = false;
		NewAlarms.Update(app, past);
		store(1, 1, 1, at(now + 150 * MINUTE), "两个半小时后");
		store(1, 1, 1, at(now + 10 * DAY), "十天后");
		ListView list = list(home());
		View first = list.getChildAt(0);
		assertEquals(0xFF8C8C8C, color(first, R.id.label));
		assertEquals(0xFFE0662F, color(first, R.id.timeDisplay));
		// Starring the second row changes its state before the recycled views are drawn.
		list.getChildAt(1).findViewById(R.id.indicator).performClick();
		// scrolling back up draws the rows from the bottom, each on a view another row left
		View row = list.getAdapter().getView(2, first, list);
		// Position 2 is drawn on the disabled row's view; both texts must be set back to white
		// rather than keep the grey and orange.
		assertEquals(Color.WHITE, color(row, R.id.label));
		assertEquals(Color.WHITE, color(row, R.id.timeDisplay));
		// Position 1 drawn on position 2's view must show its own countdown and its own switch
		// state, not those left on the view.
		row = list.getAdapter().getView(1, list.getChildAt(2), list);
		assertEquals("还有2小时", text(row, R.id.timeDisplay));
		assertTrue(((CheckBox) row.findViewById(R.id.clock_onoff)).isChecked());
	}

	@Test
	public void theTabsFilterByOriginAndAnEmptyListShowsThePicture() {
		// The two reminders differ in both type and cfrom; each tab must list only the matching
		// one.
		long now = System.currentTimeMillis();
		store(1, 1, 1, at(now + HOUR), "自己的");
		store(21, 2, 1, at(now + 2 * HOUR), "订阅的");
		NewRemindActivity home = home();
		assertEquals(List.of("自己的", "订阅的"), labels(home));
		home.findViewById(R.id.btn_tixing).performClick();
		assertEquals(List.of("自己的"), labels(home));
		home.findViewById(R.id.btn_diyue).performClick();
		assertEquals(List.of("订阅的"), labels(home));
		home.findViewById(R.id.btn_group).performClick();
		// btn_group matches neither reminder; an empty list swaps the timeline for the picture in
		// show_time_bg.
		assertEquals(List.of(), labels(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.show_time_bg).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.show_timeline).getVisibility());
		home.findViewById(R.id.btn_all).performClick();
		assertEquals(2, labels(home).size());
	}

	@Test
	public void aReloadOnResumeOrAfterALongPressListsTheHighlightedTab() {
		// Three reminders, two of which belong under the btn_diyue tab.
		long now = System.currentTimeMillis();
		store(1, 1, 1, at(now + HOUR), "自己的");
		store(21, 2, 1, at(now + 2 * HOUR), "订阅的");
		store(22, 2, 1, at(now + 3 * HOUR), "又订阅的");
		ActivityController<NewRemindActivity> controller = Robolectric.buildActivity(NewRemindActivity.class).setup();
		NewRemindActivity home = controller.get();
		home.findViewById(R.id.btn_diyue).performClick();
		// A full pause-to-resume cycle reloads the list; the reload must keep the tab picked
		// before it and not fall back to all reminders.
		controller.pause().stop().restart().start().resume();
		assertEquals(List.of("订阅的", "又订阅的"), labels(home));
		longPress(list(home), 0, "删除提醒");
		// The delete's reload is posted, so the looper is idled before the rows are read again.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("又订阅的"), labels(home));
	}

	@Test
	public void tappingARowOpensTheEditorOfItsTypeWithTheReminderId() {
		// The daily 08:00 reminder comes within a day and the news one in thirty days, so by next
		// time the water row is at position 0 and the news row at position 1.
		long now = System.currentTimeMillis();
		NewAlarm water = store(10, 1, 2, "08:00:00", "喝水");
		NewAlarm news = store(25, 2, 1, at(now + 30 * DAY), "新闻");
		ListView list = list(home());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(HeShuiActivity.class.getName(), editor.getComponent().getClassName());
		// The -1 default tells a missing extra apart from a real id, since row ids start at 1.
		assertEquals(water.id, editor.getIntExtra("alarm_id", -1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		editor = shadowOf(app).getNextStartedActivity();
		assertEquals(DYDetailActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(news.id, editor.getIntExtra("alarm_id", -1));
	}

	@Test
	public void theClockIconStarsAndUnstarsTheReminder() {
		// Starring sets the import column; unstarring clears it, and the row itself stays in the
		// store.
		NewAlarm alarm = store(1, 1, 2, "08:00:00", "跑步");
		View indicator = list(home()).getChildAt(0).findViewById(R.id.indicator);
		indicator.performClick();
		assertEquals(1, NewAlarms.GetList(app, "where import=1").getCount());
		indicator.performClick();
		assertEquals(0, NewAlarms.GetList(app, "where import=1").getCount());
		assertEquals(1, NewAlarms.GetList(app, "where _id=" + alarm.id).getCount());
	}

	/** Long-presses the row and picks the item of its context menu. */
	private static void longPress(ListView list, int position, String item) {
		// performLongClick must report the click as handled, otherwise no context menu was shown.
		assertTrue(list.getChildAt(position).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are matched by their displayed text; a missing item fails the test with its
			// name instead of clicking nothing.
			if (items.getAdapter().getItem(i).toString().equals(item)) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void aLongPressSwitchesOffAndOnOrDeletesAndCancelsTheAlarm() {
		// The first is a dated reminder an hour away, the second a daily one at 08:00.
		long now = System.currentTimeMillis();
		NewAlarm first = store(1, 1, 1, at(now + HOUR), "第一");
		NewAlarm second = store(1, 1, 2, "08:00:00", "第二");
		NewRemindActivity home = home();
		longPress(list(home), 0, "关闭提醒");
		assertFalse(NewAlarms.getAlarm(app.getContentResolver(), first.id).enabled);
		// Switching off must both save enabled = false and take the alarm out of the schedule;
		// switching on must do both in reverse.
		assertFalse(armedIds().contains(first.id));
		longPress(list(home), 0, "开启提醒");
		assertTrue(NewAlarms.getAlarm(app.getContentResolver(), first.id).enabled);
		assertTrue(armedIds().contains(first.id));
		longPress(list(home), 1, "删除提醒");
		assertEquals(List.of("第一"), labels(home));
		// Deleting must also cancel the scheduled alarm, not only drop the row.
		assertFalse(armedIds().contains(second.id));
	}

	@Test
	public void theBackgroundIsThePictureChosenInTheSettings() throws Exception {
		File picture = new File(app.getFilesDir(), "bg.png");
		// The picture is written with the JVM's own ImageIO, not Android's Bitmap, and is 40 wide
		// and 20 high.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", picture);
		// The path goes under "picPath" in "RemainBackGround", the same preference the settings
		// screen writes when a background is chosen.
		app.getSharedPreferences("RemainBackGround", Context.MODE_PRIVATE).edit()
				.putString("picPath", picture.getPath()).commit();
		BitmapDrawable background = (BitmapDrawable) home().findViewById(R.id.id_menu).getBackground();
		// The timeline decodes the picture at half size: 40 wide is shown 20 wide.
		assertEquals(20, background.getBitmap().getWidth());
	}

	@Test
	public void quickAddSavesAPickedOneOffThatIsListedAndArmedAndAnEmptyTitleIsQuickReminder() {
		ActivityController<NewRemindActivity> controller = Robolectric.buildActivity(NewRemindActivity.class).setup();
		// The add button starts the quick-add screen; its intent is taken and passed on so the
		// screen opens the way the home opened it.
		controller.get().findViewById(R.id.txt_add_remind).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		NewQuickAddRemActivity quick = Robolectric.buildActivity(NewQuickAddRemActivity.class, add).setup().get();
		((EditText) quick.findViewById(R.id.quick_title)).setText("取快递");
		quick.findViewById(R.id.quick_data).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 2 is March and the saved time reads
		// "2040/03/05".
		date.updateDate(2040, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		quick.findViewById(R.id.quick_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 7 and 5 become "07:05:00"; the seconds are always zero.
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		quick.findViewById(R.id.quick_save).performClick();
		assertTrue(quick.isFinishing());

		// A second quick-add saved without typing a title must still be stored, with a default
		// label.
		NewQuickAddRemActivity untitled = Robolectric.buildActivity(NewQuickAddRemActivity.class).setup().get();
		untitled.findViewById(R.id.quick_save).performClick();

		// The first row in the store is the titled reminder and the second is the untitled one.
		Cursor c = NewAlarms.GetList(app, "");
		c.moveToFirst();
		NewAlarm saved = new NewAlarm(c);
		assertEquals("2040/03/05 07:05:00", saved.alarmtime);
		assertEquals(1, saved.timetype);
		assertEquals(1, saved.cfrom);
		assertEquals(1, saved.type);
		c.moveToNext();
		assertEquals("快捷提醒", new NewAlarm(c).lable);
		// GregorianCalendar months are zero-based too, and it uses the default time zone, as the
		// saved string does, so this matches the trigger time in milliseconds.
		long expected = new java.util.GregorianCalendar(2040, 2, 5, 7, 5).getTimeInMillis();
		boolean armed = false;
		// Every scheduled alarm is checked, because the untitled reminder has been armed as well;
		// |= keeps a match once found.
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			armed |= alarm.triggerAtTime == expected
					&& (saved.id + "").equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("keyzhi"));
		}
		assertTrue(armed);
		// After a resume cycle the home lists both new rows, the untitled one first.
		controller.pause().stop().restart().start().resume();
		assertEquals(List.of("快捷提醒", "取快递"), labels(controller.get()));
	}

	/** The content of the tab, checked to be the screen `content` under the title `label`. */
	private static Intent tab(TabHost tabs, String tag, String label, Class<?> content) {
		// Works from the shadow's recorded specs; the content intent is returned so that the
		// caller can build that tab's screen with it.
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getSpecByTag(tag));
		assertEquals(label, spec.getIndicatorLabel());
		assertEquals(content.getName(), spec.getContentAsIntent().getComponent().getClassName());
		return spec.getContentAsIntent();
	}

	/** The windows the screen shows: its own and its popups. */
	private static List<View> windows(Activity activity) {
		// Each popup adds one view to this list, so its size counts what the screen has open.
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
	}

	@Test
	public void starredListsTheStarredRemindersAndItsMenuOpensClosesAndLeads() {
		// The alarmtime holds two times joined by "|"; only this reminder is starred, the second
		// one stays unstarred.
		NewAlarm alarm = store(10, 1, 2, "08:00:00|14:00:00", "喝水");
		NewAlarms.XBAlarm(app, alarm.id, true);
		store(1, 1, 2, "09:00:00", "没星标");
		XingBiaoRWActivity starred = Robolectric.buildActivity(XingBiaoRWActivity.class).setup().get();
		Intent reminders = tab(starred.getTabHost(), "tab1", "提醒", XingBiaoTiXingActivity.class);
		tab(starred.getTabHost(), "tab2", "便签", XingBiaoBianQianActivity.class);
		Activity tab = Robolectric.buildActivity(XingBiaoTiXingActivity.class, reminders).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.tixing_lv);
		// Only the starred reminder is listed.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("喝水", text(row, R.id.fenlei_tv));
		assertEquals("喝水的备注", text(row, R.id.neirong_tv));
		// The time column shows the stored alarmtime as is, separator included.
		assertEquals("08:00:00|14:00:00", text(row, R.id.shijian_tv));

		View menu = starred.findViewById(R.id.ll_xingbiao_menu);
		// The window count before any popup, used as the baseline for the clicks below.
		int windows = windows(starred).size();
		menu.performClick();
		// The menu toggles: a first click adds the popup window and a second removes it.
		assertEquals(windows + 1, windows(starred).size());
		menu.performClick();
		assertEquals(windows, windows(starred).size());
		menu.performClick();
		// The popup opened by the third click is the newest window, at index windows.
		View popup = windows(starred).get(windows);
		popup.findViewById(R.id.menu_remaid_rl).performClick();
		assertEquals(NewRemindActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Choosing an item dismisses the popup as well as starting the screen.
		assertEquals(windows, windows(starred).size());
	}

	@Test
	public void historyRecordsHaveAReminderAndANoteTabAndBackCloses() {
		HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
		TabHost tabs = (TabHost) history.findViewById(R.id.tabhost);
		// Both tab screens are built from their content intents, checking that each one starts.
		Robolectric.buildActivity(HistoryRemindActivity.class, tab(tabs, "提醒", "提醒", HistoryRemindActivity.class)).setup();
		Robolectric.buildActivity(HistoryNoteActivity.class, tab(tabs, "便签", "便签", HistoryNoteActivity.class)).setup();
		// The first tab added is the current one when the screen opens.
		assertEquals("提醒", shadowOf(tabs).getCurrentTabSpec().getTag());
		history.findViewById(R.id.ll_group_back).performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void theOlderModelSavesListsStarsFiltersAndDeletes() {
		QuickAddRemActivity quick = Robolectric.buildActivity(QuickAddRemActivity.class).setup().get();
		((EditText) quick.findViewById(R.id.quick_title)).setText("交电费");
		// The older quick-add saves through Alarms, and saving finishes the screen.
		quick.findViewById(R.id.quick_save).performClick();
		assertTrue(quick.isFinishing());
		Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Alarm alarm = new Alarm(c);
		assertEquals("交电费", alarm.label);
		ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
		// The older model marks its scheduled alarm with the int extra ALARM_ID, not the string
		// "keyzhi".
		assertEquals(alarm.id, shadowOf(next.operation).getSavedIntent().getIntExtra(Alarms.ALARM_ID, -1));

		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ListView list = list(remind);
		assertEquals(List.of("交电费"), labels(remind));
		list.getChildAt(0).findViewById(R.id.indicator).performClick();
		// The older model's star is the impor flag.
		assertTrue(Alarms.getAlarm(app.getContentResolver(), alarm.id).impor);
		remind.findViewById(R.id.btn_diyue).performClick();
		// The new reminder is not listed under btn_diyue.
		assertEquals(List.of(), labels(remind));
		remind.findViewById(R.id.btn_tixing).performClick();
		// The list is looked up again after switching tabs, so the rows come from the new load.
		list = list(remind);
		list.getChildAt(0).findViewById(R.id.indicator).performClick();
		assertFalse(Alarms.getAlarm(app.getContentResolver(), alarm.id).impor);
		longPress(list, 0, "删除提醒");
		// The delete's reload is posted, so the looper is idled before the store and the list are
		// read.
		ShadowLooper.idleMainLooper();
		assertNull(Alarms.getAlarm(app.getContentResolver(), alarm.id));
		assertEquals(List.of(), labels(remind));
		// Deleting the only reminder leaves no alarm scheduled.
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void theOlderModelsTabsCloseTheCursorTheyReplace() {
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// For a cursor-backed list, getItem returns the list's cursor moved to that row, so this
		// holds the cursor of the first load.
		Cursor all = (Cursor) list(remind).getAdapter().getItem(0);
		remind.findViewById(R.id.btn_tixing).performClick();
		// Switching tabs must close the cursor it replaces, not just drop it.
		assertTrue(all.isClosed());
	}

	@Test
	public void anOlderModelReminderRingsWithItsLabelAndTheNextIsArmed() {
		QuickAddRemActivity quick = Robolectric.buildActivity(QuickAddRemActivity.class).setup().get();
		((EditText) quick.findViewById(R.id.quick_title)).setText("交电费");
		quick.findViewById(R.id.quick_save).performClick();
		// Firing delivers the scheduled PendingIntent; idling lets its receiver run.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// The receiver must start the alert service with this action.
		assertEquals("com.torroren.mishu.ALARM_ALERT", shadowOf(app).getNextStartedService().getAction());
		// The alert screen is built from the activity intent the firing started, so it reads the
		// same extras.
		NewAlarmAlertFullScreen alert = Robolectric.buildActivity(NewAlarmAlertFullScreen.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("交电费", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
		// After ringing, a next occurrence must be scheduled.
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}
}

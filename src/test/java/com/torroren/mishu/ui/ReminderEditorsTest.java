/*
 * Tests the reminder editor screens against the app's alarm storage and Robolectric's shadow
 * AlarmManager. The EDITORS table drives loops over the twenty editors of the newer NewAlarm
 * model: open a screen, type, pick a ring, save, then read the stored rows through rows and only.
 * assertArmed checks each row's alarmtime against the FORMATS pattern for its timetype and its
 * scheduled triggers through armed. Helpers treat a view id of 0 as a field the screen lacks, and
 * ok idles the main looper so dialog answers reach the screen. RingManageActivity's static
 * localMp3Path and localMp3Name are shared state, so tests set them before a ring result and clear
 * them before an edit. Other tests cover the older Alarm model's editors, the quick add, the home
 * menu and the calendar.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;

/** The reminder editors (20 typed, 4 of the older model), the ring picker, the home page and the calendar. */
@RunWith(RobolectricTestRunner.class)
public class ReminderEditorsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared id of the weekday row used by several editors in the table.
	 */
	private static final int Z = R.id.zhouqi;

	/**
	 * screen, type, default label, title, remark, save and ring views (0: none), ring category,
	 * timetype, weekday row (0: none), and whether a one-off takes today's date (no date row)
	 */
	private static final Object[][] EDITORS = {
			{ NewZiDingYiActivity.class, 1, "自定义", R.id.et_zidingyi_title, R.id.et_beizhu, R.id.zidingyi_save, R.id.zidingyi_lingsheng, 17, 1, R.id.zidingyi_zhouqi, false },
			{ QiChuangActivity.class, 2, "起床", R.id.qc_tv_title, R.id.et_beizhu, R.id.sleep_save, R.id.sleep_lingsheng, 11, 1, Z, true },
			{ FangZuActivity.class, 3, "房租", R.id.fz_tv_title, R.id.ed_fz_beizhu, R.id.fz_save, R.id.fz_tv_ring, 1, 1, 0, false },
			{ MeetingActivity.class, 4, "会议", R.id.et_title, R.id.et_beizhu, R.id.mt_save, R.id.mt_tv_ring, 5, 1, 0, false },
			{ BirthDayActivity.class, 5, "生日", R.id.tv_bir_name, R.id.ed_bir_beizhu, R.id.tv_bir_save, R.id.tv_bir_ring, 12, 1, 0, false },
			{ PashanActivity.class, 6, "爬山", R.id.ps_tv_title, R.id.et_beizhu, R.id.pashan_save, R.id.pashan_lingsheng, 8, 1, Z, true },
			{ PaoBuActivity.class, 7, "跑步", R.id.pb_tv_title, R.id.et_beizhu, R.id.paobu_save, R.id.paobu_lingsheng, 9, 1, Z, true },
			{ JiNianRiActivity.class, 8, "纪念日", R.id.et_biaoti, R.id.et_beizhu, R.id.jinianri_save, R.id.jinianri_lingsheng, 7, 1, 0, false },
			{ JiaoFeiActivity.class, 9, "缴费", R.id.et_biaoti, R.id.jf_fz_beizhu, R.id.jiaofei_save, R.id.jiaofei_lingsheng, 19, 1, 0, false },
			{ HeShuiActivity.class, 10, "喝水", 0, 0, R.id.hs_save, R.id.heshui_lingsheng, 4, 2, 0, false },
			{ GuangChangWuActivity.class, 11, "广场舞", R.id.gcw_tv_title, R.id.et_beizhu, R.id.guangchawu_save, R.id.guangchwu_lingsheng, 2, 1, Z, true },
			{ JiZhangActivity.class, 12, "记账", R.id.et_title, R.id.et_beizhu, R.id.jizhang_save, R.id.lingsheng, 6, 1, Z, true },
			{ YuJiaActivity.class, 13, "瑜伽", R.id.yj_tv_title, R.id.et_beizhu, R.id.yujia_save, R.id.yujia_lingsheng, 15, 1, Z, true },
			{ YueHuiActivity.class, 14, "约会", R.id.et_biaoti, R.id.et_beizhu, R.id.yuehui_save, R.id.yuehui_lingsheng, 16, 1, 0, false },
			{ XinYongKaActivity.class, 15, "信用卡", R.id.et_title, R.id.et_beizhu, R.id.xyka_save, R.id.xyka_lingsheng, 14, 4, 0, false },
			{ ShuiJiaoActivity.class, 16, "睡觉", R.id.sj_tv_title, R.id.et_beizhu, R.id.sleep_save, R.id.sleep_lingsheng, 13, 1, Z, true },
			{ PingBanZhiCheng.class, 17, "平板支撑", R.id.pbzc_tv_title, R.id.et_beizhu, R.id.pbzhch_save, R.id.pbzhch_lingsheng, 10, 1, Z, true },
			{ JianMeiCaoActivity.class, 18, "健美操", R.id.jmc_tv_title, R.id.et_beizhu, R.id.jmc_save, R.id.jmc_lingsheng, 3, 1, Z, true },
			{ ChiYaoActivity.class, 19, "吃药", 0, 0, R.id.chiyao_save, R.id.chiyao_ring, 18, 2, 0, false },
			{ DaoJiShiActivity.class, 20, "倒计时", R.id.tv_title, 0, R.id.djsh_save, R.id.djsh_lingsheng, 0, 1, Z, false } };

	/** alarmtime as NewAlarms.GetTimesDate reads it, by timetype */
	private static final String[] FORMATS = { null, "\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}",
			"\\d{2}:\\d{2}:00(\\|\\d{2}:\\d{2}:00)*", "([1-7],\\d{2}:\\d{2}:00\\|)+", "\\d{1,2},\\d{2}:\\d{2}:00" };

	/**
	 * Reads every NewAlarm row matching the clause; callers include the word "where" themselves,
	 * and rows("") is used to list all rows.
	 */
	private List<NewAlarm> rows(String where) {
		List<NewAlarm> list = new ArrayList<NewAlarm>();
		Cursor c = NewAlarms.GetList(app, where);
		while (c.moveToNext()) {
			list.add(new NewAlarm(c));
		}
		// The cursor is closed once all rows have been turned into NewAlarm objects.
		c.close();
		return list;
	}

	private NewAlarm only(int type) {
		// Fails unless exactly one row has this type. The table's types 1 to 20 are distinct, and
		// tests that store a type twice delete the first row before saving again.
		List<NewAlarm> list = rows("where type=" + type);
		assertEquals("rows of type " + type, 1, list.size());
		return list.get(0);
	}

	private List<ScheduledAlarm> scheduled() {
		// The shadow's list of alarms currently set, each with its trigger time and pending
		// intent.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The trigger times armed for a reminder (its "keyzhi" broadcasts). */
	private List<Long> armed(int id) {
		List<Long> times = new ArrayList<Long>();
		// Keeps only broadcasts with the newer model's alert action whose "keyzhi" extra equals
		// the row id as a string; each stored time entry gets its own pending intent.
		for (ScheduledAlarm a : scheduled()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (NewAlarms.ALARM_ALERT_ACTION.equals(i.getAction()) && String.valueOf(id).equals(i.getStringExtra("keyzhi"))) {
				times.add(a.triggerAtTime);
			}
		}
		return times;
	}

	/** Stored as GetTimesDate reads it, armed once per entry, none in the past, one at its next time. */
	private void assertArmed(NewAlarm a) {
		// Used as the message of every assertion below, so a failure names the reminder and its
		// stored time.
		String what = a.lable + ": " + a.alarmtime;
		// FORMATS is indexed by timetype: 1 is a full date and time, 2 a list of times, 3 weekday
		// and time pairs, and 4 a day of the month with a time.
		assertTrue(what, a.alarmtime.matches(FORMATS[a.timetype]));
		List<Long> times = armed(a.id);
		// One trigger per "|"-separated entry. For example, "1,07:00:00|7,07:00:00|" splits into 2
		// parts, because split drops the trailing empty string, so two triggers are expected.
		assertEquals(what, a.alarmtime.split("\\|").length, times.size());
		for (long t : times) {
			// A trigger more than a minute in the past would fire at once, so it fails the check.
			assertTrue(what + " rings at once", t > System.currentTimeMillis() - 60000);
		}
		// The row's own next alarm time must be one of the armed triggers.
		assertTrue(what, times.contains(a.getNextAlarm().getTime()));
	}

	private Activity open(Object screen, int alarmId) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> s = (Class<? extends Activity>) screen;
		Intent intent = new Intent(app, s);
		// An id of -1 adds no alarm_id extra, which opens an empty form for a new reminder; any
		// other id opens that row for editing.
		if (alarmId != -1) {
			intent.putExtra("alarm_id", alarmId);
		}
		return Robolectric.buildActivity(s, intent).setup().get();
	}

	private static void type(Activity a, Object id, String text) {
		// Ids come from the Object table boxed as Integer, so 0 is checked with equals; 0 means
		// the screen has no such field, and nothing is typed.
		if (!id.equals(0)) {
			((TextView) a.findViewById((Integer) id)).setText(text);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, Object id) {
		a.findViewById((Integer) id).performClick();
	}

	private void assertOpens(Class<?> screen) {
		// Consumes the next start recorded on the application, so successive calls check
		// successive starts in order.
		assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Dialog buttons answer through the main looper. */
	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pickTime(int hour, int minute) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the latest time dialog, and ok then delivers the hour and minute to the screen's
		// listener.
		d.updateTime(hour, minute);
		ok(d);
	}

	private static void pickDate(Calendar c) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based like DatePickerDialog's, so the fields pass through
		// unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		ok(d);
	}

	/** Ticks items of the latest multi-choice dialog (weekdays from Monday, or months), then 确定. */
	private static void tick(int... items) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i : items) {
			// Each click toggles one item; index 0 is Monday and index 6 is Sunday in the weekday
			// dialog.
			shadowOf(d).clickOnItem(i);
		}
		ok(d);
	}

	@Test
	public void eachOfTheTwentyEditorsCreatesAndEditsItsReminder() {
		for (Object[] e : EDITORS) {
			int type = (Integer) e[1];
			// create, with the ring the picker hands back (request 16, the editor's category)
			Activity editor = open(e[0], -1);
			type(editor, e[3], "标题" + type);
			type(editor, e[4], "备注" + type);
			click(editor, e[6]);
			IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
			assertEquals(RingManageActivity.class.getName(), pick.intent.getComponent().getClassName());
			// The ring picker is started with request 16 and the editor's category in "classes";
			// PaoBuActivity, for example, sends 9.
			assertEquals(16, pick.requestCode);
			assertEquals((String) e[2], e[7], pick.intent.getIntExtra("classes", -1));
			// The result intent carries only the name, yet the stored ring path must match, so the
			// statics are set before the result is delivered.
			RingManageActivity.localMp3Path = Uri.parse("/sdcard/upi/music/r" + type + ".mp3");
			RingManageActivity.localMp3Name = "铃" + type;
			shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("localMp3Name", "铃" + type));
			click(editor, e[5]);
			// Saving finishes the editor, and exactly one row of this type must now exist.
			assertTrue(editor.isFinishing());
			NewAlarm a = only(type);
			// Screens without a title field store their default label; HeShuiActivity, for
			// example, stores "喝水".
			assertEquals(e[3].equals(0) ? e[2] : "标题" + type, a.lable);
			assertEquals(e[4].equals(0) ? a.beizu : "备注" + type, a.beizu);
			// Rows made by these editors are stored with cfrom 1.
			assertEquals(1, a.cfrom);
			assertEquals((String) e[2], e[8], a.timetype);
			assertEquals("/sdcard/upi/music/r" + type + ".mp3", String.valueOf(a.alerturl));
			assertEquals("铃" + type, a.alarmname);
			assertArmed(a);

			// edit through alarm_id: the form shows it; a save updates that row and keeps the ring,
			// the star and the order id
			NewAlarms.XBAlarm(app, a.id, true);
			// The star is set through XBAlarm and the order id is written straight to the row, so
			// the edit below can show that a save keeps both.
			ContentValues order = new ContentValues();
			order.put("orderid", 7);
			app.getContentResolver().update(ContentUris.withAppendedId(NewAlarm.Columns.CONTENT_URI, a.id), order, null, null);
			// Cleared so that any ring on the edited row can only come from the stored row.
			RingManageActivity.localMp3Path = null;
			RingManageActivity.localMp3Name = "";
			editor = open(e[0], a.id);
			if (!e[3].equals(0)) {
				// The reopened form shows the title saved on creation.
				assertEquals("标题" + type, text(editor, (Integer) e[3]));
			}
			type(editor, e[3], "改" + type);
			click(editor, e[5]);
			NewAlarm b = only(type);
			// The same id, and still one row of the type, shows the save updated the row instead
			// of inserting a new one.
			assertEquals(a.id, b.id);
			assertEquals(e[3].equals(0) ? e[2] : "改" + type, b.lable);
			assertEquals(a.beizu, b.beizu);
			assertEquals(a.timetype, b.timetype);
			assertEquals(String.valueOf(a.alerturl), String.valueOf(b.alerturl));
			assertEquals(a.alarmname, b.alarmname);
			assertTrue(b.impor);
			// The order id 7 written directly survives the editor's save.
			assertEquals(7, b.order);
			assertArmed(b);
		}
	}

	@Test
	public void oneOffsWithAMonthOrDayBelowTenAreArmedAgainAtBoot() {
		// Next year's dates are always in the future, so both one-offs must stay armed.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		Activity jiNianRi = open(JiNianRiActivity.class, -1);
		click(jiNianRi, R.id.jinianri_date);
		Calendar march8 = Calendar.getInstance();
		march8.set(year, Calendar.MARCH, 8);
		pickDate(march8);
		click(jiNianRi, R.id.jinianri_save);
		Activity birthDay = open(BirthDayActivity.class, -1);
		// BirthDay's date field is typed with a single-digit month and day, "year-1-5", while the
		// stored form must still match the zero-padded pattern.
		type(birthDay, R.id.tv_bir_data, year + "-1-5"); // its own default date on a 5 January
		click(birthDay, R.id.tv_bir_save);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Iterates over a copy because cancelling removes entries from the shadow's list.
		for (ScheduledAlarm a : new ArrayList<ScheduledAlarm>(scheduled())) {
			am.cancel(a.operation);
		}
		// After every alarm is cancelled, the boot broadcast alone must set both reminders again
		// with matching stored times.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertArmed(only(8));
		assertArmed(only(5));
	}

	@Test
	public void tickedDaysRepeatWeeklyOnThoseDaysAndWithNoneATimeAlreadyPastRingsTomorrow() {
		// The clock time one hour ago, as HH:mm, used to set a time that has already passed today.
		String hourAgo = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - 3600000));
		for (Object[] e : EDITORS) {
			// Editors without a weekday row are skipped.
			if (e[9].equals(0)) {
				continue;
			}
			Activity editor = open(e[0], -1);
			click(editor, e[9]);
			// Ticking Monday and Sunday is stored as timetype 3, with Monday coded 1 and Sunday 7.
			tick(0, 6);
			click(editor, e[5]);
			NewAlarm a = only((Integer) e[1]);
			assertEquals((String) e[2], 3, a.timetype);
			assertTrue(a.alarmtime, a.alarmtime.startsWith("1,") && a.alarmtime.contains("|7,"));
			assertArmed(a);
			List<Integer> days = new ArrayList<Integer>();
			for (long t : armed(a.id)) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(t);
				// Turns each trigger into its weekday, so the ticked days can be checked on the
				// actual alarms.
				days.add(c.get(Calendar.DAY_OF_WEEK));
			}
			assertTrue(days.toString(), days.contains(Calendar.MONDAY) && days.contains(Calendar.SUNDAY));
			// Deleted so the one-off check below finds a single row of the same type.
			NewAlarms.delete(app, a.id);

			if ((Boolean) e[10]) {
				// no day and no date row: a 07:00 reminder set in the evening rings the next morning
				editor = open(e[0], -1);
				((TextView) editor.findViewById(R.id.tv_time)).setText(hourAgo);
				// With no day ticked, saving a passed time stores a one-off of timetype 1.
				click(editor, e[5]);
				a = only((Integer) e[1]);
				assertEquals(1, a.timetype);
				assertArmed(a);
				// The one-off rings within a day: saved at 20:00 for 19:00, for example, it rings
				// tomorrow at 19:00, 23 hours ahead.
				assertTrue(a.alarmtime, armed(a.id).get(0) < System.currentTimeMillis() + 24 * 3600000L);
				NewAlarms.delete(app, a.id);
			}
		}
	}

	@Test
	public void anUnknownAlarmIdClosesTheEditorAndAnEmptyRemarkOrTextStaysEmpty() {
		for (Object[] e : EDITORS) {
			// alarm_id 99 matches no row, so every editor finishes as soon as it opens.
			assertTrue((String) e[2], open(e[0], 99).isFinishing());
		}
		// Opening the editors with an unknown id stored nothing.
		assertTrue(rows("").isEmpty());
		click(open(NewZiDingYiActivity.class, -1), R.id.zidingyi_save);
		// A save with nothing typed, then a save of that row reopened, keeps the remark and
		// message as empty strings.
		click(open(NewZiDingYiActivity.class, only(1).id), R.id.zidingyi_save);
		assertEquals("", only(1).beizu);
		assertEquals("", only(1).message);
	}

	@Test
	public void daoJiShiStoresThePickedDateWithItsFullYearAndItsPresets() {
		Activity editor = open(DaoJiShiActivity.class, -1);
		// Next year's 5 March, so the date is always ahead of now.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.YEAR, 1);
		next.set(Calendar.MONTH, Calendar.MARCH);
		next.set(Calendar.DAY_OF_MONTH, 5);
		click(editor, R.id.djshi_riqi);
		DatePicker shown = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The dialog starts at the date shown, written without zero padding and with the
		// zero-based month plus one.
		assertEquals(text(editor, R.id.tv_date), shown.getYear() + "-" + (shown.getMonth() + 1) + "-" + shown.getDayOfMonth());
		pickDate(next);
		click(editor, R.id.djsh_time);
		pickTime(7, 30);
		click(editor, R.id.djsh_save);
		NewAlarm a = only(20);
		// Stored with the full year and zero-padded month and day in the timetype 1 pattern.
		assertEquals(next.get(Calendar.YEAR) + "/03/05 07:30:00", a.alarmtime);
		assertArmed(a);
		NewAlarms.delete(app, a.id);
		// its link to the quick add; its one-tap preset: noodles in five minutes
		editor = open(DaoJiShiActivity.class, -1);
		click(editor, R.id.djsh_save_fir);
		// The first save button leads to the quick add screen.
		assertOpens(QuickAddRemActivity.class);
		click(editor, R.id.paomian_start);
		a = only(20);
		assertEquals("泡面", a.lable);
		assertArmed(a);
		// More than four minutes ahead, which leaves a minute of slack for the time the test
		// takes.
		assertTrue(armed(a.id).get(0) > System.currentTimeMillis() + 4 * 60000);
	}

	/**
	 * The request intent of the latest ring picker, kept so that backTo can deliver the picker's
	 * result against it.
	 */
	private Intent lastPick;

	/** Opens the editor's ring row and the picker it asks for. */
	private RingManageActivity ringPicker(Activity editor) {
		// Uses PaoBuActivity's ring row and category 9, so it works only on that editor.
		click(editor, R.id.paobu_lingsheng);
		lastPick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(9, lastPick.getIntExtra("classes", -1));
		return Robolectric.buildActivity(RingManageActivity.class, lastPick).setup().get();
	}

	/** A source of the picker, opened from its dialog, answers with a file and its name. */
	private static Intent answer(Activity ring, int button, Class<?> source, int request, String path, String name) {
		// Opens the source dialog of the picker's broadcast row, checks which screen and request
		// code the chosen button starts, and answers with a path and a name.
		click(ring, R.id.rl_broadcast);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		IntentForResult sub = shadowOf(ring).getNextStartedActivityForResult();
		assertEquals(source.getName(), sub.intent.getComponent().getClassName());
		assertEquals(request, sub.requestCode);
		shadowOf(ring).receiveResult(sub.intent, Activity.RESULT_OK,
				new Intent().putExtra("localMp3Path", path).putExtra("localMp3Name", name));
		assertEquals(name, text(ring, R.id.tv_broadcast));
		// The picker shows the name and keeps the path in its static field.
		assertEquals(path, RingManageActivity.localMp3Path.toString());
		return sub.intent;
	}

	/** The picker's back: its result goes to the editor, whose ring label shows the choice. */
	private String backTo(Activity editor, RingManageActivity ring) {
		click(ring, R.id.ll_ringmanage_titlebar_back);
		assertTrue(ring.isFinishing());
		shadowOf(editor).receiveResult(lastPick, shadowOf(ring).getResultCode(), shadowOf(ring).getResultIntent());
		return text(editor, R.id.tv_ring);
	}

	@Test
	public void theRingPickerHandsEachSourceBackToTheEditorAndBackingOutKeepsTheRing() throws Exception {
		// A row of type 7 with weekly time "1,07:00:00|" and a ring is stored directly, and the id
		// returned by addAlarm_date opens PaoBuActivity on it.
		NewAlarm old = new NewAlarm();
		old.type = 7;
		old.cfrom = 1;
		old.timetype = 3;
		old.alarmtime = "1,07:00:00|";
		old.alerturl = Uri.parse("/sdcard/upi/music/old.mp3");
		old.alarmname = "旧铃";
		Activity editor = open(PaoBuActivity.class, (int) NewAlarms.addAlarm_date(app, old));
		assertEquals("旧铃", text(editor, R.id.tv_ring));
		// Leaving the picker without a choice keeps the stored ring's name.
		assertEquals("旧铃", backTo(editor, ringPicker(editor)));

		// the system ringtone
		RingManageActivity ring = ringPicker(editor);
		click(ring, R.id.rl_prompt);
		IntentForResult sys = shadowOf(ring).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, sys.intent.getAction());
		Uri tone = Settings.System.DEFAULT_ALARM_ALERT_URI;
		// The default alarm Uri gets media info so that Robolectric's player can prepare the
		// chosen tone.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new MediaInfo(1000, 0));
		shadowOf(ring).receiveResult(sys.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// The editor's ring label takes the text the picker shows for the system tone.
		assertEquals(text(ring, R.id.tv_prompt), backTo(editor, ring));
		assertEquals(tone, RingManageActivity.localMp3Path);

		// own voices (a server file), the online list (its category), then a local MP3 file, kept
		ring = ringPicker(editor);
		// Own voices use request 14 and the online list request 15; the online request also
		// forwards the editor's category 9.
		answer(ring, R.id.myself_music_btn, MySelfVoiceActivity.class, 14, "http://host/files/v.mp3", "我的声音");
		assertEquals(9, answer(ring, R.id.ringcloud_btn, MusicOnLineClassesDetailActivity.class, 15, "/sdcard/upi/music/晨跑.mp3",
				"晨跑").getIntExtra("classes", -1));

		File mp3 = new File(Environment.getExternalStorageDirectory(), "Music/mine.mp3");
		mp3.getParentFile().mkdirs();
		// A 1024-byte file under the Music folder of external storage, for the local file list to
		// find.
		FileOutputStream out = new FileOutputStream(mp3);
		out.write(new byte[1024]);
		out.close();
		click(ring, R.id.rl_broadcast);
		ShadowDialog.getLatestDialog().findViewById(R.id.ringlocation_btn).performClick();
		IntentForResult local = shadowOf(ring).getNextStartedActivityForResult();
		assertEquals(14, local.requestCode);
		Activity files = Robolectric.buildActivity(RingManagerLocationMP3Activity.class, local.intent).setup().get();
		ListView list = (ListView) files.findViewById(R.id.listView1);
		// The list is filled asynchronously; it must show exactly this one file.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertTrue(files.isFinishing());
		shadowOf(ring).receiveResult(local.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// The local choice is shown by its file name.
		assertEquals("mine.mp3", backTo(editor, ring));

		// Only the last choice, the local file, is saved, with its full path as the ring.
		click(editor, R.id.paobu_save);
		NewAlarm saved = only(7);
		assertEquals(mp3.getPath(), saved.alerturl.toString());
		assertEquals("mine.mp3", saved.alarmname);
	}

	/** The older model's one stored alarm. */
	private Alarm oldAlarm() {
		Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
		// Exactly one older-model alarm must exist, so each part of a test deletes what it stored.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Alarm a = new Alarm(c);
		c.close();
		return a;
	}

	/** When the older model's alarm is armed (it carries that alarm's id). */
	private long oldArmed(Alarm a) {
		for (ScheduledAlarm s : scheduled()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			// Returns the first set alarm with the older alert action and checks that it carries
			// this alarm's id.
			if (Alarms.ALARM_ALERT_ACTION.equals(i.getAction())) {
				assertEquals(a.id, i.getIntExtra(Alarms.ALARM_ID, -1));
				return s.triggerAtTime;
			}
		}
		throw new AssertionError("not armed");
	}

	/** The next hour:minute after now on the weekday (a Calendar constant). */
	private static long next(int weekday, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Steps forward a day at a time until both the weekday and a time strictly after now hold.
		// Asked for Monday 00:00 on a Wednesday, it returns the coming Monday; a time equal to now
		// moves a week on.
		while (c.get(Calendar.DAY_OF_WEEK) != weekday || c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DATE, 1);
		}
		return c.getTimeInMillis();
	}

	@Test
	public void theOlderModelEditorsSaveAndArmWhatTheyShowAndAnEditKeepsDaysAndRing() {
		// ZiDingYiActivity: Mondays at 00:00 with a ring; an edit keeps the days and the ring
		Activity editor = open(ZiDingYiActivity.class, -1);
		type(editor, R.id.et_zidingyi_title, "晨会");
		click(editor, R.id.zidingyi_zhouqi);
		tick(0);
		click(editor, R.id.zidingyi_time);
		pickTime(0, 0);
		click(editor, R.id.zidingyi_lingsheng);
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(17, pick.intent.getIntExtra("classes", -1));
		RingManageActivity.localMp3Path = Uri.parse("/sdcard/upi/music/晨.mp3");
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("localMp3Name", "晨"));
		click(editor, R.id.zidingyi_save);
		Alarm a = oldAlarm();
		assertEquals("晨会", a.label);
		assertEquals(1, a.type);
		assertEquals(0, a.hour);
		assertEquals(0, a.minutes);
		// A coded value of 1 means Monday only, the item ticked.
		assertEquals(1, a.daysOfWeek.getCoded());
		assertEquals(next(Calendar.MONDAY, 0, 0), oldArmed(a));
		RingManageActivity.localMp3Path = null;
		// The ring statics are cleared, so the ring kept after this edit must come from the stored
		// alarm.
		editor = open(ZiDingYiActivity.class, a.id);
		assertEquals("00:00", text(editor, R.id.tv_zidingyi_time));
		type(editor, R.id.et_zidingyi_title, "周会");
		click(editor, R.id.zidingyi_save);
		Alarm b = oldAlarm();
		assertEquals(a.id, b.id);
		assertEquals("周会", b.label);
		assertEquals(1, b.daysOfWeek.getCoded());
		assertEquals("/sdcard/upi/music/晨.mp3", String.valueOf(b.alert));
		assertEquals(next(Calendar.MONDAY, 0, 0), oldArmed(b));
		Alarms.deleteAlarm(app, b.id);
		// with no time picked, the time shown is the time saved
		editor = open(ZiDingYiActivity.class, -1);
		String shown = text(editor, R.id.tv_zidingyi_time);
		click(editor, R.id.zidingyi_save);
		a = oldAlarm();
		// With no time picked, the time armed, formatted as HH:mm, equals the time the form
		// showed.
		assertEquals(shown, new SimpleDateFormat("HH:mm").format(new Date(oldArmed(a))));
		Alarms.deleteAlarm(app, a.id);

		// ZiDingYiActivityTwo: the new form shows today; the date and 00:30 picked are stored and armed
		editor = open(ZiDingYiActivityTwo.class, -1);
		// A new form shows today's date as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(editor, R.id.tv_zidingyi_date));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		click(editor, R.id.zidingyi_date);
		pickDate(tomorrow);
		click(editor, R.id.zidingyi_time);
		pickTime(0, 30);
		click(editor, R.id.zidingyi_save);
		a = oldAlarm();
		// The older model stores the day of the month in mday, with hour and minutes kept apart.
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), a.mday);
		assertEquals(0, a.hour);
		assertEquals(30, a.minutes);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 00:30",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(oldArmed(a))));
		Alarms.deleteAlarm(app, a.id);

		// GuiLvTiXingActivity: months ticked in month mode are no weekdays; week mode ticks Monday
		editor = open(GuiLvTiXingActivity.class, -1);
		click(editor, R.id.guilv_yue);
		click(editor, R.id.zhouqi);
		// Item 8 is ticked in month mode. A Monday-only code after switching to week mode shows
		// that the month tick did not become a weekday.
		tick(8);
		click(editor, R.id.guilv_zhou);
		click(editor, R.id.zhouqi);
		tick(0);
		click(editor, R.id.guilv_time);
		pickTime(0, 15);
		click(editor, R.id.guilv_save);
		a = oldAlarm();
		assertEquals(18, a.type);
		assertEquals(1, a.daysOfWeek.getCoded());
		assertEquals(0, a.hour);
		assertEquals(15, a.minutes);
		assertEquals(next(Calendar.MONDAY, 0, 15), oldArmed(a));
		// Saving the reopened row again leaves its days unchanged.
		click(open(GuiLvTiXingActivity.class, a.id), R.id.guilv_save);
		assertEquals(1, oldAlarm().daysOfWeek.getCoded());
		Alarms.deleteAlarm(app, a.id);

		// GuiLvDetailActivity: Sundays at 00:45
		editor = open(GuiLvDetailActivity.class, -1);
		click(editor, R.id.zhouqi);
		tick(6);
		click(editor, R.id.guilv_time);
		pickTime(0, 45);
		click(editor, R.id.guilv_save);
		a = oldAlarm();
		assertEquals(0, a.hour);
		assertEquals(45, a.minutes);
		// Sunday, ticked as item 6, is armed on the next Sunday at 00:45.
		assertEquals(next(Calendar.SUNDAY, 0, 45), oldArmed(a));
	}

	@Test
	public void theStartAndAdvanceTimesLeaveTheAlarmTimeAndAnEditKeepsTheSecondFormsDaysRingAndStar() {
		for (Class<?> screen : new Class<?>[] { GuiLvTiXingActivity.class, GuiLvDetailActivity.class }) {
			Activity editor = open(screen, -1);
			click(editor, R.id.guilv_time);
			pickTime(7, 20);
			click(editor, R.id.begin_time);
			pickTime(8, 40);
			click(editor, R.id.tiqian_time);
			pickTime(6, 50);
			click(editor, R.id.guilv_save);
			Alarm a = oldAlarm();
			// The begin and advance pickers leave the alarm at 7:20, which is 440 minutes.
			assertEquals(screen.getName(), 7 * 60 + 20, a.hour * 60 + a.minutes);
			Alarms.deleteAlarm(app, a.id);
		}
		// ZiDingYiActivityTwo: Wednesdays with a ring, starred; an edit keeps all three
		Activity editor = open(ZiDingYiActivityTwo.class, -1);
		click(editor, R.id.zidingyi_zhouqi);
		tick(2);
		// The static path is set before the save, and the row then stores it as its ring.
		RingManageActivity.localMp3Path = Uri.parse("/sdcard/upi/music/晨.mp3");
		click(editor, R.id.zidingyi_save);
		Alarm a = oldAlarm();
		Alarms.XBAlarm(app, a.id, true);
		click(open(ZiDingYiActivityTwo.class, a.id), R.id.zidingyi_save);
		Alarm b = oldAlarm();
		// A coded value of 4 means Wednesday, item 2, so the edit kept the days as well as the
		// ring and the star.
		assertEquals(4, b.daysOfWeek.getCoded());
		assertEquals("/sdcard/upi/music/晨.mp3", String.valueOf(b.alert));
		assertTrue(b.impor);
	}

	@Test
	public void theQuickAddSavesTenMinutesAheadAcrossTheHourAndAPickedMidnight() {
		TimeZone zone = TimeZone.getDefault();
		// the device set to a time zone whose clock reads 13:55 now
		long minuteOfDay = System.currentTimeMillis() / 60000 % (24 * 60);
		// Offset in minutes that makes local time read 13:55 (835 minutes), kept between -720 and
		// 719. Adding 2160 makes Java's possibly negative remainder positive. At 05:00 UTC (300),
		// 835-300=535, (535+2160)%1440=1255, and 1255-720=535 minutes ahead.
		long offset = ((13 * 60 + 55 - minuteOfDay) % (24 * 60) + 36 * 60) % (24 * 60) - 12 * 60;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "13:55"));
		try {
			click(Robolectric.buildActivity(QuickAddRemActivity.class).setup().get(), R.id.quick_save);
			Alarm a = oldAlarm();
			// Ten minutes after 13:55 falls past the hour, so the hour must be 14; minutes 5 to 9
			// allow for time passing while the test runs.
			assertEquals(14, a.hour);
			assertTrue(a.minutes + "", a.minutes >= 5 && a.minutes < 10);
			Alarms.deleteAlarm(app, a.id);
			Activity quick = Robolectric.buildActivity(QuickAddRemActivity.class).setup().get();
			click(quick, R.id.quick_time);
			pickTime(0, 0);
			click(quick, R.id.quick_save);
			// A picked midnight is saved as 0 minutes into the day.
			assertEquals(0, oldAlarm().hour * 60 + oldAlarm().minutes);
		} finally {
			// Restored in finally so other tests see the real default zone even after a failure.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theHomePageOpensEachSectionAndTheRingPickerMenuLeadsToThem() {
		ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_list);
		Class<?>[] sections = { NewRemindActivity.class, QunZuActivity.class, MyFriendActivity.class, MyCalendarActivity.class,
				NoteActivity.class, SettingActivity.class, MusicActivity.class, DingYueActivity.class, SceneModeActivity.class };
		// One list entry for each section, in this order.
		assertEquals(sections.length, list.getCount());
		for (int i = 0; i < sections.length; i++) {
			shadowOf(list).performItemClick(i);
			if (sections[i] == DingYueActivity.class) {
				// peek leaves the start in place for assertOpens, which checks that the
				// subscription screen gets id "0".
				assertEquals("0", shadowOf(app).peekNextStartedActivity().getStringExtra("id"));
			}
			assertOpens(sections[i]);
		}

		RingManageActivity ring = Robolectric.buildActivity(RingManageActivity.class).setup().get();
		click(ring, R.id.ll_ringmanage_menu);
		// The popup menu is read from the private mPopupWindow field.
		PopupWindow menu = ReflectionHelpers.getField(ring, "mPopupWindow");
		int[] items = { R.id.menu_home_ll, R.id.menu_remaid_rl, R.id.menu_activity_ll, R.id.menu_friend_ll, R.id.menu_notes_ll,
				R.id.menu_setting_ll, R.id.menu_calendar_ll };
		Class<?>[] targets = { MainActivity.class, NewRemindActivity.class, QunZuActivity.class, MyFriendActivity.class,
				NoteActivity.class, SettingActivity.class, MyCalendarActivity.class };
		for (int i = 0; i < items.length; i++) {
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(items[i]).performClick();
			assertFalse(menu.isShowing());
			assertOpens(targets[i]);
			// Each item closes the menu, so it is opened again before the next item; the last
			// reopening starts nothing.
			click(ring, R.id.ll_ringmanage_menu);
		}
		// No start is left over, so each item started exactly one screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theCalendarShowsTodayAndThePickedDay() {
		Activity calendar = Robolectric.buildActivity(MyCalendarActivity.class).setup().get();
		// The label shows today without zero padding, as yyyy年M月d日.
		assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date()), text(calendar, R.id.tv_calendar_date));
		CalendarView month = (CalendarView) calendar.findViewById(R.id.calendar_view);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		assertEquals(day.format(new Date()), day.format(new Date(month.getDate())));
		// The change listener is read from the private fields of the CalendarView's mDelegate so
		// that a day can be chosen by calling it directly.
		CalendarView.OnDateChangeListener pick = ReflectionHelpers.getField(ReflectionHelpers.getField(month, "mDelegate"),
				"mOnDateChangeListener");
		pick.onSelectedDayChange(month, 2027, Calendar.MARCH, 5);
		// Choosing 5 March 2027 (month 2, zero-based) updates the label to the same unpadded
		// format.
		assertEquals("2027年3月5日", text(calendar, R.id.tv_calendar_date));
		click(calendar, R.id.ll_calendar_back);
		assertTrue(calendar.isFinishing());
	}
}

/*
 * Drives the notes screens under Robolectric: the list, the editor, search, the starred tab and
 * the home-screen widget. Notes are made through write(), which saves via a new-note editor and
 * idles the main looper. Each test then builds the screen it checks and finds rows by their title.
 * Robolectric records started activities rather than launching them. Editors opened from a row or
 * the widget are therefore built from shadowOf(app).getNextStartedActivity(), which also removes
 * that intent from the queue. Searches and deletes on the search screen show a progress dialog,
 * and the helpers wait for the latest one to close before reading rows.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.ShadowWidgetHost;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.widget.MyNoteWidget;

/** Notes: the list and editor (C1, C2), search (C3), the starred tab (C4), the widget (C5). */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Writes a note the way the list's "新建" and the widget's "记一笔" do: NoteEditor, open_type 0. */
	private void write(String text, boolean star) {
		NoteEditor editor = Robolectric.buildActivity(NoteEditor.class,
				new Intent(app, NoteEditor.class).putExtra("open_type", 0)).setup().get();
		((EditText) editor.findViewById(R.id.note_editor_content)).setText(text);
		((CheckBox) editor.findViewById(R.id.note_editor_xingbiao)).setChecked(star);
		editor.findViewById(R.id.note_editor_save).performClick();
		// Saving must finish the editor; the idle lets work the save posts to the main looper run
		// before the caller reads the notes.
		assertTrue(editor.isFinishing());
		ShadowLooper.idleMainLooper();
	}

	/** Opens the editor that the next started intent names. */
	private NoteEditor nextEditor() {
		// Fails at once if the next recorded start is not an editor, so a wrong screen is not
		// built by mistake.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NoteEditor.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NoteEditor.class, next).setup().get();
	}

	private static String content(NoteEditor editor) {
		return ((EditText) editor.findViewById(R.id.note_editor_content)).getText().toString();
	}

	/** Titles of the rows the list shows. */
	private static String titles(ListView list) {
		ShadowLooper.idleMainLooper();
		StringBuilder titles = new StringBuilder();
		// Joins the titles of the laid-out rows with "|", such as "开会 abc|买菜"; no rows gives "".
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(
					R.id.note_item_title)).getText());
		}
		return titles.toString();
	}

	private static View row(ListView list, String title) {
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.note_item_title)).getText().toString())) {
				return row;
			}
		}
		// The failure message lists the titles that are shown, to make a missing row easy to tell
		// apart.
		throw new AssertionError("no row " + title + " in " + titles(list));
	}

	private static void click(ListView list, View row) {
		// Position and id come from the list and its adapter, so the click listener gets the same
		// values a real tap gives.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Types the words, taps 搜索 and waits until the search's progress dialog closes. */
	private static void search(CommonSearchActivity screen, String words) throws Exception {
		((EditText) screen.findViewById(R.id.ser_content)).setText(words);
		screen.findViewById(R.id.search).performClick();
		waitForLoading();
	}

	private static void waitForLoading() throws Exception {
		// The dialog is taken right after the tap, so this relies on the search or delete having
		// shown its progress dialog synchronously.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.waitFor(() -> !loading.isShowing());
	}

	@Test
	public void writeANoteFromTheListThenOpenChangeAndStarIt() {
		ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class).setup();
		NoteActivity notes = controller.get();
		ListView list = (ListView) notes.findViewById(R.id.note_list);
		// With no notes the list shows its empty view.
		assertEquals(View.VISIBLE, notes.findViewById(R.id.note_empty).getVisibility());

		notes.findViewById(R.id.note_new).performClick();
		NoteEditor editor = nextEditor();
		((EditText) editor.findViewById(R.id.note_editor_content)).setText("买菜\n西红柿");
		editor.findViewById(R.id.note_editor_save).performClick();
		assertTrue(editor.isFinishing());
		// Pausing and resuming makes the list reload; a note's title is its first line, so
		// "买菜\n西红柿" is listed as "买菜".
		controller.pause().resume();
		assertEquals("买菜", titles(list));
		assertEquals(View.GONE, notes.findViewById(R.id.note_empty).getVisibility());

		click(list, row(list, "买菜"));
		editor = nextEditor();
		// The editor opened from a row shows the whole content, not just the title.
		assertEquals("买菜\n西红柿", content(editor));
		((EditText) editor.findViewById(R.id.note_editor_content)).setText("买菜\n土豆");
		((CheckBox) editor.findViewById(R.id.note_editor_xingbiao)).setChecked(true);
		editor.findViewById(R.id.note_editor_save).performClick();
		controller.pause().resume();
		assertEquals("买菜", titles(list));

		click(list, row(list, "买菜"));
		editor = nextEditor();
		assertEquals("买菜\n土豆", content(editor));
		assertTrue(((CheckBox) editor.findViewById(R.id.note_editor_xingbiao)).isChecked());
	}

	@Test
	public void searchOpensAHitAndSwipingOneAwayDeletesIt() throws Exception {
		write("开会 abc", false);
		write("买菜", false);
		write("abc 第二条", false);
		CommonSearchActivity screen = Robolectric.buildActivity(CommonSearchActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.searchnote_list);
		search(screen, "abc");
		// Two of the three notes contain "abc".
		assertEquals(2, list.getChildCount());

		click(list, row(list, "开会 abc"));
		NoteEditor editor = nextEditor();
		assertEquals("开会 abc", content(editor));

		// a finger drawn across the row, further than a third of the list's width
		View row = row(list, "abc 第二条");
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moves at 30, 50 … 250, twelve in all, ending 240 px from where the finger came down.
		for (int x = 30; x <= 250; x += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 250, y, 0));
		// The swipe deletes through the progress dialog, so the rows are read only after it
		// closes.
		waitForLoading();
		assertEquals("开会 abc", titles(list));

		NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
		// The main list holds two of the three notes, so the swipe removed the note itself, not
		// only the search row.
		assertEquals(2, ((ListView) notes.findViewById(R.id.note_list)).getAdapter().getCount());
	}

	@Test
	public void aSearchWithNoHitsClearsTheRowsOfTheLastOne() throws Exception {
		write("开会 abc", false);
		CommonSearchActivity screen = Robolectric.buildActivity(CommonSearchActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.searchnote_list);
		search(screen, "abc");
		assertEquals("开会 abc", titles(list));

		search(screen, "xyz");
		// A search with no hits must leave no rows of the previous search, both on screen and in
		// the adapter, and must say so in a toast.
		assertEquals("", titles(list));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("未搜索到此内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStarredTabListsTheStarredNotesWithTheirDateAndTime() {
		write("买菜", true);
		write("开会", false);
		// the 便签 tab of XingBiaoRWActivity (Robolectric does not run a TabActivity's tab activities)
		XingBiaoBianQianActivity tab = Robolectric.buildActivity(XingBiaoBianQianActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.tixing_lv);
		ShadowLooper.idleMainLooper();

		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("买菜", ((TextView) row.findViewById(R.id.fenlei_tv)).getText().toString());
		String when = ((TextView) row.findViewById(R.id.shijian_tv)).getText().toString();
		// The time reads as year, month and day, then an optional space and hours:minutes.
		assertTrue(when, when.matches("\\d{4}年\\d{1,2}月\\d{1,2}日 ?\\d{1,2}:\\d{2}.*"));
		// The empty notice stays hidden while starred notes exist; it shows when none are left, as
		// the unstarring test checks.
		assertEquals(View.GONE, tab.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	@Config(shadows = ShadowWidgetHost.class)
	public void theWidgetShowsUpToThreeNotesAndOpensTheListOrANewNote() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		write("一", false);
		// createWidget runs the provider's update for a new widget, and getViewFor gives the view
		// the widget shows.
		View one = widgets.getViewFor(widgets.createWidget(MyNoteWidget.class, R.layout.zhmchajian_jishi));
		assertEquals("一", ((TextView) one.findViewById(R.id.name_00)).getText().toString());
		// With a single note the second and third rows stay hidden.
		assertEquals(View.GONE, one.findViewById(R.id.rl_01).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.rl_02).getVisibility());

		write("二", false);
		write("三", false);
		write("四", false);
		// a widget placed now (each broadcast gets a fresh provider on Android)
		View four = widgets.getViewFor(widgets.createWidget(MyNoteWidget.class, R.layout.zhmchajian_jishi));
		assertEquals("一", ((TextView) four.findViewById(R.id.name_00)).getText().toString());
		assertEquals("二", ((TextView) four.findViewById(R.id.name_01)).getText().toString());
		assertEquals("三", ((TextView) four.findViewById(R.id.name_02)).getText().toString());
		assertEquals(View.VISIBLE, four.findViewById(R.id.rl_02).getVisibility());

		four.findViewById(R.id.widget_rem).performClick();
		assertEquals(NoteActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		four.findViewById(R.id.record).performClick();
		NoteEditor editor = nextEditor();
		// The widget's record button starts the editor for a new note, which opens empty.
		assertEquals(NoteEditor.OPEN_TYPE_NEW, editor.getIntent().getIntExtra("open_type", -1));
		assertEquals("", content(editor));
	}

	@Test
	@Config(shadows = ShadowWidgetHost.class)
	public void removingTheWidgetKeepsTheNotes() {
		write("买菜", false);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyNoteWidget.class, R.layout.zhmchajian_jishi);
		// what the launcher sends to the provider when the widget is taken off the home screen
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, app, MyNoteWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) Robolectric.buildActivity(NoteActivity.class).setup().get().findViewById(R.id.note_list);
		click(list, row(list, "买菜"));
		assertEquals("买菜", content(nextEditor()));
	}

	@Test
	@Config(shadows = ShadowWidgetHost.class)
	public void thePlacedWidgetShowsTheNotesAsTheyAreNow() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		write("取快递", false);
		int id = widgets.createWidget(MyNoteWidget.class, R.layout.zhmchajian_jishi);
		write("买菜", false);
		// The widget was placed before "买菜" was saved, yet its view must list that note in the
		// second row.
		View widget = widgets.getViewFor(id);
		assertEquals("取快递", ((TextView) widget.findViewById(R.id.name_00)).getText().toString());
		assertEquals("买菜", ((TextView) widget.findViewById(R.id.name_01)).getText().toString());
	}

	@Test
	public void comingBackBeforeAnySearchSearchesNothing() {
		write("null 指针", false);
		ActivityController<CommonSearchActivity> controller = Robolectric.buildActivity(CommonSearchActivity.class).setup();
		// A restart before any search must not start one: no progress dialog appears and no rows
		// are shown.
		controller.pause().stop().restart().resume();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", titles((ListView) controller.get().findViewById(R.id.searchnote_list)));
	}

	@Test
	public void searchMatchesWordsAnywhereInANoteAndBlankInputOnlyWarns() throws Exception {
		write("买菜\n土豆 三斤", false);
		write("开会", false);
		CommonSearchActivity screen = Robolectric.buildActivity(CommonSearchActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.searchnote_list);
		// Leading and trailing spaces are ignored, and the words may sit on a later line; the hit
		// is still listed by its first line.
		search(screen, "  土豆 ");
		assertEquals("买菜", titles(list));

		// Kept so the blank search below can be shown not to open a new progress dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		((EditText) screen.findViewById(R.id.ser_content)).setText("   ");
		screen.findViewById(R.id.search).performClick();
		assertEquals("查找内容不能为空，请重新输入。", ShadowToast.getTextOfLatestToast());
		// Blank input only warns: no new dialog is shown and the rows of the last search stay.
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertEquals("买菜", titles(list));
	}

	@Test
	public void unstarringANoteTakesItOffTheStarredList() {
		write("买菜", true);
		NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.note_list);
		click(list, row(list, "买菜"));
		NoteEditor editor = nextEditor();
		CheckBox star = (CheckBox) editor.findViewById(R.id.note_editor_xingbiao);
		assertTrue(star.isChecked());
		star.setChecked(false);
		editor.findViewById(R.id.note_editor_save).performClick();

		XingBiaoBianQianActivity starred = Robolectric.buildActivity(XingBiaoBianQianActivity.class).setup().get();
		// After unstarring, the starred tab's adapter is empty and its empty notice is shown.
		assertEquals(0, ((ListView) starred.findViewById(R.id.tixing_lv)).getAdapter().getCount());
		assertEquals(View.VISIBLE, starred.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void deletingFromTheLongPressMenuAsksFirstThenRemovesOnlyThatNote() throws Exception {
		write("开会 abc", false);
		write("买菜 abc", false);
		CommonSearchActivity screen = Robolectric.buildActivity(CommonSearchActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.searchnote_list);
		search(screen, "abc");

		row(list, "买菜 abc").performLongClick();
		// Item 0 of the long-press menu asks to delete.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 删除
		// The screen asks by showDialog(DIALOG_DELETE, null): Android builds that dialog through
		// onCreateDialog(int, Bundle), which Robolectric's showDialog skips.
		AlertDialog confirm = (AlertDialog) screen.onCreateDialog(CommonSearchActivity.DIALOG_DELETE, null);
		confirm.show();
		// The negative button cancels, so both hits remain.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, list.getChildCount());

		confirm.show();
		// The positive button deletes through a progress dialog, then toasts delete_success and
		// leaves only the other hit.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForLoading();
		assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals("开会 abc", titles(list));
	}
}

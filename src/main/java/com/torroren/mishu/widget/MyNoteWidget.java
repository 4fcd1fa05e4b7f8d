/*
 * Keeps an app widget showing up to three note labels read from the local database's items table
 * where alarm_enable is 0. On every broadcast, onReceive first lets super dispatch to the
 * callbacks, then requeries and pushes layout zhmchajian_jishi, so its views are the last applied.
 * onUpdate fills layout my_widget by the same row rules, and onDeleted clears widget_id on notes
 * through a content provider. The list field is shared scratch: each fill clears it, then adds one
 * map per cursor row in cursor order. Every push targets the provider's ComponentName, so all
 * instances get the same views.
 */
package com.torroren.mishu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torroren.mishu.R;
import com.torroren.mishu.db.DBOpenHelper;
import com.torroren.mishu.ui.NoteActivity;
import com.torroren.mishu.ui.NoteEditor;

import java.util.ArrayList;
import java.util.HashMap;

public class MyNoteWidget extends AppWidgetProvider {
	private Cursor mCursor;
	private SQLiteDatabase mDb;
	private static final String TAG = "NoteWidgetProvider";
	/**
	 * PROJECTION asks only for _ID; the COLUMN_ constants are positions in a cursor row, and
	 * onUpdate reads the note id at COLUMN_ID from its items query.
	 */
	public static final String[] PROJECTION = new String[] { BaseColumns._ID, };
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_BG_COLOR_ID = 1;
	public static final int COLUMN_SNIPPET = 2;
	private DBOpenHelper mhelper;

	/**
	 * Each entry maps "lable", and in onUpdate also "time", to one row's values; index 0 is the
	 * first cursor row.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();/* 数据源 */

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Must stay first: the base class turns update and delete broadcasts into the callbacks
		// below, and the views pushed afterwards in this method replace whatever those callbacks
		// pushed.
		super.onReceive(context, intent);
		mhelper = DBOpenHelper.getInstance(context);
		mDb = mhelper.getWritableDatabase();

		final RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.zhmchajian_jishi);

		// Only rows whose alarm_enable is "0" count toward num, and column 1 of each row is read
		// as its label.
		mCursor = mDb.query("items",
				DBOpenHelper.NOTE_ALL_COLUMS, "alarm_enable=?",
				new String[] { "0" }, null, null, null);

		int num = mCursor.getCount();
		System.out.println("`````````````" + num);

		/* 将游标数据放入ArrayList */
		list.clear();
		while (mCursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lable", mCursor.getString(1));
			list.add(map);
		}
		// These are separate ifs, not else-if, but at most one matches a given num. For num 2, all
		// three rows turn visible, the first two labels are set, and then rl_02 is hidden; with 5
		// rows, only the first three labels show.
		if (num >= 3) {
			rv.setViewVisibility(R.id.rl_00, View.VISIBLE);
			rv.setViewVisibility(R.id.rl_01, View.VISIBLE);
			rv.setViewVisibility(R.id.rl_02, View.VISIBLE);
			rv.setTextViewText(R.id.name_00, list.get(0).get("lable"));
			rv.setTextViewText(R.id.name_01, list.get(1).get("lable"));
			rv.setTextViewText(R.id.name_02, list.get(2).get("lable"));
		} if(num==2){
			rv.setViewVisibility(R.id.rl_00, View.VISIBLE);
			rv.setViewVisibility(R.id.rl_01, View.VISIBLE);
			rv.setViewVisibility(R.id.rl_02, View.VISIBLE);
			rv.setTextViewText(R.id.name_00, list.get(0).get("lable"));
			rv.setTextViewText(R.id.name_01, list.get(1).get("lable"));
			rv.setViewVisibility(R.id.rl_02, View.GONE);
		}if(num==1){
			rv.setViewVisibility(R.id.rl_00, View.VISIBLE);
			rv.setViewVisibility(R.id.rl_01, View.VISIBLE);
			rv.setViewVisibility(R.id.rl_02, View.VISIBLE);
			rv.setTextViewText(R.id.name_00, list.get(0).get("lable"));
			rv.setViewVisibility(R.id.rl_01, View.GONE);
			rv.setViewVisibility(R.id.rl_02, View.GONE);
		}
		if (num == 0) {
			rv.setViewVisibility(R.id.rl_00, View.GONE);
			rv.setViewVisibility(R.id.rl_01, View.GONE);
			rv.setViewVisibility(R.id.rl_02, View.GONE);

		}

		// widget_rem opens NoteActivity. Each updateAppWidget call below sends the whole
		// RemoteViews, so later pushes also carry the earlier click actions.
		Intent in = new Intent(context, NoteActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
		rv.setOnClickPendingIntent(R.id.widget_rem, pi);
		AppWidgetManager awg = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, MyNoteWidget.class);
		awg.updateAppWidget(cn, rv);
		

		
		Intent intent_00 = new Intent(context, NoteEditor.class);
		intent_00.putExtra("open_type", NoteEditor.OPEN_TYPE_NEW);
		PendingIntent pi_0 = PendingIntent.getActivity(context, 0, intent_00, 0);
		rv.setOnClickPendingIntent(R.id.record, pi_0);
		AppWidgetManager awg_0 = AppWidgetManager.getInstance(context);
		ComponentName cn_0 = new ComponentName(context, MyNoteWidget.class);
		awg_0.updateAppWidget(cn_0, rv);
		
		// record is given a second PendingIntent for an equal NoteEditor intent; after the final
		// push, the last setOnClickPendingIntent on that view is the one in effect.
		Intent intent_audio = new Intent(context, NoteEditor.class);
		intent_audio.putExtra("open_type", NoteEditor.OPEN_TYPE_NEW);
		
		PendingIntent pi_0_audio = PendingIntent.getActivity(context, 0, intent_audio, 0);
		rv.setOnClickPendingIntent(R.id.record, pi_0_audio);
		AppWidgetManager awg_0_audio = AppWidgetManager.getInstance(context);
		ComponentName cn_0_audio = new ComponentName(context, MyNoteWidget.class);
		awg_0_audio.updateAppWidget(cn_0_audio, rv);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Runs one provider update per removed widget id and clears the notes' link to it
		// (widget_id 0). An empty id array leaves the provider untouched.
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.WIDGET_ID, 0);
		for (int i = 0; i < appWidgetIds.length; i++) {
			context.getContentResolver().update(
					Uri.parse("content://com.torroren.note/items"), values,
					DBOpenHelper.WIDGET_ID + "=?",
					new String[] { String.valueOf(appWidgetIds[i]) });
		}

	}

	private Cursor getNoteWidgetInfo(Context context) {
		return context.getContentResolver().query(
				Uri.parse("content://com.torroren.note"),
				PROJECTION, null, null, null);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			Intent intent = new Intent(context, NoteEditor.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			mhelper = DBOpenHelper.getInstance(context);
			mDb = mhelper.getWritableDatabase();
			// This runs once per id, but the selection does not use the id, so every id sees the
			// same rows.
			Cursor c = mDb.query("items",
					DBOpenHelper.NOTE_ALL_COLUMS, "alarm_enable=?",
					new String[] { "0" }, null, null, null);

			int num = c.getCount();
			System.out.println("`````````````" + num);
			if (c != null && c.moveToFirst()) {
				// If more than one row matches, the method returns entirely: the cursor is closed,
				// later ids are skipped and no views are pushed. The rest therefore runs only when
				// zero or one row matches.
				if (c.getCount() > 1) {
					Log.e(TAG,
							"Multiple message with same widget id:"
									+ appWidgetIds[i]);
					c.close();
					return;
				}
				long note_id = c.getLong(COLUMN_ID);
				intent.putExtra(Intent.EXTRA_UID, note_id);
				intent.setAction(Intent.ACTION_VIEW);

			}
			if (c != null) {
				// moveToFirst above already used up the first row; rewinding to -1 makes the
				// moveToNext loop start at row 0 instead of skipping it.
				c.moveToPosition(-1);
			}

			list.clear();
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("lable", c.getString(1));
				// Column 12 is stored as a decimal string, so a value of 1500 becomes "1500"; the
				// fill below reads only "lable".
				map.put("time", c.getLong(12) + "");
				list.add(map);
			}
			c.close();

			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.my_widget);

			if (num >= 3) {
				rv.setViewVisibility(R.id.rl_00, View.VISIBLE);
				rv.setViewVisibility(R.id.rl_01, View.VISIBLE);
				rv.setViewVisibility(R.id.rl_02, View.VISIBLE);
				rv.setTextViewText(R.id.name_00, list.get(0).get("lable"));
				rv.setTextViewText(R.id.name_01, list.get(1).get("lable"));
				rv.setTextViewText(R.id.name_02, list.get(2).get("lable"));
			} if(num==2){
				rv.setViewVisibility(R.id.rl_00, View.VISIBLE);
				rv.setViewVisibility(R.id.rl_01, View.VISIBLE);
				rv.setViewVisibility(R.id.rl_02, View.VISIBLE);
				rv.setTextViewText(R.id.name_00, list.get(0).get("lable"));
				rv.setTextViewText(R.id.name_01, list.get(1).get("lable"));
				rv.setViewVisibility(R.id.rl_02, View.GONE);
			}if(num==1){
				rv.setViewVisibility(R.id.rl_00, View.VISIBLE);
				rv.setViewVisibility(R.id.rl_01, View.VISIBLE);
				rv.setViewVisibility(R.id.rl_02, View.VISIBLE);
				rv.setTextViewText(R.id.name_00, list.get(0).get("lable"));
				rv.setViewVisibility(R.id.rl_01, View.GONE);
				rv.setViewVisibility(R.id.rl_02, View.GONE);
			}
			if (num == 0) {
				rv.setViewVisibility(R.id.rl_00, View.GONE);
				rv.setViewVisibility(R.id.rl_01, View.GONE);
				rv.setViewVisibility(R.id.rl_02, View.GONE);

			}
			
			
			// widget_rem opens NoteEditor in OPEN_TYPE_NEW mode. Pushing through the ComponentName
			// updates every instance, so each pass of the loop overwrites all of them with the
			// same views.
			Intent in = new Intent(context,NoteEditor.class);
			in.putExtra("open_type", NoteEditor.OPEN_TYPE_NEW);
			PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
			rv.setOnClickPendingIntent(R.id.widget_rem, pi);
			AppWidgetManager awg = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context, MyNoteWidget.class);
			awg.updateAppWidget(cn, rv);
		
		}

	}
}

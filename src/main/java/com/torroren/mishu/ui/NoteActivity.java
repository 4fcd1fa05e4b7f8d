/*
 * Lists the notes in folder CommonSearchActivity.FOLDER_NO and opens NoteEditor, either empty for
 * a new note or on a tapped note. The list is loaded in onResume rather than onCreate. After
 * NoteEditor saves and finishes, returning here reads the data again and shows the change.
 * notedatalist is shared by the adapter and onItemClick, so a tap position maps to the note that
 * was drawn there.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.NoteAdapter;
import com.torroren.mishu.db.NoteItem;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 便签列表：点一条便签打开编辑，点“新建”写新便签
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout ll_note_back;
	private TextView note_new;
	private ListView note_list;
	private TextView note_empty;
	/**
	 * Replaced on every onResume, and the adapter is rebuilt with the new list at the same time.
	 */
	private List<NoteItem> notedatalist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteactivity);

		ll_note_back = (LinearLayout) findViewById(R.id.ll_note_back);
		note_new = (TextView) findViewById(R.id.note_new);
		note_list = (ListView) findViewById(R.id.note_list);
		note_empty = (TextView) findViewById(R.id.note_empty);

		ll_note_back.setOnClickListener(this);
		note_new.setOnClickListener(this);
		note_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从编辑页回来时重新读取
		notedatalist = getDataManager(this).getNotesFromFolder(
				CommonSearchActivity.FOLDER_NO);
		note_list.setAdapter(new NoteAdapter(this, notedatalist));
		// The empty-state text shows only when the folder holds no notes.
		note_empty.setVisibility(notedatalist.size() == 0 ? View.VISIBLE : View.GONE);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_note_back:
			finish();
			break;
		case R.id.note_new:
			Intent intent = new Intent(this, NoteEditor.class);
			// 新建便签
			intent.putExtra("open_type", NoteEditor.OPEN_TYPE_NEW);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NoteEditor.class);
		// NoteEditor loads the note by this _id in edit mode.
		intent.putExtra("id", notedatalist.get(position)._id);
		// 便签修改
		intent.putExtra("open_type", NoteEditor.OPEN_TYPE_EDIT);
		startActivity(intent);
	}
}

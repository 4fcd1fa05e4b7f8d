/*
 * Edits one note. open_type selects either a new NoteItem or one loaded by the id extra. The save
 * button writes it through the data manager as an insert or an update. mOpenType is set in
 * onCreate and read again at save time to choose between the two.
 */
package com.torroren.mishu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.db.NoteItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 写便签（open_type 为 0）或修改 id 指定的便签（open_type 为 2），可加星标
 */
public class NoteEditor extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the open_type extra; a missing extra counts as new.
	 */
	public static final int OPEN_TYPE_NEW = 0;
	public static final int OPEN_TYPE_EDIT = 2;

	private LinearLayout ll_note_editor_back;
	private TextView note_editor_title;
	private EditText note_editor_content;
	private CheckBox note_editor_xingbiao;
	private Button note_editor_save;
	private int mOpenType;
	private NoteItem mNoteItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteeditor);

		ll_note_editor_back = (LinearLayout) findViewById(R.id.ll_note_editor_back);
		note_editor_title = (TextView) findViewById(R.id.note_editor_title);
		note_editor_content = (EditText) findViewById(R.id.note_editor_content);
		note_editor_xingbiao = (CheckBox) findViewById(R.id.note_editor_xingbiao);
		note_editor_save = (Button) findViewById(R.id.note_editor_save);
		ll_note_editor_back.setOnClickListener(this);
		note_editor_save.setOnClickListener(this);

		mOpenType = getIntent().getIntExtra("open_type", OPEN_TYPE_NEW);
		if (mOpenType == OPEN_TYPE_EDIT) {
			// A missing id extra becomes -1. If no note is found, the screen closes before any
			// field is filled, and the return skips the rest of onCreate.
			mNoteItem = getDataManager(this).getNoteItem(
					getIntent().getIntExtra("id", -1));
			if (mNoteItem == null) {
				finish();
				return;
			}
			note_editor_title.setText("编辑便签");
			note_editor_content.setText(mNoteItem.content);
			note_editor_xingbiao.setChecked(mNoteItem.xingbiao);
		} else {
			mNoteItem = new NoteItem();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		case R.id.ll_note_editor_back:
			finish();
			break;
		case R.id.note_editor_save:
			String content = note_editor_content.getText().toString();
			// Whitespace-only text is rejected, but the text is stored as typed, without trimming.
			if (content.trim().equals("")) {
				Toast.makeText(this, "便签内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			mNoteItem.content = content;
			mNoteItem.xingbiao = note_editor_xingbiao.isChecked();
			// Both paths stamp the modified time. A new note also gets the same value as its
			// created time, so created equals modified until its first edit.
			mNoteItem.modifiedDate = System.currentTimeMillis();
			if (mOpenType == OPEN_TYPE_EDIT) {
				getDataManager(this).updateNoteItem(mNoteItem);
			} else {
				mNoteItem.createdDate = mNoteItem.modifiedDate;
				getDataManager(this).insertNoteItem(mNoteItem);
			}
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
}

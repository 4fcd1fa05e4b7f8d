/*
 * Adapter for the note list: each row shows a note's short title and its modified date and time,
 * reusing row views through the ListItemView holder. A check box on each row appears only when the
 * show type is not 0 and reflects a checked flag kept by position.
 */
package com.torroren.mishu.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.db.NoteItem;

import java.util.List;

/**
 * 便签列表的适配器：每行显示便签标题和修改时间
 */
public class NoteAdapter extends BaseAdapter {
	private Context mContext;
	private List<NoteItem> mListItems;
	/** 0 为普通列表，1、2 为勾选模式 */
	private int mShowType = 0;
	/**
	 * Keyed by list position, not note id, so flags stay with positions when the list is replaced;
	 * positions never set read as false.
	 */
	private SparseBooleanArray mChecked = new SparseBooleanArray();

	public NoteAdapter(Context context, List<NoteItem> listItems) {
		mContext = context;
		mListItems = listItems;
	}

	public void setListItems(List<NoteItem> listItems) {
		mListItems = listItems;
	}

	public int getShowType() {
		return mShowType;
	}

	public void toggleChecked(int position) {
		// Flips the stored flag, which is false when never set, and redraws the list.
		mChecked.put(position, !mChecked.get(position));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the note's database _id, so list callbacks receive ids that getNoteItem accepts.
		return mListItems.get(position)._id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.note_item, null);
			holder = new ListItemView();
			holder.title = (TextView) convertView.findViewById(R.id.note_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.note_item_time);
			holder.check = (CheckBox) convertView.findViewById(R.id.note_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}
		NoteItem item = mListItems.get(position);
		holder.title.setText(item.getShortTitle());
		holder.time.setText(item.getDate(mContext) + " " + item.getTime(mContext));
		holder.check.setVisibility(mShowType == 0 ? View.GONE : View.VISIBLE);
		holder.check.setChecked(mChecked.get(position));
		return convertView;
	}

	public static class ListItemView {
		public TextView title;
		public TextView time;
		public CheckBox check;
	}
}

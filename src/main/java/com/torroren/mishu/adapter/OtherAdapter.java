/*
 * Adapts a list of NewsClassify items to rows that show their titles, and supports adding items
 * and a two-step removal. setRemove marks a position whose text is blanked, and remove deletes
 * that item and resets the mark to -1. The static clickTemp highlights one selected row and is
 * shared by all instances. When the adapter is hidden, the last row shows no text.
 */
package com.torroren.mishu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.bean.NewsClassify;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
	/** 上下文. */
	private Context context;
	/** 频道管理页面右则布局的频道名称. */
	private TextView item_text;
	/** 数据源. */
	public List<NewsClassify> newsClassify;
	/** 是否可见. */
	boolean isVisible = true;
	/** 移动的位置. */
	public int remove_position = -1;
	/** 点击的位置. */
	public static int clickTemp = -1;
	public OtherAdapter(Context context, List<NewsClassify> newsClassify) {
		this.context=context;
		this.newsClassify=newsClassify;

	}

	/** 选中的位置. */
	public void setSeclection(int position) {
		clickTemp = position;

	}

	/** 获取数据源数量. */
	@Override
	public int getCount() {
		// A null list counts as empty.
		return newsClassify==null?0:newsClassify.size();
		
	}

	@Override
	public NewsClassify getItem(int position) {

		return newsClassify!=null&&newsClassify.size()!=0?newsClassify.get(position):null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/** 设置布局内容. */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView; getItem returns null only for a
		// null or empty list, and getCount then reports 0 rows.
		View view=LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);
		item_text=(TextView) view.findViewById(R.id.text_item);
		NewsClassify channel=getItem(position);
		item_text.setText(channel.getTitle());
		if ((!isVisible) && (position == newsClassify.size() - 1)) {
			item_text.setText("");
		}
		if (remove_position == position) {
			item_text.setText("");
		}
		// Only the selected row is colored, and because every row is freshly inflated, no old
		// highlight carries over to other rows.
		if (clickTemp == position) {
			item_text.setBackgroundColor(0xff1ac4b0);
		}
		return view;
	}

	public List<NewsClassify> getChannnelLst() {
		return newsClassify;
	}

	/** 添加频道列表. */
	public void addItem(NewsClassify channel) {
		newsClassify.add(channel);
		notifyDataSetChanged();
	}

	/** 设置删除的position. */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 删除频道列表. */
	public void remove() {
		// Requires an earlier setRemove with a valid index; with the default -1, List.remove
		// throws.
		newsClassify.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/** 设置频道列表. */
	public void setListDate(List<NewsClassify> list) {
		// Replaces the list without notifyDataSetChanged, so the caller has to refresh the view.
		newsClassify = list;
	}

	/** 获取是否可见. */
	public boolean isVisible() {
		return isVisible;
	}

	/** 设置是否可见. */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}
	
	

	
	

}

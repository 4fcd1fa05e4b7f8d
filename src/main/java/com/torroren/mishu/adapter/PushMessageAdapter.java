/*
 * Adapter that fills push message rows from a PushInfo list, reusing inflated rows through a
 * ViewHolder stored as the row's tag; it keeps the caller's list, so changes to that list show
 * after notifyDataSetChanged.
 */
package com.torroren.mishu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.vo.PushInfo;

import java.util.ArrayList;

/**
 * 推送消息列表：每行显示时间、内容和未读标记；tv_pushid 存着该行的推送id，点击时读回。
 */
public class PushMessageAdapter extends BaseAdapter {

	ArrayList<PushInfo> pushInfos;
	Context context;
	Activity activity;

	public PushMessageAdapter(ArrayList<PushInfo> pushInfos, Context context, Activity activity) {
		this.pushInfos = pushInfos;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pushInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return pushInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, not push ids; the push id lives in the row's tv_pushid
		// text.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.push_message_item, null);
			holder = new ViewHolder();
			holder.tv_pushid = (TextView) convertView.findViewById(R.id.tv_pushid);
			holder.tv_pushtime = (TextView) convertView.findViewById(R.id.tv_pushtime);
			holder.tv_pushcontent = (TextView) convertView.findViewById(R.id.tv_pushcontent);
			holder.tv_pushstate = (TextView) convertView.findViewById(R.id.tv_pushstate);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so every field below is
			// rewritten for the new position.
			holder = (ViewHolder) convertView.getTag();
		}
		PushInfo pushInfo = pushInfos.get(position);
		holder.tv_pushid.setText(pushInfo.getPushid());
		holder.tv_pushtime.setText(pushInfo.getTime());
		holder.tv_pushcontent.setText(pushInfo.getContent());
		// 未读的显示"未读"
		holder.tv_pushstate.setVisibility("unread".equals(pushInfo.getState()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_pushid;
		TextView tv_pushtime;
		TextView tv_pushcontent;
		TextView tv_pushstate;
	}
}

/*
 * Shows at most the first two entries of a PersonVoice list, each as a row with time, name and a
 * play icon. Each row's icon gets a new PersonVoicePlayClickListener bound to that voice, the
 * icon, this adapter and the activity, and that listener handles playback. The context passed in
 * has to be an Activity because the constructor casts it.
 */
package com.torroren.mishu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.utils.HttpDownloadUtil;
import com.torroren.mishu.vo.PersonVoice;

import java.util.List;

/**
 * 声音列表：前俩个
 *
 */
public class PersonVoiceListAdapter extends BaseAdapter {

	boolean isPlay =false;	
	Context context;
	 Activity activity;
	 
	 
	 	
	int mPlayCurrentPosition; 
	List<PersonVoice> personVoices;
	public MediaPlayer mediaPlayer;
	
	int playTime;
	
	
	private AnimationDrawable voiceAnimation = null;
	HttpDownloadUtil httpDownloadUtil;
	
	public PersonVoiceListAdapter(Context context,AbsListView gridView, List<PersonVoice> personVoices) {
		this.context=context;
		this.personVoices=personVoices;
		activity=(Activity) this.context;
	}
	
	
     
	@Override
	public int getCount() {
		 // Shows at most the first two voices. For example, 5 voices give 2 rows and 1 voice gives
		 // 1. An empty list reports 0.
		 return personVoices.size() > 1 ? 2 : personVoices.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The placeholder View is discarded on both paths: a new row is inflated when convertView
		// is null, otherwise the recycled row is reused along with its holder, which is stored as
		// a tag keyed by the layout id.
		View view = new View(context);
		final PersonVoice personVoice = personVoices.get(position);
		ViewHolder holder=new ViewHolder();
		if(convertView==null){
			
			view= View.inflate(context, R.layout.person_info_voice_item, null);
			holder.time=(TextView) view.findViewById(R.id.voice_time);
			holder.name=(TextView) view.findViewById(R.id.voice_name);
			holder.voice=(ImageView) view.findViewById(R.id.listenvoice);
			view.setTag(R.layout.person_info_voice_item, holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag(R.layout.person_info_voice_item);
		}	
		
		holder.time.setText(personVoice.getVoiceTime());
		holder.name.setText(personVoice.getVoiceName());
		// Setting the listener on every bind keeps a recycled row's icon tied to the voice it now
		// shows.
		holder.voice.setOnClickListener(new PersonVoicePlayClickListener(personVoice, holder.voice, PersonVoiceListAdapter.this , activity));
		

		
		return view;
	}


	public class ViewHolder {
		
		TextView time;
		TextView name;
		ImageView voice;
		Button  voice_state;
	}
	


}

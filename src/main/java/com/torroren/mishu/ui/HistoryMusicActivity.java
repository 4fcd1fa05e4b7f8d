/*
 * Lists the music the user has played before, as HistoryMusicManager.query returns it once in
 * onCreate. A tap on a row stores its position and refreshes the adapter, so only that row shows
 * its listen button. A tap on that button creates a MusicOnlineClickListener with the item, the
 * button, the adapter and the activity. The adapter reads the list field and currentPosition on
 * every call.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.MusicOnlineClickListener;
import com.torroren.mishu.domain.HistoryMusicManager;
import com.torroren.mishu.views.RoundImageView;
import com.torroren.mishu.vo.MusicClassesDetailVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HistoryMusicActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {


    private LinearLayout ll_history_music_back;
    private ListView history_music_lv;
    private HistoryMusicManager historyMusicManager;
    /**
     * Replaced by the query result in onCreate; the adapter reads this field, so it must be filled
     * before the list binds.
     */
    List<MusicClassesDetailVo> musicClassesDetailVos = new ArrayList<MusicClassesDetailVo>();
    Context mContext=this;
    /**
     * -1 selects no row, so no listen button shows until a row is tapped.
     */
    int currentPosition=-1;
    /**
     * Shows a stub avatar while loading, caches in memory and on disc, and rounds corners with
     * radius 10.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    			.showStubImage(R.drawable.person_info_avatar)
    			.cacheInMemory()
    			.cacheOnDisc()
    			.displayer(new RoundedBitmapDisplayer(10))
    			.build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historymusicactivity);
        historyMusicManager=new HistoryMusicManager(this);
        musicClassesDetailVos=historyMusicManager.query();
        // Built before initView, which hands it to the ListView.
        adapter=new MyAdapter();
        initView();
        initEvent();
    }



	private void initView() {
        ll_history_music_back = (LinearLayout) findViewById(R.id.ll_history_music_back);
        history_music_lv = (ListView) findViewById(R.id.history_music_lv);
        history_music_lv.setAdapter(adapter);
    }

    private void initEvent() {
        ll_history_music_back.setOnClickListener(this);
        history_music_lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_history_music_back:
                finish();
                break;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the row and rebinds all visible rows, so the button moves from the old row to the
		// new one.
		currentPosition=position;
		adapter.notifyDataSetChanged();
	}


	MyAdapter adapter;
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return musicClassesDetailVos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the MusicClassesDetailVo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=new View(mContext);
			ViewHolder holder=new ViewHolder();
			final MusicClassesDetailVo musicClassesDetailVo=musicClassesDetailVos.get(position);
			if(convertView==null){
				view=View.inflate(mContext, R.layout.history_music_item, null);
				holder.avatar=(RoundImageView) view.findViewById(R.id.music_classes_detail_avatar);
				holder.musicName=(TextView) view.findViewById(R.id.music_name);
				holder.userName=(TextView) view.findViewById(R.id.music_user_name);
				holder.listen=(ImageView) view.findViewById(R.id.music_audition_item_btn);
				// The holder is stored under the layout id as the tag key, and recycled views are
				// read back with that same key.
				view.setTag(R.layout.history_music_item, holder);
			}else{
				view=convertView;
				holder=(ViewHolder) view.getTag(R.layout.history_music_item);
			}
			// Set on every bind, because a recycled view keeps the visibility it had for its last
			// row.
			if(position==currentPosition){
				holder.listen.setVisibility(View.VISIBLE);
			}else{
				holder.listen.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(musicClassesDetailVo.getUserAvatar(), holder.avatar, options);
			holder.musicName.setText(musicClassesDetailVo.getMusicName());
			holder.userName.setText(musicClassesDetailVo.getAddUserNick());
			final ViewHolder listenHolder=holder;
			// The listener is set again on each bind, so it captures the item now shown rather
			// than the one the recycled view held before.
			holder.listen.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new MusicOnlineClickListener(musicClassesDetailVo, listenHolder.listen, MyAdapter.this, HistoryMusicActivity.this);	
				}
			});
			return view;
		}
		
	}
	class ViewHolder{
		RoundImageView avatar;
		TextView musicName;
		TextView userName;
		ImageView listen;
	}



}

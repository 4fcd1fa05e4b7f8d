/*
 * Plays a music item's audio through a MediaPlayer, from a local file when one exists or from its
 * remote URL otherwise. The static fields isPlaying, currentPlayListener and currentMessage are
 * shared by all instances, so any instance can stop whatever is playing. When playback is running,
 * construction or a click stops it, and if currentMessage is set that call only clears it and
 * ends, so the action acts as a stop. The constructor takes its path from
 * MusicOnLineClassesDetailActivity.localPath, while onClick looks for a downloaded mp3 on external
 * storage.
 */
package com.torroren.mishu.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.torroren.mishu.ui.MusicOnLineClassesDetailActivity;
import com.torroren.mishu.utils.FileUtils;
import com.torroren.mishu.vo.MusicClassesDetailVo;

import java.io.File;

/**
 * 在线讲解点击事件
 */
public class MusicOnlineClickListener implements View.OnClickListener {

	public static boolean isPlaying = false;//初始状态
	public static MusicOnlineClickListener currentPlayListener = null;
	static MusicClassesDetailVo currentMessage = null;

	MusicClassesDetailVo musicClassesDetailVo;
	MediaPlayer mediaPlayer = null;
	ImageView voiceIconView = null;
	private  BaseAdapter adapter=null;
	/** 上下文. */
	Activity activity;


	public MusicOnlineClickListener( MusicClassesDetailVo musicClassesDetailVo,
		  ImageView v , BaseAdapter adapter , Activity activity) {
		this.musicClassesDetailVo = musicClassesDetailVo;
		this.voiceIconView = v;
		this.activity = activity;
		this.adapter=adapter;
		// playVoice sets currentMessage whenever playback starts, so while playing this branch
		// normally stops the clip and returns without starting anything.
		if (isPlaying) {		
			currentPlayListener.stopPlayVoice();		
			// 正在播放时只停止播放
			if (currentMessage != null) {				
				currentMessage = null;
				return;
			} 	
		} 
		
	     
		
	    
		if (MusicOnLineClassesDetailActivity.localPath!=null){
		    playVoice(MusicOnLineClassesDetailActivity.localPath);		
		    System.out.println("********* path1 = "+MusicOnLineClassesDetailActivity.localPath);
	    }
	   
        // With no local path the network is checked: if any connection is up the remote URL plays,
        // otherwise a toast reports the network as unavailable.
        if (MusicOnLineClassesDetailActivity.localPath==null){
		   if (isNetWorkAvaliable(activity)) {
			   playVoice(musicClassesDetailVo.getMusicUrl());	
			   System.out.println("********* path2 = "+musicClassesDetailVo.getMusicUrl());
		    }if (!isNetWorkAvaliable(activity)) {
				Toast.makeText(activity, "网络不可用！", Toast.LENGTH_SHORT).show();
	        }
	    } 
				
	}
	

	
	// 停止播放声音
		public void stopPlayVoice() {
			
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			} 
			isPlaying = false;
		}
		
		// 播放声音
		public void playVoice(String filePath) {
			
			AudioManager audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
				
						// The player is released and nulled before stopPlayVoice runs, so that
						// call only resets isPlaying.
						mediaPlayer.release();
						mediaPlayer = null;
						stopPlayVoice(); 

					}

				});
				
				// Shared state changes only after prepare succeeds; when the source fails, the
				// exception is printed and isPlaying stays false.
				isPlaying = true;
				currentPlayListener = this;
				currentMessage = musicClassesDetailVo;
				mediaPlayer.start();

			} catch (Exception e) {
				System.out.println(e);
			}	
			
			
		}

		@Override
		public void onClick(View v) {
			
			if (isPlaying) {
				currentPlayListener.stopPlayVoice();
				// 正在播放时只停止播放
				if (currentMessage != null) {				
					currentMessage = null;
					return;
				}									
			} 
						
			// On a click, playback uses the downloaded file under /upi/music/ named after this item,
			// or the remote URL when it was never downloaded.
			String path=FileUtils.SDPath+"/upi/music/"+musicClassesDetailVo.getMusicName()+".mp3";
			// A missing file clears the path so the remote URL plays; unlike the constructor, no
			// network check is made here.
			if (!new File(path).exists()) path=null;
			
			if (path!=null){
			    playVoice(path);
			}
			 if (path==null){
				playVoice(musicClassesDetailVo.getMusicUrl());	
				
			 } 
			 	
		}
		
		/**
		 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and
		 * returns false when the service or the array is null.
		 */
		public boolean isNetWorkAvaliable(Context context)   
	    {   
	        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);     
	        if (connectivity != null)    
	        {    
	            NetworkInfo[] info = connectivity.getAllNetworkInfo();     
	            if (info != null)    
	            {    
	                for (int i = 0; i < info.length; i++)    
	                {    
	                    if (info[i].getState() == NetworkInfo.State.CONNECTED)    
	                    {    
	                        return true;   
	                    }   
	                }   
	            }   
	        }   
	        return false;   
	    }

	
}

/*
 * Plays one fixed uploaded voice file, built from two Constants fields, through a MediaPlayer. The
 * static fields isplay and listener record whether any instance is playing and which one, so a new
 * instance or a click can first stop the one that is playing.
 */
package com.torroren.mishu.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.torroren.mishu.utils.Constants;

/**
 * 播放声音的点击事件
 */
public class ListenVoiceClickListener implements  View.OnClickListener {

	public static boolean isplay = false;
	public static ListenVoiceClickListener listener = null;
	
	MediaPlayer mediaPlayer = null;
	Context mContext;
	
	
	public ListenVoiceClickListener(Context context) {	
		this.mContext = context;
		
		// Constructing while a clip plays only stops that clip, while constructing when idle
		// starts playback at once.
		if (isplay) {
			listener.stopPlayVoice();
		}else{
			playVoice(Constants.mUploadVoicePath+Constants.mUploadVoiceName);
		}
		
	}
	
	// 停止播放声音
	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		} 
		isplay = false;
	}
	
	// 播放声音
	public void playVoice(String filePath) {
		
		AudioManager audioManager = (AudioManager) mContext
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
			
					// The player is released and nulled before stopPlayVoice runs, so that call
					// skips stop/release and only resets isplay.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice(); 

				}

			});
			
			// These are set only after prepare succeeds; if setDataSource or prepare throws, the
			// exception is swallowed and isplay stays false.
			listener = this;
			isplay = true;
		 
			mediaPlayer.start();

		} catch (Exception e) {
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		if (isplay) {
			listener.stopPlayVoice();
		}			
		playVoice(Constants.mUploadVoicePath+Constants.mUploadVoiceName);
	}
}

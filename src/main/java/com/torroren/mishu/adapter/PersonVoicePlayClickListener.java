/*
 * Click listener that plays one recorded voice file and turns it off on a second click. isPlaying
 * and currentPlayListener are static and shared by every instance, so starting one voice first
 * stops whichever listener is playing. Playback ends through stopPlayVoice, either on completion
 * or on the next click.
 */
package com.torroren.mishu.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torroren.mishu.vo.PersonVoice;

/**
 * 个人声音的播放点击事件：点击播放该声音，再点一次停止
 */
public class PersonVoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying = false;
	public static PersonVoicePlayClickListener currentPlayListener = null;

	PersonVoice personVoice;
	MediaPlayer mediaPlayer = null;
	ImageView voiceIconView;
	private BaseAdapter adapter;
	Activity activity;

	public PersonVoicePlayClickListener(PersonVoice personVoice, ImageView v,
			BaseAdapter adapter, Activity activity) {
		this.personVoice = personVoice;
		this.voiceIconView = v;
		this.adapter = adapter;
		this.activity = activity;
	}

	// 停止播放声音
	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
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
					stopPlayVoice();
				}
			});
			// The shared state is set only after prepare has succeeded; if setDataSource or
			// prepare throws, the exception is printed and isPlaying stays false.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Compares by reference, so only the same PersonVoice object counts as the one already
			// playing; any other voice is stopped and the new one starts.
			PersonVoice playing = currentPlayListener.personVoice;
			currentPlayListener.stopPlayVoice();
			// 正在播放这条声音时只停止播放
			if (playing == personVoice) {
				return;
			}
		}
		playVoice(personVoice.getVoicePath());
	}

}

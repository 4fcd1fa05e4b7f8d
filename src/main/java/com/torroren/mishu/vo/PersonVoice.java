package com.torroren.mishu.vo;

/**
 * 个人声音（"010" mp3list 的一项）：SPEECHID, SPEECHMODELNAME, SPEECHNAME, SPEECHFILE, addtime
 */
public class PersonVoice {

	String voiceId;
	String voiceCategory;
	String voiceName;
	String voicePath;
	String voiceTime;

	public PersonVoice() {

	}

	public String getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(String voiceId) {
		this.voiceId = voiceId;
	}

	public void setVoiceCategory(String voiceCategory) {
		this.voiceCategory = voiceCategory;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

}

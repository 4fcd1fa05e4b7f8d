/*
 * Holds static lists and values that one screen fills and another reads, shared by every caller
 * for as long as the class stays loaded.
 */
package com.torroren.mishu.utils;

import com.torroren.mishu.vo.AttentionedVo;
import com.torroren.mishu.vo.MyAttentionVo;
import com.torroren.mishu.vo.PersonPhotoInfo;
import com.torroren.mishu.vo.PersonVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面之间共用的数据。
 */
public class Constants {
	/** 好友的声音（好友空间 → 全部声音） */
	public static List<PersonVoice> list = new ArrayList<PersonVoice>();
	/** 好友的照片 */
	public static List<PersonPhotoInfo> personPhotoInfos = new ArrayList<PersonPhotoInfo>();
	/** 好友关注的人 */
	public static List<MyAttentionVo> friendAttentionVos = new ArrayList<MyAttentionVo>();
	/** 关注好友的人 */
	public static List<AttentionedVo> friendAttentionedVos = new ArrayList<AttentionedVo>();
	public static List<AttentionedVo> attentionedVos = new ArrayList<AttentionedVo>();
	/** 情景模式：0 普通，1 工作 */
	public static int SCENEMODE = 0;
	/** 要上传的录音所在目录和文件名 */
	public static String mUploadVoicePath;
	/**
	 * Set by RecordVoiceActivity.startRecord together with mUploadVoicePath and read back by its
	 * upload. Both fields stay null until a recording has been started.
	 */
	public static String mUploadVoiceName;
}

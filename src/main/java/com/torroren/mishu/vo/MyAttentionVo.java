package com.torroren.mishu.vo;

/**
 * 关注的人：用户id和头像。
 */
public class MyAttentionVo {

	String userId;
	String userAvatar;

	public MyAttentionVo() {

	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
}

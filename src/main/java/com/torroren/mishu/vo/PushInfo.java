package com.torroren.mishu.vo;

/**
 * 一条推送消息：id（推送数据库的 _ID）、时间、内容、状态（unread/read）。
 */
public class PushInfo {

	String pushid;
	String time;
	String content;
	String state;

	public PushInfo() {

	}

	public String getPushid() {
		return pushid;
	}
	public void setPushid(String pushid) {
		this.pushid = pushid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}

/*
 * Holds two strings, attentionedId and attentionedAvatar, set through the two-argument constructor
 * or the setters; the no-argument constructor leaves both null.
 */
package com.torroren.mishu.vo;

public class AttentionedVo {

	String attentionedId;
	String attentionedAvatar;
	
	public AttentionedVo() {
		
	}
	
	
	/**
	 * Stores both arguments as given, with no checks, so null or empty strings are kept unchanged.
	 */
	public AttentionedVo(String attentionedId, String attentionedAvatar) {
		super();
		this.attentionedId = attentionedId;
		this.attentionedAvatar = attentionedAvatar;
	}


	public String getAttentionedId() {
		return attentionedId;
	}
	public void setAttentionedId(String attentionedId) {
		this.attentionedId = attentionedId;
	}
	public String getAttentionedAvatar() {
		return attentionedAvatar;
	}
	public void setAttentionedAvatar(String attentionedAvatar) {
		this.attentionedAvatar = attentionedAvatar;
	}
	
	
	
}

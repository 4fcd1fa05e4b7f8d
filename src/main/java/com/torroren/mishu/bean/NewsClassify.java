/*
 * Plain holder for one subscription channel category's numeric id and display name.
 */
package com.torroren.mishu.bean;

/**
 * 订阅频道分类：服务器返回的 TYPEID 和 TYPENAME
 */
public class NewsClassify {
	/** 分类ID */
	private int id;
	/** 分类名称 */
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

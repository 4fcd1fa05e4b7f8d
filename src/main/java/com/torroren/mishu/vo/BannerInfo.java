package com.torroren.mishu.vo;

/**
 * 广告条目（"020" AdvertList 的一项）：ADVERTID, ADVERTNAME, ADVERTNOTE（图片地址）
 */
public class BannerInfo {

	String id;
	String name;
	String url;

	public BannerInfo() {

	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}

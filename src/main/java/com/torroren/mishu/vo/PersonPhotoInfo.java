package com.torroren.mishu.vo;

/**
 * 个人照片（"010" piclist 的一项：PHOTOID, PHOTONAME, PHOTOFILE），群成员也用它（USERID, USERNICK, USERPIC）
 */
public class PersonPhotoInfo {

	String id;
	String name;
	String path;

	public PersonPhotoInfo() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}

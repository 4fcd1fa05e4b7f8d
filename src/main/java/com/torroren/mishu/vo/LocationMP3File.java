package com.torroren.mishu.vo;

/**
 * 本地MP3文件：文件名、完整路径和所在目录
 */
public class LocationMP3File {

	private String name;
	private String path;
	private String parentPath;

	public String getName() {
		return name;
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

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
}

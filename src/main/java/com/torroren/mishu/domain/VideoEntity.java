/*
 * Plain holder of a video's id, title, size, duration and path.
 */
package com.torroren.mishu.domain;

public class VideoEntity {
	public int ID;
	public String title;
	public int size;
	public int duration;
	public String filePath;
}

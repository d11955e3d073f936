/*
 * A music file found on the phone.
 */
package com.brinevan.runmachine.model;

/**
 * 本地音乐
 */
public class LocationMusic {
	public String musicName;
	public String musicAuthor;
	public String musicUrl;// 文件路径
	public int state;
}

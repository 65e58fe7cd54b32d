package com.lanrovex.app.view;

import java.util.List;

/** 一个月的病历图片 */
public class MonthRec {

	private int month;
	private List<String> name;
	private List<String> pic_list;
	private List<String> thumb_pic_list;
	private String uploadTime;

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public List<String> getPic_list() {
		return pic_list;
	}

	public void setPic_list(List<String> pic_list) {
		this.pic_list = pic_list;
	}

	public List<String> getThumb_pic_list() {
		return thumb_pic_list;
	}

	public void setThumb_pic_list(List<String> thumb_pic_list) {
		this.thumb_pic_list = thumb_pic_list;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}

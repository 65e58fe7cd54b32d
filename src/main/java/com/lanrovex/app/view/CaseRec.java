package com.lanrovex.app.view;

/** 一条病历图片记录 */
public class CaseRec {

	private String id;
	private String images;
	private String thumbImages;
	private String inputTime;
	private String description;

	public void setId(String id) {
		this.id = id;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getThumbImages() {
		return thumbImages;
	}

	public void setThumbImages(String thumbImages) {
		this.thumbImages = thumbImages;
	}

	public String getInputTime() {
		return inputTime;
	}

	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

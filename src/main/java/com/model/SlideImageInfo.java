/*
 * Holds strings for one slide entry: a crop image URL, a detail image URL, id, slide type and
 * title. Values are stored as given, and the crop URL, id and title have getters.
 */
package com.model;

public class SlideImageInfo {

	private String cropImageUrl;
	private String detailImageUrl;
	private String id;
	private String slideType;
	private String title;

	public String getCropImageUrl() {
		return cropImageUrl;
	}

	public void setCropImageUrl(String cropImageUrl) {
		this.cropImageUrl = cropImageUrl;
	}

	public void setDetailImageUrl(String detailImageUrl) {
		this.detailImageUrl = detailImageUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSlideType(String slideType) {
		this.slideType = slideType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

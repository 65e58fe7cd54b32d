/*
 * Serializable holder of a single upgrade URL string, read and written through its accessors.
 */
package com.lanrovex.app.data.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private String upGradeUrl;

	public String getUpGradeUrl() {
		return upGradeUrl;
	}

	public void setUpGradeUrl(String upGradeUrl) {
		this.upGradeUrl = upGradeUrl;
	}
}

/*
 * Serializable holder of one doctor entry's display strings: avatar, hospital, nickname,
 * profession, user id and user name.
 */
package com.lanrovex.app.data.user.model;

import java.io.Serializable;

public class DoctorListInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes; changing it
	 * makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String hospital;
	private String nickname;
	private String profession;
	private String userid;
	private String username;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}
}

package com.lanrovex.app.utils;

import java.io.Serializable;

/** 聊天联系人（type "1" 个人，"2" 群组） */
public class UserIMInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;
	private String nickname;
	private String realname;
	private String name;
	private String gid;
	private String icon;
	private String heard;
	private String remark;
	private String sex;
	private String type;
	private String num;
	private String balance;
	private String modelid;
	private String doctorName;
	private boolean fixation;
	private boolean must;
	private boolean show;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHeard() {
		return heard;
	}

	public void setHeard(String heard) {
		this.heard = heard;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public boolean isFixation() {
		return fixation;
	}

	public void setFixation(boolean fixation) {
		this.fixation = fixation;
	}

	public boolean isMust() {
		return must;
	}

	public void setMust(boolean must) {
		this.must = must;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}

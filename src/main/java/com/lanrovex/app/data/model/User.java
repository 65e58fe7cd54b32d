package com.lanrovex.app.data.model;

import io.rong.imlib.RongIMClient;

import java.io.Serializable;

/** 会话对象（单聊/群聊） */
public class User implements Serializable {
	private String id;
	private String name;
	private String remark;
	private RongIMClient.ConversationType type;
	private boolean show;
	private boolean fixation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public RongIMClient.ConversationType getType() {
		return type;
	}

	public void setType(RongIMClient.ConversationType type) {
		this.type = type;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isFixation() {
		return fixation;
	}

	public void setFixation(boolean fixation) {
		this.fixation = fixation;
	}
}

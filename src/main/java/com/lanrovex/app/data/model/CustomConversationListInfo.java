/*
 * Holds one RongIMClient conversation and one RongIMClient group side by side through plain
 * getters and setters.
 */
package com.lanrovex.app.data.model;

import io.rong.imlib.RongIMClient;

public class CustomConversationListInfo {

    public CustomConversationListInfo(){

    }

    /**
     * Both fields start null and stay so until set; nothing here ties the group to the
     * conversation.
     */
    private RongIMClient.Conversation conversation = null;
    private RongIMClient.Group group = null;

    public io.rong.imlib.RongIMClient.Conversation getConversation() {
        return conversation;
    }

    public void setConversation(io.rong.imlib.RongIMClient.Conversation mConversation) {
        this.conversation = mConversation;
    }

    public RongIMClient.Group getGroup() {
        return group;
    }

    public void setGroup(RongIMClient.Group group) {
        this.group = group;
    }
}

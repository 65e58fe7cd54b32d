/*
 * Entity for USER_INFO; UserInfoDao reads and writes its single nullable Long id.
 */
package com.lanrovex.app.data.user.model;

public class UserInfo {

    private Long id;

    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

/*
 * Plain holder for one video room member: a display name, a string user id and the drawable
 * resource id that RoleListAdapter shows as its icon.
 */
package com.zenmevel.adapter;

/**
 * 视频聊天室中的一个用户
 */
public class RoleInfo {
    private String name;
    private String userID;
    private int roleIconID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getRoleIconID() {
        return roleIconID;
    }

    public void setRoleIconID(int roleIconID) {
        this.roleIconID = roleIconID;
    }
}

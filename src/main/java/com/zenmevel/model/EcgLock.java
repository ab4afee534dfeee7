/*
 * Serializable record linking an ECG image path to a time and a user id, with a no-argument
 * constructor and one that sets all three fields.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 心电图记录
 */
public class EcgLock implements Serializable {
    private long time;// 记录时间
    private String path;// 图片路径
    private String user_id;// 用户id

    public EcgLock() {
    }

    /**
     * Copies the three values as given, with no null or range checks.
     */
    public EcgLock(long time, String path, String user_id) {
        this.time = time;
        this.path = path;
        this.user_id = user_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}

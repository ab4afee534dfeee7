/*
 * Serializable doctor message carrying a title, body text, send time and type. For type 1 it also
 * carries the related check id and a note and id for a check that was not completed.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 医生消息
 */
public class Message implements Serializable {
    private String title;// 医生名称
    private String msg;// 消息内容
    /**
     * Stored as a long; this class sets no unit and does no conversion.
     */
    private long time;// 发送时间
    private int type;// 消息类型 1 健康检查
    private String checkid;// 检查id
    private String nocheck;// 未完成的检查提示
    private String unCheckid;// 未完成的检查id

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCheckid() {
        return checkid;
    }

    public void setCheckid(String checkid) {
        this.checkid = checkid;
    }

    /**
     * nocheck and unCheckid can be written here, but no accessor in this class reads them back.
     */
    public void setNocheck(String nocheck) {
        this.nocheck = nocheck;
    }

    public void setUnCheckid(String unCheckid) {
        this.unCheckid = unCheckid;
    }
}

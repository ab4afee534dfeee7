/*
 * Serializable update notice: the latest version string, a force flag, a download URL and release
 * notes.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateApp implements Serializable {
    private String version;// 最新版本
    /**
     * Kept as an int rather than a boolean, and only the value 1 is documented. Test it with == 1
     * rather than treating any nonzero value as forced.
     */
    private int force;// 1 强制更新
    private String url;// 下载地址
    private String msg;// 更新说明

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

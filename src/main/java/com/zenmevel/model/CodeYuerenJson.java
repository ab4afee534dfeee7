/*
 * Plain holder for the reply fields of the other server, with getters and setters and no logic.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 问答约人服务器返回的基本数据
 */
public class CodeYuerenJson implements Serializable {
    private int status;// 状态码 200 成功
    /**
     * recordset is kept as a string, so any structured data in it is parsed by the caller.
     */
    private String recordset;// 数据
    private String exception;// 错误信息

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecordset() {
        return recordset;
    }

    public void setRecordset(String recordset) {
        this.recordset = recordset;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}

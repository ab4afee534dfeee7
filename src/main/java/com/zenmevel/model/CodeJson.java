/*
 * Holds the three top-level fields of a server reply. getData turns the stored element back into a
 * string for callers, and setData wraps a string as a JSON primitive, so it reads back unchanged.
 */
package com.zenmevel.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * 服务器返回的最基本的数据：{"code":0,"message":"","data":...}
 * ApiTokenInterceptor 用Gson解析每个返回，data 可以是任何JSON（对象、数组、字符串、数字），
 * 所以按 JsonElement 保存；getData 返回字符串：字符串和数字返回其文本，对象和数组返回JSON文本。
 */
public class CodeJson {
    private int code;// 结果码 0 成功
    private String message;// 消息
    private JsonElement data;// 数据

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        // A missing data field and an explicit JSON null both give null.
        if (data == null || data instanceof JsonNull) {
            return null;
        }
        // For example, "abc" gives abc, 5 gives "5", and {"a":1} gives the text {"a":1}.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public void setData(String data) {
        this.data = data == null ? null : new JsonPrimitive(data);
    }
}

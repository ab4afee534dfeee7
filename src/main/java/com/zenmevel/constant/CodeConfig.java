/*
 * Holds integer result codes for network requests: zero means success, others flag token failures.
 */
package com.zenmevel.constant;

/**
 * 网络请求code码配置
 */
public class CodeConfig {

    // 网络请求code码
    public static final int CODE_SUCCESS = 0; // 成功

    public static final int CODE_API_TOKEN_ERROR = 6; // 校验失败token错误

    public static final int CODE_API_TOKEN_EXPIRED = 9; // 校验失败token过期
}

package com.zenmevel.constant;

/**
 * 网络请求参数配置
 */
public class ParameteConfig {
}

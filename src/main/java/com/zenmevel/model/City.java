package com.zenmevel.model;

import java.io.Serializable;

/**
 * 所在城市（GlobalInfo.city）
 */
public class City implements Serializable {
}

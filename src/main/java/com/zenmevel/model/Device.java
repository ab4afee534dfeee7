/*
 * Serializable record of a bound device: its id, its name and a numeric type.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 绑定的设备
 */
public class Device implements Serializable {
    private String deviceId;// 设备编号
    private String deviceName;// 设备名称
    /**
     * Because type is a list index, reordering DeviceConstant.DEVICE_NAME would change the name a
     * saved device maps to.
     */
    private int type;// 设备类型，DeviceConstant.DEVICE_NAME 的下标

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

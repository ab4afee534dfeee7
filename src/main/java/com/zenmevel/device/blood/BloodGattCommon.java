/*
 * Adds a blood-pressure listener on top of the shared GATT base, so device-specific subclasses can
 * report connection, measurement start, progress, results and errors. The field stays null until
 * setBloodListener runs, and the callers here check it for null before each call.
 */
package com.zenmevel.device.blood;

import android.content.Context;

import com.zenmevel.device.GattCommon;

public abstract class BloodGattCommon extends GattCommon {
    protected BloodListener bloodListener;

    public BloodGattCommon(Context context) {
        super(context);
    }


    public void setBloodListener(BloodListener bloodListener) {
        this.bloodListener = bloodListener;
    }

    public interface BloodListener {
        /**
         * 连接状态
         */
        void connect(int state);

        /**
         * 开始测量
         */
        void bloodStart(int[] f);

        /**
         * 测量中
         */
        void blooding(int kpa);

        /**
         * @param sbpValue 收缩压 -- 高压
         * @param dbpValue 舒张压 -- 低压
         * @param pulseNum 脉率
         */
        void bloodEnd(int sbpValue, int dbpValue, int pulseNum);

        /**
         * 测量错误
         */
        void error(String msg);
    }
}

/*
 * Adds to GattCommon the wristband operations a subclass must supply, such as heart-rate start and
 * stop, vibration, bound-state display and data sync, plus two optional listeners that those
 * operations report to.
 */
package com.zenmevel.device.band;

import android.content.Context;

import com.zenmevel.device.GattCommon;

import java.util.List;

public abstract class BandGattCommon extends GattCommon {
    /**
     * Set through setSyncListener and may stay null, so any code calling error or bandSync must
     * check it first.
     */
    protected BandGattSyncListener syncListener;
    /**
     * Receives heart values alongside GattListener.bandHeart; may stay null.
     */
    protected BandGattHeartListener heartListener;

    public BandGattCommon(Context context) {
        super(context);

        this.context = context;
    }

    public void setHeartListener(BandGattHeartListener heartListener) {
        this.heartListener = heartListener;
    }

    public void setSyncListener(BandGattSyncListener syncListener) {
        this.syncListener = syncListener;
    }

    public abstract void getHearts();

    public abstract void shakeBand();

    public abstract void showBoundStart();

    public abstract void showBoundSuccess();

    public abstract void startHeartRate();

    public abstract void stopHeartRate();

    public abstract void syncData();

    public interface BandGattSyncListener {
        void bandSync(long time, int allSteps, int mCalories, List<Byte> oldheart);

        void error(String error);
    }

    public interface BandGattHeartListener {
        void bandHeart(int heart);

        void error(String error);
    }

}

// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// hands the band's live readings (UteBand.rate / bloodPressure) to the one listener of each kind,
// on the main thread. A new listener replaces the one before.
package com.yc.pedometer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class DataProcessing {

    private static DataProcessing instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RateChangeListener rateChangeListener;
    private BloodPressureChangeListener bloodPressureChangeListener;

    private DataProcessing() {
    }

    public static synchronized DataProcessing getInstance(Context context) {
        if (instance == null) {
            instance = new DataProcessing();
        }
        return instance;
    }

    public void setOnRateListener(RateChangeListener listener) {
        this.rateChangeListener = listener;
    }

    public void setOnBloodPressureListener(BloodPressureChangeListener listener) {
        this.bloodPressureChangeListener = listener;
    }

    static void deliverRate(final int rate, final int status) {
        deliver(dp -> {
            if (dp.rateChangeListener != null) {
                dp.rateChangeListener.onRateChange(rate, status);
            }
        });
    }

    static void deliverBloodPressure(final int high, final int low, final int status) {
        deliver(dp -> {
            if (dp.bloodPressureChangeListener != null) {
                dp.bloodPressureChangeListener.onBloodPressureChange(high, low, status);
            }
        });
    }

    private static synchronized void deliver(final Consumer<DataProcessing> delivery) {
        final DataProcessing dp = instance;
        if (dp != null) {
            dp.handler.post(() -> delivery.accept(dp));
        }
    }
}

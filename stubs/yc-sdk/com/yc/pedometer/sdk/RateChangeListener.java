// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry).
package com.yc.pedometer.sdk;

public interface RateChangeListener {

    /**
     * @param status 0 when the measurement is finished, another value (0xFF) while it runs
     */
    void onRateChange(int rate, int status);
}

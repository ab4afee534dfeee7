// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry).
package com.yc.pedometer.sdk;

public interface BloodPressureChangeListener {

    void onBloodPressureChange(int highPressure, int lowPressure, int status);
}

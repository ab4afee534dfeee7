/*
 * Builds BLE scan filters that match fixed hardware addresses instead of device names, with one
 * list for thermometers and one for blood pressure monitors.
 */
package com.zenmevel.constant.drive;

import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

public class DeviceShow
{
    //0正常显示，1演示显示
    public static int showType = 0;

    /**
     * Two address filters: a result from either address passes, and no other device does.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilterThermometerShow()
    {
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter filter =
                new ScanFilter.Builder().setDeviceAddress("18:7A:93:58:30:DF").build();
        filters.add(filter);
        ScanFilter filter2 =
                new ScanFilter.Builder().setDeviceAddress("0F:04:E8:90:81:F4").build();
        filters.add(filter2);
        return filters;
    }

    /**
     * A single filter, so only the one listed address is reported.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilterBloodShow()
    {
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter filter =
                new ScanFilter.Builder().setDeviceAddress("88:1B:99:03:2B:F4").build();
        filters.add(filter);
        return filters;
    }
}

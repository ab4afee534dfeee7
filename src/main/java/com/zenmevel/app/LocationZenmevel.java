/*
 * Wraps the system LocationManager taken in the constructor to answer position queries.
 * getLocation chooses between a GPS fix and a network fix using two availability flags, and
 * returns null when neither is available. gpsIsOpen and netWorkIsOpen report whether each provider
 * is enabled, and the listener's callbacks only log the fixes they receive.
 */
package com.zenmevel.app;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenmevel.util.LogUtil;

public class LocationZenmevel {


    LocationManager locationManager;

    public LocationZenmevel(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置为高精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);//设置为低消耗
        // GPS与网络定位均未启用，不查询位置
        boolean gpsIsOpened = false;
        Location location_gps = null;
        boolean netWortIsOpened = false;
        Location location_network = null;
        if (gpsIsOpened == false && netWortIsOpened == false)
            return null;
        // With both fixes present, the newer one wins by getTime. GPS at 1000 ms and network at
        // 2000 ms returns the network fix, while equal times return GPS.
        if (gpsIsOpened == true && netWortIsOpened == true) {
            if (location_gps.getTime() < location_network.getTime())
                return location_network;
            else
                return location_gps;
        }
        // Here exactly one flag is set, so its fix is returned.
        if (gpsIsOpened == false) {
            return location_network;
        }
        return location_gps;
    }

    private boolean gpsIsOpen() {
        // Starts true and turns false only when the provider is reported disabled.
        boolean isOpen = true;
        if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            isOpen = false;
        }
        return isOpen;
    }

    private boolean netWorkIsOpen() {
        boolean netIsOpen = true;
        if (!locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            netIsOpen = false;
        }
        return netIsOpen;
    }

    /**
     * Only onLocationChanged acts, by logging the fix; the other three callbacks are empty.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtil.i("定位-->01-->" + location.toString());
            if (location != null) {
                LogUtil.i("定位-->01-->" + location.toString());
            } else {
                LogUtil.i("定位-->01-->获取不到数据");
            }
        }
    };
}

// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// the bands within reach. The SDK has no device of its own: a test (or the start) adds a band here
// and plays it through the feed methods; BLEServiceOperate connects only the bands added here. The
// public fields below the feed keep what the app sent to the band, so a run can see it.
package com.yc.pedometer.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UteBand {

    private static final Map<String, UteBand> BANDS = new LinkedHashMap<>();

    public final String mac;
    public final String name;

    // Records the band holds until the matching sync moves them into UTESQLOperate (date "yyyyMMdd").
    final Map<String, List<Integer>> rates = new LinkedHashMap<>();
    final Map<String, Integer> sleeps = new LinkedHashMap<>();
    final Map<String, Integer> steps = new LinkedHashMap<>();

    // What the app sent to the band.
    public boolean rateTesting;
    public boolean bloodPressureTesting;
    public int vibrations;

    /** The SDK service connected to this band, or null. */
    BluetoothLeService service;

    private UteBand(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public static UteBand add(String mac, String name) {
        UteBand band = new UteBand(mac, name);
        synchronized (BANDS) {
            BANDS.put(mac, band);
        }
        return band;
    }

    public static UteBand find(String mac) {
        synchronized (BANDS) {
            return BANDS.get(mac);
        }
    }

    /**
     * Takes the band out of reach; a connection to it reports 19 (disconnected).
     */
    public static void remove(String mac) {
        UteBand band;
        synchronized (BANDS) {
            band = BANDS.remove(mac);
        }
        if (band != null && band.service != null) {
            band.service.disconnect();
        }
    }

    /**
     * Takes every band out of reach and empties the SDK's database.
     */
    public static void clear() {
        List<String> macs;
        synchronized (BANDS) {
            macs = new ArrayList<>(BANDS.keySet());
        }
        for (String mac : macs) {
            remove(mac);
        }
        UTESQLOperate.clear();
    }

    public boolean isConnected() {
        return service != null;
    }

    /** A stored heart reading of the day date ("yyyyMMdd"). */
    public void addRate(String date, int rate) {
        List<Integer> list = rates.get(date);
        if (list == null) {
            list = new ArrayList<>();
            rates.put(date, list);
        }
        list.add(rate);
    }

    /** Sleep of the day date ("yyyyMMdd"), in minutes. */
    public void setSleep(String date, int minutes) {
        sleeps.put(date, minutes);
    }

    /** Steps of the day date ("yyyyMMdd"). */
    public void setStep(String date, int step) {
        steps.put(date, step);
    }

    /**
     * A live heart reading (status 0 = measurement finished, 0xFF = still measuring): goes to the
     * rate listener while a rate test runs.
     */
    public void rate(int rate, int status) {
        if (service != null && rateTesting) {
            DataProcessing.deliverRate(rate, status);
        }
    }

    /**
     * A blood-pressure result: goes to the blood-pressure listener while a test runs, and ends it.
     */
    public void bloodPressure(int high, int low, int status) {
        if (service != null && bloodPressureTesting) {
            bloodPressureTesting = false;
            DataProcessing.deliverBloodPressure(high, low, status);
        }
    }

    /**
     * Any other band event, reported as ICallback.OnResult(true, status) (for example 48, 49, 50 of
     * a blood-pressure test).
     */
    public void result(int status) {
        if (service != null) {
            service.result(true, status);
        }
    }
}

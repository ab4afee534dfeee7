// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// the SDK's local database of synced records, per day ("yyyyMMdd"). WriteCommandToBLE's sync calls
// fill it from the connected band.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.RateOneDayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UTESQLOperate {

    private static UTESQLOperate instance;

    private static final Object DB = new Object();
    private static final Map<String, List<Integer>> RATES = new HashMap<>();
    private static final Map<String, Integer> SLEEPS = new HashMap<>();
    private static final Map<String, Integer> STEPS = new HashMap<>();

    private UTESQLOperate() {
    }

    public static synchronized UTESQLOperate getInstance(Context context) {
        if (instance == null) {
            instance = new UTESQLOperate();
        }
        return instance;
    }

    /**
     * Never null: a day without readings has average 0.
     */
    public RateOneDayInfo queryRateOneDayMainInfo(String date) {
        synchronized (DB) {
            List<Integer> list = RATES.get(date);
            int average = 0;
            if (list != null && !list.isEmpty()) {
                int total = 0;
                for (int rate : list) {
                    total += rate;
                }
                average = total / list.size();
            }
            return new RateOneDayInfo(date, average);
        }
    }

    /** Sleep of the day in minutes, 0 when none was synced. */
    public int querySleepDate(String date) {
        synchronized (DB) {
            Integer minutes = SLEEPS.get(date);
            return minutes == null ? 0 : minutes;
        }
    }

    /** Steps of the day, 0 when none were synced. */
    public int queryStepDate(String date) {
        synchronized (DB) {
            Integer step = STEPS.get(date);
            return step == null ? 0 : step;
        }
    }

    static void saveRates(Map<String, List<Integer>> rates) {
        synchronized (DB) {
            for (Map.Entry<String, List<Integer>> entry : rates.entrySet()) {
                List<Integer> list = RATES.get(entry.getKey());
                if (list == null) {
                    list = new ArrayList<>();
                    RATES.put(entry.getKey(), list);
                }
                list.addAll(entry.getValue());
            }
        }
    }

    static void saveSleeps(Map<String, Integer> sleeps) {
        synchronized (DB) {
            SLEEPS.putAll(sleeps);
        }
    }

    static void saveSteps(Map<String, Integer> steps) {
        synchronized (DB) {
            STEPS.putAll(steps);
        }
    }

    static void clear() {
        synchronized (DB) {
            RATES.clear();
            SLEEPS.clear();
            STEPS.clear();
        }
    }
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): the bands within
// reach. The SDK has no device of its own: a test (or the start) adds a band here and plays it
// through the feed methods; Bong scans and connects only the bands added here. The public fields
// below the feed keep what the app sent to the band, so a run can see it.
package com.dalrerel.sdk;

import com.dalrerel.sdk.command.HeartCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.dalrerel.sdk.db.DBHeart;
import cn.dalrerel.sdk.model.BongBlock;
import cn.dalrerel.sdk.model.BongFit;
import cn.dalrerel.sdk.model.FitUser;
import cn.dalrerel.sdk.model.Gender;
import cn.dalrerel.sdk.model.SportType;
import cn.dalrerel.sdk.model.Sum;

public class BongBand {

    private static final Map<String, BongBand> BANDS = new LinkedHashMap<>();

    public final String mac;
    public final String name;

    /** Battery level that readBattery reports. */
    public int battery;

    // Records the band holds until the next syncAuto moves them into the SDK's database.
    final List<DBHeart> hearts = new ArrayList<>();
    final List<Sum> sums = new ArrayList<>();
    final List<BongBlock> blocks = new ArrayList<>();

    // What the app sent to the band.
    public boolean autoMeasureHeart;
    public int bindStarts;
    public int bindSuccesses;
    public int vibrations;
    public Gender gender;
    public int height;
    public float weight;
    public int birthYear;
    public FitUser fitUser;
    /** Sport model running now (null when none), and its start in epoch seconds. */
    public SportType sportType;
    public int sportStartTime;
    public final List<byte[]> writes = new ArrayList<>();

    /** The Bong connected to this band, or null. */
    Bong bong;
    /** The running readHeartValue, or null. */
    HeartCallback heartReader;

    private BongBand(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /**
     * Puts a band within reach; a running scan reports it.
     */
    public static BongBand add(String mac, String name) {
        BongBand band = new BongBand(mac, name);
        synchronized (BANDS) {
            BANDS.put(mac, band);
        }
        Bong.bandAppeared(band);
        return band;
    }

    public static BongBand find(String mac) {
        synchronized (BANDS) {
            return BANDS.get(mac);
        }
    }

    static List<BongBand> all() {
        synchronized (BANDS) {
            return new ArrayList<>(BANDS.values());
        }
    }

    /**
     * Takes the band out of reach; a Bong connected to it reports CONNECTION_BREAK.
     */
    public static void remove(String mac) {
        BongBand band;
        synchronized (BANDS) {
            band = BANDS.remove(mac);
        }
        if (band != null && band.bong != null) {
            band.bong.lost();
        }
    }

    /**
     * Takes every band out of reach and empties the SDK's database.
     */
    public static void clear() {
        for (BongBand band : all()) {
            remove(band.mac);
        }
        BongManager.clearDatabase();
    }

    public boolean isConnected() {
        return bong != null;
    }

    /** A stored heart reading; the timestamp is kept in the unit the caller uses. */
    public void addHeart(long timestamp, int heart, boolean manual) {
        hearts.add(new DBHeart(timestamp, (short) heart, manual));
    }

    /** The summary of the day that contains dayTime (epoch ms); sleep in minutes. */
    public void addSum(long dayTime, long sleepMinutes, int step, float sleepQuality) {
        sums.add(new Sum(BongManager.dayStart(dayTime), sleepMinutes, step, sleepQuality));
    }

    /** An activity block (2 light sleep, 3 deep sleep, 4 awake, ...), times in epoch ms. */
    public void addBlock(int presentType, long startTime, long endTime) {
        blocks.add(new BongBlock(presentType, startTime, endTime));
    }

    /**
     * A live reading: goes to the running readHeartValue, if any.
     */
    public void heart(final int bpm) {
        final HeartCallback reader = heartReader;
        if (bong == null || reader == null) {
            return;
        }
        bong.handler.post(new Runnable() {
            @Override
            public void run() {
                reader.onReadBatter(bpm);
            }
        });
    }

    /**
     * A weighing of a fit scale: sent as the local broadcast cn.dalrerel.sdk.bong_fit when a Bong
     * set to Device.FIT2 is connected.
     */
    public void weigh(int status, float weight) {
        if (bong != null && bong.device == Device.FIT2) {
            bong.sendFit(new BongFit(status, weight));
        }
    }
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): the commands to a
// connected band (BongBand) and the SDK's local database. syncAuto moves the band's records into
// the database, and the fetch methods read it. Without a connected band every command reports
// onError. Callbacks arrive on the main thread.
package com.dalrerel.sdk;

import com.dalrerel.sdk.command.BatteryCallback;
import com.dalrerel.sdk.command.HeartCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import cn.dalrerel.sdk.db.DBHeart;
import cn.dalrerel.sdk.model.BongBlock;
import cn.dalrerel.sdk.model.FitUser;
import cn.dalrerel.sdk.model.Gender;
import cn.dalrerel.sdk.model.SportType;
import cn.dalrerel.sdk.model.Sum;

public class BongManager {

    // The SDK's local database, shared by every Bong of the process.
    private static final Object DB = new Object();
    private static final List<DBHeart> DB_HEARTS = new ArrayList<>();
    private static final List<Sum> DB_SUMS = new ArrayList<>();
    private static final List<BongBlock> DB_BLOCKS = new ArrayList<>();

    private final Bong bong;

    BongManager(Bong bong) {
        this.bong = bong;
    }

    public void setAutoMeasureHeart(boolean enable, ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.autoMeasureHeart = enable;
        }
        reply(band, callback);
    }

    public void showBindStart(ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.bindStarts++;
        }
        reply(band, callback);
    }

    public void showBindSuccess(ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.bindSuccesses++;
        }
        reply(band, callback);
    }

    public void vibrateBong(ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.vibrations++;
        }
        reply(band, callback);
    }

    public void setUserInfo(Gender gender, int height, float weight, int birthYear, ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.gender = gender;
            band.height = height;
            band.weight = weight;
            band.birthYear = birthYear;
        }
        reply(band, callback);
    }

    public void setFitCurrentUser(FitUser user, ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.fitUser = user;
        }
        reply(band, callback);
    }

    /**
     * @param startTime session start in epoch seconds
     */
    public void setStartSportModel(SportType type, int startTime, ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.sportType = type;
            band.sportStartTime = startTime;
        }
        reply(band, callback);
    }

    /**
     * Ends the sport session and a heart reading running in it.
     */
    public void setStopSportModel(SportType type, int startTime, ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            band.sportType = null;
            endReading(band);
        }
        reply(band, callback);
    }

    /**
     * Reads heart rate for the given minutes: every live reading of the band (BongBand.heart) goes
     * to onReadBatter until the time is up or the sport session stops, then finished is called. A
     * new reading ends the one before.
     */
    public void readHeartValue(int minutes, final HeartCallback callback) {
        final BongBand band = bong.band();
        if (band == null) {
            reply(null, callback);
            return;
        }
        endReading(band);
        band.heartReader = callback;
        bong.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (band.heartReader == callback) {
                    band.heartReader = null;
                    callback.finished();
                }
            }
        }, minutes * 60 * 1000L);
    }

    private void endReading(BongBand band) {
        final HeartCallback reader = band.heartReader;
        if (reader != null) {
            band.heartReader = null;
            bong.handler.post(new Runnable() {
                @Override
                public void run() {
                    reader.finished();
                }
            });
        }
    }

    public void readBattery(final BatteryCallback callback) {
        final BongBand band = bong.band();
        if (band == null) {
            reply(null, callback);
            return;
        }
        final int battery = band.battery;
        bong.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReadBatter(battery);
                callback.finished();
            }
        });
    }

    /**
     * Moves the band's stored records into the database. A day summary replaces the one of the
     * same day.
     */
    public void syncAuto(ResultCallback callback) {
        BongBand band = bong.band();
        if (band != null) {
            synchronized (DB) {
                DB_HEARTS.addAll(band.hearts);
                for (Sum sum : band.sums) {
                    Iterator<Sum> it = DB_SUMS.iterator();
                    while (it.hasNext()) {
                        if (it.next().getDay() == sum.getDay()) {
                            it.remove();
                        }
                    }
                    DB_SUMS.add(sum);
                }
                DB_BLOCKS.addAll(band.blocks);
            }
            band.hearts.clear();
            band.sums.clear();
            band.blocks.clear();
        }
        reply(band, callback);
    }

    /**
     * Heart rows with start <= timestamp <= end, compared in the unit the rows were stored in.
     */
    public List<DBHeart> fetchHeart(long start, long end) {
        List<DBHeart> list = new ArrayList<>();
        synchronized (DB) {
            for (DBHeart heart : DB_HEARTS) {
                if (heart.getTimestamp() >= start && heart.getTimestamp() <= end) {
                    list.add(heart);
                }
            }
        }
        return list;
    }

    /**
     * The summary of the day that contains time (epoch ms); all zero when none was synced.
     */
    public Sum fetchSum(long time) {
        long day = dayStart(time);
        synchronized (DB) {
            for (Sum sum : DB_SUMS) {
                if (sum.getDay() == day) {
                    return sum;
                }
            }
        }
        return new Sum(day, 0, 0, 0f);
    }

    /**
     * The activity blocks that start on the day that contains time (epoch ms).
     */
    public List<BongBlock> fetchActivityOneDay(long time) {
        long day = dayStart(time);
        List<BongBlock> list = new ArrayList<>();
        synchronized (DB) {
            for (BongBlock block : DB_BLOCKS) {
                if (dayStart(block.getStart_time()) == day) {
                    list.add(block);
                }
            }
        }
        return list;
    }

    static void clearDatabase() {
        synchronized (DB) {
            DB_HEARTS.clear();
            DB_SUMS.clear();
            DB_BLOCKS.clear();
        }
    }

    static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void reply(BongBand band, final ResultCallback callback) {
        final boolean connected = band != null;
        bong.handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.finished();
                } else {
                    callback.onError(new IOException("bong not connected"));
                }
            }
        });
    }
}

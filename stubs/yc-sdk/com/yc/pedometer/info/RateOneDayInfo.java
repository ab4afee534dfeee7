// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// the heart-rate summary of one day (date as "yyyyMMdd").
package com.yc.pedometer.info;

public class RateOneDayInfo {

    private String calendar;
    private int verageRate;

    public RateOneDayInfo(String calendar, int verageRate) {
        this.calendar = calendar;
        this.verageRate = verageRate;
    }

    public String getCalendar() {
        return calendar;
    }

    /** 平均心率，当天没有记录时为 0 */
    public int getVerageRate() {
        return verageRate;
    }
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): the summary of one
// day (day = epoch ms of its 00:00; sleep length in minutes).
package cn.dalrerel.sdk.model;

public class Sum {

    private long day;
    private long sleepTimeLength;
    private int step;
    private float sleepQuality;

    public Sum(long day, long sleepTimeLength, int step, float sleepQuality) {
        this.day = day;
        this.sleepTimeLength = sleepTimeLength;
        this.step = step;
        this.sleepQuality = sleepQuality;
    }

    public long getDay() {
        return day;
    }

    public long getSleepTimeLength() {
        return sleepTimeLength;
    }

    public int getStep() {
        return step;
    }

    public float getSleepQuality() {
        return sleepQuality;
    }

    @Override
    public String toString() {
        return "Sum{day=" + day + ", sleepTimeLength=" + sleepTimeLength + ", step=" + step
                + ", sleepQuality=" + sleepQuality + "}";
    }
}

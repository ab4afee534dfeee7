// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): one activity block
// of a day (2 light sleep, 3 deep sleep, 4 awake, 5/6 sedentary, 7 sport). Times are epoch ms; the
// length is in seconds.
package cn.dalrerel.sdk.model;

public class BongBlock {

    private int present_type;
    private long start_time;
    private long end_time;
    private int timeLength;

    public BongBlock(int present_type, long start_time, long end_time) {
        this.present_type = present_type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.timeLength = (int) ((end_time - start_time) / 1000);
    }

    public int getPresent_type() {
        return present_type;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getTimeLength() {
        return timeLength;
    }

    @Override
    public String toString() {
        return "BongBlock{present_type=" + present_type + ", start_time=" + start_time + ", end_time=" + end_time
                + ", timeLength=" + timeLength + "}";
    }
}

/*
 * Copies each sample into all four channels of the four-lead detector and returns the second
 * element of its result, or -1 when the detector returns null.
 */
package heartrate.tools;

import tools.CalculateHeartRate4Leads;

/**
 * 逐点计算心率：每次送入一个滤波后的 II 导联采样点（500Hz），检出新的心跳时返回瞬时心率，否则返回 -1。
 * R 波检测用 tools.CalculateHeartRate4Leads，四个通道都送同一个点。
 */
public class CalHeartRateTool {

    private CalculateHeartRate4Leads calculateHeartRate4Leads = new CalculateHeartRate4Leads();

    public int calculateHeartRate(short sample) {
        int[] result = calculateHeartRate4Leads.calculateHeartRate(new short[][]{{sample}, {sample}, {sample}, {sample}});
        return result == null ? -1 : result[1];
    }
}

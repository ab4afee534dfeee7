/*
 * Detects heartbeats in four ECG lead streams, one sample per lead per call, and turns the merged
 * R-peak times into beat-to-beat heart rates. Each call of calculateHeartRate sends the new
 * samples through a fixed chain: a derivative ring, an integer low-pass and a baseline-removing
 * high-pass, a 15-tap convolution, a 10-sample moving window and a delayed peak picker. Per lead,
 * thresholds learned over 2-second windows and a noise-peak history decide whether a peak is an R
 * wave; on a hit, that lead's raw ring is searched for the exact R sample. The leads' R positions
 * are then merged and near duplicates dropped, and the spacing to the previous merged R gives a
 * rate that is returned on that call only, with null otherwise. All state lives in instance fields
 * carried between calls, so calls must arrive in sample order, and resetAllProperty makes the next
 * call re-initialize.
 */
package tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过4电极心电数据流计算心率
 */
public class CalculateHeartRate4Leads {
    /**
     * Current raw sample of each lead, copied from the first element of that lead's row on each
     * call.
     */
    int iEcgWave_1, iEcgWave_2, iEcgWave_3, iEcgWave_4;
    int Peak_2Jie_result;
    /**
     * Per-lead rate, 30000 divided by the samples between that lead's last two accepted R waves;
     * it only gates the search-back step and is not what the method returns.
     */
    int[] HRrate = new int[4];
    /**
     * Counts the rates appended to observe_HRrate; the index returned to the caller is this count
     * minus one.
     */
    int HRrate_i = 0;// 心率索引
    /**
     * Instance counter bumped once at the end of every call and zeroed by initialProperty, so at
     * the fusion check it equals time − 1, the absolute index of the newest sample; inside
     * calculateHeartRate a local i shadows it, so only this.i reaches the counter there.
     */
    int i;
    /**
     * result_n is a lead's moving-window output, half the 10-sample sum capped at BIGGER_PEAK;
     * index_temp marks the oldest convolution slot.
     */
    int index_temp, result_1, result_2, result_3, result_4;
    /**
     * Ten-entry rings of templong values per lead, all indexed by the shared pointer pmove.
     */
    int[] movWndBuff_1 = new int[10], movWndBuff_2 = new int[10],
            movWndBuff_3 = new int[10], movWndBuff_4 = new int[10];// movingWnd.buff
    /**
     * Convolution magnitude divided by 8, forced to 0 below 4 and capped at 512.
     */
    int templong_1, templong_2, templong_3, templong_4;
    /**
     * Holds the position of lead 2's entry inside R_dif when lead 2 is flagged.
     */
    int j_num;

    // ecg filter
    int average_filter_i = 0;// 滤波窗口指针
    /**
     * Every timing constant below is derived from this rate; at 500 one sample is 2 ms.
     */
    int SAMPLE_HITS = 500;// ecg采样率
    /**
     * 500 * 96 / 1000 = 48 samples: how long the peak picker waits after a maximum before
     * reporting it.
     */
    int MS95 = SAMPLE_HITS * 96 / 1000;
    /**
     * 500 * 3 / 20 = 75 samples: the largest allowed distance between the derivative's maximum and
     * minimum in a beat shape.
     */
    int MS150 = SAMPLE_HITS * 3 / 20;
    /**
     * 100 − 5 = 95 samples of refractory time set after each accepted R.
     */
    int SLEPPTIME = (SAMPLE_HITS / 5) - 5;
    /**
     * Also the length of each lead's convolution ring.
     */
    int N_MODULUS = 15;// 卷积窗口大小
    /**
     * Negative taps at both ends and a peak of 11 in the middle; the taps sum to 15.
     */
    int[] window_modulus = {-3, -4, -4, -3, 1, 5, 10, 11, 10, 5, 1, -3, -4, -4, -3};// 卷积窗口
    int[] win_data_ecg_1 = new int[N_MODULUS], win_data_ecg_2 = new int[N_MODULUS],
            win_data_ecg_3 = new int[N_MODULUS], win_data_ecg_4 = new int[N_MODULUS];// 卷积窗口数据
    /**
     * Next write slot of the convolution rings, shared by all four leads.
     */
    int index_process_ecg = 0;// 卷积
    int integral_temp_1, integral_temp_2, integral_temp_3, integral_temp_4;
    /**
     * Slot of the moving-window rings overwritten next; it is advanced before each write.
     */
    int pmove = 0;// movingWindow 第一个点
    /**
     * Running sums of each lead's moving-window ring, kept by subtracting the outgoing value and
     * adding the new one.
     */
    int[] sumMove = new int[8];
    /**
     * Previous moving-window output per lead, so the peak picker can require a rising value.
     */
    int[] lastResult = new int[4];
    /**
     * Amplitude scale: FILTERMV1 = 600, FILTERMV033 = 200, LITTLE_PEAK = 400 (floor and reset
     * value for thresholds) and BIGGER_PEAK = 6000 (cap on moving-window output, reported peaks
     * and thresholds).
     */
    int MV1 = 150;
    int FILTERMV1 = MV1 * 4;
    int FILTERMV033 = (int) (FILTERMV1 / 3);
    int LITTLE_PEAK = FILTERMV033 * 2;
    int BIGGER_PEAK = FILTERMV1 * 5 * 2;
    /**
     * floor(500 / 3) = 166 entries in each derivative ring.
     */
    int DER_BLSCheck = (int) Math.floor((SAMPLE_HITS / 3));
    /**
     * Number of rejected peaks remembered per lead for the noise estimate.
     */
    int HISTORY_R_PEAKS = 15;
    /**
     * With StartDelay 0, Time_measure is 0, so every warm-up gate below counts from the first
     * call.
     */
    int StartDelay = 0;
    int Time_measure = SAMPLE_HITS * StartDelay;

    // record
    int temp1_1, temp2_1, temp1_2, temp2_2, temp1_3, temp2_3, temp1_4, temp2_4;
    /**
     * Latched per lead when it yields an R position; it stays set across calls until fusion either
     * emits or discards it.
     */
    int[] Flag = new int[4];
    /**
     * Holds the absolute sample index of each lead's latest located R.
     */
    int[] EcgTrait_Index_R = new int[4];// Ecg特征 _R点索引
    /**
     * Absolute index of the last R emitted by fusion; lead candidates within 101 samples of it are
     * treated as the same beat.
     */
    int EcgTrait_Index_R_last = 0;
    /**
     * Set to 1 only on the call in which a lead accepts an R; cleared at the start of every call.
     */
    int[] FlagR = new int[4];
    /**
     * Result of the derivative shape test for each lead's current peak.
     */
    boolean[] Flag_ifFoundBeat = new boolean[4];
    int num_noise = HISTORY_R_PEAKS;
    /**
     * Threshold multiplier in tenths, held within 40..70 by the 2-second update, so the base
     * detection threshold is 4 to 7 tenths of the learned level before clamping.
     */
    int[] scale = new int[4];// ecg波幅缩放
    /**
     * Previous four raw samples per lead, index 0 the most recent, feeding the derivative.
     */
    int[] x1 = new int[4], x2 = new int[4], x3 = new int[4],
            x4 = new int[4];
    /**
     * Starts at −1 so the first increment writes raw slot 0.
     */
    int Index_Temp_Ecg = -1;
    /**
     * 2100 samples, which is 4.2 s at 500 Hz.
     */
    int EcgDataBuf_Capacity = 2100;// 心电buffer
    /**
     * The R search is centred this many samples back from the end of the unrolled buffer.
     */
    int Length_Delay = 90;
    /**
     * Scratch values for R localization, reused by each lead in turn.
     */
    int Trait_q, GetIndex_max, GetIndex_min, Trait_maxx,
            Trait_minx, Trait_max, Trait_mean_temp, Trait_index_max;
    boolean Trait_F_key;
    /**
     * 500 * 2 / 25 = 40 samples: half-width of the R search window.
     */
    int BEAT_MS80 = (int) (SAMPLE_HITS * 2 / 25);
    /**
     * Largest sub-threshold candidate peak since the lead's last R, and its Time_Temp value, kept
     * for search-back.
     */
    int[] BackPeak = new int[4];
    int[] BackTime = new int[4];
    /**
     * Last num_noise peaks rejected as non-R per lead, newest at the end, plus a sorted copy
     * rebuilt at each 2-second update.
     */
    int[] Noisearray_1 = new int[num_noise], sortNoisearray_1 = new int[num_noise],
            Noisearray_2 = new int[num_noise], sortNoisearray_2 = new int[num_noise],
            Noisearray_3 = new int[num_noise], sortNoisearray_3 = new int[num_noise],
            Noisearray_4 = new int[num_noise], sortNoisearray_4 = new int[num_noise];
    /**
     * Remaining refractory samples per lead; threshold tests are skipped while this is positive.
     */
    int[] timeSleep = new int[4];
    /**
     * True while a lead is looking for an R; it goes false only for the rest of the call in which
     * a peak passes the threshold.
     */
    boolean[] FlagLearnR = new boolean[4];
    /**
     * Samples since the lead's last R; it counts only after the lead's first R.
     */
    int[] Time_Temp = new int[4];

    /**
     * Peak reported this call per lead, 0 when none, capped at BIGGER_PEAK.
     */
    int[] Difference_Data = new int[4];
    /**
     * flag_DifferenceData is each lead's adaptive R level; flag_OldDifferenceData holds its value
     * before the latest update.
     */
    int[] flag_OldDifferenceData = new int[4],
            flag_DifferenceData = new int[4];
    /**
     * Largest shape-approved peak in the current 2-second window.
     */
    int[] max_DifferenceData = new int[4];
    /**
     * Number of R waves accepted per lead since its last reset.
     */
    int[] num_R = new int[4];

    /**
     * DDPtr is the write position shared by the four derivative rings; temp_DDPtr walks them
     * during the shape scan.
     */
    int DDPtr, temp_DDPtr;
    /**
     * Derivative rings, one per lead, DER_BLSCheck entries each.
     */
    int[] DDBuffer_1 = new int[DER_BLSCheck], DDBuffer_2 = new int[DER_BLSCheck],
            DDBuffer_3 = new int[DER_BLSCheck], DDBuffer_4 = new int[DER_BLSCheck];
    // filter
    int[] lp_hist_x_1 = new int[20], lp_hist_x_2 = new int[20],
            lp_hist_x_3 = new int[20], lp_hist_x_4 = new int[20];
    /**
     * Last two low-pass outputs per lead; the matching x histories hold the previous 20 raw
     * samples, index 0 the newest.
     */
    int[] lp_hist_y_1 = new int[2], lp_hist_y_2 = new int[2],
            lp_hist_y_3 = new int[2], lp_hist_y_4 = new int[2];
    /**
     * lp_result is the low-pass output divided by 100.
     */
    int lp_temp_1, lp_temp_2, lp_temp_3, lp_temp_4;
    int lp_result_1, lp_result_2, lp_result_3, lp_result_4;

    /**
     * 64-entry ring of low-pass outputs for source row 0 (the rings below serve rows 1..3),
     * written at average_filter_i.
     */
    int[] hp_hist_x_1 = new int[64];
    /**
     * half_index points 32 entries behind the write slot; ap_y is the low-pass value read from
     * there.
     */
    int half_index, ap_y_1, hp_temp_1, hp_result_1 = 0;
    int[] hp_hist_x_2 = new int[64];
    int ap_y_2, hp_temp_2, hp_result_2 = 0;
    int[] hp_hist_x_3 = new int[64];
    int ap_y_3, hp_temp_3, hp_result_3 = 0;
    int[] hp_hist_x_4 = new int[64];
    int ap_y_4, hp_temp_4, hp_result_4 = 0;
    /**
     * pk is the peak reported this call, MAXpk the running maximum, and timeSinceMax the samples
     * since that maximum, 0 when idle.
     */
    int[] pk = new int[4], MAXpk = new int[4], timeSinceMax = new int[4];
    /**
     * Scratch for the derivative shape scan and the threshold correction, rewritten for each lead.
     */
    int MMAX = 0, MMIN = 0, temp_maxt = 0, temp_mint = 0, temp_t = 0,
            temp_x = 0, Find_corr = 0, Find_temp = 0, Find_det = 0;
    /**
     * Chronological copies of each raw ring, oldest at index 0 and newest at 2099, rebuilt when
     * the lead accepts an R.
     */
    int[] EcgDataBufDataII_1 = new int[EcgDataBuf_Capacity],
            EcgDataBufDataII_2 = new int[EcgDataBuf_Capacity],
            EcgDataBufDataII_3 = new int[EcgDataBuf_Capacity],
            EcgDataBufDataII_4 = new int[EcgDataBuf_Capacity];

    /**
     * Raw sample rings written at Index_Temp_Ecg on every call.
     */
    int[] EcgDataBufDataII_temp_1 = new int[EcgDataBuf_Capacity],
            EcgDataBufDataII_temp_2 = new int[EcgDataBuf_Capacity],
            EcgDataBufDataII_temp_3 = new int[EcgDataBuf_Capacity],
            EcgDataBufDataII_temp_4 = new int[EcgDataBuf_Capacity];
    /**
     * num_QRS counts emitted R waves, num_flag the leads still flagged after deduplication, and
     * num_RR and sum_R the leads that are averaged.
     */
    int num_QRS = 0, num_flag = 0, num_RR = 0, sum_R = 0;
    /**
     * Collects the flagged leads' R indexes in lead order.
     */
    int[] R_dif = new int[4];
    /**
     * Extremes of the flagged R indexes and the leads holding them, reset on each call.
     */
    int R_min = 10000, R_max = 00, R_min_index = 1, R_max_index = 1,
            R_dif_i = 1;
    private int R_dif_minIndex, R_dif_maxIndex;
    /**
     * Every emitted R index in order; each rate comes from its last two entries.
     */
    List<Integer> index_R = new ArrayList<Integer>();
    /**
     * Accepted rates in order; returned values are read from here.
     */
    List<Integer> observe_HRrate = new ArrayList<Integer>();
    /**
     * Calls since construction or reset; the value 1 marks the first sample and triggers
     * initialProperty.
     */
    int time = 0;

    /**
     * Set only on a call that appends a rate, and cleared before the method returns.
     */
    private boolean mCalHeartRateFlag = false;

    /**
     * 初始化必要属性
     */
    public CalculateHeartRate4Leads() {
        // Each lead's multiplier starts at 40, its lower clamp.
        for (int i = 0; i < scale.length; i++)
            scale[i] = 40;
        time = 0;
    }

    /**
     * Restores learning flags, thresholds, filter histories, derivative and raw rings and counters
     * to their start values; calculateHeartRate runs it on the call where time reaches 1, so
     * setting time to 0 makes the next call start fresh.
     */
    private void initialProperty() {
        // record
        for (i = 0; i < FlagLearnR.length; i++)
            FlagLearnR[i] = true;

        for (i = 0; i < Time_Temp.length; i++)
            Time_Temp[i] = 0;

        // Thresholds start at LITTLE_PEAK (400), the floor the 2-second update keeps them at or
        // above.
        for (i = 0; i < Difference_Data.length; i++)
            Difference_Data[i] = LITTLE_PEAK;

        for (i = 0; i < flag_OldDifferenceData.length; i++) {
            flag_OldDifferenceData[i] = LITTLE_PEAK;
            flag_DifferenceData[i] = LITTLE_PEAK;
            max_DifferenceData[i] = LITTLE_PEAK;
        }

        for (i = 0; i < num_R.length; i++)
            num_R[i] = 0;

        // The four derivative rings share one length, so a single loop clears them.
        for (i = 0; i < DDBuffer_1.length; i++) {
            DDBuffer_1[i] = 0;
            DDBuffer_2[i] = 0;
            DDBuffer_3[i] = 0;
            DDBuffer_4[i] = 0;
        }
        DDPtr = 0;

        for (i = 0; i < FlagR.length; i++)
            FlagR[i] = 0;

        // filter
        for (i = 0; i < 20; i++) {
            lp_hist_x_1[i] = 0;
            lp_hist_x_2[i] = 0;
            lp_hist_x_3[i] = 0;
            lp_hist_x_4[i] = 0;
        }

        for (i = 0; i < 2; i++) {
            lp_hist_y_1[i] = 0;
            lp_hist_y_2[i] = 0;
            lp_hist_y_3[i] = 0;
            lp_hist_y_4[i] = 0;
        }

        for (i = 0; i < 64; i++) {
            hp_hist_x_1[i] = 0;
            hp_hist_x_2[i] = 0;
            hp_hist_x_3[i] = 0;
            hp_hist_x_4[i] = 0;
        }

        ap_y_1 = 0;
        hp_temp_1 = 0;
        hp_result_1 = 0;

        ap_y_2 = 0;
        hp_temp_2 = 0;
        hp_result_2 = 0;

        ap_y_3 = 0;
        hp_temp_3 = 0;
        hp_result_3 = 0;

        ap_y_4 = 0;
        hp_temp_4 = 0;
        hp_result_4 = 0;

        // Clearing the raw rings keeps samples from an earlier session out of the first R
        // searches.
        for (i = 0; i < EcgDataBuf_Capacity; i++) {
            EcgDataBufDataII_1[i] = 0;
            EcgDataBufDataII_2[i] = 0;
            EcgDataBufDataII_3[i] = 0;
            EcgDataBufDataII_4[i] = 0;

            EcgDataBufDataII_temp_1[i] = 0;
            EcgDataBufDataII_temp_2[i] = 0;
            EcgDataBufDataII_temp_3[i] = 0;
            EcgDataBufDataII_temp_4[i] = 0;
        }

        // num_QRS and HRrate_i restart together with the lists resetAllProperty clears, so list
        // positions and counters stay in step.
        num_QRS = 0;
        // Zeroes the sample counter compared at fusion, keeping it equal to time − 1.
        i = 0;

        HRrate_i = 0;// 心率索引
    }

    /**
     * 计算包含心跳数据索引和实时心率
     *
     * @param source 4通道心电数据
     * @return 心率索引与心率，无新心率时为null
     */
    public int[] calculateHeartRate(short[][] source) {
        // The first call after construction or resetAllProperty re-initializes before any state is
        // read.
        time++;
        if (time == 1)
            initialProperty();

        // Only source[lead][0] is read, so source needs at least four rows with one element each;
        // one call handles one sample per lead.
        iEcgWave_1 = source[0][0];
        iEcgWave_2 = source[1][0];
        iEcgWave_3 = source[2][0];
        iEcgWave_4 = source[3][0];

        // /////////////////////////DerivativeC2ToC2///////////////////////////
        int i;
        // Cleared first so that FlagR marks only an R accepted during this call.
        for (i = 0; i < FlagR.length; i++)
            FlagR[i] = 0;

        // Derivative 2x[n] + x[n−1] − x[n−3] − 2x[n−4], with x[0..3] holding the previous four
        // samples, stored at the shared ring slot.
        DDBuffer_1[DDPtr] = iEcgWave_1 * 2 + x1[0] - x1[2] - 2 * x1[3];
        DDBuffer_2[DDPtr] = iEcgWave_2 * 2 + x2[0] - x2[2] - 2 * x2[3];
        DDBuffer_3[DDPtr] = iEcgWave_3 * 2 + x3[0] - x3[2] - 2 * x3[3];
        DDBuffer_4[DDPtr] = iEcgWave_4 * 2 + x4[0] - x4[2] - 2 * x4[3];

        // The history shifts only after the derivative has read it, so x[0] then becomes this
        // sample.
        for (int x_i = 3; x_i >= 1; x_i--) {
            x1[x_i] = x1[x_i - 1];
            x2[x_i] = x2[x_i - 1];
            x3[x_i] = x3[x_i - 1];
            x4[x_i] = x4[x_i - 1];
        }

        x1[0] = iEcgWave_1;
        x2[0] = iEcgWave_2;
        x3[0] = iEcgWave_3;
        x4[0] = iEcgWave_4;

        // After advancing, DDPtr points at the oldest derivative entry, where the shape scan
        // starts.
        DDPtr += 1;
        if (DDPtr == DER_BLSCheck)
            DDPtr = 0;

        // /////////////////////////lowpassfilter//////////////////////////////////////////////////////
        lp_temp_1 = lp_hist_y_1[0] * 2 - lp_hist_y_1[1] + iEcgWave_1 - lp_hist_x_1[9] * 2 + lp_hist_x_1[19];
        // Recursive low-pass y[n] = 2y[n−1] − y[n−2] + x[n] − 2x[n−10] + x[n−20], computed before
        // the histories shift; it equals a ten-sample moving sum applied twice, so a steady input
        // settles at 100 times its value.
        lp_temp_2 = lp_hist_y_2[0] * 2 - lp_hist_y_2[1] + iEcgWave_2 - lp_hist_x_2[9] * 2 + lp_hist_x_2[19];
        lp_temp_3 = lp_hist_y_3[0] * 2 - lp_hist_y_3[1] + iEcgWave_3 - lp_hist_x_3[9] * 2 + lp_hist_x_3[19];
        lp_temp_4 = lp_hist_y_4[0] * 2 - lp_hist_y_4[1] + iEcgWave_4 - lp_hist_x_4[9] * 2 + lp_hist_x_4[19];

        lp_hist_y_1[1] = lp_hist_y_1[0];
        lp_hist_y_1[0] = lp_temp_1;
        // Integer division by 100 removes that gain: a steady input of 50 gives 5000 and then 50.
        lp_result_1 = (int) Math.floor(lp_temp_1 / 100);

        lp_hist_y_2[1] = lp_hist_y_2[0];
        lp_hist_y_2[0] = lp_temp_2;
        lp_result_2 = (int) Math.floor(lp_temp_2 / 100);

        lp_hist_y_3[1] = lp_hist_y_3[0];
        lp_hist_y_3[0] = lp_temp_3;
        lp_result_3 = (int) Math.floor((lp_temp_3 / 100));

        lp_hist_y_4[1] = lp_hist_y_4[0];
        lp_hist_y_4[0] = lp_temp_4;
        lp_result_4 = (int) Math.floor(lp_temp_4 / 100);

        // Shifts the raw history by one and drops the oldest value before this sample is stored at
        // index 0.
        for (int lp_j = 18; lp_j >= 0; lp_j--) {
            lp_hist_x_1[lp_j + 1] = lp_hist_x_1[lp_j];
            lp_hist_x_2[lp_j + 1] = lp_hist_x_2[lp_j];
            lp_hist_x_3[lp_j + 1] = lp_hist_x_3[lp_j];
            lp_hist_x_4[lp_j + 1] = lp_hist_x_4[lp_j];
        }
        lp_hist_x_1[0] = iEcgWave_1;
        lp_hist_x_2[0] = iEcgWave_2;
        lp_hist_x_3[0] = iEcgWave_3;
        lp_hist_x_4[0] = iEcgWave_4;

        // highpassfilter
        hp_temp_1 = hp_temp_1 + lp_result_1 - hp_hist_x_1[average_filter_i];
        // hp_temp keeps the sum of the last 64 low-pass outputs: the new one is added and the one
        // stored 64 calls ago at average_filter_i is subtracted, and that slot is overwritten
        // below.
        hp_temp_2 = hp_temp_2 + lp_result_2 - hp_hist_x_2[average_filter_i];
        hp_temp_3 = hp_temp_3 + lp_result_3 - hp_hist_x_3[average_filter_i];
        hp_temp_4 = hp_temp_4 + lp_result_4 - hp_hist_x_4[average_filter_i];

        // Index 32 entries behind the write slot; slot 5 gives (5 − 32 + 64) % 64 = 37.
        half_index = ((average_filter_i - 32) + 64) % 64;
        ap_y_1 = hp_hist_x_1[half_index];
        ap_y_2 = hp_hist_x_2[half_index];
        ap_y_3 = hp_hist_x_3[half_index];
        ap_y_4 = hp_hist_x_4[half_index];

        // High-pass output is the low-pass value from 32 calls ago minus the 64-sample mean, which
        // removes slow baseline drift around that delayed sample.
        hp_result_1 = (int) Math.floor(ap_y_1 - hp_temp_1 / 64);
        hp_result_2 = (int) Math.floor(ap_y_2 - hp_temp_2 / 64);
        hp_result_3 = (int) Math.floor(ap_y_3 - hp_temp_3 / 64);
        hp_result_4 = (int) Math.floor(ap_y_4 - hp_temp_4 / 64);

        // Written only after both the oldest entry and the half-way entry have been read.
        hp_hist_x_1[average_filter_i] = lp_result_1;
        hp_hist_x_2[average_filter_i] = lp_result_2;
        hp_hist_x_3[average_filter_i] = lp_result_3;
        hp_hist_x_4[average_filter_i] = lp_result_4;
        average_filter_i++;
        if (average_filter_i > 63)
            average_filter_i %= 64;

        // ////////////////////////MovingWindowIntegration////////////////////////
        integral_temp_1 = 0;
        // The convolution sums are rebuilt from zero on each call.
        integral_temp_2 = 0;
        integral_temp_3 = 0;
        integral_temp_4 = 0;

        // The newest high-pass value enters the convolution ring before the write slot advances.
        win_data_ecg_1[index_process_ecg] = hp_result_1;
        win_data_ecg_2[index_process_ecg] = hp_result_2;
        win_data_ecg_3[index_process_ecg] = hp_result_3;
        win_data_ecg_4[index_process_ecg] = hp_result_4;
        index_process_ecg++;
        if (index_process_ecg >= N_MODULUS)
            index_process_ecg = 0;
        // After the advance, index_temp points at the oldest entry; the loop pairs kernel tap j
        // with the entry at (index_temp − j) modulo 15.
        index_temp = index_process_ecg;

        for (int j = 0; j < N_MODULUS; j++) {
            integral_temp_1 += win_data_ecg_1[(index_temp + N_MODULUS - j) % N_MODULUS]
                    * window_modulus[j];
            integral_temp_2 += win_data_ecg_2[(index_temp + N_MODULUS - j) % N_MODULUS]
                    * window_modulus[j];
            integral_temp_3 += win_data_ecg_3[(index_temp + N_MODULUS - j) % N_MODULUS]
                    * window_modulus[j];
            integral_temp_4 += win_data_ecg_4[(index_temp + N_MODULUS - j) % N_MODULUS]
                    * window_modulus[j];
        }

        // Only the magnitude of the filter response is kept.
        if (integral_temp_1 < 0)
            integral_temp_1 = -integral_temp_1;
        if (integral_temp_2 < 0)
            integral_temp_2 = -integral_temp_2;
        if (integral_temp_3 < 0)
            integral_temp_3 = -integral_temp_3;
        if (integral_temp_4 < 0)
            integral_temp_4 = -integral_temp_4;

        // Divides by 8, then clamps: results under 4 become 0 to suppress small noise and results
        // over 512 are capped, e.g. 24 → 3 → 0 and 8000 → 1000 → 512.
        templong_1 = (int) Math.floor((integral_temp_1 / 8));
        templong_2 = (int) Math.floor(integral_temp_2 / 8);
        templong_3 = (int) Math.floor(integral_temp_3 / 8);
        templong_4 = (int) Math.floor(integral_temp_4 / 8);

        if (templong_1 > 512)
            templong_1 = 512;
        if (templong_1 < 4)
            templong_1 = 0;
        if (templong_2 > 512)
            templong_2 = 512;
        if (templong_2 < 4)
            templong_2 = 0;
        if (templong_3 > 512)
            templong_3 = 512;
        if (templong_3 < 4)
            templong_3 = 0;
        if (templong_4 > 512)
            templong_4 = 512;
        if (templong_4 < 4)
            templong_4 = 0;

        // Advancing first makes pmove the oldest entry, whose value leaves the sum as the new
        // value enters.
        pmove++;
        if (pmove >= 10)
            pmove = 0;

        sumMove[0] = sumMove[0] - movWndBuff_1[pmove];
        sumMove[0] = sumMove[0] + templong_1;
        movWndBuff_1[pmove] = templong_1;
        // Half the 10-sample sum, capped at BIGGER_PEAK; a sum of 1200 gives 600.
        if ((sumMove[0] / 2) > BIGGER_PEAK)
            result_1 = BIGGER_PEAK;
        else
            result_1 = (int) Math.floor((sumMove[0] / 2));

        sumMove[1] = sumMove[1] - movWndBuff_2[pmove];
        sumMove[1] = sumMove[1] + templong_2;
        movWndBuff_2[pmove] = templong_2;
        if ((sumMove[1] / 2) > BIGGER_PEAK)
            result_2 = BIGGER_PEAK;
        else
            result_2 = (int) Math.floor((sumMove[1] / 2));

        sumMove[2] = sumMove[2] - movWndBuff_3[pmove];
        sumMove[2] = sumMove[2] + templong_3;
        movWndBuff_3[pmove] = templong_3;
        if ((sumMove[2] / 2) > BIGGER_PEAK)
            result_3 = BIGGER_PEAK;
        else
            result_3 = (int) Math.floor((sumMove[2] / 2));

        sumMove[3] = sumMove[3] - movWndBuff_4[pmove];
        sumMove[3] = sumMove[3] + templong_4;
        movWndBuff_4[pmove] = templong_4;
        if ((sumMove[3] / 2) > BIGGER_PEAK)
            result_4 = BIGGER_PEAK;
        else
            result_4 = (int) Math.floor((sumMove[3] / 2));

        // ////////////////////////PeakDetection///////////////////////////
        for (i = 0; i < pk.length; i++)
            pk[i] = 0;

        // On the first call the picker is cleared so that nothing held from a previous session is
        // reported.
        if (time == 1) {
            for (i = 0; i < 4; i++) {
                MAXpk[i] = 0;
                timeSinceMax[i] = 0;
            }
        }

        // Once a maximum above 2 has started the timer, it advances on every call.
        if (timeSinceMax[0] > 0)
            timeSinceMax[0]++;

        // A new maximum needs a value that rises from the previous call and beats the running
        // maximum; only maxima above 2 start the timer.
        if ((result_1 > lastResult[0]) && (result_1 > MAXpk[0])) {
            MAXpk[0] = result_1;
            if (MAXpk[0] > 2)
                timeSinceMax[0] = 1;
        } else if (timeSinceMax[0] > MS95) {
            // After MS95 calls with no new maximum, the held maximum is reported once as pk and
            // the picker rearms; a maximum set on call t is reported on call t + 48.
            pk[0] = MAXpk[0];
            MAXpk[0] = 0;
            timeSinceMax[0] = 0;
        }

        // Updated after the comparison, so next call it holds this call's value.
        lastResult[0] = result_1;

        if (timeSinceMax[1] > 0)
            timeSinceMax[1]++;

        if ((result_2 > lastResult[1]) && (result_2 > MAXpk[1])) {
            MAXpk[1] = result_2;
            if (MAXpk[1] > 2)
                timeSinceMax[1] = 1;
        } else if (timeSinceMax[1] > MS95) {
            pk[1] = MAXpk[1];
            MAXpk[1] = 0;
            timeSinceMax[1] = 0;
        }

        lastResult[1] = result_2;

        if (timeSinceMax[2] > 0)
            timeSinceMax[2]++;

        if ((result_3 > lastResult[2]) && (result_3 > MAXpk[2])) {
            MAXpk[2] = result_3;
            if (MAXpk[2] > 2)
                timeSinceMax[2] = 1;
        } else if (timeSinceMax[2] > MS95) {
            pk[2] = MAXpk[2];
            MAXpk[2] = 0;
            timeSinceMax[2] = 0;
        }

        lastResult[2] = result_3;

        if (timeSinceMax[3] > 0)
            timeSinceMax[3]++;

        if ((result_4 > lastResult[3]) && (result_4 > MAXpk[3])) {
            MAXpk[3] = result_4;
            if (MAXpk[3] > 2)
                timeSinceMax[3] = 1;
        } else if (timeSinceMax[3] > MS95) {
            pk[3] = MAXpk[3];
            MAXpk[3] = 0;
            timeSinceMax[3] = 0;
        }

        lastResult[3] = result_4;

        // For each lead the reported peak is capped, and then the derivative shape around it is
        // tested.
        for (int pk_i = 0; pk_i < 4; pk_i++) {
            Difference_Data[pk_i] = pk[pk_i];
            if (Difference_Data[pk_i] > BIGGER_PEAK)
                Difference_Data[pk_i] = BIGGER_PEAK;

            MMAX = 0;
            MMIN = 0;
            temp_maxt = 0;
            temp_mint = 0;
            temp_t = 0;
            temp_x = 0;
            // The scan starts at the oldest derivative entry and covers 80 of the 166, the stretch
            // from 165 to 86 samples before the newest.
            temp_DDPtr = DDPtr;

            // Tracks the largest positive and the most negative derivative value with their scan
            // positions; both start at 0, so a stretch with no negative value leaves MMIN at 0 and
            // fails the test below.
            if (pk_i == 0)
                for (int temp_t = 0; temp_t < 80; temp_t++) {
                    temp_x = DDBuffer_1[temp_DDPtr];
                    if (temp_x > MMAX) {
                        MMAX = temp_x;
                        temp_maxt = temp_t;
                    } else if (temp_x < MMIN) {
                        MMIN = temp_x;
                        temp_mint = temp_t;
                    }

                    temp_DDPtr++;
                    if (temp_DDPtr == DER_BLSCheck)
                        temp_DDPtr = 0;
                }

            if (pk_i == 1)
                for (int temp_t = 0; temp_t < 80; temp_t++) {
                    temp_x = DDBuffer_2[temp_DDPtr];
                    if (temp_x > MMAX) {
                        MMAX = temp_x;
                        temp_maxt = temp_t;
                    } else if (temp_x < MMIN) {
                        MMIN = temp_x;
                        temp_mint = temp_t;
                    }
                    temp_DDPtr++;
                    if (temp_DDPtr == DER_BLSCheck)
                        temp_DDPtr = 0;
                }

            if (pk_i == 2)
                for (int temp_t = 0; temp_t < 80; temp_t++) {
                    temp_x = DDBuffer_3[temp_DDPtr];
                    if (temp_x > MMAX) {
                        MMAX = temp_x;
                        temp_maxt = temp_t;
                    } else if (temp_x < MMIN) {
                        MMIN = temp_x;
                        temp_mint = temp_t;
                    }
                    temp_DDPtr++;
                    if (temp_DDPtr == DER_BLSCheck)
                        temp_DDPtr = 0;
                }

            if (pk_i == 3)
                for (int temp_t = 0; temp_t < 80; temp_t++) {
                    temp_x = DDBuffer_4[temp_DDPtr];
                    if (temp_x > MMAX) {
                        MMAX = temp_x;
                        temp_maxt = temp_t;
                    } else if (temp_x < MMIN) {
                        MMIN = temp_x;
                        temp_mint = temp_t;
                    }
                    temp_DDPtr++;
                    if (temp_DDPtr == DER_BLSCheck)
                        temp_DDPtr = 0;
                }

            // Negated so that both extremes are compared as magnitudes.
            MMIN = -MMIN;
            // A beat shape needs both swings, each larger than one eighth of the other and within
            // 75 samples of each other: max 800 with min −300 passes when close enough, and max
            // 800 with min −90 fails because 90 < 100.
            if ((MMAX > (MMIN / 8)) && (MMIN > (MMAX / 8))
                    && (Math.abs(temp_maxt - temp_mint) < MS150))
                Flag_ifFoundBeat[pk_i] = true;
            else
                Flag_ifFoundBeat[pk_i] = false;

            // The window maximum learns only from shape-approved peaks, and only after the first
            // 500 samples.
            if ((max_DifferenceData[pk_i] < Difference_Data[pk_i])
                    && (time > SAMPLE_HITS) && Flag_ifFoundBeat[pk_i]) {
                max_DifferenceData[pk_i] = Difference_Data[pk_i];
            }
        }

        // On the first call this replaces the 400 that initialProperty set.
        if (time == (Time_measure + 1))
            for (int t_i = 0; t_i < 4; t_i++)
                max_DifferenceData[t_i] = 17;
        // Every 1000 samples (2 s), from sample 1000 on, each lead's level is refreshed from the
        // window maximum and the noise-based multiplier is recomputed.
        if (((time % (SAMPLE_HITS * 2)) == 0)
                && (time >= (SAMPLE_HITS + Time_measure))) {
            // current information carry back into flag_info
            if (time <= (SAMPLE_HITS * 3 + SAMPLE_HITS + Time_measure)) {
                // For the updates at samples 1000 and 2000 the window maximum is copied directly.
                for (int f_i = 0; f_i < 4; f_i++) {
                    flag_OldDifferenceData[f_i] = max_DifferenceData[f_i];
                    flag_DifferenceData[f_i] = max_DifferenceData[f_i];
                }
            } else {
                // Later updates smooth the change (level, max → new level): 900, 400 → 666 since
                // max is under half; 900, 600 → 750 by averaging; 900, 3000 → 1800 by doubling
                // when max exceeds three times the level; otherwise (max + 2·level) / 3, e.g. 900,
                // 1200 → 1000.
                for (int f_i = 0; f_i < 4; f_i++) {
                    flag_OldDifferenceData[f_i] = flag_DifferenceData[f_i];
                    if (max_DifferenceData[f_i] < flag_DifferenceData[f_i]) {
                        if ((max_DifferenceData[f_i] * 2) < flag_DifferenceData[f_i])
                            flag_DifferenceData[f_i] = max_DifferenceData[f_i] * 5 / 3;
                        else
                            flag_DifferenceData[f_i] = (max_DifferenceData[f_i] + flag_DifferenceData[f_i]) / 2;
                    } else if (max_DifferenceData[f_i] > flag_DifferenceData[f_i] * 3)
                        flag_DifferenceData[f_i] = flag_DifferenceData[f_i] * 2;
                    else
                        flag_DifferenceData[f_i] = (max_DifferenceData[f_i] + flag_DifferenceData[f_i] * 2) / 3;
                }
            }
            // if over four seconds and don’t check any waves as heart beat,
            // then reset the value
            for (int f_i = 0; f_i < 4; f_i++) {
                // Only leads that have found at least one R are checked for a long gap.
                if (num_R[f_i] > 0) {
                    // More than 2000 samples (4 s) since the last R and a real peak in this
                    // window: the level jumps to that peak so the lead can lock on again.
                    if ((Time_Temp[f_i] > (SAMPLE_HITS * 4))
                            && (max_DifferenceData[f_i] > LITTLE_PEAK)) {
                        flag_DifferenceData[f_i] = max_DifferenceData[f_i];
                    } else if ((Time_Temp[f_i] > (SAMPLE_HITS * 6))
                            && (max_DifferenceData[f_i] > LITTLE_PEAK)) {
                        flag_DifferenceData[f_i] = max_DifferenceData[f_i];
                        BackPeak[f_i] = 0;
                        BackTime[f_i] = 0;

                        if (f_i == 0) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_1[i] = 0;
                                sortNoisearray_1[i] = 0;
                                DDBuffer_1[i] = 0;
                            }
                        }
                        if (f_i == 1) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_2[i] = 0;
                                sortNoisearray_2[i] = 0;
                                DDBuffer_2[i] = 0;
                            }
                        }
                        if (f_i == 2) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_3[i] = 0;
                                sortNoisearray_3[i] = 0;
                                DDBuffer_3[i] = 0;
                            }
                        }
                        if (f_i == 3) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_4[i] = 0;
                                sortNoisearray_4[i] = 0;
                                DDBuffer_4[i] = 0;
                            }
                        }

                        timeSleep[f_i] = 0;
                        FlagLearnR[f_i] = true;

                        Time_Temp[f_i] = 0;
                        Difference_Data[f_i] = LITTLE_PEAK;
                        flag_OldDifferenceData[f_i] = LITTLE_PEAK;
                        flag_DifferenceData[f_i] = LITTLE_PEAK;
                        max_DifferenceData[f_i] = LITTLE_PEAK;
                        num_R[f_i] = 0;

                        // DDPtr is shared, so this moves the write position of all four derivative
                        // rings.
                        DDPtr = 0;

                        FlagR[f_i] = 0;
                    } else if (Time_Temp[f_i] > (SAMPLE_HITS * 10)) {
                        flag_DifferenceData[f_i] = max_DifferenceData[f_i];
                        BackPeak[f_i] = 0;
                        BackTime[f_i] = 0;
                        // Zeroes the lead's noise history, its sorted copy and the first
                        // HISTORY_R_PEAKS slots of its derivative ring.
                        if (f_i == 0) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_1[i] = 0;
                                sortNoisearray_1[i] = 0;
                                DDBuffer_1[i] = 0;
                            }
                        }
                        if (f_i == 1) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_2[i] = 0;
                                sortNoisearray_2[i] = 0;
                                DDBuffer_2[i] = 0;
                            }
                        }
                        if (f_i == 2) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_3[i] = 0;
                                sortNoisearray_3[i] = 0;
                                DDBuffer_3[i] = 0;
                            }
                        }
                        if (f_i == 3) {
                            for (i = 0; i < HISTORY_R_PEAKS; i++) {
                                Noisearray_4[i] = 0;
                                sortNoisearray_4[i] = 0;
                                DDBuffer_4[i] = 0;
                            }
                        }
                        timeSleep[f_i] = 0;
                        FlagLearnR[f_i] = true;
                        Time_Temp[f_i] = 0;

                        Difference_Data[f_i] = LITTLE_PEAK;
                        flag_OldDifferenceData[f_i] = LITTLE_PEAK;
                        flag_DifferenceData[f_i] = LITTLE_PEAK;
                        max_DifferenceData[f_i] = LITTLE_PEAK;
                        num_R[f_i] = 0;
                        // As above, resetting the shared DDPtr affects all four derivative rings.
                        DDPtr = 0;
                        FlagR[f_i] = 0;
                    }
                }

                // The window maximum restarts at LITTLE_PEAK for the next 2 s.
                max_DifferenceData[f_i] = LITTLE_PEAK;

                // Floor of 400 on the level; the 6000 cap applies only once more than 1000 samples
                // have passed since the lead's last R.
                if (flag_DifferenceData[f_i] < LITTLE_PEAK)
                    flag_DifferenceData[f_i] = LITTLE_PEAK;
                if ((Time_Temp[f_i] > (SAMPLE_HITS * 2))
                        && (flag_DifferenceData[f_i] > BIGGER_PEAK))
                    flag_DifferenceData[f_i] = BIGGER_PEAK;
            }

            // Sorting works on copies, so the noise histories keep arrival order for the shift-in
            // step.
            for (int ii = 0; ii < num_noise; ii++) {
                sortNoisearray_1[ii] = Noisearray_1[ii];
                sortNoisearray_2[ii] = Noisearray_2[ii];
                sortNoisearray_3[ii] = Noisearray_3[ii];
                sortNoisearray_4[ii] = Noisearray_4[ii];
            }

            // The sort runs in place and returns the same array.
            sortNoisearray_1 = sortArrayLittleToBig(sortNoisearray_1);
            sortNoisearray_2 = sortArrayLittleToBig(sortNoisearray_2);
            sortNoisearray_3 = sortArrayLittleToBig(sortNoisearray_3);
            sortNoisearray_4 = sortArrayLittleToBig(sortNoisearray_4);

            // Index num_noise − 3 = 12 of 15 ascending values, which is the third-largest recent
            // noise peak.
            temp1_1 = sortNoisearray_1[(num_noise - 2) - 1];
            temp2_1 = flag_DifferenceData[0];

            temp1_2 = sortNoisearray_2[(num_noise - 2) - 1];
            temp2_2 = flag_DifferenceData[1];

            temp1_3 = sortNoisearray_3[(num_noise - 2) - 1];
            temp2_3 = flag_DifferenceData[2];

            temp1_4 = sortNoisearray_4[(num_noise - 2) - 1];
            temp2_4 = flag_DifferenceData[3];

            // scale = noise·7 / max(level/25, 1), kept within 40..70; with level 2000 the divisor
            // is 80, so noise 300 gives 26 → 40, 700 gives 61, and 1000 gives 87 → 70.
            scale[0] = temp1_1 * 7 / getMax(temp2_1 / 25, 1);
            scale[0] = getMax(getMin(70, scale[0]), 40);

            scale[1] = temp1_2 * 7 / getMax(temp2_2 / 25, 1);
            scale[1] = getMax(getMin(70, scale[1]), 40);

            scale[2] = temp1_3 * 7 / getMax(temp2_3 / 25, 1);
            scale[2] = getMax(getMin(70, scale[2]), 40);

            scale[3] = temp1_4 * 7 / getMax(temp2_4 / 25, 1);
            scale[3] = getMax(getMin(70, scale[3]), 40);
        }

        // Detection runs from sample 1000 on, which is on or after the first level update.
        if (time >= (SAMPLE_HITS * 2 + Time_measure))
            for (int f_i = 0; f_i < 4; f_i++) {
                // Time_Temp counts only once the lead has an R.
                if (num_R[f_i] > 0)
                    Time_Temp[f_i] += 1;
                // Outside the refractory period the threshold test runs; inside it the lead only
                // counts down.
                if (timeSleep[f_i] <= 0) {
                    if (FlagLearnR[f_i]) {
                        Find_corr = 0;
                        Find_temp = 0;
                        Find_det = 0;
                        // Within 250 samples of the last R, and after at least two R waves,
                        // Find_corr raises the threshold more the sooner the peak comes; with
                        // level 2000, a gap of 100 gives (150·10/500 = 3)·200 = 600, under the
                        // level/3 cap of 666, a gap of 200 gives 200, and any gap above 200 gives
                        // 0.
                        if ((Time_Temp[f_i] < (SAMPLE_HITS / 2))
                                && (num_R[f_i] > 1)) {
                            Find_det = (SAMPLE_HITS / 2) - Time_Temp[f_i];
                            Find_det = Find_det * 10 / SAMPLE_HITS;
                            Find_det *= flag_DifferenceData[f_i] / 10;
                            Find_corr = (int) Math.floor(Find_det);
                            if (Find_corr < 0)
                                Find_corr = 0;
                            else if (Find_corr > (flag_DifferenceData[f_i] / 3))
                                Find_corr = (flag_DifferenceData[f_i] / 3);
                        }
                        // Threshold = (level/10)·scale/10 + Find_corr, clamped to 3..5 tenths of
                        // the level: level 2000 and scale 40 give 800, and adding 600 gives 1400,
                        // which is clamped to 1000.
                        Find_temp = (flag_DifferenceData[f_i] / 10);
                        Find_temp = Find_temp * scale[f_i] / 10 + Find_corr;
                        if (Find_temp < ((flag_DifferenceData[f_i] / 10) * 3))
                            Find_temp = (flag_DifferenceData[f_i] / 10) * 3;
                        else if (Find_temp > ((flag_DifferenceData[f_i] / 10) * 5))
                            Find_temp = (flag_DifferenceData[f_i] / 10) * 5;

                        // A peak over the threshold with a valid shape ends learning for this call
                        // and is handled as an R further down.
                        if ((Difference_Data[f_i] > Find_temp)
                                && Flag_ifFoundBeat[f_i])// max value,check the R
                            // waves
                            FlagLearnR[f_i] = false;
                        else if ((Difference_Data[f_i] > ((flag_DifferenceData[f_i] / 4) + Find_corr))
                                && (Difference_Data[f_i] > (LITTLE_PEAK / 2))
                                && Flag_ifFoundBeat[f_i]) {
                            // A smaller but notable peak (over level/4 plus Find_corr, over 200,
                            // valid shape) becomes the search-back candidate if it is the largest
                            // so far, together with its time.
                            if (BackPeak[f_i] < Difference_Data[f_i]) {
                                BackPeak[f_i] = Difference_Data[f_i];
                                BackTime[f_i] = Time_Temp[f_i];
                            }
                        }

                        // Any other nonzero peak joins the lead's noise history: entries shift
                        // left by one and the newest goes last.
                        if ((f_i == 0) && (Difference_Data[f_i] > 0)
                                && FlagLearnR[f_i]) {
                            for (int ti = 0; ti < getMin(num_noise, HISTORY_R_PEAKS) - 1; ti++)
                                Noisearray_1[ti] = Noisearray_1[1 + ti];
                            Noisearray_1[num_noise - 1] = Difference_Data[f_i];
                        }

                        if ((f_i == 1) && (Difference_Data[f_i] > 0)
                                && FlagLearnR[f_i]) {
                            for (int ti = 0; ti < getMin(num_noise, HISTORY_R_PEAKS) - 1; ti++)
                                Noisearray_2[ti] = Noisearray_2[1 + ti];
                            Noisearray_2[num_noise - 1] = Difference_Data[f_i];
                        }

                        if ((f_i == 2) && (Difference_Data[f_i] > 0)
                                && FlagLearnR[f_i]) {
                            for (int ti = 0; ti < getMin(num_noise, HISTORY_R_PEAKS) - 1; ti++)
                                Noisearray_3[ti] = Noisearray_3[1 + ti];
                            Noisearray_3[num_noise - 1] = Difference_Data[f_i];
                        }

                        if ((f_i == 3) && (Difference_Data[f_i] > 0)
                                && FlagLearnR[f_i]) {
                            for (int ti = 0; ti < getMin(num_noise, HISTORY_R_PEAKS) - 1; ti++)
                                Noisearray_4[ti] = Noisearray_4[1 + ti];
                            Noisearray_4[num_noise - 1] = Difference_Data[f_i];
                        }

                        // Search-back after 5000 samples: when the lead's own rate is between 30
                        // and 200 and the gap exceeds both 0.8 of its RR interval and 500 samples,
                        // the best candidate is treated as the last beat; at 75 bpm the first
                        // bound is 15000/75/5·8 = 320, so the 500-sample bound decides.
                        if ((time > (SAMPLE_HITS * 10))
                                && (HRrate[f_i] > 30)
                                && (HRrate[f_i] < 200)
                                && (Time_Temp[f_i] > (15000 / HRrate[f_i] / 5 * 8))
                                && (Time_Temp[f_i] > SAMPLE_HITS)
                                && (BackPeak[f_i] > 0)) {
                            // Time_Temp is then measured from the candidate, and the refractory
                            // time is whatever remains of 95 samples: 600 − 550 = 50 gives 45;
                            // this path neither counts an R nor sets FlagR.
                            Time_Temp[f_i] = Time_Temp[f_i] - BackTime[f_i];
                            timeSleep[f_i] = getMax((SAMPLE_HITS / 5) - 5 - Time_Temp[f_i],
                                    0);

                            BackTime[f_i] = 0;
                            BackPeak[f_i] = 0;
                        }
                    }

                    // FlagLearnR is false here only when a peak passed the threshold on this call.
                    if (!FlagLearnR[f_i]) {
                        if ((Difference_Data[f_i] > 0)
                                && Flag_ifFoundBeat[f_i]) {
                            FlagR[f_i] = 1;
                            num_R[f_i] += 1;

                            // 95 samples of refractory time follow each accepted R.
                            timeSleep[f_i] = SLEPPTIME;

                            // A rate needs two R waves; a gap of 400 samples gives 30000/400 = 75.
                            if (num_R[f_i] > 1)
                                HRrate[f_i] = (SAMPLE_HITS * 60 / Time_Temp[f_i]);

                            // The gap restarts from this R.
                            Time_Temp[f_i] = 0;
                        }
                        // The lead is back to learning on the next call.
                        FlagLearnR[f_i] = true;
                    }
                } else {
                    // During refractory time the lead only counts down; peaks are neither tested
                    // nor stored as noise.
                    FlagLearnR[f_i] = true;
                    timeSleep[f_i] -= 1;
                }
            }

        // /////////////////////////计算心率//////////////////////////////
        Index_Temp_Ecg++;
        // Raw ring write position, wrapping at 2100.
        if (Index_Temp_Ecg >= EcgDataBuf_Capacity)
            Index_Temp_Ecg = 0;
        // The raw rings keep unfiltered samples for R localization.
        EcgDataBufDataII_temp_1[Index_Temp_Ecg] = source[0][0];
        EcgDataBufDataII_temp_2[Index_Temp_Ecg] = source[1][0];
        EcgDataBufDataII_temp_3[Index_Temp_Ecg] = source[2][0];
        EcgDataBufDataII_temp_4[Index_Temp_Ecg] = source[3][0];

        // Lead 0 accepted an R: its ring is unrolled, the polarity is chosen from the extremes
        // near the search centre, and the R sample is located.
        if ((FlagR[0] == 1)) {
            Flag[0] = 1;
            // Unrolls the ring so the oldest sample is at 0 and the newest at 2099; with
            // Index_Temp_Ecg 10, slots 0..10 go to 2089..2099 and slots 11..2099 go to 0..2088.
            for (int k_i = 0; k_i < EcgDataBuf_Capacity; k_i++) {
                if (k_i <= Index_Temp_Ecg)
                    EcgDataBufDataII_1[(EcgDataBuf_Capacity - Index_Temp_Ecg - 1)
                            + k_i] = EcgDataBufDataII_temp_1[k_i];
                else
                    EcgDataBufDataII_1[k_i - Index_Temp_Ecg - 1] = EcgDataBufDataII_temp_1[k_i];
            }
            // Search centre 2010, 89 samples before the newest.
            Trait_q = EcgDataBuf_Capacity - Length_Delay;
            Trait_max = 0;
            Trait_index_max = 0;

            int sum = 0;
            // Mean over positions 1924..2093, 170 samples (the search window widened by 45 on each
            // side); the divisor below also works out to 170.
            for (i = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - Length_Delay / 2 - 1; i < EcgDataBuf_Capacity
                    - Length_Delay + BEAT_MS80 + Length_Delay / 2 - 1; i++)
                sum += EcgDataBufDataII_1[i];
            Trait_mean_temp = sum
                    / (EcgDataBuf_Capacity - Length_Delay + BEAT_MS80
                    + Length_Delay / 2 - 1 - (EcgDataBuf_Capacity
                    - Length_Delay - BEAT_MS80 - Length_Delay / 2 - 1));
            // Extremes are taken over 1969..2048; the start index 1970 lies inside that range.
            GetIndex_max = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_maxx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_maxx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_maxx++) {
                if (EcgDataBufDataII_1[index_maxx] > EcgDataBufDataII_1[GetIndex_max])
                    GetIndex_max = index_maxx;
            }
            GetIndex_min = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_minx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_minx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_minx++) {
                if (EcgDataBufDataII_1[index_minx] < EcgDataBufDataII_1[GetIndex_min])
                    GetIndex_min = index_minx;
            }

            Trait_F_key = false;
            Trait_maxx = EcgDataBufDataII_1[GetIndex_max];
            Trait_minx = EcgDataBufDataII_1[GetIndex_min];

            // Polarity is upright when max + min ≥ 2·mean, or when max is over 25 above the mean
            // and over 2/3 of min's depth below it; otherwise it is inverted. Mean 100, max 180,
            // min 40 gives 220 ≥ 200, upright; mean 100, max 130, min 20 gives 30 < 53, inverted.
            if ((Trait_maxx + Trait_minx) >= (2 * Trait_mean_temp))
                Trait_F_key = false;
            else if (((Trait_maxx - Trait_mean_temp) > 25)
                    && ((Trait_maxx - Trait_mean_temp) > (2 * (Trait_mean_temp - Trait_minx) / 3)))
                Trait_F_key = false;
            else
                Trait_F_key = true;

            if (!Trait_F_key) {
                Trait_max = EcgDataBufDataII_1[Trait_q];
                Trait_index_max = Trait_q;
                // For each index t in 1969..2048, Peak_2Jie sums 2x[t] − x[t+k] − x[t−k] for k =
                // 1..5, and a positive sum means t stands above its ±5 neighbours on average; the
                // reads reach 1964..2053.
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_1[Trait_q_temp] * 2
                                - EcgDataBufDataII_1[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_1[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    // Upright: the highest locally convex sample wins, starting from the centre
                    // value.
                    if ((Trait_max < EcgDataBufDataII_1[Trait_q_temp])
                            && (Peak_2Jie_result == 1)) {
                        Trait_max = EcgDataBufDataII_1[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            } else {
                // Inverted: the lowest sample with non-positive curvature wins, starting from the
                // centre value.
                Trait_max = EcgDataBufDataII_1[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_1[Trait_q_temp] * 2
                                - EcgDataBufDataII_1[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_1[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max > EcgDataBufDataII_1[Trait_q_temp])
                            && (Peak_2Jie_result == 0)) {
                        Trait_max = EcgDataBufDataII_1[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            }
            // Converts the buffer position to an absolute sample index, where slot 2099 maps to
            // time − 1; position 2010 on call 5000 gives 4910.
            EcgTrait_Index_R[0] = (int) Trait_index_max + time - 2100;
        }// end if FlagR[0]

        // Same localization for lead 1, using its own rings.
        if ((FlagR[1] == 1)) {
            Flag[1] = 1;
            for (int k_i = 0; k_i < EcgDataBuf_Capacity; k_i++) {
                if (k_i <= Index_Temp_Ecg)
                    EcgDataBufDataII_2[(EcgDataBuf_Capacity - Index_Temp_Ecg - 1)
                            + k_i] = EcgDataBufDataII_temp_2[k_i];
                else
                    EcgDataBufDataII_2[k_i - Index_Temp_Ecg - 1] = EcgDataBufDataII_temp_2[k_i];
            }
            Trait_q = EcgDataBuf_Capacity - Length_Delay;
            Trait_max = 0;
            Trait_index_max = 0;

            int sum = 0;
            for (int j = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - Length_Delay / 2 - 1; j < EcgDataBuf_Capacity
                    - Length_Delay + BEAT_MS80 + Length_Delay / 2 - 1; j++)
                sum += EcgDataBufDataII_2[j];
            Trait_mean_temp = sum
                    / (EcgDataBuf_Capacity - Length_Delay + BEAT_MS80
                    + Length_Delay / 2 - 1 - (EcgDataBuf_Capacity
                    - Length_Delay - BEAT_MS80 - Length_Delay / 2 - 1));
            GetIndex_max = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_maxx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_maxx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_maxx++) {
                if (EcgDataBufDataII_2[index_maxx] > EcgDataBufDataII_2[GetIndex_max])
                    GetIndex_max = index_maxx;
            }
            GetIndex_min = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_minx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_minx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_minx++) {
                if (EcgDataBufDataII_2[index_minx] < EcgDataBufDataII_2[GetIndex_min])
                    GetIndex_min = index_minx;
            }

            Trait_F_key = false;
            Trait_maxx = EcgDataBufDataII_2[GetIndex_max];
            Trait_minx = EcgDataBufDataII_2[GetIndex_min];

            if ((Trait_maxx + Trait_minx) >= (2 * Trait_mean_temp))
                Trait_F_key = false;
            else if (((Trait_maxx - Trait_mean_temp) > 25)
                    && ((Trait_maxx - Trait_mean_temp) > (2 * (Trait_mean_temp - Trait_minx) / 3)))
                Trait_F_key = false;
            else
                Trait_F_key = true;

            if (!Trait_F_key) {
                Trait_max = EcgDataBufDataII_2[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_2[Trait_q_temp] * 2
                                - EcgDataBufDataII_2[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_2[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max < EcgDataBufDataII_2[Trait_q_temp])
                            && (Peak_2Jie_result == 1)) {
                        Trait_max = EcgDataBufDataII_2[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            } else {
                Trait_max = EcgDataBufDataII_2[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_2[Trait_q_temp] * 2
                                - EcgDataBufDataII_2[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_2[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max > EcgDataBufDataII_2[Trait_q_temp])
                            && (Peak_2Jie_result == 0)) {
                        Trait_max = EcgDataBufDataII_2[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            }
            EcgTrait_Index_R[1] = (int) Trait_index_max + time - 2100;
        }// end if FlagR[1]

        // Same localization for lead 2, using its own rings.
        if ((FlagR[2] == 1)) {
            Flag[2] = 1;
            for (int k_i = 0; k_i < EcgDataBuf_Capacity; k_i++) {
                if (k_i <= Index_Temp_Ecg)
                    EcgDataBufDataII_3[(EcgDataBuf_Capacity - Index_Temp_Ecg - 1)
                            + k_i] = EcgDataBufDataII_temp_3[k_i];
                else
                    EcgDataBufDataII_3[k_i - Index_Temp_Ecg - 1] = EcgDataBufDataII_temp_3[k_i];
            }
            Trait_q = EcgDataBuf_Capacity - Length_Delay;
            Trait_max = 0;
            Trait_index_max = 0;

            int sum = 0;
            for (int j = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - Length_Delay / 2 - 1; j < EcgDataBuf_Capacity
                    - Length_Delay + BEAT_MS80 + Length_Delay / 2 - 1; j++)
                sum += EcgDataBufDataII_3[j];
            Trait_mean_temp = sum
                    / (EcgDataBuf_Capacity - Length_Delay + BEAT_MS80
                    + Length_Delay / 2 - 1 - (EcgDataBuf_Capacity
                    - Length_Delay - BEAT_MS80 - Length_Delay / 2 - 1));
            GetIndex_max = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_maxx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_maxx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_maxx++) {
                if (EcgDataBufDataII_3[index_maxx] > EcgDataBufDataII_3[GetIndex_max])
                    GetIndex_max = index_maxx;
            }
            GetIndex_min = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_minx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_minx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_minx++) {
                if (EcgDataBufDataII_3[index_minx] < EcgDataBufDataII_3[GetIndex_min])
                    GetIndex_min = index_minx;
            }

            Trait_F_key = false;
            Trait_maxx = EcgDataBufDataII_3[GetIndex_max];
            Trait_minx = EcgDataBufDataII_3[GetIndex_min];

            if ((Trait_maxx + Trait_minx) >= (2 * Trait_mean_temp))
                Trait_F_key = false;
            else if (((Trait_maxx - Trait_mean_temp) > 25)
                    && ((Trait_maxx - Trait_mean_temp) > (2 * (Trait_mean_temp - Trait_minx) / 3)))
                Trait_F_key = false;
            else
                Trait_F_key = true;

            if (!Trait_F_key) {
                Trait_max = EcgDataBufDataII_3[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_3[Trait_q_temp] * 2
                                - EcgDataBufDataII_3[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_3[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max < EcgDataBufDataII_3[Trait_q_temp])
                            && (Peak_2Jie_result == 1)) {
                        Trait_max = EcgDataBufDataII_3[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            } else {
                Trait_max = EcgDataBufDataII_3[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_3[Trait_q_temp] * 2
                                - EcgDataBufDataII_3[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_3[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max > EcgDataBufDataII_3[Trait_q_temp])
                            && (Peak_2Jie_result == 0)) {
                        Trait_max = EcgDataBufDataII_3[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            }
            EcgTrait_Index_R[2] = (int) Trait_index_max + time - 2100;
        }// end if FlagR[2]

        // Same localization for lead 3, using its own rings.
        if ((FlagR[3] == 1)) {
            Flag[3] = 1;
            for (int k_i = 0; k_i < EcgDataBuf_Capacity; k_i++) {
                if (k_i <= Index_Temp_Ecg)
                    EcgDataBufDataII_4[(EcgDataBuf_Capacity - Index_Temp_Ecg - 1)
                            + k_i] = EcgDataBufDataII_temp_4[k_i];
                else
                    EcgDataBufDataII_4[k_i - Index_Temp_Ecg - 1] = EcgDataBufDataII_temp_4[k_i];
            }
            Trait_q = EcgDataBuf_Capacity - Length_Delay;
            Trait_max = 0;
            Trait_index_max = 0;

            int sum = 0;
            for (int j = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - Length_Delay / 2 - 1; j < EcgDataBuf_Capacity
                    - Length_Delay + BEAT_MS80 + Length_Delay / 2 - 1; j++)
                sum += EcgDataBufDataII_4[j];
            Trait_mean_temp = sum
                    / (EcgDataBuf_Capacity - Length_Delay + BEAT_MS80
                    + Length_Delay / 2 - 1 - (EcgDataBuf_Capacity
                    - Length_Delay - BEAT_MS80 - Length_Delay / 2 - 1));
            GetIndex_max = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_maxx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_maxx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_maxx++) {
                if (EcgDataBufDataII_4[index_maxx] > EcgDataBufDataII_4[GetIndex_max])
                    GetIndex_max = index_maxx;
            }
            GetIndex_min = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80;
            for (int index_minx = EcgDataBuf_Capacity - Length_Delay - BEAT_MS80
                    - 1; index_minx < EcgDataBuf_Capacity - Length_Delay
                    + BEAT_MS80 - 1; index_minx++) {
                if (EcgDataBufDataII_4[index_minx] < EcgDataBufDataII_4[GetIndex_min])
                    GetIndex_min = index_minx;
            }

            Trait_F_key = false;
            Trait_maxx = EcgDataBufDataII_4[GetIndex_max];
            Trait_minx = EcgDataBufDataII_4[GetIndex_min];

            if ((Trait_maxx + Trait_minx) >= (2 * Trait_mean_temp))
                Trait_F_key = false;
            else if (((Trait_maxx - Trait_mean_temp) > 25)
                    && ((Trait_maxx - Trait_mean_temp) > (2 * (Trait_mean_temp - Trait_minx) / 3)))
                Trait_F_key = false;
            else
                Trait_F_key = true;

            if (!Trait_F_key) {
                Trait_max = EcgDataBufDataII_4[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_4[Trait_q_temp] * 2
                                - EcgDataBufDataII_4[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_4[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max < EcgDataBufDataII_4[Trait_q_temp])
                            && (Peak_2Jie_result == 1)) {
                        Trait_max = EcgDataBufDataII_4[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            } else {
                Trait_max = EcgDataBufDataII_4[Trait_q];
                Trait_index_max = Trait_q;
                for (int Trait_q_temp = EcgDataBuf_Capacity - Length_Delay
                        - BEAT_MS80 - 1; Trait_q_temp < EcgDataBuf_Capacity
                        - Length_Delay + BEAT_MS80 - 1; Trait_q_temp++) {
                    Peak_2Jie_result = 0;
                    for (int Peak_2Jie_i = 1; Peak_2Jie_i <= 5; Peak_2Jie_i++)
                        Peak_2Jie_result = Peak_2Jie_result
                                + EcgDataBufDataII_4[Trait_q_temp] * 2
                                - EcgDataBufDataII_4[Peak_2Jie_i * 1
                                + Trait_q_temp]
                                - EcgDataBufDataII_4[Trait_q_temp
                                - Peak_2Jie_i * 1];
                    if (Peak_2Jie_result > 0)
                        Peak_2Jie_result = 1;
                    else
                        Peak_2Jie_result = 0;

                    if ((Trait_max > EcgDataBufDataII_4[Trait_q_temp])
                            && (Peak_2Jie_result == 0)) {
                        Trait_max = EcgDataBufDataII_4[Trait_q_temp];
                        Trait_index_max = Trait_q_temp;
                    }
                }
            }
            EcgTrait_Index_R[3] = (int) Trait_index_max + time - 2100;
        }// end if FlagR[3]

        // in order to delete the same R
        num_flag = 0;
        // Fusion scratch restarts on each call, while the latched Flag and EcgTrait_Index_R values
        // carry over.
        num_RR = 0;
        sum_R = 0;
        for (int j = 0; j < R_dif.length; j++)
            R_dif[j] = 0;

        R_min = 10000;
        R_max = 00;
        R_min_index = 0;
        R_max_index = 0;
        R_dif_i = 0;

        // A lead whose R lies within 101 samples of the last emitted R is the same beat and is
        // unflagged; the remaining leads are counted.
        for (int f = 0; f < 4; f++)
            if (Flag[f] == 1)
                if (Math.abs(EcgTrait_Index_R[f] - EcgTrait_Index_R_last) <= 101)
                    Flag[f] = 0;
                else
                    num_flag++;

        R_dif_minIndex = 0;
        R_dif_maxIndex = 0;
        // Collects the flagged indexes and finds the leads holding the earliest and the latest.
        for (int f = 0; f < 4; f++) {
            if (Flag[f] == 1) {
                R_dif[R_dif_i] = EcgTrait_Index_R[f];
                if (f == 2) {
                    j_num = R_dif_i;
                }
                if (EcgTrait_Index_R[f] < R_min) {
                    R_min = EcgTrait_Index_R[f];
                    R_min_index = f;
                    R_dif_minIndex = R_dif_i;
                }
                if (EcgTrait_Index_R[f] > R_max) {
                    R_max = EcgTrait_Index_R[f];
                    R_max_index = f;
                    R_dif_maxIndex = R_dif_i;
                }
                R_dif_i++;
            }
        }
        // Fusion needs at least two flagged leads reporting a new beat.
        if (num_flag >= 2) {
            // When the flagged positions are more than 50 samples apart, the earliest lead is
            // dropped; the latest stays flagged, so num_RR is at least 1.
            if ((EcgTrait_Index_R[R_max_index] - EcgTrait_Index_R[R_min_index]) > 50)
                Flag[R_min_index] = 0;
            for (int m = 0; m < 4; m++) {
                if (Flag[m] == 1) {
                    num_RR++;
                    sum_R += EcgTrait_Index_R[m];
                }
            }
            // Emits only once the newest sample is over 125 samples (350/2.8) past the mean R, so
            // slower leads can still report, and the mean is over 80 samples after the last
            // emitted R; otherwise the flags stay and are checked again on the next call.
            if ((this.i > (sum_R / num_RR + 350 / 2.8))
                    && (sum_R / num_RR > EcgTrait_Index_R_last + 80)) {
                // Lead 1's own position is used when it is flagged; otherwise the mean of the
                // flagged leads is used.
                if (Flag[1] == 1) {
                    num_QRS++;
                    index_R.add(EcgTrait_Index_R[1]);
                    // A rate needs two emitted R waves: 30000 divided by their spacing, kept only
                    // under 200; 400 samples gives 75 and 120 samples gives 250, which is
                    // rejected. The two branches test HRrate_i differently but append the same
                    // value.
                    if (num_QRS > 1) {
                        if ((HRrate_i == 0)
                                && (Math.floor(SAMPLE_HITS
                                * 60
                                / (index_R.get(num_QRS - 1) - index_R
                                .get(num_QRS - 1 - 1))) < 200)) {
                            observe_HRrate
                                    .add((int) Math
                                            .floor(SAMPLE_HITS
                                                    * 60
                                                    / (index_R.get(num_QRS
                                                    - 1) - index_R
                                                    .get(num_QRS
                                                            - 1 - 1))));
                            HRrate_i++;
                            mCalHeartRateFlag = true;
                        } else if ((HRrate_i > 0)
                                && (Math.floor(SAMPLE_HITS
                                * 60
                                / (index_R.get(num_QRS - 1) - index_R
                                .get(num_QRS - 1 - 1))) < 200)) {
                            observe_HRrate
                                    .add((int) Math
                                            .floor(SAMPLE_HITS
                                                    * 60
                                                    / (index_R.get(num_QRS
                                                    - 1) - index_R
                                                    .get(num_QRS
                                                            - 1 - 1))));
                            HRrate_i++;
                            mCalHeartRateFlag = true;
                        }
                    }
                    // All flags are cleared after an emission, so each beat is emitted once.
                    for (i = 0; i < 4; i++)
                        Flag[i] = 0;
                    // Later lead candidates are compared against this R.
                    EcgTrait_Index_R_last = index_R.get(num_QRS - 1);
                } // end if(Flag[1]==1)
                else {

                    num_QRS++;
                    // The mean position of the flagged leads is used.
                    index_R.add(sum_R / num_RR);
                    if (num_QRS > 1) {
                        if ((HRrate_i == 0)
                                && (Math.floor(SAMPLE_HITS
                                * 60
                                / (index_R.get(num_QRS - 1) - index_R
                                .get(num_QRS - 1 - 1))) < 200)) {
                            observe_HRrate
                                    .add((int) Math
                                            .floor(SAMPLE_HITS
                                                    * 60
                                                    / (index_R.get(num_QRS
                                                    - 1) - index_R
                                                    .get(num_QRS
                                                            - 1 - 1))));
                            HRrate_i++;
                            mCalHeartRateFlag = true;
                        } else if ((HRrate_i > 0)
                                && (Math.floor(SAMPLE_HITS
                                * 60
                                / (index_R.get(num_QRS - 1) - index_R
                                .get(num_QRS - 1 - 1))) < 200)) {
                            observe_HRrate
                                    .add((int) Math
                                            .floor(SAMPLE_HITS
                                                    * 60
                                                    / (index_R.get(num_QRS
                                                    - 1) - index_R
                                                    .get(num_QRS
                                                            - 1 - 1))));
                            HRrate_i++;
                            mCalHeartRateFlag = true;
                        }
                    }

                    for (i = 0; i < 4; i++)
                        Flag[i] = 0;
                    EcgTrait_Index_R_last = index_R.get(num_QRS - 1);
                } // end else

            } // end if(i>......)
        }// end if(num_flag>1)
        // Advances the sample counter read at fusion.
        this.i++;

        int[] returnData = null;
        // Returns an array only on a call that appended a rate; otherwise null.
        if (mCalHeartRateFlag && HRrate_i >= 1) {
            returnData = new int[2];
            // The index is the rate's zero-based position in observe_HRrate.
            returnData[0] = HRrate_i - 1;
            returnData[1] = observe_HRrate.get(HRrate_i - 1);
            mCalHeartRateFlag = false;
        } else
            mCalHeartRateFlag = false;

        return returnData;
    }

    /**
     * 将整型数组由小到大排列
     */
    private int[] sortArrayLittleToBig(int[] source) {
        // 从小到大排列
        int temp;
        // Ascending bubble sort in place; 15 entries take at most 105 comparisons.
        for (int i = 1; i < source.length; i++) {
            for (int j = 0; j < source.length - i; j++) {
                if (source[j] > source[j + 1]) {
                    temp = source[j];
                    source[j] = source[j + 1];
                    source[j + 1] = temp;
                }
            }
        }
        // The same array is returned, already reordered.
        return source;
    }

    /**
     * 重置所有属性
     */
    public void resetAllProperty() {
        // Setting time to 0 makes the next call run initialProperty; index_R, observe_HRrate and
        // the last R are cleared here because initialProperty does not touch them.
        time = 0;
        EcgTrait_Index_R_last = 0;
        index_R.clear();
        observe_HRrate.clear();
    }

    /**
     * Returns the larger value; on a tie it returns source2, which is equal.
     */
    private int getMax(int source1, int source2) {
        return source1 <= source2 ? source2 : source1;
    }

    /**
     * Returns the smaller value; on a tie it returns source1, which is equal.
     */
    private int getMin(int source1, int source2) {
        return source1 <= source2 ? source1 : source2;
    }
}

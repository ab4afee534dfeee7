/*
 * start registers sample as the buffer listener of the recorder for one fixed wav path, then
 * starts recording; stop stops it and removes the listener. Each buffer updates the public
 * volatile fields, so other threads can read the latest values. initData resets the maxima and the
 * running sum before a new session; without it the values carry over from earlier sessions.
 */
package com.zenmevel.manager;

import android.os.Environment;

import com.zenmevel.activity.zhikong.AudioRecordUtil;

import java.io.File;

/**
 * 录音并采样声音：由AudioRecordUtil录麦克风（16kHz、单声道、16位）写成wav文件，
 * 每段缓冲算出当前分贝db（20·log10(均方根)）和频率hz（过零次数估算），并记下最大值与分贝累计
 */
public class AudioRecordManager {
    private static final int SAMPLE_RATE = 16000;

    public volatile double db;
    public volatile double hz;
    public volatile double maxDb;
    public volatile double maxHz;
    public volatile double sumDb;
    public volatile double sumTimesDb;

    public void initData() {
        db = hz = maxDb = maxHz = sumDb = sumTimesDb = 0;
    }

    public String newFileName() {
        return Environment.getExternalStorageDirectory() + "/xn/voice/audiorecord.wav";
    }

    public void start() {
        new File(newFileName()).getParentFile().mkdirs();
        AudioRecordUtil recorder = AudioRecordUtil.getInstance(newFileName());
        recorder.setBufferListener(this::sample);
        recorder.startRecord();
    }

    public void stop() {
        AudioRecordUtil recorder = AudioRecordUtil.getInstance(newFileName());
        recorder.stopRecord();
        recorder.setBufferListener(null);
    }

    public void onPause() {
        stop();
    }

    public void onDestory() {
        stop();
    }

    // 一段16位小端PCM的分贝与过零频率
    private void sample(byte[] buffer, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return;
        }
        double squares = 0;
        int crossings = 0;
        short last = 0;
        for (int i = 0; i < samples; i++) {
            // The low byte is masked and the high byte keeps its sign, so bytes 0x34, 0x12 give
            // 0x1234 and 0x00, 0xFF give -256.
            short value = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            squares += (double) value * value;
            if (i > 0 && (value >= 0) != (last >= 0)) {
                crossings++;
            }
            last = value;
        }
        double rms = Math.sqrt(squares / samples);
        // An RMS of 1 or less gives 0, which keeps log10 away from zero; an RMS of 1000 gives 60
        // dB.
        db = rms > 1 ? 20 * Math.log10(rms) : 0;
        // Two zero crossings make one cycle: 200 crossings in 1600 samples give 200 × 16000 / 3200
        // = 1000 Hz.
        hz = crossings * SAMPLE_RATE / (2.0 * samples);
        maxDb = Math.max(maxDb, db);
        maxHz = Math.max(maxHz, hz);
        // Only buffers above 0 dB are added, so sumDb / sumTimesDb averages only buffers that
        // carried sound.
        if (db > 0) {
            sumDb += db;
            sumTimesDb++;
        }
    }
}

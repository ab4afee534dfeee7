package com.zenmevel.activity.zhikong;

import android.media.MediaRecorder;

import com.zenmevel.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具：用MediaRecorder把麦克风录音写到指定文件
 */
public class AudioRecordUtil {
    private static AudioRecordUtil instance;

    private String filePath;
    private MediaRecorder mediaRecorder;

    private AudioRecordUtil(String filePath) {
        this.filePath = filePath;
    }

    public static synchronized AudioRecordUtil getInstance(String filePath) {
        if (instance == null) {
            instance = new AudioRecordUtil(filePath);
        } else {
            instance.filePath = filePath;
        }
        return instance;
    }

    /**
     * 开始录音，上一次未停止的录音先结束
     */
    public void startRecord() {
        stopRecord();
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(filePath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            LogUtil.i("录音-->开始-->" + filePath);
        } catch (IOException | IllegalStateException e) {
            LogUtil.i("录音-->失败-->" + e);
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * 停止录音，文件保留在getInstance给出的路径
     */
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtil.i("录音-->停止失败-->" + e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
            LogUtil.i("录音-->结束-->" + filePath);
        }
    }
}

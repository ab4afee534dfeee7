/*
 * Records microphone audio as 16 kHz mono 16-bit PCM and writes it to a WAV file through one
 * shared instance. startRecord opens an AudioRecord and starts a thread that streams samples to
 * the file and to an optional listener. stopRecord clears the volatile flag, waits for that thread
 * to write the header and frees the recorder. Call getInstance with the target path before
 * startRecord; a new start first stops any running recording.
 */
package com.zenmevel.activity.zhikong;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zenmevel.util.LogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音工具：用AudioRecord录麦克风的PCM（16kHz、单声道、16位），写成wav文件
 */
public class AudioRecordUtil {
    private static final int SAMPLE_RATE = 16000;
    /**
     * One instance per process; later getInstance calls only replace its path.
     */
    private static AudioRecordUtil instance;

    private String filePath;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Written on the caller's thread and read by the recording loop; volatile so the loop sees
     * stopRecord's write.
     */
    private volatile boolean isRecording;
    private volatile BufferListener bufferListener;

    /** 每读到一段PCM（16位小端）时回调，在录音线程上 */
    public interface BufferListener {
        void onBuffer(byte[] buffer, int length);
    }

    private AudioRecordUtil(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Changing the path during a recording does not move it, because startRecord hands the thread
     * its own copy of the path.
     */
    public static synchronized AudioRecordUtil getInstance(String filePath) {
        if (instance == null) {
            instance = new AudioRecordUtil(filePath);
        } else {
            instance.filePath = filePath;
        }
        return instance;
    }

    public void setBufferListener(BufferListener bufferListener) {
        this.bufferListener = bufferListener;
    }

    /**
     * 开始录音，上一次未停止的录音先结束
     */
    public void startRecord() {
        stopRecord();
        // The smallest buffer the device accepts for this format; each read fills up to this many
        // bytes.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            LogUtil.i("录音-->失败-->" + e);
            release();
            return;
        }
        isRecording = true;
        // The thread gets its own references so a later start or stop that changes the fields does
        // not touch the file being written.
        final AudioRecord record = audioRecord;
        final String path = filePath;
        recordThread = new Thread() {
            @Override
            public void run() {
                writeWav(record, path, bufferSize);
            }
        };
        recordThread.start();
        LogUtil.i("录音-->开始-->" + filePath);
    }

    /**
     * 停止录音，等wav文件写完；文件保留在getInstance给出的路径
     */
    public void stopRecord() {
        // Returns when no recorder is open, so a second call does nothing.
        if (audioRecord == null) {
            return;
        }
        isRecording = false;
        try {
            // Join lets the loop finish its last read and write the header before the recorder is
            // stopped and freed.
            recordThread.join();
        } catch (InterruptedException e) {
            LogUtil.i("录音-->停止-->" + e);
        }
        release();
        LogUtil.i("录音-->结束-->" + filePath);
    }

    private void release() {
        try {
            // stop can throw when the recorder never started recording; release still runs and the
            // field is cleared.
            audioRecord.stop();
        } catch (RuntimeException e) {
            LogUtil.i("录音-->停止失败-->" + e);
        }
        audioRecord.release();
        audioRecord = null;
    }

    private void writeWav(AudioRecord record, String path, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Truncates any older recording at the same path.
            file.setLength(0);
            // Reserves 44 zero bytes for the header, which needs the final data length and is
            // written after recording ends.
            file.write(new byte[44]);
            int dataLength = 0;
            while (isRecording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    file.write(buffer, 0, read);
                    dataLength += read;
                    BufferListener listener = bufferListener;
                    if (listener != null) {
                        // The same buffer is refilled by the next read, so a listener that keeps
                        // data must copy the first length bytes.
                        listener.onBuffer(buffer, read);
                    }
                }
            }
            file.seek(0);
            file.write(wavHeader(dataLength));
        } catch (IOException e) {
            LogUtil.i("录音-->写文件失败-->" + e);
        }
    }

    // 44字节的wav文件头（PCM）
    private static byte[] wavHeader(int dataLength) {
        // Mono 16-bit means 2 bytes per sample, so 32000 bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        // Little-endian fields: RIFF size is dataLength + 36, then format 1 (PCM), 1 channel,
        // 16000 Hz, the byte rate, block align 2 and 16 bits; one second of audio gives 32000 data
        // bytes and a RIFF size of 32036.
        return new byte[]{'R', 'I', 'F', 'F', (byte) (dataLength + 36), (byte) ((dataLength + 36) >> 8),
                (byte) ((dataLength + 36) >> 16), (byte) ((dataLength + 36) >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
                (byte) SAMPLE_RATE, (byte) (SAMPLE_RATE >> 8), (byte) (SAMPLE_RATE >> 16), (byte) (SAMPLE_RATE >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                2, 0, 16, 0, 'd', 'a', 't', 'a', (byte) dataLength, (byte) (dataLength >> 8),
                (byte) (dataLength >> 16), (byte) (dataLength >> 24)};
    }
}

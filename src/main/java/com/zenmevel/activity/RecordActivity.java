/*
 * Records microphone audio to one AMR narrow-band file on external storage and plays it back. Four
 * buttons drive it, each through its own inner listener class. The listeners share the mRecorder
 * and mPlayer fields, where a non-null value means an instance is held and must be released before
 * it is replaced or dropped. Both start listeners release any held instance first, so pressing
 * start again restarts instead of keeping the old one, and onDestroy releases whatever is still
 * held.
 */
package com.zenmevel.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zenmevel.R;
import com.zenmevel.util.ToastUtil;

import java.io.IOException;

public class RecordActivity extends BaseActivity {
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Set once in onCreate and used both as the recorder's output file and as the player's source,
     * so each new recording overwrites the previous one.
     */
    private String FileName = null;
    private Button startRecord, stopRecord, startPlay, stopPlay;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        startRecord = (Button) findViewById(R.id.startRecord);
        startRecord.setText(R.string.startRecord);
        startRecord.setOnClickListener(new startRecordListener());
        stopRecord = (Button) findViewById(R.id.stopRecord);
        stopRecord.setText(R.string.stopRecord);
        stopRecord.setOnClickListener(new stopRecordListener());
        startPlay = (Button) findViewById(R.id.startPlay);
        startPlay.setText(R.string.startPlay);
        startPlay.setOnClickListener(new startPlayListener());
        stopPlay = (Button) findViewById(R.id.stopPlay);
        stopPlay.setText(R.string.stopPlay);
        stopPlay.setOnClickListener(new stopPlayListener());
        // The external storage root plus a fixed file name gives the same absolute path on every
        // launch.
        FileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileName += "/audiorecordtest.amr";
    }

    private void isRecordPermission() {
    }

    @Override
    protected void onDestroy() {
        // Frees the native recorder and player if the activity is destroyed while either is still
        // held; nulling marks them as gone.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    class startRecordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mRecorder != null) {
                mRecorder.release();
            }
            // A new recorder for each start; source, output format, output file and encoder are
            // set in the order MediaRecorder expects before prepare().
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(FileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e(LOG_TAG, "prepare() failed");
                mRecorder.release();
                mRecorder = null;
                return;
            }
            mRecorder.start();
            ToastUtil.showShort(v.getContext(), "开始录音");
        }
    }

    class stopRecordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Null means nothing is recording, because it was never started, was already stopped,
            // or failed to prepare; stop() ends the file before release() frees the recorder.
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
                ToastUtil.showShort(v.getContext(), "停止录音");
            } else {
                ToastUtil.showShort(v.getContext(), "请先开始录音");
            }
        }
    }

    class startPlayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            // The player reads the file written by the recorder; if setDataSource or prepare
            // throws, a toast shows the exception and the player stays in mPlayer until the next
            // start or stop releases it.
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(FileName);
                mPlayer.prepare();
                mPlayer.start();
                ToastUtil.showShort(v.getContext(), "开始播放录音");
            } catch (IOException e) {
                Log.e(LOG_TAG, "播放失败");
                ToastUtil.showShort(v.getContext(), "播放失败" + e.toString());
            }
        }
    }

    class stopPlayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPlayer != null) {
                // Release alone ends playback and frees the player; nulling lets a second press do
                // nothing.
                mPlayer.release();
                mPlayer = null;
                ToastUtil.showShort(v.getContext(), "停止播放录音");
            }
        }
    }
}

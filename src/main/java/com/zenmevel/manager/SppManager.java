/*
 * connect starts a thread that opens an RFCOMM socket with the standard Serial Port Profile UUID,
 * reports connect(1), and then reads chunks until stop clears running or the stream ends. The
 * running flag suppresses connect(3) and connect(0) once stop has cleared it, so a close made
 * through stop is not reported as a failure. setDevice and setListener must be called before
 * connect.
 */
package com.zenmevel.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenmevel.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 经典蓝牙串口（SPP）连接：在后台线程里连接设备并读取数据，按帧头交给监听：
 * FD FD FA 开始测量，FD FD FB 测量结束，FD FD FD 设备错误，其余数据原样交给 blooding。
 * 回调都在后台线程里。
 */
public class SppManager {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BloodListener {
        /**
         * @param result 1 已连接，0 连接断开，3 连接失败
         */
        void connect(int result);

        void bloodStart(int[] buffer);

        void blooding(byte[] buffer);

        void bloodEnd(int[] buffer);

        void error(int[] err);
    }

    private BluetoothDevice device;
    private BloodListener listener;
    private BluetoothSocket socket;
    private volatile boolean running;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setListener(BloodListener listener) {
        this.listener = listener;
    }

    public void connect() {
        running = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until the link is up or fails, which is why it runs off the
                    // calling thread.
                    socket.connect();
                } catch (IOException e) {
                    LogUtil.e("蓝牙-->spp-->连接失败-->" + e);
                    if (running) {
                        running = false;
                        listener.connect(3);
                    }
                    return;
                }
                listener.connect(1);
                read();
            }
        }.start();
    }

    private void read() {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int length;
            // Each read result is treated as one frame, so the header check sees only the start of
            // each chunk.
            while (running && (length = in.read(buffer)) != -1) {
                // copyOf trims the reused buffer to the bytes actually read and gives the listener
                // its own array.
                dispatch(Arrays.copyOf(buffer, length));
            }
        } catch (IOException e) {
            LogUtil.e("蓝牙-->spp-->读取失败-->" + e);
        }
        if (running) {
            running = false;
            listener.connect(0);
        }
    }

    private void dispatch(byte[] data) {
        int[] frame = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            frame[i] = data[i] & 0xFF;
        }
        // For example, a chunk starting FD FD FB goes to bloodEnd; one starting FD FD FC, or one
        // shorter than three bytes, falls through to blooding.
        if (frame.length >= 3 && frame[0] == 0xFD && frame[1] == 0xFD) {
            if (frame[2] == 0xFA) {
                listener.bloodStart(frame);
                return;
            } else if (frame[2] == 0xFB) {
                listener.bloodEnd(frame);
                return;
            } else if (frame[2] == 0xFD) {
                listener.error(frame);
                return;
            }
        }
        // blooding gets the signed byte array, while the other callbacks get the unsigned int
        // copy.
        listener.blooding(data);
    }

    public void write(byte[] data) {
        // Writing before the socket exists, or after connecting has failed, does nothing.
        if (socket == null) {
            return;
        }
        try {
            socket.getOutputStream().write(data);
        } catch (IOException e) {
            LogUtil.e("蓝牙-->spp-->写入失败-->" + e);
        }
    }

    public void stop() {
        running = false;
        if (socket != null) {
            try {
                // Closing the socket makes the blocked read throw, which ends the read loop;
                // running is already false, so no connect(0) follows.
                socket.close();
            } catch (IOException e) {
                LogUtil.e("蓝牙-->spp-->关闭失败-->" + e);
            }
        }
    }
}

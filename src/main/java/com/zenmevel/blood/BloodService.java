/*
 * Talks to a blood pressure meter over a classic Bluetooth serial link. connect opens the socket
 * on a new thread, reports the connection state and then reads there, cutting the byte stream into
 * frames that start with FD FD and end with 0D 0A. dispatch routes each frame to the listener by
 * its type. Call setDevice and setListener before connect; stop clears the running flag and closes
 * the socket, and write sends raw bytes on the caller's thread.
 */
package com.zenmevel.blood;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenmevel.blood.content.ContentConfig;
import com.zenmevel.blood.util.CodeFormat;
import com.zenmevel.blood.widget.Head;
import com.zenmevel.device.blood.BloodGattCommon;
import com.zenmevel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 经典蓝牙（SPP）血压计连接：连接、读取数据流并按 FD FD 帧拆分，回调与 BloodPressureGatt 相同
 */
public class BloodService {

    /**
     * Standard Serial Port Profile UUID for RFCOMM.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice device;
    private BloodGattCommon.BloodListener listener;
    private BluetoothSocket socket;
    /**
     * Shared by the reader thread and stop; volatile so the loop sees stop's write.
     */
    private volatile boolean running;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setListener(BloodGattCommon.BloodListener listener) {
        this.listener = listener;
    }

    /**
     * Listener callbacks run on the new thread: connect(3) on failure, connect(1) on success, then
     * frame callbacks and finally connect(0) if the link drops while still running.
     */
    public void connect() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    in = socket.getInputStream();
                } catch (IOException e) {
                    LogUtil.e("血压计连接失败-->" + e);
                    running = false;
                    listener.connect(3);
                    return;
                }
                listener.connect(1);
                read(in);
            }
        }).start();
    }

    /** 读取数据，以 FD FD 开头、0D 0A 结尾为一帧 */
    private void read(InputStream in) {
        // Holds the bytes of the frame being collected; reset after each complete frame.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            int b;
            while (running && (b = in.read()) != -1) {
                int size = frame.size();
                // The first two bytes must be FD; any other byte there empties the frame, so 00 FD
                // FD 06 … drops the leading 00 and starts at FD FD, and a lone FD followed by a
                // non-FD byte is dropped too.
                if (size < 2 && b != 0xFD) {
                    frame.reset();
                    continue;
                }
                frame.write(b);
                byte[] data = frame.toByteArray();
                // A frame closes at the first 0D 0A once it holds at least six bytes, e.g. FD FD
                // FC 78 50 48 0D 0A; shorter ones keep growing.
                if (data.length >= 6 && b == 0x0A && data[data.length - 2] == 0x0D) {
                    dispatch(CodeFormat.bytesToHexStringTwo(data, 6));
                    frame.reset();
                }
            }
        } catch (IOException e) {
            LogUtil.e("血压计读取中断-->" + e);
        }
        // Only a drop while running is reported; after stop, running is already false, so the
        // closed socket brings no connect(0).
        if (running) {
            running = false;
            listener.connect(0);
        }
    }

    private void dispatch(int[] f) {
        Head head = new Head();
        head.analysis(f);
        // FB frames give the live pressure as f[4] * 256 + f[5], e.g. 1 and 44 give 300; FC frames
        // pass f[3], f[4] and f[5] to bloodEnd; types other than FD, FC, 06 and FB are ignored.
        if (head.getType() == 0xFD) {
            listener.error(ContentConfig.getError(f));
        } else if (head.getType() == 0xFC) {
            listener.bloodEnd(f[3], f[4], f[5]);
        } else if (head.getType() == 0x06) {
            listener.bloodStart(f);
        } else if (head.getType() == 0xFB) {
            listener.blooding(f[4] * 256 + f[5]);
        }
    }

    public void write(byte[] data) {
        try {
            socket.getOutputStream().write(data);
        } catch (IOException e) {
            LogUtil.e("血压计写入失败-->" + e);
        }
    }

    public void stop() {
        running = false;
        try {
            if (socket != null) {
                // Closing the socket also ends a read blocked in the reader thread, which then
                // finds running false.
                socket.close();
            }
        } catch (IOException e) {
            LogUtil.e("血压计关闭-->" + e);
        }
    }
}

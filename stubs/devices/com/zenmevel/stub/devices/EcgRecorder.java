package com.zenmevel.stub.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tools.ReceiveDataFromDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the 12-lead ECG recorder (a classic Bluetooth device whose name contains
 * "cc1612"). It plays the device and the system's Bluetooth broadcasts through Robolectric's
 * shadows: while the app discovers, it is found; once the app has opened its RFCOMM socket, the
 * link comes up and the recorder answers with the 2.0 version reply, then streams 266-byte frames
 * (16 samples × 8 channels I, II, V1..V6, 12-bit) at the real rate of 500 samples per second.
 * The samples are the caller's; the recorder holds no trace of its own.
 */
public class EcgRecorder extends Thread {
    private static final int SAMPLES_PER_FRAME = 16;
    private static final int FULL_POWER = 4;
    private static final int PIPE_ROOM = 1024;

    private final Context context;
    private final BluetoothDevice device;
    private final short[][] channels;
    private volatile boolean running = true;

    /** @param channels the samples to send, [8][n] in counts (320 counts = 1 mV), 500 per second */
    public EcgRecorder(Context context, String name, String address, short[][] channels) {
        this.context = context;
        this.channels = channels;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        setDaemon(true);
    }

    public void switchOff() {
        running = false;
    }

    @Override
    public void run() {
        try {
            while (running && !BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                Thread.sleep(20);
            }
            Object earlierLink = ReceiveDataFromDevice.mBTSocket;
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            while (running && ReceiveDataFromDevice.mBTSocket == earlierLink) {
                Thread.sleep(20);
            }
            if (!running) {
                return;
            }
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            BluetoothSocket link = ReceiveDataFromDevice.mBTSocket.getUnderlyingSocket();
            OutputStream air = shadowOf(link).getInputStreamFeeder();
            InputStream commands = shadowOf(link).getOutputStreamSink();
            // The version reply goes with the first frames: the app reads the reply once and then
            // reads frames only while bytes are waiting.
            int frames = channels[0].length / SAMPLES_PER_FRAME;
            byte[] first = new byte[4 + 3 * 266];
            first[0] = (byte) 0xAA;
            first[1] = 0x55;
            first[2] = (byte) 0x86;
            for (int k = 0; k < 3; k++) {
                System.arraycopy(frame(k), 0, first, 4 + k * 266, 266);
            }
            send(air, first);
            long start = System.currentTimeMillis();
            for (int k = 3; k < frames && running; k++) {
                long due = start + k * 32L;
                Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                // The app's commands (empty, or a resend request) are taken and left unanswered.
                commands.skip(commands.available());
                // The link's flow control: a frame goes out when the app's side has room for it.
                while (running && link.getInputStream().available() > PIPE_ROOM - 266) {
                    Thread.sleep(5);
                }
                send(air, frame(k));
            }
        } catch (InterruptedException | IOException e) {
            running = false;
        }
    }

    /** Retries while the app's reader has not yet taken over the link from its version reader. */
    private void send(OutputStream air, byte[] bytes) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                air.write(bytes);
                air.flush();
                return;
            } catch (IOException e) {
                if (attempt > 200 || !running) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    private byte[] frame(int k) {
        byte[] frame = new byte[266];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x58;
        frame[2] = (byte) k;
        for (int s = 0; s < SAMPLES_PER_FRAME; s++) {
            for (int c = 0; c < 8; c++) {
                int value = Math.max(-2048, Math.min(2047, channels[c][k * SAMPLES_PER_FRAME + s]));
                frame[6 + s * 16 + c * 2] = (byte) ((value >> 8) & 0x0F);
                frame[7 + s * 16 + c * 2] = (byte) value;
            }
        }
        frame[263] = FULL_POWER;
        for (int i = 6; i < 264; i++) {
            frame[264] ^= frame[i];
        }
        frame[265] = (byte) 0xCB;
        return frame;
    }
}

// Stand-in for the "SleepCare15" sleep monitor (the device itself is not here): a classic Bluetooth device played
// through Robolectric's Bluetooth shadows. It answers the classic discovery running now, takes the serial (RFCOMM)
// link that the app opens, keeps the commands that the app writes on it, and sends FF AA data frames carrying the
// samples that its caller gives.
package com.zenmevel.stub.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class SleepCare15 {

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int sequence;

    public SleepCare15(String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("SleepCare15");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
    }

    /** Answers the classic discovery, if one runs now. */
    public void appear() {
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    /** The link end that the app connects to (the shadows hand one socket to every RFCOMM request). */
    private BluetoothSocket socket() throws IOException {
        return device.createRfcommSocketToServiceRecord(SPP);
    }

    /** Everything that the app has written on the link so far. */
    public byte[] commands() throws IOException {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        byte[] buffer = new byte[256];
        while (sink.available() > 0) {
            received.write(buffer, 0, sink.read(buffer));
        }
        return received.toByteArray();
    }

    /** Sends one data frame: type 0 carries ECG samples, type 2 respiration samples, one byte each. */
    public void send(int type, int... samples) throws IOException {
        int total = 23 + samples.length;
        sequence++;
        byte[] frame = LeMeter.bytes(0xFF, 0xAA, total, total >> 8, 0x03, 0, 0, 0, 0x01, 0, 0, 0,
                samples.length, samples.length >> 8, sequence, sequence >> 8, type, type >> 8,
                samples.length, samples.length >> 8, sequence, sequence >> 8, 0);
        byte[] data = new byte[total];
        System.arraycopy(frame, 0, data, 0, frame.length);
        for (int i = 0; i < samples.length; i++) {
            data[23 + i] = (byte) samples[i];
        }
        shadowOf(socket()).getInputStreamFeeder().write(data);
    }
}

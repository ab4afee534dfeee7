/*
 * Opens a classic Bluetooth RFCOMM connection by trying each candidate service UUID in turn, using
 * secure or insecure sockets as chosen. The first socket that connects is returned wrapped in
 * BluetoothSocketWrapper. A null or empty candidate list falls back to the standard Serial Port
 * Profile UUID, and if every attempt fails, the IOException from the last attempt is thrown.
 */
package tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 经典蓝牙（RFCOMM/SPP）连接：依次试各个 UUID，连上后返回包装的 socket。
 */
public class BluetoothConnector {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice device;
    private boolean secure;
    private BluetoothAdapter adapter;
    private List<UUID> uuidCandidates;

    public BluetoothConnector(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, List<UUID> uuidCandidates) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        this.uuidCandidates = uuidCandidates;
        if (this.uuidCandidates == null || this.uuidCandidates.isEmpty()) {
            this.uuidCandidates = new ArrayList<UUID>();
            this.uuidCandidates.add(SPP_UUID);
        }
    }

    public BluetoothSocketWrapper connect() throws IOException {
        // Thrown unchanged only if no UUID is tried; otherwise it is replaced by the latest
        // connect error.
        IOException failure = new IOException("Could not connect to device: " + device.getAddress());
        for (UUID uuid : uuidCandidates) {
            BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord(uuid)
                    : device.createInsecureRfcommSocketToServiceRecord(uuid);
            // Discovery is cancelled before each attempt so a running device scan does not compete
            // with the connection.
            adapter.cancelDiscovery();
            try {
                socket.connect();
                return new BluetoothSocketWrapper(socket);
            } catch (IOException e) {
                failure = e;
                // The failed socket is closed before the next UUID is tried; an IOException from
                // close itself escapes and ends the loop.
                socket.close();
            }
        }
        throw failure;
    }

    /**
     * Exposes the socket's streams and close, plus the raw socket for any other call.
     */
    public static class BluetoothSocketWrapper {
        private BluetoothSocket socket;

        public BluetoothSocketWrapper(BluetoothSocket socket) {
            this.socket = socket;
        }

        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        public void close() throws IOException {
            socket.close();
        }

        public BluetoothSocket getUnderlyingSocket() {
            return socket;
        }
    }
}

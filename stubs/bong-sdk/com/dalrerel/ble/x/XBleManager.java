// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): the queue of raw
// writes to the band (Bong.getBleManager). Responses arrive on the main thread.
package com.dalrerel.ble.x;

import android.os.Handler;
import android.os.Looper;

import com.dalrerel.ble.x.request.XWriteRequest;

import java.io.IOException;

public abstract class XBleManager {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addRequest(final XWriteRequest request) {
        final boolean written = write(request.getData());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (written) {
                    request.getResponse().onCommandSuccess();
                } else {
                    request.getResponse().onError(new IOException("device not connected"));
                }
            }
        });
    }

    /**
     * @return false when no device is connected
     */
    protected abstract boolean write(byte[] data);
}

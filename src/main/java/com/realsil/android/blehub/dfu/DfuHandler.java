/*
 * Runs on the Looper of the thread that created it and turns DfuService message codes into
 * actions. Code 1 creates a new OtaThread, stores it on the service and starts it. Codes 2 to 5
 * pass their code and arg1 to notifyState, and any other code is only logged.
 */
package com.realsil.android.blehub.dfu;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DfuHandler extends Handler {
    final DfuService service;

    DfuHandler(DfuService dfuService) {
        super();
        service = dfuService;
    }

    @Override
    public void handleMessage(Message message) {
        Log.d(DfuService.TAG, (new StringBuilder()).append("MSG No ").append(message.what).toString());

        switch (message.what) {
            case 1:
                service.otaThread = new OtaThread(service);
                service.otaThread.start();
                break;
            case 2:
                service.notifyState(2, message.arg1);
                break;
            case 3:
                service.notifyState(3, message.arg1);
                break;
            case 4:
                service.notifyState(4, message.arg1);
                break;
            case 5:
                service.notifyState(5, message.arg1);
                break;
        }
        super.handleMessage(message);
    }

}

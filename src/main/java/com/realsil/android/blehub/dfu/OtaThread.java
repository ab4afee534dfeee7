/*
 * Runs one firmware update for a DfuService off the calling thread. When otaType is 0 it prepares
 * the link; otherwise it reuses targetAddress as the device address. It then calls startTransfer
 * and runOta. A DfuException whose code has bit 2048 set counts as recoverable: recoverFromError
 * runs and the transfer is tried again, for two attempts in all. Any other failure, or a second
 * failure, sends a reset command, cleans up and reports the code through finishOta.
 */
package com.realsil.android.blehub.dfu;

import android.util.Log;

class OtaThread extends Thread {
    final DfuService service;

    OtaThread(DfuService dfuService) {
        super();
        service = dfuService;
    }

    @Override
    public void run() {
        long startOtaTime = System.currentTimeMillis();
        Log.i(DfuService.TAG, (new StringBuilder("ota thread is run, time test of OTA start time ")).append(startOtaTime).toString());

        try {
            int errno = 0;
            if(service.otaType == 0) {
                service.prepareOta();
            } else {
                service.deviceAddress = service.targetAddress;
            }

            int retryTimes = 0;
            do {
                service.startTransfer();
                try {
                    service.runOta();
                    errno = 0;
                } catch (DfuException e) {
                    Log.e(DfuService.TAG, (new StringBuilder()).append("Something error in OTA process, e: ").append(e).toString());
                    int errFlag = e.getErrorNumber();
                    retryTimes++;

                    // After a first failure retryTimes is 1, so a 2048 error retries. After a
                    // second failure it is 2, and the code falls through to the reset.
                    if((errFlag & 2048) != 0 && retryTimes < 2) {
                        // recoverable transfer ...
                        DfuService.recoverFromError(service, service.gatt, errFlag);
                        errno = errFlag;
                        continue;
                    }

                    Log.e(DfuService.TAG, "RemoteDfuException -> Sending Reset command (Op Code = 0x05)");
                    // resetCommand is a shared static buffer, and opcode 5 is written into its
                    // first byte before each send.
                    DfuService.resetCommand[0] = 5;
                    try {
                        DfuService.sendCommand(service, service.gatt, service.writeCharacteristic, DfuService.resetCommand);
                    } catch(DfuException e1) {
                        Log.e(DfuService.TAG, (new StringBuilder()).append("Send the reset command have some error, ignore it, error code is: ").append(e1.getErrorNumber()).toString());
                    }

                    service.cleanup();
                    DfuService.finishOta(service, errFlag);
                    break;
                }
            } while(retryTimes < 2 && (errno & 2048) != 0);

        } catch (DfuException e) {
            Log.e(DfuService.TAG, (new StringBuilder()).append("Something error in OTA process, e: ").append(e).toString());
            DfuService.finishOta(service, e.getErrorNumber());
        }
        // Reached after success and after any DfuException caught above, so otaRunning is cleared
        // on both paths.
        service.otaRunning = false;
        Log.i(DfuService.TAG, (new StringBuilder()).append("ota thread is stop, time test of OTA time ").append(System.currentTimeMillis() - startOtaTime).append(" ms").toString());
    }
}

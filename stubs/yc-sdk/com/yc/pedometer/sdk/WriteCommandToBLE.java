// Stand-in for the UTE smart-band SDK (com.yc.pedometer, vendor SDK, not served by any registry):
// commands to the connected band (UteBand). A sync moves the band's records into UTESQLOperate and
// reports ICallback.OnResult(true, 23 / 5 / 2); without a connected band it reports false.
package com.yc.pedometer.sdk;

import android.content.Context;

public class WriteCommandToBLE {

    private static final int RATE_TEST_START = 2;
    private static final int BLOOD_PRESSURE_TEST_START = 1;
    private static final int RATE_SYNC_OK = 23;
    private static final int SLEEP_SYNC_OK = 5;
    private static final int STEP_SYNC_OK = 2;

    private static WriteCommandToBLE instance;

    private WriteCommandToBLE() {
    }

    public static synchronized WriteCommandToBLE getInstance(Context context) {
        if (instance == null) {
            instance = new WriteCommandToBLE();
        }
        return instance;
    }

    /**
     * @param command 2 starts the heart-rate test, 3 stops it
     */
    public void sendRateTestCommand(int command) {
        UteBand band = BLEServiceOperate.connectedBand();
        if (band != null) {
            band.rateTesting = command == RATE_TEST_START;
        }
    }

    /**
     * @param command 1 starts the blood-pressure test, another value stops it
     */
    public void sendBloodPressureTestCommand(int command) {
        UteBand band = BLEServiceOperate.connectedBand();
        if (band != null) {
            band.bloodPressureTesting = command == BLOOD_PRESSURE_TEST_START;
        }
    }

    /**
     * Makes the band vibrate the given number of times.
     */
    public void findBand(int times) {
        UteBand band = BLEServiceOperate.connectedBand();
        if (band != null) {
            band.vibrations += times;
        }
    }

    public void syncAllRateData() {
        UteBand band = BLEServiceOperate.connectedBand();
        if (band != null) {
            UTESQLOperate.saveRates(band.rates);
            band.rates.clear();
        }
        report(band, RATE_SYNC_OK);
    }

    public void syncAllSleepData() {
        UteBand band = BLEServiceOperate.connectedBand();
        if (band != null) {
            UTESQLOperate.saveSleeps(band.sleeps);
            band.sleeps.clear();
        }
        report(band, SLEEP_SYNC_OK);
    }

    public void syncAllStepData() {
        UteBand band = BLEServiceOperate.connectedBand();
        if (band != null) {
            UTESQLOperate.saveSteps(band.steps);
            band.steps.clear();
        }
        report(band, STEP_SYNC_OK);
    }

    private void report(UteBand band, int status) {
        BluetoothLeService service = BLEServiceOperate.service();
        if (service != null) {
            service.result(band != null, status);
        }
    }
}

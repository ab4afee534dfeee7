// Stand-in for the Realtek OTA SDK's error (vendor SDK, not served by any registry): an error number
// whose bit 2048 marks a transfer error that may be retried.
package com.realsil.android.blehub.dfu;

public class DfuException extends Exception {

    private final int errorNumber;

    public DfuException(String message, int errorNumber) {
        super(message);
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }
}

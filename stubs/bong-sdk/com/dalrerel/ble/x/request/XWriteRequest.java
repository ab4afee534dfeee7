// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): one raw write.
package com.dalrerel.ble.x.request;

public class XWriteRequest {

    private final byte[] data;
    private final XResponse response;

    public XWriteRequest(byte[] data, XResponse response) {
        this.data = data;
        this.response = response;
    }

    public byte[] getData() {
        return data;
    }

    public XResponse getResponse() {
        return response;
    }
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry).
package com.dalrerel.ble.x.request;

public interface XResponse {

    void onCommandSuccess();

    void onError(Exception e);
}

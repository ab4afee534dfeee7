// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): result of a band
// command. Called on the main thread.
package com.dalrerel.sdk;

public interface ResultCallback {

    void finished();

    void onError(Throwable t);
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): device kinds other
// than a band, set with Bong.setDevice before connect.
package com.dalrerel.sdk;

public enum Device {
    /** bong fit 体重秤 */
    FIT2
}

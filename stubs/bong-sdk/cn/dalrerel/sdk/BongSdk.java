// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): global SDK setup. The
// real SDK keeps a default profile for the band; nothing here reads it.
package cn.dalrerel.sdk;

import android.content.Context;

import cn.dalrerel.sdk.model.Gender;

public class BongSdk {

    public static void enableDebug(boolean enable) {
    }

    public static void setUser(int heightCm, float weightKg, Gender g) {
    }

    public static void initSdk(Context ctx) {
    }
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): global SDK setup.
// It keeps what the app hands it so a run can see it.
package cn.dalrerel.sdk;

import android.content.Context;

import cn.dalrerel.sdk.model.Gender;

public class BongSdk {

    private static boolean debug;
    private static int height;
    private static float weight;
    private static Gender gender;
    private static Context context;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    /**
     * Default profile used until the band gets one through BongManager.setUserInfo.
     */
    public static void setUser(int heightCm, float weightKg, Gender g) {
        height = heightCm;
        weight = weightKg;
        gender = g;
    }

    public static void initSdk(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isInit() {
        return context != null;
    }

    public static int getHeight() {
        return height;
    }

    public static float getWeight() {
        return weight;
    }

    public static Gender getGender() {
        return gender;
    }
}

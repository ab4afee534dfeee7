/*
 * Keeps one shared instance, created on the first getInstance call, that draws numbers from 0 to
 * 9999 and remembers the latest. getValue returns that last draw, or 0 before any nextInt call.
 */
package tools;

import java.util.Random;

public class RandomIntToJudgeDisconnectedDevice {

    private Random mRandomContainer;

    private static RandomIntToJudgeDisconnectedDevice mObj;

    private int mValue;

    private RandomIntToJudgeDisconnectedDevice() {

        this.mValue = 0;
        this.mRandomContainer = new Random();

    }

    public static RandomIntToJudgeDisconnectedDevice getInstance() {

        if (mObj == null) {

            mObj = new RandomIntToJudgeDisconnectedDevice();

        }
        return mObj;

    }

    public int nextInt() {

        this.mValue = mRandomContainer.nextInt(10000);
        return this.mValue;

    }

    public int getValue() {

        return this.mValue;

    }

}

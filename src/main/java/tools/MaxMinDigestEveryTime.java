/*
 * Holds a max and a min float fixed at construction; nothing checks that the max is at least the
 * min.
 */
package tools;

public class MaxMinDigestEveryTime {

    private float mMaxData;

    private float mMinData;

    public MaxMinDigestEveryTime (float maxData, float minData) {

        this.mMaxData = maxData;

        this.mMinData = minData;

    }

    public float getMaxData() {

        return mMaxData;

    }

    public float getMinData() {

        return mMinData;

    }

}

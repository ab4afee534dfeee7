// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): one weighing of a
// bong fit scale, sent in the local broadcast cn.dalrerel.sdk.bong_fit.
package cn.dalrerel.sdk.model;

import java.io.Serializable;

public class BongFit implements Serializable {

    private int status;
    private float weight;

    public BongFit(int status, float weight) {
        this.status = status;
        this.weight = weight;
    }

    public int getStatus() {
        return status;
    }

    public float getWeight() {
        return weight;
    }
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): the sport model a
// band session runs in. The app only uses the quiet model, in which the band measures heart rate.
package cn.dalrerel.sdk.model;

public enum SportType {
    Quiet
}

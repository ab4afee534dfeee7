// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry).
package cn.dalrerel.sdk.model;

public enum Gender {
    MALE, FEMALE
}

// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): one heart-rate row
// of the SDK's local database, filled by BongManager.syncAuto.
package cn.dalrerel.sdk.db;

public class DBHeart {

    private Long timestamp;
    private Short heart;
    private Boolean manual;

    public DBHeart(Long timestamp, Short heart, Boolean manual) {
        this.timestamp = timestamp;
        this.heart = heart;
        this.manual = manual;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Short getHeart() {
        return heart;
    }

    /** true when the reading was started by hand on the band */
    public Boolean getManual() {
        return manual;
    }

    @Override
    public String toString() {
        return "DBHeart{timestamp=" + timestamp + ", heart=" + heart + ", manual=" + manual + "}";
    }
}

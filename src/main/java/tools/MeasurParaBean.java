/*
 * Serializable holder for six measurement values kept as Strings, each null until its setter runs;
 * the getters return exactly what was set, with no parsing or formatting.
 */
package tools;

import java.io.Serializable;

public class MeasurParaBean implements Serializable {



    private String PRInt;

    private String QRSInt;

    private String PRTAxis;

    private String QTInt;


    private String QTCInt;


    private String AvgHeartRate;


    public String getPRInt() {
        return PRInt;
    }

    public void setPRInt(String PRInt) {
        this.PRInt = PRInt;
    }

    public String getQRSInt() {
        return QRSInt;
    }

    public void setQRSInt(String QRSInt) {
        this.QRSInt = QRSInt;
    }

    public String getPRTAxis() {
        return PRTAxis;
    }

    public void setPRTAxis(String PRTAxis) {
        this.PRTAxis = PRTAxis;
    }

    public String getQTInt() {
        return QTInt;
    }

    public void setQTInt(String QTInt) {
        this.QTInt = QTInt;
    }

    public String getQTCInt() {
        return QTCInt;
    }

    public void setQTCInt(String QTCInt) {
        this.QTCInt = QTCInt;
    }

    public String getAvgHeartRate() {
        return AvgHeartRate;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment targets the field without this.
     */
    public void setAvgHeartRate(String avgHeartRate) {
        AvgHeartRate = avgHeartRate;
    }


}

/*
 * Mutable holder for the text of one printed report: patient fields, measurement results, the
 * check result and time, a title and a signature-picture string. Every field is a String; most
 * start null and read back as null until set, while six fields start with preset text that setters
 * can overwrite. No value is parsed or validated, so each getter returns exactly what was stored.
 */
package tools;

public class PrintBeanInfo {

    private String PrintTitle;

    /**
     * Patient details below are plain text, so Age and PhoneNumber keep whatever format the caller
     * supplies.
     */
    private String Name;

    private String Sex;

    private String Age;

    private String PhoneNumber;

    private String CheckListNumber;

    private String StatusBeforeTest;

    private String AverageHeartRate;

    private String QRSWaveWidth;//QRS波时限

    private String P_R_T_Electric_Axis;//P_R_T电轴

    private String PRInterval;//PR间期

    private String QT_QTc;//QT / QTc

    private String CheckResult;

    /**
     * This field and the five below are the only ones with defaults, so a freshly created object
     * already reports these values without any setter call.
     */
    private String PaperSpeed = "25mm/s";//纸速

    private String Sensitivity = "10mm/mV";//增益

    /**
     * One String holding several comma-separated label and value pairs; nothing in this class
     * splits it.
     */
    private String FilterData = "AC|50, Base|0.5, Muscle|35Hz";//滤波

    private String DigestFrequency = "500Hz";//采样频率

    private String DigestTime = "15s";//导出时常

    /**
     * Preset text returned by getVersionData until setVersionData replaces it.
     */
    private String VersionData = "V3.0.0/CC1612/TSEJLH5687";//版本号

    private String CheckTime;

    /**
     * Stored only as a String; this class never loads or checks what it names.
     */
    private String SignNamePicture;

    public String getName() {

        return Name;

    }

    public void setName(String name) {

        Name = name;

    }

    public String getSex() {

        return Sex;

    }

    public void setSex(String sex) {

        Sex = sex;

    }

    public String getAge() {

        return Age;

    }

    public void setAge(String age) {

        Age = age;
    }

    public String getPhoneNumber() {

        return PhoneNumber;

    }

    public void setPhoneNumber(String phoneNumber) {

        PhoneNumber = phoneNumber;

    }

    public String getCheckListNumber() {

        return CheckListNumber;

    }

    public void setCheckListNumber(String checkListNumber) {

        CheckListNumber = checkListNumber;

    }

    public String getStatusBeforeTest() {

        return StatusBeforeTest;

    }

    public void setStatusBeforeTest(String statusBeforeTest) {

        StatusBeforeTest = statusBeforeTest;

    }

    public String getAverageHeartRate() {

        return AverageHeartRate;
    }

    public void setAverageHeartRate(String averageHeartRate) {

        AverageHeartRate = averageHeartRate;
    }

    public String getQRSWaveWidth() {

        return QRSWaveWidth;

    }

    public void setQRSWaveWidth(String QRSWaveWidth) {

        // Uses this because the parameter has the same name as the field.
        this.QRSWaveWidth = QRSWaveWidth;

    }

    public String getP_R_T_Electric_Axis() {

        return P_R_T_Electric_Axis;

    }

    public void setP_R_T_Electric_Axis(String p_R_T_Electric_Axis) {

        P_R_T_Electric_Axis = p_R_T_Electric_Axis;

    }

    public String getPRInterval() {

        return PRInterval;

    }

    public void setPRInterval(String PRInterval) {

        this.PRInterval = PRInterval;

    }

    public String getQT_QTc() {

        return QT_QTc;

    }

    public void setQT_QTc(String QT_QTc) {

        this.QT_QTc = QT_QTc;

    }

    public String getCheckResult() {

        return CheckResult;

    }

    public String getCheckTime() {

        return CheckTime;

    }

    public void setCheckTime(String checkTime) {

        CheckTime = checkTime;

    }

    /**
     * Setters can be called in any order and as often as wanted; each simply replaces the stored
     * String, and null is accepted.
     */
    public void setCheckResult(String checkResult) {

        CheckResult = checkResult;

    }

    public String getPaperSpeed() {

        return PaperSpeed;

    }

    public String getSensitivity() {

        return Sensitivity;

    }

    public String getFilterData() {

        return FilterData;

    }

    public String getDigestFrequency() {

        return DigestFrequency;

    }

    public String getDigestTime() {

        return DigestTime;

    }

    public String getVersionData() {

        return VersionData;

    }

    public String getPrintTitle() {

        return PrintTitle;

    }

    public void setPrintTitle(String printTitle) {

        PrintTitle = printTitle;

    }

    public void setVersionData(String versionData) {

        VersionData = versionData;

    }

    public void setPaperSpeed(String paperSpeed) {

        PaperSpeed = paperSpeed;

    }

    public void setSensitivity(String sensitivity) {

        Sensitivity = sensitivity;

    }

    public void setFilterData(String filterData) {

        FilterData = filterData;

    }

    public void setDigestFrequency(String digestFrequency) {

        DigestFrequency = digestFrequency;

    }

    public void setDigestTime(String digestTime) {

        DigestTime = digestTime;

    }

    public String getSignNamePicture() {
        return SignNamePicture;
    }

    public void setSignNamePicture(String signNamePicture) {
        SignNamePicture = signNamePicture;
    }
}

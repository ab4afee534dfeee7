/*
 * Collects everything one health-check report shows: names and times, a string-keyed map of
 * Physique results, three lists of StateData, references to other model objects, and strings for
 * media files and measurements. The three StateData lists start as empty ArrayLists, so the add
 * methods work on a new instance at once. Each add method checks for null and silently drops its
 * item if a setter has replaced the list with null. Apart from these checks, the accessors only
 * store and return references.
 */
package com.zenmevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Report implements Serializable {
    /**
     * The name starts with a fixed default, so getReport_name is not null unless it is explicitly
     * set to null.
     */
    private String report_name = "体检报告";
    /**
     * test_time is a long, like report_time, but this class records no unit for it. It defaults to
     * 0.
     */
    private long test_time;
    /**
     * The map is null until set. The KEY_ constants at the end of the class are string keys that
     * this class itself never uses.
     */
    private Map<String,Physique> physiqueIdentify;
    private String ageCharacteristics;
    /**
     * These lists are created eagerly so that addStateConclusions and addStateNatures can append
     * without a prior setter call.
     */
    private ArrayList<StateData> stateConclusions = new ArrayList<>();
    private ArrayList<StateData> stateNatures = new ArrayList<>();
    private String summary;
    private String regionalClimate;
    /**
     * The class never enforces the documented 0/1 values. Any int passes through setIsCreate and
     * setIsRead.
     */
    private int isCreate;//0 未生成  1 已生成
    private int isRead;//0 未阅读 1 阅读
    private long report_time;//报告时间 时间戳
    private AreaFeature areaFeature;//地域特征
    private ArrayList<StateData> riskEvaluate = new ArrayList<>();//健康风险评估
    private Program program;//调养方案
    private SexFeature sexFeature;//性别
    private FiveSix nowFiveSix;//现各五脏
    private FiveSix birthFiveSix;//先天
    /**
     * The array is stored and returned by reference, so changing an element through the getter
     * also changes this report.
     */
    private String[] conclusionFiveSix;//五脏强弱结论


    private Blood blood;
    /**
     * The media fields are plain strings. The class does not check whether they hold paths, names
     * or other data.
     */
    private String faceImage;//图片
    private String tongueImage;
    private String soundRecordingFile;//声音文件
    private String soundRecordingWaveFile;//声音波形
    private String leftPulseImage;
    private String rightPulseImage;
    private String leftPulseRatio;
    private String rightPulseRatio;
    /**
     * The units are given only in comments. Callers must parse these strings, and the setters
     * accept any text.
     */
    private String height;//单位 m
    private String weight;//单位kg
    private String maxVoice;
    private String averageVoice;
    private String heartRate;

    private String userid;
    private String hospital;//医院
    private String healthstatus;//健康状况
    private int reporttype;//问诊类型
    /**
     * reportId and id are separate fields, and nothing keeps them equal or linked.
     */
    private String reportId;


    private String id;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTest_time() {
        return test_time;
    }

    public void setTest_time(long test_time) {
        this.test_time = test_time;
    }

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    public Map<String, Physique> getPhysiqueIdentify() {
        return physiqueIdentify;
    }

    public void setPhysiqueIdentify(Map<String, Physique> physiqueIdentify) {
        this.physiqueIdentify = physiqueIdentify;
    }

    public String getAgeCharacteristics() {
        return ageCharacteristics;
    }

    public void setAgeCharacteristics(String ageCharacteristics) {
        this.ageCharacteristics = ageCharacteristics;
    }

    public ArrayList<StateData> getStateConclusions() {
        return stateConclusions;
    }

    /**
     * This replaces the list reference itself. Passing null turns addStateConclusions into a no-op
     * rather than an error.
     */
    public void setStateConclusions(ArrayList<StateData> stateConclusions) {
        this.stateConclusions = stateConclusions;
    }
    /**
     * Appends to the end of the current list, so entries stay in call order. Duplicates are kept,
     * and a null StateData is added like any other item.
     */
    public void addStateConclusions(StateData stateData){
        if (stateConclusions!=null){
            stateConclusions.add(stateData);
        }
    }

    public ArrayList<StateData> getStateNatures() {
        return stateNatures;
    }

    public void setStateNatures(ArrayList<StateData> stateNatures) {
        this.stateNatures = stateNatures;
    }


    /**
     * Works the same way on stateNatures: it appends in call order when the list exists and does
     * nothing when the list is null.
     */
    public void addStateNatures(StateData stateData){
        if (stateNatures!=null){
            stateNatures.add(stateData);
        }
    }
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getRegionalClimate() {
        return regionalClimate;
    }

    public void setRegionalClimate(String regionalClimate) {
        this.regionalClimate = regionalClimate;
    }

    public int getIsCreate() {
        return isCreate;
    }

    public void setIsCreate(int isCreate) {
        this.isCreate = isCreate;
    }

    public long getReport_time() {
        return report_time;
    }

    public void setReport_time(long report_time) {
        this.report_time = report_time;
    }

    public AreaFeature getAreaFeature() {
        return areaFeature;
    }

    public void setAreaFeature(AreaFeature areaFeature) {
        this.areaFeature = areaFeature;
    }

    public ArrayList<StateData> getRiskEvaluate() {
        return riskEvaluate;
    }

    public void setRiskEvaluate(ArrayList<StateData> riskEvaluate) {
        this.riskEvaluate = riskEvaluate;
    }
    /**
     * Same rule for riskEvaluate. Its list is also created at construction, so the first call
     * succeeds unless setRiskEvaluate(null) ran before it.
     */
    public void addRiskEvaluate(StateData stateData){
        if (riskEvaluate!=null){
            riskEvaluate.add(stateData);
        }
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public SexFeature getSexFeature() {
        return sexFeature;
    }

    public void setSexFeature(SexFeature sexFeature) {
        this.sexFeature = sexFeature;
    }

    public FiveSix getNowFiveSix() {
        return nowFiveSix;
    }

    public void setNowFiveSix(FiveSix nowFiveSix) {
        this.nowFiveSix = nowFiveSix;
    }

    public FiveSix getBirthFiveSix() {
        return birthFiveSix;
    }

    public void setBirthFiveSix(FiveSix birthFiveSix) {
        this.birthFiveSix = birthFiveSix;
    }

    public String[] getConclusionFiveSix() {
        return conclusionFiveSix;
    }

    public void setConclusionFiveSix(String[] conclusionFiveSix) {
        this.conclusionFiveSix = conclusionFiveSix;
    }

    public Blood getBlood() {
        return blood;
    }

    public void setBlood(Blood blood) {
        this.blood = blood;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getTongueImage() {
        return tongueImage;
    }

    public void setTongueImage(String tongueImage) {
        this.tongueImage = tongueImage;
    }

    public String getSoundRecordingFile() {
        return soundRecordingFile;
    }

    public void setSoundRecordingFile(String soundRecordingFile) {
        this.soundRecordingFile = soundRecordingFile;
    }

    public String getSoundRecordingWaveFile() {
        return soundRecordingWaveFile;
    }

    public void setSoundRecordingWaveFile(String soundRecordingWaveFile) {
        this.soundRecordingWaveFile = soundRecordingWaveFile;
    }

    public String getLeftPulseImage() {
        return leftPulseImage;
    }

    public void setLeftPulseImage(String leftPulseImage) {
        this.leftPulseImage = leftPulseImage;
    }

    public String getRightPulseImage() {
        return rightPulseImage;
    }

    public void setRightPulseImage(String rightPulseImage) {
        this.rightPulseImage = rightPulseImage;
    }

    public String getLeftPulseRatio() {
        return leftPulseRatio;
    }

    public void setLeftPulseRatio(String leftPulseRatio) {
        this.leftPulseRatio = leftPulseRatio;
    }

    public String getRightPulseRatio() {
        return rightPulseRatio;
    }

    public void setRightPulseRatio(String rightPulseRatio) {
        this.rightPulseRatio = rightPulseRatio;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getMaxVoice() {
        return maxVoice;
    }

    public void setMaxVoice(String maxVoice) {
        this.maxVoice = maxVoice;
    }

    public String getAverageVoice() {
        return averageVoice;
    }

    public void setAverageVoice(String averageVoice) {
        this.averageVoice = averageVoice;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHealthstatus() {
        return healthstatus;
    }

    public void setHealthstatus(String healthstatus) {
        this.healthstatus = healthstatus;
    }

    public int getReporttype() {
        return reporttype;
    }

    public void setReporttype(int reporttype) {
        this.reporttype = reporttype;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public final static String KEY_NINE = "nine";
    public final static String KEY_FIVE = "five";
    public final static String KEY_YINYANG= "yinyang";
}

package com.zenmevel.constant.drive;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.zenmevel.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceConstant
{
    public static final String DRIVE_KEY     = "drive";
    //名字
    //手环专用
    public static final String DRIVE_NAME_BONG_FIT_MINI   = "bong fit mini";
    public static final String DRIVE_NAME_BONG_FIT_MINI2  = "SWAN";
    public static final String DRIVE_NAME_MI2             = "MI Band 2";
    public static final String DRIVE_NAME_SMART_BAND      = "RB32C_Heart";
    //获取手环专用
    public static final String DRIVE_NAME_GET_FIT         = "X10Pro";
    //血压计专用
    public static final String DRIVE_NAME_BLOOD           = "Bluetooth BP";
    public static final String DRIVE_NAME_BIOLAND_BPM     = "Bioland-BPM";
    public static final String DRIVE_NAME_ZK              = "ZK";
    //体温计专用
    public static final String DRIVE_NAME_THERMOMETER     = "Thermometer ";
    /**
     * Same text as DRIVE_NAME_THERMOMETER without the trailing space; both go into the thermometer
     * filter, so either advertised form is matched.
     */
    public static final String DRIVE_NAME_THERMOMETER2    = "Thermometer";
    public static final String DRIVE_NAME_THERMOMETER3    = "w";
    public static final String DRIVE_NAME_AET_WD          = "AET-WD";
    //血糖计
    public static final String DRIVE_NAME_BJYC            = "BJYC";
    public static final String DRIVE_NAME_BIOLAND_BGM     = "Bioland-BGM";
    public static final String DRIVE_NAME_GLM76           = "Yasee_GLM76";
    //体重计专用
    public static final String DRIVE_NAME_GAOMU                = "BF4030";
    //睡眠仪
    public static final String DRIVE_NAME_SLEEP                = "SleepCare15";

    /**
     * Six display labels; nothing in this class indexes into it.
     */
    public static final String DEVICE_NAME[] = new String[] {"手环", "血压仪", "血糖仪",
            "体温计", "体重秤",
            "其他"};
    //过滤方案
    //手环过滤方案
    public static final String filterHandDriveName[] = new String[] {"bong Vogue",
            "bong4", "b4",
            "bong3HR", "b3HR", DRIVE_NAME_MI2, DRIVE_NAME_SMART_BAND,DRIVE_NAME_GET_FIT};
    //血压仪过滤方案
    public static final String filterBloodDriveName[] =
            new String[] {DRIVE_NAME_BLOOD, DRIVE_NAME_BIOLAND_BPM,
                    DRIVE_NAME_ZK};
    //体温计过滤方案
    public static final String filterThermometerDriveName[] =
            new String[] {DRIVE_NAME_THERMOMETER, DRIVE_NAME_THERMOMETER2, DRIVE_NAME_THERMOMETER3,
                    DRIVE_NAME_AET_WD, DRIVE_NAME_GAOMU};
    //血糖计过滤方案
    public static final String filterGlucometerDriveName[] = new String[] {DRIVE_NAME_BJYC,
            DRIVE_NAME_BIOLAND_BGM, DRIVE_NAME_GLM76};

    /**
     * Builds one name-matching ScanFilter per entry of filterHandDriveName, eight in all; Android
     * reports a scan result when it matches any filter in the list. The scanner classes used here
     * need API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilter()
    {
        String driveName = null;
        List<ScanFilter> filters = new ArrayList<>();
        for (int i = 0; i < filterHandDriveName.length; i++) {
            driveName = filterHandDriveName[i];
            ScanFilter filter =
                    new ScanFilter.Builder().setDeviceName(driveName).build();
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Same construction over the three blood pressure names.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilterBlood()
    {
        String driveName = null;
        List<ScanFilter> filters = new ArrayList<>();
        for (int i = 0; i < filterBloodDriveName.length; i++) {
            driveName = filterBloodDriveName[i];
            ScanFilter filter =
                    new ScanFilter.Builder().setDeviceName(driveName).build();
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Same construction over the five thermometer entries, including DRIVE_NAME_GAOMU and the
     * trailing-space name exactly as written.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilterThermometer()
    {
        String driveName = null;
        List<ScanFilter> filters = new ArrayList<>();
        for (int i = 0; i < filterThermometerDriveName.length; i++) {
            driveName = filterThermometerDriveName[i];
            ScanFilter filter =
                    new ScanFilter.Builder().setDeviceName(driveName).build();
            filters.add(filter);
        }
        return filters;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilterGlucometer()
    {
        String driveName = null;
        List<ScanFilter> filters = new ArrayList<>();
        for (int i = 0; i < filterGlucometerDriveName.length; i++) {
            driveName = filterGlucometerDriveName[i];
            ScanFilter filter =
                    new ScanFilter.Builder().setDeviceName(driveName).build();
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Unlike the other builders, the names are listed by hand: the filter matches the two
     * DRIVE_NAME_BONG_FIT_MINI names and no entry of any filter array.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ScanFilter> getFilterWeight()
    {
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter filter =
                new ScanFilter.Builder().setDeviceName(DRIVE_NAME_BONG_FIT_MINI).build();
        filters.add(filter);
        ScanFilter filter2 =
                new ScanFilter.Builder().setDeviceName(DRIVE_NAME_BONG_FIT_MINI2).build();
        filters.add(filter2);
        return filters;
    }

    /**
     * Returns the index in filterHandDriveName, so "MI Band 2" gives 5, "X10Pro" gives 7 and the
     * Bong names give 0 to 4. Matching is exact and case-sensitive, and a null name returns -1
     * because each array entry calls equals on it.
     */
    public static int getDrivesType(String driveName)
    {
        for (int i = 0; i < filterHandDriveName.length; i++) {
            if (filterHandDriveName[i].equals(driveName)) return i;
        }
        return -1;
    }

    /**
     * Index in filterBloodDriveName, so "ZK" gives 2; an absent or null name gives -1.
     */
    public static int isBlood(String driveName) {
        for (int i = 0; i < filterBloodDriveName.length; i++) {
            if (filterBloodDriveName[i].equals(driveName)) return i;
        }
        return -1;
    }

    /**
     * Unlike isBlood and isGlucometer, this checks for null first and trims the input. After
     * trimming, index 0 ("Thermometer " with its space) can never match, so " Thermometer " and
     * "Thermometer " both return 1. "BF4030" returns 4, since the scale name sits in this array.
     */
    public static int isThermometer(String driveName) {
        if (driveName != null) {
            for (int i = 0; i < filterThermometerDriveName.length; i++) {
                if (filterThermometerDriveName[i].equals(driveName.trim())) return i;
            }
        }
        return -1;
    }

    public static int isGlucometer(String driveName) {
        for (int i = 0; i < filterGlucometerDriveName.length; i++) {
            if (filterGlucometerDriveName[i].equals(driveName)) return i;
        }
        return -1;
    }

    public static boolean isBandMI2(String driveName){
        return DRIVE_NAME_MI2.equals(driveName);
    }

    public static boolean isBandGetFit(String driveName){
        return DRIVE_NAME_GET_FIT.equals(driveName);
    }

    public static boolean isSmartBand(String driveName){
        return DRIVE_NAME_SMART_BAND.equals(driveName);
    }

    /**
     * These five names repeat the first five entries of filterHandDriveName, so the two lists must
     * change together. Calling equals on the constant makes a null name return false.
     */
    public static boolean isBandBong(String driveName){
        String[] name = new String[]{"bong Vogue", "bong4", "b4", "bong3HR", "b3HR"};

        for (int i = 0; i < name.length; i++)
        {
            if (name[i].equals(driveName)) return true;
        }
        return false;
    }

    /**
     * SPUtil is given "" as its default and the result is cast to String, so the stored values
     * must be strings. Returns true only when both band_mac and band_name are non-empty, whatever
     * device the name belongs to.
     */
    public static boolean isBoundBand(Context context){
        String mac = (String) SPUtil.get(context,"band_mac","");
        String name = (String) SPUtil.get(context,"band_name","");

        if(mac != null && name != null && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(name)){
            return true;
        }
        return false;
    }

    /**
     * Runs the same stored-pair check as isBoundBand, then requires the saved name to be a Bong
     * name. isBoundMI2, isBoundGetFit and the Context overload of isSmartBand repeat this shape,
     * each with its own name check.
     */
    public static boolean isBoundBong(Context context){
        String mac = (String) SPUtil.get(context,"band_mac","");
        String name = (String) SPUtil.get(context,"band_name","");

        if(mac != null && name != null && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(name)){
            return isBandBong(name);
        }
        return false;
    }

    public static boolean isBoundMI2(Context context){
        String mac = (String) SPUtil.get(context,"band_mac","");
        String name = (String) SPUtil.get(context,"band_name","");

        if(mac != null && name != null && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(name)){
            return isBandMI2(name);
        }
        return false;
    }

    public static boolean isBoundGetFit(Context context){
        String mac = (String) SPUtil.get(context,"band_mac","");
        String name = (String) SPUtil.get(context,"band_name","");

        if(mac != null && name != null && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(name)){
            return isBandGetFit(name);
        }
        return false;
    }

    /**
     * Overloads isSmartBand(String): given a Context, it tests the saved band name instead of a
     * name passed in.
     */
    public static boolean isSmartBand(Context context){
        String mac = (String) SPUtil.get(context,"band_mac","");
        String name = (String) SPUtil.get(context,"band_name","");

        if(mac != null && name != null && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(name)){
            return isSmartBand(name);
        }
        return false;
    }
}

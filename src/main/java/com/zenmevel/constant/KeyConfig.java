/*
 * Defines string keys for cached settings, screen-source markers and token data, plus int
 * identifiers for a notification and requests. All are static final compile-time constants, so
 * Java copies their values into calling classes, which must be recompiled after a value changes.
 * If these strings key stored entries, editing one leaves data saved under the old string
 * unreachable.
 */
package com.zenmevel.constant;

/**
 * 系统配置key
 */
public class KeyConfig {

    // 提供给服务器用的api_token
    public static final String KEY_API_TOKEN = "api_token";

    /**
     * Its string differs from KEY_API_TOKEN only by the _time suffix, so the two entries never
     * overwrite each other.
     */
    public static final String KEY_API_TOKEN_TIME = "api_token_time";

    public static final String KEY_CURRENT_ID = "current_id";

    // key:版本码
    public static final String KEY_VERSION = "version";

    // key:界面来源私护
    public static final String FROM_PRIVATE = "from_private";
    // key:界面来源HOME
    public static final String FROM_HOME = "from_home";

    // 医生是否读消息
    public static final String KEY_DOCTOR_READ = "doctor_read";

    // 手环相关--------------------------------------------------------------------------

    // key:今日心率缓存
    public static final String TODAY_HEART = "today_heart";
    // key:今日睡眠缓存
    public static final String TODAY_SLEEP = "today_sleep";
    // key:今日步数缓存
    public static final String TODAY_STEP = "today_step";

    // key:手环要数据同步还是后台静默
    public static final String BAND_SYNC = "band_sync";
    // key:异常心率监测开关
    public static final String BAND_ABNORMAL_MONITORING = "switch_abnormal_monitoring";
    // key:动态心率的监测频率
    public static final String BAND_DYNAMIC_MONITORING = "band_dynamic_monitoring";

    // key:心率分时监测时间
    public static final String BAND_TIME_MONITORING_TIME = "band_time_monitoring_time";
    // key:心率分时监测类型
    public static final String BAND_TIME_MONITORING_TYPE = "band_time_monitoring_type";
    // key:界面来源
    public static final String FROM = "from";
    /**
     * These values, with FROM_PRIVATE and FROM_HOME above, are all distinct strings, so an equals
     * check on a value passed under FROM tells every origin apart.
     */
    public static final String FROM_MAIN = "from_main";
    public static final String FROM_BAND = "from_band";
    public static final String FROM_HEALTH = "from_health";
    public static final String FROM_HEART = "from_heart";
    public static final String FROM_SPORT = "from_sport";

    // key:手环电量缓存
    public static final String BAND_BATTERY = "band_battery";
    // key:手环今日平均心率缓存
    public static final String BAND_HEART_AVERAGE = "band_heart_average";
    // key:手环今日平均心率缓存时间
    public static final String BAND_HEART_AVERAGE_TIME = "band_heart_average_time";
    // key:手环今日平均心率次数缓存
    public static final String BAND_HEART_AVERAGE_NUM = "band_heart_average_num";

    // key:手环名称缓存
    public static final String BAND_NAME = "band_name";
    // key:手环MAC缓存
    public static final String BAND_MAC = "band_mac";

    // key:sport运动分数
    public static final String SPORT_SCROE = "sport_scroe";

    // 首次启动程序
    public static final String KEY_FIRST_OPEN_APP = "first_open_app";
    /**
     * A separate string from KEY_FIRST_OPEN_APP, so a flag saved under one never sets the other.
     */
    public static final String KEY_FIRST_OPEN_APP_2 = "first_open_app_2";

    // 通知
    public static final int NOTIFICATION = 0x1002;

    // request相关 --------------------------------------------------------------------------

    // 连接手环
    public static final int REQUEST_CONNECT_ARMBAND = 0x1001;
    /**
     * 0x1003 differs from REQUEST_CONNECT_ARMBAND (0x1001) and NOTIFICATION (0x1002), so the three
     * int identifiers never clash when compared.
     */
    public static final int REQUEST_BOUND = 0x1003;


    // others相关 --------------------------------------------------------------------------

    public static final String KEY_GESTURE_PASSWORD = "gesture_password";

    /**
     * Keyed apart from KEY_GESTURE_PASSWORD, so the save time is stored and read independently of
     * the password.
     */
    public static final String KEY_GESTURE_PASSWORD_SAVE_TIME = "gesture_password_save_time";

    // ---------- 单用户：token，过期时间 ----------

    // token
    public static final String KEY_TOKEN_USER = "token_user";

    /**
     * Distinct from KEY_API_TOKEN_TIME, so this token's expiry and the api_token time live in
     * separate entries.
     */
    public static final String KEY_TOKEN_EXPIRES_IN = "token_expires_in";

}

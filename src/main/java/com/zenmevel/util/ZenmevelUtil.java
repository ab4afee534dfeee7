/*
 * Static helpers for a health app: they pick display names and avatar images for a User, push the
 * user's profile and automatic heart measurement to a connected wristband, clear per-user state on
 * logout, and sort readings (BMI, temperature, glucose, heart rate, steps, sleep, health state)
 * against fixed thresholds into codes or Chinese labels. Heart-rate averaging shares state through
 * three preference keys: saveHeartAverage writes a per-day running mean, getHeartAverage() reads
 * it, and the list-based averages fall back to it when they get no samples. getStateString builds
 * on getState, and the URL helpers put RequestUrl.FILE_URL in front of relative paths.
 */
package com.zenmevel.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dalrerel.sdk.model.Gender;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.ImageOptions;
import com.zenmevel.app.MyApplication;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.listener.ResultCallbackX;
import com.zenmevel.model.StateData;
import com.zenmevel.model.User;
import com.zenmevel.util.umeng.UmengUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.gestureLock.GestureStorage;

import java.util.ArrayList;
import java.util.List;

public class ZenmevelUtil {

    // 正常
    public final static float THINNISH = 18.4f; // 偏瘦
    /**
     * BMI cut points read by getStature. A BMI of exactly 24.0 counts as overweight and exactly
     * 18.4 as thin, because of the order of the checks there.
     */
    public final static float OVER_WEIGHT = 24.0f; // 超重
    public final static float FAT = 28.0f; // 肥胖


    // 正常体温
    public final static float TEMPERATURE_LOW = 36.0f;
    /**
     * Bounds for getTemperatureType: 36.0 itself counts as low and 37.0 itself as high, so only
     * values strictly between them are normal.
     */
    public final static float TEMPERATURE_HIGH = 37.0f;

    // 空腹
    public final static float GLUCOSE_EMPTY_LOW = 3.9f;
    /**
     * Only the high bound is read, by the fasting case of getGlucometerType; that case uses the
     * literal 3.6 as its lower bound instead of GLUCOSE_EMPTY_LOW.
     */
    public final static float GLUCOSE_EMPTY_HIGH = 6.1f;

    // 30 - 60分钟 进餐后
    public final static float GLUCOSE_HOUR1_LOW = 6.7f;
    public final static float GLUCOSE_HOUR1_HIGH = 9.4f;

    // 60 - 120分钟 进餐后
    public final static float GLUCOSE_HOUR2_LOW = 0.0f;
    /**
     * With a lower bound of 0.0, the low check in getGlucometerType (value > 0 && value <= 0) can
     * never hold, so this window only reports normal, high or no data.
     */
    public final static float GLUCOSE_HOUR2_HIGH = 7.8f;

    /**
     *  获得用户名称
     * @param user
     * @return
     */
    public static String getName(User user) {
        // The log line dereferences user, so a null user throws here before any fallback is tried.
        LogUtil.i("user-->" + user.getNick() + "--" + user.getTelephone());
        // A name counts only if it is non-null, not blank after trimming and not the literal text
        // "null". The nick is then checked the same way, and the telephone is returned as is, even
        // if it is null or empty. For example, name " " with nick "Amy" gives "Amy".
        return user.getName()!=null&&!TextUtils.isEmpty(user.getName().trim())&&!"null".equals(user.getName())
                ? user.getName()
                : (user.getNick()!=null&&!TextUtils.isEmpty(user.getNick().trim())&&!"null".equals(user.getNick())
                    ? user.getNick(): user.getTelephone() );
    }

    /**
     * 初始化头像
     */
    public static void initPhoto(User user, CircleImageView iv_photo) {
        // A missing view makes the call a no-op, so callers may pass views that are not inflated.
        if(iv_photo==null) {
            return;
        }
        // An empty photo path sets a bundled drawable by gender (1 is male, any other value
        // female). The empty-URL display call that follows still goes through ImageLoader with the
        // gender-specific options, so the loader's own handling of empty URIs applies to the view.
        if(user.getPhoto() == null || TextUtils.isEmpty(user.getPhoto())) {
            if(user.getGender()==1){
                iv_photo.setImageResource(R.drawable.man01);
            }else{
                iv_photo.setImageResource(R.drawable.woman01);
            }
            ImageLoader.getInstance().displayImage("", iv_photo, ImageOptions.getInstance().getOptions(user.getGender()));
        } else {
            String url = user.getPhoto();
            // Only relative paths are prefixed. Any value starting with "http", which also covers
            // "https", is used unchanged.
            if (!url.startsWith("http")) {
                url = RequestUrl.FILE_URL + url;
            }

            LogUtil.i("user-->photo:" + url);
            ImageLoader.getInstance().displayImage(url, iv_photo, ImageOptions.getInstance().getOptions(user.getGender()));
        }
    }


    /**
     * 手环信息
     * @param u
     */
    public static void initWristbandInfo(User u) {
        // Nothing is sent unless the band server exists, holds a device and that device reports
        // itself connected; this guard also protects the chained getBong() calls below.
        if(MyApplication.getApplication().bandServer!=null
                &&MyApplication.getApplication().bandServer.getBong()!=null
                &&MyApplication.getApplication().bandServer.getBong().isConnected()){
            // Automatic heart measurement is switched on whenever the band is connected, even when
            // the user profile below is too incomplete to send.
            MyApplication.getApplication().bandServer.getBong().fetchBongManager().setAutoMeasureHeart(true, new ResultCallbackX());

            // The profile is sent only when every field the band needs is present: id, a gender
            // other than -1, height and weight strings, and a non-zero birthday in milliseconds.
            if( u!=null
                    && u.getId()!=null
                    && u.getGender()!=-1
                    && u.getHeight()!=null
                    && u.getWeight()!=null
                    && u.getBirthday()!=0 ) {
                Gender gender;
                if (u.getGender() == 1) {
                    gender = Gender.MALE;
                } else {
                    gender = Gender.FEMALE;
                }
                // Only the birth year is sent. The birthday in milliseconds is formatted as "yyyy"
                // and parsed back to an int, so month and day are dropped.
                String year = DateUtil.longToString(u.getBirthday(), "yyyy");
                // Height is parsed as a float and then truncated, so "175.8" is sent as 175. A
                // height or weight string that is not numeric makes parseFloat throw
                // NumberFormatException.
                MyApplication.getApplication().bandServer.getBong().fetchBongManager().setUserInfo(gender,
                        (int) Float.parseFloat(u.getHeight()), Float.parseFloat(u.getWeight()),
                        Integer.parseInt(year), new ResultCallbackX());
            }
        }
    }


    /**
     * 退出
     */
    public static void outUser(){
        // 友盟别名注销
        new UmengUtil().removeAlias(MyApplication.getApplication(), GlobalInfo.getMainUser().getId());

        // The alias removal above reads the main user's id, so it has to run before
        // initMainUser(null) below clears that user. After the alias, stored users and heart
        // records are wiped, then the global users, preferences and gesture password.
        UserDBManager.deletAllUser();
        HeartDBManager.deletAll();
        GlobalInfo.initCurrentUser(null);
        GlobalInfo.initMainUser(null);
        SPUtil.remove(MyApplication.getApplication(), "doctor_read");
        SPUtil.remove(MyApplication.getApplication(), "current_id");
        GestureStorage.deleteGesturePassword(MyApplication.getApplication());
        SPUtil.remove(MyApplication.getApplication(), "band_sync");
        SPUtil.remove(MyApplication.getApplication(), "band_name");
        SPUtil.remove(MyApplication.getApplication(), "band_mac");
        // The band is stopped and disconnected only if a band server exists; its saved name,
        // address and sync flag are already removed above.
        if(MyApplication.getApplication().bandServer!=null) {
            MyApplication.getApplication().bandServer.stopHeartRate();
            MyApplication.getApplication().bandServer.disconnect();
        }
        // Monitoring preferences are removed last, so the next login starts with whatever defaults
        // their readers use.
        SPUtil.remove(MyApplication.getApplication(),"switch_abnormal_monitoring");
        SPUtil.remove(MyApplication.getApplication(),"band_dynamic_monitoring");
        SPUtil.remove(MyApplication.getApplication(),"band_time_monitoring_type");
        SPUtil.remove(MyApplication.getApplication(),"band_time_monitoring_time");
    }

    /**
     * 返回小于率最大值
     *
     * @param arg
     * @return
     */
    public static float getMaxScore(float[] arg) {
        // The maximum starts at 0, not at the first element, so an empty array or one holding only
        // negative values returns 0.
        float max = 0;
        for (int i = 0; i < arg.length; i++) {
            if (arg[i] > max) {
                max = arg[i];
            }
        }
        return max;
    }

    /**
     * 获得状态
     *
     * @param data
     * @return -1 未知; 0 未病; 1 欲病; 2 已病
     */
    public static int getState(StateData data) {
        // The result starts as 0 (no illness) and is only raised when the score reaches the range.
        int state = 0;  // 0 未病; 1 欲病; 2 已病
        int score = data.getScore();
        // getNear is expected to look like "min-max". For example, "60-80" with score 85 gives 2,
        // score 70 gives 1 and score 50 stays 0. Any other number of parts, such as "60" or
        // "-5-10", gives -1. Parts that are not integers make parseInt throw
        // NumberFormatException.
        String[] near = data.getNear().split("-");
        if (near.length == 2) {
            int min = Integer.parseInt(near[0]);
            int max = Integer.parseInt(near[1]);

            if (score >= min) {
                if (score > max) {
                    // 已病
                    state = 2;
                } else {
                    state = 1;
                }
            }
        } else {
            state = -1;
        }
        return state;
    }

    /**
     * Maps the numeric state from getState to its Chinese label; -1 and any unexpected code both
     * become 未知.
     */
    public static String getStateString(StateData data) {
        String state = "";
        switch (getState(data)) {
            case -1:
                state = "未知";
                break;
            case 0:
                state = "未病";
                break;
            case 1:
                state = "欲病";
                break;
            case 2:
                state = "已病";
                break;
            default:
                state = "未知";
                break;
        }
        return state;
    }



    /**
     * Quality below 2.5 is poor, 4 or above is excellent, and everything in between, such as 3.0,
     * is average.
     */
    public static String sleepQualityName(float sleepQuality) {

        if (sleepQuality < 2.5) {
            return "差";
        } else if (sleepQuality >= 4) {
            return "优秀";
        } else {
            return "一般";
        }
    }

    /**
     * 返回运动状态 下的心率程度
     *
     * @param heart 心率
     * @param gender 性别
     * @param age 年龄
     * @return
     */
    public static boolean isSportHeart(int heart, int gender, int age) {
        // The bounds are 60% and 85% of a maximum heart rate, 205 minus age for gender 1 and 220
        // minus age otherwise, each truncated to an int. For example, gender 1 at age 30 gives 175
        // × 0.60 = 105 and 175 × 0.85 = 148.75, so 148. Heart rates from 105 to 148 inclusive
        // return true.
        int sportMinHeart;
        int sportMaxHeart;
        if (gender == 1) {
            sportMinHeart = (int) ((205 - age) * 0.60);
            sportMaxHeart = (int) ((205 - age) * 0.85);
            if (heart >= sportMinHeart && heart <= sportMaxHeart) {
                return true;
            }
        } else {
            sportMinHeart = (int) ((220 - age) * 0.60);
            sportMaxHeart = (int) ((220 - age) * 0.85);
            if (heart >= sportMinHeart && heart <= sportMaxHeart) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是检测时间 type 0 全部 1白天 2晚上
     */
    public static boolean isInTime(int type) {

        // The current wall-clock time is formatted as "HH:mm" and checked by DateUtil against the
        // window strings.
        long nowTime = System.currentTimeMillis();
        String curTime = DateUtil.longToString(nowTime, "HH:mm");
        LogUtil.i("isInTime-->" + curTime);
        boolean flag;
        // Type 1 is daytime with gaps at 12:00-12:30, 16:30-17:00 and 21:00-21:30. Type 2 is only
        // 0:00-8:00. Any other type, including 0, checks the union of both sets.
        if ( 1 == type) {
            // 8:00-12:00,12:30-16:30,17:00-21:00,21:30-24:00
            flag = DateUtil.isInTimes(curTime, "8:00-12:00", "12:30-16:30", "17:00-21:00", "21:30-24:00");
        } else if( 2 == type) {
            flag = DateUtil.isInTime(curTime, "0:00-8:00");
        } else {
            flag = DateUtil.isInTimes(curTime, "8:00-12:00", "12:30-16:30", "17:00-21:00", "21:30-24:00","0:00-8:00");
        }
        return flag;
    }

    /**
     * 测量心率平均值
     *
     * @param heart
     */
    public static void saveHeartAverage(int heart) {
        // The running daily average, its sample count and the time of its last update live in
        // preferences, so they survive restarts and are shared with getHeartAverage().
        int heartAverage = (int) SPUtil.get(MyApplication.getApplication(), "band_heart_average", 0);  // 心率平率
        int heartAverageNum = (int) SPUtil.get(MyApplication.getApplication(), "band_heart_average_num", 0); // 心率次数

        // The default has to be a long literal, so the returned object can be cast to long.
        long heartAverageTime = (long) SPUtil.get(MyApplication.getApplication(), "band_heart_average_time", 0l); // 记录的时间


        long nowTime = System.currentTimeMillis();
        // A sample on the same day as the last update is folded into the mean using integer
        // division. For example, average 70 over 3 samples plus 80 gives (210 + 80) / 4 = 72, with
        // the .5 dropped. The first sample of a new day resets the average to that sample and the
        // count to 1.
        if (DateUtil.isSameDay(heartAverageTime, nowTime)) {
            // 同一天
            heartAverage = (heartAverage * heartAverageNum + heart) / (heartAverageNum + 1);
            ++heartAverageNum;
        } else {
            // 不在同一天
            heartAverage = heart;
            heartAverageNum = 1;
        }


        // 保存
        SPUtil.put(MyApplication.getApplication(), "band_heart_average", heartAverage);
        SPUtil.put(MyApplication.getApplication(),"band_heart_average_num", heartAverageNum);
        // The time is saved on every call, so the same-day test always compares against the latest
        // sample.
        SPUtil.put(MyApplication.getApplication(), "band_heart_average_time", nowTime);
    }

    /**
     * 返回心率平均值
     */
    public static int getHeartAverage() {
        // Returns 0 until saveHeartAverage has stored a value.
        int heartAverage = (int) SPUtil.get(MyApplication.getApplication(), "band_heart_average", 0);  // 心率平率
        return heartAverage;
    }

    /**
     * 计算心率平均值
     *
     * @param heartHexs
     * @return
     */
    public static int getHeartAverage(List<Byte> heartHexs) {
        int heartAverage;
        // With no samples, the stored daily average from preferences is returned instead.
        if (heartHexs == null ||heartHexs.size() == 0 ) {
            // 数据为空
            heartAverage = getHeartAverage();

        } else {
            int sumHeart = 0;
            for (byte b : heartHexs) {
                LogUtil.i("getHeartAverage-->b: " + b);
                // Masking with 0xFF reads each byte as unsigned, so a raw byte of -106 counts as
                // 150. The mean is truncated by integer division: samples 70, 71 and 73 give 214 /
                // 3 = 71.
                sumHeart += b&0xFF;
            }

            heartAverage = sumHeart / heartHexs.size();
        }
        LogUtil.i("getHeartAverage-->heartAverage: " + heartAverage);
        return heartAverage;
    }

    /**
     * Works like the byte-list version, but masking each short with 0xFF keeps only its low eight
     * bits, so a value of 300 adds 44 to the sum.
     */
    public static int getHeartAverageS(List<Short> heartHexs) {
        int heartAverage;
        if (heartHexs == null ||heartHexs.size() == 0 ) {
            // 数据为空
            heartAverage = getHeartAverage();

        } else {
            int sumHeart = 0;
            for (short b : heartHexs) {
                LogUtil.i("getHeartAverage-->b: " + b);
                sumHeart += b&0xFF;
            }

            heartAverage = sumHeart / heartHexs.size();
        }
        return heartAverage;
    }


    /**
     * 0 偏低 1 正常 2 偏高 -1没有数据
     *
     * @param value
     * @return
     */
    public static int getTemperatureType(float value) {
        int type;
        // A value of zero or below, and NaN, matches none of the ranges and falls through to -1,
        // meaning no data.
        if (value > 0 && value <= TEMPERATURE_LOW) {
            type = 0;
        } else if (value >= TEMPERATURE_HIGH) {
            type = 2;
        } else if (value < TEMPERATURE_HIGH && value > TEMPERATURE_LOW) {
            type = 1;
        } else {
            type = -1;
        }
        return type;
    }


    public static int getGlucometerType(float value, int typeTime) {
        int type;
        // Unknown typeTime values keep these defaults, which are the same bounds as the fasting
        // case.
        float low = 3.6f;
        float high = GLUCOSE_EMPTY_HIGH;

        switch (typeTime) {
            case 0:
                // 空腹
                low = 3.6f;
                high = GLUCOSE_EMPTY_HIGH;
                break;
            case 1:
                // 30 - 60分钟 进餐后
                low = GLUCOSE_HOUR1_LOW;
                high = GLUCOSE_HOUR1_HIGH;
                break;
            case 2:
                // 60 - 120分钟 进餐后
                low = GLUCOSE_HOUR2_LOW;
                high = GLUCOSE_HOUR2_HIGH;
                break;
        }

        // Same classification as getTemperatureType: at or below low is 0, at or above high is 2,
        // strictly between is 1, and zero, negative or NaN is -1. For example, 7.0 one hour after
        // a meal (6.7 to 9.4) gives 1.
        if (value > 0 && value <= low) {
            type = 0;
        } else if (value >= high) {
            type = 2;
        } else if (value < high && value > low) {
            type = 1;
        } else {
            type = -1;
        }
        return type;
    }


    /**
     * BMI = 体重kg / 身高的平方m\2
     * @param weight 体重
     * @param height 身高
     * @return
     */
    public static float getBMI(float weight, float height) {
        // Weight is in kilograms and height in centimetres; the factor 10000 turns cm² into m².
        // For example, 70 kg at 175 cm gives 70 / 30625 × 10000 ≈ 22.86. A height of 0 gives
        // Infinity or NaN rather than an exception.
        float BMI = weight / (height * height) * 10000;
        return BMI;
    }

    /**
     * 体重kg = bmi * 身高的平方m\2
     * @param bmi
     * @param height 身高
     * @return
     */
    public static float getWeight(float bmi, float height) {
        // The inverse of getBMI with the same units. For example, BMI 22.86 at 175 cm gives about
        // 70 kg.
        float weight = height * height * bmi / 10000;
        return weight;
    }
    
    /**
     * 中国人BMI体形标准
     */
    public static String getStature(float BMI) {
    	// The default label covers inputs that match no branch, such as NaN. Otherwise the checks
    	// run from fat down to thin, so 22.86 is 正常 and 24.0 is 过重.
    	String result = "正常";
		 if (BMI >= FAT) {
			 result = "肥胖";
			} else if (BMI >= OVER_WEIGHT && BMI < FAT) {
				result = "过重";
			} else if (BMI > THINNISH && BMI <= OVER_WEIGHT) {
				result = "正常";
			} else if (BMI <= THINNISH) {
				result = "偏瘦";
			}
		 return result;
    }


    /**
     * 获得运动状态
     *
     * @param step 步数
     * @return
     */
    public static String getStepState(long step) {
        // The ranges cover every long value: below 5000, then 5000-7499, 7500-9999, 10000-12500
        // inclusive, and above 12500.
        if (step < 5000) {
            return "静态";
        } else if (step >= 5000 && step < 7500) {
            return "低";
        } else if (step >= 7500 && step < 10000) {
            return "中（较活跃）";
        } else if (step >= 10000 && step <= 12500) {
            return "较高（活跃）";
        } else if (step > 12500) {
            return "高（高度活跃）";
        }

        return "";

    }

    /**
     * 获得好的睡眠时间
     *
     * @param age
     * @return
     */
    public static String getBestSleep(int age) {
        // Ages are matched from oldest down; 60 falls in the 30-60 band, and ages of 0 or below
        // take the final newborn branch.
        if (age > 60) {
            return "5.5-7小时";
        } else if (age <= 60 && age >= 30) {
            return "7小时左右";
        } else if (age <= 29 && age >= 13) {
            return "8小时左右";
        } else if (age <= 12 && age >= 4) {
            return "10~12小时";
        } else if (age <= 3 && age >= 1) {
            return "晚12白2-3";
        } else {
            return "16小时左右";
        }
    }

    public static String[] getCharacteristic(String txt) {
        // Returns null for null or empty text, and also when no known constitution name appears,
        // so callers must check for null.
        if (txt == null || TextUtils.isEmpty(txt)) {
            return null;
        }
        // The slots are fixed: 0 is the type name, 1 the general traits, 2 the body shape, 3 the
        // usual signs, 4 the temperament, 5 the illnesses it tends toward, 6 adaptability, and 7 a
        // plain summary with diet and exercise advice.
        String[] characteristic = new String[8];
        // The names are checked in this order and the first match wins, so text that names several
        // types gets only the earliest one in this chain.
        if (txt.contains("平和质")) {
            characteristic[0] = "平和质";
            characteristic[1] = "阴阳气血调和,以体态适中、面色红润、精力充沛等为主要特征。";
            characteristic[2] = "体形匀称健壮。";
            characteristic[3] = "面色、肤色润泽,头发稠密有光泽,目光有神,鼻色明润,嗅觉通利,唇色红润,不易疲劳,精力充沛,耐受寒热,睡眠良好,胃纳佳,二便正常,舌色淡红,苔薄白,脉和缓有力。";
            characteristic[4] = "性格随和开朗。";
            characteristic[5] = "平素患病较少。";
            characteristic[6] = "对自然环境和社会环境适应能力较强。";
            characteristic[7] = "正常的体质。调节:饮食有节制,不要常吃过冷过热或不干净的食物,粗细粮食要合理搭。";

        } else if (txt.contains("气虚质")) {
            characteristic[0] = "气虚质";
            characteristic[1] = "元气不足,以疲乏、气短、自汗等气虚表现为主要特征。";
            characteristic[2] = "肌肉松软不实。";
            characteristic[3] = "平素语音低弱,气短懒言,容易疲乏,精神不振,易出汗,舌淡红,舌边有齿痕,脉弱。";
            characteristic[4] = "性格内向,不喜冒险。";
            characteristic[5] = "易患感冒、内脏下垂等病;病后康复缓慢。";
            characteristic[6] = "不耐受风、寒、暑、湿邪。";
            characteristic[7] = "肌肉松软,声音低,易出汗,易累,易感冒。调节:多食用具有益气健脾作用的食物,如黄豆、白扁豆、鸡肉等。少食空心菜、生萝卜等。";
        } else if (txt.contains("阳虚质")) {
            characteristic[0] = "阳虚质";
            characteristic[1] = "阳气不足,以畏寒怕冷、手足不温等虚寒表现为主要特征。";
            characteristic[2] = "肌肉松软不实。";
            characteristic[3] = "平素畏冷,手足不温,喜热饮食,精神不振,舌淡胖嫩,脉沉迟。";
            characteristic[4] = "性格多沉静、内向。";
            characteristic[5] = "易患痰饮、肿胀、泄泻等病;感邪易从寒化。";
            characteristic[6] = "耐夏不耐冬;易感风、寒、湿邪。";
            characteristic[7] = "肌肉不健壮,常常感到手脚发凉,衣服比别人穿得多,夏天不喜欢吹空调,喜欢安静,性格多沉静、内向。调节:平时可多食牛肉、羊肉等温阳之品,少食梨、西瓜、荸荠等生冷寒凉食物,少饮绿茶。";
        } else if (txt.contains("阴虚质")) {
            characteristic[0] = "阴虚质";
            characteristic[1] = "阴液亏少,以口燥咽干、手足心热等虚热表现为主要特征。";
            characteristic[2] = "体形偏瘦。";
            characteristic[3] = "手足心热,口燥咽干,鼻微干,喜冷饮,大便干燥,舌红少津,脉细数。";
            characteristic[4] = "性情急躁,外向好动,活泼。";
            characteristic[5] = "易患虚劳、失精、不寐等病;感邪易从热化。";
            characteristic[6] = "耐冬不耐夏;不耐受暑、热、燥邪。";
            characteristic[7] = "体形多瘦长,不耐暑热,常感到眼睛干涩,口干咽燥,总想喝水,皮肤干燥,经常大便干结,容易失眠。调节:多食瘦猪肉、鸭肉、绿豆、冬瓜等甘凉滋润之品,少食羊肉、韭菜、辣椒、葵花子等性温燥烈之品。适合太极拳、太极剑、气功等项目。";
        } else if (txt.contains("痰湿质")) {
            characteristic[0] = "痰湿质";
            characteristic[1] = "痰湿凝聚,以形体肥胖、腹部肥满、口黏苔腻等痰湿表现为主要特征。";
            characteristic[2] = "体形肥胖,腹部肥满松软。";
            characteristic[3] = "面部皮肤油脂较多,多汗且黏,胸闷,痰多,口黏腻或甜,喜食肥甘甜黏,苔腻,脉滑。";
            characteristic[4] = "性格偏温和、稳重,多善于忍耐。";
            characteristic[5] = "易患消渴、中风、胸痹等病。";
            characteristic[6] = "对梅雨季节及湿重环境适应能力差。";
            characteristic[7] = "体形肥胖,腹部肥满而松软。易出汗,且多黏腻。经常感觉脸上有一层油。调节:饮食应以清淡为主,可多食冬瓜等。因体形肥胖,易于困倦,故应根据自己的具体情况循序渐进,长期坚持运动锻炼。";
        } else if (txt.contains("湿热质")) {
            characteristic[0] = "湿热质";
            characteristic[1] = "湿热内蕴,以面垢油光、口苦、苔黄腻等湿热表现为主要特征。";
            characteristic[2] = "形体中等或偏瘦。";
            characteristic[3] = "面垢油光,易生痤疮,口苦口干,身重困倦,大便黏滞不畅或燥结,小便短黄,男性易阴囊潮湿,女性易带下增多,舌质偏红,苔黄腻,脉滑数。";
            characteristic[4] = "容易心烦急躁。";
            characteristic[5] = "易患疮疖、黄疸、热淋等病。";
            characteristic[6] = "对夏末秋初湿热气候,湿重或气温偏高环境较难适应。";
            characteristic[7] = "面部和鼻尖总是油光发亮,脸上易生粉刺,皮肤易瘙痒。常感到口苦、口臭,脾气较急躁。调节:饮食以清淡为主,可多食赤小豆、绿豆、芹菜、黄瓜、藕等甘寒的食物。适合中长跑、游泳、爬山、各种球类、武术等。";
        } else if (txt.contains("血瘀质")) {
            characteristic[0] = "血瘀质";
            characteristic[1] = "血行不畅,以肤色晦黯、舌质紫黯等血瘀表现为主要特征。";
            characteristic[2] = "胖瘦均见。";
            characteristic[3] = "肤色晦黯,色素沉着,容易出现瘀斑,口唇黯淡,舌黯或有瘀点,舌下络脉紫黯或增粗,脉涩。";
            characteristic[4] = "易烦,健忘。";
            characteristic[5] = "易患癥瘕及痛证、血证等。";
            characteristic[6] = "不耐受寒邪。";
            characteristic[7] = "皮肤较粗糙,眼睛里的红丝很多,牙龈易出血。调节:多食山楂、醋、玫瑰花等,少食肥肉等滋腻之品。可参加各种舞蹈、步行健身法、徒手健身操等。";
        } else if (txt.contains("气郁质")) {
            characteristic[0] = "气郁质";
            characteristic[1] = "气机郁滞,以神情抑郁、忧虑脆弱等气郁表现为主要特征。";
            characteristic[2] = "形体瘦者为多。";
            characteristic[3] = "神情抑郁,情感脆弱,烦闷不乐,舌淡红,苔薄白,脉弦。";
            characteristic[4] = "性格内向不稳定、敏感多虑。";
            characteristic[5] = "易患脏躁、梅核气、百合病及郁证等。";
            characteristic[6] = "对精神刺激适应能力较差;不适应阴雨天气。";
            characteristic[7] = "体形偏瘦,常感到闷闷不乐、情绪低沉,常有胸闷,经常无缘无故地叹气,易失眠。调节:多食黄花菜、海带、山楂、玫瑰花等具有行气、解郁、消食、醒神作用的食物。气郁体质的人不要总待在家里,要多参加群众性的体育运动项目。";
        } else if (txt.contains("特禀质")) {
            characteristic[0] = "特禀质";
            characteristic[1] = "先天失常,以生理缺陷、过敏反应等为主要特征。";
            characteristic[2] = "过敏体质者一般无特殊;先天禀赋异常者或有畸形,或有生理缺陷。";
            characteristic[3] = "过敏体质者常见哮喘、风团、咽痒、鼻塞、喷嚏等;患遗传性疾病者有垂直遗传、先天性、家族性特征;患胎传性疾病者具有母体影响胎儿个体生长发育及相关疾病特征。";
            characteristic[4] = "随禀质不同情况各异。";
            characteristic[5] = "过敏体质者易患哮喘、荨麻疹、花粉症及药物过敏等;遗传疾病如血友病、先天愚型等;胎传疾病如五迟(立迟、行迟、发迟、齿迟和语迟)、五软(头软、项软、手足软、肌肉软、口软)、解颅、胎惊、胎痫等。";
            characteristic[6] = "适应能力差,如过敏体质者对易致敏季节适应能力差,易引发宿疾。";
            characteristic[7] = "这是一类体质特殊的人群。其中过敏体质的人易对药物、食物、气味、花粉、季节过敏。调节:多食益气固表的食物,少食荞麦(含致敏物质荞麦荧光素)、蚕豆等。居室宜通风良好。保持室内清洁,被褥、床单要经常洗晒,可防止对尘螨过敏。";
        } else {
            return null;
        }

        return characteristic;
    }

    public static String makeUrl(String urlString) {
        // Same prefix rule as getImageUrl, but a null argument throws NullPointerException here
        // instead of being returned.
        if (!urlString.startsWith("http")) {
            return RequestUrl.FILE_URL + urlString;
        }
        return urlString;
    }

    public static int getHealthScore(String healthState, ArrayList<StateData> stateDatas) {
        // The base score comes from the state label: 100, 90 or 70. Any other label starts from 0.
        double core = 0;
        if ("未病".equals(healthState)) {
            core = 100;
        } else if ("欲病".equals(healthState)) {
            core = 90;
        } else if ("已病".equals(healthState)) {
            core = 70;
        }

        // Each item takes a tenth of its score off the total. For example, 欲病 with scores 20 and
        // 35 gives 90 − 2 − 3.5 = 84.5, which the int cast truncates to 84. The result can go
        // below zero.
        for (StateData s : stateDatas) {
            core -= s.getScore() * 0.1;
        }

        return (int) core;
    }

    public synchronized static String getImageUrl(String url) {
        // A null URL is passed through unchanged. Absolute "http" or "https" URLs are kept, and
        // anything else gets the file server prefix.
        return url == null || url.startsWith("http") ? url:RequestUrl.FILE_URL + url;
    }

    /**
     * The context is not used; the name is always this fixed string.
     */
    public static String getAppName(Context context) {
        return "智慧杏林";
    }
}

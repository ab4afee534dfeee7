/*
 * Builds every server address the app calls from the build's CONFIG_TYPE: getApi and getFileUrl
 * pick a base URL per environment, and the many endpoint constants append fixed paths to that
 * base. Every base passes through local, so setting the zenmevel.server system property sends all
 * of them to one host while keeping each path. All fields are static and are initialized once, top
 * to bottom, when the class is first used. LOCAL_SERVER is read inside local, so it must stay
 * declared above the first field that calls getApi; declared below, it would still be null then
 * and no redirection would happen.
 */
package com.zenmevel.constant;

import com.zenmevel.BuildConfig;
import com.zenmevel.util.LogUtil;

public class RequestUrl
{
    //源头环境
    public static final int CONFIG_TYPE_IN    = 0;
    //外网环境
    public static final int CONFIG_TYPE_OUT   = 1;
    //演示环境
    public static final int CONFIG_TYPE_SHOW  = 2;
    //调试环境
    public static final int CONFIG_TYPE_DEBUG = 3;

    //本机服务器（系统属性 zenmevel.server，如 http://127.0.0.1:18908/）：设置后所有服务器地址都指向它
    public static final String LOCAL_SERVER = System.getProperty("zenmevel.server");

    public static String local(String url) {
        return LOCAL_SERVER == null ? url : url.replaceFirst("^http://[^/]+/", LOCAL_SERVER);
    }

    //APP类型
    public static       int APP_TYPE = BuildConfig.APP_TYPE;

    /**
     * Four labels, one per CONFIG_TYPE value 0 to 3 in the same order; two of them are blank or
     * spaces only.
     */
    public static final String[] APP_ENVI_NAME =
            new String[]{"测试", "", "  ", "调试"};

    //当前连接版本
    public static final int configType = BuildConfig.CONFIG_TYPE;

    public static final String DO = ".do";

    //下载最新版本的地址
    public static final String DOWNLOAD_URL = getApi() + "sizhen" + DO + "?downloadApp";

    /**
     * Like the fields around it, this calls getApi directly instead of reading URL_API. URL_API is
     * declared further down and is still null at this point of initialization, so reading it here
     * would concatenate the text "null".
     */
    public static final String SLEEP_URL = getApi() + "sizhen" + DO + "?sleep";

    //服务统一协议
    public static final String URL_API_USER_PROTOCOL = getApi() + "sizhen" + DO + "?index";
    //APP历史版本地址
    public static final String URL_API_VERSION_HISTORY = getApi() + "sizhen" + DO + "?historyList";

    //文件服务器地址
    public static final String FILE_URL = getFileUrl();

    //接口服务器
    public static final String ZHIKONG_RECORD = "http://portal.example/hsb/AiMainController.do?main" + "&source_type" +
            "=android&source_version=" + "2.3.2";

    //接口服务器2
    public static final String ZHIKONG_RECORD_2 = "http://portal" + ".example/hsb/aiServiceController.do" + "?mobileList&source_type=android&source_version=2.3.2";

    //服务器地址
    public static       String URL_API          = getApi();
    /**
     * Independent of configType: the Yueren base has one fixed host, changed only by
     * zenmevel.server.
     */
    public static       String URL_API_YUEREN   = getApiYueren();
    /**
     * URL_API and URL_API_YUEREN are not final, but each endpoint string is concatenated once at
     * class initialization. Assigning a new value to either one later leaves every constant below
     * pointing at the old base.
     */
    public static final String TEST2            = URL_API + "adviser.getCommentList";
    public static final String API_TOKEN        = URL_API + "auth.getAccessToken";
    //最近几天的健康数据
    public static final String HEALTH_LIST      = URL_API + "sizhen_sport/getdaysdata.do";
    //升级
    public static final String UPDATE           = URL_API + "sizhen_upgrade/upgrade.do";
    //登录
    public static final String LOGIN            = URL_API + "sizhen_tCCustomer/login.do";
    //验证是否有手机注册接口
    public static final String IDCARD           = URL_API + "sizhen_tCCustomer/checkIdCard.do";
    //获取验证码
    public static final String SMS_CODE         = URL_API + "sizhen_tCCustomer/sendMsg.do";
    //头像上传
    public static final String UPLOAD_PHOTO     = URL_API + "sizhen_tCCustomer/uploadImg.do";
    //报告列表
    public static final String REPORT_LIST      = URL_API + "sizhen_report/getReportList.do";
    //报告详情
    public static final String REPORT_DETAIL    = URL_API + "sizhen_report/getReportDetail.do";
    //检查详情
    public static final String REPORT_DETAIL_DATA = URL_API + "sizhen_report/getSimpleReport" + "" +
            "" + "" + "" + ".do";
    //第二次检查详情
    public static final String REPORT_LATER_DETAIL     = URL_API + "sizhen_report/getLatelyReportDetail.do";
    //上传运动健康记录
    public static final String UPLOAD_HEALTH    = URL_API + "sizhen_sport/upload.do";
    //运动数据上传新版
    public static final String UPLOAD_HEALTH2   = URL_API + "sizhen_sport/upload_data.do";
    //好友列表
    public static final String FRIEND_LIST      = URL_API + "sizhen_friend/queryFriend.do";
    //个人资料接口定义
    public static final String USER_SETTING     = URL_API + "sizhen_tCCustomer/update.do";
    //通过手机号获取个人信息
    public static final String USER_SETTING_BY_PHONE = URL_API + "sizhen_tCCustomer/queryByPhone.do";
    //添加好友
    public static final String ADD_FRIEND       = URL_API + "sizhen_friend/addFriend.do";
    //更换手机号
    public static final String PHONE_CHANGE     = URL_API + "sizhen_tCCustomer/updatePhone.do";
    //测试报告中 医生推荐接口
    public static final String DOCTOR_READ      = URL_API + "doctorRead.html.do";
    //隐私中心 可查看私人报告
    public static final String PRIVATE_REPORT_READ   = URL_API + "sizhen_tCCustomer/queryAllow.do";
    //隐私中心 可修改私人报告
    public static final String PRIVATE_REPORT_SET    = URL_API + "sizhen_tCCustomer/setAllow.do";
    //意见反馈
    public static final String FEEDBACK         = URL_API + "sizhen_feedback/add.do";


    /*-------------------------------------------------------------------内部问诊、望诊、检验等接口---------------------------------------------------*/
    //获取检测项list
    public static final String GET_TEST_ITEMS   = URL_API+"sizhen_admin/queryItems.do";
    //面诊
    public static final String TEST_FACE        = URL_API + "sizhen_wangzhen/uploadFaceImg.do";
    //舌诊
    public static final String TEST_TONGUE      = URL_API + "sizhen_Shezhen/uploadTongue.do";
    //闻诊
    public static final String TEST_HEAR        = URL_API + "sizhen_wenzhen/uploadvoice.do";
    //脉诊
    public static final String TEST_HEART       = URL_API + "sizhen_maizhen/maizhen.do";
    //问诊
    public static final String TEST_ASK         = URL_API + "/sizhen_wengzhen/save.do";
    //最终总结论
    public static final String TEST_SIZHEN      = URL_API + "sizhen_report/submitresult.do";
    //当前心率测量
    public static final String CURRENT_HEART    = URL_API + "sizhen_heartRate/sendTo.do";

    //血压1
    public static final String HEALTH_BLOOD = URL_API + "sizhen_blood/save.do";
    //血压图表
    public static final String HEALTH_BLOOD_LIST = URL_API + "sizhen_blood/getonemonthdata.do";
    //获取某天的血压记录
    public static final String HEALTH_BLOOD_DAY_LIST = URL_API + "sizhen_blood/queryOneDayBlood.do";
    //血糖1
    public static final String HEALTH_GLUCOSE   = URL_API + "sizhen_glucose/save.do";
    //血糖图表
    public static final String HEALTH_GLUCOSE_LIST = URL_API + "sizhen_glucose/getonemonthdata.do";
    //获取某天血糖记录
    public static final String HEALTH_GLUCOSE_DAY_LIST = URL_API + "sizhen_glucose/queryOneDayGlucose.do";
    //体温1
    public static final String HEALTH_TEPERATURE = URL_API + "sizhen_temperature/save.do";
    //体温图表
    public static final String HEALTH_TEPERATURE_LIST = URL_API + "sizhen_temperature/getonemonthdata.do";
    //获取某天的体温记录
    public static final String HEALTH_TEPERATURE_DAY_LIST = URL_API + "sizhen_temperature/queryOneDayTemperature.do";
    //体重身高1
    public static final String HEALTH_WEIGHT     = URL_API + "sizhen_weightandheight/save.do";
    //体重身高图表
    public static final String HEALTH_WEIGHT_LIST     = URL_API + "sizhen_weightandheight/getonemonthdata.do";
    //心率1
    public static final String HEALTH_HEART      = URL_API + "sizhen_heartRate/save.do";
    //心率图表
    public static final String HEALTH_HEART_LIST  =  URL_API + "sizhen_heartRate/getonemonthdata.do";
    //获取某天的心率记录
    public static final String HEALTH_HEART_DAY_LIST = URL_API + "sizhen_heartRate/queryOneDayHeartRate.do";
    //睡眠数据上传
    public static final String HEALTH_SLEEP     = URL_API + "sizhen_sleep/save.do";
    /**
     * Read counterpart of HEALTH_SLEEP on the same sizhen_sleep path.
     */
    public static final String HEALTH_SLEEP_LIST = URL_API + "sizhen_sleep/getonemonthdata.do";
    //日常活动
    public static final String HEALTH_ADL       = URL_API + "sizhen_activity/save.do";
    //运动健康数据上传
    public static final String HEALTH_SPORT_HEART = URL_API + "sizhen_sport/save.do";
    //运动健康列表图形
    public static final String HEALTH_SPORT_LIST  = URL_API + "sizhen_sport/getonemonthdata.do";

    //首页消息数量
    public static final String HEALTH_HOME_MSG    = URL_API+ "sizhen_sendmessage/homepagemsg.do";
    //消息列表
    public static final String HEALTH_MSG_LIST    = URL_API+ "sizhen_sendmessage/appgetmessage.do";
    //检查项列表信息
    public static final String HEALTH_CHECK = URL_API+ "sizhen_checkitem/getmodel.do";

    //查看pc报告
    public static final String HEALTH_REPORT_PC = URL_API+ "sizhen_report/getfullreport.do";

    //新增报告列表数据
    public static final String REPORT_LIST_NEW  = URL_API+ "sizhen_report/getapplist.do";

    //查询可绑定设备列表
    public static final String DEVICE_FIND  = URL_API+ "sizhen_device/findDevices.do";
    //添加绑定罩子
    public static final String DEVICE_ADD  = URL_API+ "sizhen_device/add.do";
    //解绑罩子
    public static final String DEVICE_REMOVE  = URL_API+ "sizhen_device/remove.do";
    //微信支付订单查询
    public static final String WX_PAY_SEARCH  = URL_API+ "sizhen_weixin/orderquery.do";
    //购买总结报告
    public static final String WX_PAY_ORDER  = URL_API+ "sizhen_weixin/pay.do";
    /*-------------------------------------------------------------------问诊接口---------------------------------------------------*/
    //微信拉取检验报告
    public static final String YUEREN_CT_ID = URL_API_YUEREN+"yrjk/addslip";
    //微信健康咨询
    public static final String YUEREN_ASK = URL_API_YUEREN+"yrjk/xngiveproblem";

    /**
     * Returns the API base for configType, already passed through local. It runs five times while
     * the class initializes (the four query URLs and URL_API), and every call logs configType.
     */
    public static final String getApi()
    {
        // Fallback for any configType outside 0 to 3; it is the same address as the
        // CONFIG_TYPE_SHOW case.
        String url = "http://192.168.11.153:88/hsb/";
        LogUtil.i("SleepMapActiivty-->configType-->"+configType);
        // Every API base here ends in hsb/, and the endpoint paths are appended directly after it.
        switch (configType)
        {
            case RequestUrl.CONFIG_TYPE_IN:
                url = "http://192.168.50.145:8088/hsb/";
                break;
            case RequestUrl.CONFIG_TYPE_OUT:
                url = "http://203.0.113.10:8888/hsb/";
                break;
            case RequestUrl.CONFIG_TYPE_SHOW:
                url = "http://192.168.11.153:88/hsb/";
                break;
            case RequestUrl.CONFIG_TYPE_DEBUG:
                url = "http://192.168.11.136:8080/hsb/";
                break;
        }

        // Redirection comes after the environment choice, so zenmevel.server overrides every
        // environment alike.
        return local(url);
    }

    public static final String getApiYueren()
    {
        return local("http://203.0.113.20:5000/");
    }

    /**
     * Picks the base for stored files by configType like getApi, but without the hsb/ segment.
     * Only the SHOW case and the fallback add SIZHENIMG/, and CONFIG_TYPE_OUT shares host and port
     * with its API base. The result is computed once into FILE_URL.
     */
    public static final String getFileUrl()
    {
        String url = "http://192.168.11.153:88/SIZHENIMG/";
        switch (configType)
        {
            case RequestUrl.CONFIG_TYPE_IN:
                url = "http://192.168.50.145:18080/";
                break;
            case RequestUrl.CONFIG_TYPE_OUT:
                url = "http://203.0.113.10:8888/";
                break;
            case RequestUrl.CONFIG_TYPE_SHOW:
                url = "http://192.168.11.153:88/SIZHENIMG/";
                break;
            case RequestUrl.CONFIG_TYPE_DEBUG:
                url = "http://192.168.11.136:8080/";
                break;
        }

        // As in getApi, the zenmevel.server override applies after the switch.
        return local(url);
    }
}

package com.zenmevel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenmevel.patient.changchun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "changchunPatient";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "2.3.2";
  public static final Integer APP_TYPE = 1;
  public static final Integer CONFIG_TYPE = 1;
  public static final String APP_NAME = "智慧杏林";
  public static final String BASE_SERVER_API_YUEREN = "http://203.0.113.10:5000/";
  public static final String BASE_SERVER_MAIN_URL = "http://203.0.113.20:8908/app/#/patient/patient_home";
  public static final String BASE_SERVER_RECORD_URL = "http://health-records.example/hsb/AiMainController.do?main&source_type=android&source_version=2.3.2";
  public static final String BASE_SERVER_RECORD_URL_2 = "http://health-records.example/hsb/aiServiceController.do?mobileList&source_type=android&source_version=2.3.2";
  public static final String BASE_SERVER_URL_DEBUG = "http://192.168.11.136:8080/hsb/";
  public static final String BASE_SERVER_URL_DEBUG_IMG = "http://192.168.11.136:8080/";
  public static final String BASE_SERVER_URL_OUT = "http://203.0.113.20:8888/hsb/";
  public static final String BASE_SERVER_URL_OUT_IMG = "http://203.0.113.20:8888/";
  public static final String BASE_SERVER_URL_SHOW = "http://192.168.11.153:88/hsb/";
  public static final String BASE_SERVER_URL_SHOW_IMG = "http://192.168.11.153:88/SIZHENIMG/";
  public static final String BASE_SERVER_URL_TEST = "http://192.168.50.145:8088/hsb/";
  public static final String BASE_SERVER_URL_TEST_IMG = "http://192.168.50.145:18080/";
  public static final String CREAT_TIME = "201911250954";
}

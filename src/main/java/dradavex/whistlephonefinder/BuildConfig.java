package dradavex.whistlephonefinder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dradavex.whistlephonefinder";
  public static final String BUILD_TYPE = "release";
  public static final String FACEBOOK_LOGIN_PROTOCOL_SCHEME = "fbYOUR_FACEBOOK_APP_ID";
  public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
  public static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
  public static final String REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID";
  public static final String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
  public static final String NATIVE_ID = "YOUR_NATIVE_AD_UNIT_ID";
  public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
  public static final String LICENSE_KEY = "MII....";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.6.3";
  public static final String OTHER_APP_STORE = "market://developer?id=Example+Developer";
  public static final String OTHER_APP_URI = "http://play.google.com/store/apps/developer?id=Example+Developer";
  public static final String PLAY_APP_STORE = "market://details?id=";
  public static final String PLAY_APP_URI = "http://play.google.com/store/apps/details?id=";
  public static final String SEND_ERROR_EMAIL = "support@app.example";
  public static final String SEND_ERROR_TITLE = "%s - [%s][%d][%s][%s][%s][%s]";
  public static final String PRIVACY_URI = "http://app.example/privacy.html";
  public static final String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
  public static final String YANDEX_METRICA_API_KEY = "YOUR_YANDEX_METRICA_API_KEY";
}

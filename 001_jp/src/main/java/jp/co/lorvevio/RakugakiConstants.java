package jp.co.lorvevio;

/**
 * RakugakiConstants is a Object.<br>
 * In this Object all Project uses Constants are described.<br>
 */
public class RakugakiConstants {
    public static final float ROTATE_0 = 0.0f;
    public static final float ROTATE_90 = 90.0f;
    public static final float ROTATE_180 = 180.0f;
    public static final float ROTATE_270 = 270.0f;
    /** Ad Maker Site Id. **/
    public static final String AD_SITID = "YOUR_SITE_ID";
    /** Ad Maker Zone Id. **/
    public static final String AD_ZONEID = "YOUR_ZONE_ID";
    /** Ad Maker URL. **/
    public static final String AD_URL = "http://images.ad-maker.info/apps/YOUR_APP_ID.html";
}

package jp.co.lorvevio.util;

import android.graphics.Typeface;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.lorvevio.R;
import jp.co.lorvevio.android.rakugaki.vo.DlFont;
import jp.co.lorvevio.android.rakugaki.vo.Font;
import jp.co.lorvevio.android.rakugaki.vo.SystemFont;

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
    /** The text fonts: the system font first, then the fonts that the font server serves. */
    public static final List<Font> FONT_LIST = Collections.unmodifiableList(Arrays.<Font>asList(
            new SystemFont(R.drawable.fontname_sysytemfont, Typeface.DEFAULT),
            new DlFont(R.drawable.fontname_apj, "font_apj", "apj.ttf", "740KB"),
            new DlFont(R.drawable.fontname_mikachan, "font_mikachan", "mikachan.ttf", "740KB"),
            new DlFont(R.drawable.fontname_ohisamafont, "font_ohisama", "ohisamafont.ttf", "740KB")));
    /** Longest user message of a tweet, before the app's hashtag is added. */
    public static final int TWEET_MAX_SIZE = 140;
}

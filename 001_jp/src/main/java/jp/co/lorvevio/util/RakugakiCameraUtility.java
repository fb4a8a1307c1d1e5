/*
 * Static helpers for the app, sharing no state except one private SharedPreferences file. That
 * file keeps boolean and string flags. Other helpers start the billing service's restore action
 * and build a dialog that offers it, build an Intent for the stamp store page, and decode bitmaps
 * at a width and recycle them. The rest check the network, parse query strings, trim text, give
 * angles, display size and the memory class, and format times. Three methods, for free storage
 * space, an exit dialog and ad settings, are instance methods and need an object. Each flag setter
 * writes with commit, so it returns after the write together with its success.
 */
package jp.co.lorvevio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.lorvevio.R;
import jp.co.lorvevio.WebViewActivity;
import jp.co.lorvevio.android.rakugaki.billing.BillingService;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.nobot.libAdMaker.libAdMaker;

public final class RakugakiCameraUtility {
    /** Preferences of the app's own flags. */
    private static final String PREFERENCES = "rakugaki_camera";
    private static final String KEY_HAS_DONE_INIT = "has_done_init";
    private static final String KEY_THUMBNAIL_VISIBLE = "thumbnail_visible";
    private static final String KEY_LATEST_NEWS_ID = "latest_news_id";
    private static final String KEY_HAS_GOT_PURCHASED_PRODUCT_INFO = "has_got_purchased_product_info";
    /** The stamp store's page. */
    private static final String STAMP_BILLING_PAGE_URL = "https://www.stamp-webview.example/store/";
    /** Fixed-width time format, so that its text sorts in time order. */
    private static final String YMDHMS = "yyyy/MM/dd HH:mm:ss";

    /**
     * Every flag shares this one file, opened in MODE_PRIVATE so that it is private to the app.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously and returns true only when the value was stored.
     */
    private static boolean putBoolean(Context context, String key, boolean value) {
        return preferences(context).edit().putBoolean(key, value).commit();
    }

    /** Whether the first-run initialisation has been done. */
    public static boolean hasDoneInit(Context context) {
        // False until changeHasDoneInitFlag(context, true) has been stored.
        return preferences(context).getBoolean(KEY_HAS_DONE_INIT, false);
    }

    public static boolean changeHasDoneInitFlag(Context context, boolean done) {
        return putBoolean(context, KEY_HAS_DONE_INIT, done);
    }

    /** Whether the start screen shows the newest pictures as thumbnails. */
    public static boolean isThumbnailVisible(Context context) {
        // Defaults to true when nothing has been stored.
        return preferences(context).getBoolean(KEY_THUMBNAIL_VISIBLE, true);
    }

    public static boolean changeThumbnailVisibility(Context context, boolean visible) {
        return putBoolean(context, KEY_THUMBNAIL_VISIBLE, visible);
    }

    /** Whether the purchase history has been read from Google Play. */
    public static boolean hasGotPurchasedProductInfo(Context context) {
        // False until changePurchasedProductInfoFlag stores true.
        return preferences(context).getBoolean(KEY_HAS_GOT_PURCHASED_PRODUCT_INFO, false);
    }

    public static boolean changePurchasedProductInfoFlag(Context context, boolean got) {
        return putBoolean(context, KEY_HAS_GOT_PURCHASED_PRODUCT_INFO, got);
    }

    /** Asks BillingService to read the purchase history from Google Play. */
    public static void getProductInfo(Context context) {
        // An explicit Intent to BillingService that carries its restore action; the service itself
        // does the work.
        Intent intent = new Intent(context, BillingService.class);
        intent.setAction(BillingService.ACTION_RESTORE_TRANSACTIONS);
        context.startService(intent);
    }

    /** Tells that the purchase history is not read yet and offers to read it. */
    public static AlertDialog createNotHavePurchaseHistoryDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.I005);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getProductInfo(activity.getApplicationContext());
            }
        });
        // A null listener makes Cancel only close the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /** The Intent that opens the stamp store's page. */
    public static Intent createStampBillingPage(Context context) throws RakugakiException {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The page address goes through BaseConnection.toServerUrl, and any RakugakiException from
        // it passes straight to the caller.
        intent.putExtra(WebViewActivity.EXTRA_URL_TO_LOAD,
                BaseConnection.toServerUrl(STAMP_BILLING_PAGE_URL));
        return intent;
    }

    public static String getLatestNewsId(Context context) {
        // Returns "0" until saveLatestNewsId stores an ID; IDs are kept as strings.
        return preferences(context).getString(KEY_LATEST_NEWS_ID, "0");
    }

    public static boolean saveLatestNewsId(Context context, String newsId) {
        return preferences(context).edit().putString(KEY_LATEST_NEWS_ID, newsId).commit();
    }

    public static boolean isJapaneseSetting() {
        // Only the language codes are compared, so any Japanese locale counts, whatever its
        // country.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static List<ResolveInfo> getAppInfo(Context context, Intent intent) {
        // Flags 0 apply no extra filter; an empty list means that no activity handles the intent.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Decodes a picture scaled to the given width; a height below zero keeps the aspect ratio.
     * Null when the file cannot be decoded.
     */
    public static Bitmap getResizedBitmap(String path, int width, double height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size. When the file cannot be read, outWidth and
        // outHeight are not positive and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // The sample size is the whole-number ratio of source width to target width. A
        // 4000-pixel-wide file for width 1000 gives 4, and a file narrower than the target gives
        // 1.
        options.inSampleSize = Math.max(1, options.outWidth / width);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // A negative height keeps the aspect ratio: a 1000×750 decode at width 800 gives 750 × 800
        // / 1000 = 600. The product is taken in long so that large sizes do not overflow int, and
        // the result is at least 1. Any other height is truncated to int.
        int newHeight = height < 0
                ? (int) Math.max(1, (long) decoded.getHeight() * width / decoded.getWidth())
                : (int) height;
        Bitmap resized = Bitmap.createScaledBitmap(decoded, width, newHeight, true);
        // createScaledBitmap can return its input when the size already matches, so the decoded
        // bitmap is recycled only when a new one was made.
        if (resized != decoded) {
            decoded.recycle();
        }
        return resized;
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(type);
        // No NetworkInfo for that type counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isConnected3G(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            clearBitmap(bitmap);
        }
    }

    public static void clearBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so recycleBitmaps accepts null entries
        // and repeated calls.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Strips leading and trailing blanks, the ideographic space included. */
    public static String trim(String text) {
        // Only the ends are stripped: "  a b  " becomes "a b", and inner blanks stay.
        return text.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
    }

    /** The angle in degrees of the line from (centerX, centerY) to (x, y). */
    public static float getDegreeFromCoordinate(float x, float y, float centerX, float centerY) {
        // atan2 gives -180 to 180 degrees: (1, 1) around (0, 0) gives 45, and (-1, 0) gives 180.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** The display's height or width in pixels. */
    public static int getDisplaySize(Context context, boolean isHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return isHeight ? metrics.heightPixels : metrics.widthPixels;
    }

    public static int getMemoryClass(Context context) {
        // The per-app heap limit, in megabytes.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
    }

    /** The query parameters of a URL, decoded, as Strings. */
    public static Bundle parameterToBundle(String url) {
        Bundle bundle = new Bundle();
        int start = url.indexOf('?');
        // A URL with no "?" gives an empty Bundle.
        if (start < 0) {
            return bundle;
        }
        // The query ends at the first "#" after "?", or else at the end of the text. Example:
        // "p?x=1&y=a%20b&z#top" gives x "1", y "a b" and z "".
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            // Empty pieces from "&&" or a trailing "&" are skipped, and a repeated key keeps its
            // last value because putString replaces.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                bundle.putString(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard Java charset, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return bundle;
    }

    public static Object getParameter(Bundle bundle, String key, Object defaultValue) {
        // containsKey decides, so a key stored with a null value returns null, not the default.
        return bundle.containsKey(key) ? bundle.get(key) : defaultValue;
    }

    /** The app's label and version, as the common library's info dialog shows them. */
    public static String getAppNameAndVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            // Joins the label, " ver" and versionName: label "Cam" with version "2.1" gives "Cam
            // ver2.1". Without the package info, only the label is returned.
            return context.getString(context.getApplicationInfo().labelRes) + " ver"
                    + manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(context.getApplicationInfo().labelRes);
        }
    }

    public static String formatToYMDHMS(long milliseconds) {
        // Locale.US keeps the digits ASCII, and the default time zone applies. A new formatter is
        // made on each call rather than shared.
        return new SimpleDateFormat(YMDHMS, Locale.US).format(new Date(milliseconds));
    }

    public static String getCurrentTimeYMDHMS() {
        return formatToYMDHMS(System.currentTimeMillis());
    }

    public boolean overSDCapacity(){
        //SDカードのパス取得
        String mountPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        StatFs fs = new StatFs(mountPath);

        long blockSize = fs.getBlockSize();
        long availBlockCnt = fs.getAvailableBlocks();

        // Free bytes are block size times available blocks, computed in long; the result is true
        // only when that is zero or less.
        return blockSize * availBlockCnt <= 0;
    }

    public void showExitAlert(
            final Activity act, int msg, int btnMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.title);
        builder.setMessage(msg);
        builder.setNeutralButton(
                btnMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // The neutral button finishes the given activity.
                        act.finish();
                    }
                });
        builder.create();
        builder.show();
    }

    public void advert(libAdMaker AdMaker) {
        // Copies the site ID, zone ID and page address from RakugakiConstants into the given ad
        // object.
        AdMaker.siteId = RakugakiConstants.AD_SITID;
        AdMaker.zoneId = RakugakiConstants.AD_ZONEID;
        AdMaker.setUrl(RakugakiConstants.AD_URL);
    }
}

/*
 * Turns a category, a screen name and detail strings into one Google Analytics event, and tells
 * whether the running app is debuggable. trackEvent maps the category to a fixed action, joins the
 * screen name and details into a label, replaces any null piece with the text "NULL", and sends
 * the event with a value of 1. The activity base classes call isDebuggable before each tracking
 * step and skip tracking when it returns true.
 */
package jp.co.lorvevio.android.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;

/**
 * 計測ユーティリティ.
 */
final class AnalyticsUtility {

    private static final String TAG = AnalyticsUtility.class.getSimpleName();

    /**
     * インスタンス生成禁止.
     */
    private AnalyticsUtility() {
    }

    /**
     * GoogleAnalyticsに</br>
     * イベントを追加します。</br>
     * 
     * @param tracker
     * @param category
     * @param screenName
     * @param args
     */
    static void trackEvent(GoogleAnalyticsTracker tracker, String category,
            String screenName, String... args) {
        // A null tracker makes the call a no-op, so no event is queued.
        if (tracker != null) {
            final String ctg = convertToStringIfNull(category);
            // The action is derived from the already converted category, so a null category sends
            // "NULL" as both category and action.
            final String action = makeAction(ctg);
            final String label = makeLabel(screenName, args);
            // Example: category "Button", screen "officialRakugaki" and args "Pen", "Red" send
            // action "Clicked" and label "officialRakugaki_Pen_Red".
            tracker.trackEvent(ctg, action, label, 1);
        }
    }

    /**
     * カテゴリに対応するアクションを返します。
     * 
     * @param category
     * @return アクション。該当しない場合は"NULL"
     */
    private static String makeAction(String category) {
        final String result;
        if (AnalyticsConstants.CATEGORY_BUTTON.equals(category)) {
            result = AnalyticsConstants.ACTION_CLICKED;
        } else if (AnalyticsConstants.CATEGORY_VIEW.equals(category)) {
            result = AnalyticsConstants.ACTION_TOUCHED;
        } else if (AnalyticsConstants.CATEGORY_MENU.equals(category)) {
            result = AnalyticsConstants.ACTION_SELECTED;
        } else {
            // Any other category, such as an object name like "Pen", maps to the action "NULL".
            result = "NULL";
        }
        return result;
    }

    /**
     * スクリーン名と詳細を区切り文字で連結したラベルを作成します。
     * 
     * @param screenName
     * @param args
     * @return ラベル
     */
    private static String makeLabel(String screenName, String... args) {
        final StringBuffer label = new StringBuffer(
                convertToStringIfNull(screenName));
        for (int i = 0; i < args.length; i++) {
            // The separator goes before each detail, so n details add n separators, and with no
            // args the label is the screen name alone.
            label.append(AnalyticsConstants.LABEL_SEPARATOR);
            label.append(convertToStringIfNull(args[i]));
        }
        return label.toString();
    }

    /**
     * nullの場合は文字列"NULL"に変換します。
     * 
     * @param target
     * @return 変換後の文字列
     */
    private static String convertToStringIfNull(String target) {
        final String result;
        if (Utility.isNull(target)) {
            result = "NULL";
        } else {
            result = target;
        }
        return result;
    }

    /**
     * デバッガビリティを取得します。</br>
     * デバッガビリティとは、アプリケーションが実行時にデバッグ可能か否かを指します。</br>
     * 
     * @param context
     * @return result true: Debuggable. false: not Debuggable.
     */
    public static boolean isDebuggable(Context context) {
        Log.d(TAG, "\u30c7\u30d0\u30b0\u30e2\u30fc\u30c9\u304b\u5224\u5b9a\u3057\u307e\u3059");
        boolean result = false;
        final PackageManager manager = context.getPackageManager();
        try {
            final ApplicationInfo appInfo = manager.getApplicationInfo(
                    context.getPackageName(), 0);
            // Only the FLAG_DEBUGGABLE bit of the application flags decides the result.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                result = true;
            }
        } catch (NameNotFoundException e) {
            // パッケージが見つからない場合はデバッグ不可として扱う
        }
        Log.d(TAG, "result:" + result);
        return result;
    }
}

/*
 * Activity base class that records analytics only when the app is not debuggable. onCreate takes
 * the shared tracker, raises the session manager's activity count and logs a page view; onPause
 * dispatches queued hits; onDestroy lowers the count again. Subclasses send events through
 * trackEvent.
 */
package jp.co.lorvevio.android.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Googleアナリティクス用Activity<br>
 * ActivityからGoogleアナリティクスに必要な計測を行う場合はこのクラスを参照すること。<br>
 */
public class GoogleAnalyticsActivity extends Activity {

    /** GoogleAnalyticsTracker */
    private GoogleAnalyticsTracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())) {
            mTracker = GoogleAnalyticsTracker.getInstance();
            // Each increment here is matched by the decrement in onDestroy, which runs under the
            // same debuggable check.
            GoogleAnalyticsSessionManager.getInstance(getApplication())
                    .incrementActivityCount();
            // getClass() gives the runtime subclass, so each screen is logged under its own class
            // name.
            mTracker.trackPageView(getClass().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())) {
            GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())) {
            // Dispatching on every pause sends the queued page view and events before the activity
            // leaves the foreground.
            mTracker.dispatch();
        }
    }

    /**
     * GoogleAnalyticsにイベントを追加します。</br>
     * 
     * @param category
     * @param action
     * @param label
     * @param val
     */
    @Deprecated
    protected void trackEvent(String category, String action, String label,
            int val) {
        // Unlike the varargs form, this passes all four values through unchanged, with no action
        // mapping and no "NULL" substitution.
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())
                && mTracker != null) {
            mTracker.trackEvent(category, action, label, val);
        }
    }

    /**
     * GoogleAnalyticsにイベントを追加します。</br>
     * 基本的にこのメソッドを利用するようにしてください。</br>
     * 
     * @param category
     *            対象とするイベントのオブジェクト名を指定してください。 eg. ペンを押した場合：Pen。
     * @param screenName
     *            対象とするイベントがあるスクリーンの名前。ActivityがofficialRakugakiなら"officialRakugaki"
     * @param args
     *            詳細
     */
    protected final void trackEvent(String category, String screenName,
            String... args) {
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())) {
            AnalyticsUtility.trackEvent(mTracker, category, screenName, args);
        }
    }

}

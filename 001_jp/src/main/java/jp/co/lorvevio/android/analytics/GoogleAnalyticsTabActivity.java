/*
 * TabActivity counterpart of GoogleAnalyticsActivity with the same lifecycle tracking. When the
 * app is not debuggable, onCreate obtains the shared tracker, counts the activity in the session
 * manager and logs a page view; onPause sends queued hits; onDestroy uncounts the activity. The
 * varargs trackEvent builds category, action and label through AnalyticsUtility.
 */
package jp.co.lorvevio.android.analytics;

import android.app.TabActivity;
import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Googleアナリティクス用TabActivity<br>
 * TabActivityからGoogleアナリティクスに必要な計測を行う場合はこのクラスを参照すること。<br>
 * 
 * @see GoogleAnalyticsActivity
 */
public class GoogleAnalyticsTabActivity extends TabActivity {

    /** GoogleAnalyticsTracker */
    private GoogleAnalyticsTracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())) {
            mTracker = GoogleAnalyticsTracker.getInstance();
            // The count raised here is lowered in onDestroy under the same check, keeping the two
            // paired.
            GoogleAnalyticsSessionManager.getInstance(getApplication())
                    .incrementActivityCount();
            // The page view is named after the runtime subclass, not this base class.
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
            // mTracker is set in onCreate under the same condition, so it is non-null whenever
            // this line runs.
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
        if (!AnalyticsUtility.isDebuggable(getApplicationContext())
                && mTracker != null) {
            // Values go to the tracker as given, without the action mapping or null handling of
            // the varargs form.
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

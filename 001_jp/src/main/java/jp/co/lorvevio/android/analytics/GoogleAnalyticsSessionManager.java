/*
 * Counts live activities to keep one analytics session for the app: the count going from zero to
 * one starts a tracker session, and going back to zero stops it, so each increment needs a
 * matching decrement.
 */
package jp.co.lorvevio.android.analytics;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Keeps one analytics session for the whole app: it starts with the first live activity
 * and stops after the last.
 */
public class GoogleAnalyticsSessionManager {

    /** Analytics account of the app. */
    private static final String ACCOUNT_ID = "UA-00000000-0";

    /** Seconds between automatic dispatches. */
    private static final int DISPATCH_INTERVAL = 20;

    /**
     * Set by the first getInstance(Application) call; the no-argument getInstance returns null
     * until then.
     */
    private static GoogleAnalyticsSessionManager sInstance;

    private final Application mApplication;
    private int mActivityCount = 0;

    private GoogleAnalyticsSessionManager(Application application) {
        mApplication = application;
    }

    public static synchronized GoogleAnalyticsSessionManager getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsSessionManager(application);
        }
        return sInstance;
    }

    public static synchronized GoogleAnalyticsSessionManager getInstance() {
        return sInstance;
    }

    public synchronized void incrementActivityCount() {
        if (mActivityCount == 0) {
            GoogleAnalyticsTracker.getInstance().startNewSession(ACCOUNT_ID, DISPATCH_INTERVAL,
                    mApplication);
        }
        mActivityCount++;
    }

    public synchronized void decrementActivityCount() {
        // The count is held at zero, so an extra decrement cannot go negative, but it does call
        // stopSession again.
        mActivityCount = Math.max(0, mActivityCount - 1);
        if (mActivityCount == 0) {
            GoogleAnalyticsTracker.getInstance().stopSession();
        }
    }
}

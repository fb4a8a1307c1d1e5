/*
 * Stand-in for the Google Analytics SDK v1 tracker (not served by Maven Central).
 * It keeps the session and the queued page views and events in memory and sends nothing:
 * dispatch() only empties the queue. Members: those that the app calls.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;
    private final List<String> queue = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        startNewSession(accountId, context);
    }

    public synchronized void stopSession() {
        accountId = null;
    }

    public synchronized void trackPageView(String page) {
        if (accountId != null) {
            queue.add("page:" + page);
        }
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        if (category == null || action == null) {
            throw new IllegalArgumentException("category and action must not be null");
        }
        if (accountId != null) {
            queue.add("event:" + category + "/" + action + "/" + label + "/" + value);
        }
    }

    /** Sends the queued hits; this stand-in drops them. */
    public synchronized boolean dispatch() {
        if (accountId == null) {
            return false;
        }
        queue.clear();
        return true;
    }
}

/*
 * Stand-in for com.facebook.android.FacebookError of the old Facebook Android SDK (not served by
 * Maven Central): an error answer of the server, with its type (e.g. OAuthException).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private final String mErrorType;

    public FacebookError(String message, String errorType) {
        super(message);
        mErrorType = errorType;
    }

    public String getErrorType() {
        return mErrorType;
    }
}

/*
 * Stand-in for com.facebook.android.DialogError of the old Facebook Android SDK (not served by
 * Maven Central): the sign-in could not reach its server.
 */
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}

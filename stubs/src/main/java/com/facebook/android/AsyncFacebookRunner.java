/*
 * Stand-in for com.facebook.android.AsyncFacebookRunner of the old Facebook Android SDK (not
 * served by Maven Central): runs a Graph request on its own thread and reports to a
 * RequestListener from there. Members: those that the app calls.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AsyncFacebookRunner {

    static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    /** Sends the parameters, the token and the method to the Graph path as a multipart POST. */
    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                parameters.putString("format", "json");
                parameters.putString("method", httpMethod);
                if (mFacebook.getAccessToken() != null) {
                    parameters.putString("access_token", mFacebook.getAccessToken());
                }
                try {
                    String response = Util.openUrl(
                            Util.toServerUrl(GRAPH_BASE_URL + graphPath), parameters);
                    listener.onComplete(response, state);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, state);
                } catch (IOException e) {
                    listener.onIOException(e, state);
                }
            }
        }.start();
    }

    public interface RequestListener {

        /** The response body; an error answer too (Util.parseJson tells it). */
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        /** The path does not exist at the server. */
        void onFileNotFoundException(FileNotFoundException e, Object state);
    }
}

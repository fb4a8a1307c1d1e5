/*
 * Adapts the Facebook runner's RequestListener to FeedRequestListener. Each callback is re-posted
 * through a Handler on the main Looper, so listener methods run on the UI thread in posting order.
 * onComplete first parses the response on the calling thread to choose which of three listener
 * methods gets it. Only onComplete, onIOException and onFileNotFoundException are forwarded.
 */
package jp.co.lorvevio.android.snslibrary.listener;

import android.os.Handler;
import android.os.Looper;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;

import jp.co.lorvevio.android.snslibrary.exception.FbAuthException;
import jp.co.lorvevio.android.snslibrary.exception.FbException;

/**
 * Takes the runner's callbacks from its worker thread and hands them to a FeedRequestListener on
 * the UI thread. An error answer in the response body becomes onAuthException (OAuthException:
 * sign-in missing or expired) or onError.
 */
public class MyRequestListener implements AsyncFacebookRunner.RequestListener {

    private final FeedRequestListener mListener;

    /**
     * Bound to the main Looper at construction, so an instance can be created on any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MyRequestListener(FeedRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onComplete(final String response, final Object state) {
        FbException error = null;
        FbAuthException authError = null;
        try {
            // Only thrown exceptions matter here. The parsed result is discarded, and the listener
            // receives the raw response string.
            Util.parseJson(response);
        } catch (FacebookError e) {
            // For example, an error body of type OAuthException goes to onAuthException, which
            // gets no state. Any other error type, or text that is not JSON, goes to onError with
            // the state.
            if ("OAuthException".equals(e.getErrorType())) {
                authError = new FbAuthException(e.getMessage());
            } else {
                error = new FbException(e.getMessage(), e);
            }
        } catch (JSONException e) {
            error = new FbException(e.getMessage(), e);
        }
        // Final copies of the two results, because the anonymous Runnable can only capture final
        // locals.
        final FbException fbError = error;
        final FbAuthException fbAuthError = authError;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fbAuthError != null) {
                    mListener.onAuthException(fbAuthError);
                } else if (fbError != null) {
                    mListener.onError(fbError, state);
                } else {
                    mListener.onComplete(response, state);
                }
            }
        });
    }

    @Override
    public void onIOException(final IOException e, final Object state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onIOException(e, state);
            }
        });
    }

    @Override
    public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFileNotFoundException(e, state);
            }
        });
    }
}

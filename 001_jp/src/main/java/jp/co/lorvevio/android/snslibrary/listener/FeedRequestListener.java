/*
 * Callback for a post, with one method per outcome; all but onAuthException also receive the state
 * object passed along with the request.
 */
package jp.co.lorvevio.android.snslibrary.listener;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.lorvevio.android.snslibrary.exception.FbAuthException;
import jp.co.lorvevio.android.snslibrary.exception.FbException;

/** Result of FacebookManager.feed, called on the UI thread. */
public interface FeedRequestListener {

    void onComplete(String response, Object state);

    void onIOException(IOException e, Object state);

    void onFileNotFoundException(FileNotFoundException e, Object state);

    void onError(FbException e, Object state);

    /**
     * With no state argument, an auth failure cannot be tied back to its request.
     */
    void onAuthException(FbAuthException e);
}

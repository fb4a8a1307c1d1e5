/*
 * Callback with four outcomes: completion, an auth exception, a missing file, or another
 * TwException; none of them carries a request state.
 */
package jp.co.lorvevio.android.snslibrary.listener;

import java.io.FileNotFoundException;

import jp.co.lorvevio.android.snslibrary.exception.TwAuthException;
import jp.co.lorvevio.android.snslibrary.exception.TwException;

/** Result of TwitterManager.tweet, called through the caller's Handler. */
public interface TweetRequestListener {

    void onComplete();

    void onAuthExceoption(TwAuthException e);

    void onFileNotFoundException(FileNotFoundException e);

    void onError(TwException e);
}

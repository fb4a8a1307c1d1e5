/*
 * Checked exception holding a message and, optionally, the cause; TweetRequestListener reports it
 * through onAuthExceoption.
 */
package jp.co.lorvevio.android.snslibrary.exception;

public class TwAuthException extends Exception {

    public TwAuthException(String message) {
        super(message);
    }

    public TwAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception with a message only; TweetRequestListener reports it through onError.
 */
package jp.co.lorvevio.android.snslibrary.exception;

public class TwException extends Exception {

    public TwException(String message) {
        super(message);
    }
}

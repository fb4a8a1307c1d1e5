/*
 * Checked exception for Facebook request failures, holding a message and optionally the cause.
 */
package jp.co.lorvevio.android.snslibrary.exception;

public class FbException extends Exception {

    public FbException(String message) {
        super(message);
    }

    public FbException(String message, Throwable cause) {
        super(message, cause);
    }
}

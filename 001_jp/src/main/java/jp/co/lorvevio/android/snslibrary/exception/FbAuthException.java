package jp.co.lorvevio.android.snslibrary.exception;

/** Facebook sign-in missing or expired; kept apart from FbException. */
public class FbAuthException extends Exception {

    /**
     * Carries only the message; the FacebookError is not kept as the cause.
     */
    public FbAuthException(String message) {
        super(message);
    }
}

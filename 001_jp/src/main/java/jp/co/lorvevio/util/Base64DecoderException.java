package jp.co.lorvevio.util;

/**
 * Thrown when a Base64 text cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    /**
     * Fixed serial version, since Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String message) {
        super(message);
    }
}

package jp.co.lorvevio.util;

/**
 * Base64 (standard alphabet) decoding, as the billing signature check needs it.
 */
public class Base64 {

    public static byte[] decode(String source) throws Base64DecoderException {
        try {
            // Malformed input's unchecked IllegalArgumentException becomes the checked
            // Base64DecoderException.
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}

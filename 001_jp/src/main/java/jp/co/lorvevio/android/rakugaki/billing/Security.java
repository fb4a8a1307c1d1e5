/*
 * Checks purchase responses in two independent ways: a signature check and a one-time nonce check.
 * generateNonce draws a random long and records it in a static set that every caller in the
 * process shares. verifyNonce accepts a JSON string only if its "nonce" value is in that set, and
 * it removes the value on success, so each nonce passes once. verifySignature rebuilds an RSA
 * public key from an embedded Base64 X.509 string on every call and checks a SHA1withRSA signature
 * over the signed text. verify turns any failure into false, while a key that cannot be built is
 * raised as RakugakiException.
 */
package jp.co.lorvevio.android.rakugaki.billing;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Base64;
import jp.co.lorvevio.util.Base64DecoderException;
import jp.co.lorvevio.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入処理の検証用。
 * 
 */
public class Security {

    /** デバッグログ用タグプレフィックス */
    private static final String TAG = "Security";

    /** 内部処理で使う署名アルゴリズムの識別子 */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /** RSA鍵を生成する公開鍵アルゴリズム */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /** 暗号学的乱数生成機 */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Verified nonces. This list of nonces is used to filter out potential
     * replay attacks. A malicious client can execute a replay attack by
     * sending the same service response more than once for a single request.
     */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * ランダムなnonceを生成し、後で正しいnonceか確認できるようにnonceセットに保存する。
     *
     * @return 生成したnonce
     */
    public static long generateNonce() {
        // Any 64-bit value can come out. If it is already in the set, add leaves the set unchanged
        // and the same value is returned.
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * nonceセットからnonceを取り除く。リクエストへのレスポンスを検証した後にこれを行っても良い。
     *
     * @param nonce 取り除くnonce
     */
    public static void removeNonce(long nonce) {
        // Removing a value that is not in the set leaves the set unchanged.
        sKnownNonces.remove(nonce);
    }

    /**
     * nonceが既知かどうかをチェックする。
     *
     * @param nonce チェックするnonce
     * @return <code>true</code>指定したnonceが見つかった場合、<code>false</code>見つからなかった場合
     */
    private static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }

    /** 鍵生成 */
    /**
     * 商品を購入する公開鍵を生成する。
     * 
     * @param encodedPublicKey
     *            Base64でエンコードされた公開鍵文字列
     * @return 生成された公開鍵
     * @throws RakugakiException
     *             ライブラリ共通例外
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws RakugakiException {
        try {
            // Base64 text becomes the raw DER bytes that X509EncodedKeySpec expects.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // 公開鍵アルゴリズムが存在しない場合は何もせずそのままRuntimeExceptionをスロー。
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.d(TAG, "Invalid key specification.");
            // Key bytes that decode but do not form a valid RSA key end up as E003_9, the same as
            // Base64 failures.
            throw new RakugakiException(e, Messages.MessageId.E003_9);
        } catch (Base64DecoderException e) {
            Log.d(TAG, "Base64 decoding failed.");
            throw new RakugakiException(e, Messages.MessageId.E003_9);
        }
    }

    /** 検証 */
    /**
     * このメソッドは、公開鍵と商品の情報が合致しているかの検証を行う。
     * 
     * @param publicKey
     *            生成された公開鍵
     * @param signedData
     *            商品情報
     * @param signature
     *            暗号化された文字列
     * @return 検証に成功した場合は<code>true</code>、失敗した場合は<code>false</code>
     */
    private static boolean verify(PublicKey publicKey, String signedData, String signature) {

        // Each failure path, from a missing algorithm to undecodable signature text, yields false,
        // so callers cannot tell a bad signature from bad input.
        boolean result = false;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset; these bytes must be identical to the
            // bytes that were signed, or verify returns false.
            sig.update(signedData.getBytes());
            // The signature arrives as Base64 text and is decoded to raw bytes before the RSA
            // check.
            if (!sig.verify(Base64.decode(signature))) {
                Log.d(TAG, "Signature verification failed.");
                result = false;
            } else {
                result = true;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "NoSuchAlgorithmException.");
            result = false;
        } catch (InvalidKeyException e) {
            Log.d(TAG, "Invalid key specification.");
            result = false;
        } catch (SignatureException e) {
            Log.d(TAG, "Signature exception.");
            result = false;
        } catch (Base64DecoderException e) {
            Log.d(TAG, "Base64 decoding failed.");
            result = false;
        }
        return result;
    }

    /**
     * 公開鍵と商品情報の検証に、専用の文字列を使う。
     * 
     * @param signedData
     *            商品情報
     * @param signature
     *            暗号化された文字列
     * @return 検証に成功した場合は<code>true</code>、失敗した場合は<code>false</code>
     * @throws RakugakiException
     *             ライブラリ共通例外
     */
    public static boolean verifySignature(String signedData, String signature) throws RakugakiException {
        Log.d(TAG, "署名の検証をします#verifySignature");
        boolean result = false;
        
        // signedDataとsignatureがnullまたは空であれば検証失敗なので、何もせずfalseを返す。
        if (!Utility.isNullOrEmpty(signedData) && !Utility.isNullOrEmpty(signature)) {
            String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKgZ4izM18Z5GTm5Lnk/xCsqz28pvVyq2fpyaWY06LfGOLNC4D9nGSpIPlHrvsqhAreOUnyA7oo5Ac4p+IFId+4iUthpzeT2rldewpa9c2jzyyuLYK2XqmlvFW0WPcO15mfSVPmUSjv0RZM9EyjZ2UNeKYASwRBJDSSRll88q71EtV1PrWcGrXCbL2TTy6qhiD6tTbqlZ0HfaLvFOwKdGYcE8DLdRcmjH/WdUkMJEmxo8kmdmLn8EQ70VD3JaCsvWQYmrwth/3jAYxAMe9+PMpyFrPxFdxUaNqsL1KV9JIz3pQcV8IuWyXNAFh3lbK2sYu609U2mHYHFfzU+SNnBcwIDAQAB";
            // Exceptions from building the key are not caught here, so a key failure propagates
            // instead of returning false.
            PublicKey key = Security.generatePublicKey(base64PublicKey);
            result = Security.verify(key, signedData, signature);
        }
        
        Log.d(TAG, "result: " + result);
        return result;
    }
    
    /**
     * nonceを確認する。
     * @param jsonString commandに付随する文字列
     * @return 内包するnonceが存在し、確認された場合は<code>true</code>、失敗した場合は<code>false</code>
     */
    public static boolean verifyNonce(String jsonString) {
        
        boolean result = false;
        
        // jsonStringがnullまたは空であれば検証失敗なので、何もせずfalseを返す。
        if (!Utility.isNullOrEmpty(jsonString)) {
            JSONObject jObject;
            try {
                // Malformed JSON lands in the JSONException branch below and gives false.
                jObject = new JSONObject(jsonString);
                
                // nonceの値が存在しているか
                if (Security.isNonceKnown(jObject.optLong("nonce"))) {
                    // 内部に持っているnonceのリストから削除する。
                    Security.removeNonce(jObject.optLong("nonce"));
                    // Because the nonce was just removed, the same JSON checks false the next
                    // time. For example, if generateNonce returned N, the first check of
                    // {"nonce":N} is true and the second is false.
                    result = true;
                }
                
            } catch (JSONException e) {
                Log.d(TAG, "JSON exception: ", e);
                result = false;
            }
        }
        return result;
    }
}

/*
 * Checked exception that carries a Messages.MessageId, so a catcher can pass getMessageId() to
 * Messages.getMessageObjects to build its display. It also has an optional map of named String
 * arrays, which can carry further detail, such as format arguments, alongside the id.
 */
package jp.co.lorvevio.android.rakugaki.lib;

import java.util.HashMap;

public class RakugakiException extends Exception {
    //
    // 定数
    //
    private static final long serialVersionUID = 4227739462940320265L;

    // ****************************************
    // ** Member Valiables
    // ****************************************
    private Messages.MessageId mMessageId;

    /**
     * Null until the first setAdditionalData call creates it.
     */
    private HashMap<String,String[]> mAdditionalData;

    // ****************************************
    // ** Constructor
    // ****************************************
    public RakugakiException() {
    }

    /**
     * With the no-argument constructor the id stays null, and getMessageId then returns null.
     */
    public RakugakiException(Messages.MessageId messageId) {
        mMessageId = messageId;
    }

    public RakugakiException(Throwable cause, Messages.MessageId messageId) {
        super(cause);
        mMessageId = messageId;
    }

    // ****************************************
    // ** Getter/Setter
    // ****************************************
    public Messages.MessageId getMessageId() {
        return mMessageId;
    }

    /**
     * 例外情報に対し追加データを設定する
     *
     * @param key   キー
     * @param value 値
     */
    public void setAdditionalData(String key, String[] value) {
        // The map is created lazily. Setting the same key twice replaces the earlier array.
        if (mAdditionalData == null) {
            mAdditionalData = new HashMap<String,String[]>();
        }

        mAdditionalData.put(key, value);
    }

    /**
     * 例外情報から追加データを取得する
     */
    public String[] getAdditionalData(String key) {
        String[] result  = null;

        // Null is returned both when no data was ever set and when the key is absent; the caller
        // cannot tell the two cases apart.
        if (mAdditionalData != null) {
            result  = mAdditionalData.get(key);
        }

        return result;
    }
}

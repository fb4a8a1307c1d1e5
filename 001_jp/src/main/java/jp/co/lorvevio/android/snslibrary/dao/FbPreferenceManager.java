/*
 * Keeps a Facebook access token in a private shared-preferences file through one shared instance:
 * save writes it, get reads it back, and clear removes only that key. Each method opens the file
 * by name from the Context it is given, and each write returns the result of a synchronous commit.
 */
package jp.co.lorvevio.android.snslibrary.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Facebookの認証情報保存用のクラス
 *
 */
public class FbPreferenceManager {

    /**
     * Stateless singleton. All state lives in the preferences file, so any Context of the app
     * reaches the same data.
     */
    private static final FbPreferenceManager INSTANCE = new FbPreferenceManager();

    private static final String KEY_FACEBOOK_AUTH_PREF = "Facebook_Auth_Info";
    private static final String KEY_ACCESS_TOKEN = "accesss_token";

    private FbPreferenceManager() {
    }

    public static FbPreferenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Facebook認証用TOKENを保存する
     *
     * @param context
     *            Context
     * @param accessToken
     *            認証用TOKEN
     * @return 成功ならtrue
     *
     */
    public boolean saveAccessToken(Context context, String accessToken) {
        SharedPreferences pref = context.getSharedPreferences(KEY_FACEBOOK_AUTH_PREF, Context.MODE_PRIVATE);
        return pref.edit().putString(KEY_ACCESS_TOKEN, accessToken).commit();
    }

    /**
     * 保存済みのFacebook認証用TOKENを取得する
     *
     * @param context
     *            アプリケーションContext
     * @return Facebook投稿用TOKEN
     */
    public String getAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_FACEBOOK_AUTH_PREF, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no token has been saved, or after
        // clearAccessToken.
        return pref.getString(KEY_ACCESS_TOKEN, "");
    }

    /**
     * 保存済みの認証情報をクリアする
     *
     * @param context
     *            Context
     * @return 試行結果
     */
    public boolean clearAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_FACEBOOK_AUTH_PREF, Context.MODE_PRIVATE);
        return pref.edit().remove(KEY_ACCESS_TOKEN).commit();
    }
}

/*
 * Stores Twitter OAuth state in one private shared-preferences file: the access token, the token
 * secret and an authorized flag, each under its own key. TwitterManager reads the flag to decide
 * whether a tweet may be sent, then reads the token pair to configure twitter4j. Each value is
 * written by its own commit, so the three are not updated together. clearAuthInfo, by contrast,
 * wipes the whole file at once.
 */
package jp.co.lorvevio.android.snslibrary.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Twitterの認証情報保存用のクラス
 *
 */
public class TwPreferenceManager {

    /**
     * Stateless singleton; every method reopens the same file by name.
     */
    private static final TwPreferenceManager INSTANCE = new TwPreferenceManager();

    private static final String KEY_TWITTER_AUTH_PREF = "Twitter_Auth_Info";
    private static final String KEY_AUTH_TOKEN = "oauth_token";
    private static final String KEY_AUTH_TOKEN_SECRET = "oauth_token_secret";
    private static final String KEY_HAS_AUTHOLIZED = "has_autholized";

    private TwPreferenceManager() {
    }

    public static TwPreferenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Twitter認証用Tokenを保存する
     *
     * @param context
     *            Context
     * @param authToken
     *            取得したトークン
     * @return 成功ならtrue
     */
    public boolean saveAuthToken(Context context, String authToken) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write reached storage. Called on the
        // main thread, it blocks until it finishes.
        return pref.edit().putString(KEY_AUTH_TOKEN, authToken).commit();
    }

    /**
     * 保存済みの認証tokenを取得する
     *
     * @param context
     *            Context
     * @return 認証token
     */
    public String getAuthToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        // Returns an empty string when nothing was saved. TwitterManager reads it only after the
        // flag says authorized.
        return pref.getString(KEY_AUTH_TOKEN, "");
    }

    /**
     * Twitter認証用Tokenシークレットを保存する
     *
     * @param context
     *            Context
     * @param authTokenSecret
     *            取得したトークンシークレット
     * @return 成功ならtrue
     */
    public boolean saveAuthTokenSecret(Context context, String authTokenSecret) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        return pref.edit().putString(KEY_AUTH_TOKEN_SECRET, authTokenSecret).commit();
    }

    /**
     * 保存済みのtokenシークレットを取得する
     *
     * @param context
     *            Context
     * @return tokenシークレット
     */
    public String getAuthTokenSecret(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        return pref.getString(KEY_AUTH_TOKEN_SECRET, "");
    }

    /**
     * Twitterの認証状態の保存を行う
     *
     * @param context
     *            アプリケーションcontext
     * @param hasAutholized
     *            認証有無
     * @return 保存の成功ならtrue
     */
    public boolean saveAuthlizedFlag(Context context, boolean hasAutholized) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        // This flag alone gates tweeting in TwitterManager.runTweet; saving true does not check
        // that the tokens are present.
        return pref.edit().putBoolean(KEY_HAS_AUTHOLIZED, hasAutholized).commit();
    }

    /**
     * Twitterの認証状態の保存値を取得する
     *
     * @param context
     *            アプリケーションContext
     * @return 認証状態のフラグ
     */
    public boolean getAuthlizedFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a cleared file counts as unauthorized.
        return pref.getBoolean(KEY_HAS_AUTHOLIZED, false);
    }

    /**
     * 保存済みの認証情報をクリアする
     *
     * @param context
     *            Context
     * @return 試行結果
     */
    public boolean clearAuthInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_TWITTER_AUTH_PREF, Context.MODE_PRIVATE);
        // Removes every key in this file, including the flag and both tokens, in a single commit.
        return pref.edit().clear().commit();
    }
}

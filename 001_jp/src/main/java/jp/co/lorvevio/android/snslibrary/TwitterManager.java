/*
 * Sends tweets for an Android app through twitter4j, using a consumer key pair held in static
 * fields and an OAuth access token pair that TwPreferenceManager keeps in shared preferences. A
 * caller first gets the single shared instance with the consumer key and secret, then calls
 * autholize to start TwitterAuthActivity, which receives that key pair as intent extras. tweet
 * hands the work to a new thread, where runTweet checks the saved authorized flag, reads the token
 * pair, and chooses a text-only update or an image upload depending on whether an image path is
 * set. The outcome reaches a TweetRequestListener through a Runnable posted to the caller's
 * Handler.
 */
package jp.co.lorvevio.android.snslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

import jp.co.lorvevio.android.snslibrary.dao.TwPreferenceManager;
import jp.co.lorvevio.android.snslibrary.exception.TwAuthException;
import jp.co.lorvevio.android.snslibrary.exception.TwException;
import jp.co.lorvevio.android.snslibrary.listener.TweetRequestListener;
import jp.co.lorvevio.android.snslibrary.vo.TweetValue;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

/**
 * Twitterと連携するためのクラス
 *
 */
public class TwitterManager {

    /** ログ出力用 */
    private static final String TAG = TwitterManager.class.getSimpleName();

    /**
     * Single shared instance. The consumer key pair it uses lives in static fields, so every
     * caller sees whichever pair was passed last to getInstance.
     */
    private static final TwitterManager INSTANCE = new TwitterManager();

    /** コンシューマーキー */
    private static String sConsumerKey;

    /** コンシューマーシークレット */
    private static String sConsumerSecret;

    /** Twitterクラスのインスタンス */
    private Twitter mTwitter;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private TwitterManager() {
    }

    /**
     * Stores the given pair without checking it, so a null or empty key only fails later, when
     * showAuthActivity or getConfiguration throws TwException.
     */
    public static TwitterManager getInstance(String consumerKey, String consumerSecret) {
        sConsumerKey = consumerKey;
        sConsumerSecret = consumerSecret;
        return INSTANCE;
    }

    /**
     * Throws TwException for a null activity, or through showAuthActivity when the consumer key
     * pair is null or empty. Otherwise it only starts the authorization screen and returns without
     * waiting for its result.
     */
    public void autholize(Activity activity) throws TwException {
        Log.d(TAG, "認証を実行します");
        if (activity == null) {
            throw new TwException("認証画面生成に必要なactivityが渡されていません");
        }

        // 認証画面の表示
        showAuthActivity(activity);
    }

    /**
     * 認証済みかどうかを判定する
     *
     * @param context
     *            Context
     * @return true: 認証済み、false:未認証
     */
    public boolean hasAutholized(Context context) {
        TwPreferenceManager prefMng = TwPreferenceManager.getInstance();
        // Reads the flag through the application context. It is false until true has been saved,
        // and false again after clearAuthInfo.
        return prefMng.getAuthlizedFlag(context.getApplicationContext());
    }

    /**
     * 保存済みの認証情報をクリアする
     *
     * @param context
     *            Context
     * @return 試行結果
     */
    public boolean clearAuthInfo(Context context) {
        TwPreferenceManager prefMng = TwPreferenceManager.getInstance();

        // Clears every value in the Twitter preferences file, so a later tweet fails with
        // TwAuthException until authorization is done again.
        return prefMng.clearAuthInfo(context);
    }

    /**
     * Checks the key pair before building the intent, so the auth screen is never started without
     * it. The same check is repeated in getConfiguration for the tweet path.
     */
    private void showAuthActivity(Activity activity) throws TwException {
        // 事前に認証鍵と認証秘密鍵のセットの必要性をチェック
        if (sConsumerKey == null || sConsumerSecret == null || sConsumerKey.length() == 0 || sConsumerSecret.length() == 0) {
            throw new TwException("ConsumerKeyあるいはConsumerSecretが設定されていません");
        }

        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), TwitterAuthActivity.class);
        intent.putExtra(TwitterAuthActivity.KEY_CONSUMER_KEY, sConsumerKey);
        intent.putExtra(TwitterAuthActivity.KEY_CONSUMER_SECRET, sConsumerSecret);
        // Started from the activity rather than the application context, so no new-task flag is
        // needed.
        activity.startActivity(intent);
    }

    /**
     * リクエストを出すためのタスクを生成し、開始します
     *
     * @param appContext
     *            Contextのアプリケーションコンテキスト
     * @param tweetValue
     *            TweetValue
     * @param listener
     *            TweetRequestListener
     * @param handler
     *            Handler
     */
    public void tweet(Context appContext, TweetValue tweetValue, TweetRequestListener listener, Handler handler) {
        // ツイートの実行
        new Thread(new TweetRunnable(appContext, tweetValue, listener, handler)).start();
    }

    /**
     * ツイートリクエストで実際に実行する処理について保持するRunnable
     *
     */
    private class TweetRunnable implements Runnable {
        /**
         * Request state captured for the worker thread. The posted callbacks later read mListener
         * on the handler's thread.
         */
        private Context mAppContext;
        private TweetValue mTweetValue;
        private TweetRequestListener mListener;
        private Handler mHandler;

        /**
         * コンストラクタ
         *
         * @param appContext
         *            アプリケーションコンテキスト
         * @param tweetValue
         *            投稿時データ
         * @param listener
         *            リクエスト処理中に発生した通知を受け取るリスナー
         * @param handler
         *            リスナーの処理を実行するスレッド
         */
        public TweetRunnable(Context appContext, TweetValue tweetValue, TweetRequestListener listener, Handler handler) {
            this.mAppContext = appContext;
            this.mTweetValue = tweetValue;
            this.mListener = listener;
            this.mHandler = handler;
        }

        @Override
        public void run() {
            // Each path below assigns it once: success maps to onComplete, TwAuthException to
            // onAuthExceoption, FileNotFoundException to onFileNotFoundException, and any other
            // TwException to onError.
            Runnable responseRunnable;

            // The network call runs here on the worker thread. Listener methods run only inside
            // the Runnable posted to mHandler, never on this thread.
            try {
                // Twitterへのアクセス実行
                runTweet(mAppContext, mTweetValue);

                responseRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mListener.onComplete();
                    }
                };

            } catch (TwAuthException e) {
                // Reached when runTweet finds no saved authorization flag.
                responseRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthExceoption(e);
                    }
                };

            } catch (FileNotFoundException e) {
                // Reached when the image path set in TweetValue does not name an existing file.
                responseRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mListener.onFileNotFoundException(e);
                    }
                };

            } catch (TwException e) {
                // Covers null arguments, a missing consumer key pair and twitter4j failures, which
                // are rethrown as TwException with a fixed message.
                responseRunnable = new Runnable() {

                    @Override
                    public void run() {
                        mListener.onError(e);
                    }
                };
            }

            // 通知処理の実行
            mHandler.post(responseRunnable);

        }
    }

    /**
     * Twitterへの接続を行う
     *
     * @param appContext
     *            アプリケーションコンテキスト
     * @param tweetValue
     *            投稿時データ
     * @throws TwException
     *             Twitterアクセス時の処理の失敗時や、設定値不正時にスローされる
     * @throws FileNotFoundException
     *             画像ファイルの参照に失敗した時にスローされる
     */
    private void runTweet(Context appContext, TweetValue tweetValue) throws TwAuthException, TwException,
            FileNotFoundException {
        // Runs on the worker thread. The flag is checked before any argument, so an unauthorized
        // user gets TwAuthException even if the message is null.
        Log.d(TAG, "保存された認証情報を取得します");

        // 保存されている認証情報を取得する
        TwPreferenceManager prefMng = TwPreferenceManager.getInstance();
        boolean hasAutholized = prefMng.getAuthlizedFlag(appContext);
        Log.d(TAG, "hasAutholized: " + hasAutholized);

        if (!hasAutholized) {
            // 未認証なので例外をスロー
            throw new TwAuthException("認証未了です");
        }

        // 認証済みの場合
        String authToken = prefMng.getAuthToken(appContext);
        // Both token values default to an empty string when absent; only the flag decides whether
        // authorization counts as done.
        String authTokenSecret = prefMng.getAuthTokenSecret(appContext);

        // A null image path means a text-only tweet. Any other path takes the image branch, where
        // the file check decides the outcome.
        if (tweetValue.getImageUrl() == null) {
            tweetMessage(tweetValue.getMessage(), authToken, authTokenSecret);

        } else {
            tweetWithImage(tweetValue.getMessage(), tweetValue.getImageUrl(), authToken, authTokenSecret);
        }

    }

    /**
     * メッセージ付きで画像のつぶやきを行う
     *
     * @param message
     *            メッセージ
     * @param imageUrl
     *            画像のURL
     * @param authToken
     *            認証トークン
     * @param authTokenSecret
     *            認証トークンシークレット
     * @throws TwException
     *             Twitterアクセス時の処理の失敗時や、設定値不正時にスローされる
     * @throws FileNotFoundException
     *             画像ファイルの参照に失敗した時にスローされる
     */
    private void tweetWithImage(String message, String imageUrl, String authToken, String authTokenSecret)
            throws TwException, FileNotFoundException {
        // Checks run in a fixed order before the network is touched: null arguments give
        // TwException, then a missing file gives FileNotFoundException.
        Log.d(TAG, "画像つきのツイートをします");

        // 各引数がnullの場合、例外をスロー
        if (message == null || imageUrl == null || authToken == null || authTokenSecret == null) {
            Log.d(TAG, "引数がnullです");
            throw new TwException("引数不正です");
        }

        // 画像ファイルの存在チェック
        File file = new File(imageUrl);
        if (!file.exists()) {
            Log.d(TAG, "画像ファイルが存在しません");
            throw new FileNotFoundException("画像ファイルが存在しません(" + imageUrl + ")");
        }

        // Builds a fresh uploader from the same configuration used for text tweets.
        ImageUpload imageUpload = new ImageUploadFactory(getConfiguration(authToken, authTokenSecret)).getInstance();
        try {
            // Sends the message and the image together as one post.
            imageUpload.upload(file, message);
        } catch (TwitterException e) {
            throw new TwException("ツイートに失敗しました");
        }
    }

    /**
     * メッセージのみのつぶやきを行う
     *
     * @param message
     *            メッセージ
     * @param authToken
     *            認証トークン
     * @param authTokenSecret
     *            認証トークンシークレット
     * @throws TwException
     *             Twitterアクセス時の処理の失敗時や、設定値不正時にスローされる
     */
    private void tweetMessage(String message, String authToken, String authTokenSecret) throws TwException {
        Log.d(TAG, "メッセージのみをツイートします");
        // 各引数がnullの場合、例外をスロー
        if (message == null || authToken == null || authTokenSecret == null) {
            Log.d(TAG, "引数がnullです");
            throw new TwException("引数不正です");
        }

        // Replaces the shared mTwitter field with a new client on every call; the field is read
        // nowhere else in this class.
        mTwitter = getTwitter(authToken, authTokenSecret);
        try {
            // Posts the text as a new status. A TwitterException becomes TwException, which the
            // runnable turns into onError.
            mTwitter.updateStatus(message);
        } catch (TwitterException e) {
            throw new TwException("ツイートに失敗しました");
        }
    }

    /**
     * Twitterアクセス用インスタンスを取得する
     *
     * @param oauthToken
     *            取得時の認証トークン
     * @param oauthTokenSecret
     *            取得時の認証トークンシークレット
     * @return Twitterアクセス用のインスタンス
     * @throws TwException
     *             ConsumerKeyあるいはConsumerSecretが未設定の時にスローされる
     */
    private Twitter getTwitter(String oauthToken, String oauthTokenSecret) throws TwException {
        // Builds a new client on each call from the consumer pair plus the given access token
        // pair.
        return new TwitterFactory(getConfiguration(oauthToken, oauthTokenSecret)).getInstance();
    }

    /**
     * Combines the static consumer pair with a per-request access token pair. The key check is
     * repeated here because tweeting does not go through showAuthActivity.
     */
    private Configuration getConfiguration(String oauthToken, String oauthTokenSecret) throws TwException {

        // 事前に認証鍵と認証秘密鍵のセットの必要性をチェック
        if (sConsumerKey == null || sConsumerSecret == null || sConsumerKey.length() == 0 || sConsumerSecret.length() == 0) {
            throw new TwException("ConsumerKeyあるいはConsumerSecretが設定されていません");
        }

        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        // ImageUploadFactory reads the media provider setting to choose its upload service.
        confbuilder.setOAuthConsumerKey(sConsumerKey).setOAuthConsumerSecret(sConsumerSecret)
                .setOAuthAccessToken(oauthToken).setOAuthAccessTokenSecret(oauthTokenSecret)
                .setMediaProvider("TWITTER");

        return confbuilder.build();
    }
}

/*
 * Lets the user share one image file, whose path arrives as an intent extra, either by posting
 * directly to Facebook or Twitter through their manager classes or by handing it to another app
 * that accepts image sends. makeLayout builds the screen once. onResume and the auth, logout and
 * dialog callbacks all call controllDirectShareArea so that each network shows either its login
 * button or its post button. Posting raises one shared progress dialog, which the TweetListener
 * and FeedListener callbacks close before they report success or error. After onDestroy, the
 * mDestroyed flag stops late callbacks from opening dialogs.
 */
package jp.co.lorvevio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.snslibrary.FacebookManager;
import jp.co.lorvevio.android.snslibrary.TwitterManager;
import jp.co.lorvevio.android.snslibrary.exception.FbAuthException;
import jp.co.lorvevio.android.snslibrary.exception.FbException;
import jp.co.lorvevio.android.snslibrary.exception.TwAuthException;
import jp.co.lorvevio.android.snslibrary.exception.TwException;
import jp.co.lorvevio.android.snslibrary.listener.FbAuthRequestListener;
import jp.co.lorvevio.android.snslibrary.listener.FeedRequestListener;
import jp.co.lorvevio.android.snslibrary.listener.TweetRequestListener;
import jp.co.lorvevio.android.snslibrary.vo.FeedValue;
import jp.co.lorvevio.android.snslibrary.vo.TweetValue;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;
import jp.co.lorvevio.util.RakugakiConstants;

/**
 * SNSへ投稿するアクティビティ.
 */
public class ShareActivity extends GoogleAnalyticsActivity implements
        View.OnClickListener {

    /** ログ用タグ. */
    private static final String TAG = ShareActivity.class.getSimpleName();

    /** Share Data Type. */
    private static final String SHARE_DATA_TYPE = "image/*";

    /** 認証のリクエストコード:Facebook. */
    private static final int REQUEST_FB_AUTH = 0;

    /** Googleアナリティクスで使用するスクリーン名.  */
    private static final String SCREEN_NAME = "Share";

    /** イメージパス. */
    private String mImageUrl;

    /** アクティビティ間の受け渡しで用いるキー：イメージURL. */
    public static final String KEY_IMAGE_URL = "ImageUrl";

    /** 変換後のイメージビットマップ. */
    private Bitmap mImageBitmap;

    /** 共有アプリ情報リスト. */
    private List<ResolveInfo> mShareAppInfo;

    /** 共有処理中表すプログレスダイアログ. */
    private ProgressDialog mShareProgDialog;

    /** ログアウト処理中表すプログレスダイアログ. */
    private ProgressDialog mLogoutProgDialog;

    /** 破棄済みかどうか(破棄後に届いた共有結果ではダイアログを表示しない). */
    private boolean mDestroyed;

    /** 共有アプリ情報. */
    private enum SHARE_APP {

        /** Facebook. */
        FACEBOOK,

        /** Twitter. */
        TWITTER
    }

    /**
     * The image path is read once here and is null when the extra is missing; feed, tweet and
     * throwIntentShareApp all use this same path later.
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate start.");

        // イメージUrlを保持
        mImageUrl = getIntent().getStringExtra(KEY_IMAGE_URL);

        // レイアウトを生成する
        makeLayout();

    }

    /** レイアウト作成処理. */
    private void makeLayout() {

        // Builds the static screen: it wires the four SNS buttons to this activity's onClick, then
        // adds one clickable row for each app that answers an image send intent.
        Log.d(TAG, "レイアウトを生成します");

        Context appContext = getApplicationContext();

        // レイアウトを作成
        setContentView(R.layout.activity_share);

        // FB投稿ボタン
        Button btn = (Button) findViewById(R.id.Button_feed);
        // All four buttons share this activity as their listener, so onClick tells them apart only
        // by view id.
        btn.setOnClickListener(this);

        // FBログインボタン
        btn = (Button) findViewById(R.id.Button_Login_FB);
        btn.setOnClickListener(this);

        // ツイートボタン
        btn = (Button) findViewById(R.id.Button_Tweet);
        btn.setOnClickListener(this);

        // Twitterログインボタン
        btn = (Button) findViewById(R.id.Button_Login_TW);
        btn.setOnClickListener(this);

        // 実行可能な共有対象アプリを取得する。
        mShareAppInfo = RakugakiCameraUtility.getAppInfo(appContext,
                getShareIntent());

        // The PackageManager is taken once here and reused for every row's label and icon.
        PackageManager pm = appContext.getPackageManager();
        LayoutInflater inflater = (LayoutInflater)
                appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 共有アプリ表示領域を取得
        LinearLayout shareAppRoot = (LinearLayout) findViewById(
                R.id.ShareAppRoot);

        // 共有アプリ毎にレイアウトをインフレート
        for (int i = 0; i < mShareAppInfo.size(); i++) {

            // Each row's tag is its index i, which onClick and throwIntentShareApp use to look
            // back into mShareAppInfo, so that list must keep its order for the life of the
            // activity. An empty list adds no rows.
            ResolveInfo info = mShareAppInfo.get(i);

            // Viewを作成
            View v = inflater.inflate(R.layout.list_share_other, null);
            // タグを付ける
            v.setTag(i);
            // クリック可能に
            v.setOnClickListener(this);

            // 画面作成
            // アプリ名
            TextView appName = (TextView) v.findViewById(
                    R.id.TextView_ShareAppName);
            // loadLabel gives the user-visible app name; onClick resolves the same label again so
            // analytics events use the name shown here.
            appName.setText(info.loadLabel(pm).toString());

            // アイコン
            ImageView appIcon = (ImageView) v.findViewById(
                    R.id.ImageView_ShareAppIcon);
            appIcon.setImageDrawable(info.loadIcon(pm));

            // Viewを追加
            shareAppRoot.addView(v);

        }

    }

    /** ダイレクト共有エリア(FB/TW)を制御する. */
    private void controllDirectShareArea() {

        // FB共有エリアを制御
        controllFbArea();

        // TW共有エリアを制御
        controllTwArea();

    }

    /**
     * Facebook共有エリアを制御します.
     * ログイン状態によって、適切なエリアを表示する。
     */
    private void controllFbArea() {

        // Exactly one of the two Facebook buttons is visible after this call: Button_feed when the
        // manager reports stored authorization, otherwise Button_Login_FB.
        Button btnFeed = (Button) findViewById(R.id.Button_feed);
        Button btnLoginFb = (Button) findViewById(R.id.Button_Login_FB);

        Log.d(TAG, "ダイレクトシェア(OAuthを利用しての共有する)アプリ表示部の制御をします");

        // The manager is fetched with the same argument at every call site in this activity, so
        // every Facebook operation here goes through an instance obtained the same way.
        FacebookManager fcMng = FacebookManager.getInstance(
                "YOUR_FACEBOOK_APP_ID");

        // 認証結果を取得する。
        if (fcMng.hasAuthorized(getApplicationContext())) {
            // 認証済みの場合は、フィード用ボタンを表示する。
            // ログイン用ボタンを非表示にする。
            btnLoginFb.setVisibility(View.GONE);
            btnFeed.setVisibility(View.VISIBLE);

        } else {
            // 未認証の場合は、ログインボタンを表示する。
            // フィード用ボタンを非表示にする。
            btnLoginFb.setVisibility(View.VISIBLE);
            btnFeed.setVisibility(View.GONE);
        }

    }

    /**
     * Twitter共有エリアを制御します.
     * ログイン状態によって、適切なエリアを表示する。
     */
    private void controllTwArea() {

        // Mirrors controllFbArea for Twitter: the auth check decides whether Button_Tweet or
        // Button_Login_TW is shown, and the other is set to GONE so it takes no space.
        Button btnTweet = (Button) findViewById(R.id.Button_Tweet);
        Button btnLoginTw = (Button) findViewById(R.id.Button_Login_TW);

        TwitterManager twMng = TwitterManager.getInstance(
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");

        // 認証結果を取得する。
        if (twMng.hasAutholized(getApplicationContext())) {
            // 認証済みの場合は、ツイートボタンを表示する。
            // ログイン用ボタンを非表示にする。
            btnLoginTw.setVisibility(View.GONE);
            btnTweet.setVisibility(View.VISIBLE);

        } else {
            // 未認証の場合は、ログインボタンを表示する。
            // ツイートボタンを非表示にする。
            btnLoginTw.setVisibility(View.VISIBLE);
            btnTweet.setVisibility(View.GONE);
        }

    }

    @Override
    protected final void onResume() {

        super.onResume();

        // The buttons are refreshed on every resume, not only in onCreate, so that any login or
        // logout done while the activity was in the background is reflected when it comes back.
        Log.d(TAG, "onResume start.");

        // ダイレクト共有領域の制御
        controllDirectShareArea();

    }

    @Override
    protected final void onDestroy() {

        super.onDestroy();

        // 共有処理中のダイアログを閉じ、以後の共有結果でダイアログを表示しない
        mDestroyed = true;
        // The flag must be set before any late callback runs: TweetListener and FeedListener can
        // still call controllShareProgress and handleError after this, and handleError and
        // showLogoutDialog check mDestroyed so they open no dialog on the destroyed activity.
        if (mShareProgDialog != null) {
            mShareProgDialog.dismiss();
        }

        // イメージビットマップを解放
        RakugakiCameraUtility.recycleBitmaps(mImageBitmap);

    }

    @Override
    protected final void onActivityResult(final int requestCode,
            final int resultCode,
            final Intent data) {

        // Only REQUEST_FB_AUTH, the code autholizeFacebook passes to the manager, is handled;
        // results for any other request code are ignored.
        switch (requestCode) {

        case REQUEST_FB_AUTH:

            // A cancelled or failed auth activity is only logged, so the login button stays
            // visible and no error dialog appears.
            if (resultCode != RESULT_OK) {

                Log.d(TAG, "resultCodeがOKではありませんでした");

            } else {

                FacebookManager fcMng = FacebookManager.getInstance(
                        "YOUR_FACEBOOK_APP_ID");
                try {

                    // Passes the raw result back to the manager with the same request code used in
                    // autholizeFacebook, so the login it started can finish.
                    fcMng.authorizeCallback(requestCode,
                            resultCode,
                            data);

                } catch (FbException fe) {

                    // Uses the same message id, E009, as an authorize failure in
                    // autholizeFacebook, so the user sees one error for both stages of Facebook
                    // login.
                    handleError(new RakugakiException(
                            fe, Messages.MessageId.E009));

                }
            }

            break;

        default:
            break;
        }
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {

        if (hasFocus) {

            // The bitmap is built only once, on the first focus gain, because the ImageView width
            // is 0 before layout. In onCreate it would resize to width 0. Later focus changes only
            // reassign the cached bitmap. After a failed build the E014 dialog's OK finishes the
            // activity, so the focus regained as it closes does not try again.
            if (Utility.isNull(mImageBitmap) && !isFinishing()) {

                // ImageViewの幅を取得
                ImageView iv = (ImageView) findViewById(R.id.ImageView_Picture);
                // Width is read here, after layout, so the bitmap is scaled to the space the
                // ImageView actually has.
                int imgWidth = iv.getWidth();
                // リサイズしたイメージを作成
                mImageBitmap = RakugakiCameraUtility.getResizedBitmap(
                        mImageUrl,
                        imgWidth,
                        -1.0);
                // Failing to decode or resize leaves mImageBitmap null and shows E014. The later
                // setImageBitmap(null) then leaves the view empty.
                if (Utility.isNull(mImageBitmap)) {
                    handleError(new RakugakiException(Messages.MessageId.E014));
                }

            }

            // Runs on every focus gain, so the cached bitmap is put back after dialogs or other
            // windows take focus away.
            ImageView iv = (ImageView) findViewById(R.id.ImageView_Picture);
            iv.setImageBitmap(mImageBitmap);

        }

    }

    /**
     * Tweetします.
     * @param message ツイート文
     * @throws RakugakiException ツイート時のエラー
     */
    private void validateAndTweet(final String message)
            throws RakugakiException {

        // Checks the network before the length. When the device is offline it throws E013 before
        // any dialog or progress indicator is shown, so the caller has nothing to dismiss.
        Log.d(TAG, "ツイートします");

        Log.d(TAG, "message: " + message);

        if (RakugakiCameraUtility.isConnected3G(getApplicationContext())
                || RakugakiCameraUtility.isConnectedWifi(
                        getApplicationContext())) {

            // With a limit of N, a message of N characters is tweeted directly, and one of N+1
            // characters opens the confirmation dialog. The check uses String.length, which counts
            // UTF-16 units.
            if (RakugakiConstants.TWEET_MAX_SIZE < message.length()) {

                // ツイートの最大文字数を超えている場合は、ダイアログで確認する
                showOverTweetDialog(message);

            } else {

                // ツイートする
                tweet(message);

            }

        } else {
            throw new RakugakiException(Messages.MessageId.E013);
        }
    }

    /**
     * ツイートの最大文字数を超えている旨メッセージダイアログを表示します.
     * @param message ツイートメッセージ
     */
    private void showOverTweetDialog(final String message) {

        // The dialog only asks to confirm truncation; choosing OK tweets the first TWEET_MAX_SIZE
        // characters and Cancel sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.I011);

        // OK
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            // substring(0, TWEET_MAX_SIZE) keeps characters 0 to TWEET_MAX_SIZE-1, so the text
            // passed to tweet is exactly at the limit that validateAndTweet checked.
            public void onClick(final DialogInterface dialog, final int which) {

                // ツイートしなおす
                tweet(message.substring(0,
                        RakugakiConstants.TWEET_MAX_SIZE));

            }
        });

        // キャンセルボタン
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            // Cancel does nothing, so no tweet is sent and the progress dialog is never shown.
            public void onClick(final DialogInterface dialog, final int which) {

            }
        });

        // ダイアログを表示
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Tweetします.
     * @param message Tweetメッセージ
     */
    private void tweet(final String message) {

        // The 17-character hashtag suffix (a space, the 15-character tag and a trailing space) is
        // added after the length check, so TWEET_MAX_SIZE bounds only the user's own text.
        String tweetMsg = message + " #RakugakiCamera ";
        Log.d(TAG, "ツイートします:" + tweetMsg);

        // The progress dialog is shown just before the asynchronous tweet call, and each
        // TweetListener callback closes it. The Handler is built on the thread running this
        // method, which is the UI thread when the call comes from onClick or the dialog.
        TwitterManager twMng = TwitterManager.getInstance(
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");

        // ツイート値クラスに値を設定する
        TweetValue tweetVal = new TweetValue(tweetMsg);

        // イメージパスを設定する。
        tweetVal.setImageUrl(mImageUrl);

        // 共有処理中表すプログレスダイアログを表示する。
        controllShareProgress(true);

        // ツイートする。
        twMng.tweet(getApplicationContext(),
                tweetVal,
                new TweetListener(),
                new Handler());

    }

    /**
     * フィードします.
     * @param feedMsg フィードメッセージ
     * @throws RakugakiException フィード時エラー
     */
    private void feed(final String feedMsg) throws RakugakiException {

        // Unlike tweet, posting to Facebook has no length check. The whole message and the image
        // path go into one FeedValue.
        Log.d(TAG, "Facebookに投稿します");

        Log.d(TAG, "feedMsg: " + feedMsg);

        // Offline throws E013 before the progress dialog is shown.
        if (RakugakiCameraUtility.isConnected3G(getApplicationContext())
                || RakugakiCameraUtility.isConnectedWifi(
                        getApplicationContext())) {

            FacebookManager fcMng = FacebookManager.getInstance(
                    "YOUR_FACEBOOK_APP_ID");

            // Feed値クラスに値を設定する
            FeedValue feedVal = new FeedValue(feedMsg);

            // イメージパスを設定する。
            feedVal.setImageUrl(mImageUrl);

            // 共有処理中表すプログレスダイアログを表示する。
            controllShareProgress(true);

            // フィードする
            try {

                // All three synchronous failures map to E010. The progress dialog is already
                // showing at this point, which is why the onClick catch for Button_feed calls
                // controllShareProgress(false) before it reports the error.
                fcMng.feed(feedVal, new FeedListener(),
                        getApplicationContext());

            } catch (FbException e) {

                throw new RakugakiException(e,
                        Messages.MessageId.E010);
            } catch (IOException e) {

                throw new RakugakiException(e,
                        Messages.MessageId.E010);
            } catch (FbAuthException e) {

                throw new RakugakiException(e,
                        Messages.MessageId.E010);
            }

        } else {
            throw new RakugakiException(Messages.MessageId.E013);
        }
    }

    /**
     * 共有処理中表すプログレスダイアログを制御します.
     * @param show true:表示の場合
     */
    private void controllShareProgress(final boolean show) {

        // Creates the shared dialog lazily on first use and keeps it for later shares, so tweet,
        // feed and all listener callbacks work on one instance.
        if (Utility.isNull(mShareProgDialog)) {

            // 有効なダイアログがない場合
            mShareProgDialog = MessageUIFactory.createCommonProgressDialog(
                    this,
                    Messages.MessageId.I012);

        }

        // Normal sequence: tweet or feed calls this with true while the dialog is hidden, and a
        // listener callback later calls it with false, which reaches the dismiss branch.
        if (show && !mShareProgDialog.isShowing()) {

            // ダイアログを表示する
            mShareProgDialog.show();

        } else {

            // ダイアログを削除する
            mShareProgDialog.dismiss();

        }

    }

    /**
     * Handles the four SNS buttons and the share-app rows. Each branch turns RakugakiException
     * into an error dialog through handleError, then sends an analytics event whether or not the
     * action succeeded.
     */
    public final void onClick(final View v) {

        // ViewIDを取得
        final int id = v.getId();

        switch (id) {
        case R.id.Button_Login_FB:
            // FB認証する。
            try {
                // Only starts the login. The visible buttons change later, through
                // FacebookAuthListener.onComplete or the next onResume.
                autholizeFacebook();
            } catch (RakugakiException e) {
                handleError(e);
            }
            trackEvent("Button", SCREEN_NAME, "LoginFacebook");
            break;
        case R.id.Button_feed:
            // フィードする。
            try {
                // The progress dialog is dismissed only in this branch because feed can throw
                // after showing it. validateAndTweet throws only before tweet shows it.
                feed(getUserMessage());
            } catch (RakugakiException ex) {

                // 終了処理と同じなのでプログレスダイアを削除する
                controllShareProgress(false);

                handleError(ex);
            }
            trackEvent("Button", SCREEN_NAME, "Feed");
            break;
        case R.id.Button_Login_TW:
            // TW認証する。
            try {
                // 認証画面表示
                autholizeTwitter();
            } catch (RakugakiException e) {
                handleError(e);
            }
            trackEvent("Button", SCREEN_NAME, "LoginTwitter");
            break;
        case R.id.Button_Tweet:
            // ツイートする
            try {
                validateAndTweet(getUserMessage());
            } catch (RakugakiException e) {
                handleError(e);
            }
            trackEvent("Button", SCREEN_NAME, "Tweet");
            break;
        // v.getTag() is the Integer index that makeLayout stored on the row, so the same index
        // selects both the target activity and the label sent to analytics.
        case R.id.IncludeViewRoot:
            // 選択されたアプリに暗黙的Intentを投げる
            throwIntentShareApp((Integer) v.getTag());
            // 選択されたアプリ名を取得
            String appName = mShareAppInfo.get((Integer) v.getTag())
            .loadLabel(getApplicationContext().getPackageManager()).toString();
            trackEvent("View", SCREEN_NAME, appName);
            break;
        default:
            break;

        }
    }

    /**
     * ユーザーが入力した投稿文を取得します.
     * @return 投稿文字列
     */
    private String getUserMessage() {

        Log.d(TAG, "ユーザーが入力した投稿文を取得します");
        // Starts from an empty string so callers never get null: an empty text field gives an
        // empty post message.
        String result = "";
        // EditText取得
        EditText editText = (EditText) findViewById(
                R.id.EditText_ShareMessage);
        // The null check keeps result empty when the EditText reports no text.
        if (editText.getText() != null) {
            result = editText.getText().toString();
        }
        Log.d(TAG, "result:" + result);

        return result;

    }

    /**
     * リストの中から選ばれた共有アプリに暗黙的Intentを投げます.
     * @param position
     *            リストのポジション
     */
    private void throwIntentShareApp(final int position) {

        // Sends the image directly to the chosen app's activity, bypassing the system chooser,
        // because the user has already picked the target from the rows built in makeLayout.
        Log.d(TAG, "リストの中から選ばれた共有アプリに暗黙的Intentを投げます");

        // クリックされたアプリを取得
        Log.d(TAG, "アプリの情報を取得します");

        // アプリの情報を取得
        ResolveInfo appInfo = mShareAppInfo.get(position);

        // Activityのパッケージ情報を取得
        ActivityInfo actInfo = appInfo.activityInfo;
        // The package and class name of the ResolveInfo found for the same send intent identify
        // the exact activity to start.
        String packageName = actInfo.packageName;
        String className = actInfo.name;
        Log.d(TAG, "packageName:" + packageName);
        Log.d(TAG, "className:" + className);

        // インテントを取得
        Intent intent = getShareIntent();
        // getShareIntent returns a new Intent, so setting the class name and extra here does not
        // affect the intent used to query apps in makeLayout.
        intent.setClassName(packageName, className);

        // イメージURIを設定
        File file = new File(mImageUrl);
        // mImageUrl is treated as a filesystem path; it must not be null here, because new
        // File(null) throws NullPointerException.
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // インテントを投げる
        startActivity(intent);

    }

    /**
     * Shareアプリ起動用インテントを返します.
     * @return 共有インテント
     */
    private Intent getShareIntent() {

        // Returns a new Intent on every call, so the query in makeLayout and each launch in
        // throwIntentShareApp work on separate objects.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(SHARE_DATA_TYPE);

        return intent;

    }

    /**
     * Facebookを認証します.
     * @throws RakugakiException
     *             Facebook認証時のエラー
     */
    private void autholizeFacebook() throws RakugakiException {

        // Checks the network first (E013 when offline), then starts Facebook login with
        // REQUEST_FB_AUTH. The result comes back both through onActivityResult and through
        // FacebookAuthListener.
        Log.d(TAG, "Facebook認証します");

        if (RakugakiCameraUtility.isConnected3G(getApplicationContext())
                || RakugakiCameraUtility.isConnectedWifi(
                        getApplicationContext())) {

            FacebookManager fcMng = FacebookManager
                    .getInstance("YOUR_FACEBOOK_APP_ID");

            // Any FbException thrown while starting login becomes E009, the same message id used
            // for later auth failures.
            try {
                // 認証する
                fcMng.authorize(this,
                        new FacebookAuthListener(),
                        REQUEST_FB_AUTH);

            } catch (FbException e) {

                throw new RakugakiException(e,
                        Messages.MessageId.E009);
            }
        } else {
            throw new RakugakiException(Messages.MessageId.E013);
        }
    }

    /**
     * Twitterを認証します.
     * @throws RakugakiException TW認証時のエラー
     */
    private void autholizeTwitter() throws RakugakiException {

        // Same network gate as the Facebook login, but a Twitter failure is reported as E009_1, so
        // the user can tell which network failed to log in.
        Log.d(TAG, "Twitter認証します");

        if (RakugakiCameraUtility.isConnected3G(getApplicationContext())
                || RakugakiCameraUtility.isConnectedWifi(
                        getApplicationContext())) {
            TwitterManager twMng = TwitterManager.getInstance(
                    "YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET");

            try {
                // 認証する
                twMng.autholize(this);

            } catch (TwException e) {

                throw new RakugakiException(e,
                        Messages.MessageId.E009_1);
            }

        } else {
            throw new RakugakiException(Messages.MessageId.E013);
        }

    }

    /** Facebook認証リスナー. */
    private class FacebookAuthListener implements FbAuthRequestListener {

        /** ログ用タグ. */
        private final String TAG = FacebookAuthListener.class
                .getSimpleName();

        /**
         * A successful Facebook login swaps the login button for the feed button right away,
         * without waiting for the next onResume.
         */
        public void onComplete(final Bundle values) {

            Log.d(TAG, "onComplete");

            // 共有エリアを再制御
            controllDirectShareArea();

        }

        /**
         * Cancellation only logs, leaving the button state and any dialogs unchanged.
         */
        public void onCancel() {

            Log.d(TAG, "onCancel");

        }

        /**
         * Reports E009 like onActivityResult does, so an auth failure shows one message whichever
         * path detects it.
         */
        public void onError(final FbException e) {

            Log.d(TAG, "onError:" + e.getMessage());
            handleError(new RakugakiException(e,
                    Messages.MessageId.E009));

        }
    }

    /** ツイート結果リスナー. */
    private class TweetListener implements TweetRequestListener {

        /** ログ用タグ. */
        private final String TAG = TweetListener.class
                .getSimpleName();

        /**
         * Every callback in this listener first closes the shared progress dialog, then shows a
         * success toast, the logout prompt or an E010_1 error.
         */
        @Override
        public void onComplete() {

            Log.d(TAG, "onComplete");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有完了
            showToast(getString(R.string.I014));

        }

        @Override
        public void onAuthExceoption(final TwAuthException e) {

            // A Twitter auth error during a tweet leads to the logout prompt, whose OK clears the
            // stored Twitter credentials so the login button reappears.
            Log.d(TAG, "onAuthExceoption");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 認証クリアダイアログを表示
            showLogoutDialog(SHARE_APP.TWITTER);

        }

        @Override
        public void onFileNotFoundException(final FileNotFoundException e) {

            // A missing image file and a general Twitter error both show E010_1, so the user
            // cannot tell them apart.
            Log.d(TAG, "onFileNotFoundException");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有失敗ダイアログを表示
            handleError(new RakugakiException(
                    Messages.MessageId.E010_1));

        }

        @Override
        public void onError(final TwException e) {

            Log.d(TAG, "onError");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有失敗ダイアログを表示
            handleError(new RakugakiException(
                    Messages.MessageId.E010_1));

        }

    };

    /** Feed結果リスナー. */
    private class FeedListener implements FeedRequestListener {

        /**
         * Each callback here closes the progress dialog first, mirroring TweetListener, but errors
         * map to E010 and auth failure prompts a Facebook logout.
         */
        @Override
        public void onComplete(final String response,
                final Object state) {

            // This listener declares no TAG of its own, so it logs under the activity's tag and
            // prefixes each message with the listener name.
            Log.d(TAG, "FeedListener#onComplete");
            Log.d(TAG, "response:" + response);

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有完了
            showToast(getString(R.string.I013));

        }

        @Override
        public void onIOException(final IOException e,
                final Object state) {

            // IO, missing-file and general Facebook errors all map to E010, the same id feed uses
            // for synchronous failures.
            Log.d(TAG, "FeedListener#onIOException");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有失敗ダイアログを表示
            handleError(new RakugakiException(
                    Messages.MessageId.E010));
        }

        @Override
        public void onFileNotFoundException(
                final FileNotFoundException e,
                final Object state) {

            Log.d(TAG, "FeedListener#onFileNotFoundException");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有失敗ダイアログを表示
            handleError(new RakugakiException(
                    Messages.MessageId.E010));
        }

        @Override
        public void onError(final FbException e,
                final Object state) {

            Log.d(TAG, "FeedListener#onError");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 共有失敗ダイアログを表示
            handleError(new RakugakiException(
                    Messages.MessageId.E010));
        }

        @Override
        public void onAuthException(final FbAuthException e) {

            // A Facebook auth failure opens the logout prompt for FACEBOOK, and its OK clears the
            // stored credentials.
            Log.d(TAG, "FeedListener#onAuthException");

            // プログレスダイアログ制御
            controllShareProgress(false);

            // 認証クリアダイアログを表示
            showLogoutDialog(SHARE_APP.FACEBOOK);
        }
    }

    /**
     * アプリの認証情報を消すエラーを表示します.
     * @param appName アプリ名
     */
    private void showLogoutDialog(
            final ShareActivity.SHARE_APP appName) {
        // 破棄後は表示しない
        if (mDestroyed) {
            // A Twitter or Facebook callback can arrive after onDestroy, and an AlertDialog cannot
            // be shown for a destroyed activity, so nothing is shown then.
            return;
        }
        // ユーザーに非表示操作をさせる。
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // E011
        builder.setTitle(getText(R.string.alertTitleError)
                + "[E011]");
        builder.setMessage(R.string.E011);
        // 画面の外をタッチしても、ダイアログを消せないようにする。
        builder.setCancelable(false);

        // OK
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    // Clears credentials for the network that failed, then refreshes the buttons
                    // even when clearing threw, so the visible state matches what the managers
                    // report.
                    public void onClick(final DialogInterface dialog, final int which) {

                        try {
                            clearAuthInfo(appName);
                        } catch (RakugakiException re) {
                            handleError(re);
                        }

                        // ログイン状態によって、共有領域の表示が変わるので、ここで再制御する。
                        controllDirectShareArea();

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * SNS関連の認証情報をクリアします.
     * @param appName
     *            アプリ名
     * @throws RakugakiException 認証クリア時エラー
     */
    private void clearAuthInfo(final SHARE_APP appName)
            throws RakugakiException {

        Log.d(TAG, "認証情報をクリアします");

        // Sends clearing to the per-network method. Facebook clearing needs a network connection;
        // Twitter clearing reports failure through its boolean result.
        switch (appName) {

        case FACEBOOK:
            // Facebookの認証情報クリア
            clearFacebookAuthInfo();
            break;
        case TWITTER:
            // Twitterの認証情報クリア
            clearTwitterAuthInfo();
            break;
        default:
            // Reached only by an enum value that has no case above; it reports E012.
            throw new RakugakiException(
                    Messages.MessageId.E012);
        }

    }

    /**
     * Facebookの認証情報を抹消します.
     * @throws RakugakiException 抹消時エラー
     */
    private void clearFacebookAuthInfo() throws RakugakiException {

        // Offline throws E013 without showing the logout dialog. The field is reassigned on each
        // call, so LogoutFbRunnable dismisses the dialog created by the most recent call.
        if (RakugakiCameraUtility.isConnected3G(getApplicationContext())
                || RakugakiCameraUtility.isConnectedWifi(
                        getApplicationContext())) {
            // ログアウト中を表すダイアログを表示
            mLogoutProgDialog = MessageUIFactory.createCommonProgressDialog(
                    this,
                    Messages.MessageId.I015);
            mLogoutProgDialog.show();

            // The Handler is created on the calling thread, and run() is invoked directly rather
            // than on a new thread, so clearing runs here and only the dismissal is queued for
            // later.
            LogoutFbRunnable logoutRunnable = new LogoutFbRunnable(new Handler());

            // ログアウト処理を実行します。
            logoutRunnable.run();

        } else {
            throw new RakugakiException(Messages.MessageId.E013);
        }

    }

    /**
     * Twitterの認証を抹消します.
     * @throws RakugakiException 抹消時エラー
     */
    private void clearTwitterAuthInfo() throws RakugakiException {

        TwitterManager twMng = TwitterManager.getInstance(
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");

        // Twitter clearing is done locally through the manager's boolean result, with no network
        // check and no progress dialog; false becomes E012_1.
        if (!twMng.clearAuthInfo(getApplicationContext())) {
            // Twitterの認証情報クリアに失敗しました。
            throw new RakugakiException(
                    Messages.MessageId.E012_1);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {

        // Inflates the menu that offers SNS logout; returning true makes the menu show.
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_activity_share, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        // Stays false for any item without a case, telling the framework the selection was not
        // handled here.
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.LogoutSns:
            // SNSログアウトメニュー
            // SNS認証クリアダイアログを表示する。
            showLogoutSnsDialog();
            result = true;
            trackEvent("Menu", SCREEN_NAME, "LogoutFromMenu");
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * SNS認証クリアダイアログを表示します.
     */
    private void showLogoutSnsDialog() {

        // ログアウトさせたいアプリを指定ダイアログ
        CharSequence[] logoutSnsDialogItem = {"Facebook", "Twitter"};

        // アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The which index follows the array order above: 0 is Facebook and 1 is Twitter, so
        // reordering the labels needs a matching change in the switch.
        builder.setItems(logoutSnsDialogItem, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                // After either branch, even when clearing failed and an error dialog opened, the
                // buttons are refreshed to match the managers' current auth state.
                switch (which) {
                case 0:
                    // Facebookの認証削除
                    try {
                        clearFacebookAuthInfo();
                    } catch (RakugakiException re) {
                        handleError(re);
                    }
                    break;
                case 1:
                    // Twitterの認証削除
                    try {
                        clearTwitterAuthInfo();
                    } catch (RakugakiException re) {
                        handleError(re);
                    }
                    break;
                default:
                    break;
                }
                // ログイン状態によって、共有領域の表示が変わるので、ここで再制御する。
                controllDirectShareArea();
            }
        });

        AlertDialog sharedialog = builder.create();
        sharedialog.show();
    }

    /**
     * トーストを表示します.
     * @param msg
     *            トーストに表示する文字列
     */
    private void showToast(final String msg) {
        // Used for success messages only; errors go through handleError's dialog instead.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * エラーをハンドリングします.
     * @param e
     *            RakugakiException
     */
    private void handleError(final RakugakiException e) {

        // The single sink for user-visible errors: it turns the exception's message id into a
        // common dialog.
        Messages.MessageId messageId = e.getMessageId();

        // A RakugakiException without a message id shows nothing, nor does one after onDestroy.
        if (!Utility.isNullOrEmpty(messageId) && !mDestroyed) {

            // 有効なエラーダイアログ
            AlertDialog alert = MessageUIFactory.createCommonDialog(this,
                    messageId);
            alert.show();

        }

    }

    /** Facebookログアウト実行用Runnable. */
    private class LogoutFbRunnable implements Runnable {

        /** ハンドラー. */
        private final Handler mHandler;

        /** コンストラクタ.
         * @param handler ハンドラー
         */
        public LogoutFbRunnable(final Handler handler) {
            // The Handler passed in decides which thread's queue receives the dialog dismissal.
            mHandler = handler;
        }

        /**
         * Clears Facebook credentials on the calling thread; a false result is reported as E012_1
         * through handleError before the dismissal is queued.
         */
        public void run() {

            FacebookManager fbMng = FacebookManager.getInstance(
                    "YOUR_FACEBOOK_APP_ID");

            if (!fbMng.clearAuthInfo(getApplicationContext())) {
                // Facebookの認証情報クリアに失敗しました。
                handleError(new RakugakiException(
                        Messages.MessageId.E012_1));
            }

            // The dismissal is posted rather than done inline, so it runs after the current
            // callback returns. The isShowing check skips it when the dialog is already gone.
            mHandler.post(new Runnable() {

                public void run() {

                    // ログアウトダイアログを削除する
                    if (mLogoutProgDialog != null && mLogoutProgDialog.isShowing()) {
                        mLogoutProgDialog.dismiss();
                    }

                }
            });
        }

    }

}

/*
 * Activity that performs the Twitter OAuth sign-in through twitter4j inside a WebView and stores
 * the result. The caller starts it with the consumer key and secret as intent extras. onCreate
 * builds a client, fetches a request token tied to the callback URL, and loads its authorization
 * page. AuthWebViewClient watches every finished page; when the callback URL appears and
 * TwitterManager reports no saved login, saveAuthInfo exchanges the verifier for an access token
 * and saves it through TwPreferenceManager before the activity finishes. Any failure shows an
 * error dialog whose button sets RESULT_CANCELED and closes the activity.
 */
package jp.co.lorvevio.android.snslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.lorvevio.android.snslibrary.dao.TwPreferenceManager;
import jp.co.lorvevio.android.snslibrary.exception.TwAuthException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterAuthActivity extends Activity {

	/** ログタグ */
	private static final String TAG = TwitterAuthActivity.class.getSimpleName();

	/** ConsumerKey */
	private String mConsumerKey;

	/** ConsumerSecret */
	private String mConsumerSecret;

	/** Intentキー名 ConsumerKey */
	public static final String KEY_CONSUMER_KEY = "consumer_key";

	/** Intentキー名 ConsumerSecret */
	public static final String KEY_CONSUMER_SECRET = "consumer_secret";

	/**
	 * ユーザからのコールバックで付加されるOauth_Tokenのキー ユーザがTwitterアプリ認証したときのみ付与される
	 */
	private static final String KEY_OAUTH_TOKEN = "oauth_token";

	/**
	 * ユーザからのコールバックで付加されるOauth_Verifierのキー ユーザがTwitterアプリ認証したときのみ付与される
	 */
	private static final String KEY_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * ユーザからのコールバックで付加されるDeniedのキー ユーザがTwitterアプリ認証を拒否したときのみ付与される
	 */
	private static final String KEY_OAUTH_DENIED = "denied";

	/** コールバックURL */
	private static final String CALLBACK_URL = "myapp://oauth";

	/** twitter4jライブラリのTwitterクラスインスタンス */
	private Twitter mTwitter = null;

	/** twitter4jライブラリのRequestTokenクラスインスタンス */
	private RequestToken mRequestToken = null;

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 *            保存されたインスタンス
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);

		// クライアントから渡されてきたデータを取得
		Intent data = this.getIntent();

		// prepare must run first because makeLayout reads the request token it stores. A
		// TwAuthException from either step leaves the WebView empty and shows the error dialog.
		try {
			this.prepare(data);
			this.makeLayout();

		} catch (TwAuthException e) {
			this.showAlertDialog(this.getString(R.string.Dialog_Message_Error));
		}

	}

	/**
	 * Activity前処理
	 * 
	 * @param intent
	 *            Intent
	 */
	private void prepare(Intent intent) throws TwAuthException {

		// ConsumerKeyとConsumerSecretを取得する
		this.mConsumerKey = intent.getStringExtra(KEY_CONSUMER_KEY);
		// A missing extra yields null, which the check below turns into a TwAuthException.
		this.mConsumerSecret = intent.getStringExtra(KEY_CONSUMER_SECRET);

		// ConsumerKeyまたはConsumerSecretが設定されていない場合は例外をスローする
		if (this.mConsumerKey == null || this.mConsumerKey.length() == 0
				|| this.mConsumerSecret == null || this.mConsumerSecret.length() == 0) {
			Log.d(TAG, "ConsumerKey\u307e\u305f\u306fConsumerSecret\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
			throw new TwAuthException(
					"ConsumerKey\u307e\u305f\u306fConsumerSecret\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		}

		// twitter4jライブラリにConsumerKey、ConsumerSecretの情報を与える
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setOAuthConsumerKey(this.mConsumerKey).setOAuthConsumerSecret(
				this.mConsumerSecret);

		// ライブラリのTwitterクラスのインスタンスを生成しメンバに保持する
		TwitterFactory factory = new TwitterFactory(confbuilder.build());
		this.mTwitter = factory.getInstance();

		// The request token is kept in a field because saveAuthInfo must pass this same token back
		// when exchanging the verifier.
		try {
			// twitter4jライブラリ経由でRequestTokenを取得しメンバに保持する
			this.mRequestToken = this.mTwitter
					.getOAuthRequestToken(CALLBACK_URL);

		} catch (TwitterException e) {
			// RequestTokenの取得中にエラーが発生した場合は例外を発行する
			throw new TwAuthException("RequestToken\u53d6\u5f97\u51e6\u7406\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f", e);
		}
	}

	/**
	 * レイアウト生成
	 */
	private void makeLayout() throws TwAuthException {

		// twitter4jライブラリ経由で取得したトークンURLが返されなかった場合はエラーとする
		if (this.mRequestToken == null
				|| this.mRequestToken.getAuthorizationURL() == null) {
			throw new TwAuthException(
					"RequstToken\u304cnull\u3042\u308b\u3044\u306fRequstToken\u304b\u3089\u8a8d\u8a3cURL\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
		}

		WebView webView = (WebView) this.findViewById(R.id.lib_WebView);
		// JavaScript is enabled for the authorization page loaded below.
		webView.getSettings().setJavaScriptEnabled(true);

		// custom WebViewClienを設定したのちWebView loadしている
		webView.setWebViewClient(this.new AuthWebViewClient());
		webView.loadUrl(this.mRequestToken.getAuthorizationURL());
	}

	/**
	 * 認証情報保存
	 * 
	 * @param url
	 *            郎報するURL
	 * 
	 * @throws TwAuthException
	 *             TwitterAuthException
	 */
	private void saveAuthInfo(String url) throws TwAuthException {

		// There are three outcomes. If a verifier is present, the token is exchanged and saved;
		// for example, the query "oauth_token=a&oauth_verifier=b" yields verifier "b". If only
		// "denied" is present, the method returns without saving. If neither is present, it
		// throws.
		Log.d(TAG, "Auth\u60c5\u5831\u3092\u53d6\u5f97\u3057\u307e\u3059");
		Log.d(TAG, "url:" + url);

		// URLからパラメータを取得し取得出来た場合のみ処理を行う
		String oauth_verifier = this.getQueryParam(url,
				TwitterAuthActivity.KEY_OAUTH_VERIFIER);
		if (oauth_verifier != null) {

			// TwitterインスタンスからAuthTokenを取得する
			AccessToken accessToken = null;
			try {
				// Uses the request token from prepare together with the verifier from the
				// callback.
				accessToken = this.mTwitter.getOAuthAccessToken(
						this.mRequestToken, oauth_verifier);
			} catch (TwitterException e) {
				Log.d(TAG, "\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				Log.d(TAG, "Message: " + e.getMessage());
				throw new TwAuthException("\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", e);
			}

			// AcceeTokenの中身を保存する
			this.saveAuthInfo(accessToken.getToken(),
					accessToken.getTokenSecret());

		} else { // denied情報を取得しdeniedの場合はそのまま処理を回復して打ち切る

			String denied = this.getQueryParam(url,
					TwitterAuthActivity.KEY_OAUTH_DENIED);
			if (denied == null) { // 取得出来ない場合はエラーとする

				Log.d(TAG, "URL\u304b\u3089AuthToken\u3001AuthVerifier\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f");
				throw new TwAuthException("URL\u304b\u3089AuthToken\u3001AuthVerifier\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f");
			}

		}
	}

	/**
	 * URLからのパラメータ取得処理
	 * 
	 * @param url
	 *            URL
	 * @param key
	 *            パラメータキー
	 * @return 該当するキーの値 該当するキーが存在しない場合はnull
	 */
	private String getQueryParam(String url, String key) {

		// getQueryParameter returns null when the key is absent, which is how saveAuthInfo tells
		// the callback cases apart.
		Uri uri = Uri.parse(url);
		return uri.getQueryParameter(key);
	}

	/**
	 * 保存チェック保存処理
	 * 
	 * @param oauthToken
	 * @param oauthTokenSecret
	 * 
	 * @throws TwAuthException
	 *             TwitterAuthException
	 */
	private void saveAuthInfo(String oauthToken, String oauthTokenSecret)
			throws TwAuthException {

		Log.d(TAG, "\u8a8d\u8a3c\u60c5\u5831\u3092\u4fdd\u5b58\u3057\u307e\u3059");

		TwPreferenceManager prefMng = TwPreferenceManager.getInstance();
		// All three writes are attempted even if an earlier one fails, because their results are
		// checked together afterwards.
		boolean saveTokenResult = prefMng.saveAuthToken(
				this.getApplicationContext(), oauthToken);
		boolean saveTokenSecretResult = prefMng.saveAuthTokenSecret(
				this.getApplicationContext(), oauthTokenSecret);
		boolean saveAutholizedFlagResult = prefMng.saveAuthlizedFlag(
				this.getApplicationContext(), true);

		// 保存が一つでも失敗したらエラーとする
		if (!saveTokenResult || !saveTokenSecretResult
				|| !saveAutholizedFlagResult) {
			Log.d(TAG, "\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			// The message records each write's result so a partial save can be identified.
			throw new TwAuthException("\u8a8d\u8a3c\u60c5\u5831\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002" + "[AuthToken\u4fdd\u5b58:"
					+ saveTokenResult + "][AuthTokenSecret\u4fdd\u5b58:"
					+ saveTokenSecretResult + "][AutholizedFlag\u4fdd\u5b58:"
					+ saveAutholizedFlagResult);
		}

		Log.d(TAG, "\u4fdd\u5b58\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f");
	}

	/**
	 * Alertダイアログ表示
	 * 
	 * @param msg
	 *            表示メッセージ
	 */
	private void showAlertDialog(String msg) {

		// Serves failures both from onCreate and from the callback handling. Dismissing it always
		// ends the activity with RESULT_CANCELED.
		AlertDialog.Builder alertBld = new AlertDialog.Builder(this);
		alertBld.setTitle(R.string.Dialog_Tittle_Error);
		alertBld.setMessage(msg);
		alertBld.setNeutralButton(R.string.Dialog_Button_OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						TwitterAuthActivity.this.setResult(RESULT_CANCELED);
						TwitterAuthActivity.this.finish();
					}
				});

		AlertDialog alert = alertBld.create();
		alert.show();
	}

	/**
	 * 認証用WebViewClient WebViewClient基底実装 コールバックでの処理を実装する
	 */
	private class AuthWebViewClient extends WebViewClient {

		/**
		 * WebView読み込み完了時のイベントコールバック
		 * 
		 * @param view
		 *            呼び出し元WebViewクラス
		 * @param url
		 *            読み込みするURL
		 */
		@Override
		public void onPageFinished(WebView view, String url) {

			Log.d(TAG, "onPageFinished\u304c\u547c\u3070\u308c\u307e\u3057\u305f");
			super.onPageFinished(view, url);

			// The manager is obtained with the same consumer key and secret that this activity
			// received.
			TwitterManager twMng = TwitterManager.getInstance(
					TwitterAuthActivity.this.mConsumerKey,
					TwitterAuthActivity.this.mConsumerSecret);

			// 指定されたURLが " myapp://oauth " で始まっているときかつ認証済でないとき(Activity終了後など)のみ処理を行う
			if (url != null
					&& url.startsWith(TwitterAuthActivity.CALLBACK_URL)
					&& !twMng.hasAutholized(TwitterAuthActivity.this
							.getApplicationContext())) {

				// saveAuthInfo also returns normally on the denied path, so the activity finishes
				// there too without saving anything. Neither path sets a result code here.
				try {
					// 認証情報の保存を行う
					TwitterAuthActivity.this.saveAuthInfo(url);

					// Activityを閉じる
					TwitterAuthActivity.this.finish();

				} catch (TwAuthException e) {

					TwitterAuthActivity.this
							.showAlertDialog(TwitterAuthActivity.this
									.getString(R.string.Dialog_Message_Error));
				}
			}
		}
	}

}

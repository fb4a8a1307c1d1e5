/*
 * Shows a web page inside the app in a WebView, loaded by GET or by POST from the URL and optional
 * parameter string in the launching intent. Links whose scheme and authority match that first page
 * load in the view; other links, and links flagged with external=1, go to another app after the
 * flag is stripped. Page scripts can call a Javascript object that starts free downloads,
 * purchases or redownloads of stamps through the billing services, and the options menu can
 * redownload every purchased stamp. Load errors are recorded by onReceivedError and swapped for a
 * bundled error page when that URL next starts or finishes loading.
 */
package jp.co.lorvevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.billing.BillingService;
import jp.co.lorvevio.android.rakugaki.billing.BillingWorkService;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.FileIo;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 *
 * WebView画面
 *
 */
public class WebViewActivity extends GoogleAnalyticsActivity {

	private static final String TAG = "WebViewActivity";

	/**
	 * Asset paths read by showErrorPage: the timeout page for ERROR_TIMEOUT, the other page for
	 * every other error code.
	 */
	private static final String TIMEOUT_ERROR_HTML_PATH = "html/error/timeout_error.html";
	private static final String OTHER_ERROR_HTML_PATH = "html/error/other_error.html";

	public static final String EXTRA_URL_TO_LOAD = "url_to_load";
	public static final String EXTRA_POST_PARAMETER = "post_parameter";

	/**
	 * A link carrying external=1 in its query opens outside this view; isExternal looks for it and
	 * removeParameter strips exactly the text "external=1".
	 */
	private static final String HOW_TO_DISPLAY_PARAMETER = "external";
	private static final String IS_EXTERNAL = "1";

	/**
	 * Appended to the stock user agent with no separator, so the stock string ends directly in
	 * rakugaki_camera.
	 */
	private static final String ADD_USER_AGENT_STRING = "rakugaki_camera";

	private WebView mWebView;

	/**
	 * Error state written by onReceivedError and read, then reset, by showErrorPage; an empty URL
	 * means no error is pending.
	 */
	private String mFailingUrl = "";
	private String mFailingDescription = "";
	private int mFailingErrorCode = 0;

	/**
	 * Set by makeLayout to 5 pages, or 1 on a device whose memory class is 16 or less.
	 */
	private int mPageCacheCapacity = 0;

	/** The page this screen was opened with; only its scheme, host and port stay in this view. */
	private Uri mOwnPage;

	@Override
	final protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate start.");

		Intent intent = this.getIntent();
		String urlToLoad = intent.getStringExtra(EXTRA_URL_TO_LOAD);
		String parameters = intent.getStringExtra(EXTRA_POST_PARAMETER);
		// Parsed before any load because isOwnPage compares every link and every location prompt
		// against it.
		this.mOwnPage = Uri.parse(urlToLoad);

		// レイアウトの設定
		makeLayout();

		// URLを読み込む
		if (Utility.isNullOrEmpty(parameters)) {
			loadUrl(urlToLoad);
		} else {
			postUrl(urlToLoad, parameters);
		}
	}

	private void postUrl(String url, String parameters) {
		Log.d(TAG, "URLをロードします： " + url);
		Log.d(TAG, "parameters： " + parameters);

		byte[] postData = null;
		if (Utility.isNull(parameters)) {
			// nullの場合は空文字列にする。
			parameters = "";
		}
		// getBytes uses the platform default charset; a null string becomes an empty body instead
		// of failing here.
		postData = parameters.getBytes();

		this.mWebView.postUrl(url, postData);
	}

	final private void makeLayout() {
		setContentView(R.layout.activity_web_view);

		this.mWebView = (WebView) findViewById(R.id.webView);
		this.mWebView.setWebViewClient(new MyWebViewClient());
		this.mWebView.setWebChromeClient(new MyWebChromeClient());

		WebSettings mWebSettings = this.mWebView.getSettings();
		mWebSettings.setAppCacheEnabled(true);
		// ズームコントロールを表示しない
		mWebSettings.setBuiltInZoomControls(false);

		// Enable Javascript
		mWebSettings.setJavaScriptEnabled(true);
		// フォームデータを保存しない
		mWebSettings.setSaveFormData(false);
		// ページコンテンツがWebViewに合わせる
		mWebSettings.setLoadWithOverviewMode(true);
		// 広いビューポートを使用する
		mWebSettings.setUseWideViewPort(true);
		// 地理情報を有効にする
		mWebSettings.setGeolocationEnabled(true);
		// スクロールバーの隠し方
		this.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// ユーザーエージェントを変更する。
		String userAgent = mWebSettings.getUserAgentString() + ADD_USER_AGENT_STRING;
		mWebSettings.setUserAgentString(userAgent);

		// メモリクラスが16以下の場合は1、それ以外は5にする
		if (RakugakiCameraUtility.getMemoryClass(getApplicationContext()) > 16) {
			this.mPageCacheCapacity = 5;
		} else {
			this.mPageCacheCapacity = 1;
		}

		// ページキャッシュ容量を変更する。(非公開機能のため、リフレクションで呼び出す)
		try {
			// getDeclaredMethod only finds a method declared on the settings object's own runtime
			// class; when it is missing or the call fails, the exception is swallowed and the
			// WebView keeps its default cache capacity.
			Method setPageCacheCapacity =
				mWebSettings.getClass().getDeclaredMethod("setPageCacheCapacity", new Class[] { int.class });
			setPageCacheCapacity.setAccessible(true);
			setPageCacheCapacity.invoke(mWebSettings, new Object[] { mPageCacheCapacity });
		} catch (Exception e) {
			// 非公開機能のため例外は発生してもログを出さない。
		}

		// ダウンロードリスナ
		this.mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Log.d(TAG, "ダウンロード開始");
				Log.d(TAG, "url: " + url);
				Log.d(TAG, "mimetype: " + mimetype);

				// Tries an app that handles this URL with its MIME type first; when none resolves,
				// falls back to a plain view intent on the URL alone.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				ResolveInfo resolveInfo = WebViewActivity.this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if(resolveInfo != null) {
					startActivity(intent);
				} else {
					Intent intentToBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intentToBrowser);
				}

				Log.d(TAG, "ダウンロード終了");
			}
		});

		// javascriptのインタフェース（Androidアプリと連携するするための仕組み）を設定する
		BillingJsObject billingJsObject = new BillingJsObject(getApplication());
		// Page scripts see this object as RakugakiJs; its methods are called off the UI thread,
		// which is why startBilling posts its dialogs with runOnUiThread.
		this.mWebView.addJavascriptInterface(billingJsObject, BillingJsObject.OBJECT_NAME);
	}

	final private void loadUrl(String url) {
		Log.d(TAG, "URLを読み込みます。: "+url);
		this.mWebView.loadUrl(url);
	}

	@Override
	final protected void onDestroy() {
		super.onDestroy();

		// Loading is stopped and the clients are detached before destroy so no callback reaches
		// the view once it is gone.
		if (this.mWebView != null) {
			// WebView を停止する。
			this.mWebView.stopLoading();
			// WebView のコールバックを nullにする。
			this.mWebView.setWebViewClient(null);
			this.mWebView.setWebChromeClient(null);
			// WebView を破棄する。
			this.mWebView.destroy();
			this.mWebView = null;
		}
	}

	@Override
	final public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;

		// Only key-down events are handled; Back steps back through the WebView history and is
		// consumed, and with no history it falls through to the normal Back handling, which leaves
		// the screen. Search is always swallowed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 戻れるならば戻る。履歴がなければ通常の戻る処理に任せる。
				if (this.mWebView.canGoBack()) {
					this.mWebView.goBack();
					result = true;
				}
				break;

			case KeyEvent.KEYCODE_SEARCH:
				// 検索キーは何もしない
				result = true;
				break;

			default:
				break;
			}
		}

		if (result == false) {
			// 呼び出し元に制御を戻す
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	final public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_activity_webview, menu);

		return true;
	}

	@Override
	final public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// GA event パラメータ
		String label = "";

		// An unknown item leaves result false and the label empty, but the analytics event is
		// still sent.
		switch (item.getItemId()) {
		case R.id.RedownloadAllStamps:
			redownloadAllStamps();

			result = true;
			label = "RedownloadAllStamps";
			break;

		case R.id.Close:
			finish();

			result = true;
			label = "Close";
			break;

		default:
			break;
		}

		// Google Analytics
		trackEvent("Menu", TAG, label);

		return result;
	}

	/**
	 * Confirmation for a stamp already bought; only OK starts the redownload, Cancel does nothing.
	 */
	private void showRedownloadDialog(final String productId) {
		// ダイアログ作成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.dialogIsPurchasedAlready);

		builder.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startRedownload(productId);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// キャンセル時には何もしない
			}
		});

		builder.create().show();
	}

	private void startRedownload(String productId) {
		Log.d(TAG, "startRedownload");

		// Asks BillingWorkService to download the files of one product, named by the productId
		// extra.
		Intent intent = new Intent(getApplicationContext(), BillingWorkService.class);
		intent.setAction("jp.co.lorvevio.android.rakugaki.billing.DOWNLOAD_FILE");
		intent.putExtra("productId", productId);

		startService(intent);
	}

	private void startRequestPurchase(String productId) {
		Intent intent = new Intent(getApplicationContext(), BillingService.class);
		intent.setAction("jp.co.lorvevio.android.rakugaki.billing.REQUEST_PURCHASE");
		intent.putExtra("productId", productId);
		// This activity is handed to BillingService before the service is started.
		BillingService.setActivityToStartBillingActivity(this);

		startService(intent);
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();

			boolean isHttpOrHttps = (scheme.equals("http") || scheme.equals("https"));
			// A link with the same scheme and authority as the opening page loads here; the same
			// link with external=1 in its query, any other site, or a scheme such as mailto or tel
			// goes to an outside app.
			if (isHttpOrHttps && (isExternal(url) == false) && isOwnPage(uri)) {
				// 内部Uriならそのまま読み込む
				loadUrl(url);
			} else {
				// mailto や tel などの別スキーマ、外部表示指定のURL、または他のサイトのURLは、
				// パラメータを切り捨ててから外部アプリに渡す

				String urlWithoutParameters = removeParameter(url);
				// BROWSABLE limits the targets to apps that accept links, and NEW_TASK starts them
				// in their own task.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlWithoutParameters));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);

				// 新しいタスクとして起動する
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// When no app can take the intent, false is returned so the WebView handles the
				// URL itself instead of crashing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					//対応するアクティビティが無いとスロー。リンクタップ時にアプリがクラッシュするので例外補足のみ行う
					return result;
				}
				result = true;
			}

			return result;
		}

		private boolean isExternal(String url) {
			// The default of "" means a URL without the parameter counts as internal.
			Bundle parametersBundle = RakugakiCameraUtility.parameterToBundle(url);
			String howToDisplay = (String)RakugakiCameraUtility.getParameter(parametersBundle, HOW_TO_DISPLAY_PARAMETER , "");

			return IS_EXTERNAL.equals(howToDisplay);
		}

		/**
		 * Examples: "?a=1&external=1" has an ampersand just before, so "&external=1" goes, leaving
		 * "?a=1"; "?external=1&a=2" has an ampersand right after the 10-character parameter, so
		 * "external=1&" goes, leaving "?a=2"; "?external=1" alone loses "?external=1". replace
		 * removes every occurrence, not just the first.
		 */
		private String removeParameter(String url) {
			String parameterToDelete = HOW_TO_DISPLAY_PARAMETER + "=" + IS_EXTERNAL;

			int indexOfParameterToDelete = url.indexOf(parameterToDelete);
			int indexOfAmpasandBefore = url.lastIndexOf("&",indexOfParameterToDelete);
			int indexOfAmpasandAfter = url.indexOf("&",indexOfParameterToDelete);
			String urlWithoutParameter;
			//投げられたurlには外部表示指定のパラメータが付与されているため、
			//それを切り捨てたうえであとはそのまま投げる
			if(indexOfAmpasandBefore == indexOfParameterToDelete - 1) {
				//パラメータの前に&があるなら、&+パラメータとして削除
				urlWithoutParameter = url.replace("&" + parameterToDelete, "");
			}
			else if (indexOfAmpasandAfter == indexOfParameterToDelete + parameterToDelete.length()) {
				//パラメータの後ろに&があるなら、パラメータ+&として削除
				urlWithoutParameter = url.replace(parameterToDelete + "&", "");
			}
			else{
				//それ以外は?+パラメータの形で含まれているので、それを削除
				urlWithoutParameter = url.replace("?" + parameterToDelete, "");
			}

			return urlWithoutParameter;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// onReceivedError fires between start and finish, so the finish callback usually
			// catches the error; the start check covers a later load of the same URL.
			if (mFailingUrl.equals(url)) {
				showErrorPage();
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mFailingUrl.equals(url)) {
				showErrorPage();
			}

			super.onPageFinished(view, url);
		}

		/**
		 * エラーHTMLをWebViewに読み込む。
		 */
		private void showErrorPage() {
			// The partly loaded page is stopped and blanked before the error HTML goes in.
			mWebView.stopLoading();
			mWebView.clearView();

			String errorHtmlPath = "";
			String errorHtmlString = "";
			switch (mFailingErrorCode) {
			case ERROR_TIMEOUT:
				errorHtmlPath = TIMEOUT_ERROR_HTML_PATH;
				break;
			default:
				errorHtmlPath = OTHER_ERROR_HTML_PATH;
				break;
			}

			try {
				// When the asset cannot be read, a one-line text with the error description is
				// shown instead.
				errorHtmlString = FileIo.readTextFromAssetsFile(getApplicationContext(), errorHtmlPath,"UTF-8","");
			} catch (RakugakiException e) {
				errorHtmlString = "ERROR : " + mFailingDescription;
			}

			// The failing URL serves as both base and history URL, so the history entry keeps the
			// address that failed.
			mWebView.loadDataWithBaseURL(mFailingUrl,
					errorHtmlString,
					"text/html",
					"UTF-8",
					mFailingUrl);

			// Cleared after the load is started; the error page's own callbacks arrive later on
			// the UI thread, find no pending URL, and do not show it again.
			mFailingErrorCode = 0;
			mFailingDescription = "";
			mFailingUrl = "";
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only records the error; the page is replaced from the next start or finish callback
			// for this URL.
			mFailingErrorCode = errorCode;
			mFailingUrl = failingUrl;
			mFailingDescription = description;

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * WebView クライアント
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Location is granted only to an origin matching the opening page, and the final false
			// means the answer is not remembered, so each prompt is decided again.
			callback.invoke(origin, isOwnPage(Uri.parse(origin)), false);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Looked up on every progress change; the bar is hidden at 100 and shown again for any
			// lower value.
			View progressBarWrapper = (View) findViewById(R.id.progressBarWrapper);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
			progressBar.setProgress(newProgress);

			if (newProgress == 100) {
				progressBarWrapper.setVisibility(View.GONE);
			} else {
				progressBarWrapper.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Whether the URI has the scheme, host and port of the page this screen was opened with: only
	 * such pages may use the Javascript interface and the location.
	 */
	private boolean isOwnPage(Uri uri) {
		// String.valueOf turns a missing authority into "null", so two URIs without one compare
		// equal instead of throwing.
		return mOwnPage.getScheme().equals(uri.getScheme())
				&& String.valueOf(mOwnPage.getAuthority()).equals(String.valueOf(uri.getAuthority()));
	}

	/**
	 * Webhtmlに定義したオブジェクトからAndroidバイナリを呼び出す Javascriptのインタフェース
	 *
	 */
	class BillingJsObject {
		public static final String OBJECT_NAME = "RakugakiJs";

		private static final String TAG = "BillingJsObject";

		private final Context mContext;

		public BillingJsObject(Context context) {
			this.mContext = context;
		}

		@SuppressWarnings("unused")
		public void startBilling(final String productId) {
			Log.d(TAG, "startBilling");
			Log.d(TAG, "productId: "+productId);

			if (isFreeStamp(productId)) {
				// 無料スタンプの場合は購入せずダウンロード
				Log.d(TAG, "無料スタンプです");

				startDownloadFreeStamp(productId);
			}
			else {
				// 有料スタンプ
				Log.d(TAG, "有料スタンプです");

				// 購入済みか判断する
				BillingInfoDB billingInfoDB = new BillingInfoDB(getApplicationContext());

				try {
					// A lookup failure arrives as RakugakiException and is shown as a message
					// dialog on the UI thread, since the exception would otherwise not reach the
					// page script.
					boolean isPurchased = billingInfoDB.isPurchasedProduct(productId);
					if (isPurchased) {
						// 購入済みの場合は再ダウンロードするか確認する（ダイアログはUIスレッドで表示する）
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showRedownloadDialog(productId);
							}
						});
					} else {
						// 購入していない場合は購入する
						startRequestPurchase(productId);
					}
				} catch (final RakugakiException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleException(e);
						}
					});
				}

			}
		}

		private boolean isFreeStamp(String productId) {
			// productIdのprefixが"pa_9"のものが無料スタンプ
			String prefix = productId.substring(0, 4);
			Log.d(TAG, "prefix: "+prefix);

			boolean result = "pa_9".equals(prefix);
			Log.d(TAG, "isFreeStamp?: "+result);

			return result;
		}

		/**
		 * 無料スタンプDLを開始する
		 */
		private void startDownloadFreeStamp(String productId) {
			// インテントの発行
			Intent intent = new Intent(getApplicationContext(), BillingWorkService.class);
			// Same service as the redownload path, but with the free-stamp action and one
			// productId.
			intent.setAction("jp.co.lorvevio.android.rakugaki.billing.DOWNLOAD_FREE_STAMP");
			intent.putExtra("productId", productId);

			startService(intent);
		}

		@SuppressWarnings("unused")
		public String getAppNameAndVersion() {
			Log.d(TAG, "アプリ名とバージョンを返します");

			// Returned to the page script as a plain string.
			String result = RakugakiCameraUtility.getAppNameAndVersion(mContext);

			Log.d(TAG, "result: "+result);

			return result;
		}

		@SuppressWarnings("unused")
		public String getDomainName() {
			Log.d(TAG, "ドメイン名を返します");

			// A fixed address returned to the page script, independent of the page that was
			// loaded.
			String result = "https://www.stamp-webview.example";

			Log.d(TAG, "result: "+result);

			return result;
		}

		@SuppressWarnings("unused")
		public void finishWebview() {
			// Lets a page script close this screen.
			finish();
		}

	}

	/**
	 * 内部で例外処理してもJavascript側に例外が伝わらないため、業務例外を明示的にハンドリングするためのメソッド
	 */
	private void handleException(RakugakiException e) {
		// A dialog is shown only when the exception carries a message id; otherwise nothing is
		// shown.
		Messages.MessageId messageId = e.getMessageId();
		if (!Utility.isNullOrEmpty(messageId)) {
			AlertDialog dialog = MessageUIFactory.createCommonDialog(this, messageId);
			dialog.show();
		}
	}

	/**
	 * 全スタンプ再DLし直すのメニューを押下した
	 */
	private void redownloadAllStamps() {
		// Without purchase info on the device a dialog says there is no purchase history;
		// otherwise the stored product ids drive the next step.
		if (!RakugakiCameraUtility.hasGotPurchasedProductInfo(getApplicationContext())) {
			AlertDialog dialog = RakugakiCameraUtility.createNotHavePurchaseHistoryDialog(this);
			dialog.show();
		} else {
			// 端末内の購入済み商品一覧を取得し、再ダウンロードダイアログを表示
			BillingInfoDB billingInfoDB = new BillingInfoDB(getApplicationContext());
			ArrayList<String>  productIds;
			try {
				productIds = billingInfoDB.getAllProductIds();
			} catch (IOException e) {
				// A read failure becomes a RakugakiException with E006_6 so it uses the same
				// dialog path as script errors.
				handleException(new RakugakiException(e, Messages.MessageId.E006_6));
				return;
			}

			// An empty list shows the I020 dialog; any ids lead to a confirmation before all are
			// redownloaded.
			if (productIds.size() == 0) {
				showNoPurchasedStampDialog();
			}
			else {
				AlertDialog dialog = createRedownloadConfirmDialog(this, productIds);
				dialog.show();
			}
		}
	}

	/**
	 * 再ダウンロード確認ダイアログを作成する
	 */
	private AlertDialog createRedownloadConfirmDialog(final Activity activity, final ArrayList<String> productIds) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.I021));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				runRedownloadAllStamps(productIds);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// キャンセル時は何もしない
			}
		});

		return builder.create();
	}

	/**
	 * 再ダウンロード処理を開始する
	 */
	private void runRedownloadAllStamps(ArrayList<String> productIds) {
		// インテントの発行
		Intent intent = new Intent(getApplicationContext(), BillingWorkService.class);
		intent.setAction("jp.co.lorvevio.android.rakugaki.billing.REDOWNLOAD_ALL_STAMPS");
		// Here the productId extra holds the whole list of ids, unlike the single string used by
		// the other actions.
		intent.putStringArrayListExtra("productId", productIds);

		startService(intent);
	}

	/**
	 * 端末内に購入済み商品情報が一つもない場合にエラーダイアログを表示します。
	 */
	private void showNoPurchasedStampDialog() {
		AlertDialog dialog = MessageUIFactory.createCommonDialog(this, Messages.MessageId.I020);
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The WebView's back and forward history is saved with the activity state and restored by
		// onRestoreInstanceState.
		this.mWebView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.mWebView.restoreState(savedInstanceState);
	}

}

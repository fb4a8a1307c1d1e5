/*
 * Signs a user in to Facebook with publishing permission, keeps the access token in preferences,
 * and posts text or a photo to the user's feed. getInstance sets the app id on one shared Facebook
 * object and returns the singleton. authorize starts the login dialog, and MyDialogRequestListener
 * copies the resulting token into FbPreferenceManager before telling the listener that authorize
 * stored. feed later reads that stored token back, so a login must have completed before posting.
 * Each post runs on an AsyncFacebookRunner and reports through a MyRequestListener that wraps the
 * caller's listener, while clearAuthInfo removes both the SDK session and the stored token.
 */
package jp.co.lorvevio.android.snslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import jp.co.lorvevio.android.snslibrary.dao.FbPreferenceManager;
import jp.co.lorvevio.android.snslibrary.exception.FbAuthException;
import jp.co.lorvevio.android.snslibrary.exception.FbException;
import jp.co.lorvevio.android.snslibrary.listener.FbAuthRequestListener;
import jp.co.lorvevio.android.snslibrary.listener.FeedRequestListener;
import jp.co.lorvevio.android.snslibrary.listener.MyRequestListener;
import jp.co.lorvevio.android.snslibrary.vo.FeedValue;

public class FacebookManager {

	/**
	 * Created eagerly, so every getInstance call returns this same object whatever app id it
	 * passes.
	 */
	private static final FacebookManager INSTANCE = new FacebookManager();

	private static final String TAG = FacebookManager.class.getSimpleName();

	/**
	 * One SDK object is shared by every caller and by the dialog listener. It starts with an empty
	 * app id, so it is usable only after getInstance supplies a non-empty id; getFacebookInstance
	 * rejects a null or empty one.
	 */
	private static final Facebook FACEBOOK_OBJECT = new Facebook("");

	/**
	 * Permission list requested by authorize; the same array is passed on every login.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	/**
	 * Result of judgeUrlScheme. HTTP covers both http and https URLs, and UNKNOWN covers null or
	 * any other scheme.
	 */
	public enum URL_SCHEME {
		FILE,
		HTTP,
		UNKNOWN;
	}

	/**
	 * Written by authorize and read by MyDialogRequestListener, so a second authorize call
	 * replaces the listener of any login still pending. It must be non-null when the dialog
	 * reports back.
	 */
	private FbAuthRequestListener mAuthRequestListener;

	/**
	 * Holds the application context rather than the activity, so saveAccessToken can write
	 * preferences after the login activity is gone.
	 */
	private Context mAppContext;

	private FacebookManager() {
	}

	/**
	 * Each call overwrites the app id on the shared SDK object, so the last id passed applies to
	 * every holder of the instance.
	 */
	public static FacebookManager getInstance(String applicationId) {
		FacebookManager.FACEBOOK_OBJECT.setAppId(applicationId);
		return FacebookManager.INSTANCE;
	}

	/**
	 * Every SDK call in this class goes through this guard, except logout in clearAuthInfo, which
	 * uses the field directly.
	 */
	private Facebook getFacebookInstance() throws FbException {
		if (FACEBOOK_OBJECT.getAppId() == null
				|| FACEBOOK_OBJECT.getAppId().length() == 0) {
			throw new FbException("\u30a2\u30d7\u30eaID\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		return FACEBOOK_OBJECT;
	}

	public void authorize(Activity activity, FbAuthRequestListener listener,
			int activityCode) throws FbException {

		Log.d(TAG, "\u8a8d\u8a3c\u5b9f\u884c\u3057\u307e\u3059");

		// Both fields are set before the SDK call, because the dialog callbacks read them as soon
		// as the login finishes.
		this.mAuthRequestListener = listener;
		this.mAppContext = activity.getApplicationContext();

		Facebook facebook = this.getFacebookInstance();
		facebook.authorize(activity, FacebookManager.PERMISSIONS, activityCode,
				this.new MyDialogRequestListener());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
			throws FbException {

		Log.d(TAG, "\u8a8d\u8a3c\u306e\u30b3\u30fc\u30eb\u30d0\u30c3\u30af\u304c\u53e9\u304b\u308c\u307e\u3057\u305f");

		Facebook facebook = this.getFacebookInstance();
		// Hands the calling activity's result to the SDK so it can finish a login started by
		// authorize with the same activityCode.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void feed(FeedValue feed, FeedRequestListener listener,
			Context context) throws FbException, IOException, FbAuthException {

		Log.d(TAG, "\u6295\u7a3f\u3057\u307e\u3059");

		FbPreferenceManager prefMng = FbPreferenceManager.getInstance();

		if (feed == null || listener == null || context == null) {
			Log.d(TAG, "\u5f15\u6570\u4e0d\u6b63\u3067\u3059");
			throw new FbException("\u5f15\u6570\u304cnull\u3067\u3059");
		}

		if (!this.hasAuthorized(context)) {
			Log.d(TAG, "Facebook\u8a8d\u8a3c\u304c\u672a\u4e86\u3067\u3059");
			throw new FbAuthException("Facebook\u8a8d\u8a3c\u304c\u672a\u4e86\u3067\u3059");
		}

		Facebook facebook = this.getFacebookInstance();
		// The SDK is given the token saved by saveAccessToken on each post, not only whatever
		// session it still holds in memory.
		String accessToken = prefMng.getAccessToken(context);
		facebook.setAccessToken(accessToken);

		String message = feed.getMessage();
		String imageUrl = feed.getImageUrl();

		if (message == null) {
			Log.d(TAG, "\u6587\u5b57\u304c\u5165\u529b\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u7a7a\u6587\u5b57\u3092\u8a2d\u5b9a\u3057\u307e\u3059");
			message = "";
		}

		Log.d(TAG, "\u30a6\u30a9\u30fc\u30eb\u6295\u7a3f\u3092\u30ea\u30af\u30a8\u30b9\u30c8\u3057\u307e\u3059");
		Log.d(TAG, "message: " + message);

		// One wrapper serves both routes, so the caller's listener gets the result of either
		// request.
		MyRequestListener myListener = new MyRequestListener(listener);

		if (imageUrl != null && imageUrl.length() > 0) {
			this.feedWithImage(message, imageUrl, myListener);
		} else {
			this.feed(message, myListener);
		}
	}

	/**
	 * Returns true unless the token in preferences equals the empty string.
	 */
	public boolean hasAuthorized(Context context) {
		FbPreferenceManager prefMng = FbPreferenceManager.getInstance();
		return !"".equals(prefMng.getAccessToken(context));
	}

	/**
	 * The preference token is cleared even when logout throws. The method returns true only if
	 * logout completed and clearAccessToken reported success.
	 */
	public boolean clearAuthInfo(Context context) {
		Log.d(TAG, "\u8a8d\u8a3c\u60c5\u5831\u3092\u30af\u30ea\u30a2\u3057\u307e\u3059");

		boolean clearedLibraryAuthInfo = false;
		try {
			FacebookManager.FACEBOOK_OBJECT.logout(context);
			clearedLibraryAuthInfo = true;
		} catch (MalformedURLException e) {
			Log.d(TAG, "MalformedURLException:" + e.getMessage());

		} catch (IOException e) {
			Log.d(TAG, "IOException:" + e.getMessage());

		}

		FbPreferenceManager prefMng = FbPreferenceManager.getInstance();
		boolean clearedAuthInfo = prefMng.clearAccessToken(context);

		return (clearedLibraryAuthInfo && clearedAuthInfo);
	}

	private void feedWithImage(String message, String imageUrl,
			MyRequestListener listener) throws FbException, IOException {

		Log.d(TAG, "\u753b\u50cf\u4ed8\u304d\u6295\u7a3f\u3092\u3057\u307e\u3059");
		Log.d(TAG, "message: " + message);
		Log.d(TAG, "url: " + imageUrl);

		// Mapping: file URLs give FILE, http and https give HTTP, and anything else, including a
		// bare path, gives UNKNOWN.
		URL_SCHEME scheme = this.judgeUrlScheme(imageUrl);

		switch (scheme) {
		case HTTP:
			this.feedWithImageByHttpScheme(message, imageUrl, listener);
			break;

		// ファイルのみ確実にサポートする
		// ファイル以外のスキームの場合はFileスキームと同じような挙動にする
		case FILE:
		// UNKNOWN input such as "/sdcard/a.jpg" reaches loadImage, which then uses the string
		// itself as the file path.
		default:
			this.feedWithImageByFileScheme(message, imageUrl, listener);
			break;
		}

	}

	/**
	 * A text-only post sends just the message parameter to me/feed, with no state object for the
	 * listener.
	 */
	private void feed(String message, MyRequestListener listener)
			throws FbException {
		Facebook facebook = this.getFacebookInstance();
		AsyncFacebookRunner asyncFbRunner = new AsyncFacebookRunner(facebook);

		Bundle params = new Bundle();
		params.putString("message", message);

		asyncFbRunner.request("me/feed", params, "POST", listener, null);
	}

	/**
	 * Reads the whole image into memory and uploads the bytes as the picture for me/photos, with
	 * the message as its caption. Any read failure propagates as IOException before a request is
	 * made.
	 */
	private void feedWithImageByFileScheme(String message, String imageUrl,
			MyRequestListener listener) throws FbException, IOException {

		Log.d(TAG, "File\u30b9\u30ad\u30fc\u30de\u306e\u753b\u50cf\u3092\u6295\u7a3f\u3057\u307e\u3059");

		Facebook facebook = this.getFacebookInstance();
		AsyncFacebookRunner asyncFbRunner = new AsyncFacebookRunner(facebook);

		Bundle params = new Bundle();
		params.putString("caption", message);
		byte[] picData = this.loadImage(imageUrl);

		Log.d(TAG, "\u753b\u50cf\u30b5\u30a4\u30ba:" + picData.length);

		params.putByteArray("picture", picData);

		asyncFbRunner.request("me/photos", params, "POST", listener, null);
	}

	/**
	 * Nothing is downloaded here: the URL string itself is sent as the picture parameter.
	 */
	private void feedWithImageByHttpScheme(String message, String imageUrl,
			MyRequestListener listener) throws FbException {

		Log.d(TAG, "HTTP\u30b9\u30ad\u30fc\u30de\u306e\u753b\u50cf\u3092\u6295\u7a3f\u3057\u307e\u3059");

		Facebook facebook = this.getFacebookInstance();
		AsyncFacebookRunner asyncFbRunner = new AsyncFacebookRunner(facebook);

		Bundle params = new Bundle();
		params.putString("caption", message);
		params.putString("picture", imageUrl);

		asyncFbRunner.request("me/photos", params, "POST", listener, null);
	}

	private URL_SCHEME judgeUrlScheme(String url) {
		Log.d(TAG, "URL\u30b9\u30ad\u30fc\u30de\u3092\u5224\u5b9a\u3057\u307e\u3059");
		Log.d(TAG, "URL:" + url);

		// A null URL stays UNKNOWN and skips the result log.
		URL_SCHEME result = URL_SCHEME.UNKNOWN;
		if (url != null) {
			if (URLUtil.isFileUrl(url)) {
				result = URL_SCHEME.FILE;

			} else if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				result = URL_SCHEME.HTTP;
			}

			Log.d(TAG, "result:" + result);
		}

		return result;
	}

	private byte[] loadImage(String url) throws IOException {
		Log.d(TAG, "\u753b\u50cf\u3092\u8aad\u307f\u8fbc\u307f\u307e\u3059");
		Log.d(TAG, "url: " + url);

		// file:// で始まる場合はパス部分のみを使う
		File file = new File(URLUtil.isFileUrl(url) ? Uri.parse(url).getPath() : url);
		Log.d(TAG, "\u30d5\u30a1\u30a4\u30eb\u306f\u5b58\u5728\u3059\u308b\u304b: " + file.exists());

		InputStream is = new FileInputStream(file);
		try {
			long fileLength = file.length();
			// This guard keeps the int cast on the next line from truncating the length.
			if (fileLength > Integer.MAX_VALUE) {
				throw new IOException("\u753b\u50cf\u30b5\u30a4\u30ba\u304c\u5927\u304d\u3059\u304e\u307e\u3059");
			}

			byte[] bytes = new byte[(int) fileLength];

			int fileOffset = 0;
			int numRead = 0;
			// read may return fewer bytes than requested, so the loop continues until the buffer
			// is full or read returns -1. Example: a 1000-byte file read as 600 then 400 bytes
			// ends with fileOffset 1000.
			while (fileOffset < bytes.length
					&& (numRead = is.read(bytes, fileOffset, bytes.length
							- fileOffset)) >= 0) {
				fileOffset += numRead;
			}

			// Reached when the stream ended early, for example because the file shrank after its
			// length was taken.
			if (fileOffset < bytes.length) {
				throw new IOException("\u30d5\u30a1\u30a4\u30eb\u3092\u5168\u3066\u8aad\u307f\u8fbc\u3080\u3053\u3068\u304c\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002" + "\u30d5\u30a1\u30a4\u30eb\u540d: "
						+ file.getName());
			}

			return bytes;
		} finally {
			// The stream is closed on both return and throw once it has opened.
			is.close();
		}
	}

	/**
	 * Copies the token the SDK holds after login into preferences. This relies on mAppContext
	 * having been set by authorize, and a failed write becomes an FbException.
	 */
	private void saveAccessToken() throws FbException {
		Facebook facebook = this.getFacebookInstance();
		String accessToken = facebook.getAccessToken();

		FbPreferenceManager prefMng = FbPreferenceManager.getInstance();
		if (!prefMng.saveAccessToken(this.mAppContext, accessToken)) {
			throw new FbException("AccessToken\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
		}
	}

	/**
	 * Forwards each outcome of the login dialog to the listener stored by authorize, converting
	 * SDK errors into FbException with the original as cause.
	 */
	public class MyDialogRequestListener implements Facebook.DialogListener {

		private String TAG = MyDialogRequestListener.class.getSimpleName();

		@Override
		public void onComplete(Bundle values) {
			Log.d(TAG, "onComplete");
			Log.d(TAG, "values:" + values.keySet().toString());

			FbException exception;
			// An error response is reported, and then neither the token is saved nor onComplete
			// called.
			if (values.containsKey("error")) {
				exception = new FbException("\u30ec\u30b9\u30dd\u30f3\u30b9\u304c\u30a8\u30e9\u30fc\u3067\u3057\u305f");
				FacebookManager.this.mAuthRequestListener.onError(exception);
				return;
			}

			// The token is saved before onComplete, so a listener may call feed at once. A failed
			// save is reported through onError instead of onComplete.
			try {
				FacebookManager.this.saveAccessToken();
				FacebookManager.this.mAuthRequestListener.onComplete(values);

			} catch (FbException e) {
				Log.d(TAG, "FacebookException\u304c\u767a\u751f\u3057\u307e\u3057\u305f:" + e.getMessage());

				exception = new FbException("AccessToken\u306e\u53d6\u5f97\u30fb\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f",
						e);
				FacebookManager.this.mAuthRequestListener.onError(exception);
			}
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
			FacebookManager.this.mAuthRequestListener.onCancel();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Log.d(TAG, "onFacebookError");

			FbException exception = new FbException("FacebookError\u304c\u767a\u751f\u3057\u307e\u3057\u305f:"
					+ e.getMessage(), e);
			FacebookManager.this.mAuthRequestListener.onError(exception);
		}

		@Override
		public void onError(DialogError e) {
			Log.d(TAG, "DialogError");

			FbException exception = new FbException("DialogError\u304c\u767a\u751f\u3057\u307e\u3057\u305f", e);
			FacebookManager.this.mAuthRequestListener.onError(exception);
		}

	}

}

/*
 * Base class for HTTP calls. A subclass sets the protected fields and setters, then calls send.
 * The constructor builds an Apache HttpClient with a 10 s connect timeout and a 20 s socket
 * timeout, and routes the URL through toServerUrl. send builds a POST or a GET from mMethodType
 * and appends mQueryStrings to mUrl. It then executes the request, rejects any status other than
 * 200, and stores the body as a string or a buffered stream. Last, it calls the subclass hooks
 * parseContentData and then parseResult. Network, status, encoding and body-reading failures are
 * rethrown as RakugakiException with message E004.
 */
package jp.co.lorvevio.android.rakugaki.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 通信を行うクラスのsuperクラス 
 */
public abstract class BaseConnection {

	/**
	 * send takes the makePost branch only for POST; any other value builds a GET.
	 */
	public enum MethodType {
		POST,
		GET
	}

	/**
	 * Selects which of mContentData or mContentDataIS send fills; the other field keeps whatever
	 * value it already held.
	 */
	public enum ResponseDataType {
		STRING,
		INPUT_STREAM
	}


	/** リクエストヘッダー情報のキー：HTTPクライアント名 */
	private static final String USER_AGENT_KEY = "User-Agent";
	/** リクエストヘッダー情報の値:HTTPクライアント名 */
	private static final String USER_AGENT_VALUE = "rakugaki_camera";
	/** リクエストヘッダー情報のキー：HTTP通信の発信元 */
	private static final String CONNECTION_SOURCE_KEY = "Connection-Source";
	/** リクエストヘッダー情報の値：HTTP通信の発信元 */
	private static final String CONNECTION_SOURCE_VALUE = "jp.co.lorvevio.android.rakugakicamera";
	/** ログ出力用タグ */
	private static final String TAG = BaseConnection.class.getName();

	/** System property naming the base (scheme and host) that replaces the app's servers' */
	public static final String SERVER_PROPERTY = "rakugaki.server";

	/** HTTPクライアント */
	protected DefaultHttpClient mHttpClient = null;
	/** HTTPクライアントのレスポンス */
	protected HttpResponse mHttpResponse = null;
	/** コネクションタイムアウト（ミリ秒） */
	protected int mConnectionTimeout = 10 * 1000;
	/** ソケットタイムアウト（ミリ秒） */
	protected int mSocketTimeOut = 20 * 1000;

	/** HTTPクライアントに設定するURL */
	protected String mUrl = "";
	/** HTTPクライアントに渡すパラメタのMap */
	protected HashMap<String, String> mParameters = null;
	/** 文字列の形式で取得したレスポンスデータ（XMLのデータ等） */
	protected String mContentData = "";
	/** ResponseのEntityよりInputStream形式のコンテントを取得するためのフィールド */
	protected InputStream mContentDataIS;
	/** URLに付加するクエリーを格納する */
	protected HashMap<String, String> mQueryStrings = null;
	/** リターンコード */
	protected String mReturnCode = "";
	/** 送受信のエンコード文字コード */
	protected String mEncode = "Shift-JIS";
	/** HTTPのメソッド種別 */
	protected MethodType mMethodType = MethodType.POST;

	/**
	 * コンストラクタ
	 * @param url 接続先のURL
	 */
	public BaseConnection(String url) {
		// The timeouts are copied from the fields here, in the base constructor, so a subclass
		// that changes mConnectionTimeout or mSocketTimeOut afterwards does not affect this
		// client.
		HttpParams params = new BasicHttpParams();
		params.setIntParameter(org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectionTimeout);
		params.setIntParameter(org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT, mSocketTimeOut);
		this.mHttpClient = new DefaultHttpClient(params);

		// mUrl is rewritten once here; query strings appended later by makePost or makeGet build
		// on this rewritten URL.
		mUrl = toServerUrl(url);
	}

	/**
	 * The URL itself, or, when the system property {@link #SERVER_PROPERTY} names a base such as
	 * http://127.0.0.1:8080, the URL with its scheme and host replaced by that base.
	 * @param url one of the app's server URLs
	 * @return the URL to connect to
	 */
	public static String toServerUrl(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		if (base == null || base.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * POSTパラメータを設定する
	 * @param parameters パラメータ
	 */
	protected final void setPostParameters(HashMap<String, String> parameters) {
		// Keeps the caller's map reference; it is read only inside send, so edits the caller makes
		// before send still take effect.
		mParameters = parameters;
	}


	/**
	 * クエリストリングを設定する
	 * @param queryStrings　クエリストリング
	 */
	protected final void setQueryString(HashMap<String, String> queryStrings) {
		// Stored by reference like the POST parameters; it is read when makePost or makeGet runs
		// during send.
		mQueryStrings = queryStrings;
	}

	/**
	 * HTTP通信を行う
	 * @param resDataType レスポンスデータの種別
	 * @throws RakugakiException
	 */
	public final void send(ResponseDataType resDataType) throws RakugakiException {

		// The request is built before the try block, so an UnsupportedEncodingException from
		// makePost propagates as its own RakugakiException rather than through the catches below.
		HttpRequestBase httpbase;
		if (mMethodType.equals(MethodType.POST)) {
			httpbase = makePost();
		} else {
			httpbase = makeGet();
		}

		try {
			if (Utility.isNullOrEmpty(httpbase)) {
				Log.d(TAG, "HTTP通信に失敗しました(リクエストメソッドが指定されていません)。");
				throw new RakugakiException(Messages.MessageId.E004);
			}
			Log.d(TAG, "HTTP通信を行います");
			Log.d(TAG, "URL: " + httpbase.getURI());
			// The parameter map is only logged here, as its toString or the word "null"; makePost
			// attaches it to the request.
			String params = "";
			if (null == mParameters) {
				params = "null";
			} else {
				params = mParameters.toString();
			}
			Log.d(TAG, "パラメータ: " + params);

			//リクエスト送信
			mHttpResponse = this.mHttpClient.execute(httpbase);
		} catch (ClientProtocolException e) {
			throw new RakugakiException(e, Messages.MessageId.E004);
		} catch(HttpHostConnectException e) {
			throw new RakugakiException(e,  Messages.MessageId.E004);
		} catch(ConnectTimeoutException e) {
			throw new RakugakiException(e,  Messages.MessageId.E004);
		} catch (IOException e) {
			throw new RakugakiException(e,  Messages.MessageId.E004);
		}

		//リクエスト結果の評価
		if (!Utility.isNullOrEmpty(mHttpResponse)) {
			// Only HTTP 200 counts as success; any other code, such as 201 or 404, throws E004
			// before the body is read and before the parse hooks run.
			int status = mHttpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "HTTP通信を行いました(status): " + status);
			if (HttpURLConnection.HTTP_OK != status) {
				Log.d(TAG, "HTTPレスポンスのステータスが異常。");
				throw new RakugakiException(Messages.MessageId.E004);
			}

			// Reads the body in the form the caller asked for.
			switch(resDataType) {
			case STRING:
				getContentData();
				break;
			case INPUT_STREAM:
				getContentDataIS();
				break;
			}

			// parseContentData runs before parseResult, so parseResult can rely on what
			// parseContentData extracted from the body.
			parseContentData();
			parseResult();
		}
	}

	/**
	 * POSTメソッドでリクエストするためのHTTPリクエストを返す。
	 * @return HTTPリクエスト
	 */
	private HttpPost makePost() throws RakugakiException {
		// クエリストリングをURLに追加
		if (!Utility.isNullOrEmpty(mQueryStrings)) {
			// mQueryStrings is a HashMap, so the order of pairs in the query string is not
			// defined.
			List <NameValuePair> queryParams = new ArrayList <NameValuePair>();
			if (!Utility.isNullOrEmpty(mQueryStrings)) {
				Set<String> set = mQueryStrings.keySet();
				if (!Utility.isNullOrEmpty(set)) {
					Iterator<String> iterator = set.iterator();
					if (!Utility.isNullOrEmpty(iterator)) {
						while (iterator.hasNext()) {
							String key = iterator.next();
							queryParams.add(new BasicNameValuePair(key, mQueryStrings.get(key)));
						}
					}
				}
			}
			// URLEncodedUtils.format percent-encodes each name and value in mEncode (Shift-JIS by
			// default) and joins the pairs with '&'.
			String query = URLEncodedUtils.format(queryParams, mEncode);
			if (0 > mUrl.indexOf("?")) {
				mUrl += "?" + query;
			} else {
				mUrl += "&" + query;
			}
		}

		HttpPost request = new HttpPost(mUrl);

		// パラメータがある場合には、追加
		if (!Utility.isNullOrEmpty(mParameters)) {
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			Set<String> set = mParameters.keySet();
			if (!Utility.isNullOrEmpty(set)) {
				Iterator<String> iterator = set.iterator();
				if (!Utility.isNullOrEmpty(iterator)) {
					while (iterator.hasNext()) {
						String key = iterator.next();
						nvps.add(new BasicNameValuePair(key, mParameters.get(key)));
					}
				}
			}

			try {
				// The form body is encoded in mEncode; an unknown charset name raises
				// UnsupportedEncodingException, which becomes E004.
				request.setEntity(new UrlEncodedFormEntity(nvps, mEncode));
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "UnsupportedEncodingExceptionが発生しました。");
				throw new RakugakiException(e, Messages.MessageId.E004);
			}
		}

		// HTTP通信の発信元識別のため、リクエストヘッダーを設定する。
		request.addHeader(CONNECTION_SOURCE_KEY, CONNECTION_SOURCE_VALUE);
		// Both request builders add these two identifying headers to every request.
		request.addHeader(USER_AGENT_KEY, USER_AGENT_VALUE);

		return request;
	}

	/**
	 * GETメソッドでリクエストするためのHTTPリクエストを返す。
	 * @return HTTPリクエスト
	 */
	private HttpGet makeGet() {
		// Same query handling as makePost; a GET carries no body, so mParameters is never sent on
		// this path.
		if (!Utility.isNullOrEmpty(mQueryStrings)) {
			List <NameValuePair> queryParams = new ArrayList <NameValuePair>();
			if (!Utility.isNullOrEmpty(mQueryStrings)) {
				Set<String> set = mQueryStrings.keySet();
				if (!Utility.isNullOrEmpty(set)) {
					Iterator<String> iterator = set.iterator();
					if (!Utility.isNullOrEmpty(iterator)) {
						while (iterator.hasNext()) {
							String key = iterator.next();
							queryParams.add(new BasicNameValuePair(key, mQueryStrings.get(key)));
						}
					}
				}
			}
			String query = URLEncodedUtils.format(queryParams, mEncode);
			if (0 > mUrl.indexOf("?")) {
				mUrl += "?" + query;
			} else {
				mUrl += "&" + query;
			}
		}
		HttpGet request = new HttpGet(mUrl);

		// HTTP通信の発信元識別のため、リクエストヘッダーを設定する。
		request.addHeader(CONNECTION_SOURCE_KEY, CONNECTION_SOURCE_VALUE);
		request.addHeader(USER_AGENT_KEY, USER_AGENT_VALUE);

		return request;
	}

	/**
	 * レスポンスデータを文字列として取得する
	 */
	private void getContentData() throws RakugakiException {
		try {
			// The entity's charset takes precedence if the response declares one; mEncode is used
			// only when it does not.
			mContentData = EntityUtils.toString(mHttpResponse.getEntity(), mEncode);
		} catch (ParseException e) {
			Log.d(TAG, "ParseExceptionが発生しました。");
			throw new RakugakiException(e, Messages.MessageId.E004);
		} catch (IOException e) {
			Log.d(TAG, "IOExceptionが発生しました。");
			throw new RakugakiException(e, Messages.MessageId.E004);
		}
	}

	/**
	 * レスポンスデータをInputStream形式で取得する
	 */
	private void getContentDataIS() throws RakugakiException {
		Log.d(TAG, "getContentDataIS");

		try {
			// BufferedHttpEntity buffers a non-repeatable body in memory, so the returned stream
			// can still be read after send returns.
			BufferedHttpEntity entity = new BufferedHttpEntity(mHttpResponse.getEntity());
			mContentDataIS = entity.getContent();
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateExceptionが発生しました。");
			throw new RakugakiException(e, Messages.MessageId.E004);
		} catch (IOException e) {
			Log.d(TAG, "IOExceptionが発生しました。");
			throw new RakugakiException(e, Messages.MessageId.E004);
		}
	}

	/**
	 * {@link #getContentData()}にて取得した文字列のレスポンスデータを
	 * Bean情報に展開する
	 */
	protected abstract void parseContentData() throws RakugakiException;

	/**
	 * {@link #parseContentData()}などにより展開されたBean情報と、
	 * アプリ内での定数などが比較し、対応するメッセージを
	 * ログ領域に出力する。
	 */
	protected abstract void parseResult() throws RakugakiException;
}

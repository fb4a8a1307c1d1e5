package jp.co.lorvevio.android.rakugaki.connection;

import java.util.HashMap;

import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.util.Log;

/**
 * お知らせの内容を取得する通信クラス。
 * 
 */
public class NewsConnection extends BaseConnection {

	private static final String TAG = "NewsConnection";
	
	/**
	 * コンストラクタ。
	 * 
	 * @param url  通信先URL文字列
	 */
	public NewsConnection(String url) {
		super(url);
		// The news server exchanges UTF-8; BaseConnection's mEncode defaults to Shift-JIS.
		mEncode = "utf-8";
	}
	
	/**
	 * 通信パラメータ編集メソッド。
	 * 
	 * @param newsId ニュースID
	 */
	public final void setParameters(String newsId) {
		
		// Each call builds a new map holding only "news", and passes it to setPostParameters.
		HashMap<String, String> parameters = createParameters(newsId);
		
		// リクエストパラメータを設定。
		setPostParameters(parameters);
	}
	
	/* (非 Javadoc)
	 * @see jp.co.lorvevio.android.rakugaki.lib.BaseConnection#parseContentData()
	 */
	@Override
	protected final void parseContentData() throws RakugakiException {
		// mContentData is left untouched here, so getResult returns the body as BaseConnection
		// holds it.
		Log.d(TAG, "parseContentData start.");
		
		// ロジックなし。
		
		Log.d(TAG, "parseContentData end.");
	}

	/* (非 Javadoc)
	 * @see jp.co.lorvevio.android.rakugaki.lib.BaseConnection#parseResult()
	 */
	@Override
	protected final void parseResult() {
		Log.d(TAG, "parseResult start.");
		
		// ロジックなし。
		
		Log.d(TAG, "parseResult end.");
	}

	/**
	 * 通信パラメータ作成メソッド。
	 * 
	 * @param newsId ニュースID
	 * @return 通信パラメータ
	 */
	private HashMap<String, String> createParameters(String newsId) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("news", newsId);
		return parameters;
	}

	/**
	 * ニュースの内容を取得する。
	 * @return ニュースの内容
	 */
	public final String getResult() {
		// This may be null if it is called before any response has been received.
		return mContentData;
	}
}

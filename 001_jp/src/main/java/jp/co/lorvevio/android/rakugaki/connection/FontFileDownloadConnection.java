/*
 * Sets up a download request for one font file. The constructor fixes the endpoint and posts a
 * single "font" parameter holding the font's ID. Both parse hooks only log, so the response stays
 * unread in the inherited mContentDataIS, which getContentData hands out.
 */
package jp.co.lorvevio.android.rakugaki.connection;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.rakugaki.vo.DlFont;
import jp.co.lorvevio.util.Log;

/**
 * フォントファイルをダウンロードする通信クラス。
 * 
 */
public class FontFileDownloadConnection extends BaseConnection {

	/** ログに表示するタグ */
	private static final String TAG = FontFileDownloadConnection.class.getSimpleName();
	
	/**
	 * The font whose ID is sent as the request parameter.
	 */
	private DlFont mFont;
	
	private Context mContext;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 * @param dlFont  ダウンロードするフォント
	 */
	public FontFileDownloadConnection(Context context, DlFont dlFont) {
		// The endpoint is fixed here; callers cannot choose it.
		super("https://www.photo-app.example/download_file/fontFile/");
		
		mContext = context;
		mFont    = dlFont;
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		// getFontId is called during construction, so a null dlFont throws NullPointerException.
		parameters.put("font", mFont.getFontId());
		setPostParameters(parameters);
	}

	/**
	 * Leaves the response stream untouched so that getContentData can return it unread.
	 */
	@Override
	protected void parseContentData() throws RakugakiException {
		Log.d(TAG, "parseContentData start.");
		
		Log.d(TAG, "parseContentData end.");
		
	}

	@Override
	protected void parseResult() throws RakugakiException {
		Log.d(TAG, "parseResult start.");
		
		Log.d(TAG, "parseResult end.");
	}

	/**
	 * Returns the inherited stream as is; nothing in this class reads from it.
	 */
	public final InputStream getContentData() {
		return mContentDataIS;
	}

}

/*
 * Downloads a product's data as a ZIP and unpacks it from the response stream. The caller first
 * sends the product, purchase state, screen size and order ID through setParameters; the
 * parseContentData override then reads the inherited mContentDataIS. The entry named exactly
 * "stamp.json" is read into a string, and every other entry is written to the app's private file
 * storage under its entry name. After the last entry the string goes to BillingInfoDB, and the
 * product name that BillingInfoDB reports is kept for getDownloadedProductName.
 */
package jp.co.lorvevio.android.rakugaki.billing;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;

/**
 * 商品の購入処理のために商品のデータが入ったZIPをDLする。
 */
public class DLZipConnection extends BaseConnection {

	/** デバッグログ用タグサフィックス */
	private static final String TAG = "DLZipConnection";
	
	/** コンテキスト */
	private final Context mContext;
	
	/** ダウンロードした商品の商品名 */
	private String mDownloadedProductName = "";
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 * @param url     通信先URL文字列
	 */
	public DLZipConnection(Context context, String url) {
		super(url);
		// Kept for parse time, when openFileOutput and BillingInfoDB both need it.
		mContext = context;
	}
	
	/**
	 * 通信パラメータ編集メソッド。
	 * 
	 * @param productId     商品ID
	 * @param hasPurchased  購入状態
	 * @param dispHeight    端末の縦サイズ
	 * @param dispWidth     端末の横サイズ
	 * @param orderId       ネットマーケットのトランザクションID
	 */
	public final void setParameters(String productId, boolean hasPurchased, String dispHeight, String dispWidth,
			String orderId) {
		
		// A new map is built on each call; createParameters shows the five keys sent.
		HashMap<String, String> parameters = createParameters(productId, hasPurchased, dispHeight, dispWidth, orderId);
		
		// リクエストパラメータを設定。
		setPostParameters(parameters);
	}
	
	/* (非 Javadoc)
	 * @see jp.co.lorvevio.android.rakugaki.lib.BaseConnection#parseContentData()
	 */
	@Override
	protected void parseContentData() throws RakugakiException {
		// Works on mContentDataIS, so the response stream must already be filled when this hook
		// runs.
		Log.d(TAG, "parseContentData start.");
		
		// ZIPを解凍して保存
		openAndSaveZipFile(mContext, mContentDataIS);
		
		Log.d(TAG, "parseContentData end.");
	}

	/* (非 Javadoc)
	 * @see jp.co.lorvevio.android.rakugaki.lib.BaseConnection#parseResult()
	 */
	@Override
	protected void parseResult() {
		// Nothing is parsed here; all handling of the response happens in parseContentData.
		Log.d(TAG, "parseResult start.");
		
		Log.d(TAG, "parseResult end.");
	}

	/**
	 * 通信パラメータ作成メソッド。
	 * 
	 * @param productId     商品ID
	 * @param hasPurchased  購入状態
	 * @param dispHeight    端末の縦サイズ
	 * @param dispWidth     端末の横サイズ
	 * @param orderId       ネットマーケットのトランザクションID
	 * @return 通信パラメータ
	 */
	private HashMap<String, String> createParameters(String productId, boolean hasPurchased, String dispHeight,
			String dispWidth, String orderId) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("prt", productId);
		// String.valueOf turns the flag into "true" or "false".
		parameters.put("pur", String.valueOf(hasPurchased));
		parameters.put("height", dispHeight);
		parameters.put("width", dispWidth);
		// HashMap accepts null values, so a null argument is stored as is under its key.
		parameters.put("ord", orderId);
		return parameters;
	}
	
	/**
	 * ZIPファイルを開いて、画像ファイルをストレージに保存し、その他のファイルの情報はDBに保存する。
	 * 
	 * @param context コンテキスト
	 * @param inputStream 通信データ
	 * @throws RakugakiException ライブラリ共通例外
	 */
	private void openAndSaveZipFile(Context context, InputStream inputStream) throws RakugakiException {
		// A stream that Utility.isNullOrEmpty rejects fails before any ZIP reading, with the same
		// E004_2 id that I/O errors use.
		if (Utility.isNullOrEmpty(inputStream)) {
			throw new RakugakiException(Messages.MessageId.E004_2);
		}
		
		// IS（通信データ）経由でZIPファイルを開く。
		ZipInputStream zInput = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;
		// JSON形式のZIPファイル内を読み込んだものを文字列に変換したもの
		String jsonString = null;
		
		if (Utility.isNullOrEmpty(zInput)) {
			throw new RakugakiException(Messages.MessageId.E004_2);
		}
		
        try {
        	// Entries are visited in stream order, and getNextEntry positions the stream at that
        	// entry's data, so each helper reads until -1, the end of the current entry only.
        	while ((zipEntry = zInput.getNextEntry()) != null) {
        		// The name must match exactly, so "stamp.json" inside a folder path is saved as a
        		// file instead. If it appears twice, the later one wins; if it is absent,
        		// jsonString stays null and null is passed to saveProductData.
        		if ("stamp.json".equals(zipEntry.getName())) {
                    // 商品データの情報ファイルの場合、JSON形式に変換する。
        			jsonString = convertToJsonString(zInput);
        		} else {
        			// 商品データの情報ファイル以外の場合
        			saveDecodata(context, zInput, zipEntry);
        		}
        		// Skips any unread rest of the entry before the next getNextEntry.
        		zInput.closeEntry();
			}
			// The ZIP is fully consumed before the database save, so image files are already
			// written when the product data is stored.
			zInput.close();
	        
	        // JSON形式に変換した商品データ情報ファイルを保存する。
	        saveProductData(context, jsonString);
			
		} catch (FileNotFoundException e) {
			// The cause is wrapped, and both I/O cases map to E004_2.
			throw new RakugakiException(e, Messages.MessageId.E004_2);

		} catch (IOException e) {
			throw new RakugakiException(e, Messages.MessageId.E004_2);
		}
	}
	
    /**
     * 商品データの情報ファイルの場合、JSON形式に変換する。
     * @param zInput zipファイルの入ったInputStream
     * @return 商品データの情報ファイルを読み込んだものを文字列に変換したもの
     * @throws IOException IOエラー
     */
    private String convertToJsonString(ZipInputStream zInput) throws IOException {
        Log.d(TAG, "商品データ情報ファイルをJSON形式へ変換します");
        int data;
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        // Reads one byte per call until read returns -1 at the end of the current entry.
        while ((data = zInput.read()) != -1) {
            baops.write(data);
        }
        // This String constructor decodes with the platform default charset.
        String jsonString = new String(baops.toByteArray());
        baops.close();
        Log.d(TAG, "JSONデータを取得しました。jsonString: " + jsonString);
        return jsonString;
    }
    
    /**
     * JSON形式に変換した商品データ情報ファイルを保存する。
     * @param context コンテキスト
     * @param jsonString 商品データの情報ファイルを読み込んだものを文字列に変換したもの
     * @throws IOException IOエラー
     * @throws RakugakiException ライブラリ共通例外
     */
    private void saveProductData(Context context, String jsonString) throws IOException, RakugakiException {
        Log.d(TAG, "商品データ情報ファイルの情報をDBに保存します");
        BillingInfoDB billingInfoDB = new BillingInfoDB(context);
        billingInfoDB.saveProductData(jsonString);
        // The name comes from BillingInfoDB after the save, so it reflects what
        // saveProductData(jsonString) stored.
        mDownloadedProductName = billingInfoDB.getDownloadedProductName();
    }
    
    /**
     * 商品データの情報ファイル以外の場合を保存する。
     * @param context       コンテキスト
     * @param zInput        zipファイルの入ったInputStream
     * @param zipEntry      zipEntry 
     * @throws FileNotFoundException    ファイルが存在しない場合の例外
     * @throws IOException              IOエラー          
     */
    private void saveDecodata(Context context, ZipInputStream zInput, ZipEntry zipEntry) throws FileNotFoundException,
            IOException {
        Log.d(TAG, "saveDecodata");
        // アプリのプライベート領域に保存する。
        Log.d(TAG, "画像ファイルを保存します: " + zipEntry.getName());
        // With MODE_PRIVATE, openFileOutput creates or overwrites a file of this name in the app's
        // internal files directory.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                context.openFileOutput(zipEntry.getName(), Context.MODE_PRIVATE));
        int data;
        while ((data = zInput.read()) != -1) {
            bufferedOutputStream.write(data);
        }
        // Closing flushes the buffered bytes and releases the file handle.
        bufferedOutputStream.close();
    }

    /**
     * ダウンロードした商品の商品名を返す。
     * 
     * @return ダウンロードした商品の商品名
     */
    public String getDownloadedProductName() {
        // Stays "" until parseContentData has reached saveProductData successfully.
        return mDownloadedProductName;
    }
}

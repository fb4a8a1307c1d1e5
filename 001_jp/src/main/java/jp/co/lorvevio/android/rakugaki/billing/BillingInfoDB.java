/*
 * Keeps a local SQLite record of purchased products and of the stamp image files downloaded for
 * them. Server order JSON fills purchased_product_info, one row per completed product_id, with
 * both name columns left null. A later product download JSON adds stamp_info rows and fills those
 * names in a single transaction, so that row must already exist. Most public methods open the
 * database through the shared helper and close it again before returning. The last saved product
 * names stay in fields so the caller can show them afterwards.
 */
package jp.co.lorvevio.android.rakugaki.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.lorvevio.android.rakugaki.lib.Messages.MessageId;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金情報データベース操作クラス
 */
public class BillingInfoDB {
    /** ログタグ */
    private static final String TAG = "BillingInfoDB";
    /** DB名 */
    private static final String DATABASE_NAME = "purchased_product_info.db";
    /** DB バージョン */
    private static final int DATABASE_VERSION = 1;
    /** 購入済み商品情報テーブル */
    private static final String TABLE_NAME_PURCHASED_PRODUCT_INFO = "purchased_product_info";
    /** スタンプ情報テーブル */
    private static final String TABLE_NAME_STAMP_INFO = "stamp_info";

    /** デフォルトの表示フラグ */
    private static final int DEFAULT_VALUE_DISPLAY_FLAG = 1;

    /** DBへのインサートで挿入失敗を示す値 */
    public static final int DB_INSERT_FAIL = -1;

    /** ダウンロード済み商品名 */
    private String mProductName;
    /** ダウンロード済み商品名(英語) */
    private String mProductNameEn;
    /** データベースヘルパ */
    private final PurchasedInfoDBHelper mRakugakiDbHelper;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public BillingInfoDB(Context context) {
        // The helper creates or upgrades the database file only when a database is first
        // requested, not here.
        mRakugakiDbHelper = new PurchasedInfoDBHelper(context);
    }

    /**
     * DBをクローズします。
     */
    private final void close() {
        // Closing the helper releases the open database; a later getWritableDatabase or
        // getReadableDatabase call reopens it, so each public method can run on its own.
        Log.d(TAG, "DBをクローズします");
        if (!Utility.isNull(mRakugakiDbHelper)) {
            mRakugakiDbHelper.close();
        }
    }

    /**
     * 購入済み商品情報テーブルへのインサートを行います。<br>
     * サーバへの問い合わせ結果を受け取り、必要なデータを格納します。
     * @param allPurchaseInfo JSONObject型 サーバへの問い合わせ結果
     * @return 格納したレコード数、エラー時はDB_INSERT_FAILを返却
     */
    public final int insertPurchasedProductInfoTable(final JSONObject allPurchaseInfo) {
        Log.d(TAG, "購入済商品情報テーブルへのインサートを開始します。");
        // Starts as the failure value so a null argument or an empty "orders" array both return
        // DB_INSERT_FAIL without touching the database.
        int returnNumber = DB_INSERT_FAIL;

        if (allPurchaseInfo != null) {

            // optJSONArray yields null rather than throwing when "orders" is missing or not an
            // array, and the next check treats that like an empty array.
            JSONArray jTransactionsArray = allPurchaseInfo.optJSONArray("orders");

            // データが無かった場合は処理を終える
            if (Utility.isNullOrEmpty(jTransactionsArray)) {
                return returnNumber;
            }

            // Opening the writable database also creates both tables through the helper's onCreate
            // on first use.
            SQLiteDatabase rakugakiDb = mRakugakiDbHelper.getWritableDatabase();
            rakugakiDb.beginTransaction();

            // product_id is the table's primary key, so an order for a product already stored is
            // skipped and its existing row, including any names, is left as it is.
            String insertSql = "INSERT OR IGNORE INTO purchased_product_info values (?, ?, ?, ?, ?, ?);";
            // One compiled statement is reused for every order; all six parameters are rebound on
            // each pass, so no value carries over from the previous order.
            SQLiteStatement insertState = rakugakiDb.compileStatement(insertSql);

            try {
                int insertCount = 0;
                JSONObject jTransactions;
                for (int i = 0; i < jTransactionsArray.length(); i++) {
                    // getJSONObject and the getInt, getString and getLong calls below throw
                    // JSONException when an entry or key is missing, which aborts the whole batch.
                    jTransactions = jTransactionsArray.getJSONObject(i);

                    // 購入状態が0:取引完了 の場合のみDBへinsert
                    if (jTransactions.getInt("purchaseState") == 0) {
                        // productId
                        insertState.bindString(1, jTransactions.getString("productId"));
                        // productName
                        insertState.bindNull(2);
                        // productNameEn
                        insertState.bindNull(3);
                        // 購入日時
                        insertState.bindString(4,
                                RakugakiCameraUtility.formatToYMDHMS(jTransactions.getLong("purchaseTime")));
                        // 作成日時
                        insertState.bindString(5, RakugakiCameraUtility.getCurrentTimeYMDHMS());
                        // 更新日時
                        insertState.bindNull(6);

                        // executeInsert returns -1 for a row ignored as a duplicate, but the count
                        // below still rises. For example, three completed orders where one
                        // product_id is already stored returns 3.
                        insertState.executeInsert();
                        // Only orders whose purchaseState is 0 are counted, so a non-empty array
                        // of other states commits nothing and returns 0, not DB_INSERT_FAIL.
                        insertCount++;
                    }

                }
                // The count is set before the transaction is marked successful; any exception then
                // replaces it with DB_INSERT_FAIL.
                returnNumber = insertCount;
                // 全ての処理が成功したことを示します。
                rakugakiDb.setTransactionSuccessful();
                // commitのタイミングで一括で永続化されます。
                Log.d(TAG, "購入済商品情報テーブルへのインサートが完了しました。");
            } catch (JSONException e) {
                // Without setTransactionSuccessful, endTransaction rolls back every row inserted
                // earlier in this call, so the batch is stored whole or not at all.
                Log.d(TAG, "JSONException");
                returnNumber = DB_INSERT_FAIL;
            } catch (SQLException e) {
                Log.d(TAG, "SQLException");
                returnNumber = DB_INSERT_FAIL;
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // it rolls back.
                rakugakiDb.endTransaction();
            }
            // リソースの開放
            close();
        }

        return returnNumber;

    }

    /**
     * 購入済商品情報テーブルへ指定の商品IDのレコードをinsert or replaceします。
     * @param productId 商品ID
     * @return 成功時は1、エラー時はDB_INSERT_FAILを返却
     */
    public final int replacePurchasedProductInfoTable(final String productId) {
        Log.d(TAG, "購入済商品情報テーブルへのインサートを開始します。");
        // A null productId returns DB_INSERT_FAIL without opening the database.
        int returnNumber = DB_INSERT_FAIL;

        if (productId != null) {
            SQLiteDatabase rakugakiDb = mRakugakiDbHelper.getWritableDatabase();
            rakugakiDb.beginTransaction();

            // REPLACE deletes any existing row with this product_id before inserting, so
            // product_name and product_name_en saved earlier become null again and the purchase
            // time becomes now.
            String insertSql = "REPLACE INTO purchased_product_info values (?, ?, ?, ?, ?, ?);";
            SQLiteStatement insertState = rakugakiDb.compileStatement(insertSql);

            try {

                // productId
                insertState.bindString(1, productId);
                // productName
                insertState.bindNull(2);
                // productNameEn
                insertState.bindNull(3);
                // 購入日時
                insertState.bindString(4, RakugakiCameraUtility.getCurrentTimeYMDHMS());
                // 作成日時
                insertState.bindString(5, RakugakiCameraUtility.getCurrentTimeYMDHMS());
                // 更新日時
                insertState.bindNull(6);

                // The purchase time and the creation time come from two separate clock reads, so
                // they can differ slightly.
                insertState.executeInsert();

                // Success is always reported as exactly one row, the only row this statement
                // writes.
                returnNumber = 1;
                // 全ての処理が成功したことを示します。
                rakugakiDb.setTransactionSuccessful();
                // commitのタイミングで一括で永続化されます。
                Log.d(TAG, "購入済商品情報テーブルへのインサートが完了しました。");
            } catch (SQLException e) {
                Log.d(TAG, "SQLException");
                returnNumber = DB_INSERT_FAIL;
            } finally {
                rakugakiDb.endTransaction();
            }
            // リソースの開放
            close();
        }

        return returnNumber;

    }

    /**
     * ダウンロードした商品の情報をデータベースに登録します。<br>
     * スタンプの情報を格納すると同時に、同一商品IDを持つ購入済み商品情報テーブルの情報を更新します。
     * @param productDataInfoStr 落書きカメラサーバーから取得した商品情報文字列
     * @throws RakugakiException エラー発生時
     */
    public void saveProductData(String productDataInfoStr) throws RakugakiException {
        Log.d(TAG, "saveProductData(String) start");

        // A null or empty string fails before any parsing; the same message id E004_3 is used for
        // each failure in both overloads.
        if (Utility.isNullOrEmpty(productDataInfoStr)) {
            Log.d(TAG, "引数がnullまたは空でした");
            throw new RakugakiException(MessageId.E004_3);
        }

        Log.d(TAG, "productDataInfoStr: " + productDataInfoStr);

        // JSONに変換します。
        try {
            // Malformed text makes the JSONObject constructor throw JSONException, mapped below to
            // RakugakiException E004_3.
            JSONObject productDataInfo = new JSONObject(productDataInfoStr);
            // All database work is delegated to the JSONObject overload, which may also throw
            // RakugakiException straight through to the caller.
            saveProductData(productDataInfo);
        } catch (JSONException e) {
            Log.d(TAG, "JSONExceptionが発生しました");
            Log.d(TAG, "ErrMsg: " + e.getMessage());
            throw new RakugakiException(MessageId.E004_3);
        }
    }

    /**
     * ダウンロードした商品の情報をデータベースに登録します。<br>
     * スタンプの情報を格納すると同時に、同一商品IDを持つ購入済み商品情報テーブルの情報を更新します。
     * @param productDataInfo 落書きカメラサーバーから取得した商品情報のJSONオブジェクト 
     * @throws RakugakiException エラー発生時
     */
    public void saveProductData(JSONObject productDataInfo) throws RakugakiException {
        Log.d(TAG, "saveProductData(JSONObject) start");

        // An empty JSONObject is rejected here as well as null.
        if (Utility.isNullOrEmpty(productDataInfo)) {
            Log.d(TAG, "引数がnullまたは空でした");
            throw new RakugakiException(MessageId.E004_3);
        }
        // 日付文字列の取得(共通のためここで一旦取得)
        String currentTime = RakugakiCameraUtility.getCurrentTimeYMDHMS();

        // The database is opened before "file_data" is checked, so a missing stamp list still
        // throws after the open.
        SQLiteDatabase rakugakiDb = mRakugakiDbHelper.getWritableDatabase();

        // "file_data" must be a non-empty array; otherwise the method throws before a transaction
        // begins and nothing is written.
        JSONArray stampDataList = productDataInfo.optJSONArray("file_data");
        // データが無かった場合は処理を終える
        if (Utility.isNullOrEmpty(stampDataList)) {
            Log.d(TAG, "JSONから購入データが取得出来ませんでした");
            throw new RakugakiException(MessageId.E004_3);
        }

        // Stamp rows and the purchased-product update share this transaction, so a failure in
        // either leaves both tables unchanged.
        rakugakiDb.beginTransaction();

        try {
            // getString throws JSONException if any of these three keys is missing, before any row
            // is written.
            String productName = productDataInfo.getString("product_name");
            String productNameEn = productDataInfo.getString("product_name_en");
            String productId = productDataInfo.getString("product_id");

            // ① スタンプ情報テーブルの更新
            replaceStampInfoTable(rakugakiDb, stampDataList, productId, currentTime);

            // ② 購入済み商品情報テーブルの同じ商品IDのレコードのproduct_name, product_name_enを
            //   引数の値にアップデートする。
            updatePurchasedProductInfoTable(rakugakiDb, productId, productName, productNameEn, currentTime);
            // The in-memory names change only after both table writes succeed, so a failed save
            // keeps the names from the previous successful save.
            mProductName = productName;
            mProductNameEn = productNameEn;

            // 全ての処理が成功したことを示します。
            rakugakiDb.setTransactionSuccessful();

            Log.d(TAG, "スタンプ情報テーブルへのinsert、 購入済商品情報テーブルへのupdateが完了しました。");

        } catch (JSONException e) {
            Log.d(TAG, "JSONExceptionが発生しました");
            Log.d(TAG, "ErrMsg: " + e.getMessage());
            // A RakugakiException thrown by updatePurchasedProductInfoTable is not caught here; it
            // passes through the finally block, which rolls back the stamp rows already written.
            throw new RakugakiException(MessageId.E004_3);

        } catch (SQLException e) {
            Log.d(TAG, "SQLExceptionが発生しました");
            Log.d(TAG, "ErrMsg: " + e.getMessage());
            throw new RakugakiException(MessageId.E004_3);

        } finally {
            // endTransaction must run before close so the transaction is committed or rolled back
            // while the database is still open.
            rakugakiDb.endTransaction();
            close();
        }

    }

    /**
     * スタンプ情報テーブルにinsert or replaceします。<br>
     * スタンプ画像ファイル毎に1つのレコードを持ちます。
     * @param rakugakiDb データベース
     * @param stampDataList スタンプ配列
     * @param productId 商品ID
     * @param currentTime 作成日時
     * @throws JSONException .
     * @throws SQLException .
     */
    private void replaceStampInfoTable(final SQLiteDatabase rakugakiDb,
            final JSONArray stampDataList,
            final String productId, final String currentTime)
            throws JSONException, SQLException {
        // stamp_filepath is UNIQUE, so REPLACE removes any existing row with the same file name,
        // even one stored under another product_id, and writes the new row in its place.
        String insertSql = "REPLACE INTO stamp_info values (?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement insertState = rakugakiDb.compileStatement(insertSql);
        for (int num = 0; num < stampDataList.length(); num++) {
            // The log shows a 1-based pass number, so the first stamp logs as 1.
            Log.d(TAG, String.valueOf(num + 1) + "回目");
            // A missing stamp key throws JSONException, which stops the loop and lets the caller
            // roll back every stamp written so far.
            JSONObject stamp = stampDataList.getJSONObject(num);
            // product_id
            insertState.bindString(1, productId);
            // stamp_sequence_no
            insertState.bindLong(2, stamp.getLong("stamp_sequence_no"));
            // stamp_name
            insertState.bindString(3, stamp.getString("stamp_name"));
            // stamp_name_en
            insertState.bindString(4, stamp.getString("stamp_name_en"));
            // classification_id
            insertState.bindString(5, stamp.getString("classification_id"));
            // display_flag
            insertState.bindLong(6, DEFAULT_VALUE_DISPLAY_FLAG);
            // stamp_filepath
            insertState.bindString(7, stamp.getString("file_name"));
            // create_date
            insertState.bindString(8, currentTime);
            // update_date
            insertState.bindNull(9);

            // All nine parameters are rebound on each pass before this call, so the single
            // compiled statement serves every stamp.
            insertState.executeInsert();
        }
    }

    /**
     *  購入済み商品情報テーブルを指定のproduct_idでアップデートします。
     * @param rakugakiDb データベース
     * @param productId 商品ID
     * @param productName 商品名
     * @param productNameEn 商品名(英語)
     * @param updateDate 更新日時
     * @throws RakugakiException 更新されたレコードが1件でない場合
     */
    private void updatePurchasedProductInfoTable(final SQLiteDatabase rakugakiDb,
            final String productId, final String productName,
            final String productNameEn, final String updateDate)
            throws RakugakiException {
        Log.d(TAG, "updatePurchasedProductInfoTable start");
        String table = TABLE_NAME_PURCHASED_PRODUCT_INFO;
        ContentValues values = new ContentValues();
        String whereClause = "product_id=?";
        String[] whereArgs = new String[] {
            productId
        };

        values.put("product_name", productName);
        values.put("product_name_en", productNameEn);
        values.put("update_date", updateDate);
        // product_id is the primary key, so the update can touch at most one row; 0 means this
        // product was never stored as purchased.
        int result = rakugakiDb.update(table, values, whereClause, whereArgs);

        // A count of 0 is turned into an exception so the caller's transaction is rolled back
        // instead of keeping stamps for a product with no purchase record.
        if (result != 1) {
            Log.d(TAG, "レコードが1件も更新されませんでした");
            throw new RakugakiException(MessageId.E004_3);
        }
    }

    /**
     * 引数の商品IDが購入済み商品情報テーブルに登録済みかどうかを返します。
     * @param productId 商品ID
     * @return テーブルに引数の商品IDが存在する場合：true、存在しない場合：false
     * @throws RakugakiException エラー発生時
     */
    public final boolean isPurchasedProduct(final String productId) throws RakugakiException {
        boolean result = false;

        // The readable database is enough here because the method only queries.
        SQLiteDatabase rakugakiDb = mRakugakiDbHelper.getReadableDatabase();

        String table = TABLE_NAME_PURCHASED_PRODUCT_INFO;
        String[] columns = null;
        String selection = "product_id = ?";
        String[] selectionArgs = {
            productId
        };

        // The query selects every column with DISTINCT; only whether a first row exists is used.
        Cursor cursor = rakugakiDb.query(true, table, columns,
                selection, selectionArgs, null, null, null, null);
        if (Utility.isNull(cursor)) {
            throw new RakugakiException(MessageId.E006_5);
        } 

        // moveToFirst is false on an empty result, which leaves the result false.
        if (cursor.moveToFirst()) {
            result = true;
        }

        // The cursor is closed before the helper so the query's resources are released before the
        // database closes.
        cursor.close();
        close();
        return result;
    }

    /**
     * 購入済み商品情報テーブルに登録された全ての商品IDを、購入日時・商品IDの昇順で返します。
     * @return 商品IDのリスト
     * @throws IOException カーソルが取得できない場合
     */
    public ArrayList<String> getAllProductIds() throws IOException {
        Log.d(TAG, "全ての商品IDを取得します");
        // The list stays empty when no product has been stored.
        ArrayList<String> productIds = new ArrayList<String>();

        SQLiteDatabase rakugakiDb = mRakugakiDbHelper.getReadableDatabase();

        String table = TABLE_NAME_PURCHASED_PRODUCT_INFO;
        String[] columns = {
            "product_id"
        };

        // Rows are ordered by the stored purchase_time text and then by product_id, so two
        // purchases with the same time string keep a fixed order.
        final String sort = "purchase_time asc, product_id asc";
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String limit = null;

        // DISTINCT on product_id alone; since product_id is the primary key, each stored product
        // appears once.
        Cursor c = rakugakiDb.query(true, table, columns,
                selection, selectionArgs, groupBy, having, sort, limit);
        if (Utility.isNull(c)) {
            Log.d(TAG,
                    "cursorがnullです。処理を終了します。");
            // A null cursor is reported as an IOException, the only checked exception this method
            // declares.
            throw new IOException();
        } else {
            if (c.moveToFirst()) {
                Log.d(TAG,
                        "購入済商品が一つ以上あります。");
                Log.d(TAG, "商品数：" + c.getCount());
                do {
                    // Column 0 is product_id, the only selected column.
                    productIds.add(c.getString(0));
                } while (c.moveToNext());
            }
        }

        c.close();
        close();
        Log.d(TAG, "商品ID取得完了");
        return productIds;
    }

    /**
     * 指定された分類IDに紐づく商品である、ダウンロード済みスタンプ（画像）のファイルパスリストを返します。
     * @param classification 取得するスタンプの分類ID
     * @return ダウンロード済みスタンプのファイルパスのリスト（スタンプが存在しない場合は空リスト）
     */
    public ArrayList<String> getDownloadedStampName(String classification) {
        SQLiteDatabase rakugakiDb = mRakugakiDbHelper.getReadableDatabase();

        // The list stays empty when no stamp has the given classification.
        ArrayList<String> downloadedStampName = new ArrayList<String>();

        String table = TABLE_NAME_STAMP_INFO;
        String[] columns = {
            "stamp_filepath"
        };
        String selection = "classification_id = ?";
        String[] selectionArgs = {
            classification
        };

        // create_date desc lists stamps from the most recent saveProductData first; within one
        // save, which gives all its stamps one timestamp, they follow product_id and then
        // stamp_sequence_no.
        final String orderBy = "create_date desc, product_id asc, stamp_sequence_no asc";
        final String groupBy = null;
        final String having = null;
        final String limit = null;

        // true: 重複を除いた結果を返します。

        Cursor cursor = rakugakiDb.query(true, table, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);

        if (Utility.isNull(cursor)) {
            Log.d(TAG, "cursorがnull");
            // Null is returned instead of a list when the query gives no cursor.
            downloadedStampName = null;
        } else {
            if (cursor.moveToFirst()) {
                do {

                    // ※stamp_filepath カラムに必ず保存されているものが取れる（：＝filenameとする）
                    downloadedStampName.add(cursor.getString(0));

                } while (cursor.moveToNext());
            } else {
                // An empty result leaves the list empty, not null.
                Log.d(TAG, "cursorが空");
            }
        }
        cursor.close();
        close();
        return downloadedStampName;
    }

    /**
     * データベースが使用可能か判定します。
     * @return 使用可能:true　使用不可:false
     */
    public boolean canUseDB() {
        // getWritableDatabase creates the database and both tables when the file does not exist
        // yet, so this check also prepares the database for first use.
        Log.d(TAG, "DB初期処理を開始します");
        boolean result;
        // 落書きカメラ側のデータベースの初期化処理
        try {
            mRakugakiDbHelper.getWritableDatabase();
            result = true;
        } catch (SQLiteException e) {
            // Only SQLiteException is mapped to false; any other runtime exception from opening
            // passes through to the caller.
            result = false;
        }
        // The database is closed whether or not opening succeeded, so the check leaves nothing
        // open.
        close();
        Log.d(TAG, "DB初期処理を終了します。result: " + result);
        return result;
    }

    /**
     * ダウンロードした商品名を返します。<br>
     * 日本語環境でなければ、商品名(英語)を表示します。
     * @return 商品名
     */
    public String getDownloadedProductName() {
        String ret;

        // The Japanese name is chosen when the device is set to Japanese, otherwise the English
        // one.
        if (RakugakiCameraUtility.isJapaneseSetting()) {
            // The fields are set only by a successful saveProductData on this same instance, so a
            // new instance always returns an empty string.
            ret = this.mProductName;
        } else {
            ret = this.mProductNameEn;
        }
        if (Utility.isNullOrEmpty(ret)) {
            // A null or empty name is turned into an empty string so the caller never gets null.
            ret = "";
        }
        return ret;
    }

    /** データベースヘルパー */
    private static class PurchasedInfoDBHelper extends SQLiteOpenHelper {
        /**
         * コンストラクタ
         * @param context
         *            コンテキスト
         */
        public PurchasedInfoDBHelper(final Context context) {
            // A null CursorFactory means the platform's default cursor is used.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * DBを作成します。
         * @param db
         *            DB
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Runs once, when the database file is first created on a get...Database call.
            createTables(db);
        }

        /**
         * DBをアップグレードします。
         * @param db
         *            DB
         * @param oldVersion
         *            旧バージョン
         * @param newVersion
         *            新バージョン
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

            // バージョンアップ時は一旦保持しているデータを破棄して初期化
            if (newVersion != DATABASE_VERSION) {
                // Reached only when newVersion differs from DATABASE_VERSION; then all stored
                // purchase and stamp data is discarded.
                Log.d(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
                // Both tables are dropped before createTables runs, since CREATE TABLE would fail
                // on a table that already exists.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PURCHASED_PRODUCT_INFO);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STAMP_INFO);
                createTables(db);
            }
        }

        /**
         * テーブルを作成します
         * @param db
         */
        private void createTables(final SQLiteDatabase db) {
            // 購入済み商品情報テーブル作成
            final String createPurchasedProductInfoDB = "CREATE TABLE purchased_product_info(product_id TEXT PRIMARY KEY, "
                    + "product_name TEXT, product_name_en TEXT, "
                    + "purchase_time TEXT, create_date TEXT, update_date TEXT)";

            // product_id as the primary key is what makes INSERT OR IGNORE skip, and REPLACE
            // overwrite, a product already stored.
            db.execSQL(createPurchasedProductInfoDB);

            // スタンプ情報テーブル作成
            final String createStampInfoDb = "CREATE TABLE stamp_info(product_id TEXT , stamp_sequence_no INTEGER, stamp_name"
                    + " TEXT, stamp_name_en TEXT, classification_id TEXT, display_flag INTEGER, stamp_filepath"
                    + " TEXT UNIQUE, create_date TEXT, "
                    + "update_date TEXT)";

            // stamp_info has no primary key; the UNIQUE stamp_filepath column is what REPLACE uses
            // to find the row to overwrite.
            db.execSQL(createStampInfoDb);
        }
    }
}

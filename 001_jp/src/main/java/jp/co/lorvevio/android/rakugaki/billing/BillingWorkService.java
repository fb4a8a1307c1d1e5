package jp.co.lorvevio.android.rakugaki.billing;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.lorvevio.R;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection.ResponseDataType;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages.MessageId;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the IntentService worker thread, one intent at a time, and turns billing intents into
 * database writes, stamp-pack downloads and status-bar notifications; any action other than the
 * four below is ignored.
 */
public class BillingWorkService extends IntentService {
	private static final String TAG = "BillingWorkService";

	// 受け取るActionのIntent
	public static final String ACTION_ON_GOT_PURCHASED_PRODUCT_INFO = "jp.co.lorvevio.android.rakugaki.billing.OPERATE_DATABASE";
	/**
	 * Handled by redownload, which reads a single product ID from EXTRA_PRODUCT_ID.
	 */
	public static final String ACTION_FILE_DOWNLOAD = "jp.co.lorvevio.android.rakugaki.billing.DOWNLOAD_FILE";
	public static final String ACTION_FREE_STAMP_DOWNLOAD = "jp.co.lorvevio.android.rakugaki.billing.DOWNLOAD_FREE_STAMP";
	/**
	 * For this action EXTRA_PRODUCT_ID carries a string list rather than a single string.
	 */
	public static final String ACTION_ALL_STAMPS_REDOWNLOAD = "jp.co.lorvevio.android.rakugaki.billing.REDOWNLOAD_ALL_STAMPS";

	// Intentからデータを取得する場合に指定するキー
	public static final String EXTRA_PRODUCT_ID = "productId";

	/**
	 * Links replacePurchasedProductInfoFail, which stores the notification IDs as additional data
	 * on the exception it throws, to handleException, which reads them back and asks
	 * BillingService to confirm them.
	 */
	private static final String KEY_FAILED_NOTIFICATION_IDS = "KeyFailedNotificationIds";


	public BillingWorkService() {
		// The name passed to IntentService is used for its worker thread.
		super(TAG);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Log.d(TAG, "インテントを受け取りました。");

		String action = intent.getAction();
		Log.d(TAG, "action: " + action);


		// Only the purchase-info and free-stamp branches can throw; the two redownload paths
		// report their own failures through notifications.
		if (ACTION_ON_GOT_PURCHASED_PRODUCT_INFO.equals(action)) { // 購入商品情報を受け取った
			try {
				onGotPurchasedProductInfo(intent);
			} catch (RakugakiException e) {
				handleException(e);
			}
		} else if (ACTION_FILE_DOWNLOAD.equals(action)) { // 再ダウンロード
			redownload(intent);
		} else if (ACTION_FREE_STAMP_DOWNLOAD.equals(action)) { // 無料スタンプダウンロード
			try {
				downloadFreeStamp(intent);
			} catch (RakugakiException e) {
				// A free-stamp failure always concerns one pack, hence the fixed "1/1" suffix.
				showNotification(e.getMessageId(), "1/1");
			}
		} else if (ACTION_ALL_STAMPS_REDOWNLOAD.equals(action)) { // スタンプ一括再ダウンロード
			redownloadAllStamps(intent);
		}
	}

	/**
	 * スタンプを一括再ダウンロードする。
	 * @param intent 商品ID一覧
	 */
	private void redownloadAllStamps(Intent intent) {
		Log.d(TAG, "スタンプを一括DLします。");
		// Each ID becomes a PurchaseInfoValue with order ID "redownload", and redownloads=true
		// makes startDownload show one summary notification instead of one per pack.
		ArrayList<String> productIds = intent.getStringArrayListExtra(EXTRA_PRODUCT_ID);
		Log.d(TAG, "DLする商品数は" + productIds.size() + "個です。");

		ArrayList<PurchaseInfoValue> productInfos = new ArrayList<PurchaseInfoValue>();
		for (int i = 0; i < productIds.size(); i++) {
			productInfos.add(new PurchaseInfoValue(productIds.get(i), "redownload"));
		}
		startDownload(productInfos, true);
	}

	/**
	 * 無料スタンプパックをダウンロードする。
	 * @param intent Intent
	 * @throws RakugakiException プロダクトIDが空の場合、購入済商品情報を登録できなかった場合
	 */
	private void downloadFreeStamp(Intent intent) throws RakugakiException {
		Log.d(TAG, "無料スタンプのDLを開始します");
		String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
		if (Utility.isNullOrEmpty(productId)) {
			Log.d(TAG, "商品IDが空です。");
			throw new RakugakiException(MessageId.E004_4);
		}

		// 無料スタンプを購入済商品情報テーブルに登録する
		BillingInfoDB billingInfoDB = new BillingInfoDB(getApplicationContext());
		// The product is recorded as purchased before the download starts; a -1 result stops the
		// whole action with E004_3 and nothing is downloaded.
		if (-1 == billingInfoDB.replacePurchasedProductInfoTable(productId)) {
			Log.d(TAG, "購入済商品情報テーブルへのインサートが失敗しました");
			throw new RakugakiException(MessageId.E004_3);
		}
		// redownload reads the same EXTRA_PRODUCT_ID again and does its own empty check, so it
		// also works when called directly for ACTION_FILE_DOWNLOAD.
		redownload(intent);
	}

	private void redownload(Intent intent) {
		Log.d(TAG, "再ダウンロードを実行します");
		String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
		// The ID is created before the try block so the catch can cancel the progress notification
		// posted under it.
		int stateManagementId = createStateManagementId();
		try {
			if (Utility.isNullOrEmpty(productId)) throw new RakugakiException(MessageId.E004_4);
			Log.d(TAG, "productId: " + productId);
			Log.d(TAG, "stateManagementId: " + stateManagementId);

			showNotificationOnGoing(MessageId.I008, stateManagementId, 0, "1");

			String productName = startDownload(productId, true, "redownload");

			showNotificationOnGoing(MessageId.I008, stateManagementId, 100, "1");
			// Posting I009 under stateManagementId replaces the progress bar with the completion
			// message instead of adding a second notification.
			showNotification(MessageId.I009, stateManagementId, productName);
		} catch (RakugakiException e) {
			cancelNotification(stateManagementId);
			// This overload uses the fixed app_name notification ID, so the error is separate from
			// the cancelled progress notification.
			showNotification(e.getMessageId(), "1/1");
		}
	}

	private void onGotPurchasedProductInfo(final Intent intent) throws RakugakiException {
		Log.d(TAG, "onGotPurchasedProductInfo");
		Log.d(TAG, "取得した購入情報の処理を行います。");

		String allPurchaseInfoStr = intent.getStringExtra("purchased_data");
		if (Utility.isNullOrEmpty(allPurchaseInfoStr)) {
			Log.d(TAG, "購入情報が空です。");
			// 購入情報が取得できなかった際のExceptionをセットしてスロー
			throw new RakugakiException(new OnGotPurchasedProductInfoException(getApplicationContext()).getMessageId());
		}

		// replacePurchasedProductInfoFail always throws, so when the insert fails nothing is
		// downloaded and no notification is confirmed.
		if (-1 == insertPurchasedProductInfoTable(allPurchaseInfoStr)) {
			// 購入情報をinsertできなかった際のExceptionをセットしてスロー
			Log.d(TAG, "購入済商品情報テーブルへのインサートが失敗しました");
			replacePurchasedProductInfoFail(allPurchaseInfoStr);
		}
		downloadPurchasedProductIfNeed(allPurchaseInfoStr);
	}

	private void replacePurchasedProductInfoFail(String allPurchaseInfoStr) throws RakugakiException {
		// 購入情報をinsertできなかった際のExceptionをセットしてスロー
		ReplacePurchasedProductInfoException exception = new ReplacePurchasedProductInfoException(getApplicationContext());
		RakugakiException rakugakiException = new RakugakiException(exception.getMessageId());

		// Notification IDs are attached only after purchase info has been obtained before; a parse
		// error or an empty list leaves value null, and handleException then sends nothing to
		// BillingService.
		if (RakugakiCameraUtility.hasGotPurchasedProductInfo(getApplicationContext())) {
			// 過去に購入情報取得が成功している場合は、通知IDをExceptionに付加データとして追加する
			String[] value = null;
			try {
				ArrayList<String> valueArray = getNotificationIds(allPurchaseInfoStr);
				if (!Utility.isNullOrEmpty(valueArray)) {
					value = valueArray.toArray(new String[0]);
				}
			} catch (RakugakiException e1) {
			}
			rakugakiException.setAdditionalData(KEY_FAILED_NOTIFICATION_IDS, value);
		}
		throw rakugakiException;
	}

	/**
	 * 購入情報をもとにアプリに購入した商品をダウンロードする。
	 * @param allPurchaseInfoStr 購入情報
	 * @throws RakugakiException 購入済み商品のダウンロード処理に失敗した場合
	 */
	private void downloadPurchasedProductIfNeed(String allPurchaseInfoStr) throws RakugakiException {
		Log.d(TAG, "downloadPurchasedProductIfNeed start");

		// 購入情報を取得したことがないので、フラグ変更のみ
		if (! RakugakiCameraUtility.hasGotPurchasedProductInfo(getApplicationContext())) {
			finalizeRestoreTransaction();
		} else {
			// Packs are downloaded before notifications are confirmed; if no notification ID is
			// found, confirmNotification throws E003_12 after the downloads have already run.
			startDownload(extractProductInfos(allPurchaseInfoStr), false);

			// ダウンロードのあと、通知の消費
			confirmNotification(allPurchaseInfoStr);
		}
		Log.d(TAG, "downloadPurchasedProductIfNeed end");
	}


	/**
	 * 状態を管理するためのIDを設定する。
	 * 状態を管理する必要がある場合に発行しておき、状態の管理を実施する。
	 * @return 時・分・秒・ミリ秒の値を連結させたID
	 */
	private int createStateManagementId() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int milliSecond = cal.get(Calendar.MILLISECOND);
		// Packs the time of day into decimal digits, e.g. 13:45:07.123 gives
		// ((1300+45)*100+7)*1000+123 = 134507123; the largest value, 235959999, still fits in an
		// int.
		return ((((hour * 100) + minute) * 100) + second) * 1000 + milliSecond;
	}


	/**
	 * JSONから商品情報を抽出する。
	 * @param allPurchaseInfoStr JSONからなる文字列
	 * @return 商品情報のリスト
	 * @throws RakugakiException 購入情報を取得できなかった場合
	 */
	private ArrayList<PurchaseInfoValue> extractProductInfos(String allPurchaseInfoStr) throws RakugakiException {
		JSONObject allPurchaseInfo;
		try {
			allPurchaseInfo = new JSONObject(allPurchaseInfoStr);
		} catch (JSONException e) {
			// A parse failure is reported as E003_11, the same ID getPurchasedProductInfos uses
			// for missing or malformed orders.
			throw new RakugakiException(e, MessageId.E003_11);
		}
		return getPurchasedProductInfos(allPurchaseInfo);
	}

	/**
	 * 購入済み商品の情報を、データベースへ永続化する。
	 * @param allPurchaseInfoStr JSONからなる文字列
	 * @return 挿入の結果。JSONの解析または挿入に失敗すると-1が返る
	 */
	private int insertPurchasedProductInfoTable(final String allPurchaseInfoStr) {
		JSONObject allPurchaseInfo;
		int result = -1;
		try {
			allPurchaseInfo = new JSONObject(allPurchaseInfoStr);
		} catch (JSONException e) {
			// -1 is the same failure value the caller checks for a failed database insert, so a
			// parse error and a failed insert are handled alike.
			return result;
		}

		Log.d(TAG, "購入済商品情報をDB登録します");
		Log.d(TAG, allPurchaseInfoStr);

		BillingInfoDB billingInfoDB = new BillingInfoDB(getApplicationContext());
		result = billingInfoDB.insertPurchasedProductInfoTable(allPurchaseInfo);
		Log.d(TAG, "購入済商品情報テーブルへのインサートが成功しました");
		return result;
	}


	private void startDownload(final ArrayList<PurchaseInfoValue> productInfos, final boolean redownloads) {
		// With nothing to download the method returns before any notification is posted, for
		// example when no order has purchaseState 0.
		if (productInfos == null || productInfos.size() == 0) return;

		Log.d(TAG, "ダウンロード処理を開始します");

		String numberOfStampPack = String.valueOf(productInfos.size());

		// 通知領域にプログレスバーを生成
		int stateManagementId = createStateManagementId();
		// The pack count is passed as extra message text for the progress notification.
		showNotificationOnGoing(MessageId.I008, stateManagementId, 0, numberOfStampPack);

		// ダウンロード処理
		ArrayList<RakugakiException> exceptions = new ArrayList<RakugakiException>();
		for (int i = 0; i < productInfos.size(); i++) {
			try {
				String productName = startDownload(productInfos.get(i).getProductId(),
						redownloads, productInfos.get(i).getOrderId());
				// Progress counts only successful items, e.g. with 3 packs the bar shows 33, 66
				// and then 100; an item that throws skips this update.
				float progress = (float) (i + 1) / productInfos.size() * 100;
				showNotificationOnGoing(MessageId.I008, stateManagementId, (int) progress, numberOfStampPack);

				if (!redownloads) {
					// 通知を表示
					showNotification(MessageId.I009, createStateManagementId(), productName);
				}
			} catch (RakugakiException e) {
				// A failure is collected and the loop continues, so one bad pack does not stop the
				// others.
				exceptions.add(e);
			}
		}

		int successNum = productInfos.size() - exceptions.size();
		if (redownloads && successNum > 0) {
			// メッセージを表示（スタンプ一括再ダウンロードの場合）
			showNotification(MessageId.I019, createStateManagementId(), String.valueOf(successNum) + "/" + numberOfStampPack);
		}

		// 例外が発生した場合は、メッセージを表示
		if (exceptions.size() != 0) {
			showNotification(exceptions.get(0).getMessageId(), String.valueOf(exceptions.size()) + "/" + numberOfStampPack);
		}
		// The progress notification is removed at the end whether or not any download succeeded.
		cancelNotification(stateManagementId);
	}

	/**
	 * 商品IDからファイルをダウンロードする。
	 *  - ダウンロードに失敗した場合は例外をスローする。
	 * @param productId 商品ID
	 * @param isRedownload 再ダウンロードかどうか
	 * @param orderId 注文ID
	 * @return ダウンロードした商品の商品名
	 * @throws RakugakiException ダウンロードに失敗した場合
	 */
	private String startDownload(String productId, boolean isRedownload, String orderId) throws RakugakiException {
		DLZipConnection connection = new DLZipConnection(getApplicationContext(),
				"https://stamps.example/download_file/productZip");
		// The boolean argument chooses the dimension: true gives the height and false the width,
		// both sent as request parameters.
		String displayHeight = String.valueOf(RakugakiCameraUtility.getDisplaySize(getApplicationContext(), true));
		String displayWidth = String.valueOf(RakugakiCameraUtility.getDisplaySize(getApplicationContext(), false));
		connection.setParameters(productId, isRedownload, displayHeight, displayWidth, orderId);
		// The response is requested as an input stream; a failure surfaces as the
		// RakugakiException declared by this method.
		connection.send(ResponseDataType.INPUT_STREAM);
		return connection.getDownloadedProductName();
	}


	/**
	 * リストアトランザクション処理の終了処理をする。
	 * @throws RakugakiException 購入情報を更新できなかった場合
	 */
	private void finalizeRestoreTransaction() throws RakugakiException {
		Log.d(TAG, "購入済商品情報取得フラグを取得済みに変更します。");
		// Setting this flag is what makes hasGotPurchasedProductInfo true, which moves later
		// purchase updates into the download branch and changes which message IDs the nested
		// exception classes choose.
		boolean succeeds = RakugakiCameraUtility.changePurchasedProductInfoFlag(getApplicationContext(), true);
		if (!succeeds) {
			Log.d(TAG, "フラグ変更に失敗しました");
			throw new RakugakiException(MessageId.E002);
		}
		Log.d(TAG, "フラグ変更に成功しました");
		// The completion notification uses the fixed app_name ID and is cancelled immediately
		// afterwards.
		showNotificationOnGoing(MessageId.I006, R.string.app_name, 100);
		cancelNotification();
	}



	private void confirmNotification(final String allPurchaseInfoStr) throws RakugakiException {
		ArrayList<String> notificationIds = getNotificationIds(allPurchaseInfoStr);
		// An empty list is treated as an error even though getNotificationIds itself returns one
		// without complaint.
		if (notificationIds == null || notificationIds.size() == 0) {
			throw new RakugakiException(MessageId.E003_12);
		}
		confirmNotification(notificationIds);
	}

	/**
	 * 通知の消費をBillingServiceに依頼する。
	 * @param notificationIds 消費すべき通知IDのリスト
	 */
	private void confirmNotification(final ArrayList<String> notificationIds) {
		Intent intentService = new Intent(getApplicationContext(), BillingService.class);
		intentService.setAction("jp.co.lorvevio.android.rakugaki.billing.CONFIRM_NOTIFICATION");
		// The IDs go as a String array under "notification_id", the same format handleException
		// uses for its retry.
		intentService.putExtra("notification_id", notificationIds.toArray(new String[0]));
		startService(intentService);
	}


	/**
	 * 購入済み商品情報を取得する。
	 *
	 * @param allPurchaseInfo JSONOBject
	 * @return 商品情報のリスト
	 * @throws RakugakiException 購入情報を取得できなかった場合
	 */
	private ArrayList<PurchaseInfoValue> getPurchasedProductInfos(final JSONObject allPurchaseInfo) throws RakugakiException {
		ArrayList<PurchaseInfoValue> purchasedInfos = new ArrayList<PurchaseInfoValue>();
		// optJSONArray yields null when "orders" is missing or not an array, and that case is
		// rejected together with an empty array.
		JSONArray jTransactionsArray = allPurchaseInfo.optJSONArray("orders");
		// 購入済み商品のリストを取得
		if (Utility.isNullOrEmpty(jTransactionsArray)
				|| jTransactionsArray.length() == 0) {
			throw new RakugakiException(MessageId.E003_11);
		}
		try {
			for (int i = 0; i < jTransactionsArray.length(); i++) {
				// 注文ごとの情報を取得
				JSONObject purchaseInfo = jTransactionsArray.getJSONObject(i);
				// A missing or non-integer purchaseState makes getInt throw, which aborts the
				// whole list as E003_11 rather than skipping that order.
				if (purchaseInfo.getInt("purchaseState") == 0
						&& ! purchaseInfo.isNull("productId")) { // 0 は購入済み状態

					String productId = purchaseInfo.getString("productId");
					// Orders without an order ID are still downloaded and send the value "nothing"
					// instead.
					String orderId = "nothing";
					if (! purchaseInfo.isNull("orderId")) {
						orderId = purchaseInfo.getString("orderId");
					}
					purchasedInfos.add(new PurchaseInfoValue(productId, orderId));
				}
			}
		} catch (JSONException e) {
			// 購入済商品の情報、もしくは注文IDの取得に失敗した場合のExceptionをセットし再スロー
			throw new RakugakiException(e, MessageId.E003_11);
		}
		return purchasedInfos;
	}

	/**
	 * 通知IDを取得する。
	 * @param allPurchaseInfoStr 購入情報（JSON）
	 * @return 購入情報から取得した通知IDのリスト
	 * @throws RakugakiException 通知IDを取得できなかった場合
	 */
	private ArrayList<String> getNotificationIds(final String allPurchaseInfoStr) throws RakugakiException {
		ArrayList<String> notificationIds = new ArrayList<String>();
		JSONObject object;
		try {
			object = new JSONObject(allPurchaseInfoStr);
		} catch (JSONException e) {
			throw new RakugakiException(e, MessageId.E003_12);
		}

		JSONArray jTransactionsArray = object.optJSONArray("orders");
		// 通知IDを取得
		if (Utility.isNullOrEmpty(jTransactionsArray)
				|| jTransactionsArray.length() == 0) {
			throw new RakugakiException(MessageId.E003_12);
		}
		try {
			for (int i = 0; i < jTransactionsArray.length(); i++) {
				// 注文ごとの情報を取得
				JSONObject purchaseInfo = jTransactionsArray.getJSONObject(i);
				// Orders whose notificationId is null are skipped, so the list can be empty even
				// when orders exist.
				if (! purchaseInfo.isNull("notificationId")) { // nullが含まれることがある
					String notificationId = purchaseInfo.getString("notificationId");
					notificationIds.add(notificationId);
				}
			}
		} catch (JSONException e) {
			// 通知IDの取得に失敗した場合のExceptionをセットし再スロー
			throw new RakugakiException(e, MessageId.E003_12);
		}
		return notificationIds;
	}


	/**
	 * The existing notification under the fixed app_name ID is cancelled first, so at most one
	 * such general message is visible at a time.
	 */
	private void showNotification(MessageId messageId, String... additionalMsg) {
		// 同じIDの既存の通知を消してから表示する
		cancelNotification();
		showNotification(messageId, R.string.app_name, additionalMsg);
	}

	/**
	 * 通知を表示する。
	 *
	 * @param messageId メッセージID
	 * @param id 通知ID
	 * @param additionalMsg 付加メッセージ
	 */
	private void showNotification(MessageId messageId, int id, String... additionalMsg) {
		Notification notification = MessageUIFactory.createCommonNotification(
				getApplicationContext(), messageId, additionalMsg);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification); // 通知を表示
	}

	private void showNotificationOnGoing(MessageId messageId, int id, int progress, String... additionalMsg) {
		Notification notification = MessageUIFactory.createCommonNotification(
				getApplicationContext(), messageId, additionalMsg);
		// The bar's maximum is 100, so progress is a percentage, and the last argument makes it
		// determinate.
		notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification); // 通知を表示
	}


	private void cancelNotification() {
		// The app_name resource value serves as the shared notification ID for general messages;
		// cancelling it leaves progress and per-pack notifications untouched.
		cancelNotification(R.string.app_name);
	}

	private void cancelNotification(final int id) {
		Log.d(TAG, "通知をクリアします。id: " + id);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	private void handleException(RakugakiException exception) {
		Log.d(TAG, "handleException");
		MessageId messageId = exception.getMessageId();
		// Only shown when a message ID is present; the notification-ID retry below runs
		// independently of it.
		if (!Utility.isNullOrEmpty(messageId)) showNotification(messageId);
		String[] failedNotifIds = exception.getAdditionalData(KEY_FAILED_NOTIFICATION_IDS);
		if (!Utility.isNullOrEmpty(failedNotifIds)) {
			// 通知の消費に失敗した際は、notificationIdを直接渡して消費してもらう
			Intent intentService = new Intent(getApplicationContext(), BillingService.class);
			intentService.setAction("jp.co.lorvevio.android.rakugaki.billing.CONFIRM_NOTIFICATION");
			intentService.putExtra("notification_id", failedNotifIds);
			startService(intentService);
		}
	}

	/**
	 * 購入情報を取得できなかった場合に発生するException。
	 *  - 購入情報を取得したことがあるかどうかで、MessageIdを判別しているため
	 *  	他の処理と連携するには適さない。
	 *
	 */
	private static class OnGotPurchasedProductInfoException extends Exception {
		private static final long serialVersionUID = -4641427520937106307L;
		private final Context mContext;
		private final MessageId mMessageId;

		public OnGotPurchasedProductInfoException(Context context) {
			mContext = context;
			mMessageId = getMsgId();
		}

		private MessageId getMsgId() {
			if (! RakugakiCameraUtility.hasGotPurchasedProductInfo(mContext)) {
				return MessageId.E002_3;
			} else {
				return MessageId.E003_2;
			}
		}

		public MessageId getMessageId() {
			return mMessageId;
		}
	}

	/**
	 * 購入情報を永続化できなかった場合に発生するException。
	 *  - 購入情報を取得したことがあるかどうかで、MessageIdを判別しているため
	 *  	他の処理と連携するには適さない。
	 *
	 */
	private static class ReplacePurchasedProductInfoException extends Exception {
		private static final long serialVersionUID = 3332339038668885499L;
		private final Context mContext;
		private final MessageId mMessageId;

		public ReplacePurchasedProductInfoException(Context context) {
			mContext = context;
			mMessageId = getMsgId();
		}

		private MessageId getMsgId() {
			if (! RakugakiCameraUtility.hasGotPurchasedProductInfo(mContext)) {
				return MessageId.E002_2;
			} else {
				return MessageId.E003;
			}
		}

		public MessageId getMessageId() {
			return mMessageId;
		}
	}

}

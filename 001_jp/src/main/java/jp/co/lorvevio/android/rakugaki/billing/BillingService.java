/*
 * Every start intent goes through handleCommand. The three app actions and IN_APP_NOTIFY become
 * Request bundles queued in mPendingRequests, while RESPONSE_CODE and PURCHASE_STATE_CHANGED are
 * handled at once. sendPendingRequests drains the queue once the binder is connected and billing
 * support has been checked on that connect. Each accepted request then waits in mSentRequests
 * under its request ID for its RESPONSE_CODE broadcast. Restore nonces let onResponseCode and
 * onPurchaseStateChanged decide between them who sets the purchased-products flag, and failures
 * become a notification with the request's message ID or an override.
 */
package jp.co.lorvevio.android.rakugaki.billing;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import jp.co.lorvevio.R;
import jp.co.lorvevio.android.rakugaki.lib.MessageUIFactory;
import jp.co.lorvevio.android.rakugaki.lib.Messages.MessageId;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Playのアプリ内課金（バージョン2）のクライアント。
 * MarketBillingServiceにバインドして要求を送り、Google Playのブロードキャスト（BillingReceiverが渡す）を受ける。
 * 検証した購入情報はBillingWorkServiceに渡す。
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	// アプリから受け取るAction
	public static final String ACTION_REQUEST_PURCHASE = "jp.co.lorvevio.android.rakugaki.billing.REQUEST_PURCHASE";
	public static final String ACTION_CONFIRM_NOTIFICATION = "jp.co.lorvevio.android.rakugaki.billing.CONFIRM_NOTIFICATION";
	public static final String ACTION_RESTORE_TRANSACTIONS = "jp.co.lorvevio.android.rakugaki.billing.RESTORE_TRANSACTIONS";

	// Google Playのブロードキャスト（BillingReceiverから受け取る）
	public static final String ACTION_IN_APP_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	private static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

	// 要求と応答のキー
	private static final String BILLING_REQUEST = "BILLING_REQUEST";
	private static final String API_VERSION = "API_VERSION";
	private static final String PACKAGE_NAME = "PACKAGE_NAME";
	private static final String ITEM_ID = "ITEM_ID";
	private static final String NONCE = "NONCE";
	private static final String NOTIFY_IDS = "NOTIFY_IDS";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String REQUEST_ID = "REQUEST_ID";
	private static final String PURCHASE_INTENT = "PURCHASE_INTENT";

	/**
	 * A response lacking RESPONSE_CODE is read as RESULT_ERROR through the getInt default, so it
	 * counts as a failure.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ERROR = 6;

	/** Google Playの購入画面を起動するActivity */
	private static WeakReference<Activity> sActivity;

	/**
	 * Non-null only after a connect whose asInterface gave a proxy; it is cleared on disconnect
	 * and on a RemoteException, after which handleCommand no longer sends directly.
	 */
	private IMarketBillingService mService;
	/**
	 * Set by a successful bindService and kept through a disconnect, so while bound but
	 * disconnected new requests wait in the queue for the next onServiceConnected.
	 */
	private boolean mBound = false;
	/** 接続を待つ要求 */
	private final LinkedList<Request> mPendingRequests = new LinkedList<Request>();
	/** 非同期の応答を待つ要求（キーは要求ID） */
	private final HashMap<Long, Request> mSentRequests = new HashMap<Long, Request>();
	/** リストアのnonce、とそのうち購入情報を渡したもの */
	private final HashSet<Long> mRestoreNonces = new HashSet<Long>();
	private final HashSet<Long> mRestoredNonces = new HashSet<Long>();

	/** Google Playへの要求と、失敗したときのメッセージID */
	private class Request {
		final Bundle mBundle = new Bundle();
		/**
		 * Shown by fail when no override is given; null only for the support check, which never
		 * goes through fail.
		 */
		final MessageId mError;

		/**
		 * Every request carries its method name, API version 1 and this app's package name;
		 * handleCommand adds the method-specific keys afterwards.
		 */
		Request(String method, MessageId error) {
			mBundle.putString(BILLING_REQUEST, method);
			mBundle.putInt(API_VERSION, 1);
			mBundle.putString(PACKAGE_NAME, getPackageName());
			mError = error;
		}
	}

	/**
	 * Held weakly so the service does not keep a closed Activity alive; once it is collected,
	 * startPurchaseActivity sends the PendingIntent from the service instead.
	 */
	public static void setActivityToStartBillingActivity(Activity activity) {
		sActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handleCommand(intent);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBound) {
			unbindService(this);
		}
	}

	/**
	 * Four actions build a Request and go through the queue; RESPONSE_CODE and
	 * PURCHASE_STATE_CHANGED are answered directly and queue nothing, and any other action is
	 * ignored.
	 */
	private void handleCommand(Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "action: " + action);
		Request request = null;
		if (ACTION_REQUEST_PURCHASE.equals(action)) {
			request = new Request("REQUEST_PURCHASE", MessageId.E003_3);
			request.mBundle.putString(ITEM_ID, intent.getStringExtra("productId"));
		} else if (ACTION_CONFIRM_NOTIFICATION.equals(action)) {
			request = new Request("CONFIRM_NOTIFICATIONS", MessageId.E003_5);
			request.mBundle.putStringArray(NOTIFY_IDS, intent.getStringArrayExtra("notification_id"));
		} else if (ACTION_RESTORE_TRANSACTIONS.equals(action)) {
			request = new Request("RESTORE_TRANSACTIONS", MessageId.E002_4);
			// Remembering the nonce lets onPurchaseStateChanged recognise purchase data signed for
			// this restore.
			long nonce = Security.generateNonce();
			request.mBundle.putLong(NONCE, nonce);
			mRestoreNonces.add(nonce);
		} else if (ACTION_IN_APP_NOTIFY.equals(action)) {
			request = new Request("GET_PURCHASE_INFORMATION", MessageId.E003_4);
			// This fresh nonce is not added to mRestoreNonces, so purchases fetched for a
			// notification are not handled as restores.
			request.mBundle.putLong(NONCE, Security.generateNonce());
			request.mBundle.putStringArray(NOTIFY_IDS, new String[] { intent.getStringExtra("notification_id") });
		} else if (ACTION_RESPONSE_CODE.equals(action)) {
			// A broadcast without a response code is read as RESULT_ERROR and fails the matching
			// request.
			onResponseCode(intent.getLongExtra("request_id", -1), intent.getIntExtra("response_code", RESULT_ERROR));
		} else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			onPurchaseStateChanged(intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
		}
		if (request != null) {
			// The request is always queued first. It is sent at once when connected, triggers a
			// bind when unbound, and otherwise waits for the pending onServiceConnected.
			mPendingRequests.add(request);
			if (mService != null) {
				sendPendingRequests();
			} else if (!mBound) {
				bindToMarketBillingService();
			}
		}
	}

	private void bindToMarketBillingService() {
		try {
			Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(GOOGLE_PLAY_PACKAGE);
			mBound = bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			mBound = false;
		}
		// A SecurityException and a false return both end here, failing every queued request with
		// its own message ID.
		if (!mBound) {
			Log.d(TAG, "MarketBillingServiceにバインドできません。");
			failPendingRequests(null);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// asInterface gave no usable proxy, so the service unbinds and fails the queue with each
		// request's own message.
		if (mService == null) {
			unbindService(this);
			mBound = false;
			failPendingRequests(null);
		} else if (!isBillingSupported()) {
			failPendingRequests(MessageId.E005);
		} else {
			sendPendingRequests();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so handleCommand neither sends nor rebinds until onServiceConnected
		// runs again.
		mService = null;
	}

	private boolean isBillingSupported() {
		try {
			// A synchronous call with only the three common keys; a RemoteException counts as
			// unsupported.
			Bundle response = mService.sendBillingRequest(new Request("CHECK_BILLING_SUPPORTED", null).mBundle);
			return response.getInt(RESPONSE_CODE, RESULT_ERROR) == RESULT_OK;
		} catch (RemoteException e) {
			return false;
		}
	}

	private void sendPendingRequests() {
		Request request;
		while ((request = mPendingRequests.poll()) != null) {
			try {
				Bundle response = mService.sendBillingRequest(request.mBundle);
				// The synchronous code only decides whether the request is kept. The outcome
				// arrives later as a RESPONSE_CODE broadcast under the returned request ID.
				if (response.getInt(RESPONSE_CODE, RESULT_ERROR) != RESULT_OK) {
					fail(request, null);
					continue;
				}
				mSentRequests.put(response.getLong(REQUEST_ID), request);
				// Launched only when the response carries a purchase PendingIntent; requests whose
				// response has none are just stored.
				PendingIntent purchaseIntent = response.getParcelable(PURCHASE_INTENT);
				if (purchaseIntent != null) {
					startPurchaseActivity(purchaseIntent);
				}
			} catch (RemoteException e) {
				mService = null;
				fail(request, null);
			}
		}
	}

	/**
	 * Google Playの購入画面を、登録されたActivityから（無ければこのサービスから）起動する。
	 */
	private void startPurchaseActivity(PendingIntent purchaseIntent) {
		// The registered Activity is preferred; with none, or after it was collected, the
		// PendingIntent is sent from the service. Either start failure shows E003_6.
		Activity activity = (sActivity == null) ? null : sActivity.get();
		try {
			if (activity != null) {
				activity.startIntentSender(purchaseIntent.getIntentSender(), new Intent(), 0, 0, 0);
			} else {
				purchaseIntent.send(this, 0, new Intent());
			}
		} catch (IntentSender.SendIntentException e) {
			showNotification(MessageId.E003_6);
		} catch (PendingIntent.CanceledException e) {
			showNotification(MessageId.E003_6);
		}
	}

	/**
	 * remove returns null for an unknown or already answered ID, which is ignored. A user cancel
	 * only releases the nonce and shows no notification, and other codes fail the request. Success
	 * needs extra work only for a restore.
	 */
	private void onResponseCode(long requestId, int responseCode) {
		Log.d(TAG, "requestId: " + requestId + " responseCode: " + responseCode);
		Request request = mSentRequests.remove(requestId);
		if (request == null) {
			return;
		}
		boolean isRestore = "RESTORE_TRANSACTIONS".equals(request.mBundle.getString(BILLING_REQUEST));
		if (responseCode != RESULT_OK) {
			if (responseCode == RESULT_USER_CANCELED) {
				Security.removeNonce(request.mBundle.getLong(NONCE));
			} else {
				fail(request, null);
			}
		} else if (isRestore && !mRestoredNonces.contains(request.mBundle.getLong(NONCE))) {
			// 購入が無いリストアでは購入情報が届かず、BillingInfoDBも空の注文を受け付けないため、ここで取得済みにする
			if (!RakugakiCameraUtility.changePurchasedProductInfoFlag(getApplicationContext(), true)) {
				showNotification(MessageId.E002);
			}
		}
	}

	/**
	 * The signature is checked first, then the nonce through Security. If either check fails, or
	 * the payload is not a JSON object, a notification is shown and the data is dropped. Data that
	 * passes is forwarded whether or not it belongs to a restore.
	 */
	private void onPurchaseStateChanged(String signedData, String signature) {
		Log.d(TAG, "signedData: " + signedData);
		try {
			if (!Security.verifySignature(signedData, signature)) {
				throw new RakugakiException(MessageId.E003_7);
			}
			long nonce = new JSONObject(signedData).optLong("nonce");
			if (!Security.verifyNonce(signedData)) {
				throw new RakugakiException(MessageId.E003_8);
			}
			if (mRestoreNonces.contains(nonce)) {
				// BillingWorkServiceは取得済みフラグがオフの間に届いた購入情報をリストアとして扱う
				mRestoredNonces.add(nonce);
				// Turned off before BillingWorkService is started below, so the forwarded data
				// arrives while the flag is off.
				RakugakiCameraUtility.changePurchasedProductInfoFlag(getApplicationContext(), false);
			}
		} catch (RakugakiException e) {
			showNotification(e.getMessageId());
			return;
		} catch (JSONException e) {
			showNotification(MessageId.E003_11);
			return;
		}
		// The raw signed JSON string travels in the purchased_data extra; the signature is not
		// passed on.
		Intent intent = new Intent(getApplicationContext(), BillingWorkService.class);
		intent.setAction(BillingWorkService.ACTION_ON_GOT_PURCHASED_PRODUCT_INFO);
		intent.putExtra("purchased_data", signedData);
		startService(intent);
	}

	private void failPendingRequests(MessageId messageId) {
		Request request;
		while ((request = mPendingRequests.poll()) != null) {
			fail(request, messageId);
		}
	}

	private void fail(Request request, MessageId messageId) {
		// Any nonce the request carried is handed to Security.removeNonce before the notification
		// is shown.
		if (request.mBundle.containsKey(NONCE)) {
			Security.removeNonce(request.mBundle.getLong(NONCE));
		}
		showNotification(messageId != null ? messageId : request.mError);
	}

	private void showNotification(MessageId messageId) {
		Notification notification = MessageUIFactory.createCommonNotification(getApplicationContext(), messageId);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The app-name resource ID serves as the notification ID, so each new message replaces the
		// previous one instead of stacking.
		notificationManager.notify(R.string.app_name, notification);
	}
}

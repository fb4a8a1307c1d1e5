/*
 * Stand-in for Google Play's In-app Billing version 2 service (MarketBillingService, bound with the
 * action com.android.vending.billing.MarketBillingService.BIND), which only a device with Google
 * Play has. It answers unpaid: a restore brings no purchases and a purchase request ends cancelled
 * by the user. Only reportPurchase, called by a test, makes a purchase request end bought; the
 * purchase data then goes out without a signature, since no key of the app is held here, so the
 * app's signature check refuses it. Answers go out as Google Play's broadcasts to the app.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    /** The screen where Google Play takes a purchase. */
    private static final String CHECKOUT_ACTION = "com.android.vending.billing.CHECKOUT";

    private final Context mContext;
    private long mLastRequestId;
    private int mLastNotificationId;
    /** Products whose next purchase request ends bought. */
    private final HashSet<String> mProductsToBuy = new HashSet<String>();
    /** Orders bought here, by product id, and those whose notice the app has not confirmed. */
    private final LinkedHashMap<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
    private final HashMap<String, JSONObject> mUnconfirmed = new HashMap<String, JSONObject>();

    public MarketBillingService(Context context) {
        mContext = context;
    }

    /** Makes the next purchase request of the product end bought (for tests). */
    public void reportPurchase(String productId) {
        mProductsToBuy.add(productId);
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        long requestId = ++mLastRequestId;
        int code = RESULT_OK;
        Bundle response = new Bundle();
        try {
            if ("REQUEST_PURCHASE".equals(method)) {
                String productId = request.getString("ITEM_ID");
                Intent checkout = new Intent(CHECKOUT_ACTION).putExtra("ITEM_ID", productId);
                response.putParcelable("PURCHASE_INTENT",
                        PendingIntent.getActivity(mContext, (int) requestId, checkout, 0));
                if (mProductsToBuy.remove(productId)) {
                    buy(productId, requestId);
                } else {
                    sendResponseCode(requestId, RESULT_USER_CANCELED);
                }
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                JSONArray orders = new JSONArray();
                for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                    if (mUnconfirmed.containsKey(notificationId)) {
                        orders.put(mUnconfirmed.get(notificationId));
                    }
                }
                sendPurchaseState(request.getLong("NONCE"), orders);
                sendResponseCode(requestId, RESULT_OK);
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                    mUnconfirmed.remove(notificationId);
                }
                sendResponseCode(requestId, RESULT_OK);
            } else if ("RESTORE_TRANSACTIONS".equals(method)) {
                if (!mOrders.isEmpty()) {
                    JSONArray orders = new JSONArray();
                    for (JSONObject order : mOrders.values()) {
                        orders.put(new JSONObject(order.toString()).put("notificationId", null));
                    }
                    sendPurchaseState(request.getLong("NONCE"), orders);
                }
                sendResponseCode(requestId, RESULT_OK);
            } else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
                code = RESULT_DEVELOPER_ERROR;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        response.putInt("RESPONSE_CODE", code);
        response.putLong("REQUEST_ID", requestId);
        return response;
    }

    private void buy(String productId, long requestId) throws JSONException {
        String notificationId = String.valueOf(++mLastNotificationId);
        JSONObject order = new JSONObject();
        order.put("notificationId", notificationId);
        order.put("orderId", "order." + notificationId);
        order.put("packageName", mContext.getPackageName());
        order.put("productId", productId);
        order.put("purchaseTime", System.currentTimeMillis());
        order.put("purchaseState", 0);
        mOrders.put(productId, order);
        mUnconfirmed.put(notificationId, order);
        sendResponseCode(requestId, RESULT_OK);
        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                .putExtra("notification_id", notificationId));
    }

    private void sendPurchaseState(long nonce, JSONArray orders) throws JSONException {
        JSONObject data = new JSONObject().put("nonce", nonce).put("orders", orders);
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", data.toString())
                .putExtra("inapp_signature", ""));
    }

    private void sendResponseCode(long requestId, int code) {
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code));
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
    }
}

/*
 * Copies each received intent, keeping its action and extras, and starts BillingService with the
 * copy.
 */
package jp.co.lorvevio.android.rakugaki.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Google Playのアプリ内課金のブロードキャスト（IN_APP_NOTIFY、RESPONSE_CODE、PURCHASE_STATE_CHANGED）を
 * そのままBillingServiceに渡す。
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		// setClass makes the copy an explicit intent addressed to BillingService.
		service.setClass(context, BillingService.class);
		context.startService(service);
	}
}

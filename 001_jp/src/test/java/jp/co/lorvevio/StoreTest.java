package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Method;

import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.billing.BillingService;
import jp.co.lorvevio.android.rakugaki.billing.BillingWorkService;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Application app;
    private MarketBillingService market;
    private BillingService billing;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        market = new MarketBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND")
                        .setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        billing = Robolectric.setupService(BillingService.class);
    }

    /** Runs the services the app starts, as the system would, until none is left. */
    private void runServices() throws Exception {
        Method work = BillingWorkService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(BillingService.class.getName())) {
                billing.onStartCommand(intent, 0, 1);
            } else if (name.equals(BillingWorkService.class.getName())) {
                work.invoke(Robolectric.setupService(BillingWorkService.class), intent);
            }
        }
    }

    private WebViewActivity openStore() throws Exception {
        return Robolectric.buildActivity(WebViewActivity.class,
                RakugakiCameraUtility.createStampBillingPage(app)).setup().get();
    }

    private static WebViewActivity.BillingJsObject page(WebViewActivity activity) {
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        return (WebViewActivity.BillingJsObject) shadowOf(webView).getJavascriptInterface("RakugakiJs");
    }

    private Notification notice() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(R.string.app_name);
    }

    @Test
    public void restoreFromTheNoHistoryDialogUnlocksTheStore() throws Exception {
        WebViewActivity activity = openStore();
        shadowOf(activity).clickMenuItem(R.id.RedownloadAllStamps);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.I005), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        assertTrue(RakugakiCameraUtility.hasGotPurchasedProductInfo(app));

        shadowOf(activity).clickMenuItem(R.id.RedownloadAllStamps);
        assertEquals(app.getString(R.string.I020),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aPaidStampEndsUnpaid() throws Exception {
        WebViewActivity activity = openStore();
        page(activity).startBilling("pa_0000000001");
        runServices();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals("pa_0000000001", checkout.getStringExtra("ITEM_ID"));
        assertFalse(new BillingInfoDB(app).isPurchasedProduct("pa_0000000001"));
        assertNull(notice());
    }

    @Test
    public void aReportedPurchaseStopsAtTheSignatureCheck() throws Exception {
        WebViewActivity activity = openStore();
        market.reportPurchase("pa_0000000002");
        page(activity).startBilling("pa_0000000002");
        runServices();
        assertFalse(new BillingInfoDB(app).isPurchasedProduct("pa_0000000002"));
        assertTrue(notice().extras.getString(Notification.EXTRA_TITLE).contains("E003_7"));
    }
}

/*
 * Drives the app's store and in-app billing path under Robolectric, against a local AppServer and
 * the MarketBillingService from the stubs, bound where the app binds Google Play's billing
 * service. Tests act through the store page's Javascript object, menus and dialogs, and
 * runServices pumps the broadcasts and service starts that follow until nothing is left. Results
 * are read back from BillingInfoDB, the app's files, dialogs and notifications.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.billing.BillingService;
import jp.co.lorvevio.android.rakugaki.billing.BillingWorkService;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.stubs.AppServer;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric gives each test a fresh Application and resets its shadows, so getLatestAlertDialog
 * and the notification lists only see what the current test made.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Application app;
    private MarketBillingService market;
    private BillingService billing;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        // Set before any activity or service is built, so every connection made in this test goes
        // to the local server.
        System.setProperty(BaseConnection.SERVER_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        market = new MarketBillingService(app);
        // Registered before BillingService exists, so a bindService with this action and package
        // reaches this market instance, whose reportPurchase the tests control.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND")
                        .setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        // One instance for the whole test: runServices hands every BillingService start to it, so
        // any state it keeps between requests survives.
        billing = Robolectric.setupService(BillingService.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(BaseConnection.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the services the app starts, as the system would, until none is left. */
    private void runServices() throws Exception {
        // onHandleIntent isn't public; it is looked up on BillingWorkService itself and invoked
        // directly, so each piece of work finishes on the test thread before the next intent is
        // taken.
        Method work = BillingWorkService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        while (true) {
            // Idle first: the market's broadcasts and anything posted to the main thread are
            // delivered here, and they may start further services; the loop only ends when a pass
            // after idling finds no started intent.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // An intent without a component gives an empty name and, like starts of any other
            // class, is dropped.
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
        // RakugakiJs is the name under which the activity registers the object on its WebView; if
        // none is registered this returns null.
        return (WebViewActivity.BillingJsObject) shadowOf(webView).getJavascriptInterface("RakugakiJs");
    }

    /** The page's call of the Javascript interface, on a thread of its own as the WebView makes it. */
    private static void fromPage(WebViewActivity activity, String productId) throws InterruptedException {
        WebViewActivity.BillingJsObject page = page(activity);
        // The call runs off the main thread, as from a real page; join waits for it to end, then
        // idle runs what it posted to the main thread. Other tests call startBilling on the test
        // thread instead.
        Thread bridge = new Thread(() -> page.startBilling(productId));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notice() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(R.string.app_name);
    }

    private boolean noticeShows(String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing ticker into "null", so notifications without one are
            // simply not matched.
            if (text.equals(String.valueOf(notification.tickerText))) {
                return true;
            }
        }
        return false;
    }

    /** The product's stamps are in the app's files and listed first in their tab. */
    private void assertDownloaded(String productId, String... classifications) throws Exception {
        assertTrue(new BillingInfoDB(app).isPurchasedProduct(productId));
        for (int i = 0; i < classifications.length; i++) {
            // Files count from 01 with the i-th classification: for "pa_0000000001" with two
            // classifications they are pa_0000000001_01.png and pa_0000000001_02.png; a tenth
            // would be _010.
            String file = productId + "_0" + (i + 1) + ".png";
            // length() is 0 for a file that does not exist, so this checks presence as well as
            // content.
            assertTrue(app.getFileStreamPath(file).length() > 0);
            List<String> names = new BillingInfoDB(app).getDownloadedStampName(classifications[i]);
            assertEquals(file, names.get(0));
        }
    }

    @Test
    public void restoreFromTheNoHistoryDialogUnlocksTheStore() throws Exception {
        WebViewActivity activity = openStore();
        // With no purchase info yet the menu item asks with I005; its positive button starts the
        // restore, which runServices carries out against the market.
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
    public void onlyTheStoresOwnPagesStayInTheViewAndGetTheLocation() throws Exception {
        WebView webView = (WebView) openStore().findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String storePage = server.getBaseUrl() + "/store/?page=2";
        // false: a page of the store's own server loads in the view; true: another host is kept
        // out, and the last loaded URL is still the store page.
        assertFalse(client.shouldOverrideUrlLoading(webView, storePage));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/store/"));
        assertEquals(storePage, shadowOf(webView).getLastLoadedUrl());

        // An array because the lambdas can only write into elements of effectively final
        // variables; slot 0 records the answer for the server's origin, slot 1 for the other host.
        boolean[] allowed = new boolean[2];
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt(server.getBaseUrl() + "/", (o, allow, r) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("http://other.example/", (o, allow, r) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
    }

    @Test
    public void aPaidStampEndsUnpaid() throws Exception {
        WebViewActivity activity = openStore();
        page(activity).startBilling("pa_0000000001");
        runServices();
        // The market answers an unreported product with RESULT_USER_CANCELED after handing back a
        // checkout PendingIntent carrying ITEM_ID; that checkout is the activity seen here, and
        // nothing is recorded or notified.
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals("pa_0000000001", checkout.getStringExtra("ITEM_ID"));
        assertFalse(new BillingInfoDB(app).isPurchasedProduct("pa_0000000001"));
        assertNull(notice());
    }

    @Test
    public void aReportedPurchaseStopsAtTheSignatureCheck() throws Exception {
        WebViewActivity activity = openStore();
        // reportPurchase makes this product's next request end bought, but the market's purchase
        // data carries an empty signature, so the app refuses it and posts the E003_7 error
        // notice.
        market.reportPurchase("pa_0000000002");
        page(activity).startBilling("pa_0000000002");
        runServices();
        assertFalse(new BillingInfoDB(app).isPurchasedProduct("pa_0000000002"));
        assertTrue(notice().extras.getString(Notification.EXTRA_TITLE).contains("E003_7"));
    }

    /**
     * From the app's first start: the restore unlocks the store, a free stamp taken there is
     * downloaded and the stamp picker, started as the editor starts it, hands it back first.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFreeStampFromTheStoreReachedFromTheFirstStartIsListedFirst() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(app, MenuActivity.class)).setup().get();
        // Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time; it
        // does not fail if init never completes, later assertions would.
        for (int i = 0; i < 200 && !RakugakiCameraUtility.hasDoneInit(app); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        menu.findViewById(R.id.Button_Collect).performClick();
        assertEquals(app.getString(R.string.I005),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The first click only shows the I005 dialog and opens no store; no button is pressed
        // before runServices carries out what the click started.
        assertNull(shadowOf(menu).getNextStartedActivity());
        runServices();
        assertTrue(RakugakiCameraUtility.hasGotPurchasedProductInfo(app));

        menu.findViewById(R.id.Button_Collect).performClick();
        // The store is built from the intent the menu actually started, so the URL checked next is
        // the one the menu chose.
        WebViewActivity store = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) store.findViewById(R.id.webView);
        assertEquals(server.getBaseUrl() + "/store/", shadowOf(webView).getLastLoadedUrl());
        page(store).startBilling("pa_9000000001");
        runServices();
        assertDownloaded("pa_9000000001", "cl_0000000001", "cl_0000000002", "cl_0000000003",
                "cl_0000000004");
        assertTrue(noticeShows(app.getString(R.string.I009, "Starter stamps")));

        // the picker reads "data/data/<package>/files/", the files folder seen from a device's root
        Path files = Paths.get("data/data/" + app.getPackageName() + "/files");
        // Relative paths resolve against the process's working directory; the link makes
        // data/data/<package>/files there point at the app's real files folder.
        Files.createDirectories(files.getParent());
        Files.createSymbolicLink(files, app.getFilesDir().toPath());
        try {
            StampSelectActivity stamps = Robolectric.buildActivity(StampSelectActivity.class,
                    new Intent(menu, StampSelectActivity.class).putExtra("ExtraKyeStampGridPosition", -1))
                    .setup().get();
            ((AdapterView<?>) stamps.findViewById(R.id.stampgrid)).performItemClick(null, 0, 0);
            Bitmap picked = (Bitmap) shadowOf(stamps).getResultIntent().getExtras().get("ExtraKeyBitMap");
            // The test runs in NATIVE graphics mode so decodeFile and the picked bitmap carry real
            // pixels for sameAs to compare.
            assertTrue(BitmapFactory.decodeFile(app.getFileStreamPath("pa_9000000001_01.png").getPath())
                    .sameAs(picked));
        } finally {
            // Deletes the link itself (File.delete does not follow it), then data/data/<package>,
            // data/data and data, each only if empty; getParent of data is null and ends the loop.
            for (Path link = files; link != null; link = link.getParent()) {
                link.toFile().delete();
            }
        }
    }

    @Test
    public void boughtStampsDownloadAgain() throws Exception {
        // Marks purchase info as already fetched and lists pa_0000000001 as bought, so the page's
        // request meets the dialogIsPurchasedAlready offer.
        RakugakiCameraUtility.changePurchasedProductInfoFlag(app, true);
        new BillingInfoDB(app).replacePurchasedProductInfoTable("pa_0000000001");
        WebViewActivity activity = openStore();
        fromPage(activity, "pa_0000000001");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialogIsPurchasedAlready), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        assertDownloaded("pa_0000000001", "cl_0000000001", "cl_0000000002");

        // Removing one file and running Redownload All again must bring it back, with the I019
        // notice reading 1/1.
        app.deleteFile("pa_0000000001_01.png");
        shadowOf(activity).clickMenuItem(R.id.RedownloadAllStamps);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        assertDownloaded("pa_0000000001", "cl_0000000001", "cl_0000000002");
        assertTrue(noticeShows(app.getString(R.string.I019, "1/1")));
    }

    /** Behind the signature check: the purchase data that BillingService hands on when it passes. */
    @Test
    public void aVerifiedPurchaseIsRecordedAndDownloaded() throws Exception {
        RakugakiCameraUtility.changePurchasedProductInfoFlag(app, true);
        // Same order shape as the market's buy builds; starting BillingWorkService with it
        // directly skips BillingService and its signature check.
        JSONObject order = new JSONObject().put("notificationId", "1").put("orderId", "order.1")
                .put("packageName", app.getPackageName()).put("productId", "pa_0000000001")
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
        JSONObject data = new JSONObject().put("nonce", 1L).put("orders", new JSONArray().put(order));
        app.startService(new Intent(app, BillingWorkService.class)
                .setAction(BillingWorkService.ACTION_ON_GOT_PURCHASED_PRODUCT_INFO)
                .putExtra("purchased_data", data.toString()));
        runServices();
        assertDownloaded("pa_0000000001", "cl_0000000001", "cl_0000000002");
        assertTrue(noticeShows(app.getString(R.string.I009, "Green stamps")));
        // The success notice is found by its ticker text, and none is posted under the app_name
        // id.
        assertNull(notice());
    }
}

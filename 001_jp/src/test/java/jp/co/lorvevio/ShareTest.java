/*
 * Tests ShareActivity: signing in and out of Twitter and Facebook, posting the picture with a
 * message, errors while signing in or posting, and sending the picture to another app. setUp reads
 * the Twitter REST port from the test twitter4j.properties and starts SnsServer there. It also
 * points Facebook's Util at the same server's /facebook path, mounts storage and writes a yellow
 * JPEG into the Rakugaki folder. Each test opens the screen through start, uses the sign-in
 * helpers, and then checks button visibility, dialogs, toasts, or the requests SnsServer received.
 * Posting runs on worker threads, so waitFor and idle keep running the main looper until the
 * results show.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;

import jp.co.lorvevio.android.snslibrary.FacebookManager;
import jp.co.lorvevio.android.snslibrary.TwitterAuthActivity;
import jp.co.lorvevio.stubs.SnsServer;
import jp.co.lorvevio.util.RakugakiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Appended to every tweet's status, spaces included; a Facebook caption carries the message
     * alone.
     */
    private static final String HASHTAG = " #RakugakiCamera ";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can replace the server with a new one on the same port; the new server knows
     * none of the tokens from earlier sign-ins.
     */
    private int port;
    private SnsServer server;
    private File picture;
    /**
     * Kept so tests can drive the screen's lifecycle: pause and resume after Twitter sign-in, or
     * destroy while a tweet runs.
     */
    private ActivityController<ShareActivity> controller;
    private ShareActivity share;

    @Before
    public void setUp() throws IOException {
        // the stand-in listens where test twitter4j.properties sends twitter4j
        Properties twitter4j = new Properties();
        twitter4j.load(getClass().getResourceAsStream("/twitter4j.properties"));
        // Only the port of restBaseURL is used; all Twitter and Facebook traffic goes to this one
        // server.
        port = new URL(twitter4j.getProperty("restBaseURL")).getPort();
        server = new SnsServer(port);
        // Facebook requests go to the /facebook path of that server, which is why Facebook paths
        // below start with /facebook.
        System.setProperty(Util.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/facebook");

        AppStart.mountStorage();
        // The picture is written under external storage, which mountStorage has just made
        // available.
        File dir = new File(Environment.getExternalStorageDirectory(), "Rakugaki");
        dir.mkdirs();
        picture = new File(dir, "rakugaki_20130107_0001.jpeg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        FileOutputStream out = new FileOutputStream(picture);
        // Quality 90 JPEG. Uploads are compared with this file's bytes, so they must be the file
        // unchanged, not re-encoded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @After
    public void tearDown() {
        // Stops whichever server is current, including one a test put in place of the first.
        server.stop();
        System.clearProperty(Util.SERVER_PROPERTY);
    }

    /** ShareActivity as the album viewer's share button starts it, from the start screen. */
    private void start() throws InterruptedException {
        controller = AppStart.share();
        // Gives the screen's window focus as a device would after the start.
        share = controller.windowFocusChanged(true).get();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return share.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void type(String message) {
        ((EditText) share.findViewById(R.id.EditText_ShareMessage)).setText(message);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, including ones posted by worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (posts come from worker threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 × 20 ms, about 10 s. The final assertion fails if the condition still does
        // not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Twitter's sign-in screen, whose page the stand-in answers at once with its redirect. */
    private void signInTwitter() throws IOException {
        share.findViewById(R.id.Button_Login_TW).performClick();
        // The login click starts TwitterAuthActivity; the test builds it from the recorded intent.
        TwitterAuthActivity auth = Robolectric.buildActivity(TwitterAuthActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        WebView web = (WebView) auth.findViewById(R.id.lib_WebView);
        // The WebView loads nothing under Robolectric, so the test fetches the last requested URL
        // itself. Redirects are turned off to read the Location header.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl())
                .openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("myapp://oauth?"));
        // Hands the callback URL to the WebViewClient as if the page had finished loading; this
        // completes sign-in and finishes the auth screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        assertTrue(auth.isFinishing());
        // Pausing and resuming the share screen stands in for its return from the auth screen,
        // when it updates its buttons.
        controller.pause().resume();
    }

    private void signInFacebook() {
        // A single click signs in to Facebook; the feed button shows right after it in the tests.
        share.findViewById(R.id.Button_Login_FB).performClick();
    }

    private void signOut(int which) {
        // The logout menu item opens a list; entry 0 signs out of Facebook and entry 1 out of
        // Twitter, as signingOutReturnsTheLoginButtons shows.
        share.onOptionsItemSelected(new RoboMenuItem(R.id.LogoutSns));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    @Test
    public void signingInTurnsEachLoginButtonIntoItsPostButton() throws Exception {
        start();
        assertTrue(shown(R.id.Button_Login_TW) && !shown(R.id.Button_Tweet));
        assertTrue(shown(R.id.Button_Login_FB) && !shown(R.id.Button_feed));
        signInTwitter();
        assertTrue(!shown(R.id.Button_Login_TW) && shown(R.id.Button_Tweet));
        signInFacebook();
        assertTrue(!shown(R.id.Button_Login_FB) && shown(R.id.Button_feed));
    }

    @Test
    public void anUnreadablePictureShowsE014OnceAndItsOkClosesTheScreen() throws Exception {
        // Overwrites the JPEG with plain text, so decoding the picture fails.
        Files.write(picture.toPath(), "not a picture".getBytes("UTF-8"));
        start();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(share.getString(R.string.DIALOG02_Title, "E014"), shadowOf(error).getTitle());
        // The dialog's neutral button; idle then runs the close, and the screen finishes.
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(share.isFinishing());
        controller.windowFocusChanged(true); // the screen's window regains focus as it closes
        // Regaining focus must not raise a second E014 dialog.
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aTweetCarriesTheMessageAndThePicture() throws Exception {
        start();
        signInTwitter();
        type("Our cat");
        share.findViewById(R.id.Button_Tweet).performClick();
        // The I014 toast marks a finished tweet; it is awaited because the upload runs on a worker
        // thread.
        waitFor(() -> share.getString(R.string.I014).equals(ShadowToast.getTextOfLatestToast()));
        List<SnsServer.Received> tweets = server.received("/statuses/update_with_media.json");
        assertEquals(1, tweets.size());
        assertEquals("Our cat" + HASHTAG, tweets.get(0).fields.get("status"));
        // The media[] part must equal the picture file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), tweets.get(0).files.get("media[]"));
    }

    @Test
    public void aFacebookPostCarriesThePictureWithTheMessage() throws Exception {
        start();
        signInFacebook();
        type("Our cat");
        share.findViewById(R.id.Button_feed).performClick();
        waitFor(() -> share.getString(R.string.I013).equals(ShadowToast.getTextOfLatestToast()));
        List<SnsServer.Received> posts = server.received("/facebook/me/photos");
        assertEquals(1, posts.size());
        // The caption is the message alone, without HASHTAG.
        assertEquals("Our cat", posts.get(0).fields.get("caption"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), posts.get(0).files.get("picture"));
    }

    @Test
    public void anExpiredFacebookSignInIsOfferedToBeCleared() throws Exception {
        start();
        signInFacebook();
        server.stop();
        // The token from the earlier sign-in is unknown to the new server, so the post is refused.
        server = new SnsServer(port); // knows no token any more
        share.findViewById(R.id.Button_feed).performClick();
        // Waits for a dialog titled "Error[E011]"; its positive button clears the Facebook
        // sign-in.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error[E011]".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(R.id.Button_Login_FB) && !shown(R.id.Button_feed));
    }

    @Test
    public void aTweetEndingAfterTheScreenIsGoneLeavesNoDialog() throws Exception {
        start();
        signInTwitter();
        server.stop();
        server = new SnsServer(port); // knows no token: the tweet fails
        // Snapshot of live threads, so the worker started by the tweet can be found afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        share.findViewById(R.id.Button_Tweet).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Destroying the screen closes the progress dialog while the tweet's worker is still
        // running.
        controller.pause().stop().destroy(); // e.g. turned to landscape
        assertFalse(progress.isShowing());
        // Joins each new non-daemon thread for up to 10 s, so the failure is already posted before
        // idle runs it.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!worker.isDaemon() && !before.contains(worker)) {
                worker.join(10000); // the tweet's worker, which posts the failure back
            }
        }
        idle();
        // The request did reach the server once; only its result had no screen to go to.
        assertEquals(1, server.received("/statuses/update_with_media.json").size());
        // The failure produced no new alert dialog after the screen was destroyed.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anOverLongTweetIsOfferedCutToTheLimit() throws Exception {
        start();
        signInTwitter();
        // A char array starts as all '\0', so replacing it gives TWEET_MAX_SIZE + 1 copies of 'a'.
        String text = new String(new char[RakugakiConstants.TWEET_MAX_SIZE + 1]).replace('\0', 'a');
        type(text);
        share.findViewById(R.id.Button_Tweet).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(share.getString(R.string.I011), shadowOf(offer).getMessage().toString());
        // Nothing is sent until the user agrees to the offer.
        assertTrue(server.received("/statuses/update_with_media.json").isEmpty());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> share.getString(R.string.I014).equals(ShadowToast.getTextOfLatestToast()));
        // The tweet sent is the first TWEET_MAX_SIZE characters followed by HASHTAG.
        assertEquals(text.substring(0, RakugakiConstants.TWEET_MAX_SIZE) + HASHTAG,
                server.received("/statuses/update_with_media.json").get(0).fields.get("status"));
    }

    @Test
    public void aFacebookSignInAnsweredWithAnErrorStaysSignedOut() throws Exception {
        start();
        signInFacebook();
        server.stop(); // the sign-out cannot reach Facebook, so the client keeps its old token
        // Entry 0 signs out of Facebook; the login button returns even though the server could not
        // be reached.
        signOut(0);
        assertTrue(shown(R.id.Button_Login_FB) && !shown(R.id.Button_feed));
        Bundle answer = new Bundle();
        answer.putString("error", "access_denied");
        // Feeds the listener an answer carrying "error" = "access_denied", which must raise an
        // E009 dialog and leave the screen signed out.
        FacebookManager.getInstance("YOUR_FACEBOOK_APP_ID").new MyDialogRequestListener()
                .onComplete(answer); // the sign-in dialog's answer, as the SDK hands it over
        assertEquals(share.getString(R.string.DIALOG01_Title, "E009"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(shown(R.id.Button_Login_FB) && !shown(R.id.Button_feed));
    }

    @Test
    public void signingOutReturnsTheLoginButtons() throws Exception {
        start();
        signInTwitter();
        signInFacebook();
        signOut(0);
        assertTrue(shown(R.id.Button_Login_FB) && !shown(R.id.Button_feed));
        // Signing out of Facebook sends one request to restserver.php and leaves the Twitter
        // sign-in as it was.
        assertEquals(1, server.received("/facebook/restserver.php").size());
        assertTrue(!shown(R.id.Button_Login_TW) && shown(R.id.Button_Tweet));
        signOut(1);
        assertTrue(shown(R.id.Button_Login_TW) && !shown(R.id.Button_Tweet));
    }

    @Test
    public void anotherAppsRowSendsItThePicture() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
        start();
        LinearLayout rows = (LinearLayout) share.findViewById(R.id.ShareAppRoot);
        // One row per activity found, so exactly one here.
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.TextView_ShareAppName)).getText());
        row.performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        // The picture is sent as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void offlineSignInShowsE013() throws Exception {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi report DISCONNECTED, so the device is seen as offline.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        start();
        share.findViewById(R.id.Button_Login_TW).performClick();
        assertEquals(share.getString(R.string.DIALOG01_Title, "E013"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // E013 appears before any request, so no request token is asked for.
        assertTrue(server.received("/oauth/request_token").isEmpty());
    }
}

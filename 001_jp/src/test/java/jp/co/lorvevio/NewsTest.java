/*
 * Tests that the news check, started when the menu screen opens, posts one notification per news
 * item with its text and link, and posts nothing for an item already shown. Before each test,
 * startServer sets the default locale to English, starts a local AppServer that serves from a
 * temporary folder, and points BaseConnection at it through a system property. stopServer undoes
 * all three. startApp clears earlier notifications and sets up MenuActivity. It then finds the
 * NewsCheckService start that the activity recorded, runs that service on the test thread, and
 * returns what it posted. The Japanese test points BaseConnection at its own HttpServer instead.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.task.NewsCheckService;
import jp.co.lorvevio.stubs.AppServer;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** News notices, checked by NewsCheckService at each start of MenuActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Folder the AppServer is started with; a test rewrites news.tsv in it to change the news that
     * the next start sees.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * One application for the whole test, so the notification manager and the recorded service
     * starts carry over from one startApp call to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    /**
     * Holds the default locale from before the test, because Locale.setDefault is JVM-wide and
     * would leak into other test classes.
     */
    private Locale locale;

    @Before
    public void startServer() throws Exception {
        locale = Locale.getDefault();
        // English locale, so the English message of each item is the one expected.
        Locale.setDefault(Locale.ENGLISH);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RakugakiCameraUtility.changeHasDoneInitFlag(app, true);
        // Port 0 lets the OS pick a free port; getBaseUrl then reports the port actually bound.
        server = AppServer.start(0, data.getRoot());
        // BaseConnection reads its server address from this property, so every request in the test
        // goes to the local server.
        System.setProperty(BaseConnection.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        // Cleared before the server stops, so nothing later resolves the address of a closed
        // server.
        System.clearProperty(BaseConnection.SERVER_PROPERTY);
        server.stop();
    }

    /** Starts the app and runs the news check that it asks for; the notices that it posts. */
    private List<Notification> startApp() {
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means the returned list holds only this start's notices; the second
        // start in the first test relies on this to see zero.
        manager.cancelAll();
        // setup runs create, start and resume; service starts are only recorded by Robolectric,
        // not run.
        Robolectric.buildActivity(MenuActivity.class).setup();
        Intent check;
        // Each call removes the next recorded service start. The loop skips starts of other
        // services and stops at the first NewsCheckService intent, or at null once the queue is
        // empty.
        while ((check = shadowOf(app).getNextStartedService()) != null
                && !NewsCheckService.class.getName().equals(check.getComponent().getClassName())) {
            // other services of the start
        }
        // handleIntent runs the service's work synchronously, so its request and its notifications
        // are done before the next line.
        Robolectric.buildIntentService(NewsCheckService.class, check).create().handleIntent();
        return shadowOf(manager).getAllNotifications();
    }

    private static String link(Notification notice) {
        // Reads the Intent saved in the notice's PendingIntent and returns its data URI as a
        // string, which is the link the notice opens.
        return shadowOf(notice.contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void eachNewsShowsOnceWithItsTextAndLink() {
        List<Notification> first = startApp();
        assertEquals(2, first.size());
        StringBuilder shown = new StringBuilder();
        for (Notification notice : first) {
            // One line per notice, "ticker link", so the checks below hold whatever order the
            // notices were posted in.
            shown.append(notice.tickerText).append(' ').append(link(notice)).append('\n');
        }
        String text = shown.toString();
        assertEquals(true, text.contains("New stamps have arrived https://www.app.example/info/news/1"));
        assertEquals(true, text.contains("More pen colours https://www.app.example/info/news/2"));

        // Same news, second start: nothing is posted because both items were already shown.
        assertEquals(0, startApp().size());
    }

    @Test
    public void aNewItemShowsAloneOnTheNextStart() throws Exception {
        // The first start marks items 1 and 2 as shown.
        startApp();
        // Tab-separated rows: id, a second column, message, URL. Rows 1 and 2 keep the first
        // start's ids but carry new texts and still are not posted, so a shown item is not told
        // apart by its text.
        Files.write(new File(data.getRoot(), "news.tsv").toPath(), (
                "nw_0000000001\ta\tOld one\thttps://www.app.example/info/news/1\n"
                + "nw_0000000002\tb\tOld two\thttps://www.app.example/info/news/2\n"
                + "nw_0000000003\tc\tA third\thttps://www.app.example/info/news/3\n")
                .getBytes(StandardCharsets.UTF_8));
        List<Notification> next = startApp();
        assertEquals(1, next.size());
        assertEquals("A third", next.get(0).tickerText.toString());
        assertEquals("https://www.app.example/info/news/3", link(next.get(0)));
    }

    /** JSON is UTF-8 and application/json defines no charset (RFC 8259): a server that says no more. */
    @Test
    public void aJapaneseNewsShowsItsJapaneseText() throws Exception {
        // The Japanese locale selects news_msg rather than news_msg_en; stopServer restores the
        // default.
        Locale.setDefault(Locale.JAPAN);
        byte[] body = ("{\"News\": [{\"news_id\": \"nw_0000000001\", \"news_msg\": \"新しいスタンプが届きました\","
                + " \"news_msg_en\": \"New stamps have arrived\", \"news_url\": \"https://www.app.example/info/news/1\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // A separate server on the loopback address with an ephemeral port, because this test
        // needs a response whose Content-Type carries no charset.
        HttpServer news = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        news.createContext("/info/getNews", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the UTF-8 byte count, which is larger than the character count once
            // Japanese text is present.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        news.start();
        // Overrides the address set in startServer; stopServer clears it afterwards.
        System.setProperty(BaseConnection.SERVER_PROPERTY, "http://127.0.0.1:" + news.getAddress().getPort());
        try {
            List<Notification> shown = startApp();
            assertEquals(1, shown.size());
            // The Japanese text comes back intact only if the body is decoded as UTF-8 although
            // the header names no charset.
            assertEquals("新しいスタンプが届きました", shown.get(0).tickerText.toString());
        } finally {
            // stop(0) closes at once and sits in finally, so the port is released even when an
            // assertion fails.
            news.stop(0);
        }
    }
}

/*
 * Robolectric tests that run the app's connection classes against AppServer from the stubs
 * package. Before each test the server starts over a fresh temporary data folder, and its base URL
 * is stored under BaseConnection.SERVER_PROPERTY. After each test the property is cleared and the
 * server stopped. The tests cover news after a given ID, a stamp ZIP saved as files and database
 * rows, an unknown product's E004 error and a font download.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.billing.DLZipConnection;
import jp.co.lorvevio.android.rakugaki.connection.FontFileDownloadConnection;
import jp.co.lorvevio.android.rakugaki.connection.NewsConnection;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection.ResponseDataType;
import jp.co.lorvevio.android.rakugaki.lib.Messages;
import jp.co.lorvevio.android.rakugaki.lib.RakugakiException;
import jp.co.lorvevio.android.rakugaki.vo.DlFont;
import jp.co.lorvevio.android.rakugaki.vo.NewsInfoValue;
import jp.co.lorvevio.stubs.AppServer;
import jp.co.lorvevio.util.RakugakiConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's connection classes against the stand-in server in stubs. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private AppServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, data.getRoot());
        System.setProperty(BaseConnection.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so no later test sees this server's address.
        System.clearProperty(BaseConnection.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Posts latestId, reads the reply as a string and parses it as a JSON object into
     * NewsInfoValue.
     */
    private NewsInfoValue news(String latestId) throws Exception {
        NewsConnection connection = new NewsConnection("https://www.app.example/info/getNews");
        connection.setParameters(latestId);
        connection.send(ResponseDataType.STRING);
        return new NewsInfoValue(new JSONObject(connection.getResult()));
    }

    @Test
    public void newsNewerThanThePostedIdComeNewestFirst() throws Exception {
        // Posting "0" returns both shipped items, the higher ID first.
        NewsInfoValue news = news("0");
        assertEquals(2, news.getNewsNumber());
        assertEquals("nw_0000000002", news.getLatestNewsId());
        assertEquals("ペンの色が増えました", news.getMessage(0));
        assertEquals("nw_0000000001", news.getNewsId(1));

        InputStream shipped = AppServer.class.getResourceAsStream("data/news.tsv");
        String third = "nw_0000000003\t三つめ\tThird\thttps://www.app.example/info/news/3\n";
        // Writes the shipped resource plus one tab-separated line into news.tsv in the data
        // folder. Asking again with the latest ID must then return only that new item.
        Files.write(new File(data.getRoot(), "news.tsv").toPath(),
                (new String(shipped.readAllBytes(), StandardCharsets.UTF_8) + third).getBytes(StandardCharsets.UTF_8));
        news = news(news.getLatestNewsId());
        assertEquals(1, news.getNewsNumber());
        assertEquals("nw_0000000003", news.getLatestNewsId());
        assertEquals("Third", news.getMessageEng(0));
    }

    @Test
    public void stampZipIsSavedAsFilesAndStampRows() throws Exception {
        BillingInfoDB db = new BillingInfoDB(context);
        // The product is stored in BillingInfoDB before the download. Afterwards one stamp PNG
        // must exist in the app's files and be listed for cl_0000000003.
        db.replacePurchasedProductInfoTable("pa_9000000001");
        DLZipConnection connection = new DLZipConnection(context, "https://stamps.example/download_file/productZip");
        connection.setParameters("pa_9000000001", true, "800", "480", "redownload");
        connection.send(ResponseDataType.INPUT_STREAM);

        assertEquals("Starter stamps", connection.getDownloadedProductName());
        assertEquals(Arrays.asList("pa_9000000001_03.png"), db.getDownloadedStampName("cl_0000000003"));
        assertTrue(context.getFileStreamPath("pa_9000000001_03.png").length() > 0);
    }

    @Test
    public void unknownProductFailsWithE004() {
        DLZipConnection connection = new DLZipConnection(context, "https://stamps.example/download_file/productZip");
        connection.setParameters("pa_0000000099", false, "800", "480", "nothing");
        // send must throw; fail() runs only if it returns normally.
        try {
            connection.send(ResponseDataType.INPUT_STREAM);
            fail();
        } catch (RakugakiException e) {
            assertEquals(Messages.MessageId.E004, e.getMessageId());
        }
    }

    @Test
    public void fontFileArrivesForAListedFont() throws Exception {
        // The entry at index 1 of FONT_LIST must be a DlFont, or the cast fails.
        DlFont font = (DlFont) RakugakiConstants.FONT_LIST.get(1);
        FontFileDownloadConnection connection = new FontFileDownloadConnection(context, font);
        connection.send(ResponseDataType.INPUT_STREAM);
        // The connection only supplies the stream. The test saves it under the font's file name,
        // and existsFile must then find that file.
        try (OutputStream out = context.openFileOutput(font.getFontFileName(), Context.MODE_PRIVATE)) {
            connection.getContentData().transferTo(out);
        }

        assertTrue(font.existsFile(context));
        // copyOf pads a file shorter than four bytes with zeros; the first four bytes must equal
        // the expected header.
        byte[] head = Arrays.copyOf(Files.readAllBytes(context.getFileStreamPath(font.getFontFileName()).toPath()), 4);
        assertArrayEquals(new byte[] {0, 1, 0, 0}, head);
    }
}

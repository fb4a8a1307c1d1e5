/*
 * Tests the pen, stamp and text selection screens and the fixed-phrase list, each started with the
 * extras the editor sends. start copies those extras into an intent aimed at the screen and fully
 * sets it up. tap fires a grid item click without drawing. result asserts the screen finished with
 * RESULT_OK and returns its data. The font tests write the font bytes from the test resources into
 * the app's files, or fetch them from a local AppServer through BaseConnection's server property.
 * Two tests use native graphics so that decoded bitmaps compare pixel by pixel.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import jp.co.lorvevio.android.rakugaki.billing.BillingInfoDB;
import jp.co.lorvevio.android.rakugaki.lib.BaseConnection;
import jp.co.lorvevio.stubs.AppServer;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectScreensTest {

    static {
        // a spinner tells its listener of a new selection once, on layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * new Intent(extras) copies the caller's extras, and setClass then aims the copy at the
     * screen, so one extras intent can be reused.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(Activity activity, int gridId, int position) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
        // The null view is passed as is, and the id equals the position; only the grid's
        // item-click listener runs.
        grid.performItemClick(null, position, position);
    }

    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Checked first, so a screen that failed to finish gives a clearer failure than a missing
        // result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    /** The editor sends the last tab and position; a tapped colour comes back with its pen style. */
    @Test
    public void penReturnsTheTappedColourAndStyleOfEachTab() {
        // tab, grid, tapped position, expected style, expected colour
        Object[][] cases = {
            { "tag1", R.id.penColorGrid, 5, 0, R.color.pen_select_purple2 },
            { "tag2", R.id.border1PenColorGrid, 10, 5, R.color.pen_select_red1 },
            { "tag3", R.id.border2PenColorGrid, 1, 3, R.color.pen_select_neon_pink1 },
        };
        for (Object[] c : cases) {
            // A fresh screen for each case. Position 0 is sent as the last selection, so the
            // tapped position must come back, not the one sent. For example, tab tag2, position 10
            // in border1PenColorGrid is expected to return style 5 with the pen_select_red1
            // colour.
            PenSelectActivity pen = start(PenSelectActivity.class, new Intent()
                    .putExtra("ExtraKeyPenTagId", (String) c[0]).putExtra("ExtraKeyPenColorPosition", 0));
            tap(pen, (Integer) c[1], (Integer) c[2]);
            Intent data = result(pen);
            assertEquals(c[0], data.getStringExtra("ExtraKeyPenTagId"));
            assertEquals(c[3], data.getIntExtra("ExtraKyeStyle", -1));
            // The colour comes back as the resolved ARGB int, so the resource id is resolved
            // before comparing.
            assertEquals(pen.getResources().getColor((Integer) c[4]), data.getIntExtra("ExtraKeyColor", 0));
            assertEquals(c[2], data.getIntExtra("ExtraKeyPenColorPosition", -1));
        }
    }

    @Test
    public void penCancelReturnsNothing() {
        PenSelectActivity pen = start(PenSelectActivity.class, new Intent()
                .putExtra("ExtraKeyPenTagId", "tag1").putExtra("ExtraKeyPenColorPosition", 3));
        // Cancel finishes with RESULT_CANCELED and sets no data intent.
        pen.findViewById(R.id.pen_cancel).performClick();
        assertTrue(pen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pen).getResultCode());
        assertNull(shadowOf(pen).getResultIntent());
    }

    private static Bitmap stampResult(String tab, int gridId, int position, int style) {
        // Starts with grid position -1 as the last selection. The -2 default below differs from
        // every real position, so a missing extra fails the check.
        StampSelectActivity stamps = start(StampSelectActivity.class, new Intent()
                .putExtra("ExtraKeyTagId", tab).putExtra("ExtraKyeStampGridPosition", -1));
        tap(stamps, gridId, position);
        Intent data = result(stamps);
        assertEquals(style, data.getIntExtra("ExtraKyeStyle", -1));
        assertEquals(tab, data.getStringExtra("ExtraKeyTagId"));
        assertEquals(position, data.getIntExtra("ExtraKyeStampGridPosition", -2));
        // The stamp image travels inside the extras as a Bitmap under ExtraKeyBitMap.
        return (Bitmap) data.getExtras().get("ExtraKeyBitMap");
    }

    /** A built-in stamp comes back at its own size: rolling ones with style 2, the others 1. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampReturnsTheTappedStampAndItsStyle() {
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        // Without this, decodeResource would scale the image to the screen density, and the
        // comparison would no longer be against the stamp at its own size.
        unscaled.inScaled = false;
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Tab tag2, rolling grid, position 3: expects default_stamp_b_04 with style 2. Tab tag4,
        // message grid, position 0: expects default_stamp_d_01 with style 1.
        assertTrue(BitmapFactory.decodeResource(res, R.drawable.default_stamp_b_04, unscaled)
                .sameAs(stampResult("tag2", R.id.korokorostampgrid, 3, 2)));
        assertTrue(BitmapFactory.decodeResource(res, R.drawable.default_stamp_d_01, unscaled)
                .sameAs(stampResult("tag4", R.id.messagestampgrid, 0, 1)));
    }

    /** A downloaded stamp is listed before the built-in ones and read from the app's files. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedStampIsListedFirst() throws Exception {
        BillingInfoDB db = new BillingInfoDB(RuntimeEnvironment.getApplication());
        // Records product pa_1 as purchased together with its product data, which lists one stamp
        // file, pa_1_01.png. This puts the stamp into the list that the stamp screen builds.
        db.replacePurchasedProductInfoTable("pa_1");
        db.saveProductData("{\"product_id\":\"pa_1\",\"product_name\":\"P\",\"product_name_en\":\"P\","
                + "\"file_data\":[{\"stamp_sequence_no\":1,\"stamp_name\":\"s\",\"stamp_name_en\":\"s\","
                + "\"classification_id\":\"cl_0000000001\",\"file_name\":\"pa_1_01.png\"}]}");
        // the app reads "data/data/<package>/files/<name>", relative to the process's directory
        File file = new File("data/data/jp.co.lorvevio/files/pa_1_01.png");
        file.getParentFile().mkdirs();
        // A 30×20 red PNG. PNG is lossless, so the bitmap decoded by the app can equal this one
        // exactly.
        Bitmap drawn = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        try {
            // Position 0 of stampgrid on tab tag1 must be the downloaded stamp, not a built-in
            // one.
            assertTrue(drawn.sameAs(stampResult("tag1", R.id.stampgrid, 0, 1)));
        } finally {
            file.delete();
            // File.delete fails on a directory that is not empty, so only emptied directories go.
            // The walk ends after "data", whose parent in this relative path is null.
            for (File dir = file.getParentFile(); dir != null; dir = dir.getParentFile()) {
                dir.delete();
            }
        }
    }

    /** "More" opens the stamp store once the purchase history is read; before that it says so. */
    @Test
    public void moreStampsOpensTheStoreOnlyWithThePurchaseHistory() {
        StampSelectActivity stamps = start(StampSelectActivity.class, new Intent());
        stamps.findViewById(R.id.stamp_more).performClick();
        // The purchase-history flag is unset here, so More shows the I005 message and the screen
        // stays open.
        assertEquals(stamps.getString(R.string.I005),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(stamps.isFinishing());

        // Once the flag is set, More starts WebViewActivity and finishes the stamp screen.
        RakugakiCameraUtility.changePurchasedProductInfoFlag(stamps, true);
        stamps.findViewById(R.id.stamp_more).performClick();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(stamps).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stamps.isFinishing());
    }

    /**
     * Font bytes loaded once per class. They are used as a font already on the device, and as the
     * expected content of a downloaded one.
     */
    private static final byte[] FONT = fontFile();

    private static byte[] fontFile() {
        // The name is relative, so it resolves against AppServer's package. The stream is closed
        // by try-with-resources.
        try (InputStream in = AppServer.class.getResourceAsStream("data/DejaVuSans.ttf")) {
            return in.readAllBytes();
        } catch (IOException e) {
            // A static initialiser cannot throw a checked exception, so the IOException is wrapped
            // in an error.
            throw new AssertionError(e);
        }
    }

    private static TextSelectActivity startText() {
        // The starting state: empty text, colour position 9, and font 0. Font 0 is the font that
        // the failed download falls back to.
        return start(TextSelectActivity.class, new Intent().putExtra("ExtraKeyText", "")
                .putExtra("ExtraKeyTextColorGridPosition", 9).putExtra("ExtraKeyFont", 0));
    }

    @Test
    public void textReturnsTrimmedTextColourAndFont() throws Exception {
        TextSelectActivity text = startText();
        // a downloadable font already on the device is chosen without a download
        FileOutputStream font = text.openFileOutput("mikachan.ttf", Context.MODE_PRIVATE);
        font.write(FONT);
        font.close();
        ((EditText) text.findViewById(R.id.inputfield)).setText(" \u3000Hello ");
        // Colour grid position 24, checked to come back unchanged.
        tap(text, R.id.textcolorgrid, 24);
        ((Spinner) text.findViewById(R.id.fontspinner)).setSelection(2);
        // Spinner selection is delivered through the main looper, so the listener runs only when
        // the looper idles.
        ShadowLooper.idleMainLooper();
        text.findViewById(R.id.TextOkButton).performClick();
        Intent data = result(text);
        assertEquals("Hello", data.getStringExtra("ExtraKeyText"));
        assertEquals(24, data.getIntExtra("ExtraKeyTextColorGridPosition", -1));
        assertEquals(2, data.getIntExtra("ExtraKeyFont", -1));
        // Text results carry style 1.
        assertEquals(1, data.getIntExtra("ExtraKyeStyle", -1));
    }

    @Test
    public void aChosenFixedPhraseIsAppended() {
        TextSelectActivity text = startText();
        EditText field = (EditText) text.findViewById(R.id.inputfield);
        field.setText("To you, ");
        text.findViewById(R.id.inputhelpbutton).performClick();
        // The phrase button starts a screen for result; Robolectric only records that intent, so
        // the list screen is built from it by hand.
        ShadowActivity.IntentForResult phrases = shadowOf(text).getNextStartedActivityForResult();
        SelectMessageActivity list = start(SelectMessageActivity.class, phrases.intent);
        ((ListView) list.findViewById(R.id.messagelistview)).performItemClick(null, 0, 0);
        // The list's result is handed back as onActivityResult. The first phrase, "Happy
        // Birthday!", is appended to the text already typed, not put in its place.
        shadowOf(text).receiveResult(phrases.intent, Activity.RESULT_OK, result(list));
        assertEquals("To you, Happy Birthday!", field.getText().toString());
    }

    /** Chooses a font that is not on the device, agrees to download it and waits for the end. */
    private static void downloadFont(TextSelectActivity text, int position) throws InterruptedException {
        ((Spinner) text.findViewById(R.id.fontspinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
        // Choosing a font not on the device opens a confirmation; the positive button starts the
        // download and a progress dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 200 × 50 ms, about 10 s, idling the main looper each time so the download's
        // posts to the UI thread run, until the progress dialog closes.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ((EditText) text.findViewById(R.id.inputfield)).setText("Hi");
    }

    /** A font not yet on the device is downloaded from the font server once the user agrees. */
    @Test
    public void aFontNotOnTheDeviceIsDownloaded() throws Exception {
        // Started without a folder; the apj.ttf it serves must equal the resource font byte for
        // byte.
        AppServer server = AppServer.start(0);
        System.setProperty(BaseConnection.SERVER_PROPERTY, server.getBaseUrl());
        try {
            TextSelectActivity text = startText();
            // Spinner position 1 is the font that is saved as apj.ttf.
            downloadFont(text, 1);
            assertArrayEquals(FONT, Files.readAllBytes(text.getFileStreamPath("apj.ttf").toPath()));
            text.findViewById(R.id.TextOkButton).performClick();
            // After the download, font 1 stays selected and is returned.
            assertEquals(1, result(text).getIntExtra("ExtraKeyFont", -1));
        } finally {
            System.clearProperty(BaseConnection.SERVER_PROPERTY);
            server.stop();
        }
    }

    /** A failed download tells so, leaves no file and goes back to the font chosen before. */
    @Test
    public void aFailedFontDownloadKeepsTheFormerFont() throws Exception {
        AppServer server = AppServer.start(0);
        // Stopped straight away, so the base URL names a port with nothing listening and the
        // download's connection fails.
        server.stop();
        System.setProperty(BaseConnection.SERVER_PROPERTY, server.getBaseUrl());
        try {
            TextSelectActivity text = startText();
            downloadFont(text, 3);
            // Position 3's file, ohisamafont.ttf, must not be left behind, not even in part.
            assertFalse(text.getFileStreamPath("ohisamafont.ttf").exists());
            assertEquals(text.getString(R.string.E015),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            text.findViewById(R.id.TextOkButton).performClick();
            // The font returned is 0, the one startText sent, not the failed position 3.
            assertEquals(0, result(text).getIntExtra("ExtraKeyFont", -1));
        } finally {
            System.clearProperty(BaseConnection.SERVER_PROPERTY);
        }
    }
}

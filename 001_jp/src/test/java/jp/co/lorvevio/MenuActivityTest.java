/*
 * Tests of the start screen as the launcher and other apps start it. Set-up remembers the default
 * locale, which the help test changes and the tear-down restores, and mounts storage behind
 * AppStart's media provider with its lists emptied. Each test starts MenuActivity through
 * AppStart.start, either as a first start or with the first-start flag already set, presses
 * buttons or menu items, and checks the Intent started next, the services started, the dialog
 * shown, preferences or thumbnail bitmaps. Pictures are real JPEGs written by picture(); a content
 * URI ending in a number resolves to that index of MediaProvider.pictures.
 */
package jp.co.lorvevio;

import static jp.co.lorvevio.AppStart.nextStarted;
import static jp.co.lorvevio.AppStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.lorvevio.AppStart.MediaProvider;
import jp.co.lorvevio.android.rakugaki.billing.BillingService;
import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start screen's jobs, through MenuActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Locale locale;

    @Before
    public void mountStorage() {
        // Locale.setDefault is process-wide, so the value in force before the test is kept for
        // restoreLocale.
        locale = Locale.getDefault();
        AppStart.mountStorage();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Writes a 40x30 JPEG of one colour, creating its folders, and returns the absolute path,
     * which the tests also use as the path expected in the editor's Intent.
     */
    private static String picture(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private void assertOpensEditor(Intent started, String type, String path) {
        assertEquals(EditPictureActivity.class.getName(), started.getComponent().getClassName());
        // The image-type extra sits under a key read from a string resource; any type other than
        // "taken" expects the "selected" value.
        assertEquals(app.getString(type.equals("taken") ? R.string.imageTypeTaken
                : R.string.imageTypeSelected), started.getStringExtra(app.getString(R.string.imageType)));
        assertEquals(path, started.getStringExtra(app.getString(R.string.selectedFileUri)));
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void firstStartPreparesTheDatabaseRestoresPurchasesAndSetsTheFlag() throws Exception {
        MenuActivity menu = start(new Intent(app, MenuActivity.class));
        // The first-start work finishes off the main thread, so this polls up to 200 times, 10 ms
        // apart, running the main looper each time until the init flag is set.
        for (int i = 0; i < 200 && !RakugakiCameraUtility.hasDoneInit(app); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(RakugakiCameraUtility.hasDoneInit(app));
        assertTrue(app.getDatabasePath("purchased_product_info.db").exists());
        boolean restoreAsked = false;
        // Drains every service started so far and looks for a BillingService start among them.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            restoreAsked |= BillingService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(restoreAsked);
        assertFalse(menu.isFinishing());
    }

    @Test
    public void firstStartWhoseDatabaseCannotBeOpenedShowsE007AndRetriesNextTime() throws Exception {
        // A directory in place of the database file keeps it from being opened; mkdirs returns
        // true only when it created the directory.
        assertTrue(app.getDatabasePath("purchased_product_info.db").mkdirs());
        start(new Intent(app, MenuActivity.class));
        AlertDialog dialog = null;
        // The error dialog appears after work off the main thread, so this polls in the same way
        // as the first-start test.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(app.getString(R.string.DIALOG01_Title, "E007"), shadowOf(dialog).getTitle());
        // The flag stays false, so the next start runs the first-start work again.
        assertFalse(RakugakiCameraUtility.hasDoneInit(app));
    }

    @Test
    public void cameraButtonAsksForAPhotoInTheRakugakiFolderAndEditsIt() throws Exception {
        MenuActivity menu = start();
        menu.findViewById(R.id.Button_Camera).performClick();
        Intent camera = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Today in yyyyMMdd with Locale.US digits, as the expected file name uses.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/Rakugaki/rakugaki_" + today + "_0001.jpg";
        // The output file exists as soon as the camera is asked, before any photo arrives.
        assertTrue(new File(path).exists());

        picture(path);
        // Null data means the camera wrote to the file it was given, so the editor gets that path.
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        assertOpensEditor(nextStarted(menu), "taken", path);
    }

    @Test
    public void aPhotoTheCameraKeptElsewhereLeavesTheNextPhotoCounted() throws Exception {
        MenuActivity menu = start();
        MediaProvider.pictures.add(picture(app.getFilesDir() + "/DCIM/camera.jpg"));
        menu.findViewById(R.id.Button_Camera).performClick();
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        assertOpensEditor(nextStarted(menu), "taken", MediaProvider.pictures.get(0));

        menu.findViewById(R.id.Button_Camera).performClick();
        String path = picture(Environment.getExternalStorageDirectory().getPath() + "/Rakugaki/rakugaki_"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_0002.jpg");
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertOpensEditor(nextStarted(menu), "taken", path);
        // The second shot is numbered 0002 and the stored counter reads 2, so the first shot's
        // number is used up although its photo went elsewhere.
        assertEquals(2, app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getInt("number", 0));
    }

    @Test
    public void fileButtonEditsAPickedPictureAndRejectsOtherFiles() throws Exception {
        MenuActivity menu = start();
        menu.findViewById(R.id.Button_File).performClick();
        Intent picker = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        String path = picture(app.getFilesDir() + "/picked.png");
        // The same picker Intent is answered several times, each answer a different kind of URI.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
        assertOpensEditor(nextStarted(menu), "selected", path);
        MediaProvider.pictures.add(path);
        // A media content URI ending in 0 resolves through the provider to the same path.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        assertOpensEditor(nextStarted(menu), "selected", path);

        File text = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        assertEquals(app.getString(R.string.alertIsNotImageData), latestDialogMessage());
        // A URI scheme that is neither file nor content gets its own alert.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("http://example.com/a.jpg")));
        assertEquals(app.getString(R.string.alertCannotGetUri), latestDialogMessage());
        // For the documents authority the provider returns only a display name, so no file path
        // can be found.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AppStart.DOCUMENTS + "/document/1")));
        assertEquals(app.getString(R.string.alertCannotGetPathFromUri), latestDialogMessage());
    }

    @Test
    public void editFromAnotherAppOpensTheEditorOnThatPicture() throws Exception {
        // With the flag set the first-start work is skipped, so only the edit request is handled.
        RakugakiCameraUtility.changeHasDoneInitFlag(app, true);
        String path = picture(app.getFilesDir() + "/shared.jpg");
        MenuActivity menu = start(new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(path))));
        assertOpensEditor(nextStarted(menu), "selected", path);
        // After handing the picture to the editor the start screen closes itself.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void albumPhotobookAndPageButtonsOpenTheirScreens() throws Exception {
        MenuActivity menu = start();
        menu.findViewById(R.id.Button_Album).performClick();
        assertEquals(RakugakiGalleryActivity.class.getName(),
                nextStarted(menu).getComponent().getClassName());
        menu.findViewById(R.id.Button_Photobook).performClick();
        assertEquals(PrintShopActivity.class.getName(),
                nextStarted(menu).getComponent().getClassName());
        // The two page buttons open ACTION_VIEW on fixed web addresses.
        menu.findViewById(R.id.Button_Facebook).performClick();
        Intent page = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.facebook.com/RakugakiCamera", page.getDataString());
        menu.findViewById(R.id.Button_Twitter).performClick();
        assertEquals("https://twitter.com/RakugakiCamera", nextStarted(menu).getDataString());
    }

    @Test
    public void helpButtonOpensTheHelpPageOfTheLocale() throws Exception {
        MenuActivity menu = start();
        // The locale changes after the screen started, so the help page is chosen at click time:
        // English gives help_en.html, Japanese the plain help.html.
        Locale.setDefault(Locale.ENGLISH);
        menu.findViewById(R.id.Button_Help).performClick();
        Intent help = nextStarted(menu);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/html/help/help_en.html", help.getStringExtra("url_to_load"));
        Locale.setDefault(Locale.JAPANESE);
        menu.findViewById(R.id.Button_Help).performClick();
        assertEquals("file:///android_asset/html/help/help.html",
                nextStarted(menu).getStringExtra("url_to_load"));
    }

    @Test
    public void stampButtonOpensTheStoreOnlyOnceThePurchaseHistoryIsRead() throws Exception {
        MenuActivity menu = start();
        // While the purchase history is unread, the stamp button only shows a dialog and starts
        // nothing.
        RakugakiCameraUtility.changePurchasedProductInfoFlag(app, false);
        menu.findViewById(R.id.Button_Collect).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        RakugakiCameraUtility.changePurchasedProductInfoFlag(app, true);
        menu.findViewById(R.id.Button_Collect).performClick();
        Intent store = nextStarted(menu);
        assertEquals(WebViewActivity.class.getName(), store.getComponent().getClassName());
        assertNotNull(store.getStringExtra("url_to_load"));
    }

    @Test
    public void optionsMenuTogglesThumbnailsAndRestoresThePurchaseHistory() throws Exception {
        MenuActivity menu = start();
        boolean visible = RakugakiCameraUtility.isThumbnailVisible(app);
        shadowOf(menu).clickMenuItem(R.id.ThumbnailVisibility);
        assertEquals(!visible, RakugakiCameraUtility.isThumbnailVisible(app));

        RakugakiCameraUtility.changePurchasedProductInfoFlag(app, true);
        // Drops the services started at launch so that the next one read is the one the restore
        // item starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services of the start
        }
        shadowOf(menu).clickMenuItem(R.id.RestoreBillingHistory);
        // Restoring clears the got-history flag again, so the stamp button waits until the history
        // is read anew.
        assertFalse(RakugakiCameraUtility.hasGotPurchasedProductInfo(app));
        assertEquals(new ComponentName(app, BillingService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }

    private static Bitmap thumbnail(MenuActivity menu, int id) {
        // Expects a BitmapDrawable on each thumbnail view; a thumbnail with no picture has a null
        // bitmap.
        return ((BitmapDrawable) ((ImageView) menu.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void thumbnailsShowTheNewestPicturesOrWhenHiddenTheSamples() throws Exception {
        String folder = Environment.getExternalStorageDirectory().getPath() + "/Rakugaki/";
        // Seven pictures, 0001 to 0007; for a list query the provider returns indices newest
        // first, from 6 down to 0.
        for (int i = 1; i <= 7; i++) {
            MediaProvider.pictures.add(picture(folder + "rakugaki_20240101_000" + i + ".jpg"));
        }
        MenuActivity menu = start();
        // Thumbnails are filled when the window gains focus, which the test calls directly.
        menu.onWindowFocusChanged(true);
        for (int id : new int[] {R.id.show_thumb1, R.id.show_thumb6}) {
            int pixel = thumbnail(menu, id).getPixel(5, 5);
            // The first and sixth thumbnails both carry the written colour, red 0x33 and blue
            // 0xCC, within 8 for JPEG loss.
            assertEquals(0xCC, Color.blue(pixel), 8);
            assertEquals(0x33, Color.red(pixel), 8);
        }

        shadowOf(menu).clickMenuItem(R.id.ThumbnailVisibility);
        // Hidden thumbnails fall back to a 120-pixel-wide sample, and the third is left without a
        // bitmap.
        assertEquals(120, thumbnail(menu, R.id.show_thumb1).getWidth());
        assertNull(thumbnail(menu, R.id.show_thumb3));
    }

    @Test
    public void withNoPicturesYetTheThumbnailsShowTheSamples() {
        MenuActivity menu = start();
        menu.onWindowFocusChanged(true);
        // With no pictures the first two thumbnails match the bundled samples pixel for pixel, and
        // the third stays empty.
        assertTrue(thumbnail(menu, R.id.show_thumb1).sameAs(BitmapFactory.decodeResource(
                app.getResources(), R.drawable.activity_menu_thumb_dog)));
        assertTrue(thumbnail(menu, R.id.show_thumb2).sameAs(BitmapFactory.decodeResource(
                app.getResources(), R.drawable.activity_menu_thumb_girl)));
        assertNull(thumbnail(menu, R.id.show_thumb3));
    }

    @Test
    public void unmountedStorageShowsItsAlertAndClosesTheApp() {
        // Set before start so the storage check at launch sees the unmounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MenuActivity menu = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alertSdcardNotFound), latestDialogMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the alert's positive button closes the app; the alert itself does not.
        assertTrue(menu.isFinishing());
    }
}

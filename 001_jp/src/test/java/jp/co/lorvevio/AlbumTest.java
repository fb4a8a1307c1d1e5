/*
 * Robolectric tests of the album screen and its picture viewer, opened from the start screen. Each
 * test writes single-colour pictures with chosen modification times into the Rakugaki folder under
 * external storage, then opens the album through AppStart. The tests check the grid order, the
 * viewer buttons' intents, deletion behind a confirmation dialog, the missing-folder alert and the
 * photobook screen's links.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /**
     * setUp does not create this folder but picture does, so a test that writes no picture finds
     * it missing.
     */
    private File dir;

    @Before
    public void setUp() {
        AppStart.mountStorage();
        dir = new File(Environment.getExternalStorageDirectory(), "Rakugaki");
    }

    /** A saved picture of one colour, last changed at the given time. */
    private File picture(String name, int color, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // Always saved as JPEG at quality 100 whatever the extension, so the .png and .jpeg names
        // in listsThePicturesNewestFirst still hold JPEG data.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The expected order follows these times, not the names or the writing order: the file
        // written last below has the middle time and is expected second.
        file.setLastModified(modified);
        return file;
    }

    /** The album as the start screen's album button opens it. */
    private static RakugakiGalleryActivity album() throws InterruptedException {
        return AppStart.open(R.id.Button_Album, RakugakiGalleryActivity.class);
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.image_grid);
    }

    private static int centreColor(ImageView view) {
        // Fails with ClassCastException if the view's drawable is not a BitmapDrawable; the centre
        // pixel of a 64x48 bitmap is (32, 24).
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static void assertNear(int expected, int actual) {
        // Each RGB channel may differ by less than 8 to allow for JPEG rounding. Alpha is not
        // compared, and the actual colour in hex is the failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /**
     * Requires the latest dialog to be showing and presses its positive button. It then idles the
     * main looper so that work posted by the click finishes before the test goes on.
     */
    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void listsThePicturesNewestFirst() throws Exception {
        File old = picture("rakugaki_20130101_0001.jpg", Color.RED, 1000000000L);
        File newest = picture("rakugaki_20130301_0003.jpeg", Color.BLUE, 3000000000L);
        File middle = picture("rakugaki_20130201_0002.png", Color.GREEN, 2000000000L);
        // A non-picture file; the count of 3 requires the album to leave it out.
        new File(dir, "notes.txt").createNewFile();
        GridView grid = grid(album());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newest, grid.getAdapter().getItem(0));
        assertEquals(middle, grid.getAdapter().getItem(1));
        assertEquals(old, grid.getAdapter().getItem(2));
        // Rendering item 0 with no recycled view must show blue, the newest picture's colour.
        assertNear(Color.BLUE, centreColor((ImageView) grid.getAdapter().getView(0, null, grid)));
    }

    @Test
    public void aPictureOpensTheViewerAndBackReturnsToTheGrid() throws Exception {
        picture("a.jpg", Color.RED, 1000000000L);
        picture("b.jpg", Color.GREEN, 2000000000L);
        RakugakiGalleryActivity album = album();
        // Position 1 is a.jpg, because b.jpg has the later time, so the viewer must show red.
        grid(album).performItemClick(null, 1, 1);
        assertNotNull(album.findViewById(R.id.image_viewer_root));
        assertNear(Color.RED, centreColor((ImageView) album.findViewById(R.id.image_image_img)));
        // Back leaves the viewer for the grid, still with two items, instead of finishing the
        // activity.
        album.onBackPressed();
        assertEquals(2, grid(album).getAdapter().getCount());
        assertFalse(album.isFinishing());
    }

    @Test
    public void viewerButtonsOpenEditorShareAndPhotobookOnThePicture() throws Exception {
        File file = picture("a.jpg", Color.RED, 1000000000L);
        RakugakiGalleryActivity album = album();
        grid(album).performItemClick(null, 0, 0);

        album.findViewById(R.id.ButtonStartEditPicture).performClick();
        // getNextStartedActivity takes each intent off the started list, so every button is
        // checked right after its click.
        Intent edit = shadowOf(album).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the selected-image type and the file path under keys taken from string
        // resources.
        assertEquals(album.getString(R.string.imageTypeSelected),
                edit.getStringExtra(album.getString(R.string.imageType)));
        assertEquals(file.getPath(), edit.getStringExtra(album.getString(R.string.selectedFileUri)));

        album.findViewById(R.id.ButtonShare).performClick();
        Intent share = shadowOf(album).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(file.getPath(), share.getStringExtra("ImageUrl"));

        album.findViewById(R.id.ButtonPrint).performClick();
        assertEquals(PrintShopActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirstThenRemovesThePictureOrSaysItFailed() throws Exception {
        File keep = picture("a.jpg", Color.RED, 1000000000L);
        File gone = picture("b.jpg", Color.GREEN, 2000000000L);
        RakugakiGalleryActivity album = album();
        // Position 0 is b.jpg, the newer file, so b.jpg is the one deleted.
        grid(album).performItemClick(null, 0, 0);
        album.findViewById(R.id.ButtonDelete).performClick();
        assertEquals(album.getString(R.string.alertDeleteFile),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is removed until the dialog is confirmed.
        assertTrue(gone.exists());
        confirm();
        assertFalse(gone.exists());
        // Exactly one delete must reach the media provider, selecting by the _data column with the
        // file's path as its argument.
        assertEquals(Arrays.asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data = ? ["
                + gone.getPath() + "]"), AppStart.MediaProvider.deleted);
        assertEquals(album.getString(R.string.completeDeleting), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid(album).getAdapter().getCount());

        // the file went away while the question was open
        grid(album).performItemClick(null, 0, 0);
        album.findViewById(R.id.ButtonDelete).performClick();
        keep.delete();
        confirm();
        // The failed delete must show the failure toast rather than the completion one.
        assertEquals(album.getString(R.string.failedToDeleteFile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingFolderIsToldAndOkClosesTheAlbum() throws Exception {
        // No picture was written, so the folder is missing and the alert appears as soon as the
        // album opens.
        RakugakiGalleryActivity album = album();
        assertEquals(album.getString(R.string.alertRakugakiDirDoesNotExist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Its neutral button closes the alert; after the looper idles, the album must be
        // finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());
    }

    @Test
    public void photobookButtonsOpenTheServicePageAndItsHelp() throws Exception {
        // Opened from its own start-screen button rather than from the viewer.
        PrintShopActivity shop = AppStart.open(R.id.Button_Photobook, PrintShopActivity.class);
        shop.findViewById(R.id.tolot).performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        shop.findViewById(R.id.tolot_help).performClick();
        Intent help = shadowOf(shop).getNextStartedActivity();
        // Both the page and its help must be browsable HTTPS view intents, and they must point to
        // different addresses.
        for (Intent intent : new Intent[] { page, help }) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("https", intent.getData().getScheme());
        }
        assertFalse(page.getData().equals(help.getData()));
    }
}

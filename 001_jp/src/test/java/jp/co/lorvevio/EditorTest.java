/*
 * Tests of the picture editor as the start screen's file button opens it. Set-up mounts storage
 * behind the test media provider, gives the storage free space, writes a 240x300 JPEG of one
 * colour into DCIM and opens the editor on it. Tests drive the editor with touches sent through
 * the window, button clicks and replies from the selector screens, then read pixels of the
 * MainEditView's edit bitmap or decode the files written to the Rakugaki folder. In the edit
 * bitmap, transparent means nothing is drawn there, and the default stroke reads as white.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The editor as the start screen's file button opens it, on a 240x300 picture of one colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Opaque colour of the opened picture; saved JPEGs are lossy, so it is compared with
     * assertNear.
     */
    private static final int PICTURE = 0xFF336699;

    /**
     * Set again by openEditor before each test.
     */
    private File storage;
    private File rakugaki;
    private EditPictureActivity activity;

    @Before
    public void openEditor() throws Exception {
        AppStart.mountStorage();
        storage = Environment.getExternalStorageDirectory();
        rakugaki = new File(storage, "Rakugaki");
        File picture = new File(storage, "DCIM/picture.jpg");
        picture.getParentFile().mkdirs();
        // Block count, free blocks and available blocks for the storage root; with space free,
        // saving proceeds, while the full-card test registers 0 free to reach its alert.
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        // The picture must exist before the editor opens, because AppStart.edit hands the start
        // screen its file URI.
        writeJpeg(picture, solid(240, 300, PICTURE));
        activity = AppStart.edit(picture);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void writeJpeg(File file, Bitmap bitmap) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** Touches the picture through the window: DOWN at the first point, MOVEs, UP at the last. */
    private void drag(int... xy) {
        // The save view's place in the window is the origin, so the pairs passed in are picture
        // coordinates, turned into window coordinates below.
        int[] at = new int[2];
        activity.findViewById(R.id.editpicture_saveview).getLocationInWindow(at);
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last is UP and any between are MOVE; four values at one
            // point, such as (75, 80, 75, 80), make a tap of DOWN then UP, while a single pair
            // would send only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + xy[i], at[1] + xy[i + 1], 0);
            // Dispatching from the decor view lets the view hierarchy route the touch to whichever
            // view lies under the point.
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
            // The event is only returned to the pool after dispatch has finished with it.
            e.recycle();
        }
    }

    private void line(int x0, int y0, int x1, int y1) {
        // Eleven points, both ends included, make 22 values; line(20, 100, 200, 100) gives x = 20
        // + 180 * i / 10, that is 20, 38, ..., 200, with y fixed at 100.
        int[] xy = new int[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / 10;
            xy[2 * i + 1] = y0 + (y1 - y0) * i / 10;
        }
        drag(xy);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Running the main looper's pending work makes a click's dialogs and started screens
        // visible to the test.
        ShadowLooper.idleMainLooper();
    }

    private int drawing(int x, int y) {
        // Reads the drawing layer, not the picture beneath, so untouched points read as
        // transparent.
        return ((MainEditView) activity.findViewById(R.id.editpicture_mainedit)).getEditBitmap().getPixel(x, y);
    }

    private static AlertDialog dialog() {
        // Only the dialog shown most recently, so this must follow the action that opened the
        // wanted dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertNear(int expected, int actual) {
        // Each colour channel may differ by up to 23 to allow for JPEG loss; alpha is not compared
        // and the failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    private void result(String screen, Intent data) {
        // Stands in for a selector screen: checks which screen the editor asked for, then answers
        // it with RESULT_OK and the given extras.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen, sent.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    private File onlySavedFile() {
        File[] files = rakugaki.listFiles();
        // Exactly one saved file is expected in the Rakugaki folder.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void penDrawsInTheChosenColourAndSize() {
        click(R.id.PenSize5);
        click(R.id.menu_edit_pen);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // The pen picker is told the tag of the pen size chosen just before.
        assertEquals("tag1", sent.intent.getStringExtra("ExtraKeyPenTagId"));
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent()
                .putExtra("ExtraKyeStyle", 0).putExtra("ExtraKeyColor", Color.RED)
                .putExtra("ExtraKeyPenTagId", "tag1").putExtra("ExtraKeyPenColorPosition", 9));
        // A red size-5 stroke along y = 100 reaches 20 pixels below the line but not 30.
        line(20, 100, 200, 100);
        assertEquals(Color.RED, drawing(100, 100));
        assertEquals(Color.RED, drawing(100, 120));
        assertEquals(Color.TRANSPARENT, drawing(100, 130));

        click(R.id.menu_edit_pen);
        sent = shadowOf(activity).getNextStartedActivityForResult();
        // Reopening the pen picker hands back the colour position of the last reply.
        assertEquals(9, sent.intent.getIntExtra("ExtraKeyPenColorPosition", 0));
    }

    @Test
    public void eraserClearsTheDrawingOnly() {
        line(20, 100, 200, 100);
        click(R.id.menu_edit_erase);
        click(R.id.EraseSize5);
        // The vertical erase crosses the white stroke only at (100, 100); at (40, 100) the stroke
        // stays.
        line(100, 40, 100, 160);
        assertEquals(Color.TRANSPARENT, drawing(100, 100));
        assertEquals(Color.WHITE, drawing(40, 100));
    }

    @Test
    public void stampIsPlacedMovedScaledAndFixed() {
        click(R.id.menu_edit_stamp);
        result("jp.co.lorvevio.StampSelectActivity", new Intent().putExtra("ExtraKyeStyle", 1)
                .putExtra("ExtraKeyTagId", "tag1").putExtra("ExtraKyeStampGridPosition", 3)
                .putExtra("ExtraKeyBitMap", solid(120, 120, Color.GREEN)));
        drag(75, 80, 75, 80);        // placed: 80x80 around (75, 80)
        drag(50, 55, 60, 60, 70, 65); // moved by (20, 10)
        drag(135, 130, 145, 140, 155, 150); // the handle at the corner: 120x120
        // A placed stamp is not yet in the edit bitmap; only fixing it draws it.
        assertEquals(Color.TRANSPARENT, drawing(100, 100));
        drag(10, 280, 10, 280);      // a touch beside it fixes it
        // The probes bracket a 120x120 square centred near (95, 90), the tap point (75, 80) moved
        // by (20, 10): about x 35 to 155 and y 30 to 150.
        assertEquals(Color.GREEN, drawing(40, 35));
        assertEquals(Color.GREEN, drawing(150, 145));
        assertEquals(Color.TRANSPARENT, drawing(40, 25));
        assertEquals(Color.TRANSPARENT, drawing(160, 155));
    }

    @Test
    public void rollingStampDrawsAlongTheFinger() {
        click(R.id.menu_edit_stamp);
        result("jp.co.lorvevio.StampSelectActivity", new Intent().putExtra("ExtraKyeStyle", 2)
                .putExtra("ExtraKeyBitMap", solid(30, 30, Color.BLUE)));
        line(20, 100, 200, 100);
        // The 30x30 stamp is drawn from the first point on, so the point 15 below the line falls
        // outside it.
        assertEquals(Color.BLUE, drawing(20, 100));
        assertEquals(Color.BLUE, drawing(110, 100));
        assertEquals(Color.TRANSPARENT, drawing(110, 115));
    }

    @Test
    public void textIsDrawnInItsColourAndPlacedAsAStamp() {
        click(R.id.menu_edit_text);
        result("jp.co.lorvevio.TextSelectActivity", new Intent().putExtra("ExtraKyeStyle", 1)
                .putExtra("ExtraKeyText", "Hi").putExtra("ExtraKeyTextColorGridPosition", 9)
                .putExtra("ExtraKeyFont", 0));
        drag(120, 150, 120, 150);
        // Switching to the eraser fixes the placed text into the edit bitmap before counting.
        click(R.id.menu_edit_erase);
        int red = 0;
        for (int y = 100; y < 200; y++) {
            for (int x = 60; x < 180; x++) {
                // Counts exact red pixels in a 120x100 box around the tap; colour position 9 gives
                // red, as in the pen test, and more than 30 such pixels proves text was drawn.
                red += drawing(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue(String.valueOf(red), red > 30);
        assertEquals(Color.TRANSPARENT, drawing(20, 150));
    }

    @Test
    public void undoRemovesTheLastStroke() {
        line(20, 60, 200, 60);
        line(20, 140, 200, 140);
        click(R.id.menu_edit_undo);
        // Undo takes only the later stroke at y = 140; the one at y = 60 stays.
        assertEquals(Color.WHITE, drawing(100, 60));
        assertEquals(Color.TRANSPARENT, drawing(100, 140));
    }

    @Test
    public void clearAsksThenEmptiesTheDrawing() {
        line(20, 100, 200, 100);
        click(R.id.menu_edit_clear);
        // Clear first shows a confirmation; the drawing is still there until its positive button
        // is pressed.
        assertEquals(activity.getString(R.string.alertClear), shadowOf(dialog()).getMessage());
        ok();
        assertEquals(Color.TRANSPARENT, drawing(100, 100));
    }

    @Test
    public void saveWritesTheDrawingOverThePicture() {
        line(20, 100, 200, 100);
        click(R.id.menu_other_save);
        // Item 0 of the save dialog saves under a generated name in the Rakugaki folder.
        shadowOf(dialog()).clickOnItem(0);
        Bitmap saved = BitmapFactory.decodeFile(onlySavedFile().getPath());
        // The generated name holds eight digits, then a count starting at 0001.
        assertTrue(onlySavedFile().getName().matches("rakugaki_\\d{8}_0001\\.jpeg"));
        // The white stroke lands at the same coordinates in the saved picture, and the picture's
        // colour is kept away from the stroke.
        assertNear(Color.WHITE, saved.getPixel(100, 100));
        assertNear(PICTURE, saved.getPixel(100, 200));

        // The completion dialog's share button passes the saved file's path to the share screen.
        dialog().findViewById(R.id.dialog_save_comp_share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.lorvevio.ShareActivity", share.getComponent().getClassName());
        assertEquals(onlySavedFile().getPath(), share.getStringExtra("ImageUrl"));
    }

    @Test
    public void saveAsWritesTheTypedNameAndAsksBeforeWritingOverAnother() throws Exception {
        writeJpeg(new File(rakugaki, "taken.jpeg"), solid(10, 10, Color.BLACK));
        line(20, 100, 200, 100);
        click(R.id.menu_other_save);
        // Item 1 opens the save-as dialog, whose path field shows the Rakugaki folder with a
        // trailing slash.
        shadowOf(dialog()).clickOnItem(1);
        AlertDialog saveAs = dialog();
        assertEquals(rakugaki.getPath() + "/", ((TextView) saveAs.findViewById(R.id.edit_menu_save_as_path)).getText().toString());
        ((EditText) saveAs.findViewById(R.id.edit_menu_save_as_filename)).setText("taken");
        ok();
        // A name already taken brings a second dialog before writing; the old 10-pixel-wide file
        // stays until that one is confirmed.
        assertTrue(dialog() != saveAs);
        assertEquals(10, BitmapFactory.decodeFile(new File(rakugaki, "taken.jpeg").getPath()).getWidth());
        ok();
        Bitmap saved = BitmapFactory.decodeFile(new File(rakugaki, "taken.jpeg").getPath());
        assertNear(Color.WHITE, saved.getPixel(100, 100));
        assertNear(PICTURE, saved.getPixel(100, 200));
    }

    @Test
    public void fullCardShowsItsAlertAndKeepsTheDrawing() {
        // No free or available blocks: saving must show the full-card alert, write nothing and
        // keep the stroke.
        ShadowStatFs.registerStats(storage, 1000, 0, 0);
        line(20, 100, 200, 100);
        click(R.id.menu_other_save);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(activity.getString(R.string.SDCardFull), shadowOf(dialog()).getTitle());
        assertEquals(0, rakugaki.listFiles().length);
        assertEquals(Color.WHITE, drawing(100, 100));
    }

    @Test
    public void backAsksWhenTheDrawingIsNotSaved() {
        line(20, 100, 200, 100);
        activity.onBackPressed();
        // Back with an unsaved stroke only asks; the screen finishes once the question is answered
        // with its positive button.
        assertFalse(activity.isFinishing());
        ok();
        assertTrue(activity.isFinishing());
    }
}

package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.lorvevio.util.RakugakiCameraUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The way into the app as a person goes: the start screen, a button, and the next screen built
 * from exactly the Intent the app started.
 */
final class AppStart {

    /**
     * The device's media provider, as far as the app uses it: the scan that a camera intent's
     * file output goes through, the path of a picked picture, the newest pictures and their
     * thumbnails, and the rows that the album deletes.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared by every provider instance, because both authorities get their own instance. A
         * picture's index in this list is its row id.
         */
        static final List<String> pictures = new ArrayList<String>();
        /**
         * AlbumTest compares this list against the expected deletions.
         */
        static final List<String> deleted = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every call gets the same file URI back, whatever the method.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/0"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            if (DOCUMENTS.equals(uri.getAuthority())) { // a name, no file path
                MatrixCursor names = new MatrixCursor(new String[] {"_display_name"});
                names.addRow(new Object[] {"picked.jpg"});
                return names;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            // A numeric last segment asks for one picture, answered with its path. Any other URI
            // lists all ids, the last added first.
            if (uri.getLastPathSegment().matches("\\d+")) {
                cursor.addRow(new Object[] {pictures.get(Integer.parseInt(uri.getLastPathSegment()))});
            } else {
                // Newest first: with three pictures the rows are 2, 1, 0.
                for (int i = pictures.size() - 1; i >= 0; i--) {
                    cursor.addRow(new Object[] {i});
                }
            }
            return cursor;
        }

        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String type, Bundle options)
                throws FileNotFoundException {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(pictures.get(
                    Integer.parseInt(uri.getPathSegments().get(3)))),
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri + " " + selection + " " + Arrays.toString(args));
            // Reports one row deleted, whatever the URI.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A documents provider's authority, which the media provider above also answers. */
    static final String DOCUMENTS = "com.android.providers.downloads.documents";

    private AppStart() {
    }

    /** Storage mounted and an empty media provider in place; for each test's set-up. */
    static void mountStorage() {
        // The mounted state has to be set before any screen checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider.pictures.clear();
        MediaProvider.deleted.clear();
        // The same class answers both authorities. The documents one gives only a display name.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, DOCUMENTS);
    }

    static MenuActivity start(Intent intent) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Lets posted start-up work finish before the caller touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** The start screen as the launcher opens it after the first start. */
    static MenuActivity start() {
        // Marks the first start as done, so the launcher opens the start screen.
        RakugakiCameraUtility.changeHasDoneInitFlag(RuntimeEnvironment.getApplication(), true);
        return start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
    }

    /** The next Activity started, waiting for one started from a worker thread. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 200 tries 10 ms apart, about two seconds in all, then gives up and returns null.
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The screen that {@code from} started last, built from the Intent it started. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type)
            throws InterruptedException {
        Intent intent = nextStarted(from);
        // Checks that the started screen is the expected one before building it from the same
        // Intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The screen that a button of the start screen opens. */
    static <T extends Activity> T open(int button, Class<T> type) throws InterruptedException {
        MenuActivity menu = start();
        menu.findViewById(button).performClick();
        return next(menu, type).get();
    }

    /** The editor on a picture picked through the start screen's file button. */
    static EditPictureActivity edit(File picture) throws InterruptedException {
        MenuActivity menu = start();
        menu.findViewById(R.id.Button_File).performClick();
        // Answers the picker that the file button started, with the picture as a file URI.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        return next(menu, EditPictureActivity.class).get();
    }

    /** The share screen of the album's newest picture: album, viewer, its share button. */
    static ActivityController<ShareActivity> share() throws InterruptedException {
        RakugakiGalleryActivity album = open(R.id.Button_Album, RakugakiGalleryActivity.class);
        ((GridView) album.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.ButtonShare).performClick();
        return next(album, ShareActivity.class);
    }
}

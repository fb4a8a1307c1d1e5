/*
 * Boots the package's launcher activity under Robolectric and dumps its first screen to standard
 * output. start resolves the activity, runs its lifecycle, waits and drains the main looper so
 * startup work lands, then print walks the content view; the latest shown alert dialog and each
 * recorded service start follow.
 */
package jp.co.lorvevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity, and prints what
 * the start screen shows (README: "Start the app"). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Depth first, one line per view, two more spaces of indent per level; a view that is
     * INVISIBLE or GONE is skipped with all its children, since the return comes before the
     * recursion.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            // Drawables without an intrinsic size, such as a plain color, report -1, so the line
            // reads "image -1x-1".
            line.append(image == null ? " (no image)"
                    : " image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is taken; with no launcher activity in the package the list is empty and
        // get(0) throws IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(activityClass,
                launcher.setClassName(app, name)).setup().get();
        // Gives threads started during startup half a second, then runs what they posted to the
        // main looper; idling before the sleep would miss those posts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / "
                    + shadowOf(dialog).getMessage());
        }
        // Each call removes one intent from the record of startService calls, so the loop ends
        // once all of them are printed.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("== service started: " + service.getComponent().getShortClassName()
                    + " " + service.getAction());
        }
    }
}

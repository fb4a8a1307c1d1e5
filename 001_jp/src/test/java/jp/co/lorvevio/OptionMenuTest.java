/*
 * Tests OptionMenu's help and info dialogs on a bare Activity. dialogTexts asserts that the latest
 * AlertDialog is showing and collects every TextView in its view tree, in layout order. The tests
 * then check the title and texts, and what the info dialog's mail link does with and without an
 * app that takes the mail intent.
 */
package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorvevio.android.common.OptionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

    /**
     * Depth-first in child order, so index 0 is the first TextView laid out. A Button is a
     * TextView, so it is collected as a leaf as well.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<TextView> dialogTexts() {
        // Robolectric keeps the most recently created AlertDialog; the helper assumes that this is
        // the dialog just shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<TextView> out = new ArrayList<TextView>();
        // getView returns the content view set on the dialog; text set only as a plain dialog
        // message would not be collected here.
        texts(shadowOf(dialog).getView(), out);
        return out;
    }

    @Test
    public void helpShowsTheGivenText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionMenu.showHelp(activity, "How to draw");
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("How to draw", dialogTexts().get(0).getText().toString());
    }

    @Test
    public void infoShowsNameAndVersionAndItsMailLinkWritesAMail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionMenu.showInfo(activity);
        List<TextView> texts = dialogTexts();
        // The first TextView reads the app name followed by " ver1.0".
        assertEquals(activity.getString(R.string.app_name) + " ver1.0",
                texts.get(0).getText().toString());
        TextView mail = null;
        // Finds the TextView reading "Mail"; if several match, the last one is used.
        for (TextView text : texts) {
            if ("Mail".equals(text.getText().toString())) {
                mail = text;
            }
        }
        mail.performClick();
        // The click is expected to start an ACTION_SENDTO activity with a mailto URI.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:android@sample.example", sent.getData().toString());
    }

    @Test
    public void theMailLinkOnADeviceWithoutAMailAppLeavesTheInfoOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as on a device: an intent that no installed app takes throws ActivityNotFoundException
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checks on, the mail intent has no taker, so the test passes only if the
        // dialog stays open after the resulting exception.
        OptionMenu.showInfo(activity);
        for (TextView text : dialogTexts()) {
            if ("Mail".equals(text.getText().toString())) {
                text.performClick();
            }
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

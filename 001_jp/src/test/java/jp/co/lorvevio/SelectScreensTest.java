package jp.co.lorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectScreensTest {

    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(Activity activity, int gridId, int position) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
        grid.performItemClick(null, position, position);
    }

    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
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
            PenSelectActivity pen = start(PenSelectActivity.class, new Intent()
                    .putExtra("ExtraKeyPenTagId", (String) c[0]).putExtra("ExtraKeyPenColorPosition", 0));
            tap(pen, (Integer) c[1], (Integer) c[2]);
            Intent data = result(pen);
            assertEquals(c[0], data.getStringExtra("ExtraKeyPenTagId"));
            assertEquals(c[3], data.getIntExtra("ExtraKyeStyle", -1));
            assertEquals(pen.getResources().getColor((Integer) c[4]), data.getIntExtra("ExtraKeyColor", 0));
            assertEquals(c[2], data.getIntExtra("ExtraKeyPenColorPosition", -1));
        }
    }

    @Test
    public void penCancelReturnsNothing() {
        PenSelectActivity pen = start(PenSelectActivity.class, new Intent()
                .putExtra("ExtraKeyPenTagId", "tag1").putExtra("ExtraKeyPenColorPosition", 3));
        pen.findViewById(R.id.pen_cancel).performClick();
        assertTrue(pen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pen).getResultCode());
        assertNull(shadowOf(pen).getResultIntent());
    }

    private static TextSelectActivity startText() {
        return start(TextSelectActivity.class, new Intent().putExtra("ExtraKeyText", "")
                .putExtra("ExtraKeyTextColorGridPosition", 9).putExtra("ExtraKeyFont", 0));
    }

    @Test
    public void textReturnsTrimmedTextColourAndFont() throws Exception {
        TextSelectActivity text = startText();
        // a downloadable font already on the device is chosen without a download
        FileOutputStream font = text.openFileOutput("mikachan.ttf", 0);
        font.write(Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")));
        font.close();
        ((EditText) text.findViewById(R.id.inputfield)).setText(" \u3000Hello ");
        tap(text, R.id.textcolorgrid, 24);
        ((Spinner) text.findViewById(R.id.fontspinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        text.findViewById(R.id.TextOkButton).performClick();
        Intent data = result(text);
        assertEquals("Hello", data.getStringExtra("ExtraKeyText"));
        assertEquals(24, data.getIntExtra("ExtraKeyTextColorGridPosition", -1));
        assertEquals(2, data.getIntExtra("ExtraKeyFont", -1));
        assertEquals(1, data.getIntExtra("ExtraKyeStyle", -1));
    }

    @Test
    public void aChosenFixedPhraseIsAppended() {
        TextSelectActivity text = startText();
        EditText field = (EditText) text.findViewById(R.id.inputfield);
        field.setText("To you, ");
        text.findViewById(R.id.inputhelpbutton).performClick();
        ShadowActivity.IntentForResult phrases = shadowOf(text).getNextStartedActivityForResult();
        SelectMessageActivity list = start(SelectMessageActivity.class, phrases.intent);
        ((ListView) list.findViewById(R.id.messagelistview)).performItemClick(null, 0, 0);
        shadowOf(text).receiveResult(phrases.intent, Activity.RESULT_OK, result(list));
        assertEquals("To you, Happy Birthday!", field.getText().toString());
    }
}

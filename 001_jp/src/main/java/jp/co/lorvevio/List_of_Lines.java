/*
 * A pen menu dialog that lets the user pick a stroke style from five buttons and a color from
 * thirty-two buttons, then applies the choice to a Surface. The constructor takes the button maps
 * from StyleFactory, routes their clicks to this object, arranges them in rows and builds the
 * AlertDialog once. pen_onClick must be called each time the dialog is to be opened, because it
 * takes the snapshot that Cancel restores. Button clicks only record and highlight a pending
 * choice, and OK pushes that choice into the Surface.
 */
package jp.co.lorvevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvozo.style.StyleFactory;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.lorvevio.util.Log;

public class List_of_Lines implements View.OnClickListener, DialogInterface.OnClickListener{
    private final static int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Opaque white. setImageButton switches the current color to this value when the stored style
     * id is not one of the five pen ids.
     */
    private static int defaultColor = Color.argb(255, 255, 255, 255);
    private Context context;

    private Surface surface;

    /**
     * Looked up by the pen ids 2000–2004, and colorStyleMap by the color ids 5000–5031. Both empty
     * maps are replaced in the constructor.
     */
    private HashMap<Integer, ImageButton> penStyleMap = new HashMap<Integer, ImageButton>();
    private HashMap<Integer, ImageButton> colorStyleMap = new HashMap<Integer, ImageButton>();

    private AlertDialog pendialog;

    /**
     * Inflated from R.layout.dialog_pen and handed to the builder as the dialog body, so it must
     * exist before makeAlert runs.
     */
    private View dialogLayout;
    LinearLayout parentLayout;
    LinearLayout pen1;
    LinearLayout color1;
    LinearLayout color2;
    LinearLayout color3;
    LinearLayout color4;
    LinearLayout color5;
    LinearLayout color6;
    LinearLayout color7;
    LinearLayout color8;

    TextView penMsgView;
    TextView colorMsgView;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WC, WC);

    /**
     * Pending pen id chosen in the open dialog. It reaches the surface only on OK.
     */
    private int setStyle;
    /**
     * Style and color read when the dialog opened. Cancel puts them back on the surface.
     */
    private int currentStyle;
    private int currentColor;
    /**
     * Buttons that match the snapshot, highlighted when the dialog opens.
     */
    private ImageButton currentButton_pen;
    private ImageButton currentButton_color;
    /**
     * Pending color button. On OK, its tag is turned into the paint color.
     */
    private ImageButton setColorButton;
    /**
     * コンストラクタ
     *
     * @param context context
     * @param surface Surface
     */
    public List_of_Lines(Context context, Surface surface) {
        this.context = context;
        this.surface = surface;

        // The maps must be filled before setEventListener and makeDialogLinearLayout, since both
        // iterate or read them.
        penStyleMap = StyleFactory.getPenStyleMap(this.context);
        colorStyleMap = StyleFactory.getColorStyleMap(this.context);
        setEventListener();

        // This creates the button rows and heading TextViews, which setParentLayout adds below.
        // Running it after setParentLayout would add nulls.
        makeDialogLinearLayout();
        dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_pen, null);
        parentLayout = (LinearLayout) dialogLayout.findViewById(R.id.pen_dialog_linear);
        setParentLayout();

        // Built last because builder.setView needs the already filled dialogLayout.
        makeAlert();
    }

    /**
     * ペンMenuボタン押下時の処理
     *
     */
    public void pen_onClick() {
        // Snapshot of the live settings, so that Cancel can restore them.
        currentStyle = StyleFactory.getCurrentId();
        currentColor = surface.getPaintColor();
        // Must follow the snapshot. It may replace currentColor with the default when the style id
        // is unknown.
        setImageButton();

        // Starting the pending style at the current one means OK without a pen click keeps the
        // current style.
        setStyle = currentStyle;

        // Re-applies the snapshot. After a fallback in setImageButton, this sets the paint to
        // white, while StyleFactory still receives the unchanged style id.
        surface.setStyle(StyleFactory.getStyle(context,currentStyle));
        surface.setPaintColor(currentColor);

        setPenBGColor(currentButton_pen);
        setColorBGColor(currentButton_color);
        // Likewise, OK without a color click keeps the highlighted current color.
        setColorButton = currentButton_color;

        pendialog.show();
    }

    private void setImageButton() {
        // The ids 2000–2004 each select the button with the same key.
        if(currentStyle == 2000) {
            currentButton_pen = penStyleMap.get(2000);

        } else if(currentStyle == 2001) {
            currentButton_pen = penStyleMap.get(2001);

        }else if(currentStyle == 2002) {
            currentButton_pen = penStyleMap.get(2002);

        }else if(currentStyle == 2003) {
            currentButton_pen = penStyleMap.get(2003);

        }else if(currentStyle == 2004) {
            currentButton_pen = penStyleMap.get(2004);

        } else {
            // Any other id shows the 2002 button as selected and resets the color to the default
            // white.
            Log.d("List_of_Lines","setImageButton, SIMPLE_03");
            currentButton_pen = penStyleMap.get(2002);
            currentColor = getDefaultColor();
        }
        // Exact int comparison against the thirty-one palette values. For example, argb(255, 255,
        // 0, 0) selects key 5009. A near match such as argb(255, 254, 0, 0) falls through to the
        // last branch.
        if(currentColor == Color.argb(255, 255, 255, 255)) {
            currentButton_color = colorStyleMap.get(5000);
        } else if(currentColor == Color.argb(255, 255, 216, 255)) {
            currentButton_color = colorStyleMap.get(5001);
        } else if(currentColor == Color.argb(255, 255, 180, 255)) {
            currentButton_color = colorStyleMap.get(5002);
        } else if(currentColor == Color.argb(255, 208, 174, 208)) {
            currentButton_color = colorStyleMap.get(5003);
        } else if(currentColor == Color.argb(255, 207, 107, 208)) {
            currentButton_color = colorStyleMap.get(5004);
        } else if(currentColor == Color.argb(255, 200, 155, 255)) {
            currentButton_color = colorStyleMap.get(5005);
        } else if(currentColor == Color.argb(255, 255, 62, 255)) {
            currentButton_color = colorStyleMap.get(5006);
        } else if(currentColor == Color.argb(255, 200, 0, 255)) {
            currentButton_color = colorStyleMap.get(5007);
        } else if(currentColor == Color.argb(255, 255, 100, 155)) {
            currentButton_color = colorStyleMap.get(5008);
        } else if(currentColor == Color.argb(255, 255, 0, 0)) {
            currentButton_color = colorStyleMap.get(5009);
        } else if(currentColor == Color.argb(255, 216, 22, 44)) {
            currentButton_color = colorStyleMap.get(5010);
        } else if(currentColor == Color.argb(255, 155, 50, 0)) {
            currentButton_color = colorStyleMap.get(5011);
        } else if(currentColor == Color.argb(255, 187, 136, 103)) {
            currentButton_color = colorStyleMap.get(5012);
        } else if(currentColor == Color.argb(255, 255, 150, 0)) {
            currentButton_color = colorStyleMap.get(5013);
        } else if(currentColor == Color.argb(255, 243, 209, 118)) {
            currentButton_color = colorStyleMap.get(5014);
        } else if(currentColor == Color.argb(255, 252, 246, 163)) {
            currentButton_color = colorStyleMap.get(5015);
        } else if(currentColor == Color.argb(255, 252, 248, 213)) {
            currentButton_color = colorStyleMap.get(5016);
        } else if(currentColor == Color.argb(255, 255, 255, 0)) {
            currentButton_color = colorStyleMap.get(5017);
        } else if(currentColor == Color.argb(255, 163, 236, 148)) {
            currentButton_color = colorStyleMap.get(5018);
        } else if(currentColor == Color.argb(255, 0, 255, 0)) {
            currentButton_color = colorStyleMap.get(5019);
        } else if(currentColor == Color.argb(255, 50, 155, 50)) {
            currentButton_color = colorStyleMap.get(5020);
        } else if(currentColor == Color.argb(255, 109, 148, 120)) {
            currentButton_color = colorStyleMap.get(5021);
        } else if(currentColor == Color.argb(255, 170, 248, 242)) {
            currentButton_color = colorStyleMap.get(5022);
        } else if(currentColor == Color.argb(255, 123, 176, 241)) {
            currentButton_color = colorStyleMap.get(5023);
        } else if(currentColor == Color.argb(255, 0, 100, 255)) {
            currentButton_color = colorStyleMap.get(5024);
        } else if(currentColor == Color.argb(255, 155, 255, 255)) {
            currentButton_color = colorStyleMap.get(5025);
        } else if(currentColor == Color.argb(255, 84, 99, 208)) {
            currentButton_color = colorStyleMap.get(5026);
        } else if(currentColor == Color.argb(255, 0, 0, 240)) {
            currentButton_color = colorStyleMap.get(5027);
        } else if(currentColor == Color.argb(255, 151, 196, 205)) {
            currentButton_color = colorStyleMap.get(5028);
        } else if(currentColor == Color.argb(255, 201, 196, 205)) {
            currentButton_color = colorStyleMap.get(5029);
        } else if(currentColor == Color.argb(255, 155, 155, 155)) {
            currentButton_color = colorStyleMap.get(5030);
        } else {
            // Every color not in the list, including opaque black, highlights key 5031.
            currentButton_color = colorStyleMap.get(5031);
        }
    }
    /**
     * Both dialog buttons call back into onClick(DialogInterface, int). The dialog is created once
     * and reused on every open.
     */
    private void makeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialogPenMenuIndexSelect);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setView(dialogLayout);
        pendialog = builder.create();
    }

    /**
     * ダイアログ押下時の動作.
     *
     * @param dialog DialogInterface
     * @param which  DialogInterface.BUTTON_POSITIVE or DialogInterface.BUTTON_NEGATIVE
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                Log.d("List_of_Lines","Cancel");
                // Cancel discards the pending choices by re-applying the snapshot taken in
                // pen_onClick. The pending fields keep their values until the next pen_onClick
                // overwrites them.
                surface.setStyle(StyleFactory.getStyle(context,currentStyle));
                surface.setPaintColor(currentColor);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                Log.d("List_of_Lines","OK");
                // Tests the decimal text of the id. For example, 2003 becomes "2003" and is used,
                // while an id such as 0 or 5001 is replaced by the default style 2002.
                if(Integer.toString(setStyle).startsWith("2")) {
                    surface.setStyle(StyleFactory.getStyle(context, setStyle));
                } else {
                    setStyle = 2002;/* デフォルトのペンスタイル */
                    surface.setStyle(StyleFactory.getStyle(context, setStyle));
                }
                // setColorButton must be non-null and carry an Integer tag, or the unboxing in
                // setColor throws.
                setColor(setColorButton);
                break;

            default:
                break;
        }
        return;
    }
    /**
     * 背景色を変更.
     *
     * @param target View
     */
    private void setPenBGColor(ImageButton target) {

        // Clears every pen button to transparent before highlighting one, so only the target stays
        // light gray.
        Iterator<ImageButton> itr = penStyleMap.values().iterator();
        while(itr.hasNext()) {
            itr.next().setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        target.setBackgroundColor(Color.LTGRAY);
    }
    /**
     * 背景色を変更.
     *
     * @param target View
     */
    private void setColorBGColor(ImageButton target) {

        // Same clearing for the color buttons. The target must be one of the map's buttons for the
        // highlight to show in the dialog.
        Iterator<ImageButton> itr = colorStyleMap.values().iterator();
        while(itr.hasNext()) {
            itr.next().setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        target.setBackgroundColor(Color.LTGRAY);
    }
    /**
     * 選択されたColorボタンの色をペンに設定.
     *
     * @param button setColorButton
     */
    private void setColor(ImageButton button) {
        // Stays 0, which is fully transparent black, when the tag is outside 5000–5031. Tag 5031
        // gives opaque black instead. Each entry mirrors the color list in setImageButton, so both
        // must change together.
        int color = 0;
        // The cast unboxes the tag. A null tag throws NullPointerException here.
        if((Integer)button.getTag() == 5000) {
            color = Color.argb(255, 255, 255, 255);
        } else if((Integer)button.getTag() == 5001) {
            color = Color.argb(255, 255, 216, 255);
        } else if((Integer)button.getTag() == 5002) {
            color = Color.argb(255, 255, 180, 255);
        } else if((Integer)button.getTag() == 5003) {
            color = Color.argb(255, 208, 174, 208);
        } else if((Integer)button.getTag() == 5004) {
            color = Color.argb(255, 207, 107, 208);
        } else if((Integer)button.getTag() == 5005) {
            color = Color.argb(255, 200, 155, 255);
        } else if((Integer)button.getTag() == 5006) {
            color = Color.argb(255, 255, 62, 255);
        } else if((Integer)button.getTag() == 5007) {
            color = Color.argb(255, 200, 0, 255);
        } else if((Integer)button.getTag() == 5008) {
            color = Color.argb(255, 255, 100, 155);
        } else if((Integer)button.getTag() == 5009) {
            color = Color.argb(255, 255, 0, 0);
        } else if((Integer)button.getTag() == 5010) {
            color = Color.argb(255, 216, 22, 44);
        } else if((Integer)button.getTag() == 5011) {
            color = Color.argb(255, 155, 50, 0);
        } else if((Integer)button.getTag() == 5012) {
            color = Color.argb(255, 187, 136, 103);
        } else if((Integer)button.getTag() == 5013) {
            color = Color.argb(255, 255, 150, 0);
        } else if((Integer)button.getTag() == 5014) {
            color = Color.argb(255, 243, 209, 118);
        } else if((Integer)button.getTag() == 5015) {
            color = Color.argb(255, 252, 246, 163);
        } else if((Integer)button.getTag() == 5016) {
            color = Color.argb(255, 252, 248, 213);
        } else if((Integer)button.getTag() == 5017) {
            color = Color.argb(255, 255, 255, 0);
        } else if((Integer)button.getTag() == 5018) {
            color = Color.argb(255, 163, 236, 148);
        } else if((Integer)button.getTag() == 5019) {
            color = Color.argb(255, 0, 255, 0);
        } else if((Integer)button.getTag() == 5020) {
            color = Color.argb(255, 50, 155, 50);
        } else if((Integer)button.getTag() == 5021) {
            color = Color.argb(255, 109, 148, 120);
        } else if((Integer)button.getTag() == 5022) {
            color = Color.argb(255, 170, 248, 242);
        } else if((Integer)button.getTag() == 5023) {
            color = Color.argb(255, 123, 176, 241);
        } else if((Integer)button.getTag()  == 5024) {
            color = Color.argb(255, 0, 100, 255);
        } else if((Integer)button.getTag() == 5025) {
            color = Color.argb(255, 155, 255, 255);
        } else if((Integer)button.getTag() == 5026) {
            color = Color.argb(255, 84, 99, 208);
        } else if((Integer)button.getTag() == 5027) {
            color = Color.argb(255, 0, 0, 240);
        } else if((Integer)button.getTag() == 5028) {
            color = Color.argb(255, 151, 196, 205);
        } else if((Integer)button.getTag() == 5029) {
            color = Color.argb(255, 201, 196, 205);
        } else if((Integer)button.getTag() == 5030) {
            color = Color.argb(255, 155, 155, 155);
        } else if((Integer)button.getTag() == 5031) {
            color = Color.argb(255, 0, 0, 0);
        }
        surface.setPaintColor(color);
    }
    /**
     * ImageButtonのサイズを取得.
     *
     * @return ペン用ImageButtonの幅・高さのうち最大の値
     */
    private int getImageButtonSize() {
        // Returns the largest intrinsic width or height over all pen drawables. For example,
        // drawables of 48×40 and 32×56 give 56. Color buttons are also sized with this value, and
        // an empty map gives 0.
        int size = 0;
        Iterator<ImageButton> itr = penStyleMap.values().iterator();
        while(itr.hasNext()) {
            ImageButton image = itr.next();
            // Every pen button must have a drawable, since getDrawable is dereferenced directly.
            int width = image.getDrawable().getIntrinsicWidth();
            int height = image.getDrawable().getIntrinsicHeight();
            if(size < width) {
                size = width;
            }
            if(size < height) {
                size = height;
            }
        }
        return size;
    }
    /**
     * ダイアログのレイアウトに各部品を追加.
     *
     */
    private void setParentLayout() {
        // The add order fixes the vertical layout: pen heading, pen row, color heading, then the
        // eight color rows in id order.
        parentLayout.addView(penMsgView);
        parentLayout.addView(pen1);
        parentLayout.addView(colorMsgView);
        parentLayout.addView(color1);
        parentLayout.addView(color2);
        parentLayout.addView(color3);
        parentLayout.addView(color4);
        parentLayout.addView(color5);
        parentLayout.addView(color6);
        parentLayout.addView(color7);
        parentLayout.addView(color8);
    }
    /**
     * ダイアログ用のLinearLayoutを作成.
     *
     */
    private void makeDialogLinearLayout() {
        // Builds one row of five pen buttons and eight rows of four color buttons, covering
        // 5000–5031 in order, then creates the headings.
        Log.d("List_of_Lines","makeDialogLinearLayout is called.");

        //ペン設定部のImageButtonを登録
        ImageButton[] ib1 = {
            penStyleMap.get(2000),
            penStyleMap.get(2001),
            penStyleMap.get(2002),
            penStyleMap.get(2003),
            penStyleMap.get(2004)
        };
        pen1 = makeDialogLine(pen1, ib1);

        //色設定部
        ImageButton[] ib2 = {
                colorStyleMap.get(5000),
                colorStyleMap.get(5001),
                colorStyleMap.get(5002),
                colorStyleMap.get(5003)
        };

        color1 = makeDialogLine(color1, ib2);
        ImageButton[] ib3 = {
                colorStyleMap.get(5004),
                colorStyleMap.get(5005),
                colorStyleMap.get(5006),
                colorStyleMap.get(5007)
        };
        color2 = makeDialogLine(color2, ib3);
        ImageButton[] ib4 = {
                colorStyleMap.get(5008),
                colorStyleMap.get(5009),
                colorStyleMap.get(5010),
                colorStyleMap.get(5011)
        };
        color3 = makeDialogLine(color3, ib4);
        ImageButton[] ib5 = {
                colorStyleMap.get(5012),
                colorStyleMap.get(5013),
                colorStyleMap.get(5014),
                colorStyleMap.get(5015)
        };
        color4 = makeDialogLine(color4, ib5);
        ImageButton[] ib6 = {
                colorStyleMap.get(5016),
                colorStyleMap.get(5017),
                colorStyleMap.get(5018),
                colorStyleMap.get(5019)
        };
        color5 = makeDialogLine(color5, ib6);
        ImageButton[] ib7 = {
                colorStyleMap.get(5020),
                colorStyleMap.get(5021),
                colorStyleMap.get(5022),
                colorStyleMap.get(5023)
        };
        color6 = makeDialogLine(color6, ib7);
        ImageButton[] ib8 = {
                colorStyleMap.get(5024),
                colorStyleMap.get(5025),
                colorStyleMap.get(5026),
                colorStyleMap.get(5027)
        };
        color7 = makeDialogLine(color7, ib8);
        ImageButton[] ib9 = {
                colorStyleMap.get(5028),
                colorStyleMap.get(5029),
                colorStyleMap.get(5030),
                colorStyleMap.get(5031)
        };
        color8 = makeDialogLine(color8, ib9);

        makeDialogTextView();
        Log.d("List_of_Lines","makeDialogLinearLayout is end.");
    }
    /**
     * ImageButtonを横一列に並べたLinearLayoutを作成.
     *
     * @param ll LinearLayout
     * @param button ImageButtonArrey
     * @return Dialog用に設定したLinearLayout
     */
    private LinearLayout makeDialogLine(LinearLayout ll, ImageButton[] button) {
        Log.d("List_of_Lines","makeDialogLine is called.");
        // Recomputed for every row, nine times in all, over the pen map only.
        int buttonSize = getImageButtonSize();
        // A new layout is always created and returned. Callers store the result in the matching
        // field.
        LinearLayout returnLL = new LinearLayout(context);
        returnLL.setOrientation(LinearLayout.HORIZONTAL);
        for(ImageButton ib:button) {
            // Each button is added as a square of buttonSize pixels. An Android view can have only
            // one parent, so each map button may appear in just one row.
            returnLL.addView(ib, buttonSize, buttonSize);
        }
        Log.d("List_of_Lines","makeDialogLine is end.");
        return returnLL;
    }
    /**
     * ダイアログ用の見出しTextViewを作成.
     *
     */
    private void makeDialogTextView() {
        // Both headings use white text at size 20. Only the pen heading gets a fixed width, and
        // only the color heading gets top padding to separate it from the pen row.
        penMsgView = new TextView(context);
        penMsgView.setText(R.string.dialogPenMenuIndexPen);
        penMsgView.setTextSize(20);
        penMsgView.setWidth(300);
        penMsgView.setTextColor(Color.argb(255, 255, 255, 255));
        colorMsgView = new TextView(context);
        colorMsgView.setText(R.string.dialogPenMenuIndexColor);
        colorMsgView.setTextSize(20);
        colorMsgView.setPadding(0,10,0,0);
        colorMsgView.setTextColor(Color.argb(255, 255, 255, 255));
    }
    /**
     * 各ImageButtonにクリックリスナーを設定.
     *
     */
    private void setEventListener() {
        // Routes every pen and color button to onClick(View), which tells them apart by tag range.
        Iterator<ImageButton> itr = penStyleMap.values().iterator();
        while(itr.hasNext()) {
            itr.next().setOnClickListener(this);
        }
        itr = colorStyleMap.values().iterator();
        while(itr.hasNext()) {
            itr.next().setOnClickListener(this);
        }
    }
    /**
     * ImageButton押下時の動作.
     *
     * @param v View
     */
    public void onClick(View v) {
        // Reads the tag twice, once for the log and once for the id. Both unboxings need an
        // Integer tag.
        Log.d("List_of_Lines","(Integer)v.getTag()"+(Integer)v.getTag());
        int btnId = (Integer)v.getTag();
        // For example, tag 2003 highlights that pen and makes 2003 pending, and tag 5010 makes its
        // button the pending color. Tags outside both ranges are ignored. Nothing reaches the
        // surface until OK.
        if(2000<= btnId && btnId<=2999) {
            setPenBGColor((ImageButton)v);
            setStyle = btnId;
        } else  if(5000<=btnId && btnId<=5999) {
            setColorBGColor((ImageButton)v);
            setColorButton = (ImageButton)v;
        }
    }
    /**
     * デフォルト色を取得.
     *
     * @return defaultColor
     */
    private int getDefaultColor() {
        // Reads the static field through this, so every instance shares the same value.
        return this.defaultColor;
    }

}

/*
 * Shows a dialog of stamp buttons and applies the chosen stamp style to a Surface. The constructor
 * gets a map from style ID to ImageButton from StyleFactory and makes this object the click
 * listener of every button. It then places the buttons four to a row under four headings inside an
 * inflated layout, and builds the AlertDialog once for reuse. stamp_onClick opens the dialog: it
 * reads the current ID, applies that style and highlights its button. A tap on a button only moves
 * the highlight and stores its ID in setStyle; OK applies setStyle, with 3000 as the fallback, and
 * Cancel reapplies the style that was current on opening.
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

import jp.co.lorvevio.util.Log;

/**
 * One object listens both to the stamp buttons, through onClick(View), and to the dialog's OK and
 * Cancel buttons, through onClick(DialogInterface, int); both read or write the same currentStyle
 * and setStyle fields.
 */
public class List_of_Stamps implements View.OnClickListener, DialogInterface.OnClickListener {

    private static final String TAG = "List_of_Stamps";

    // ImageButtonを種類別けにするHashMap
    private HashMap<Integer, ImageButton> stampStyleMap = new HashMap<Integer, ImageButton>();;
    
    // alertで使うContextクラス
    private Context context;
    
    // スタイル未設定時のデフォルトのID
    private static final int DEFAULT_STAMP_ID = 3000;
    
    // Dialogで使うView
    private View dialogLayout;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * This single LayoutParams instance is given to every row by setDialogLine, so a change to it
     * reaches all rows; wrap-content on both axes lets each row take the size of its buttons.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WC, WC);
    /**
     * The vertical container found in the inflated dialog layout; setView fills it with headings
     * and rows, and it stays null until the constructor reaches that step.
     */
    LinearLayout alertLayout = null;
    //TextView
    TextView selectStamp = null;
    TextView selectKorokoroStamp = null;
    TextView selectBalloonStamp = null;
    TextView selectMessageStamp = null;
    /**
     * Row layouts, each given four buttons by setImageDialogLine: these ten take IDs 3000 to 3039,
     * the korokoro rows 3100 to 3115, the balloon rows 3200 to 3211 and the message rows 3300 to
     * 3319.
     */
    LinearLayout stamp_1 = null;
    LinearLayout stamp_2 = null;
    LinearLayout stamp_3 = null;
    LinearLayout stamp_4 = null;
    LinearLayout stamp_5 = null;
    LinearLayout stamp_6 = null; 
    LinearLayout stamp_7 = null;
    LinearLayout stamp_8 = null;
    LinearLayout stamp_9 = null;
    LinearLayout stamp_10 = null;
    //ころころ
    LinearLayout korokoroStamp_1 = null;
    LinearLayout korokoroStamp_2 = null;
    LinearLayout korokoroStamp_3 = null;
    LinearLayout korokoroStamp_4 = null;
    //フキダシ
    LinearLayout balloonStamp_1 = null;
    LinearLayout balloonStamp_2 = null;
    LinearLayout balloonStamp_3 = null;
    //メッセージ
    LinearLayout msgStamp_1 = null;
    LinearLayout msgStamp_2 = null;
    LinearLayout msgStamp_3 = null;
    LinearLayout msgStamp_4 = null;
    LinearLayout msgStamp_5 = null;
    
    // Alert
    private AlertDialog alert;
    
    // スタイルを設定するSurface
    private Surface surface;
    
    // 現在のスタイルId
    private int currentStyle;
    
    // 現在のボタン
    private ImageButton currentButton;
    
    // 設定決定時のスタイルId
    private int setStyle;
    /**
     * コンストラクタ
     * @param context
     * @param surface
     */
    public List_of_Stamps(Context context, Surface surface) {
        // The context serves the inflater, the dialog builder, the new views and every
        // StyleFactory.getStyle call.
        this.context = context;
        this.surface = surface;
        
        // StyleFactoryからStampStyleのImageButtonを取得
        stampStyleMap = StyleFactory.getStampStyleMap(this.context);
        Log.d(TAG, "stampStyleMap" + stampStyleMap);
        // イベントリスナーを登録
        setEventListener(stampStyleMap);
        
        // Dialog内のlayoutを作成するとともに、ImageButtonを貼り付けます。
        makeDialogLinearLayout();
        
        // The rows and headings made just above must exist before setImageDialogLine and setView
        // run, because those call addView on them; in the other order they would still be null.
        // Inflating with a null root leaves dialogLayout without a parent, so makeAlert can hand
        // it to the builder.
        dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_stamp, null);
        alertLayout = (LinearLayout)dialogLayout.findViewById(R.id.stamp_dialog_linear);
        // Fills each row with its four buttons at a square size taken from the largest drawable.
        setImageDialogLine();
        
        // Viewを設定
        setView();
        
        // ダイアログを作成
        makeAlert();
    }
        
    /**
     * スタンプ関連メニューを押下した際の処理
     */
    public void stamp_onClick() {
        // 現在のスタンプスタイルのID取得
        currentStyle = StyleFactory.getCurrentId();
        // Starting setStyle at the current ID means that OK without any tap reapplies the current
        // style.
        setStyle = currentStyle;
        
        // 現在のスタイルに応じたImageButtonを取得
        setImageButton();
        
        // The style is applied now, before the dialog shows; Cancel later reapplies this same ID.
        surface.setStyle(StyleFactory.getStyle(context, currentStyle));
        
        // 現在のスタイルに対応したImageButtonの背景色を変更
        setBackGroundColor(currentButton);
        
        // ダイアログを表示
        alert.show();
    }
    
    /**
     * StyleIdに応じたImageButtonを取得
     */
    private void setImageButton() {
        
        // Sets currentButton by scanning the keys. Every key that does not match sets it to the
        // 3000 button, and a matching key sets it to that key's button and ends the loop, so a
        // listed ID wins and any other ID gives the 3000 button. Example: currentStyle 3105 yields
        // the 3105 button, and 2500 yields the 3000 button. With an empty map currentButton keeps
        // its earlier value.
        Log.d(TAG, "setImageButton start.");
        
        // StyleIdが含まれているかMapのキーを調査
        for (int styleId : stampStyleMap.keySet()) {
            Log.d(TAG, "styleId: " + styleId);
            Log.d(TAG, "currentStyle: " + currentStyle);
            
            // StyleIdが一致すればキーに対応したImageButtonを取得
            if (currentStyle == styleId) {
                Log.d(TAG, "currentStyle == styleId");
                currentButton = stampStyleMap.get(styleId);
                break;
            } else { // 一致しない場合はデフォルトのImageButton
                Log.d(TAG, "currentStyle != styleId");
                currentButton = stampStyleMap.get(DEFAULT_STAMP_ID);
            } 
        }
        
        Log.d(TAG, "setImageButton end.");
    }
    
    /**
     * スタンプのダイアログを作成
     */
    private void makeAlert() {
        
        // Built once from the constructor; stamp_onClick shows this same dialog each time, so the
        // rows and buttons are never added again.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialogStampMenuIndexSelect);
        
        // ok cancelボタンそれぞれのリスナーを設定
        builder.setPositiveButton(R.string.ok, this);
        // Both buttons report to this object's onClick(DialogInterface, int), which tells them
        // apart by its which argument.
        builder.setNegativeButton(R.string.cancel, this);
        
        // dialogLayout holds alertLayout, which setView has already filled by the time this runs.
        builder.setView(dialogLayout);
        alert = builder.create();
    }
    
    /**
     * OK/Cancelボタンのイベントリスナー
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Taps on stamp buttons change only setStyle; the surface changes only here or in
        // stamp_onClick. Any other which value falls to default and does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // OKボタン
                Log.d(TAG, "OK");
                
                // The test reads the decimal text of the ID, so 3205 and 4001 are applied as they
                // are. 2001, 512 or a negative ID fails both tests and is replaced by 3000. Only
                // the leading character is compared.
                if (Integer.toString(setStyle).startsWith("3")) {
                    surface.setStyle(StyleFactory.getStyle(context, setStyle));
                } else if (Integer.toString(setStyle).startsWith("4")) {
                    surface.setStyle(StyleFactory.getStyle(context, setStyle));
                } else {
                    // The fallback is also stored in setStyle, so the field matches what the
                    // surface received.
                    setStyle = DEFAULT_STAMP_ID; 
                    surface.setStyle(StyleFactory.getStyle(context, setStyle));
                }

                break;
            case DialogInterface.BUTTON_NEGATIVE: // キャンセルボタン
                Log.d(TAG, "Cancel");
                // currentStyle still holds the ID read when the dialog opened, so the surface
                // returns to that style whatever was tapped.
                surface.setStyle(StyleFactory.getStyle(context, currentStyle));
                break;
            default:
                break;
        }
    }
    
    /**
     * ImageButtonの選択状況に応じて背景色を設定
     * @param stamp
     */
    private void setBackGroundColor(ImageButton stamp) {
        
        // 背景色を透明に設定
        for (ImageButton ib : stampStyleMap.values()) {
            // Alpha 0 makes every button transparent first, so after the next line only the given
            // button is gray; stamp must not be null.
            ib.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        
        // 指定したImageButtonの背景色を灰色に設定
        stamp.setBackgroundColor(Color.LTGRAY);
    }
    
    /**
     * Handles a tap relayed by onClick(View): the highlight moves at once, but the surface keeps
     * its style until OK applies setStyle.
     */
    private void stampImage_onClick(ImageButton stampImage, int stampId) {
        
        // 背景色の変更
        setBackGroundColor(stampImage);
        
        // StyleId保持
        setStyle = stampId;
    }
    
    /**
     * The order of addView is the vertical order in the dialog: each heading is followed by its
     * rows, in the sections stamp, korokoro, balloon and message. Every field added here must
     * already be set by makeDialogLinearLayout.
     */
    private void setView() {
        
        //TextView
        alertLayout.addView(selectStamp);
        alertLayout.addView(stamp_1);
        alertLayout.addView(stamp_2);
        alertLayout.addView(stamp_3);
        alertLayout.addView(stamp_4);
        alertLayout.addView(stamp_5);
        alertLayout.addView(stamp_6); 
        alertLayout.addView(stamp_7);
        alertLayout.addView(stamp_8);
        alertLayout.addView(stamp_9);
        alertLayout.addView(stamp_10);
        //ころころ
        alertLayout.addView(selectKorokoroStamp);
        alertLayout.addView(korokoroStamp_1);
        alertLayout.addView(korokoroStamp_2);
        alertLayout.addView(korokoroStamp_3);
        alertLayout.addView(korokoroStamp_4);
        //フキダシ
        alertLayout.addView(selectBalloonStamp);
        alertLayout.addView(balloonStamp_1);
        alertLayout.addView(balloonStamp_2);
        alertLayout.addView(balloonStamp_3);
        //メッセージ
        alertLayout.addView(selectMessageStamp);
        alertLayout.addView(msgStamp_1);
        alertLayout.addView(msgStamp_2);
        alertLayout.addView(msgStamp_3);
        alertLayout.addView(msgStamp_4);
        alertLayout.addView(msgStamp_5);
    }
    
    /**
     * Creates all 22 rows and then the four headings; both must exist before the constructor calls
     * setImageDialogLine and setView.
     */
    private void makeDialogLinearLayout(){
        
        Log.d(TAG, "makeDialogLinearLayout is called.");
        
        stamp_1 = setDialogLine(stamp_1);
        stamp_2 = setDialogLine(stamp_2);
        stamp_3 = setDialogLine(stamp_3);
        stamp_4 = setDialogLine(stamp_4);
        stamp_5 = setDialogLine(stamp_5);
        stamp_6 = setDialogLine(stamp_6);
        stamp_7 = setDialogLine(stamp_7);
        stamp_8 = setDialogLine(stamp_8);
        stamp_9 = setDialogLine(stamp_9);
        stamp_10 = setDialogLine(stamp_10);
        //ころころ
        korokoroStamp_1 = setDialogLine(korokoroStamp_1);
        korokoroStamp_2 = setDialogLine(korokoroStamp_2);
        korokoroStamp_3 = setDialogLine(korokoroStamp_3);
        korokoroStamp_4 = setDialogLine(korokoroStamp_4);
        //フキダシ
        balloonStamp_1 = setDialogLine(balloonStamp_1);
        balloonStamp_2 = setDialogLine(balloonStamp_2);
        balloonStamp_3 = setDialogLine(balloonStamp_3);
        //メッセージ
        msgStamp_1 = setDialogLine(msgStamp_1);
        msgStamp_2 = setDialogLine(msgStamp_2);
        msgStamp_3 = setDialogLine(msgStamp_3);
        msgStamp_4 = setDialogLine(msgStamp_4);
        msgStamp_5 = setDialogLine(msgStamp_5);
        
        //TextViewを作る
        makeDialogTextView();
        
        Log.d(TAG, "makeDialogLinearLayout is end.");
    }
    
    /**
     * Dialog内のLinearLayoutを設定します。
     * @param ll
     */
    private LinearLayout setDialogLine(LinearLayout ll) {
        // Only the returned layout reaches the field; the incoming reference is overwritten at
        // once.
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(params);
        ll.setBaselineAligned(true);
        return ll;
    }
    
    /**
     * Dialog内のTextViewを設定します。
     */
    private void makeDialogTextView() {
        selectStamp = setDialogTextView(selectStamp, R.string.dialogStampMenuIndexStamp);
        selectKorokoroStamp = setDialogTextView(selectKorokoroStamp, R.string.dialogStampMenuIndexKorokoroStamp);
        selectBalloonStamp = setDialogTextView(selectBalloonStamp, R.string.dialogStampMenuIndexBalloonStamp);
        selectMessageStamp = setDialogTextView(selectMessageStamp, R.string.dialogStampMenuIndexMessageStamp);
    }
    
    /**
     * Dialog内の見出しTextViewを作成します。
     */
    private TextView setDialogTextView(TextView tv, int string_id) {
        tv = new TextView(context);
        // setWidth takes pixels and setTextSize(20) takes scaled pixels; Color.argb(255, 255, 255,
        // 255) is opaque white.
        tv.setWidth(300);
        tv.setText(string_id);
        tv.setTextSize(20);
        tv.setTextColor(Color.argb(255, 255, 255, 255));
        return tv;
    }
    
    /**
     * Dialog内のImageButtonを設定します。
     */
    private void setImageDialogLine() {
        
        Log.d(TAG, "setImageDialogLine is called.");
        
        // getImageButtonSize returns the largest intrinsic width or height over all buttons, and
        // every button is added at that size on both sides. Example: drawables of 64×48 and 72×60
        // give 72, so every cell is 72 by 72.
        int maxSize = getImageButtonSize();
        
        // Each ID used below must be a key of stampStyleMap, since get would return null and
        // addView rejects a null child.
        stamp_1.addView(stampStyleMap.get(3000), maxSize, maxSize);
        stamp_1.addView(stampStyleMap.get(3001), maxSize, maxSize);
        stamp_1.addView(stampStyleMap.get(3002), maxSize, maxSize);
        stamp_1.addView(stampStyleMap.get(3003), maxSize, maxSize);
        
        stamp_2.addView(stampStyleMap.get(3004), maxSize, maxSize);
        stamp_2.addView(stampStyleMap.get(3005), maxSize, maxSize);
        stamp_2.addView(stampStyleMap.get(3006), maxSize, maxSize);
        stamp_2.addView(stampStyleMap.get(3007), maxSize, maxSize);
        
        stamp_3.addView(stampStyleMap.get(3008), maxSize, maxSize);
        stamp_3.addView(stampStyleMap.get(3009), maxSize, maxSize);
        stamp_3.addView(stampStyleMap.get(3010), maxSize, maxSize);
        stamp_3.addView(stampStyleMap.get(3011), maxSize, maxSize);

        stamp_4.addView(stampStyleMap.get(3012), maxSize, maxSize);
        stamp_4.addView(stampStyleMap.get(3013), maxSize, maxSize);
        stamp_4.addView(stampStyleMap.get(3014), maxSize, maxSize);
        stamp_4.addView(stampStyleMap.get(3015), maxSize, maxSize);

        stamp_5.addView(stampStyleMap.get(3016), maxSize, maxSize);
        stamp_5.addView(stampStyleMap.get(3017), maxSize, maxSize);
        stamp_5.addView(stampStyleMap.get(3018), maxSize, maxSize);
        stamp_5.addView(stampStyleMap.get(3019), maxSize, maxSize);
        
        stamp_6.addView(stampStyleMap.get(3020), maxSize, maxSize);
        stamp_6.addView(stampStyleMap.get(3021), maxSize, maxSize);
        stamp_6.addView(stampStyleMap.get(3022), maxSize, maxSize);
        stamp_6.addView(stampStyleMap.get(3023), maxSize, maxSize);
        
        stamp_7.addView(stampStyleMap.get(3024), maxSize, maxSize);
        stamp_7.addView(stampStyleMap.get(3025), maxSize, maxSize);
        stamp_7.addView(stampStyleMap.get(3026), maxSize, maxSize);
        stamp_7.addView(stampStyleMap.get(3027), maxSize, maxSize);
        
        stamp_8.addView(stampStyleMap.get(3028), maxSize, maxSize);
        stamp_8.addView(stampStyleMap.get(3029), maxSize, maxSize);
        stamp_8.addView(stampStyleMap.get(3030), maxSize, maxSize);
        stamp_8.addView(stampStyleMap.get(3031), maxSize, maxSize);
        
        stamp_9.addView(stampStyleMap.get(3032), maxSize, maxSize);
        stamp_9.addView(stampStyleMap.get(3033), maxSize, maxSize);
        stamp_9.addView(stampStyleMap.get(3034), maxSize, maxSize);
        stamp_9.addView(stampStyleMap.get(3035), maxSize, maxSize);
        
        stamp_10.addView(stampStyleMap.get(3036), maxSize, maxSize);
        stamp_10.addView(stampStyleMap.get(3037), maxSize, maxSize);
        stamp_10.addView(stampStyleMap.get(3038), maxSize, maxSize);
        stamp_10.addView(stampStyleMap.get(3039), maxSize, maxSize);
        
        // ころころ
        korokoroStamp_1.addView(stampStyleMap.get(3100), maxSize, maxSize);
        korokoroStamp_1.addView(stampStyleMap.get(3101), maxSize, maxSize);
        korokoroStamp_1.addView(stampStyleMap.get(3102), maxSize, maxSize);
        korokoroStamp_1.addView(stampStyleMap.get(3103), maxSize, maxSize);

        korokoroStamp_2.addView(stampStyleMap.get(3104), maxSize, maxSize);
        korokoroStamp_2.addView(stampStyleMap.get(3105), maxSize, maxSize);
        korokoroStamp_2.addView(stampStyleMap.get(3106), maxSize, maxSize);
        korokoroStamp_2.addView(stampStyleMap.get(3107), maxSize, maxSize);

        korokoroStamp_3.addView(stampStyleMap.get(3108), maxSize, maxSize);
        korokoroStamp_3.addView(stampStyleMap.get(3109), maxSize, maxSize);
        korokoroStamp_3.addView(stampStyleMap.get(3110), maxSize, maxSize);
        korokoroStamp_3.addView(stampStyleMap.get(3111), maxSize, maxSize);

        korokoroStamp_4.addView(stampStyleMap.get(3112), maxSize, maxSize);
        korokoroStamp_4.addView(stampStyleMap.get(3113), maxSize, maxSize);
        korokoroStamp_4.addView(stampStyleMap.get(3114), maxSize, maxSize);
        korokoroStamp_4.addView(stampStyleMap.get(3115), maxSize, maxSize);
        
        // ふきだし
        balloonStamp_1.addView(stampStyleMap.get(3200), maxSize, maxSize);
        balloonStamp_1.addView(stampStyleMap.get(3201), maxSize, maxSize);
        balloonStamp_1.addView(stampStyleMap.get(3202), maxSize, maxSize);
        balloonStamp_1.addView(stampStyleMap.get(3203), maxSize, maxSize);

        balloonStamp_2.addView(stampStyleMap.get(3204), maxSize, maxSize);
        balloonStamp_2.addView(stampStyleMap.get(3205), maxSize, maxSize);
        balloonStamp_2.addView(stampStyleMap.get(3206), maxSize, maxSize);
        balloonStamp_2.addView(stampStyleMap.get(3207), maxSize, maxSize);

        balloonStamp_3.addView(stampStyleMap.get(3208), maxSize, maxSize);
        balloonStamp_3.addView(stampStyleMap.get(3209), maxSize, maxSize);
        balloonStamp_3.addView(stampStyleMap.get(3210), maxSize, maxSize);
        balloonStamp_3.addView(stampStyleMap.get(3211), maxSize, maxSize);
        
        // message
        msgStamp_1.addView(stampStyleMap.get(3300), maxSize, maxSize);
        msgStamp_1.addView(stampStyleMap.get(3301), maxSize, maxSize);
        msgStamp_1.addView(stampStyleMap.get(3302), maxSize, maxSize);
        msgStamp_1.addView(stampStyleMap.get(3303), maxSize, maxSize);

        msgStamp_2.addView(stampStyleMap.get(3304), maxSize, maxSize);
        msgStamp_2.addView(stampStyleMap.get(3305), maxSize, maxSize);
        msgStamp_2.addView(stampStyleMap.get(3306), maxSize, maxSize);
        msgStamp_2.addView(stampStyleMap.get(3307), maxSize, maxSize);

        msgStamp_3.addView(stampStyleMap.get(3308), maxSize, maxSize);
        msgStamp_3.addView(stampStyleMap.get(3309), maxSize, maxSize);
        msgStamp_3.addView(stampStyleMap.get(3310), maxSize, maxSize);
        msgStamp_3.addView(stampStyleMap.get(3311), maxSize, maxSize);

        msgStamp_4.addView(stampStyleMap.get(3312), maxSize, maxSize);
        msgStamp_4.addView(stampStyleMap.get(3313), maxSize, maxSize);
        msgStamp_4.addView(stampStyleMap.get(3314), maxSize, maxSize);
        msgStamp_4.addView(stampStyleMap.get(3315), maxSize, maxSize);

        msgStamp_5.addView(stampStyleMap.get(3316), maxSize, maxSize);
        msgStamp_5.addView(stampStyleMap.get(3317), maxSize, maxSize);
        msgStamp_5.addView(stampStyleMap.get(3318), maxSize, maxSize);
        msgStamp_5.addView(stampStyleMap.get(3319), maxSize, maxSize);

    }
    
    //イベントリスナーを設定します。
    private void setEventListener(HashMap<Integer, ImageButton> stampStyleMap) {
        Log.d(TAG, "stampStyleMap.values()" + stampStyleMap.values());
        Log.d(TAG, "this" + this);
        // Every button in the map gets this listener, including any key that is not placed in a
        // row.
        for (ImageButton ib : stampStyleMap.values()) {
            ib.setOnClickListener(this);
        }
    }

    // イベントリスナーのonClickメソッドのオーバーライド
    @Override
    public void onClick(View v) {
        // The tag must be an Integer holding the button's style ID. Another type fails the cast
        // with ClassCastException, and a null tag fails when it is unboxed for stampImage_onClick.
        Log.d(TAG, "(Integer)v.getTag()" + (Integer)v.getTag());
        stampImage_onClick((ImageButton)v, (Integer)v.getTag());
    }
    
    //Imagebuttonのサイズを取得します。
    private int getImageButtonSize(){
        // Starts at zero, so an empty map yields 0. Each button must have a drawable, or
        // getDrawable() returns null and the call fails.
        int maxSize = 0;
        for (ImageButton ib : stampStyleMap.values()) {
            int width = ib.getDrawable().getIntrinsicWidth();
            int height = ib.getDrawable().getIntrinsicHeight();
            
            if(maxSize < width) maxSize = width;
            if(maxSize < height) maxSize = height;
        }
        
        return maxSize;
    }
}

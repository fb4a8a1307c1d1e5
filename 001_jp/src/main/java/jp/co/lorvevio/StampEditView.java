/*
 * Lets the user place, move and resize one stamp at a time over other content, and commits each
 * finished stamp through a listener. setStyle must run first: it decodes the frame and handle
 * bitmaps, hands them to the Stamps object, and re-arms first placement. On each touch-down, the
 * first touch places the stamp. Later touches are hit-tested against the stamp's four corners to
 * pick scale, move or write mode, and move and up events are forwarded to the matching Stamps
 * calls. A touch outside both the handle and the stamp commits the current stamp via the listener
 * and starts a new one at that point.
 */
package jp.co.lorvevio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.lorvevio.android.rakugaki.style.Stamps;
import jp.co.lorvevio.android.rakugaki.style.Style;
import jp.co.lorvevio.util.Log;

public class StampEditView extends View{
    private static final String TAG = StampEditView.class.getSimpleName();
    private Bitmap stampFrame;
    private Bitmap handle;
    /**
     * Used as half-extents of the handle hit box around the bottom-right corner, so the box is
     * twice the handle bitmap's size in each direction.
     */
    private float mHandleWidth;
    private float mHandleHeight;
    /**
     * These values double as judgeTouchArea's return codes, which is why callByActionDown can
     * assign the hit-test result straight to mMode.
     */
    private static final int MODE_SCALE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_WRITE = 2;
    private int mMode = MODE_WRITE;
    private Stamps mStyle;
    /**
     * Stays true until the first touch-down after setStyle; while true, onDraw draws nothing and
     * drawStampOnMainEditView skips the listener.
     */
    private boolean mIsFirst = true;
    public OnFinishStampEditListner mOnFinishListner = null;

    public StampEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * スタンプ描画終了時のイベントを処理するリスナー<br>
     * OnClickListnerみたいな感じ
     */
    public interface OnFinishStampEditListner{
        void onFinishStampEdit(Style stamp);
    }

    public void setOnFinishStampEditListner(
            OnFinishStampEditListner onFinishStampEditListner){
        Log.d(TAG, "setStyle(Style style) start.");
        mOnFinishListner = onFinishStampEditListner;
        Log.d(TAG, "setStyle(Style style) stop.");
    }
    
    /**
     * 選択したスタンプを元にビットマップ等を読み込んでセット<br>
     * 前のビットマップはここで、最後のものはcleanupでリサイクル
     * @param style Stampsクラスのインスタンス
     */
    public void setStyle(Stamps style){
        Log.d(TAG, "setStyle(Style style) start.");
        Resources r = this.getContext().getResources();
        // Each call decodes new frame and handle bitmaps and recycles the previous pair, which no
        // stamp draws any more; cleanUpBitmap recycles the latest pair.
        if(stampFrame != null){
            cleanUpBitmap();
        }
        stampFrame = BitmapFactory.decodeResource(r, R.drawable.stamp_waku);
        handle = BitmapFactory.decodeResource(r, R.drawable.stamp_handle);
        mHandleWidth = handle.getWidth();
        mHandleHeight = handle.getHeight();
        mStyle = style;
        mStyle.setStampFrameBitmap(stampFrame);
        mStyle.setHndle(handle);
        // Re-arming here makes the next touch-down place the new stamp instead of hit-testing it.
        mIsFirst = true;
        Log.d(TAG, "setStyle(Style style) stop.");
    }
    
    /**
     * 詳細は各メソッド内のコメントを参照してください
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent() start.");
        final float x = event.getX();
        final float y = event.getY();
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "onTouchEvent() ACTION_DOWN start");
            callByActionDown(x, y);
            Log.d(TAG, "onTouchEvent() ACTION_DOWN stop");
            break;
        case MotionEvent.ACTION_MOVE:
            Log.d(TAG, "onTouchEvent() ACTION_MOVE start");
            callByActionMove(x, y);
            Log.d(TAG, "onTouchEvent() ACTION_MOVE stop");
            break;
        case MotionEvent.ACTION_UP:
            Log.d(TAG, "onTouchEvent() ACTION_UP");
            callByActionUp(x, y);
            break;
        }
        // Redraws after every event, including actions not handled above. Returning true keeps the
        // view receiving the MOVE and UP events of the gesture.
        invalidate();
        Log.d(TAG, "onTouchEvent() stop.");
        return true;
    }
    
    /**
     * タッチした場所を判定。<br>
     * 左上の点からの各辺のベクトルへの射影の比率を算出する事により、ハンドルあるいはスタンプをタッチしたかどうかを判定。
     * @param x 現在のX座標
     * @param y 現在のY座標
     * @return タッチしたエリアを示す数値
     * 0:ハンドルにタッチ　1:スタンプにタッチ 2:その他にタッチ
     */
    private int judgeTouchArea(final float x, final float y){
        int result = 0;
        float[] lt = mStyle.getLeftAndTopPoint();
        float[] rt = mStyle.getRightAndTopPoint();
        float[] rb = mStyle.getRightAndBottomPoint();
        float[] lb = mStyle.getLeftAndBottomPoint();
        PointF ab = new PointF();
        PointF ad = new PointF();
        PointF ap = new PointF();
        
        /*
         * 左上の点から各角とタッチ座標へのベクトルを計算
         */
        ab.x = rt[0] - lt[0];
        ab.y = rt[1] - lt[1];
        ad.x = lb[0] - lt[0];
        ad.y = lb[1] - lt[1];
        ap.x = x - lt[0];
        ap.y = y - lt[1];
        // Each ratio is a dot product over a squared edge length: the touch's projection along an
        // edge as a fraction of that edge. For corners lt (0,0), rt (100,0), lb (0,50) and a touch
        // at (25,40): abap/abab = 2500/10000 = 0.25 and adap/adad = 2000/2500 = 0.8, both within
        // 0..1, so the touch is inside.
        float abap = ab.x * ap.x + ab.y * ap.y;
        float abab = ab.x * ab.x + ab.y * ab.y;
        float adap = ad.x * ap.x + ad.y * ap.y;
        // If an edge has zero length, the division gives NaN or infinity, which fails
        // isTouchStamp's range test, so the touch counts as write.
        float adad = ad.x * ad.x + ad.y * ad.y;
        
        /*
         * タッチされた点が、変形ハンドルのところで
         * あればresultを0に変更
         * スタンプの範囲内だったら1に、それ以外
         * は2にする。
         */
        if(isTouchHandle(x, y, rb)){
            result = MODE_SCALE;
        }else if(isTouchStamp(abap / abab, adap / adad)){
            result = MODE_MOVE;
        }else{
            result = MODE_WRITE;
        }
        
        return result;
    }
    
    /**
     * アクションダウン時の処理<br>
     * まだ描画をしていない場合、モードを移動に設定して描画を開始して終了<br>
     * 描画をしている場合は、タップした場所によって処理を変える<br>
     * 変形ハンドルの場合は変形し、スタンプの中の場合は移動し、それ以外は確定して新規描画
     * @param x 現在のX座標
     * @param y 現在のY座標
     */
    private void callByActionDown(final float x, final float y){
        // Without a style every touch is ignored; mMode starts as MODE_WRITE, in which MOVE and UP
        // do nothing, and only a DOWN with a style changes it.
        if(mStyle != null){
            if(mIsFirst){
                // The first touch places the stamp at the finger and enters move mode, so the same
                // drag moves it at once.
                mStyle.drawStampFirst(x, y);
                mIsFirst = false;
                mMode = MODE_MOVE;
            }else{
                int judge = judgeTouchArea(x, y);
                mMode = judge;
                if(judge == MODE_SCALE){
                    mStyle.strokeStartMutate(x, y);
                    Log.d(TAG, "ACTION_DOWN　拡縮します");
                }else if(judge == MODE_MOVE){
                    mStyle.strokeStart(x, y);
                    Log.d(TAG, "ACTION_DOWN　移動します");
                }else{
                    //現在のスタンプを確定してから新規描画
                    drawStampOnMainEditView();
                    mStyle.drawStampFirst(x, y);
                    Log.d(TAG, "ACTION_DOWN　書き込みします");
                }
            }
        }
    }
    
    /**
     * ACTION_MOVEのとき、mModeに応じて拡縮もしくは移動操作を実施。
     * @param x 現在のX座標
     * @param y 現在のY座標
     */
    private void callByActionMove(final float x, final float y){
        if(mMode == MODE_SCALE){
            mStyle.strokeMutate(x, y);
        }else if(mMode == MODE_MOVE){
            mStyle.stroke(x, y);
        }
    }
    
    /**
     * ACTION_UPのとき、mModeに応じて拡縮もしくは移動操作を終了する
     * @param x 現在のX座標
     * @param y 現在のY座標
     */
    private void callByActionUp(final float x, final float y){
        if(mMode == MODE_SCALE){
            mStyle.strokeUpMutate(x, y);
        }else if(mMode == MODE_MOVE){
            mStyle.strokeUp(x, y);
        }
    }
    
    @Override
    public void onDraw(Canvas c) {
        Log.d(TAG, "onDraw() start.");
        // mIsFirst only turns false in a touch-down that had a style, so mStyle is non-null
        // whenever this draws.
        if(!mIsFirst){
            mStyle.drawBitmapOnCanvasForStamp(c);
        }
        Log.d(TAG, "onDraw() stop.");
    }
    
    
    /**
     * 変形ハンドルにタッチしているかどうかの判定
     * @param x 現在のX座標
     * @param y 現在のY座標
     * @param rb 右下の点の座標
     * @return ハンドルにタッチしていればtrue
     */
    private boolean isTouchHandle(final float x, final float y, float[] rb){
        boolean result = false;
        // Bounds are strict. With rb at (200,150) and a 40x40 handle, a hit needs 160 < x < 240
        // and 110 < y < 190.
        if(rb[0] - mHandleWidth < x && x < rb[0] + mHandleWidth
                && rb[1] - mHandleHeight < y && y < rb[1] + mHandleHeight){
            result = true;
        }
        return result;
    }
    
    /**
     * スタンプにタッチしているかどうかの判定
     * @param abap 上辺方向への射影の比率
     * @param adap 左辺方向への射影の比率
     * @return スタンプにタッチしていればtrue
     */
    private boolean isTouchStamp(final float abap, final float adap){
        boolean result = false;
        // Bounds are inclusive, so a touch exactly on an edge counts as inside the stamp.
        if(0 <= abap && abap <= 1 && 0 <= adap && adap <= 1){
            result = true;
        }
        return result;
        
    }
    
    /**
     * スタンプの現在の描画状況をビットマップに追加。コールバックを呼び出して現在の描画を停止<br>
     * コールバック内で追加されたスタンプ情報が現在の描画状況をもとに上書きされ、ビットマップがMainEditViewに追加される<br>
     *
     */
    public void drawStampOnMainEditView(){
        Log.d(TAG, "drawStampOnMainEditView() start.");
        // Does nothing before the first placement or with no listener. The listener receives the
        // live Stamps object itself.
        if(!mIsFirst && mOnFinishListner != null){
            mOnFinishListner.onFinishStampEdit(mStyle);
        }
        Log.d(TAG, "drawStampOnMainEditView() stop.");
    }

    /**
     * リサイクルする
     */
    public void cleanUpBitmap(){
        Log.d(TAG, "cleanUpBitmap() start.");
        // Requires that setStyle has run, since both fields must be non-null. The fields still
        // refer to the recycled bitmaps afterward until the next setStyle replaces them.
        stampFrame.recycle();
        handle.recycle();
        Log.d(TAG, "cleanUpBitmap() stop.");
    }
}

/*
 * Shows a pen stroke only while it is being drawn, then hands the finished stroke to a listener so
 * another view can commit it. mIsFirst is true when no stroke is in progress. ACTION_DOWN clears
 * it so onDraw paints the Style, and ACTION_UP fires the listener and sets it back, which hides
 * the preview. setStyle must be called before the first touch, because touch handling uses mStyle
 * directly.
 */
package jp.co.lorvevio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.lorvevio.android.rakugaki.style.DrawLinesBase;
import jp.co.lorvevio.android.rakugaki.style.Style;
import jp.co.lorvevio.util.Log;

/**
 * ペンで描いている途中の線を画面に表示させることに特化したViewクラスです。
 */
public class PenEditView extends View {
	
	private static final String TAG = PenEditView.class.getSimpleName();

	private DrawLinesBase mStyle;

	/**
	 * This is true while no stroke is in progress, and onDraw and drawPenOnMainEditView act only
	 * when it is false.
	 */
	private boolean mIsFirst = true;

	/**
	 * If this stays null, strokes are shown while being drawn but are not passed on.
	 */
	public OnDrawPenEditListner mOnDrawListner = null;

	/**
	 * コンストラクタです。XMLからViewが生成されるとき、必ずこのコンストラクタが呼び出されます。
	 * 
	 * @see View（ViewConstructor）
	 * 
	 * @param context
	 *            コンテキスト。
	 * @param attrs
	 *            AttributeSet.XMLに直接記述された値を取得できます。
	 */
	public PenEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ペンで描き終えたときに通知するリスナーを設定します。
	 */
	public void setOnDrawPenEditListner(OnDrawPenEditListner listener) {
		Log.d(TAG, "setStyle(Style style) start.");
		mOnDrawListner = listener;
		Log.d(TAG, "setStyle(Style style) stop.");
	}
	
	/**
	 * 基本Styleから各種Styleを変更します。
	 * 
	 * @param strokeStyle Styleクラス
	 */
	public void setStyle(DrawLinesBase strokeStyle) {
		Log.d(TAG, "setStyle(Style style) start.");
		this.mStyle = strokeStyle;
		// Resetting the flag keeps the new Style from being drawn until the next ACTION_DOWN
		// starts a stroke with it.
		mIsFirst = true;
		Log.d(TAG, "setStyle(Style style) stop.");
	}

	/**
	 * タッチを検知した際に調べる処理です。<br>
	 * 指でタッチされた箇所について処理を加えます。<br>
	 * ACTION_DOWN 画面に触れたときの処理です。<br>
	 * ACTION_MOVE 画面にタッチしたときにドラッグを行っている間の処理です。<br>
	 * ACTION_UP 画面から指を離したときの処理です。<br>設定されたStyleに従う処理を実行します。 <br>
	 * その後、invalidateメソッドでonDrawメソッド（onDrawイベント）を呼び出します
	 * 
	 * @see android.view.View.onDraw
	 * 
	 * @param event MotionEvent
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("Surface", "onTouchEvent() start.");

		// タッチした座標値を取得。
		float x = event.getX();
		float y = event.getY();

		// タッチイベントによる処理の振りわけ。
		switch (event.getAction()) {
		// タッチされたときの処理
		case MotionEvent.ACTION_DOWN:
			Log.d("Surface", "onTouchEvent() ACTION_DOWN");

			mIsFirst = false;
			mStyle.strokeStart(x, y);
			break;
		// 実際にタッチの位置を移動させたときの処理です。
		case MotionEvent.ACTION_MOVE:
			Log.d("Surface", "onTouchEvent() ACTION_MOVE");

			mStyle.stroke(x, y);
			break;
		// 指を離したときの処理です。
		case MotionEvent.ACTION_UP:
			Log.d("Surface", "onTouchEvent() ACTION_UP");

			mStyle.strokeUp(x, y);

			// The listener must be called before mIsFirst returns to true, because
			// drawPenOnMainEditView does nothing when the flag is true.
			drawPenOnMainEditView();

			mIsFirst = true;
			break;
		default:
			break;
		}

		// onDrawイベントに飛ぶ（再描画のinvalidate）。
		this.invalidate();

		Log.d("Surface", "onTouchEvent() end.");
		return true;
	}

	/**
	 * Viewクラスに自動的に実装されている描画イベントです。
	 * 
	 * @param c Sketch
	 */
	@Override
	public void onDraw(Canvas c) {

		Log.d(TAG, "onDraw() start.");

		// 描画中のときだけスタイルを描画する。
		if (!mIsFirst) {
			// The in-progress line is painted straight onto the view's canvas, so nothing is drawn
			// between strokes.
			mStyle.drawBitmapOnCanvas(c);
		}

		Log.d(TAG, "onDraw() stop.");
	}

	/**
	 * ペンで描いたスケッチをリスナー経由で編集bitmapに反映させます。
	 */
	public void drawPenOnMainEditView() {
		Log.d(TAG, "drawStampOnMainEditView() start.");

		if (!mIsFirst) {
			if (mOnDrawListner != null) {
				// The listener receives this view's own Style object, not a copy.
				mOnDrawListner.onDrawPenEdit(mStyle);
			}
		}
		Log.d(TAG, "drawStampOnMainEditView() stop.");
	}

	/**
	 * ペンの描画完了を通知するリスナーです。
	 */
	public interface OnDrawPenEditListner {
		/**
		 * ペンで描いた絵を、編集viewの現在生成しているbitmapにセットするメソッドです。
		 */
		void onDrawPenEdit(Style style);
	}
}

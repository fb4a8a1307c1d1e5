/*
 * Holds the committed drawing in one ARGB_8888 bitmap and shows it in onDraw. Strokes arrive from
 * this view's own touches, which are passed to the current Style, or arrive already finished
 * through drawStamp and drawPen. Each completed stroke is painted into the edit bitmap and then
 * recorded by stackBitmap. The UndoSet keeps a base bitmap plus clones of up to ten later Styles,
 * so undo rebuilds the picture by copying the base and replaying all but the newest Style.
 * initialize must run before any drawing or undo, and a Style must be set before touches or color
 * calls, because those paths use mUndoSet and mStyle directly.
 */
package jp.co.lorvevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.lorvevio.android.rakugaki.style.Style;
import jp.co.lorvevio.common.Utility;
import jp.co.lorvevio.util.Log;

/**
 * ユーザーの描いた絵をCanvasに表示させる基盤となるViewです。
 */
public class MainEditView extends View {
	
	/** ログ用のタグ名を定義します。 */
	private static final String TAG = MainEditView.class.getSimpleName();
	
	/** 編集における最大Undo数を定義します。 */
	private static final int UNDONUMBER = 10;

	/** 実際に編集が行われるBitmapです。 */
	private Bitmap mEditBitmap;

	/** 編集が行われるcanvasです。 */
	private Canvas mEditBitmapCanvas;

	/** ユーザが描いたスケッチを削除機能を実装を補助するクラスです。 */
	private UndoSet mUndoSet;
	
	// 編集未保存フラグ
	private boolean mHasUnsavedOperation = false;
	
	// Style更新フラグ
	private boolean mChangeFirstBitmap = false;

	/** Styleを規定するクラスです。 */
	private Style mStyle;

	// Bitmapの幅。
	private int mImageWidth;

	// Bitmapの高さ。
	private int mImageHeight;

	// 色。Styleを変更しても新しいStyleに引き継ぐ（未設定なら白）。
	private int mColor = Color.argb(255, 255, 255, 255);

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
	public MainEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Viewのサイズを基に編集に用いるimageBitmapを生成します。
	 * 
	 * @param width 幅
	 * @param height 高さ
	 */
	public void initialize(int width, int height) {
		// Width and height are kept because createEditBitmap reuses them whenever the bitmap is
		// recreated, for example after clearBitmap. Both must be positive for Bitmap.createBitmap.
		this.mImageWidth = width;
		this.mImageHeight = height;
		initialization();
	}

	/**
	 * 編集に用いる各種変数を初期化します。
	 */
	public void initialization() {
		// 透明のBitmapを生成。
		createEditBitmap();
		// Undo処理用変数
		mUndoSet = new UndoSet();
		// On a fresh UndoSet the list is empty and there is no base bitmap yet. This call
		// therefore only stores a copy of the current edit bitmap as the undo base, and the style
		// argument is not used.
		stackBitmap(mStyle);
	}

	/**
	 * 基本Styleから各種Styleを変更します。
	 * 
	 * @param strokeStyle Styleクラス
	 */
	public void setStyle(Style strokeStyle) {
		mStyle = strokeStyle;
		strokeStyle.setColor(mColor);
	}

	/**
	 * 編集用となるBitmapを生成します。
	 */
	private void createEditBitmap() {
		// もし、imageBitmapがnullだったら、新しく生成する
		if (Utility.isNull(mEditBitmap) || mEditBitmap.isRecycled()) {
			// The bitmap is recreated only when it is missing or recycled, so the drawing survives
			// repeated calls. After clearBitmap recycles and nulls it, this yields a fully
			// transparent bitmap of the stored size.
			mEditBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight,
					Bitmap.Config.ARGB_8888);
		}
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
		Log.d(TAG, "onTouchEvent() start.");

		// タッチした座標値を取得。
		float x = event.getX();
		float y = event.getY();

		// bitmapがnullの場合は、新しく生成。
		createEditBitmap();

		// 編集用キャンバスを生成。
		mEditBitmapCanvas = new Canvas(mEditBitmap);
		// A new Canvas is wrapped around the edit bitmap on every event, because undo or
		// clearBitmap may have replaced the bitmap object since the last event.
		mEditBitmapCanvas.setBitmap(mEditBitmap);

		// タッチイベントによる処理の振りわけ。
		switch (event.getAction()) {
		// タッチされたときの処理
		case MotionEvent.ACTION_DOWN:
			Log.d("Surface", "drawSimpleLines() ACTION_DOWN");

			// Each touch phase is fed to the current Style. The Style's drawing is then painted
			// into the edit bitmap after the switch on every event, not only on ACTION_UP.
			mStyle.strokeStart(x, y);
			break;
		// 実際にタッチの位置を移動させたときの処理です。
		case MotionEvent.ACTION_MOVE:
			Log.d("Surface", "drawSimpleLines() ACTION_MOVE");

			mStyle.stroke(x, y);
			break;
		// 指を離したときの処理です。
		case MotionEvent.ACTION_UP:
			Log.d("Surface", "drawSimpleLines() ACTION_UP");

			// Once the stroke ends it is recorded for undo, and UndoSet stores a clone of the
			// Style.
			mStyle.strokeUp(x, y);

			// Undoリストに変更を加える
			stackBitmap(mStyle);
			break;
		}

		// スタイルの描画内容を編集用Bitmapに反映する。
		mStyle.drawBitmapOnCanvas(mEditBitmapCanvas);

		Log.d(TAG, "style.drawBitmapOnCanvas start");

		// onDrawイベントに飛ぶ（再描画のinvalidate）。
		invalidate();

		// Returning true keeps this view as the target of the rest of the gesture, so MOVE and UP
		// events follow the DOWN.
		Log.d(TAG, "onTouchEvent() end.");
		// 以降のタッチイベントも受け取るためtrueを返す。
		return true;
	}

	/**
	 * スタンプを編集用Bitmapに描画し、Undo履歴に追加します。
	 * 
	 * @param style Styleクラス。
	 */
	public void drawStamp(Style style) {

		Log.d(TAG, "drawStamp start");

		// bitmapがnullの場合は、新しく生成。
		createEditBitmap();

		// 編集用キャンバスを生成。
		mEditBitmapCanvas = new Canvas(mEditBitmap);
		// The stamp is painted before stackBitmap runs. If the list already holds ten entries, the
		// oldest is folded into the undo base before this one is appended.
		mEditBitmapCanvas.setBitmap(mEditBitmap);

		// 編集用bitmapに編集
		style.drawBitmapOnCanvas(mEditBitmapCanvas);

		// 編集用bitmapに書き込む
		stackBitmap(style);

		invalidate();

		Log.d(TAG, "drawStamp end.");
	}

	/**
	 * ペンで描いた内容を編集用Bitmapに描画し、Undo履歴に追加します。
	 * 
	 * @param style Styleクラス。
	 */
	public void drawPen(Style style) {
		Log.d(TAG, "drawKorokoro start");

		// bitmapがnullの場合は、新しく生成。
		createEditBitmap();

		// 編集用キャンバスを生成。
		mEditBitmapCanvas = new Canvas(mEditBitmap);
		// This follows the same order as drawStamp: the finished pen Style is painted into the
		// edit bitmap, recorded, and then the view is redrawn.
		mEditBitmapCanvas.setBitmap(mEditBitmap);

		// 編集用bitmapに編集
		style.drawBitmapOnCanvas(mEditBitmapCanvas);

		// 編集用bitmapに書き込む
		stackBitmap(style);

		// onDrawイベントに飛ぶ（再描画のinvalidate）。
		invalidate();

		Log.d(TAG, "drawKorokoro end.");
	}

	/**
	 * Viewクラスに自動的に実装されている描画イベントです。
	 * 
	 * @param c Sketch
	 */
	@Override
	public void onDraw(Canvas c) {
		// Calling createEditBitmap here means a frame arriving after recycleBitmap draws a blank
		// bitmap instead of a recycled or null one.
		Log.d(TAG, "onDrawが呼ばれました");

		// bitmapがnullの場合は、新しく生成。
		createEditBitmap();

		// 編集用Bitmapを描画
		c.drawBitmap(mEditBitmap, 0f, 0f, null);
	}

	/**
	 * bitmapの履歴を保存するメソッドです。
	 * 
	 * @param style
	 */
	private void stackBitmap(Style style) {
		// With ten Styles stored, an eleventh is handled as follows. The base is copied, the
		// oldest Style (index 0) is painted onto the copy, and the result is stored as the new
		// base. Then index 0 is dropped and the newest is appended, so the list stays at ten and
		// the oldest stroke can no longer be undone.
		Log.d(TAG, "stackBitmap() start.");

		// もしもスタックの数が上限に達していたら

		if (mUndoSet.getStyleList().size() == UNDONUMBER) {
			// The copy is needed because the current base is recycled on the next line.
			Bitmap newBase = mUndoSet.getBitmap().copy(Bitmap.Config.ARGB_8888,
					true);

			mUndoSet.recycleBitmap();

			Canvas canvas = new Canvas(newBase);
			canvas.setBitmap(newBase);

			final Style deleteStyte = mUndoSet.getStyleList().get(0);

			deleteStyte.drawBitmapOnCanvas(canvas);

			// アンドゥ用Bitmapにセット
			mUndoSet.setBitmap(newBase);

			// アンドゥ用Listにセット
			mUndoSet.setStyle(style);

			// This is set once the base has absorbed a stroke, so undoing every listed Style no
			// longer clears the unsaved flag.
			mChangeFirstBitmap = true;

			// newBase can be recycled here because setBitmap stored its own copy.
			newBase.recycle();
			System.gc();
		} else {
			// 基準のbitmapが無かったらセットし、あったらリストにセットする。
			if (mUndoSet.getBitmap() == null) {
				// アンドゥ用Bitmapにセット
				mUndoSet.setBitmap(mEditBitmap);
			} else {
				// アンドゥ用Listにセット
				mUndoSet.setStyle(style);
			}
		}

		// Only a recorded Style marks the drawing as unsaved. A call that merely sets the base
		// leaves the flag as it was.
		if (mUndoSet.getStyleList().size() > 0) {
			mHasUnsavedOperation = true;
		}

		Log.d(TAG, "stackBitmap() end.");
	}

	/**
	 * 編集のUndoをリストを前にずらして編集後のbitmap情報から再編成するメソッドです。
	 */
	public void undo() {
		Log.d(TAG, "undo() start.");

		// undoする履歴があったら
		if (mUndoSet.getStyleList().size() != 0) {

			// Undo replays from the base rather than erasing. For example, with three Styles
			// stored, the base is copied, Styles 0 and 1 are painted on the copy, and Style 2 is
			// cleared and removed.
			mEditBitmap = mUndoSet.getBitmap().copy(Bitmap.Config.ARGB_8888,
					true);

			// スタイルリストの合計数-1の回数まわす
			for (int i = 0; i < mUndoSet.getStyleList().size() - 1; i++) {
				mEditBitmapCanvas = new Canvas(mEditBitmap);
				mEditBitmapCanvas.setBitmap(mEditBitmap);

				Style style = mUndoSet.getStyleList().get(i);

				style.drawBitmapOnCanvas(mEditBitmapCanvas);
			}

			// 数の多いスタイルリスト（最後に来たのがIndex最後にあるので）
			Style clearStyle = mUndoSet.getStyleList().get(
					mUndoSet.getStyleList().size() - 1);

			clearStyle.clearBitmap();
			// 最後の要素を削除
			mUndoSet.getStyleList().remove(mUndoSet.getStyleList().size() - 1);

			// 画面に再描画される。
			invalidate();
		}
		
		// 編集フラグの制御
		if(mUndoSet.getStyleList().size() == 0 && mChangeFirstBitmap == false ){
			// The flag is cleared only when no recorded Style remains and no stroke was ever
			// folded into the base.
			this.mHasUnsavedOperation = false;
		}

		Log.d(TAG, "undo() end.");
	}

	/**
	 * 全編集bitmapを空にします。 同時にundo処理もリセットし、編集していなかった初期状態まで戻します。
	 */
	public void clearBitmap() {
		Log.d(TAG, "clearBitmap() start.");

		// Bitmapをrecycle()して、メモリを解放する。
		recycleBitmap();
		
		this.mHasUnsavedOperation = false;
		// The new base is blank again, so undoing every later stroke leaves nothing unsaved.
		mChangeFirstBitmap = false;

		// 再度透明のBitmapを生成。
		createEditBitmap();

		// 再描画させる。
		invalidate();

		// undoSetの初期化
		initializeUndoSet();
		// The blank bitmap becomes the new undo base, so later undos rebuild from an empty
		// picture.
		mUndoSet.setBitmap(mEditBitmap);
		Log.d(TAG, "clearBitmap() end.");

	}

	/**
	 * メモリ圧縮の際に要注意のrecycle()メソッドです。
	 */
	public void recycleBitmap() {
		// mEditBitmap must be non-null here. Afterwards getEditBitmap returns null until a drawing
		// call or onDraw recreates the bitmap.
		Log.d(TAG, "recycleBitmap() start.");

		// Viewに書き込まれているbitmapをrecycleし、メモリを解放する。
		mEditBitmap.recycle();

		// bitmapをnullにする。
		mEditBitmap = null;

	}

	/**
	 * Undo処理をリセットします。
	 */
	public void initializeUndoSet() {

		// Only an UndoSet that already has a base is recycled and replaced. clearBitmap then sets
		// the new base itself.
		if (mUndoSet.getBitmap() != null) {
			mUndoSet.recycleBitmap();
			mUndoSet = new UndoSet();
		}

	}

	/**
	 * Styleクラスにセットされたと結びつけて、paintColorをセットします。
	 * 
	 * @param paintColor paintColor
	 */
	public void setPaintColor(int paintColor) {
		mColor = paintColor;
		// A Style must already be set. The color is also kept in mColor so that the next setStyle
		// carries it over.
		mStyle.setColor(paintColor);
	}

	/**
	 * 設定されたStyleクラスから色情報を返します。
	 * 
	 * @return 色情報
	 */
	public int getPaintColor() {
		// This reads the color from the Style, which matches mColor because both setStyle and
		// setPaintColor copy mColor into it.
		return mStyle.getColor();
	}

	/**
	 * 現在の編集bitmapを返します。
	 * 
	 * @return 編集bitmap
	 */
	public Bitmap getEditBitmap() {
		return mEditBitmap;
	}

	/**
	 * 未保存の変更点があるか
	 * 
	 * @return hasUnsavedOperation
	 */
	public boolean hasUnsavedOperation() {
		return mHasUnsavedOperation;
	}

	/**
	 * 未保存有かどうかのフラグを代替えします。
	 * 
	 * @param flag 未保存かどうかのフラグ
	 */
	public void setHasUnsavedOperationFlag(boolean flag) {
		// This overrides the value that stackBitmap, undo and clearBitmap otherwise maintain.
		this.mHasUnsavedOperation = flag;
	}

	/**
	 * Undoセットのクラスです。
	 */
	public static class UndoSet {

		/** ユーザが描いたスケッチを保存するための変数です。 */
		private Bitmap mUndoBitmap = null;

		/** ユーザが一筆入れるごとにそのStyle情報を保持するリストです。UNDONUMBER数だけを保持する。 */
		private ArrayList<Style> mStyleList = new ArrayList<Style>();

		/**
		 * セッターメソッドです。UndoするためのBitmapを設定します。
		 * 
		 * @param bitmap bitmap
		 */
		public void setBitmap(Bitmap bitmap) {
			// A copy is stored, so later drawing on the edit bitmap leaves the undo base
			// unchanged, and recycleBitmap frees only this copy.
			mUndoBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		/**
		 * セッターメソッドです。UndoするためのStyle情報を追加します。
		 * 
		 * @param style Styleクラス
		 */
		public void setStyle(Style style) {
			// 最大数まで入っていた場合、一番古いものを削除する。
			if (mStyleList.size() == UNDONUMBER) {
				mStyleList.remove(0);
			}
			try {
				// The list holds clones rather than the caller's Style. If cloning fails, the
				// exception is printed, the stroke is not recorded and the list does not grow.
				mStyleList.add(style.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Undo用のBitmapを取得します。
		 * 
		 * @return Undo用のBitmap
		 */
		public Bitmap getBitmap() {
			return mUndoBitmap;
		}

		/**
		 * 全Undoリストを取得します。
		 * 
		 * @return Undo用のStyle
		 */
		public ArrayList<Style> getStyleList() {
			// The live list is returned, so undo removes entries from it directly.
			return mStyleList;
		}

		/**
		 * Undo用Bitmapのメモリを開放します。
		 */
		public void recycleBitmap() {
			// The base must not be used again until setBitmap stores a new copy. MainEditView
			// either does this right after each call or discards the UndoSet.
			mUndoBitmap.recycle();
			System.gc();
		}
	}
}

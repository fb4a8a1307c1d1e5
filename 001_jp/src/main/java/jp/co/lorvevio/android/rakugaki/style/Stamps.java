/*
 * Places one bitmap stamp on a canvas and lets the user drag, rotate and resize it, keeping the
 * whole placement in a single Matrix that the draw methods apply. drawStampFirst must run first,
 * because it builds the RegulatePoint helper that every later touch method reads and writes. A
 * move gesture runs strokeStart, stroke and strokeUp and shifts only the matrix translation by
 * finger deltas. A handle gesture runs strokeStartMutate, strokeMutate and strokeUpMutate and
 * derives rotation and scale from the finger's angle and distance to the stamp's center. Rotation
 * and scale are kept in mRotate and mPer so each rebuild of the matrix reapplies them, and the
 * corners mapped through the matrix give the handle position and the corner getters.
 */
package jp.co.lorvevio.android.rakugaki.style;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

public class Stamps implements Style, Cloneable {

	public static String TAG = "Stamps";

	//	ライン描画したいときのPaint
	private Paint mPaint = new Paint();
	//  スタンプなのでMatrixが必要
	private Matrix mMatrix;

	//	描画選択しているスタンプ
	private Bitmap mStamp;
	/** スタンプの枠 */
	private Bitmap mScaledWaku;
	//	ハンドル画像
	private Bitmap mHandle;

	//	MutatePointで使用
//	現在の角度
	private float mNowAngle;
	//	もとの角度
	private float mComAngle;
	//	回転の角度
	private float mRotate;
	//	拡大縮小サイズ
	private float mPer;
	//	最低拡大サイズ
	private float mLeastPer;
	//	回した後
	float mMutatePastX;
	/**
	 * Finger position recorded by strokeStartMutate only; both mutate methods measure their
	 * 5-pixel dead zone against this handle-down point, not against the previous move event.
	 */
	float mMutatePastY;
	//	中心座標
	private float mCenterPointX = 0f;
	/**
	 * Center of the mapped bounding rectangle, captured at handle-down and used as the reference
	 * point for both the angle and the distance of the handle finger.
	 */
	private float mCenterPointY = 0f;
	//	軸点
	private float mPivotPointX;
	/**
	 * Pivot in unscaled bitmap coordinates about which rotate and scale are applied; set in
	 * drawStampFirst and recomputed only on the first handle touch.
	 */
	private float mPivotPointY;

	//	ハンドルを触ったら
	private boolean mFirstHandleTouch = true;
	//　設定された拡大率
	private float mPercentFromActivity;

	/**
	 * Created by drawStampFirst; every touch method, corner getter and the handle draw dereference
	 * it, so none of them may run before that call.
	 */
	private RegulatePoint mRegulatePoint;

	/**
	 * コンストラクタ<br>
	 * <br>
	 * paintの設定やらなにやらととのえる
	 * @param stamp
	 * @param percent
	 */
	public Stamps(Bitmap stamp, float percent) {
		// Starts with no rotation, scale 1 and a shrink floor of one half; the percent passed in
		// is only stored here and becomes the scale when drawStampFirst runs.
		Log.d(TAG, "Bitmap\u306f\uff1f." + stamp);
		mRotate = 0f;
		mPer = 1.0f;
		mLeastPer = 1.0f/2;
		mMatrix = new Matrix();
		mStamp = stamp;
		mPercentFromActivity = percent;
		Log.d(TAG, "stamp\u306e\u9ad8\u3055." + stamp.getHeight());


	}

	/**
	 * The frame is resized to the stamp's pixel size so that drawing it through the same matrix
	 * lines it up exactly with the stamp.
	 */
	public void setStampFrameBitmap(Bitmap stampFrame) {
		//　枠の画像のサイズはstampと同じ
		mScaledWaku = Bitmap.createScaledBitmap(stampFrame, mStamp.getWidth(), mStamp.getHeight(), true);
	}

	/**
	 * ハンドル画像を設定<br>
	 * <br>
	 * @param handle
	 */
	public void setHndle(Bitmap handle) {
		// Must be set before drawBitmapOnCanvasForStamp, which centers this bitmap on the mapped
		// bottom-right corner.
		mHandle = handle;
	}

	public void drawStampFirst(float sx, float sy) {
		Log.d(TAG, "drawStampFirst");

//		アフィン変換のときに使うためにクラス作った
		mRegulatePoint = new RegulatePoint(sx, sy);

		// Applies the stored percent and sets the shrink floor to half of it, so a percent of 0.8
		// lets the handle shrink the stamp to 0.4 but no further.
		mPer = mPercentFromActivity;
		mLeastPer = (1.0f / 2.0f) * mPer;

//		クラスに値セット
		mMatrix.setTranslate(mRegulatePoint.mDrawPointX, mRegulatePoint.mDrawPointY);
		mMatrix.preScale(mPer, mPer);

		mRegulatePoint.setMapRect(mMatrix);

		// With only translate and scale in the matrix, the mapped rectangle is the stamp size
		// times mPer, so dividing by mPer gives half the bitmap size: a 200x100 stamp at 0.8 maps
		// to 160x80 and yields the pivot (100, 50), the bitmap's own center.
		mPivotPointX = mRegulatePoint.mAfterRect.width() / 2 /  mPer;
		mPivotPointY = mRegulatePoint.mAfterRect.height() / 2 / mPer;

//		一度Matrixリセットしてもう一度十いする
		mMatrix.reset();
		// The matrix is rebuilt so the scale is taken about that pivot instead of the bitmap's
		// top-left corner; the mapped corners and rectangle are then refreshed for the handle and
		// the getters.
		mMatrix.setTranslate(mRegulatePoint.mDrawPointX, mRegulatePoint.mDrawPointY);
		mMatrix.preScale(mPer, mPer, mPivotPointX, mPivotPointY);

		mRegulatePoint.setMapPoint(mMatrix);

		mRegulatePoint.setMapRect(mMatrix);

		// Seeds the move deltas so the first stroke measures from this touch.
		mRegulatePoint.mPastX = sx;
		mRegulatePoint.mPastY = sy;


	}

	/**
	 * ストローク開始<br>
	 * <br>
	 * クラスに値セットし、現在の移動量に回転と拡大縮小を付け直す<br>
	 *
	 * @param sx
	 * @param sy
	 */
	public void strokeStart(float sx, float sy) {
		Log.d(TAG, " strokeStart start.");

		// mPast is set before setDrawPointForMove, so that call adds a zero delta and only fixes
		// the reference point for the coming stroke calls.
		mRegulatePoint.mPastX = sx;
		mRegulatePoint.mPastY = sy;

		mRegulatePoint.setDrawPointForMove(sx, sy);


		//		A(変換前) = V(変換後) * M^-1
		float[] getMatrixValue = new float[9];
		// getValues fills the 3x3 matrix in row order, so indices 2 and 5 are the X and Y
		// translation; the matrix is rebuilt from that translation with the current rotation and
		// scale applied about the bitmap origin.
		mMatrix.getValues(getMatrixValue);
		//		行列の移動成分(インデックス2と5)だけを取り出して次に指定する
//		アフィン変換
		mMatrix.setTranslate(getMatrixValue[2], getMatrixValue[5]);
		mMatrix.preRotate(mRotate);
		mMatrix.preScale(mPer, mPer);

		Log.d(TAG, " strokeStart end.");
	}

	/**
	 * 移動<br>
	 * <br>
	 * 元の座標に移動分を演算してつける<br>
	 * 大きさの情報を入れて角度を追加<br>
	 *
	 * @param sx
	 * @param sy
	 */
	public void stroke(float sx, float sy) {
		Log.d(TAG, " stroke start.");
		//		A(変換前) = V(変換後) * M^-1
		float[] getMatrixValue = new float[9];
		mMatrix.getValues(getMatrixValue);

//		クラスで移動計算する
		float[] kouho = mRegulatePoint.getDrawPointOfModeMove(sx, sy, getMatrixValue[2], getMatrixValue[5]);

		// The new translation is the old one plus the finger delta since the last event: past
		// (100,100), now (110,95) and translation (50,60) give (60,55).
		mMatrix.setTranslate(kouho[0], kouho[1]);
		mMatrix.preRotate(mRotate);
		mMatrix.preScale(mPer, mPer);

		// Refreshes the four mapped corners so the handle follows the stamp during the drag; the
		// bounding rectangle is left for strokeUp.
		mRegulatePoint.setMapPoint(mMatrix);

		//		クラスに値セット
		mRegulatePoint.setDrawPointForMove(sx, sy);
		// setDrawPointForMove reads the old past position, so it must run before these assignments
		// or the delta it adds would be zero.
		mRegulatePoint.mPastX = sx;
		mRegulatePoint.mPastY = sy;

		Log.d(TAG, " stroke end.");

	}

	/**
	 * ストローク終了<br>
	 * <br>
	 * ここでもストロークメソッドとたいして変わらないけどちょっと違う<br>
	 * 画像配列を完全に拡大縮小移動回転させる<br>
	 *
	 * @param sx
	 * @param sy
	 */
	public void strokeUp(float sx, float sy) {
		Log.d(TAG, " strokeUp start.");

		float[] getMatrixValue = new float[9];

		mMatrix.getValues(getMatrixValue);
		// Same translation step as stroke, but the bounding rectangle is also mapped, and its
		// center is what the next handle gesture uses; the past position is left for the next
		// strokeStart to set.
		float[] kouho = mRegulatePoint.getDrawPointOfModeMove(sx, sy, getMatrixValue[2], getMatrixValue[5]);

		mMatrix.setTranslate(kouho[0], kouho[1]);
		mMatrix.preRotate(mRotate);
		mMatrix.preScale(mPer, mPer);

//		クラスの変化後の配列値セットする
		mRegulatePoint.setMapPoint(mMatrix);
		mRegulatePoint.setMapRect(mMatrix);

//		クラスに押したときの値セット
		mRegulatePoint.setDrawPointForMove(sx, sy);

		Log.d(TAG, " strokeUp end.");
	}

	/**
	 * ハンドル開始<br>
	 * <br>
	 * 中心点を求めて<br>
	 * スタンプの点を中心点にする<br>
	 *
	 * @param px
	 * @param py
	 */
	public void strokeStartMutate(float px, float py) {
		Log.d(TAG, " strokeStartMutate start.");

		// Center of the axis-aligned bounds of the transformed stamp; under rotation the bounds
		// are larger than the stamp, but their center still coincides with the stamp's center.
		mCenterPointX = mRegulatePoint.mAfterRect.centerX();
		mCenterPointY = mRegulatePoint.mAfterRect.centerY();

		// Only on the first handle gesture since construction or initializationOfStamps are the
		// pivot and reference angle taken, so later gestures rotate relative to that same starting
		// angle.
		if(mFirstHandleTouch) {
			//	画像の中心から画像の端っこへの角度
			mPivotPointX = mRegulatePoint.mAfterRect.width() / 2 / mPer;
			mPivotPointY = mRegulatePoint.mAfterRect.height() / 2 / mPer;
			// Reference angle from the center to the mapped bottom-right corner, where the handle
			// is drawn; setRotate subtracts it so that grabbing the handle does not make the stamp
			// jump.
			mComAngle = RakugakiCameraUtility.getDegreeFromCoordinate(mRegulatePoint.mAfterPoint3[0], mRegulatePoint.mAfterPoint3[1],
					mCenterPointX, mCenterPointY);
			Log.d(TAG, "ACTION_DOWN\u3000\u88dc\u6b63\u7528\u306e\u89d2\u5ea6\u3092\u8a08\u7b97\u3057\u307e\u3059 \u88dc\u6b63\u7528\u89d2\u5ea6\u306f" + mComAngle);
		}

//		アフィン変換
		mMatrix.setTranslate(mRegulatePoint.mDrawPointX, mRegulatePoint.mDrawPointY);
		// Reapplies the current rotation and scale about the pivot on top of the stored draw
		// point, so the stamp looks unchanged at handle-down.
		mMatrix.preRotate(mRotate, mPivotPointX, mPivotPointY);
		mMatrix.preScale(mPer, mPer, mPivotPointX, mPivotPointY);

		mMutatePastX = px;
		mMutatePastY = py;
	}

	/**
	 * ハンドル移動<br>
	 * <br>
	 * 画像を回転、拡大縮小<br>
	 * 初回の角度を取得して以降でも今の角度を取得する<br>
	 * @param px
	 * @param py
	 */
	public void strokeMutate(float px, float py) {
	    // Starts again from the draw-point translation and then adds either a newly derived
	    // rotation and scale or the previous ones.
	    Log.d(TAG, " strokeMutate start.");

//	    アフィン変換
//	    画像を移動して初期位置にして回転 軸点変更している
		mMatrix.setTranslate(mRegulatePoint.mDrawPointX, mRegulatePoint.mDrawPointY);

		//　拡大縮小中に角度補正しないようにするためにハンドルからの指つけた時の座標と今の座標の差を取得
		//　5以上の時だけ拡大縮小計算
//		少しでも違うとガタガタする
		if(Math.abs(px - mMutatePastX) >= 5 || Math.abs(py - mMutatePastY) >= 5) {

			// Reached once the finger is 5 pixels or more from the handle-down point on either
			// axis; at (303,302) after a down at (300,300) neither axis reaches 5, so rotation and
			// scale stay as they were.
			mPer = scaleImageCulculate(px, py, mCenterPointX, mCenterPointY);

			// Rotation is applied before scale and both are pre-concatenated, so each point is
			// scaled about the pivot first and then rotated about it.
			mNowAngle = RakugakiCameraUtility.getDegreeFromCoordinate(px, py, mCenterPointX, mCenterPointY);
			Log.d(TAG, "\u73fe\u5728\u306e\u89d2\u5ea6\u306f\uff1f " + mNowAngle);
//			回転
			mMatrix = setRotate(mNowAngle, mPivotPointX, mPivotPointY, mMatrix);

//			拡大縮小
			mMatrix = setScaleImage(mPivotPointX, mPivotPointY, mMatrix);

//			クラスにセット
			mRegulatePoint.setMapPoint(mMatrix);
		} else {
//			前回の角度で回転そのまま
			mMatrix.preRotate(mRotate, mPivotPointX, mPivotPointY);
//			前回の大きさで変換
			mMatrix.preScale(mPer, mPer, mPivotPointX, mPivotPointY);
		}

		Log.d(TAG, " strokeMutate end.");

	}

	/**
	 * ハンドル終了<br>
	 * <br>
	 *
	 * 画像を回転、拡大縮小<br>
	 * strokeMutateと同じような処理だけど最後はちょっと違う<br>
	 * 初回の角度を取得して以降でも今の角度を取得する<br>
	 * @param px
	 * @param py
	 */
	public void strokeUpMutate(float px, float py) {
		// Same steps as strokeMutate, but the mapped corners and bounding rectangle are refreshed
		// in either branch, and the first-touch flag is then cleared so later handle gestures keep
		// the pivot and reference angle.
		Log.d(TAG, " strokeUpMutate start.");

//		アフィン変換
		mMatrix.setTranslate(mRegulatePoint.mDrawPointX, mRegulatePoint.mDrawPointY);

		//　拡大縮小中に角度補正しないようにするためにハンドルからの指つけた時の座標と今の座標の差を取得
		if(Math.abs(px - mMutatePastX) >= 5 || Math.abs(py - mMutatePastY) >= 5) {

//			拡大縮小パーセントを計算
			mPer = scaleImageCulculate(px, py, mCenterPointX, mCenterPointY);

//			現在の角度を取得
			mNowAngle = RakugakiCameraUtility.getDegreeFromCoordinate(px, py, mCenterPointX, mCenterPointY);

//			角度補正してアフィン変換先セット
			mMatrix = setRotate(mNowAngle, mPivotPointX, mPivotPointY, mMatrix);
//			拡大縮小して値セット
			mMatrix = setScaleImage(mPivotPointX, mPivotPointY, mMatrix);

		} else {
//			アフィン変換する
			mMatrix.preRotate(mRotate, mPivotPointX, mPivotPointY);
			mMatrix.preScale(mPer, mPer, mPivotPointX, mPivotPointY);
		}

		//			クラスの変化後の配列値セットする
			mRegulatePoint.setMapPoint(mMatrix);
			mRegulatePoint.setMapRect(mMatrix);

//			フラグ変える
		mFirstHandleTouch = false;

		Log.d(TAG, " strokeUpMutate end.");

	}

	/**
	 * 画像の対角線を求める<br>
	 * 元画像
	 * @return
	 */
	private float culculateStampDeagonal() {
		//		座標計算
		double defaultDisrtanceX = Math.pow(mStamp.getWidth(), 2);
		// Full diagonal of the unscaled bitmap: 300x400 gives 500.
		double defaultDisrtanceY = Math.pow(mStamp.getHeight(), 2);
		return (float)Math.sqrt(defaultDisrtanceX + defaultDisrtanceY);
	}

	/**
	 * スケール<br>
	 * <br>
	 * 拡大縮小について<br>
	 * 中心点からの距離を求める<br>
	 * 中心点からの距離と最初の画像の対角線の割合を求める<br>
	 * @param px
	 * @param py
	 * @return
	 */
	private float scaleImageCulculate(float px, float py, float CenterX, float CenterY) {
		//		サイズ計算して比べる
		//		タッチした点が元画像のサイズのなんパーセントなのかを判定
		float movedrawX;
		//		中心の点よりタッチした点の方が大きいかどうか判定するために 大きい点-小さい点の式にする
		if(CenterX <= px) {
			movedrawX = px - CenterX;
		} else {
			movedrawX = CenterX - px;
		}
		float movedrawY;
		if(CenterY <= py) {
			movedrawY = py - CenterY;
		} else {
			movedrawY = CenterY - py;
		}
		//		座標計算
		double distanceX = Math.pow(movedrawX, 2);
		double distanceY = Math.pow(movedrawY, 2);
		float distance = (float)Math.sqrt(distanceX + distanceY);
		//		上で計算した画像の中心点とタッチ座標の距離の差と最初の画像の中心点と端点の距離の差を等分にして%にする
		Log.d(TAG, "scaleImageCulculate() \u4eca\u306e\u8ddd\u96e2" + distance);
		float per;
		// Scale is the finger's distance from the center over half the unscaled diagonal: for a
		// 300x400 stamp the half diagonal is 250, so a finger 375 away gives 1.5, while 50 away
		// gives 0.2, which is raised to mLeastPer; there is no upper limit.
		per = distance / (culculateStampDeagonal()/2);
		if(mLeastPer <= per) {
		} else if(per < mLeastPer) {
//			最小サイズにしとく
			per = mLeastPer;

		}
		return per;
	}

	/**
	 * スケールイメージセット<br>
	 * <br>
	 * 画像を大きくしてセットする<br>
	 * <br>
	 * @param PivotPointX
	 * @param PivotPointY
	 * @param matrix
	 * @return
	 */
	private Matrix setScaleImage(float PivotPointX, float PivotPointY, Matrix matrix) {
		// Pre-concatenated, so the bitmap is scaled about the pivot before the rotation already in
		// the matrix is applied.
		matrix.preScale(mPer, mPer, PivotPointX, PivotPointY);
		return matrix;
	}

	/**
	 * セットローテーション<br>
	 * <br>
	 * 回転するための角度をセットする<br>
	 * @param nowAngle
	 * @param PivotPointX
	 * @param PivotPointY
	 * @param matrix
	 * @return
	 */
	private Matrix setRotate(float nowAngle, float PivotPointX, float PivotPointY, Matrix matrix) {
		// Rotation is the current finger angle minus the reference angle, stored in mRotate so
		// that move gestures and the dead-zone branch reuse it.
		Log.d(TAG, "setRotate start");
//		角度計算
//		指が角度毎補正前の角度が変わる
//		途中だったらmComAngleをnowAngleの先頭に持ってくるようにする
		float degree = (nowAngle - mComAngle);

		Log.d(TAG, "degree\uff08\u88dc\u6b63\u5f8c\u306e\u89d2\u5ea6\uff09\u306f\uff1f\u3000" + degree);
//		180度より大きくなったときは360度を足し引きして同じ向きの逆回りの角度にする
		if(Math.abs(degree) > 180) {
			// A difference beyond 180 degrees becomes its sign times (|d| - 360): 270 turns into
			// -90 and -200 into 160, the same direction reached the short way round.
			float degreeAngle = Math.abs(degree) - 180;
			mRotate = Math.signum(degree) * (degreeAngle - 180);
			Log.d(TAG, "180\u5ea6\u3088\u308a\u5927\u304d\u3044\u3067\u3059\u3002\u88dc\u6b63\u3057\u305f\u7d50\u679c" + mRotate);
		} else {
			mRotate = degree;
			Log.d(TAG, "180\u3088\u308a\u5c0f\u3055\u3044\u3067\u3059\u3002\u89d2\u5ea6\u306f " + mRotate);
		}
		matrix.preRotate(mRotate, PivotPointX, PivotPointY);

		Log.d(TAG, "setRotate end");
		return matrix;
	}

	//	色変更
	public void setColor(int color) {

	}

	/**
	 * Stamps carry no color, so setColor does nothing and this returns 0.
	 */
	public int getColor() {
		return 0;
	}

	/**
	 *
	 * 左上の点を取得する<br>
	 * アフィン変換した後の点を取得しているので回転して右上にあったりする<br>
	 * みたいな<br>
	 * @return
	 */
	public float[] getLeftAndTopPoint() {
		// Returns the live array held by RegulatePoint, so a caller sees later updates; after
		// rotation this corner need not be the top-left one on screen.
		return mRegulatePoint.mAfterPoint1;
	}
	/**
	 *
	 * 右上の点を取得する<br>
	 * アフィン変換した後の点を取得しているので回転して右下にあったりする<br>
	 * みたいな<br>
	 * @return
	 */
	public float[] getRightAndTopPoint() {
		return mRegulatePoint.mAfterPoint2;
	}
	/**
	 *
	 * 右下の点を取得する<br>
	 * アフィン変換した後の点を取得しているので回転して右下にあったりする<br>
	 * みたいな<br>
	 * @return
	 */
	public float[] getRightAndBottomPoint() {
		// This is the corner the handle is drawn on and the one the reference angle is measured
		// to.
		return mRegulatePoint.mAfterPoint3;
	}
	/**
	 * 左下の点を取得する<br>
	 * アフィン変換した後の点を取得しているので回転して右下にあったりする<br>
	 * みたいな<br>
	 * @return
	 */
	public float[] getLeftAndBottomPoint() {
		return mRegulatePoint.mAfterPoint4;
	}

	/**
	 * スタンプ描画<br>
	 * <br>
	 * 	回転拡大移動をセットされているスタンプ画像をキャンパスに描画する<br>
	 * @param canvas
	 */
	public void drawBitmapOnCanvasForStamp(Canvas canvas) {
		// Frame is drawn first so the stamp covers it, and the handle is placed with its center on
		// the mapped bottom-right corner; both the frame and the handle must have been set.
		Log.d(TAG, " drawBitmapOnCanvas start.");
//		回転とか移動とか変換とかした結果を描画する

		canvas.drawBitmap(mScaledWaku, mMatrix, mPaint);
		canvas.drawBitmap(mStamp, mMatrix, mPaint);
		canvas.drawBitmap(mHandle, mRegulatePoint.mAfterPoint3[0] - mHandle.getWidth() / 2.0f, mRegulatePoint.mAfterPoint3[1]
				- mHandle.getHeight() / 2.0f, mPaint);

		Log.d(TAG, "drawBitmapOnCanvasForStamp mMatrix = " + mMatrix);
		Log.d(TAG, " drawBitmapOnCanvas end.");
	}

	/**
	 * バックバッファに書き込む画像の描画<br>
	 * <br>
	 * <br>
	 */
	public void drawBitmapOnCanvas(Canvas canvas) {
		//		回転とか移動とか変換とかした結果を描画する
		canvas.drawBitmap(mStamp, mMatrix, mPaint);
	}

	/**
	 * スタンプを離した時の初期化処理を実行する<br>
	 * <br>
	 * 回転・倍率・ハンドルタッチフラグを初期化する<br>
	 */
	public void initializationOfStamps() {
		// Leaves the matrix and RegulatePoint untouched; only rotation, scale and the first-touch
		// flag go back so the next drawStampFirst and handle gesture start fresh.
		Log.d(TAG, " initializationOfStamps start.");
		//		行列回転・倍率を初期値に
		mRotate = 0.0f;
		mPer = 1.0f;
		//		スタンプ変形で未タッチ状態に
		mFirstHandleTouch = true;
		Log.d(TAG, " initializationOfStamps end.");

	}

	/**
	 * 利用するレイヤーのフラグを返す<br>
	 * <br>
	 * 背景レイヤーを利用する<br>
	 * <br>
	 * @return 背景レイヤーを使用するフラグ
	 */
	public int getUseLayerFlag() {
		//		スタンプは背景レイヤーの上に表示されるので、背景
		//		レイヤーを使用
		return 2;
	}

	public void clearBitmap() {
		// Hands the stamp bitmap to the shared utility; a clone holds its own copy and is not
		// affected.
		RakugakiCameraUtility.clearBitmap(mStamp);

	}

	/**
	 * クローンを作成する<br>
	 * <br>
	 * @return	スタイルクラスのクローン
	 * @throws CloneNotSupportedException クローンが作成できないときに発生する例外
	 */
	public Stamps clone() throws CloneNotSupportedException {
		// クローンを作成する
		Stamps newInstance = (Stamps)super.clone();

		// ペイントのクローンを作成する
		newInstance.mPaint = new Paint(this.mPaint);

		// マトリクスのクローンを作成する
		newInstance.mMatrix = new Matrix(this.mMatrix);

		// Paint, matrix and stamp bitmap get fresh copies, the stamp as a mutable ARGB_8888
		// bitmap; the frame, the handle and mRegulatePoint remain the same objects as in the
		// original, so corner updates made through one instance are read by the other.
		newInstance.mStamp = mStamp.copy(Bitmap.Config.ARGB_8888, true);

		return newInstance;
	}

	/**
	 * 座標操作クラス<br>
	 * <br>調整点と変換後の点をセットでくり回すようのインナークラス<br>
	 * <br>変換後の点をセットすることで変換後の描画できるようにするのが目的<br>
	 */
	public class RegulatePoint{
		/** ログタグ */
		public static final String TAG = "RegulatePoint";

		/*
		 * 画像内の位置を示す点
		 */
		/** 画像の左上を示す点 */
		private final float mPoint1[];
		/** 画像の右上を示す点 */
		private final float mPoint2[];
		/** 画像の右下を示す点 */
		private final float mPoint3[];
		/** 画像の左下を示す点 */
		private final float mPoint4[];

		/*
		 * アフィン変換後の位置を示す点
		 */
		/** 変換後の画像の左上を示す点 */
		private float mAfterPoint1[];
		/** 変換後の画像の右上を示す点 */
		private float mAfterPoint2[];
		/** 変換後の画像の右下を示す点 */
		private float mAfterPoint3[];
		/** 変換後の画像の左下を示す点 */
		private float mAfterPoint4[];

		/*
		 * 画像内の位置を示す四角形(RectF)
		 */
		/** 画像の大きさの四角形　*/
		private RectF mRect = null;

		/*
		 * アフィン変換後の位置を示す四角形(RectF)
		 */
		/** 変換後の画像の大きされる四角形　*/
		private RectF mAfterRect = null;

		/** 前回に描画したX座標 */
		private float mPastX;

		/** 前回に描画したY座標 */
		private float mPastY;

		/** 描画する X座標(アフィン変換後の座標ではない) */
		private float mDrawPointX;
		/** 描画する Y座標(アフィン変換後の座標ではない) */
		private float mDrawPointY;

		/**
		 * Keeps the unscaled corners and bounds next to their transformed copies, plus the draw
		 * point and last touch used for moves. The draw point is the top-left that centers a stamp
		 * scaled by the outer mPer on the touch: a 200-wide stamp touched at x 500 with mPer 1
		 * gives 400.
		 */
		public RegulatePoint(float sx, float sy) {
			Log.d(TAG, "RegulatePoint start.");

			mPoint1 = new float[2];			//	左上
			mPoint1[0] = 0;
			mPoint1[1] = 0;

			mPoint2 = new float[2];			//	右上
			mPoint2[0] = mStamp.getWidth();
			mPoint2[1] = 0;

			mPoint3 = new float[2];			//	右下
			mPoint3[0] = mStamp.getWidth();
			mPoint3[1] = mStamp.getHeight();

			mPoint4 = new float[2];			//	左下
			mPoint4[0] = 0;
			mPoint4[1] = mStamp.getHeight();

			mAfterPoint1 = new float[2];			//	左上
			mAfterPoint1[0] = 0;
			mAfterPoint1[1] = 0;

			mAfterPoint2 = new float[2];			//	右上
			mAfterPoint2[0] = 0;
			mAfterPoint2[1] = 0;

			mAfterPoint3 = new float[2];			//	右下
			mAfterPoint3[0] = 0;
			mAfterPoint3[1] = 0;

			mAfterPoint4 = new float[2];			//	左下
			mAfterPoint4[0] = 0;
			mAfterPoint4[1] = 0;

			mRect = new RectF(0, 0, mStamp.getWidth(), mStamp.getHeight());
			mAfterRect = new RectF();

//			描画座標計算(拡大縮小しながら移動するときの基準点になる)
			mDrawPointX = sx - ((float) mStamp.getWidth()/2) * mPer;
			mDrawPointY = sy - ((float) mStamp.getHeight()/2)  * mPer;

			Log.d(TAG, "RegulatePoint stop.");


		}

//		移動したときの座標を保管する
		public void setDrawPointForMove(float sx, float sy){
			Log.d(TAG, "setDrawPoint start.");

			// Adds the finger delta since the last recorded touch; callers update mPastX and
			// mPastY only afterwards.
			mDrawPointX += sx - mPastX;
			mDrawPointY += sy - mPastY;
			Log.d(TAG, "setDrawPoint stop.");
		}
//		スタンプ移動計算してくれるメソッド
		public float[] getDrawPointOfModeMove(float blx, float bly, float affineXx0, float affineYy0) {

			// Pure calculation with no state change: the given translation plus the finger delta
			// from the last touch.
			return new float[]{blx - mPastX + affineXx0,
					bly - mPastY + affineYy0};
		}

		/**
		 * セットポイント<br>
		 * <br>
		 * アフィン変換後の各種点を設定<br>
		 * @param matrix
		 */
		public void setMapPoint(Matrix matrix) {
			Log.d(TAG, "setMapPoint start.");

			// Each corner is mapped on its own so rotated corners keep their true positions,
			// unlike the bounding rectangle.
			matrix.mapPoints(mAfterPoint1, mPoint1);
			matrix.mapPoints(mAfterPoint2, mPoint2);
			matrix.mapPoints(mAfterPoint3, mPoint3);
			matrix.mapPoints(mAfterPoint4, mPoint4);

			Log.d(TAG, "setMapPoint stop.");
		}

		/**
		 * セットレクト<br>
		 * <br>
		 * アフィン変換後の四角形を設定<br>
		 * @param matrix
		 */
		public void setMapRect(Matrix matrix) {
			Log.d(TAG, "setMapRect start.");

			// mapRect yields the axis-aligned bounds of the transformed rectangle, which grow when
			// the stamp is rotated.
			matrix.mapRect(mAfterRect, mRect);

			Log.d(TAG, "setMapRect stop.");
		}
	}

}

/*
 * Stamps a scaled bitmap again and again along a touch path. The constructor scales the bitmap
 * once. strokeStart and stroke compute top-left positions that centre the stamp on the finger, and
 * each new stamp is added to the coordinate lists only after the finger has moved half a stamp
 * size. The Matrix holds the latest position, and mIsDraw says whether it is new. During live
 * drawing only that latest stamp is painted, while a clone is flagged for undo and redraws every
 * recorded position. strokeStart must run before undo drawing, since the lists are null until
 * then.
 */
package jp.co.lorvevio.android.rakugaki.style;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

import jp.co.lorvevio.util.Log;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * スタンプクラス
 *
 */
public class KoroKoroStamps implements Style, Cloneable
{
	/** TAG */
    private static final String TAG = "KoroKoroStamps";

    /** ペイント */
    private Paint           mPaint = new Paint();

    /** 描画X座標 */
    private float           mDrawX;

    /** 描画Y座標 */
    private float           mDrawY;

    /** 前回座標X */
    private float           mPrevX;

    /** 前回座標Y */
    private float           mPrevY;

    /** スタンプ */
    private Bitmap          mStamp;

    /** スタンプ幅 */
    private final float     mWidth;

    /** スタンプ高さ */
    private final float     mHeight;

    /** 拡大率 */
    private float           mPer = 1;

    /** 描画フラグ */
    private boolean         mIsDraw = true;

    /** アンドゥ描画フラグ */
    private boolean         mUndoDrawFlag;

    /** マトリクス */
    private Matrix          mMatrix;

    /** 描画X座標 一覧 */
    private ArrayList<Float> mDrawXList;

    /** 描画Y座標 一覧 */
    private ArrayList<Float> mDrawYList;

    /**
     * コンストラクタ
     * @param bitmap  スタンプBitmap
     * @param percent 編集エリアとオリジナル画像の拡大率
     */
	public KoroKoroStamps(Bitmap bitmap, float percent)
	{
		super();
		Log.d(TAG, "KoroKoroStamps start.");
		Log.d(TAG, "Bitmapは？．"+bitmap);

		this.mUndoDrawFlag = false;// アンドゥ時に使用
        mPer = percent;
        mMatrix = new Matrix();
        this.mDrawXList = null;
        this.mDrawYList = null;

        {
            // The int cast truncates: a 100x80 bitmap with percent 0.5 becomes 50x40.
            final int w = (int) (bitmap.getWidth() * mPer);
            final int h = (int) (bitmap.getHeight() * mPer);
            mStamp = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        mPaint.setStrokeWidth(3);

        // The size is taken from the scaled bitmap, so every centering offset below is in scaled
        // pixels.
        mWidth = mStamp.getWidth();
        mHeight = mStamp.getHeight();

        //アンチエイリアスON
        mPaint.setAntiAlias(true);
		Log.d(TAG, "KoroKoroStamps stop.");
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void strokeStart(float x, float y)
    {
		Log.d(TAG, "strokeStart start.");
		// Half the size is subtracted so the stamp's centre sits on the touch point; for example,
		// a width of 50 and x=100 give a left edge of 75.
		mPrevX = x - (mWidth / 2);
		mPrevY = y - (mHeight / 2);

		mIsDraw = true;// スタンプ描画フラグON

		// New lists are made for each stroke, so they hold only this stroke's positions.
		this.mDrawXList = new ArrayList<Float>();
        this.mDrawYList = new ArrayList<Float>();
		mDrawXList.add(mPrevX);
        mDrawYList.add(mPrevY);

		mMatrix.setTranslate(mPrevX, mPrevY);
		Log.d(TAG, "strokeStart stop.");
	}

    @Override
    public void stroke(float x, float y)
    {
        Log.d(TAG, "stroke start.");
		//スタンプ座標セット
        mDrawX = x - (mWidth / 2);
        mDrawY = y - (mHeight / 2);

        // スタンプを描画するかのフラグ
        if(Math.abs(mDrawX - mPrevX) >= (mWidth / 2)
        		||Math.abs(mDrawY - mPrevY) >= (mHeight / 2))
        {
            mIsDraw = true;

            // スタンプ座標更新
            mMatrix.setTranslate(mDrawX, mDrawY);
            mDrawXList.add(mDrawX);
            mDrawYList.add(mDrawY);

            mPrevX = mDrawX;
            mPrevY = mDrawY;
        }else
        {
            // The previous point is left alone, so distance is always measured from the last
            // placed stamp, not from the last touch.
            mIsDraw = false;
        }

        Log.d(TAG, "stroke stop.");
    }

    @Override
    public void strokeUp(float x, float y)
    {
        Log.d(TAG, "strokeUp start.");
        // スタンプ描画
        mIsDraw = false;
		Log.d(TAG, "strokeUp stop.");
    }

    @Override
    public void setColor(int color)
    {
        mPaint.setColor(color);
    }

    @Override
    public int getColor()
    {
        return mPaint.getColor();
    }

    @Override
    public int getUseLayerFlag()
    {
        // Unlike the line styles, this style always reports 1 instead of a value given to its
        // constructor.
        return 1;
    }

    /**
     * OnDraw で呼ばれる
     * @param canvas Canvas
     */
    public void drawBitmapOnCanvasForKorokoro(Canvas canvas) {
		Log.d(TAG, " drawBitmapOnCanvas start.");
		// This draws the latest stamp no matter what mIsDraw or the undo flag say.
		canvas.drawBitmap(mStamp, mMatrix, mPaint);
		Log.d(TAG, " drawBitmapOnCanvas end.");
    }

	@Override
	public void drawBitmapOnCanvas(Canvas canvas)
	{
        // Live drawing paints only the newest stamp, and only when stroke or strokeStart has just
        // placed it.
        if(!mUndoDrawFlag){
            // 通常描画のサブルーチン
            if (mIsDraw)
            {
                canvas.drawBitmap(mStamp, mMatrix, mPaint);
            }
        }else{
            // アンドゥで描画する場合のサブルーチン
            for(int i=0; i<mDrawXList.size(); i++){
                // Each recorded top-left position is drawn directly, without the matrix.
                canvas.drawBitmap(mStamp, mDrawXList.get(i), mDrawYList.get(i), mPaint);
            }
        }
	}

	@Override
	public void clearBitmap()
	{
		// Only this instance's scaled stamp is released; a clone holds its own bitmap copy.
		RakugakiCameraUtility.clearBitmap(mStamp);
	}

	@Override
	public KoroKoroStamps clone() throws CloneNotSupportedException
	{
		final KoroKoroStamps classKoroKoroStamps = (KoroKoroStamps)super.clone();
		classKoroKoroStamps.mPaint = new Paint(this.mPaint);

		// The matrix and bitmap are copied so that releasing or moving the original leaves the
		// clone unchanged. The coordinate lists stay shared, but the next strokeStart gives the
		// original new lists, so the clone keeps the old ones.
		classKoroKoroStamps.mMatrix = new Matrix(this.mMatrix);

		classKoroKoroStamps.mStamp = this.mStamp.copy(Bitmap.Config.ARGB_8888, true);

        classKoroKoroStamps.mIsDraw = true;
        // The undo flag makes the clone's drawBitmapOnCanvas redraw every recorded position
        // instead of only the latest one.
        classKoroKoroStamps.mUndoDrawFlag = true;
		return classKoroKoroStamps;
	}

}

/*
 * Draws freehand strokes as a smoothed Path, with an optional underlay paint, or erases them when
 * built with the two-argument constructor. strokeStart resets the path and records the anchor
 * point. stroke adds quadratic curve segments once the finger has moved at least TOUCH_TOLERANCE
 * on either axis, and strokeUp marks the end of the stroke. drawBitmapOnCanvas reads the two flags
 * these calls set to choose between drawing the whole path, drawing a single dot, or drawing
 * nothing. When an under paint exists it is drawn before the top paint, so the top line lies over
 * it. clone gives a snapshot with its own Paint and Path that draws as a path.
 */
package jp.co.lorvevio.android.rakugaki.style;

import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.Serializable;
import java.math.BigDecimal;

import jp.co.lorvevio.android.common.CommonUtil;
import jp.co.lorvevio.util.Log;

/**
 * 通常線
 *
 */
public class DrawLinesBase implements Style, Serializable, Cloneable
{
    /** TAG */
    private static final String TAG = "DrawLinesBase";

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;

    /** 前回描画X座標 */
    protected float mPrevX;
    /** 前回描画Y座標 */
    protected float mPrevY;

    /** 線を描画するPath */
    protected Path mPath;

    /** 描画フラグ */
    protected boolean mStrokeFlg;

    /** タッチ終了フラグ */
    protected boolean mStrokeUpFlg;

    /** 上線情報セット先となる変数 */
    protected Paint mPaint;

    /** 下線情報セット先となる変数 */
    protected Paint mUnderPaint;

    /** 専用レイヤー使用済みフラグ */
    private final int mFlag;

    /** 微動に対する許容範囲 */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * コンストラクタ。<br>
     * ペイントの設定のみ実施して、下線の設定は無いバージョン。
     * @param thickness 線の太さ
     * @param color 線の色
     * @param flag 専用レイヤー使用済みフラグ
     */
    public DrawLinesBase(float thickness, int color, int flag)
    {
        mPaint = new Paint();
        mUnderPaint = null;
        mPath = new Path();

        //ペイント情報のセット(共通処理)
        createPaint(thickness, color, flag);

        // The flag is only stored here and returned by getUseLayerFlag; this class never reads it
        // for drawing.
        mFlag = flag;
    }

    /**
     * コンストラクタ。
     * ペイントの設定なども実施する
     * @param overThickness 上線の太さ
     * @param overColor 上線の色
     * @param flag 専用レイヤー使用済みフラグ
     * @param underThickness 下線の太さ
     * @param underColor 下線の色
     * @param underFilter 下線のMaskFilter
     */
    public DrawLinesBase(double overThickness, int overColor, int flag,
                         float underThickness, int underColor, MaskFilter underFilter)
    {
        mPaint = new Paint();
        //下線Paint生成
        mUnderPaint = new Paint();
        mPath = new Path();

        //上線ペイント情報のセット
        BigDecimal bigThickness = new BigDecimal(overThickness);
        // The double width is turned into a float through BigDecimal, so for example 2.5 becomes
        // 2.5f.
        createPaint(bigThickness.floatValue(), overColor,
                                                               flag);

        //下線ForBlurペイント情報のセット
        mUnderPaint.setAntiAlias(true);
        mUnderPaint.setDither(true);
        // The underlay uses the same anti-aliasing, dither and filter settings as the top paint,
        // so both layers are smoothed the same way.
        mUnderPaint.setFilterBitmap(true);

        mUnderPaint.setStyle(Paint.Style.STROKE);
        mUnderPaint.setStrokeJoin(Paint.Join.ROUND);
        // Round joins and caps match the top paint, so the underlay follows the same outline and
        // still gives a round dot when drawPoint is used.
        mUnderPaint.setStrokeCap(Paint.Cap.ROUND);

        mUnderPaint.setStrokeWidth(underThickness);

        mUnderPaint.setColor(underColor);

        // The mask filter applies only to the underlay; passing null leaves it without a filter.
        mUnderPaint.setMaskFilter(underFilter);

        mFlag = flag;
    }

    /**
     * ペイントの設定を行う<br>
     * DrawLinesベース生成時に実行する。<br>
     * @param thickness 線の太さ
     * @param color 線の色
     * @param flag 専用レイヤー使用済みフラグ
     */
    private void createPaint(float thickness, int color, int flag)
    {
        //引数でセット
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is in canvas pixels, and with round caps a single drawPoint shows as a filled
        // dot of that diameter.
        mPaint.setStrokeWidth(thickness);

        //色(消しゴムの時はここに来ないので追加)
        mPaint.setColor(color);

    }

    /**
     * DrawLinesBase コンストラクタ
     * @param thickness 線の太さ
     * @param flag 専用レイヤー使用済みフラグ
     */
    public DrawLinesBase(float thickness, int flag) {
        // The eraser constructor has no under paint and no color, so drawBitmapOnCanvas only ever
        // draws the top paint.
        mPaint = new Paint();
        mUnderPaint = null;
        mPath = new Path();

        //ペイント情報のセット(共通処理)
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(thickness);
        //描画箇所を透明にする(消しゴム)
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mFlag = flag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void strokeStart(float x, float y)
    {
        Log.d(TAG, "strokeStart start");

        //描画フラグを初期化
        mStrokeFlg = false;
        // Both flags start false, so until a move passes the tolerance, drawBitmapOnCanvas draws a
        // dot at the start point.
        mStrokeUpFlg = false;

        //Pathを初期化し開始位置をセット
        mPath.reset();
        // reset drops the previous stroke's segments, so each stroke's path starts again from this
        // point.
        mPath.moveTo(x, y);

        //座標を更新
        mPrevX = x;
        mPrevY = y;

        Log.d(TAG, "strokeStart end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stroke(float x, float y)
    {
        Log.d(TAG, "stroke start");

        //変量を計算
        final float dx = Math.abs(x - mPrevX);
        final float dy = Math.abs(y - mPrevY);

        //ストロークアップフラグをリセット
        mStrokeUpFlg = false;

        //微動の許容範囲を超えた場合
        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE))
        {
            mStrokeFlg = true;

            //ベジェ曲線で線を更新
            mPath.quadTo(mPrevX, mPrevY, (mPrevX + x) / 2, (mPrevY + y) / 2);
            
            mPrevX = x;
            mPrevY = y;
        }

        Log.d(TAG, "stroke end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void strokeUp(float x, float y)
    {
        Log.d(TAG, "strokeUp start");

        //フラグを初期化
        mStrokeFlg = false;
        // The path is left as it is. After this, the base drawBitmapOnCanvas draws nothing until
        // stroke or strokeStart clears mStrokeUpFlg.
        mStrokeUpFlg = true;

        Log.d(TAG, "strokeUp end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColor(int color) {
        // Only the top paint changes; the under paint keeps the color it was built with.
        mPaint.setColor(color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColor()
    {
        return mPaint.getColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getUseLayerFlag()
    {
        return mFlag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawBitmapOnCanvas(Canvas canvas)
    {
        Log.d(TAG, "drawBitmapOnCanvas start");

        // The color is read only for the log line that follows.
        final int paintColor = mPaint.getColor();
        Log.d(TAG, "draw:Paintにセットされてるカラーは？="+paintColor);

        // Once strokeUp has run, this branch draws nothing at all.
        if(mStrokeUpFlg){

        }else
        {
            // Only the six-argument constructor creates an under paint, and it is drawn first so
            // the top line covers it.
            if (!CommonUtil.isNull(mUnderPaint))
            {
                //下地が存在する場合
                if (mStrokeFlg)
                {
                    Log.d(TAG, "drawBitmapOnCanvas underDrawPath");
                    //strokeが開始されている場合
                    canvas.drawPath(mPath, mUnderPaint);
                }
                else
                {
                    Log.d(TAG, "drawBitmapOnCanvas underDrawPoint");
                    //strokeStartが実行されているとき
                    canvas.drawPoint(mPrevX, mPrevY, mUnderPaint);
                }
            }

            // mStrokeFlg false means no move has passed the tolerance since strokeStart, so only a
            // dot at the start point is drawn.
            if (mStrokeFlg)
            {
                //strokeが開始されている場合
                Log.d(TAG, "drawBitmapOnCanvas drawPath");
                canvas.drawPath(mPath, mPaint);
            }
            else
            {
Log.d(TAG, "drawBitmapOnCanvas drawPoint");
                //strokeStartが実行されているとき
                canvas.drawPoint(mPrevX, mPrevY, mPaint);
            }
        }

        Log.d(TAG, "drawBitmapOnCanvas end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearBitmap()
    {
        Log.d(TAG, "保持しているBitmapを解放します");
        // Bitmapは保持していない
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DrawLinesBase clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so the Paint and Path are replaced below to keep
        // the clone from sharing mutable objects with this live style.
        final DrawLinesBase classDrawLinesBase = (DrawLinesBase)super.clone();

        classDrawLinesBase.mPaint = new Paint(this.mPaint);
        classDrawLinesBase.mPath = new Path(this.mPath);
        classDrawLinesBase.mStrokeUpFlg = false;
        // The clone's flags are forced so it draws its path, whatever state the original was in
        // when cloned.
        classDrawLinesBase.mStrokeFlg = true;

        // The under paint is copied only when one exists; otherwise the clone keeps the null from
        // the shallow copy.
        if (null != this.mUnderPaint)
        {// 下線が設定されている場合
            classDrawLinesBase.mUnderPaint = new Paint(this.mUnderPaint);
        }

        return classDrawLinesBase;
    }

}

/*
 * Draws a glowing line built on DrawLinesBase, with its own strokeUp and drawing rules. Unlike the
 * base class, it keeps drawing after the stroke ends: first the underlay, then the top line. The
 * first draw after strokeUp clears mStrokeFlg, so every later draw falls back to a dot at the last
 * recorded point.
 */
package jp.co.lorvevio.android.rakugaki.style;

import android.graphics.Canvas;
import android.graphics.MaskFilter;

import jp.co.lorvevio.android.common.CommonUtil;
import jp.co.lorvevio.android.common.Log;

/**
 * ネオン線
 *
 */
public class NeonLines extends DrawLinesBase
{
    /** TAG */
    private static final String TAG = "NeonLines";

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;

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
    public NeonLines(double overThickness, int overColor, int flag,
                     float underThickness, int underColor, MaskFilter underFilter)
    {
        super(overThickness, overColor, flag, underThickness, underColor, underFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void strokeUp(float x, float y)
    {
        // mStrokeFlg is not cleared here, so the next draw still renders the whole path.
        Log.d(TAG, "strokeUp start");

        //タッチ終了フラグをセット
        mStrokeUpFlg = true;

        Log.d(TAG, "strokeUp end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawBitmapOnCanvas(Canvas canvas)
    {
        Log.d(TAG, "drawBitmapOnCanvas start");

        //下地が存在する場合
        if (!CommonUtil.isNull(mUnderPaint))
        {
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

        if (mStrokeFlg)
        {
            //strokeが開始されている場合
            Log.d(TAG, "drawBitmapOnCanvas drawPath");
            //Path全体を描画
            canvas.drawPath(mPath, mPaint);
        }
        else
        {
            Log.d(TAG, "drawBitmapOnCanvas drawPoint");
            //strokeStartが実行されているとき
            canvas.drawPoint(mPrevX, mPrevY, mPaint);
        }

        // After the first draw that follows strokeUp, only a point at mPrevX and mPrevY is drawn.
        // This lasts until stroke passes the tolerance again or strokeStart runs.
        if (mStrokeUpFlg)
        {
            //ストロークアップ時のみ
            //描画フラグをリセット
            mStrokeFlg = false;
        }

        Log.d(TAG, "drawBitmapOnCanvas end");
    }

}

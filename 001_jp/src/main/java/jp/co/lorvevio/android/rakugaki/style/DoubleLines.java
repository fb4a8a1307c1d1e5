package jp.co.lorvevio.android.rakugaki.style;

import android.graphics.MaskFilter;

/**
 * DoubleLines
 *
 */
public class DoubleLines extends DrawLinesBase
{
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
    public DoubleLines(double overThickness, int overColor, int flag,
                       float underThickness, int underColor, MaskFilter underFilter)
    {
        // Adds nothing to the base class; an under paint is always created, so every draw paints
        // the under line beneath the over line.
        super(overThickness, overColor, flag, underThickness, underColor, underFilter);
    }
}

package jp.co.lorvevio.android.rakugaki.style;

/**
 * 通常線
 *
 */
public class SimpleLines extends DrawLinesBase
{
    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * SimpleLines
     * @param thickness 太さ
     * @param color 色
     * @param flag 専用レイヤー使用済みフラグ
     */
    public SimpleLines(float thickness, int color, int flag)
    {
        // Colored line with no under line.
        super(thickness, color, flag);
    }
}

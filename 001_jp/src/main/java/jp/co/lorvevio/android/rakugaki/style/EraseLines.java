package jp.co.lorvevio.android.rakugaki.style;

/**
 * 消しゴム線
 *
 */
public class EraseLines extends DrawLinesBase
{

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ。
     * ペイントの設定なども実施する
     * @param thickness 線の太さ
     * @param flag 専用レイヤー使用済みフラグ
     */
    public EraseLines(float thickness, int flag)
    {
        // Uses the CLEAR-mode constructor, so this line erases instead of painting a color.
        super(thickness, flag);
    }
}

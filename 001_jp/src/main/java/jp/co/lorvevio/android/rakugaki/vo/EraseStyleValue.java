/*
 * Holds an eraser thickness. The five size constants run 5, 10, 18, 32 and 48, the same values as
 * the pen sizes in PenStyleValue.
 */
package jp.co.lorvevio.android.rakugaki.vo;

/**
 * 消しゴムスタイルの値オブジェクト(@see {@link StyleValue} )
 */
public class EraseStyleValue extends StyleValue {
    // 消しゴムのサイズ定数
    /**
     * 消しゴム1のサイズ定数
     */
    public static final float ERASE_SIZE_1 = 5.0f;
    /**
     * 消しゴム2のサイズ定数
     */
    public static final float ERASE_SIZE_2 = 10.0f;
    /**
     * 消しゴム3のサイズ定数
     */
    public static final float ERASE_SIZE_3 = 18.0f;
    /**
     * 消しゴム4のサイズ定数
     */
    public static final float ERASE_SIZE_4 = 32.0f;
    /**
     * 消しゴム5のサイズ定数
     */
    public static final float ERASE_SIZE_5 = 48.0f;

    /** 消しゴムの太さ */
    private float mThickness;

    /**
     * 消しゴムスタイル値オブジェクトのコンストラクタ
     * @param thickness 消しゴムの太さ
     */
    public EraseStyleValue(final float thickness) {
        super();
        // The thickness is stored as given; it is not limited to the ERASE_SIZE constants and can
        // be changed later through setThickness.
        this.mThickness = thickness;
    }

    public final float getThickness() {
        return mThickness;
    }

    public final void setThickness(final float thickness) {
        this.mThickness = thickness;
    }
}

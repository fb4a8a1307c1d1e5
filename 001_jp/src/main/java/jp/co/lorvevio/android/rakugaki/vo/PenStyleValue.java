/*
 * Holds the current pen settings (thickness, color and style type), all of which can be changed
 * through setters. The five size constants run 5, 10, 18, 32 and 48, the same values as
 * EraseStyleValue's eraser sizes.
 */
package jp.co.lorvevio.android.rakugaki.vo;

/**
 * ペンスタイルの値オブジェクト(@see {@link StyleValue} )
 */
public class PenStyleValue extends StyleValue  {

    // ペンのサイズ定数
    /** ペン1のサイズ定数 */
    public static final float PEN_SIZE_1 = 5.0f;
    /** ペン2のサイズ定数 */
    public static final float PEN_SIZE_2 = 10.0f;
    /** ペン3のサイズ定数 */
    public static final float PEN_SIZE_3 = 18.0f;
    /** ペン4のサイズ定数 */
    public static final float PEN_SIZE_4 = 32.0f;
    /** ペン5のサイズ定数 */
    public static final float PEN_SIZE_5 = 48.0f;

    /** ペンの太さ */
    private float mThickness;
    /** ペンの色 */
    private int mColor;
    /** ペンのスタイル種別 */
    private int mStyleType;

    /**
     * ペンスタイル値オブジェクトのコンストラクタ
     * @param thickness ペンの太さ
     * @param color ペンの色
     * @param styleType ペンの種別
     */
    public PenStyleValue(final float thickness, final int color, final int styleType) {
        super();
        // Values are stored as given, with no check against the PEN_SIZE constants.
        this.mThickness = thickness;
        this.mColor = color;
        this.mStyleType = styleType;
    }

    public final float getThickness() {
        return mThickness;
    }

    public final int getColor() {
        return mColor;
    }

    public final int getStyleType() {
        return mStyleType;
    }

    /**
     * Setters change this object in place, so every holder of the same reference sees the new
     * setting.
     */
    public final void setThickness(final float thickness) {
        this.mThickness = thickness;
    }

    public final void setColor(final int color) {
        this.mColor = color;
    }

    public final void setStyleType(final int styleType) {
        this.mStyleType = styleType;
    }
}

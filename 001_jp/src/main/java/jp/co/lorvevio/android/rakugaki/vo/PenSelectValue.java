/*
 * Describes one selectable pen option: the color and thickness to return when it is chosen, a
 * resource ID used for display, a pen type and a selected flag. Every field is final except the
 * selected flag, which setSelected changes.
 */
package jp.co.lorvevio.android.rakugaki.vo;

/**
 * ペン選択の値オブジェクト
 * 
 */
public class PenSelectValue {
    /** 戻される色 */
    private final int mReturnColorCode;
    /** 戻される太さ */
    private final float mReturnThickness;
    /** 種類 */
    private final int mPenType;

    /**
     * ペン選択の値オブジェクト
     * @param returnColorCode 色
     * @param returnThicknessint 戻される太さ
     * @param rsourceID 表示用のコードリソースID
     * @param isSelected 選択されているかどうか
     * @param penType 種類
     */
    public PenSelectValue(final int returnColorCode, final float returnThicknessint, final int rsourceID,
            final boolean isSelected, final int penType) {
        // Parameter order is color, thickness, resource ID, selected flag, then pen type, which
        // differs from the order in which the fields are assigned.
        this.mReturnThickness = returnThicknessint;
        this.mReturnColorCode = returnColorCode;
        this.mRsourceID = rsourceID;
        this.mSelected = isSelected;
        this.mPenType = penType;
    }

    public final int getReturnColorCode() {
        return mReturnColorCode;
    }
    public final float getReturnThickness() {
        return mReturnThickness;
    }

    public final int getResourceID() {
        return mRsourceID;
    }

    public final void setSelected(final boolean isSelected) {
        this.mSelected = isSelected;
    }

    public final boolean isSelected() {
        return mSelected;
    }

    public final int getPenType() {
        return mPenType;
    }

    /** 表示用のコードリソースID */
    private final int mRsourceID;
    /** 選択されているかどうか */
    private boolean mSelected;
}

/*
 * Pairs a stamp Bitmap with an int style type for the stamp tool.
 */
package jp.co.lorvevio.android.rakugaki.vo;

import android.graphics.Bitmap;

/**
 * スタンプツールのスタイルの値オブジェクト。
 *
 */
public class StampStyleValue extends StyleValue {

    private Bitmap mStampBitmap;
    private int mStyleType;

    /**
     * スタンプのスタイルの値オブジェクトのコンストラクタ
     * @param stampBitmap スタンプのBitmap
     * @param styleType スタンプのタイプ or 種類
     */
    public StampStyleValue (final Bitmap stampBitmap, final int styleType) {
        super();
        // Keeps the caller's Bitmap reference itself, so later changes to that Bitmap elsewhere
        // show up through getBitmap.
        mStampBitmap = stampBitmap;
        mStyleType = styleType;
    }

    public final Bitmap getBitmap() {
        return mStampBitmap;
    }

    public final int getStyleType() {
        return mStyleType;
    }
}

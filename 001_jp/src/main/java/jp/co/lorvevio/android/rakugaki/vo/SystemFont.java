/*
 * A font whose Typeface is fixed at construction and tagged SYSTEM, so the inherited getTypeface
 * returns it whatever context is passed.
 */
package jp.co.lorvevio.android.rakugaki.vo;

import android.graphics.Typeface;

/**
 * システムフォントの値オブジェクト
 */
public class SystemFont extends Font {

    /**
     * システムフォントクラスのコンストラクタ
     * @param typeface フォント(Android用)
     * @param fontNameImageId フォント名を画像にした場合のResourceID
     */
    public SystemFont(
            final int fontNameImageId,
            final Typeface typeface
    ) {
        super(FontKind.SYSTEM, fontNameImageId, typeface);
    }
}

/*
 * Abstract base for fonts offered to the user. Each font carries a kind (system or downloaded), a
 * resource ID for an image of the font's name, and optionally a Typeface. SystemFont supplies its
 * Typeface at construction, while DlFont passes null and overrides getTypeface to load from a
 * file.
 */
package jp.co.lorvevio.android.rakugaki.vo;

import android.content.Context;
import android.graphics.Typeface;

/**
 * フォントの値オブジェクト指定用抽象クラス
 */
public abstract class Font {

    /** フォント種別 */
    public static enum FontKind {
        /** システムフォント */
        SYSTEM,
        /** ダウンロードフォント */
        DL
        };

    /** フォント種別 */
    protected FontKind mFontKind;
    /** フォント(Android用) */
    protected Typeface mTypeface;
    /** フォント名の図のリソースファイルID */
    protected int mFontNameImageId;

    /**
     * コンストラクタ
     * @param fontKind フォント種別
     * @param fontNameImageId フォント名の図のリソースファイルID
     * @param typeface フォント(Android用)
     */
    public Font(
            final FontKind fontKind,
            final int fontNameImageId,
            final Typeface typeface) {
        this.mFontKind = fontKind;
        this.mTypeface = typeface;
        this.mFontNameImageId = fontNameImageId;
    }

    public FontKind getFontKind() {
        return mFontKind;
    }

    public int getFontNameImageId() {
        return mFontNameImageId;
    }

    /**
     * This base version ignores the context and returns the stored Typeface, which is null for
     * subclasses that pass none.
     */
    public Typeface getTypeface(final Context context){
        return mTypeface;
    }

}

/*
 * Describes a downloaded font by ID, file name and size text. Its Typeface is loaded on demand
 * from the app's private files directory, and the system default is used when that file is absent.
 */
package jp.co.lorvevio.android.rakugaki.vo;

import android.content.Context;
import android.graphics.Typeface;


/**
 * ダウンロードフォントの値オブジェクト
 * @see {@link Font}
 */
public class DlFont extends Font{

    private static final Typeface DEFAULT = Typeface.DEFAULT;
    private String mFontId;         // フォントID
    private String mFontFileName;   // フォントファイル名
    private String mFontFileSize;   // フォントファイルサイズ


    /**
     * DLフォントクラスのコンストラクタ
     * @param fontNameImageId
     * @param fontId
     */
    public DlFont(
            final int fontNameImageId,
            final String fontId,
            final String fontFileName,
            final String fontFileSize
    ) {
        // The Typeface is passed as null because getTypeface is overridden to read the font file
        // on each call.
        super(FontKind.DL, fontNameImageId, null);

        mFontId = fontId;
        mFontFileName = fontFileName;
        mFontNameImageId = fontNameImageId;
        mFontFileSize = fontFileSize;
    }

    public final String getFontId() {
        return mFontId;
    }

    public final String getFontFileName() {
        return mFontFileName;
    }

    public final String getFontFileSize() {
        return mFontFileSize;
    }

    public final boolean existsFile(final Context context) {
        // Both the existence check and the delete resolve the file name against the app's private
        // files directory through getFileStreamPath.
        return context.getFileStreamPath(mFontFileName).exists();
    }

    public final boolean deleteFile(final Context context) {
        return context.getFileStreamPath(mFontFileName).delete();
    }

    @Override
    public Typeface getTypeface(final Context context){
        // A new Typeface is created from the file every time this is called; nothing is kept in
        // mTypeface.
        if(existsFile(context)){
            return Typeface.createFromFile(
                    context.getFileStreamPath(mFontFileName)
            );
        }else {
            return DEFAULT;
        }
    }


}

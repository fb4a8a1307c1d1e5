/*
 * Turns either an Intent's extras or a value object into a ready Style, choosing a simple line,
 * neon, double line, eraser or stamp variant by an integer style type. Line styles take thickness
 * and color from the input and derive the glow or outline width from the thickness. Stamp styles
 * take a bitmap plus the scale percent handed in by the caller. makeStyleValue keeps its result in
 * a static field, while the other three methods build and return a local value.
 */
package jp.co.lorvevio.android.rakugaki.style;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.os.Bundle;

import jp.co.lorvevio.android.rakugaki.vo.EraseStyleValue;
import jp.co.lorvevio.android.rakugaki.vo.PenStyleValue;
import jp.co.lorvevio.android.rakugaki.vo.StampStyleValue;

/**
 * StyleFactoryクラス<br>
 * <br>キャンバスアクティビティでタッチ位置から<br>
 * <br>スタイルクラスを特定して返すためのクラス<br>
 */
public class StyleFactory {

    //　スタイルのメンバー変数
    private static Style mStyle;

    /**
     * Reads the style number under the key ExtraKyeStyle as it stands; a missing key means 3, the
     * neon style, and thickness 18 and opaque white are the other fallbacks.
     */
    public static Style makeStyleValue(Intent intent, float percent){

        // スタイル未指定時はネオン(3)
        int extraKeyStyle = intent.getIntExtra("ExtraKyeStyle", 3);
        Bundle extras;
        switch(extraKeyStyle){
            case 0:
                // シンプル線

                float extraKeyThickness = intent.getFloatExtra("ExtraKeyThickness", 18);
                int extraKeyColor = intent.getIntExtra("ExtraKeyColor", android.graphics.Color.argb(255, 255, 255, 255));
                mStyle = new SimpleLines(extraKeyThickness, extraKeyColor, 1);
                break;

            case 1:
                // スタンプ

                extras = intent.getExtras();

                // The bitmap comes from the extras bundle; get returns Object, so the cast throws
                // ClassCastException if something other than a Bitmap was stored under that key.
                Bitmap extraKeyBitMap = (Bitmap)extras.get("ExtraKeyBitMap");
                mStyle = new Stamps(extraKeyBitMap, percent);

                break;

            case 2:
                // ころころスタンプ

                extras = intent.getExtras();
                Bitmap extraKeyBitMapForKoroKoroStamp = (Bitmap)extras.get("ExtraKeyBitMap");
                mStyle = new KoroKoroStamps(extraKeyBitMapForKoroKoroStamp, percent);

                break;
            case 3:
                // ネオン

                float neon_ex_thickness = intent.getFloatExtra("ExtraKeyThickness", 18);
                int neon_ex_color        = intent.getIntExtra("ExtraKeyColor", android.graphics.Color.argb(255, 255, 255, 255));
                //	既定値調整
                double neon_ex_shadow_radius = neon_ex_thickness * 0.6;

                // Glow width is 0.6 of the line thickness, so the default 18 gives 10.8; the glow
                // is white whatever line color was chosen, and the blur radius is a fixed 10.
                int neon_ex_shadow_color = android.graphics.Color.argb(255, 255, 255, 255);
                float neon_ex_line_shadow_radius = 10;
                BlurMaskFilter neon_ex_shadow_effect = new BlurMaskFilter(neon_ex_line_shadow_radius, BlurMaskFilter.Blur.NORMAL);

                mStyle = new NeonLines(neon_ex_shadow_radius, neon_ex_shadow_color, 3, neon_ex_thickness, neon_ex_color, neon_ex_shadow_effect);

                break;

            case 4:
                // 二重線(黒縁)

                float double_fill_thickness = intent.getFloatExtra("ExtraKeyThickness", 18);
                int double_fill_color        = intent.getIntExtra("ExtraKeyColor", android.graphics.Color.argb(255, 255, 255, 255));

                //	既定値調整
                double double_fill_shadow_radius = double_fill_thickness * 0.75;

                int double_fill_shadow_color = android.graphics.Color.argb(255, 0, 0, 0);

                // Outline width is three quarters of the thickness, so 18 gives 13.5; here the
                // chosen color is the second argument and black the fifth.
                mStyle = new DoubleLines(double_fill_shadow_radius, double_fill_color, 1, double_fill_thickness, double_fill_shadow_color, null);

                break;

            case 5:
                // 二重線(白縁)

                float double_ex_thickness = intent.getFloatExtra("ExtraKeyThickness", 18);
                int double_ex_color        = intent.getIntExtra("ExtraKeyColor", android.graphics.Color.argb(255, 255, 255, 255));

                //	既定値調整
                double double_ex_shadow_radius = double_ex_thickness * 0.75;
                int double_ex_shadow_color = android.graphics.Color.argb(255, 255, 255, 255);

                // Compared with case 4, white goes in the second argument and the chosen color in
                // the fifth.
                mStyle = new DoubleLines(double_ex_shadow_radius, double_ex_shadow_color, 1, double_ex_thickness, double_ex_color, null);

                break;

            case 6:
                // ネオン(塗り)

                float neon_fill_thickness = intent.getFloatExtra("ExtraKeyThickness", 18);
                int neon_fill_color        = intent.getIntExtra("ExtraKeyColor", android.graphics.Color.argb(255, 255, 255, 255));
                //	既定値調整
                double neon_fill_shadow_radius = neon_fill_thickness * 0.6;

                // Unlike case 3, the glow takes the line color itself rather than white.
                int neon_fill_shadow_color = neon_fill_color;
                float neon_fill_line_shadow_radius = 10;
                BlurMaskFilter neon_fill_shadow_effect = new BlurMaskFilter(neon_fill_line_shadow_radius, BlurMaskFilter.Blur.NORMAL);

                mStyle = new NeonLines(neon_fill_shadow_radius, neon_fill_shadow_color, 3, neon_fill_thickness, neon_fill_color, neon_fill_shadow_effect);

                break;
            case 7:
                // 消しゴム

                float erase_c_size = intent.getFloatExtra("ExtraKeyThickness", 18);
                // The eraser needs only a size, read from the same thickness key as the lines.
                mStyle = new EraseLines(erase_c_size, 1);

                break;
            // An unknown number leaves mStyle as it was, so the call returns the style built by
            // the previous call, or null if none was built yet.
            default:
                break;
        }
        // The result stays in the static field after return, and that is what a later call with an
        // unknown number hands back.
        return mStyle;
    }


    /**
     * Covers types 0, 3, 4, 5 and 6 with the same derived widths and colors as makeStyleValue; any
     * other type, including the stamp and eraser numbers, returns null.
     */
    public static Style makePenStyle(PenStyleValue penStyle){

        Style markerStyle = null;
        int styleType = penStyle.getStyleType();
        switch(styleType){
            case 0:

                float thickness = penStyle.getThickness();
                int color = penStyle.getColor();

                //	既定値調整
                markerStyle = new SimpleLines(thickness, color, 1);

                break;
            case 3:

                float neon_ex_thickness = penStyle.getThickness();
                int neon_ex_color        = penStyle.getColor();
                //	既定値調整
                double neon_ex_shadow_radius = neon_ex_thickness * 0.6;

                int neon_ex_shadow_color = android.graphics.Color.argb(255, 255, 255, 255);
                float neon_ex_line_shadow_radius = 10;
                BlurMaskFilter neon_ex_shadow_effect = new BlurMaskFilter(neon_ex_line_shadow_radius, BlurMaskFilter.Blur.NORMAL);

                markerStyle = new NeonLines(neon_ex_shadow_radius, neon_ex_shadow_color, 3, neon_ex_thickness, neon_ex_color, neon_ex_shadow_effect);

                break;

            case 4:

                float double_fill_thickness = penStyle.getThickness();
                int double_fill_color        = penStyle.getColor();

                //	既定値調整
                double double_fill_shadow_radius = double_fill_thickness * 0.75;
                int double_fill_shadow_color = android.graphics.Color.argb(255, 0, 0, 0);

                markerStyle = new DoubleLines(double_fill_shadow_radius, double_fill_color, 1, double_fill_thickness, double_fill_shadow_color, null);

                break;

            case 5:

                float double_ex_thickness = penStyle.getThickness();
                int double_ex_color        = penStyle.getColor();

                //	既定値調整
                double double_ex_shadow_radius = double_ex_thickness * 0.75;
                int double_ex_shadow_color = android.graphics.Color.argb(255, 255, 255, 255);

                markerStyle = new DoubleLines(double_ex_shadow_radius, double_ex_shadow_color, 1, double_ex_thickness, double_ex_color, null);

                break;
            case 6:

                float neon_fill_thickness = penStyle.getThickness();
                int neon_fill_color        = penStyle.getColor();
                //	既定値調整
                double neon_fill_shadow_radius = neon_fill_thickness * 0.6;

                int neon_fill_shadow_color = neon_fill_color;
                float neon_fill_line_shadow_radius = 10;
                BlurMaskFilter neon_fill_shadow_effect = new BlurMaskFilter(neon_fill_line_shadow_radius, BlurMaskFilter.Blur.NORMAL);

                markerStyle = new NeonLines(neon_fill_shadow_radius, neon_fill_shadow_color, 3, neon_fill_thickness, neon_fill_color, neon_fill_shadow_effect);

                break;
        }
        return markerStyle;

    }

    public static Style makeEraseStyle(EraseStyleValue eraseStyleValue){

        // Always builds an eraser, sized by the value object's thickness.
        float eraseSize = eraseStyleValue.getThickness();
        return new EraseLines(eraseSize, 1);
    }


    public static Style makeStampStyle(StampStyleValue stampStyle, float percent){

        // Only types 1 and 2 build a stamp and any other value returns null; for Stamps the
        // percent becomes the scale applied when the stamp is first drawn.
        int styleTipe = stampStyle.getStyleType();
        Style stamp = null;
        switch(styleTipe){
            case 1:

                Bitmap extraKeyBitMap = stampStyle.getBitmap();
                stamp = new Stamps(extraKeyBitMap, percent);

                break;

            case 2:

                Bitmap extraKeyBitMapForKoroKoroStamp = stampStyle.getBitmap();
                stamp = new KoroKoroStamps(extraKeyBitMapForKoroKoroStamp, percent);

                break;
        }
        return stamp;
    }

}

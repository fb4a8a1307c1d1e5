/*
 * Stamps one image at every touch event of a stroke (start, each move and release) with no spacing
 * between copies. The constructor maps a type code to a drawable, and createStamp loads it scaled
 * by screen density into the stamp field, which every draw method then reads. Each copy is placed
 * so that its centre sits PX pixels left of and PY pixels above the touch point, leaving the
 * finger clear of the image. setColor and getColor only work on the shared paint, which is used
 * for every bitmap draw.
 */
package com.melvozo.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import jp.co.lorvevio.R;
import jp.co.lorvevio.Style;

public class Stamps implements Style{

    /**
     * One paint is shared by every draw call and by the colour accessors; it is set to anti-alias
     * once the constructor's branch is done.
     */
    private Paint paint;
    private float drawX;
    private float drawY;
    /**
     * Offsets from the touch point to the stamp's centre: 20 pixels left and 50 pixels up. They
     * are raw pixels, not scaled by density as the stamp itself is.
     */
    final static float PX = 20.0f;
    final static float PY = 50.0f;

    /**
     * Set only by createStamp, which replaces the decoded image with its scaled copy; the draw
     * methods read its size on every call.
     */
    private Bitmap stamp;
    Resources res = null;

    /**
     * Each listed code selects exactly one drawable and passes it to createStamp; the codes run
     * 3000 to 3039, 3200 to 3211 and 3300 to 3319.
     */
    public Stamps(Context con,int type) {
        paint = new Paint();
        res = con.getResources();

        //ひまわりスタンプ
        if(type==3000){
            createStamp(R.drawable.stamp_himawari_01);
        }else if(type==3001){
            createStamp(R.drawable.stamp_hana_01);
        }else if(type==3002){
            createStamp(R.drawable.stamp_heart_01);
        }else if(type==3003){
            createStamp(R.drawable.stamp_kinoko_01);
        }else if(type==3004){
            createStamp(R.drawable.stamp_hoho_01);
        }else if(type==3005){
            createStamp(R.drawable.stamp_cheek_01);
        }else if(type==3006){
            createStamp(R.drawable.stamp_baby_01);
        }else if(type==3007){
            createStamp(R.drawable.stamp_candy_01);
        }else if(type==3008){
            createStamp(R.drawable.stamp_ohige_01);
        }else if(type==3009){
            createStamp(R.drawable.stamp_hitomi_01);
        }else if(type==3010){
            createStamp(R.drawable.stamp_thankyou_01);
        }else if(type==3011){
            createStamp(R.drawable.stamp_thankyou_02);
        }else if(type==3012){
            createStamp(R.drawable.stamp_jewel_01);
        }else if(type==3013){
            createStamp(R.drawable.stamp_jewel_02);
        }else if(type==3014){
            createStamp(R.drawable.stamp_jewel_03);
        }else if(type==3015){
            createStamp(R.drawable.stamp_heart_02);
        }else if(type==3016){
            createStamp(R.drawable.stamp_usa_01);
        }else if(type==3017){
            createStamp(R.drawable.stamp_usa_02);
        }else if(type==3018){
            createStamp(R.drawable.stamp_usa_03);
        }else if(type==3019){
            createStamp(R.drawable.stamp_usa_04);
        }else if(type==3020){
            createStamp(R.drawable.stamp_tag_01);
        }else if(type==3021){
            createStamp(R.drawable.stamp_tagmsg_01);
        }else if(type==3022){
            createStamp(R.drawable.stamp_tagmsg_02);
        }else if(type==3023){
            createStamp(R.drawable.stamp_koruku_01);
        }else if(type==3024){
            createStamp(R.drawable.stamp_neru_01);
        }else if(type==3025){
            createStamp(R.drawable.stamp_line_01);
        }else if(type==3026){
            createStamp(R.drawable.stamp_christmas_01);
        }else if(type==3027){
            createStamp(R.drawable.stamp_christmas_02);
        }else if(type==3028){
            createStamp(R.drawable.stamp_tutu_01);
        }else if(type==3029){
            createStamp(R.drawable.stamp_syousyo_01);
        }else if(type==3030){
            createStamp(R.drawable.stamp_sakura_01);
        }else if(type==3031){
            createStamp(R.drawable.stamp_clover_01);
        }else if(type==3032){
            createStamp(R.drawable.stamp_cherry_01);
        }else if(type==3033){
            createStamp(R.drawable.stamp_strawberry_01);
        }else if(type==3034){
            createStamp(R.drawable.stamp_dango_01);
        }else if(type==3035){
            createStamp(R.drawable.stamp_oni_01);
        }else if(type==3036){
            createStamp(R.drawable.stamp_ohina_sama_01);
        }else if(type==3037){
            createStamp(R.drawable.stamp_imomushi_01);
        }else if(type==3038){
            createStamp(R.drawable.stamp_chocolate_01);
        }else if(type==3039){
            createStamp(R.drawable.stamp_chocolate_02);
        }else if(type==3200){
            createStamp(R.drawable.stamp_fukidasi_01_1);
        }else if(type==3201){
            createStamp(R.drawable.stamp_fukidasi_01_2);
        }else if(type==3202){
            createStamp(R.drawable.stamp_fukidasi_01_3);
        }else if(type==3203){
            createStamp(R.drawable.stamp_fukidasi_01_4);
        }else if(type==3204){
            createStamp(R.drawable.stamp_fukidasi_02_1);
        }else if(type==3205){
            createStamp(R.drawable.stamp_fukidasi_02_2);
        }else if(type==3206){
            createStamp(R.drawable.stamp_fukidasi_02_3);
        }else if(type==3207){
            createStamp(R.drawable.stamp_fukidasi_02_4);
        }else if(type==3208){
            createStamp(R.drawable.stamp_fukidasi_03_1);
        }else if(type==3209){
            createStamp(R.drawable.stamp_fukidasi_03_2);
        }else if(type==3210){
            createStamp(R.drawable.stamp_fukidasi_03_3);
        }else if(type==3211){
            createStamp(R.drawable.stamp_fukidasi_03_4);
        }else if(type==3300){
            createStamp(R.drawable.stamp_chu_01);
        }else if(type==3301){
            createStamp(R.drawable.stamp_cute_01);
        }else if(type==3302){
            createStamp(R.drawable.stamp_happybirthday_01);
        }else if(type==3303){
            createStamp(R.drawable.stamp_happybirthday_02);
        }else if(type==3304){
            createStamp(R.drawable.stamp_arigatou_01);
        }else if(type==3305){
            createStamp(R.drawable.stamp_arigatou_02);
        }else if(type==3306){
            createStamp(R.drawable.stamp_congra_01);
        }else if(type==3307){
            createStamp(R.drawable.stamp_morning_01);
        }else if(type==3308){
            createStamp(R.drawable.stamp_ohayo_01);
        }else if(type==3309){
            createStamp(R.drawable.stamp_konnichiwa_01);
        }else if(type==3310){
            createStamp(R.drawable.stamp_sayonara_01);
        }else if(type==3311){
            createStamp(R.drawable.stamp_itadakimasu_01);
        }else if(type==3312){
            createStamp(R.drawable.stamp_ittekimasu_01);
        }else if(type==3313){
            createStamp(R.drawable.stamp_oyasumi_01);
        }else if(type==3314){
            createStamp(R.drawable.stamp_delicious_01);
        }else if(type==3315){
            createStamp(R.drawable.stamp_iloveyou_01);
        }else if(type==3316){
            createStamp(R.drawable.stamp_thankyou_01_msg);
        }else if(type==3317){
            createStamp(R.drawable.stamp_thankyou_02_msg);
        }else if(type==3318){
            createStamp(R.drawable.stamp_yeah_01);
        }else if(type==3319){
            createStamp(R.drawable.stamp_yeah_02);
        }else{
            paint.setStrokeWidth(3);
        }
        // Set after the branch, so it holds whichever code was given.
        paint.setAntiAlias(true);

    }

    /**
     * The density scaling works the same way as in KoroKoroStamps. Against the 1.5 baseline,
     * density 2.0 gives a resize of about 1.33, so a 90x60 image becomes 120x80. The image is
     * decoded whole (sample size 1), so an enlarged stamp is not decoded smaller first.
     */
    private void createStamp(int resource){
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // target size is known before the real decode.
        o.inJustDecodeBounds = true;
        o.inDither = true;
        BitmapFactory.decodeResource(res, resource, o);

        DisplayMetrics m = res.getDisplayMetrics();  
        float screenDensity = m.density;
        float resize = (float) (screenDensity / 1.5);
        // The int cast drops the fraction: at density 2.0 a 50-pixel side becomes 66, not 67.
        int width = (int) (o.outWidth * resize);
        int height = (int) (o.outHeight * resize);

        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        // The same options object is reused, now with bounds-only off, so inDither still applies
        // to this decode.
        stamp = BitmapFactory.decodeResource(res, resource, o);
        // Filtering is on for a smoother resize; the first decoded bitmap is no longer referenced
        // after this.
        stamp = Bitmap.createScaledBitmap(stamp, width, height, true);
    }

    @Override
    public void strokeStart(Canvas canvas, float x,float y){
        //絵の具をペンより少し上にするため、画像の大きさによってもう一度調整
        drawX = x-PX-stamp.getWidth()/2;
        drawY = y-PY-stamp.getHeight()/2;
        canvas.drawBitmap(stamp, drawX, drawY, paint);
    }
    @Override
    public void stroke(Canvas canvas, float x,float y){
        //絵の具をペンより少し上にするため、画像の大きさによってもう一度調整
        drawX = x-PX-stamp.getWidth()/2;
        drawY = y-PY-stamp.getHeight()/2;
        // Every move event draws a copy with no distance check, so a slow drag lays copies close
        // together and overlapping.
        canvas.drawBitmap(stamp, drawX, drawY, paint);
    }
    @Override
    public void strokeUp(Canvas canvas, float x,float y){
        //絵の具をペンより少し上にするため、画像の大きさによってもう一度調整
        drawX = x-PX-stamp.getWidth()/2;
        drawY = y-PY-stamp.getHeight()/2;
        
        // The release point gets one more copy, so a tap with no move events draws the same copy
        // twice, here and in strokeStart.
        canvas.drawBitmap(stamp, drawX, drawY, paint);
    }

    @Override
    public void setColor(int color) {
        // The colour only changes the paint used to draw the bitmap; the stamp image itself is not
        // altered here.
        paint.setColor(color);
    }

    @Override
    public int getColor() {
        // Returns the paint's current colour, as setColor last set it.
        return paint.getColor();

    }

}

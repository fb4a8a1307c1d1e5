/*
 * Draws a trail of one stamp image along a touch stroke, spaced so that copies do not pile up. The
 * constructor picks a drawable by type code, and createStamp loads it scaled for the screen
 * density, after which width and height stay fixed. strokeStart draws the stamp centred on the
 * touch point and records that spot. stroke draws another copy only after the finger has moved far
 * enough from the last drawn copy, and strokeUp draws nothing. setColor and getColor only work on
 * the shared paint.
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

public class KoroKoroStamps implements Style{
    
    private Paint paint;
    /**
     * Top-left corner of the last stamp drawn; stroke measures spacing from here, not from the
     * previous touch event.
     */
    private float prevX;
    private float prevY;
    private float drawX;
    private float drawY;
    /**
     * Size of the scaled stamp in pixels, read once in the constructor and used both to centre
     * each copy and to set the spacing.
     */
    private float width;
    private float height;

    private Bitmap stamp;
    Resources res = null;


    /**
     * Codes 3100 to 3115 each select one drawable; createStamp has to run before width and height
     * are read below.
     */
    public KoroKoroStamps(Context con,int type) {

        paint = new Paint();
		res = con.getResources();

        if(type==3100){
        	createStamp(R.drawable.stamp_kirakira_01);
        }else if(type==3101){
        	createStamp(R.drawable.stamp_kirakira_02);
        }else if(type==3102){
        	createStamp(R.drawable.stamp_kirakira_03);
        }else if(type==3103){
        	createStamp(R.drawable.stamp_kirakira_04);
        }else if(type==3104){
        	createStamp(R.drawable.stamp_kirakira_05);
        }else if(type==3105){
        	createStamp(R.drawable.stamp_kirakira_06);
        }else if(type==3106){
        	createStamp(R.drawable.stamp_heart_01_koro);
        }else if(type==3107){
        	createStamp(R.drawable.stamp_heart_02_koro);
        }else if(type==3108){
        	createStamp(R.drawable.stamp_fuwa_01);
        }else if(type==3109){
        	createStamp(R.drawable.stamp_ohana_01);
        }else if(type==3110){
        	createStamp(R.drawable.stamp_star_01);
        }else if(type==3111){
        	createStamp(R.drawable.stamp_onpu_01);
        }else if(type==3112){
        	createStamp(R.drawable.stamp_sakura_01_koro);
        }else if(type==3113){
             createStamp(R.drawable.select_stamp_star_02);
        }else if(type==3114){
        	createStamp(R.drawable.select_stamp_maru_01);
        }else if(type==3115){
        	createStamp(R.drawable.select_stamp_sizuku_01);
        }else{
            paint.setStrokeWidth(3);
        }
        width = stamp.getWidth();
        height = stamp.getHeight();
        paint.setAntiAlias(true);
    }

    private void createStamp(int resource){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = true;
        BitmapFactory.decodeResource(res, resource, o);
        DisplayMetrics m = res.getDisplayMetrics();  
        float screenDensity = m.density;
        float resize = (float) (screenDensity / 1.5);
        int width = (int) (o.outWidth * resize);
        // Example: density 2.0 gives a resize of about 1.333, so a 50x30 image becomes 66x40, the
        // int cast dropping the fraction.
        int height = (int) (o.outHeight * resize);

        o.inJustDecodeBounds = false;
        // The image is decoded whole: a sample size of resize (2 on density 3.0) would halve it
        // only for the scaled copy below to stretch it back, blurred, to the final size.
        o.inSampleSize = 1;
        stamp = BitmapFactory.decodeResource(res, resource, o);
        stamp = Bitmap.createScaledBitmap(stamp, width, height, true);
    }
    
    @Override
    public void strokeStart(Canvas canvas, float x,float y){
        prevX = x-(width/2);
        prevY = y-(height/2);
        canvas.drawBitmap(stamp, prevX, prevY, paint);
    }
    @Override
    public void stroke(Canvas canvas, float x,float y){

        drawX = x-(width/2);
        drawY = y-(height/2);
        //前回のスタンプから画像の半分以上動いた時だけ描画
        if(Math.abs(drawX-prevX)<(width/2)&&Math.abs(drawY-prevY)<(height/2)){
            return;
        }
        canvas.drawBitmap(stamp, drawX, drawY, paint);
        // Only a drawn copy moves the reference point, so small moves add up until one passes the
        // threshold.
        prevX = drawX;
        prevY = drawY;

    }
    /**
     * Nothing is drawn on release; the last copy stays where stroke or strokeStart left it.
     */
    @Override
    public void strokeUp(Canvas canvas, float x,float y){

    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getColor() {
        return paint.getColor();
    }
    
}

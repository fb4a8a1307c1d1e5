/*
 * Draws freehand lines of a fixed width as a smoothed path. strokeStart resets the path at the
 * touch point. stroke extends it with a quadratic curve once the finger moves at least
 * TOUCH_TOLERANCE on either axis, then redraws the whole path. strokeUp draws a single dot if no
 * segment was added, then clears the path. The path and strokeFlg carry state between these calls,
 * so the calls have to come in start, move, up order.
 */
package com.melvozo.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import jp.co.lorvevio.Style;

public class SimpleLines implements Style{
    
    private Paint paint;
    private float prevX;
    private float prevY;
    /**
     * Minimum move, in pixels on either axis, before a segment is added; smaller jitters are
     * ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    //タッチする動作が起こったかどうかのフラグ
    private boolean strokeFlg;
    //線を保存する変数
    private Path path;

    public SimpleLines(int type) {
        paint = new Paint();
        path = new Path();
        //テーマによって、塗るもの(paint)を作成
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Codes 2000 to 2004 give widths 5, 10, 18, 32 and 48; any other code falls back to 18.
        if(type==2000){
            paint.setStrokeWidth(5f);
        }else if(type==2001){
            paint.setStrokeWidth(10f);
        }else if(type==2002){
            paint.setStrokeWidth(18f);
        }else if(type==2003){
            paint.setStrokeWidth(32f);
        }else if(type==2004){
            paint.setStrokeWidth(48f);
        }else{
            paint.setStrokeWidth(18f);
        }
    }
    
  //タッチを開始した時
    @Override
    public void strokeStart(Canvas canvas, float x,float y){
        strokeFlg = false;
        path.reset();
        path.moveTo(x, y);//指示したポイントに線を保存
        prevX = x;
        prevY = y;
    }
    
    //タッチし続けている時
    @Override
    public void stroke(Canvas canvas, float x,float y){
        float dx = Math.abs(x-prevX);
        float dy = Math.abs(y-prevY);
        if(dx>=TOUCH_TOLERANCE||dy>=TOUCH_TOLERANCE){
            strokeFlg = true;
            // The previous point is the control point and the midpoint is the end, which rounds
            // the corners. Example: previous (10,10) and new (20,14) give quadTo(10,10,15,12).
            path.quadTo(prevX, prevY, (x+prevX)/2, (y+prevY)/2);//直前に指示したポイントと、今のポイントを線で保存
            prevX = x;
            prevY = y;
            canvas.drawPath(path, paint);//線をビットマップに描画
        }
    }
    
    //タッチが終了した時
    @Override
    public void strokeUp(Canvas canvas, float x,float y){
        //点として描画
        if(!strokeFlg){
            //点を描画
            canvas.drawPoint(x, y, paint);
        }
        strokeFlg = false;
        //保持しているすべての線を消す。
        path.reset();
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

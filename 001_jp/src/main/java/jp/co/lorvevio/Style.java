/*
 * A drawing style: three stroke calls that each take a Canvas and a point, plus a color setter and
 * getter.
 */
package jp.co.lorvevio;

import android.graphics.Canvas;

public interface Style {
    void strokeStart(Canvas canvas, float x, float y);
    void stroke(    Canvas canvas, float x, float y);
    void strokeUp(  Canvas canvas, float x, float y);
    void setColor(int color);
    int getColor();
}

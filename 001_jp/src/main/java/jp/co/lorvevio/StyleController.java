/*
 * Turns touch events into drawing on an Android surface, choosing one of three drawing paths by
 * the runtime type of the current style. Each path locks the surface holder's canvas, has the
 * style draw at the event coordinates into an off-screen bitmap, and copies that bitmap onto the
 * locked canvas at 0,0 before unlocking and posting it. On finger release each path asks the
 * surface to stack its bitmap. The chosen color lives in a field as well as in the style, so
 * replacing the style through setStyle or clear keeps it.
 */
package jp.co.lorvevio;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.melvozo.style.KoroKoroStamps;
import com.melvozo.style.SimpleLines;
import com.melvozo.style.Stamps;
import com.melvozo.style.StyleFactory;

import jp.co.lorvevio.util.Log;

/**
 * キャンバスを制御する
 */
public class StyleController {
	private static final String TAG = "StyleController";

	private Style style;
	/**
	 * Starts as opaque white; setStyle pushes this value into each new style, so a style switch
	 * keeps the chosen color.
	 */
	private int color = Color.argb(255, 255, 255, 255);

	SurfaceHolder holder;
	Canvas canvas;

	Bitmap editBitmap;
	Canvas editBitmapCanvas;
	ProgressDialog pd;


	/**
	 * スタイルを設定します
	 *
	 * @param Style style
	 */
	public void setStyle(Style style) {
		style.setColor(this.color);

		this.style = style;
	}

	public StyleController(Context context) {
		// Installs the factory's current style, so setPaintColor and getPaintColor have a style to
		// delegate to from construction on.
		this.clear(context);
	}

	public boolean selectStyle(MotionEvent event, Surface surface) {
		Log.d(TAG, "selectStyle() start.");

		// A style of none of these three types draws nothing, and true is returned in every case.
		if (this.style instanceof SimpleLines) {
			this.drawSimpleLines(event, surface);
		} else if (this.style instanceof Stamps) {
			this.drawStamps(event, surface);
		} else if (this.style instanceof KoroKoroStamps) {
			this.drawKoroKoroStamps(event, surface);
		}

		Log.d(TAG, "selectStyle() end.");

		return true;
	}

	/**
	 * 単純な線を描画します.
	 *
	 * @param MotionEvent event
	 * @param Surface surface
	 */
	private void drawSimpleLines(MotionEvent event, Surface surface) {

		Log.d(TAG, "drawSimpleLines() start.");

		this.holder = surface.getSurfaceHolder();
		// lockCanvas returns null when the surface cannot be drawn on; the whole event, including
		// stacking on release, is then skipped.
		this.canvas = holder.lockCanvas();

		float x =  event.getX();
		float y =  event.getY();

		if (canvas != null) {
			Log.d(TAG, "drawSimpleLines() canvas != null");
			editBitmap = surface.getEditBitmap();

			// Strokes accumulate on the surface's edit bitmap, and the locked canvas only shows a
			// full copy of it.
			editBitmapCanvas= new Canvas(this.editBitmap);
			editBitmapCanvas.setBitmap(this.editBitmap);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "drawSimpleLines() ACTION_DOWN");

				style.strokeStart(this.editBitmapCanvas, x, y);
				canvas.drawBitmap(this.editBitmap, 0, 0, null);
				break;

			case MotionEvent.ACTION_MOVE:
				Log.d(TAG, "drawSimpleLines() ACTION_MOVE");

				style.stroke(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(this.editBitmap, 0, 0, null);
				break;

			case MotionEvent.ACTION_UP:
				Log.d(TAG, "drawSimpleLines() ACTION_UP");

				// Only this path ends a stroke with strokeUp; the other two call stroke again on
				// release.
				style.strokeUp(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(this.editBitmap, 0, 0, null);
				// Only a finished stroke is handed to the surface for stacking, not each move.
				surface.stackBitmap();

				break;
			}

			// Stays inside the null check so each successful lock is paired with exactly one
			// unlock and post.
			holder.unlockCanvasAndPost(canvas);
		}

		Log.d(TAG, "drawSimpleLines() end.");
	}

	/**
	 * スタンプを描画します.
	 *
	 * @param MotionEvent event
	 */
	private void drawStamps(MotionEvent event, Surface surface) {

		Log.d(TAG, "drawStamps() start.");

		this.holder = surface.getSurfaceHolder();
		this.canvas = holder.lockCanvas();

		float x =  event.getX();
		float y =  event.getY();

		if (canvas != null) {
			Log.d(TAG, "drawStamps() canvas != null");

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "drawStamps() ACTION_DOWN");

				// The redraw flag stays on from press until release, where redrawFlgOff clears it.
				surface.redrawFlgOn();
				// Each event first restores redrawBitmap from surface.pixels (row stride w, region
				// w by h), so the stamp is drawn on a clean copy and only its latest position
				// shows, with no trail.
				surface.redrawBitmap.setPixels(surface.pixels, 0, surface.w, 0, 0, surface.w, surface.h);

				editBitmapCanvas = new Canvas(surface.redrawBitmap);
				editBitmapCanvas.setBitmap(surface.redrawBitmap);

				style.strokeStart(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(surface.redrawBitmap, 0, 0, null);

				break;

			case MotionEvent.ACTION_MOVE:
				Log.d(TAG, "drawStamps() ACTION_MOVE");

				surface.redrawBitmap.setPixels(surface.pixels, 0, surface.w, 0, 0, surface.w, surface.h);

				editBitmapCanvas = new Canvas(surface.redrawBitmap);
				editBitmapCanvas.setBitmap(surface.redrawBitmap);

				style.stroke(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(surface.redrawBitmap, 0, 0, null);

				break;

			case MotionEvent.ACTION_UP:
				Log.d(TAG, "drawStamps() ACTION_UP");

				surface.redrawBitmap.setPixels(surface.pixels, 0, surface.w, 0, 0, surface.w, surface.h);

				editBitmapCanvas = new Canvas(surface.redrawBitmap);
				editBitmapCanvas.setBitmap(surface.redrawBitmap);

				style.stroke(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(surface.redrawBitmap, 0, 0, null);

				// The previewed bitmap becomes the surface's edit bitmap before stacking, so the
				// stamp at the release point is what gets kept.
				surface.editBitmap = surface.redrawBitmap;
				surface.stackBitmap();

				surface.redrawFlgOff();

				break;
			}

			holder.unlockCanvasAndPost(canvas);
		}

		Log.d(TAG, "drawStamps() end.");
	}

	/**
	 * コロコロスタンプを描画します.
	 *
	 * @param MotionEvent event
	 */
	private void drawKoroKoroStamps(MotionEvent event, Surface surface) {

		Log.d(TAG, "drawKoroKoroStamps() start.");

		this.holder = surface.getSurfaceHolder();
		this.canvas = holder.lockCanvas();

		float x =  event.getX();
		float y =  event.getY();

		if (canvas != null) {
			Log.d(TAG, "drawKoroKoroStamps() canvas != null");
			// Unlike stamps, this path draws straight onto the persistent edit bitmap, so every
			// move adds to the picture.
			editBitmap = surface.getEditBitmap();

			this.editBitmapCanvas= new Canvas(this.editBitmap);
			editBitmapCanvas.setBitmap(this.editBitmap);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "drawKoroKoroStamps() ACTION_DOWN");

				style.strokeStart(this.editBitmapCanvas, x, y);
				canvas.drawBitmap(this.editBitmap, 0, 0, null);
				break;

			case MotionEvent.ACTION_MOVE:
				Log.d(TAG, "drawKoroKoroStamps() ACTION_MOVE");

				style.stroke(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(this.editBitmap, 0, 0, null);
				break;

			case MotionEvent.ACTION_UP:
				Log.d(TAG, "drawKoroKoroStamps() ACTION_UP");

				style.stroke(this.editBitmapCanvas, x, y);

				canvas.drawBitmap(this.editBitmap, 0, 0, null);
				surface.stackBitmap();

				break;
			}

			holder.unlockCanvasAndPost(canvas);
		}

		Log.d(TAG, "drawKoroKoroStamps() end.");
	}

	/**
	 * クリアします.
	 *
	 * @param Context c
	 */
	public void clear(Context c) {
		// The cache is cleared before the current style is fetched; setStyle then gives it the
		// stored color.
		StyleFactory.clearCache();

		this.setStyle(StyleFactory.getCurrentStyle(c));
	}

	/**
	 * ペイントカラーを設定します.
	 *
	 * @param int color
	 */
	public void setPaintColor(int color) {
		// Kept in the field as well, so a later setStyle or clear carries the color over.
		this.color = color;
		this.style.setColor(color);
	}

	/**
	 * ペイントカラーを取得します.
	 */
	public int getPaintColor() {
		// Read from the style, which matches the field as long as color changes go through this
		// class.
		return style.getColor();
	}
}

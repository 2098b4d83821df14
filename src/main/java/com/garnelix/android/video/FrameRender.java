/*
 * Draws bitmaps letterboxed onto a SurfaceHolder: surfaceChanged records the holder and canvas
 * size, and each draw clears the canvas to black and scales the frame into a centred rectangle.
 */
package com.garnelix.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class FrameRender {

	private int canvaWidth;
	private int canvaHeight;
	private int padx, pady;
	private Rect drawingArea = new Rect();
	private SurfaceHolder surfaceHolder;

	public void draw(final Bitmap frame) {
		Canvas c = null;
		drawingArea = updateDrawingAreaPadxPady(frame);
		try {
			c = surfaceHolder.lockCanvas();
			if (c != null) {
				c.drawColor(Color.BLACK);
				c.drawBitmap(frame, null, drawingArea, null);
			}
		} finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int width,
			int height) {
		this.surfaceHolder = surfaceHolder;
		canvaWidth = width;
		canvaHeight = height;
	}

	public boolean isReady() {
		return surfaceHolder != null;
	}

	private Rect updateDrawingAreaPadxPady(Bitmap bmp) {
		int cw = canvaWidth;
		int ch = canvaHeight;
		// Fit the frame into the canvas keeping its aspect ratio
		float k = (float) bmp.getWidth() / bmp.getHeight();
		// Example: a 1920x1080 canvas and a 960x720 frame give k about 1.33 and h about 1440,
		// above 1080, so w is 1440, padx is 240 and the frame covers x 240 to 1680 at full height.
		int h = (int) (cw / k);
		padx = 0;
		pady = 0;
		if (h > ch) {
			int w = (int) (ch * k);
			padx = (cw - w) / 2;
			drawingArea.set(padx, 0, padx + w, ch);
		} else {
			pady = (ch - h) / 2;
			drawingArea.set(0, pady, cw, pady + h);
		}
		return drawingArea;
	}
}

/*
 * Shows one bitmap, decoded once in the constructor, on a black background. A worker thread
 * started on each attach asks for a redraw in a loop until detaching interrupts it.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Redraws every 100 ms from its own thread while attached to a window; detaching interrupts it.
 */
public class PictureView extends View implements Runnable {
	Bitmap mBitmap = null;

	int miDTX = 0;

	private Paint mPaint = new Paint();

	private Thread mThread;

	public PictureView(Context context, String imgPath) {
		super(context);
		miDTX = 0;
		mBitmap = BitmapFactory.decodeFile(imgPath);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new thread is created on every attach, since the previous one ends when the view is
		// detached.
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		mThread.interrupt();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		// A missing or undecodable image leaves the view black.
		if (mBitmap != null)
			drawImage(canvas, mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag when it throws, so it is set again to let the
				// loop condition end the thread.
				Thread.currentThread().interrupt();
			}
			// postInvalidate is used because this runs off the UI thread; one last redraw may be
			// posted after the interrupt.
			postInvalidate();
		}
	}

	public static void drawImage(Canvas canvas, Bitmap bitmap, int width,
			int height) {

		// The bitmap's center lands at (240, 364); a 200x100 image gives x = 240 - 100 = 140 and y
		// = 364 - 50 = 314.
		int x = 240 - width / 2;
		int y = 364 - height / 2;
		canvas.drawBitmap(bitmap, x, y, null);
	}

}

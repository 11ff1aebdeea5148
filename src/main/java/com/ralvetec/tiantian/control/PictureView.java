package com.ralvetec.tiantian.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Redraws every 100 ms from its own thread until that thread is interrupted.
 */
public class PictureView extends View implements Runnable {
	Bitmap mBitmap = null;

	int miDTX = 0;

	private Paint mPaint = new Paint();

	public PictureView(Context context, String imgPath) {
		super(context);
		miDTX = 0;
		mBitmap = BitmapFactory.decodeFile(imgPath);
		new Thread(this).start();

	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		drawImage(canvas, mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the loop condition ends the thread.
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
	}

	public static void drawImage(Canvas canvas, Bitmap bitmap, int wight,
			int height) {

		// Centres the bitmap on (240, 364). A 200x100 bitmap is drawn at (140, 314).
		int x = 240 - wight / 2;
		int y = 364 - height / 2;
		canvas.drawBitmap(bitmap, x, y, null);
	}

}

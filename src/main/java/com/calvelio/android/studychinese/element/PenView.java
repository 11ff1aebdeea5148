/*
 * Draws a freehand stroke that grows by one segment per draw call. Each call appends a move and a
 * line to a single Path and invalidates the view, and onDraw then repaints the whole path built so
 * far. The stroke is anti-aliased with round caps and joins, and CMD turns the color code and pen
 * code into its color and width.
 */
package com.calvelio.android.studychinese.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.calvelio.android.studychinese.CMD;

/**
 * One pen stroke. Each draw call adds a segment to the stroke's path. The view covers its canvas
 * and draws in the canvas's coordinates, raised by the same 31 that BorderTextView takes off.
 */
public class PenView extends View {
	private static final int CORRECT_HEIGHT = 31;
	private Paint paint = new Paint();
	private Path path = new Path();

	/**
	 * @param pen 笔触，如pencil1
	 * @param color 颜色代码，如hong
	 */
	public PenView(Context context, String pen, String color)
	{
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(CMD.getGraphicColor(color));
		paint.setStrokeWidth(CMD.getStrokeWidth(pen));
	}

	public void draw(float startX, float startY, float stopX, float stopY)
	{
		// moveTo makes each segment its own subpath, so segments meet only when the caller passes
		// the previous stop point as the next start.
		path.moveTo(startX, startY - CORRECT_HEIGHT);
		path.lineTo(stopX, stopY - CORRECT_HEIGHT);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}

/*
 * Draws one outlined figure between two points that the caller keeps moving. redraw stores the
 * shifted endpoints and invalidates the view, and onDraw chooses line, rectangle, oval or arrow by
 * comparing the shape string with CMD's constants. The stroke always uses the width of the pencil1
 * pen, whatever shape is drawn, and a shape string matching none of the constants draws nothing.
 */
package com.calvelio.android.studychinese.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.calvelio.android.studychinese.CMD;

/**
 * A line, rectangle, round (oval) or arrow spanning from a start point to a stop point. Each
 * redraw replaces the previous span. Like PenView, it draws in its canvas's coordinates, raised
 * by 31.
 */
public class ShapeView extends View {
	private static final int CORRECT_HEIGHT = 31;
	private static final float ARROW_LENGTH = 15f;
	private String shape;
	private Paint paint = new Paint();
	private float startX, startY, stopX, stopY;

	/**
	 * @param shape 图形，如line,rectangle,round,arrow
	 * @param color 颜色代码，如hong
	 */
	public ShapeView(Context context, String shape, String color)
	{
		super(context);
		this.shape = shape;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(CMD.getGraphicColor(color));
		paint.setStrokeWidth(CMD.getStrokeWidth(CMD.PEN_PENCIL1));
	}

	public void redraw(float startX, float startY, float stopX, float stopY)
	{
		this.startX = startX;
		this.startY = startY - CORRECT_HEIGHT;
		this.stopX = stopX;
		this.stopY = stopY - CORRECT_HEIGHT;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// min and max sort the corners so that a drag upward or leftward still gives drawRect and
		// drawOval a box of positive size.
		RectF rect = new RectF(Math.min(startX, stopX), Math.min(startY, stopY),
				Math.max(startX, stopX), Math.max(startY, stopY));
		if (CMD.SHAPE_LINE.equals(shape))
		{
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
		else if (CMD.SHAPE_RECTANGLE.equals(shape))
		{
			canvas.drawRect(rect, paint);
		}
		else if (CMD.SHAPE_ROUND.equals(shape))
		{
			canvas.drawOval(rect, paint);
		}
		else if (CMD.SHAPE_ARROW.equals(shape))
		{
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			// two head strokes at the stop point, 30 degrees either side of the shaft
			double angle = Math.atan2(stopY - startY, stopX - startX);
			for (int side = -1; side <= 1; side += 2)
			{
				// Adding pi points back along the shaft toward the start, and side times pi/6
				// swings each stroke 30 degrees off it. For a shaft from (0,0) to (100,0) the
				// angle is 0, giving 150 and 210 degrees and head ends near (87.0, 7.5) and (87.0,
				// -7.5).
				double a = angle + Math.PI + side * Math.PI / 6;
				canvas.drawLine(stopX, stopY, stopX + (float) (ARROW_LENGTH * Math.cos(a)),
						stopY + (float) (ARROW_LENGTH * Math.sin(a)), paint);
			}
		}
	}
}

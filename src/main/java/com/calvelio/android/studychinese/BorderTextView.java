/*
 * A TextView that paints a one-pixel frame in lineColor over its text and is sized and placed
 * through AbsoluteLayout.LayoutParams. redraw turns the two ends of a drag gesture into the box's
 * rectangle. increaseLineSpace and setLineSpace grow its height in steps of LineHeight, and both
 * do so only while ScriptTxtAnalyse.version is below 2.
 */
package com.calvelio.android.studychinese;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * TextView 带边框
 */
public class BorderTextView extends TextView {
	
	/**
	 * Pixels added to the layout height for each text line by increaseLineSpace and setLineSpace.
	 */
	public static int LineHeight = 29; // 一行的高度
	
	/**
	 * Only this constructor applies the blue size-35 text, the white background and the one-space
	 * text; the constructor that takes attributes keeps whatever the attributes give.
	 */
	public BorderTextView(Context context)
	{
		super(context);
		setTextColor(Color.BLUE);
		setTextSize(35);
		setLineSpacing(10, 1);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.WHITE);
		setText(" ");
	}
	
	public BorderTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public int lineColor = Color.BLACK;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(lineColor);

		int	offset_x = 0;
		int	offset_y = 0;

		// Lines end at width-1 and height-1 so the right and bottom edges land on the last pixel
		// column and row inside the view.
		canvas.drawLine(0 + offset_x, 0 + offset_y,
						(getWidth() - 1) + offset_x, 0 + offset_y, paint); // 上边
		canvas.drawLine(0 + offset_x, 0 + offset_y,
						0 + offset_x, (getHeight() - 1) + offset_y, paint); // 左边
		canvas.drawLine((getWidth() - 1) + offset_x, 0 + offset_y,
						(getWidth() - 1) + offset_x, (getHeight() - 1) + offset_y, paint); // 右边
		canvas.drawLine(0 + offset_x, (getHeight() - 1) + offset_y,
						(getWidth() - 1) + offset_x, (getHeight() - 1) + offset_y, paint); // 下边
	}
	
	/**
	 * 根据手势滑动改变文本框的起始位置
	 * @param startX
	 * @param startY
	 * @param stopX
	 * @param stopY
	 */
	public void redraw(float startX, float startY, float stopX, float stopY) {
		final int CORRECT_HEIGHT = 31;

		// Width and height are absolute differences and the origin is the smaller coordinate on
		// each axis, so drag direction does not matter; the top is then raised by CORRECT_HEIGHT.
		// Example: start (100, 200) and stop (40, 50) give a 60 by 150 box at x 40, y 19.
		AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams(
				(int) Math.abs(startX - stopX),
				(int) Math.abs(startY - stopY), startX > stopX ? (int) stopX
						: (int) startX, startY > stopY ? (int) stopY
						- CORRECT_HEIGHT : (int) startY - CORRECT_HEIGHT);
		this.setLayoutParams(alp);
		this.invalidate();
	}
	
	/**
	 * 增加一行的空间
	 */
	public void increaseLineSpace()
	{
		if (ScriptTxtAnalyse.version < 2)
		{
			// The cast requires AbsoluteLayout.LayoutParams, such as those redraw sets, or it
			// throws ClassCastException.
			AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams)getLayoutParams();
			alp.height += BorderTextView.LineHeight;
			setLayoutParams(alp);
			invalidate();
		}
	}
	
	/**
	 * 设置文本框的行数
	 * @param lines 行数
	 */
	public void setLineSpace(int lines)
	{
		if (ScriptTxtAnalyse.version < 2)
		{
			final int	EDIT_LINE_EXTEND_HEIGHT = 6;

			AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams)getLayoutParams();
			// Example: 3 lines give 29 * 3 + 6 = 93 pixels.
			alp.height = BorderTextView.LineHeight * lines + EDIT_LINE_EXTEND_HEIGHT;
			setLayoutParams(alp);
			invalidate();
		}
	}
}

/*
 * An AbsoluteLayout that mirrors drawing-tool choices on child images it finds by id. Calls update
 * the three tool buttons (penbtn, shapebtn, textbtn) and the colour button, and show or hide three
 * selection images (colorsel, pensel, shapesel) through updatePaintSelView. That method hides
 * every selection image before showing one, so at most one is visible after any call. Each id must
 * exist under this layout, because findViewById returns null otherwise and the next call on the
 * result throws.
 */
package com.calvelio.android.studychinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralvetec.tiantian.R;

public class PaintToolLayout extends AbsoluteLayout {
	public PaintToolLayout(Context context) {
		super(context);
	}

	public PaintToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaintToolLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 重置图片显示
	 */
	private void resetPaintBtnView()
	{
		((ImageView)findViewById(R.id.penbtn)).setImageResource(R.drawable.penbtnunselect);
		((ImageView)findViewById(R.id.shapebtn)).setImageResource(R.drawable.shapebtnunselect);
		((ImageView)findViewById(R.id.textbtn)).setImageResource(R.drawable.textbtnunselect);
	}

	/**
	 * 暂时清除所有选择框
	 */
	public void resetPaintSelView()
	{
		// Hides all three selection images whatever their state; the toggles below call this first
		// so that opening one closes the others.
		ImageView colorSel = findViewById(R.id.colorsel);
		colorSel.setVisibility(View.INVISIBLE);

		ImageView penSel = findViewById(R.id.pensel);
		penSel.setVisibility(View.INVISIBLE);

		ImageView shapeSel = findViewById(R.id.shapesel);
		shapeSel.setVisibility(View.INVISIBLE);
	}

	/**
	 * 改变选择框的状态
	 * @param paintSel 画笔部件
	 */
	private void updatePaintSelView(String paintSel)
	{
		// Works as a toggle: if the named image was showing, every image ends hidden; otherwise
		// the others are hidden and this one is shown. Any key other than color, pen or shape
		// changes nothing.
		if ("color".equals(paintSel))
		{
			ImageView colorSel = findViewById(R.id.colorsel);
			if (colorSel.getVisibility() == View.VISIBLE)
			{
				resetPaintSelView();
				colorSel.setVisibility(View.INVISIBLE);
			}
			else
			{
				resetPaintSelView();
				colorSel.setVisibility(View.VISIBLE);
			}
		}
		else if ("pen".equals(paintSel))
		{
			ImageView penSel = findViewById(R.id.pensel);
			if (penSel.getVisibility() == View.VISIBLE)
			{
				resetPaintSelView();
				penSel.setVisibility(View.INVISIBLE);
			}
			else
			{
				resetPaintSelView();
				penSel.setVisibility(View.VISIBLE);
			}
		}
		else if ("shape".equals(paintSel))
		{
			ImageView shapeSel = findViewById(R.id.shapesel);
			if (shapeSel.getVisibility() == View.VISIBLE)
			{
				resetPaintSelView();
				shapeSel.setVisibility(View.INVISIBLE);
			}
			else
			{
				resetPaintSelView();
				shapeSel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 选择颜色
	 * @param color 颜色的代码如hei,hong
	 */
	public void selectColor(String color)
	{
		// The panel toggles before the colour is checked, so an unknown code still opens or closes
		// the colour panel but leaves the button image as it was.
		updatePaintSelView("color");
		ImageView colorBtn = findViewById(R.id.colorbtn);
		if (CMD.COLOR_HEI.equals(color))
		{
			colorBtn.setImageResource(R.drawable.colorbtnblack);
		}
		else if (CMD.COLOR_HONG.equals(color))
		{
			colorBtn.setImageResource(R.drawable.colorbtnred);
		}
		else if (CMD.COLOR_LV.equals(color))
		{
			colorBtn.setImageResource(R.drawable.colorbtngreen);
		}
		else if (CMD.COLOR_LAN.equals(color))
		{
			colorBtn.setImageResource(R.drawable.colorbtnblue);
		}
		else if (CMD.COLOR_HUANG.equals(color))
		{
			colorBtn.setImageResource(R.drawable.colorbtnyellow);
		}
		else if (CMD.COLOR_BAI.equals(color))
		{
			colorBtn.setImageResource(R.drawable.colorbtnwhite);
		}
	}

	/**
	 * 选取笔触
	 * @param pen 笔触的值如pencil1，pencil2，pencil3
	 */
	public void selectTool(String pen)
	{
		// The pen code is never read; only the pen panel toggles, and the pen button image is left
		// unchanged.
		updatePaintSelView("pen");
	}

	/**
	 * 选择画图形的图标
	 * @param shape 图形如line,rectangle,round,arrow
	 */
	public void selectRectangle(String shape)
	{
		// As in selectColor, the shape panel toggles even when the code matches none of the four
		// shapes.
		updatePaintSelView("shape");
		ImageView shapeBtn = findViewById(R.id.shapebtn);
		if (CMD.SHAPE_LINE.equals(shape))
		{
			shapeBtn.setImageResource(R.drawable.shapebtnline);
		}
		else if (CMD.SHAPE_RECTANGLE.equals(shape))
		{
			shapeBtn.setImageResource(R.drawable.shapebtnrectangle);
		}
		else if (CMD.SHAPE_ROUND.equals(shape))
		{
			shapeBtn.setImageResource(R.drawable.shapebtncircle);
		}
		else if (CMD.SHAPE_ARROW.equals(shape))
		{
			shapeBtn.setImageResource(R.drawable.shapebtnrow);
		}
	}

	/**
	 * 选择按键
	 * @param button 按钮名称如BTN_COLOR
	 */
	public void selectButton(String button)
	{
		// BTN_COLOR toggles only the colour panel. The pencil and rectangle buttons first reset
		// all three tool images to unselected, then mark their own button and toggle their panel.
		// BTN_WORD marks the text button and closes every panel instead of toggling one. Any other
		// name changes nothing.
		if (CMD.BTN_COLOR.equals(button))
		{
			updatePaintSelView("color");
		}
		else if (CMD.BTN_PENCIL.equals(button))
		{
			resetPaintBtnView();
			((ImageView)findViewById(R.id.penbtn)).setImageResource(R.drawable.penbtnselect);
			updatePaintSelView("pen");
		}
		else if (CMD.BTN_RECTANGLE.equals(button))
		{
			resetPaintBtnView();
			((ImageView)findViewById(R.id.shapebtn)).setImageResource(R.drawable.shapebtnrectangle);
			updatePaintSelView("shape");
		}
		else if (CMD.BTN_WORD.equals(button))
		{
			resetPaintBtnView();
			((ImageView)findViewById(R.id.textbtn)).setImageResource(R.drawable.textbtnselect);
			resetPaintSelView();
		}
	}
}

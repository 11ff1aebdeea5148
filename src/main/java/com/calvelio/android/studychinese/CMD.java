/*
 * Holds the shared string tokens for command names and their argument values, which the toolbar
 * and tab views compare with equals. It also provides two lookups: one turns a colour code into an
 * android.graphics.Color value and the other turns a pen code into a stroke width. Every
 * comparison calls equals on the constant, not on the argument, so a null argument matches nothing
 * instead of throwing.
 */
package com.calvelio.android.studychinese;

import android.graphics.Color;

/**
 * 讲解指令
 */
public class CMD
{
	public static final String	CMD_DESCRIPTION             = "Description";

	public static final String	CMD_SELECTTOOL              = "selectTool";
	public static final String	CMD_SELECTCOLOR             = "SelectColor";
	public static final String	CMD_SELECTBUTTON            = "SelectButton";

	public static final String	CMD_SELECTRECTANGLE         = "selectRectangle";
	public static final String	CMD_SOUNDSTART              = "sound_start";
	public static final String	CMD_SOUNDEND                = "sound_end";
	public static final String	CMD_POINTBEGIN              = "PointBegin";
	public static final String	CMD_POINTMOVE               = "PointMove";
	public static final String	CMD_POINTEND                = "PointEnd";

	/**
	 * Pen codes read by getStrokeWidth; PaintToolLayout.selectTool takes them as its argument but
	 * never looks at the value.
	 */
	public static final String	PEN_PENCIL1                 = "pencil1";
	public static final String	PEN_PENCIL2                 = "pencil2";
	public static final String	PEN_PENCIL3                 = "pencil3";

	/**
	 * Shape codes that PaintToolLayout.selectRectangle maps to the shape button's images.
	 */
	public static final String	SHAPE_LINE                  = "line";
	public static final String	SHAPE_RECTANGLE             = "rectangle";
	public static final String	SHAPE_ROUND                 = "round";
	public static final String	SHAPE_ARROW                 = "arrow";

	public static final String	CMD_DELAY                   = "Delay";
	public static final String	CMD_SWITCHTAB               = "SwitchTab";

	/**
	 * Tab codes that TabBarView.switchTab maps, in this order, to the images tab1 to tab4 and the
	 * panels tabContent1 to tabContent4.
	 */
	public static final String	TAB_STUDENTSOUNDBTN         = "studentsoundbtn";
	public static final String	TAB_REMARKBTN               = "remarkbtn";
	public static final String	TAB_PICTURE1BTN             = "picture1";
	public static final String	TAB_PICTURE2BTN             = "picture2";

	/**
	 * These are separate strings from CMD_SOUNDSTART and CMD_SOUNDEND, so an equals test never
	 * confuses the two groups.
	 */
	public static final String	SOUND_START                 = "start";
	public static final String	SOUND_END                   = "end";

	public static final String	CMD_TEXTCACHEBEGIN          = "TextCacheBegin";

	public static final String	CMD_TEXTLINECHANGE          = "TextLineChange";
	public static final String	CMD_TEXTLINE                = "TextLine";

	public static final String	CMD_TEXTINPUT               = "TextInput";
	public static final String	CMD_TEXTRETURN              = "TextReturn";
	public static final String	CMD_TEXTSPACE               = "TextSpace";
	public static final String	CMD_TEXTDEL                 = "TextDel";
	public static final String	CMD_TEXTSELECT              = "TextSelect";

	public static final String	CMD_TEXTCACHEEND            = "TextCacheEnd";
	public static final String	CMD_TEXTCACHELINE           = "TextCacheLine";
	public static final String	CMD_TEXTCLEAR               = "TextClear";
	
	public static final String	DESC_OPEN                   = "open";
	public static final String	DESC_CLOSE                  = "close";

	/**
	 * Button names checked by PaintToolLayout.selectButton. There BTN_COLOR only toggles the
	 * colour panel, while the pencil, rectangle and word buttons also change which tool image is
	 * marked.
	 */
	public static final String	BTN_PENCIL                  = "BTN_PENCIL";
	public static final String	BTN_COLOR                   = "BTN_COLOR";
	/**
	 * Colour codes accepted by both getGraphicColor and PaintToolLayout.selectColor.
	 */
	public static final String	COLOR_HEI                   = "hei";
	public static final String	COLOR_HONG                  = "hong";
	public static final String	COLOR_LV                    = "lv";
	public static final String	COLOR_LAN                   = "lan";
	public static final String	COLOR_HUANG                 = "huang";
	public static final String	COLOR_BAI                   = "bai";
	public static final String	BTN_RECTANGLE               = "BTN_RECTANGLE";
	public static final String	BTN_WORD                    = "BTN_WORD";

	public static final String	BTN_UNDO                    = "BTN_UNDO";
	public static final String  BTN_REDO                    = "BTN_REDO";
	public static final String	BTN_CLEAR                   = "BTN_CLEAR";
	public static final String	AUDIO_PREPARE               = "AudioPrepare";
	
	public static final String	AUDIO_PLAY                  = "AudioPlay";
	public static final String	AUDIO_STOP                  = "AudioStop";
	public static final String	AUDIO_PAUSE                 = "AudioPause";
	public static final String	AUDIO_PROGRESS              = "AudioProgress";
	

	/**
	 * 根据传递来的颜色值代码，返回真实的颜色值
	 * @param colorCode
	 * @return
	 */
	public static int getGraphicColor(String colorCode)
	{
		// Matching is exact and case-sensitive, so any code not listed, including null or "Hong",
		// falls through to the same black that hei gives.
		if (COLOR_BAI.equals(colorCode))
		{
			return Color.WHITE;
		}
		else if (COLOR_HEI.equals(colorCode))
		{
			return Color.BLACK;
		}
		else if (COLOR_HONG.equals(colorCode))
		{
			return Color.RED;
		}
		else if (COLOR_HUANG.equals(colorCode))
		{
			return Color.YELLOW;
		}
		else if (COLOR_LAN.equals(colorCode))
		{
			return Color.BLUE;
		}
		else if (COLOR_LV.equals(colorCode))
		{
			return Color.GREEN;
		}
		return Color.BLACK;
	}

	/**
	 * 根据传递来的画笔笔触代码，设置画笔笔触宽度
	 * @param strokeCode
	 * @return
	 */
	public static float getStrokeWidth(String strokeCode)
	{
		// Widths grow from 2.5 to 6.0 to 9.5 for pencil1 to pencil3. An unknown or null code gets
		// 2.5, the pencil1 width, so callers always receive a positive width.
		if (PEN_PENCIL1.equals(strokeCode))
		{
			return 2.5f;
		}
		else if (PEN_PENCIL2.equals(strokeCode))
		{
			return 6.0f;
		}
		else if (PEN_PENCIL3.equals(strokeCode))
		{
			return 9.5f;
		}
		return 2.5f;
	}
}

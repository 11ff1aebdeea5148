/*
 * Builds a horizontal row, centered horizontally, that holds a pinyin label, the matching Chinese
 * character at the same text size, and an image view that gets no picture here.
 */
package com.ralvetec.tiantian;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CharacterView extends LinearLayout{
	private ImageView tone;
	private TextView pinyin;
	private TextView cn;
	public CharacterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		pinyin = new TextView(context);
		pinyin.setText("hàn");
		pinyin.setTextSize(25);
		addView(pinyin);
		cn = new TextView(context);
		cn.setText("汉");
		cn.setTextSize(25);
		addView(cn);
		tone = new ImageView(context);
		addView(tone);
	}
}

/*
 * Adds six CharacterView children, each set to vertical orientation, to a LinearLayout left at its
 * default horizontal orientation. cv ends up referring only to the last one.
 */
package com.ralvetec.tiantian;

import android.content.Context;
import android.widget.LinearLayout;

public class SentenceView extends LinearLayout {
	private CharacterView cv;
	public SentenceView(Context context) {
		super(context);
		cv = new CharacterView(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		this.addView(cv);
		cv = new CharacterView(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		this.addView(cv);
		cv = new CharacterView(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		this.addView(cv);
		cv = new CharacterView(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		this.addView(cv);
		cv = new CharacterView(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		this.addView(cv);
		cv = new CharacterView(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		this.addView(cv);
	}
}

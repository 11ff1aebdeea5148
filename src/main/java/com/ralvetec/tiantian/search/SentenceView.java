/*
 * A LinearLayout in the default horizontal orientation that holds six vertically oriented
 * CharacterView children. After construction, cv refers only to the last child.
 */
package com.ralvetec.tiantian.search;

import android.content.Context;
import android.widget.LinearLayout;

import com.ralvetec.tiantian.CharacterView;

public class SentenceView extends LinearLayout {
	private CharacterView cv;

	public SentenceView(Context context) {
		super(context);
		cv = new CharacterView(context);
		cv.setOrientation(VERTICAL);
		addView(cv);

		cv = new CharacterView(context);
		cv.setOrientation(VERTICAL);
		addView(cv);

		cv = new CharacterView(context);
		cv.setOrientation(VERTICAL);
		addView(cv);

		cv = new CharacterView(context);
		cv.setOrientation(VERTICAL);
		addView(cv);

		cv = new CharacterView(context);
		cv.setOrientation(VERTICAL);
		addView(cv);

		cv = new CharacterView(context);
		cv.setOrientation(VERTICAL);
		addView(cv);

	}
}

/*
 * Builds the home screen. CSFactory.init receives this activity before any button is wired, and
 * then each of five buttons is bound through one helper to start its own screen.
 */
package com.ralvetec.tiantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;

/**
 * The home screen of the "unicom" edition: search, bookmarks, BCT, HSK and feedback.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CSFactory.init(this);

		open(R.id.main_search, SearchMain.class);
		open(R.id.main_book, BookmarksActivity.class);
		open(R.id.main_bct, BCTActivity.class);
		open(R.id.main_hsk, HSKActivity.class);
		open(R.id.main_feedback, FeedbackActivity.class);
	}

	/**
	 * screen is final so that the anonymous listener can capture it; each tap starts that screen
	 * with an explicit intent from this activity.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}
}

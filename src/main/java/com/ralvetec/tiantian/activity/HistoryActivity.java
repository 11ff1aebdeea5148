/*
 * Inflates the history layout, and its only behaviour is to call finish from the back control,
 * which returns to the screen that started it.
 */
package com.ralvetec.tiantian.activity;

import android.os.Bundle;
import android.view.View;

import com.ralvetec.tiantian.R;

/**
 * The account's history page; its back button closes it.
 */
public class HistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows a text entry box capped by a length filter, with a live "n/140" counter beside it. A
 * custom input filter runs on every edit before the length filter and updates the counter. The
 * back button just finishes the activity.
 */
package com.ralvetec.tiantian;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TextQuestionActivity extends Activity {
	private Button done_btn;
	private Button back_btn;
	private TextView text_limit;
	private EditText text_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_question_layout);
		initViews();
		initActions();
	}

	private void initViews() {
		done_btn = findViewById(R.id.question_text_done_btn);
		back_btn = findViewById(R.id.question_text_back_btn);
		text_limit = findViewById(R.id.text_limit);
		text_content = findViewById(R.id.text_content);
		text_content.setFilters(new InputFilter[] { new MyInputFilter(),
				new InputFilter.LengthFilter(139) });
	}

	private void initActions() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Passes every edit through unchanged, because returning null keeps the source as it is, and
	 * only updates the counter. On insertion it shows the new length plus the existing length, so
	 * typing one character into 10 shows "11/140". On deletion the source is empty and it shows
	 * the existing length minus one.
	 */
	public class MyInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int source_length = source.length();
			int dest_length = dest.length();
			if (source_length > 0) {
				text_limit.setText((source_length + dest_length) + "/140");
			}else {
				text_limit.setText((dest_length-1) + "/140");
			}
			return null;
		}
	}
}

package com.ralvetec.tiantian.activity;

import android.os.Bundle;

import com.ralvetec.tiantian.R;

/**
 * Reading one Tang poem aloud (to be completed under the Tang poems issue).
 */
public class TangrecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangrecord);
	}
}

/*
 * Displays one image file full screen in one of two modes and reports back to the caller through
 * the activity result. Preview mode is chosen when ConstStrings.pictureFlag is "FROM_ASK" or the
 * intent carries a "picture" path, and it keeps the delete button. View mode reads the
 * "picture_review" path and hides that button. Back always returns RESULT_OK without data, while
 * delete returns RESULT_OK with "pictureDelete" set to true, so the caller tells the two apart by
 * the extra.
 */
package com.ralvetec.tiantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.PictureView;
import com.ralvetec.tiantian.conts.ConstStrings;

public class PictureViewAvtivity extends Activity {
	private PictureView mView = null;
	private RelativeLayout.LayoutParams viewparam;
	private RelativeLayout.LayoutParams barparam;
	private RelativeLayout.LayoutParams backparam;
	private RelativeLayout.LayoutParams deleteparam;
	private Button m_back;
	private Button m_delete;
	private ImageView m_image;
	private ImageView m_bar;
	private Drawable question_image1;
	private RelativeLayout layout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_review);
		pictureinitview();

		m_back = findViewById(R.id.picture_review_back);
		m_delete = findViewById(R.id.picture_review_delete);
		m_back.setBackgroundResource(R.drawable.picture_backbtn);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		m_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller checks this boolean extra to decide whether to discard the picture.
				intent.putExtra("pictureDelete", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		m_image = findViewById(R.id.tang_listView);
		Intent intent = getIntent();
		// Either the shared flag or the presence of the "picture" extra selects preview mode;
		// anything else selects view mode.
		if (ConstStrings.pictureFlag.equals("FROM_ASK") || intent.hasExtra("picture")) {// 图片预览
			if (intent != null) {
				String tempFile = intent.getStringExtra("picture");
				Log.e("tempFile---------", tempFile);
				// Drawable.createFromPath yields null when the file cannot be opened or decoded,
				// which leaves the image view without a background.
				question_image1 = Drawable.createFromPath(tempFile);
				m_image.setBackgroundDrawable(question_image1);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) m_image
						.getLayoutParams();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else {// 图片查看
			// Invisible rather than gone, so the hidden delete button still keeps its place in the
			// layout.
			m_delete.setVisibility(View.INVISIBLE);
			if (intent != null) {
				String tempFile = intent.getStringExtra("picture_review");
				Log.e("tempFile---------", tempFile);
				question_image1 = Drawable.createFromPath(tempFile);
				m_image.setBackgroundDrawable(question_image1);
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	private void pictureinitview() {
	}

	public void initLayout() {
		// Clears earlier children so repeated calls do not add the same views twice.
		if (layout != null) {
			layout.removeAllViews();
		}

		// Margins are plain pixel values; the image sits 72 pixels below the top, under the bar
		// placed at 0,0.
		viewparam.topMargin = 72;
		layout.addView(mView, viewparam);

		barparam.topMargin = 0;
		barparam.leftMargin = 0;
		layout.addView(m_bar, barparam);

		backparam.topMargin = 16;
		backparam.leftMargin = 10;
		layout.addView(m_back, backparam);

		deleteparam.topMargin = 16;
		// Puts delete 388 pixels from the left, on the opposite side of the bar from back at 10.
		deleteparam.leftMargin = 388;
		layout.addView(m_delete, deleteparam);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mView != null) {
			// Drops the view reference when the activity is destroyed.
			mView = null;
		}
	}

}

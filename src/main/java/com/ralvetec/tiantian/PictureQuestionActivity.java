/*
 * Screen with two picture slots and two explanation fields. Tapping a slot opens a dialog offering
 * camera or sdcard. Camera starts CameraActivity with an output file named after the slot under
 * CSFactory.questionPath, and sdcard starts the FileList browser. Each field gets a MyInputFilter
 * that shows a count out of 20 in its own limit TextView, followed by a 19-character LengthFilter.
 */
package com.ralvetec.tiantian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.CameraActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.ConstStrings;

import java.io.File;

public class PictureQuestionActivity extends Activity{
	private ImageView add_picture1;
	private ImageView add_picture2;
	private EditText explication_text1;
	private EditText explication_text2;
	private TextView explication_limit1;
	private TextView explication_limit2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_question_layout);
		initViews();
		initActions();
	}
	private void initViews()
	{
		add_picture1 = findViewById(R.id.pictures_add1);
		add_picture2 = findViewById(R.id.pictures_add2);
		explication_text1 = findViewById(R.id.explication_text1);
		explication_text2 = findViewById(R.id.explication_text2);
		explication_limit1 = findViewById(R.id.explication_text_limit1);
		explication_limit2 = findViewById(R.id.explication_text_limit2);
		
		// Filters run in array order, so the counter is computed from the input before
		// LengthFilter trims it. MyInputFilter returns null and never changes the text.
		explication_text1.setFilters(new InputFilter[] { new MyInputFilter(explication_limit1),new InputFilter.LengthFilter( 19) });
		explication_text2.setFilters(new InputFilter[] { new MyInputFilter(explication_limit2),new InputFilter.LengthFilter( 19) });
	}
	private void initActions()
	{
		add_picture1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				createOptionDialog(1).show();
			}
			
		});
		add_picture2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				createOptionDialog(2).show();
			}
			
		});
	}
	/**
	 * slot picks the output name, so slot 2 gives questionPath + "picture_question_picture2.jpg".
	 */
	private Dialog createOptionDialog(final int slot)
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new ViewGroup.LayoutParams(150,ViewGroup.LayoutParams.WRAP_CONTENT));
		RadioButton camera_btn = new RadioButton(this);
		camera_btn.setText("camera");
		camera_btn.setChecked(true);
		// The ids are set by hand so the listener can compare getCheckedRadioButtonId() with 1 and
		// 2.
		camera_btn.setId(1);
		RadioButton sdcard_btn = new RadioButton(this);
		sdcard_btn.setText("sdcard");
		sdcard_btn.setId(2);
		final RadioGroup group = new RadioGroup(this);
		group.addView(camera_btn);
		group.addView(sdcard_btn);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int checkItem = group.getCheckedRadioButtonId();
				System.out.println(checkItem);
				if(checkItem==1)
				{
					Intent intent = new Intent();
	                intent.setClass(PictureQuestionActivity.this, CameraActivity.class);
	                // The target file URI travels under the extra key output2, and the shared
	                // cameraFlag is reset to empty before launch.
	                intent.putExtra("output2", Uri.fromFile(new File(CSFactory.questionPath + "picture_question_picture" + slot + ".jpg")));
	                ConstStrings.cameraFlag = "";
	                startActivity(intent);
				}
				else if (checkItem==2) {
					Intent intent=new Intent();
	                intent.setClass(PictureQuestionActivity.this,FileList.class);
	                startActivity(intent);
				}			
			}	
		};
		return new AlertDialog.Builder(this).setTitle("Select picture from")
		.setView(group)
		.setPositiveButton("confirm", listener)
		.setNegativeButton("cancel", null)
		.create();
	}
	public class MyInputFilter implements InputFilter
	{
		private TextView explication_limit;
		public MyInputFilter(TextView _explication_limit)
		{
			explication_limit = _explication_limit;
		}
		
		/**
		 * Runs before the edit is applied, so the count is dest's length plus the pending change.
		 * Replacing 2 of 5 characters with 1 shows 4/20.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int source_length = source.length();
			int dest_length = dest.length();
			if(source_length>0)
			{
				// Typing one character into five shows "6/20"; a replaced range no longer counts.
				explication_limit.setText((source_length+dest_length-(dend-dstart))+"/20");	
			}
			else
			{
				// Empty source deletes the range: one of five characters shows "4/20".
				explication_limit.setText((dest_length-(dend-dstart))+"/20");	
			}
			return null;
		}
	}
}

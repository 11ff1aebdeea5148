/*
 * Displays one teacher's name, price and profile from the Teacher passed in the launching intent
 * under the key "teacher". viewInit must run before dataInit, since dataInit writes into the text
 * views that viewInit looks up; the back button only closes the screen.
 */
package com.ralvetec.tiantian.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.data.Teacher;

public class TeacherViewActivity extends BaseActivity{
	
	private TextView m_name;
	
	private TextView m_profile;
	
	private TextView m_points;
	
	private TextView m_price;
	
	private Button m_back;
	
	private Teacher teacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teacher_view);
		viewInit();
		dataInit();
	}
	
	private void dataInit() {
		// The extras come from TeacherChooseActivity, which stores the serialized Teacher under
		// "teacher".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			teacher = (Teacher) bundle.get("teacher");
			Log.e("===QuesReviewActivity question===", teacher.getTeacher_name());	
		}
		m_name.setText(teacher.getTeacher_name());
		m_price.setText(teacher.getTeacher_price());
		m_profile.setText(teacher.getTeacher_profile());
		
	}
	
	private void viewInit(){
		m_back = findViewById(R.id.teacher_view_back);
		m_name = findViewById(R.id.teacher_view_name);
		m_profile = findViewById(R.id.teacher_view_profile);
		m_price = findViewById(R.id.teacher_view_price_content);
		
		
		m_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}

/*
 * Shows a list of teachers ordered by points or by price, lets the user highlight one row, and
 * opens a detail screen when a row's image is tapped. onCreate builds the views and adapter first,
 * then fills the static row list from AppData, then sizes the selection flags to that list. Each
 * sort button swaps the two button backgrounds, sets sortFlag, reloads the rows and asks the
 * adapter to redraw. TeacherAdapter reads the shared row list, the Teacher list and the activity's
 * flags array, all indexed by the same list position.
 */
package com.ralvetec.tiantian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.Teacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherChooseActivity extends BaseActivity{
	
	private Button m_back;
	private Button m_price;
	private Button m_evaluation;
	public TeacherAdapter m_teacherAdapter;
	
	private Map<String,Object> map;
	
	/**
	 * Static, so it outlives a single activity instance; dataInit replaces it on each reload and
	 * the image click reads the Teacher at the row's position from it.
	 */
	private static List<Teacher> teachers = new ArrayList<Teacher>();
	
	/**
	 * One map per teacher with keys "head", "name", "points" and "price", in the same order as
	 * teachers; its size is the adapter's row count.
	 */
	private static ArrayList<Map<String,Object>> teacher_array_list = new ArrayList<Map<String,Object>>();
	
	private String[] teacherHeads;
	
	private AppData appData;
	
	/**
	 * Starts as "by_points", so the first load matches the evaluation button that viewInit
	 * highlights.
	 */
	private String sortFlag = "by_points";
	
	private ListView m_listView;
	
	/**
	 * One selection mark per row, created in onCreate from the row count at that time; the adapter
	 * colours a row blue when its mark is true.
	 */
	private Boolean[] flags;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teacher_choose);
		viewInit();
		dataInit();
		// Runs after dataInit so the array length equals the number of loaded rows; sized any
		// earlier, it would have length zero.
		flags = new Boolean[teacher_array_list.size()]; //初始化标记状态
		for(int i = 0; i < teacher_array_list.size(); i++){
			flags[i] = false;
		}
	}

	/**
	 * Rebuilds the row maps from a fresh AppData query; clearing first keeps rows from earlier
	 * loads from piling up, so three teachers reloaded twice still give three rows.
	 */
	private void dataInit(){
		
		teacher_array_list.clear();
		teacherHeads = new String[]{};
		
		appData = new AppData(TeacherChooseActivity.this);
		// The price button sets exactly this value; any other value, including the initial one,
		// gives points order.
		if(sortFlag == "by_price"){
			teachers = appData.getAllTeacherByPrice();
		} else {
			teachers =appData.getAllTeacherByPoints();
		}
		
		for (int i = 0; i <teachers.size(); i++) {
			map = new HashMap<String, Object>();
			map.put("head", teachers.get(i).getTeacher_photo());
			map.put("name", teachers.get(i).getTeacher_name());
			map.put("points", teachers.get(i).getTeacher_points());
			map.put("price", teachers.get(i).getTeacher_price());
			teacher_array_list.add(map);
		}
	}
	
	private void viewInit(){
		m_back = findViewById(R.id.teacher_choose_back);
		m_evaluation = findViewById(R.id.teacher_choose_evaluation);
		m_evaluation.setBackgroundResource(R.drawable.evaluation_blue);
		m_price = findViewById(R.id.teacher_choose_price);
		// The adapter keeps no copy of the rows and reads the static list on each call, so later
		// reloads appear after notifyDataSetChanged.
		m_teacherAdapter = new TeacherAdapter(TeacherChooseActivity.this);
		m_listView = findViewById(R.id.teacher_choose_list);
		
		m_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		m_evaluation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				m_evaluation.setBackgroundResource(R.drawable.evaluation_blue);
				m_price.setBackgroundResource(R.drawable.price);
				sortFlag = "by_points";
				dataInit();
				m_teacherAdapter.notifyDataSetChanged();
			}
		});
		
		m_price.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				m_price.setBackgroundResource(R.drawable.price_blue);
				m_evaluation.setBackgroundResource(R.drawable.evaluation);
				sortFlag = "by_price";
				dataInit();
				m_teacherAdapter.notifyDataSetChanged();
			}
		});
		
		m_listView.setAdapter(m_teacherAdapter);
		
	}

	public class TeacherAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		public TeacherAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		}
		
		public int getCount() {
		return teacher_array_list.size();
		}
		
		public Object getItem(int position) {
		return null;
		}
		
		public long getItemId(int position) {
		return 0;
		}
		
		/**
		 * Inflates a new row view on every call and ignores convertView, then applies the
		 * selection colour, wires the row and image clicks, and fills the name and points text.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View mView = inflater.inflate(R.layout.teacher_list, null);
			
			final RelativeLayout layout = mView.findViewById(R.id.teacher_choose_bar);
			if (flags[position]) {
				layout.setBackgroundResource(R.drawable.blue);// 如果是被选择的，则为那一行染色
			}
			
			layout.setOnClickListener(new View.OnClickListener(){
            	@Override
            	public void onClick(View arg0) {
            		// Colours the tapped row at once, then clears every mark except this position,
            		// so after the redraw only one row stays blue.
            		layout.setBackgroundResource(R.drawable.blue);     
            		for(int i = 0; i < teacher_array_list.size(); i++){
            			m_teacherAdapter.notifyDataSetChanged();
    				flags[i] = false;
    				flags[position] = true;
            			m_teacherAdapter.notifyDataSetChanged();
    			} 
            	}
            });

			TextView m_name = mView.findViewById(R.id.teacher_name);
			TextView m_points = mView.findViewById(R.id.teacher_points);
			ImageView m_Profile = mView.findViewById(R.id.answer_list_image2);
			
			if(teacher_array_list!=null){
				if(teacher_array_list.get(position)!=null){
					// Points are only shown when a name is present; a row with points but no name
					// shows neither. Points of 30 display as "30点/分".
					if(teacher_array_list.get(position).get("name")!=null){
						m_name.setText(teacher_array_list.get(position).get("name").toString());
					
						if (teacher_array_list.get(position).get("points")!=null) {
							m_points.setText(teacher_array_list.get(position).get("points").toString()+"点/分");
						}
					}
				}
			}
			
			m_Profile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// This takes the Teacher from teachers at the same position as the row text,
					// so both lists must stay in the same order.
					bundle.putSerializable("teacher", teachers.get(position));
					intent.putExtras(bundle);
					intent.setClass(CSFactory.getCurContext(), TeacherViewActivity.class);
					startActivity(intent);
				}
			});
			return mView;
		}
	}
}

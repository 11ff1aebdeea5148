/*
 * Lists poems. initData loads every poem from AppData into the static poem_array_list as maps, and
 * PoemAdapter builds one row per entry showing a 1-based number, the title and the author. Tapping
 * a row starts TangrecordActivity for a result, passing the position, the title and an
 * "index/count" label. A RESULT_FINISH result from it closes this list as well.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.Poem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TangActivity extends BaseActivity {
	private ListView mylistview;
	public PoemAdapter tangAdapter;
	public static final int RESULT_FINISH = 1;

	private Button buttonback;
	/**
	 * The list is static, so it is shared across instances. initData clears it before refilling,
	 * so entries are not duplicated.
	 */
	private static ArrayList<Map<String, Object>> poem_array_list = new ArrayList<Map<String, Object>>();

	private Map<String, Object> map;

	private static List<Poem> poems = new ArrayList<Poem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tang);
		mylistview = findViewById(R.id.tang_listView);

		tangAdapter = new PoemAdapter(this);
		mylistview.setAdapter(tangAdapter);

		buttonback = findViewById(R.id.tang_back);

		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initData();

	}

	private void initData() {
		poem_array_list.clear();

		AppData appData = new AppData(CSFactory.getCurContext());
		poems = appData.getAllPoem();

		int tangid;

		for (int i = 0; i < poems.size(); i++) {

			// The shown number is the poem id plus one, e.g. id 0 shows as 1.
			tangid = poems.get(i).getId() + 1;


			map = new HashMap<String, Object>();
			map.put("id", tangid);
			// The key is spelled "tittle", and getView and the row click read it back under that
			// same spelling.
			map.put("tittle", poems.get(i).getTitle());
			map.put("content", poems.get(i).getContent());
			map.put("author", poems.get(i).getAuthor());

			poem_array_list.add(map);
		}

	}

	/**
	 * 子页面返回 RESULT_FINISH 时关闭本页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch looks only at resultCode, whatever the requestCode.
		switch (resultCode) {
		case RESULT_FINISH:
			finish();
			break;

		default:
			break;
		}
	}

	public class PoemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PoemAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return poem_array_list.size();
		}

		public Object getItem(int position) {
			// The rows read poem_array_list by position directly, so getItem and getItemId are
			// never used for the data.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored.
			View mView = inflater.inflate(R.layout.tang_list_item, null);
			RelativeLayout layout = mView.findViewById(R.id.footer_relative);
			final int poi = position;
			TextView indexid = mView.findViewById(R.id.indexid);
			TextView title = mView.findViewById(R.id.title);
			TextView author = mView.findViewById(R.id.author);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					
					// The label is the 1-based position over the row count, e.g. the third of 20
					// rows gives "3/20".
					String countText=String.valueOf(PoemAdapter.this.getCount());
					String indexText=String.valueOf(poi+1);
					String jishu=indexText+"/"+countText;
										
					bundle.putString("jishu", jishu);
					
					bundle.putInt("position", poi);
					
					bundle.putString("tittle",poem_array_list.get(poi).get("tittle").toString() );

					Intent intent = new Intent();
					intent.putExtra("param", bundle);
					
					intent.setClass(TangActivity.this, TangrecordActivity.class);

					// The request code is 1. A child that returns RESULT_FINISH closes this page
					// in onActivityResult.
					startActivityForResult(intent, 1);
				}
			});
			if (poem_array_list != null) {
				if (poem_array_list.get(poi) != null) {

					if (poem_array_list.get(poi).get("id") != null) {
						indexid.setText(poem_array_list.get(poi).get("id")
								.toString());
					}
					if (poem_array_list.get(poi).get("tittle") != null) {
						title.setText(poem_array_list.get(poi).get("tittle")
								.toString());
					}
					if (poem_array_list.get(poi).get("author") != null) {
						author.setText(poem_array_list.get(poi).get("author")
								.toString());
					}

				}
			}
			return mView;
		}
	}
}

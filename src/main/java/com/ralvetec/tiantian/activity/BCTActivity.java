package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.ImageConsts;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.BCTBean;

import java.util.ArrayList;
import java.util.List;

public class BCTActivity extends BaseActivity {
	private Button m_back;
	private Button m_bct_i;
	private Button m_bct_ii;
	private int index_tab = 1;
	private GridView mGridView;
	private ImageAdapter adapter;
	/**
	 * Request code passed when launching BCTMainActivity.
	 */
	private static int BCT_CATEGORY = 0;
	private List<Integer> percentList;// bct单词的四个等级，0表示没学习过，1,2,3,4表示等级
	/**
	 * Null until BCTLoader has loaded that tab; the null check in initData is what limits loading
	 * to once per tab.
	 */
	private ArrayList<BCTBean> beanlist_category_bct_i;
	private ArrayList<BCTBean> beanlist_category_bct_ii;
	private ProgressDialog m_Dialog;
	private Resources res;
	private AppData appData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bct);
		res = getResources();
		// initData below queries appData, so appData has to exist first.
		appData = new AppData(this);
		ImageConsts.initBctPicMap();// 初始化bct各个范围的图片id
		initView();
		initData();
	}

	private void initData() {
		percentList = new ArrayList<Integer>();
		switch (index_tab) {
		case 1:
			// One level per range, computed from how many words in that range have learning
			// records; while the tab's list is still null, getPercent returns 0 for every range.
			for (int i = 0; i < ImageConsts.bctINum; i++) {
				int count = appData.getLearningCount(res
						.getString(R.string.BCT_I), i);
				percentList.add(getPercent(count, i,
						ImageConsts.bctINum, beanlist_category_bct_i));
			}
			if (beanlist_category_bct_i == null) {
				new BCTLoader().execute((Void) null);
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			for (int i = 0; i < ImageConsts.bctIINum; i++) {
				int count = appData.getLearningCount(res
						.getString(R.string.BCT_II), i);
				percentList.add(getPercent(count, i,
						ImageConsts.bctIINum, beanlist_category_bct_ii));
			}
			if (beanlist_category_bct_ii == null) {
				new BCTLoader().execute((Void) null);
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		m_bct_i = findViewById(R.id.bct_navigator_bct_i);
		m_bct_i.setBackgroundResource(R.drawable.bct1_pressed);
		m_bct_i.requestFocus();
		m_bct_ii = findViewById(R.id.bct_navigator_bct_ii);
		m_back = findViewById(R.id.bct_navigator_back);
		m_bct_i.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index_tab = 1;
				initData();
				m_bct_i.setBackgroundResource(R.drawable.bct1_pressed);
				m_bct_ii.setBackgroundResource(R.drawable.bct2_normal);
			}
		});
		m_bct_ii.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index_tab = 2;
				initData();
				m_bct_ii.setBackgroundResource(R.drawable.bct2_pressed);
				m_bct_i.setBackgroundResource(R.drawable.bct1_normal);
			}
		});
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGridView = findViewById(R.id.bct_navigator_gridview);
		adapter = new ImageAdapter(this);
		mGridView.setAdapter(adapter);
	}

	class ImageAdapter extends BaseAdapter {
		Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			int count = 0;
			switch (index_tab) {
			case 1:
				count = ImageConsts.bctINum;
				break;
			case 2:
				count = ImageConsts.bctIINum;
				break;
			default:
				break;
			}
			Log.e("count",count+"");
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int m_position = position;
			RelativeLayout layout = new RelativeLayout(mContext);
			TextView text = new TextView(mContext);
			text.setTextColor(Color.BLACK);
			text.setTextSize(13);
			RelativeLayout.LayoutParams textParam1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParam1.leftMargin = 20;
			textParam1.topMargin = 30;
			text.setLayoutParams(textParam1);

			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(false);
			imageView.setImageResource(R.drawable.bct_image);
			switch (position) {
			case 0:
				text.setText("1-250");
				break;
			case 1:
				text.setText("251-500");
				break;
			case 2:
				text.setText("501-750");
				break;
			case 3:
				text.setText("751-1000");
				break;
			case 4:
				text.setText("1001-1250");
				break;
			case 5:
				text.setText("1251-1500");
				break;
			}
			layout.addView(imageView);
			layout.addView(text);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("click", "click position" + m_position);
					Intent intent = new Intent();
					// The tab is read at click time, so the list sent is the current tab's list;
					// if that list has not loaded yet, the extra is null.
					switch (index_tab) {
					case 1:
						Bundle bundle = new Bundle();
						bundle.putInt("position", m_position);
						Log.d("position ", m_position + "");
						Log.e("beanlist_category_bct_i",
								beanlist_category_bct_i + "");
						bundle.putParcelableArrayList("BCTBean",
								beanlist_category_bct_i);
						intent.putExtras(bundle);
						break;
					case 2:
						Bundle bundle2 = new Bundle();
						bundle2.putInt("position", m_position);
						Log.d("position ", m_position + "");
						Log.e("beanlist_category_bct_ii",
								beanlist_category_bct_ii + "");
						bundle2.putParcelableArrayList("BCTBean",
								beanlist_category_bct_ii);
						intent.putExtras(bundle2);
						break;
					}
					intent.setClass(mContext, BCTMainActivity.class);
					BCTActivity.this.startActivityForResult(intent,
							BCT_CATEGORY);
				}
			});
			return layout;
		}
	}

	/**
	 * 计算bct页面字符个数对应的等级
	 */
	private int getPercent(int count, int index,int num, ArrayList<BCTBean> list) {
		// Levels are 0 for no list, no learned words or a ratio above 1; otherwise each quarter of
		// the range learned adds one level, from 1 to 4.
		int index_percent = 0;
		float percent;
		if (list == null) {
			index_percent = 0;
		} else {
			// The last range holds whatever words remain, so its size is the list size minus the
			// full ranges before it. With a range of 250 and 1400 words, index 5 of 6 has 150
			// words, and 120 learned gives 0.8, which is level 4.
			if (index + 1 == num){
				percent = (float) count / (list.size() - ImageConsts.range * index);
			}else{
				// The other ranges are full, so with a range of 250, 60 learned gives 0.24, which
				// is level 1.
				percent = (float) count / ImageConsts.range;
			}
			if (percent > 0 && percent <= 0.25) {
				index_percent = 1;
			} else if (percent > 0.25 && percent <= 0.5) {
				index_percent = 2;
			} else if (percent > 0.5 && percent <= 0.75) {
				index_percent = 3;
			} else if (percent > 0.75 && percent <= 1) {
				index_percent = 4;
			}
		}
		return index_percent;
	}

	class BCTLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			m_Dialog = CSFactory.createProgressDialog(
					CSFactory.getCurContext(), null,
					getString(R.string.loading), true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads index_tab when it runs and fills the list of whichever tab is current.
			switch (index_tab) {
			case 1:
				beanlist_category_bct_i = appData.getBCTByCategory(res
						.getString(R.string.BCT_I));
				break;
			case 2:
				beanlist_category_bct_ii = appData.getBCTByCategory(res
						.getString(R.string.BCT_II));
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the adapter can be notified here and the grid redraws for
			// the loaded list.
			m_Dialog.dismiss();
			adapter.notifyDataSetChanged();
		}

	}

}

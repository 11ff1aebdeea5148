/*
 * Shows a grid of word blocks for one of four HSK categories, which the jia, yi, bing and ding
 * buttons choose by setting index_tab. initData rebuilds a per-cell progress list from AppData
 * learning counts and either refreshes the grid or starts HSKLoader. HSKLoader fetches the
 * category's word list off the UI thread and caches it in that category's field. The grid then
 * refreshes from the same index_tab. Tapping a cell sends its block position and the cached list
 * to HSKMainActivity.
 */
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
import com.ralvetec.tiantian.data.HSKBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * hsk index page.
 * 
 *
 */
public class HSKActivity extends BaseActivity{

	private ProgressDialog m_Dialog;           //progress dialog
	private GridView mGridView;                // gridview
	private Button m_jia;					 //Chinese HSK category key
	private Button m_yi;
	private Button m_bing;
	private Button m_ding;
	private Button m_back;
	private Resources res;
	private AppData appData;
	private ImageAdapter adapter;
	/**
	 * One cached word list per category, null until HSKLoader fills it for that tab; initData
	 * treats null as the signal to load, so each category is fetched from AppData once per
	 * activity instance.
	 */
	private ArrayList<HSKBean> beanlist_category_jia;   //hsk array
	private ArrayList<HSKBean> beanlist_category_yi;
	private ArrayList<HSKBean> beanlist_category_bing;
	private ArrayList<HSKBean> beanlist_category_ding;
	/**
	 * One progress level from 0 to 4 per grid cell of the current tab, rebuilt from scratch on
	 * every initData call.
	 */
	private List<Integer>percentList;

	/**
	 * Request code passed to startActivityForResult when opening HSKMainActivity.
	 */
	private static int HSK_CATEGORY = 0;     //    request_code
	/**
	 * Set to 1 while the ding tab is active so repeated ding taps skip initData. Every other tab
	 * handler resets it to 0.
	 */
	int clickDing = 0;                 
	
	/**
	 * Selects the category: 1 jia, 2 yi, 3 bing, 4 ding. initData, ImageAdapter.getCount, the cell
	 * click handler and HSKLoader all read it when they run, so it must be set before initData is
	 * called.
	 */
	private int index_tab = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsk);
		res = getResources();
		appData = new AppData(this);
		ImageConsts.initHskPicMap();
		// initView must come first because it creates the adapter that initData and
		// HSKLoader.onPostExecute call notifyDataSetChanged on.
		initView();
		initData();
	}

	/**
	 * For the current tab, asks AppData how many words were learned in each cell and turns that
	 * count into a level with getPercent. A cached list only needs a grid refresh; a null list
	 * sends the work to HSKLoader. While the list is still null, getPercent returns 0 for every
	 * cell.
	 */
	private void initData(){
		percentList = new ArrayList<Integer>();
		Boolean loadHskData = false;
		switch (index_tab) {
		case 1:
			for (int i = 0; i < ImageConsts.jiaNum; i++) {
				int count = appData.getLearningCount(res.getString(R.string.jia), i);
				percentList.add(getPercent(count, i, ImageConsts.jiaNum, beanlist_category_jia));
			}
			if (beanlist_category_jia == null) {
				loadHskData = true;
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			for (int i = 0; i < ImageConsts.yiNum; i++) {
				int count = appData.getLearningCount(res.getString(R.string.yi), i);
				percentList.add(getPercent(count, i, ImageConsts.yiNum, beanlist_category_yi));
			}
			if (beanlist_category_yi == null) {
				loadHskData = true;
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			for (int i = 0; i < ImageConsts.bingNum; i++) {
				int count = appData.getLearningCount(res.getString(R.string.bing), i);
				percentList.add(getPercent(count, i, ImageConsts.bingNum, beanlist_category_bing));
			}
			if (beanlist_category_bing == null) {
				loadHskData = true;
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case 4:
			for (int i = 0; i < ImageConsts.dingNum; i++) {
				int count = appData.getLearningCount(res.getString(R.string.ding), i);
				percentList.add(getPercent(count, i, ImageConsts.dingNum, beanlist_category_ding));
			}
			if (beanlist_category_ding == null) {
				loadHskData = true;
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Started after the switch, so percentList is already rebuilt when the loader shows its
		// dialog.
		if (loadHskData) {
			new HSKLoader().execute((Void)null);
		}
		
	}
	
	/*
	 * get category HSK word progress
	 */
	private int getPercent(int count, int index, int num, ArrayList<HSKBean> list){
		int index_percent = 0;
		float percent;
		if (list == null) {
			return index_percent;
		}
		// The last cell divides by the words left for it in the list instead of range. A ratio
		// above 1 gives 0.
		if (index+1 == num) {
			percent = (float) count / (list.size() - (ImageConsts.range * index));
		} else {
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
		return index_percent;
	}
	
	/**
	 * Looks up the five buttons and the grid. jia starts in its pressed state to match the initial
	 * index_tab of 1.
	 */
	private void initView() {
		m_jia = findViewById(R.id.hsk_navigator_jia);
		m_jia.setBackgroundResource(R.drawable.hsk_jia_pressed);
		m_jia.requestFocus();
		
		m_yi = findViewById(R.id.hsk_navigator_yi);
		m_bing = findViewById(R.id.hsk_navigator_bing);
		m_ding = findViewById(R.id.hsk_navigator_ding);
		m_back = findViewById(R.id.hsk_navigator_back);
		
		m_jia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tab handler sets index_tab before initData so the reload and adapter read
				// the new category, then swaps the button backgrounds so only the chosen tab looks
				// pressed.
				index_tab = 1;
				initData();
				clickDing = 0;
				m_jia.setBackgroundResource(R.drawable.hsk_jia_pressed);
				m_yi.setBackgroundResource(R.drawable.hsk_yi_normal);
				m_bing.setBackgroundResource(R.drawable.hsk_bing_normal);
				m_ding.setBackgroundResource(R.drawable.hsk_ding_normal);
			}
		});
		
		m_yi.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				index_tab = 2;
				initData();
				clickDing = 0;
				m_jia.setBackgroundResource(R.drawable.hsk_jia_normal);
				m_yi.setBackgroundResource(R.drawable.hsk_yi_pressed);
				m_bing.setBackgroundResource(R.drawable.hsk_bing_normal);
				m_ding.setBackgroundResource(R.drawable.hsk_ding_normal);
			}
		});
		
		m_bing.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				index_tab = 3;
				initData();
				clickDing = 0;
				m_jia.setBackgroundResource(R.drawable.hsk_jia_normal);
				m_yi.setBackgroundResource(R.drawable.hsk_yi_normal);
				m_bing.setBackgroundResource(R.drawable.hsk_bing_pressed);
				m_ding.setBackgroundResource(R.drawable.hsk_ding_normal);
			}
		});
		
		m_ding.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only the first tap while ding is not active reloads; jia, yi or bing must be
				// chosen before ding acts again.
				if (clickDing == 0) {
					index_tab = 4;
					initData();
					clickDing = 1;
					m_jia.setBackgroundResource(R.drawable.hsk_jia_normal);
					m_yi.setBackgroundResource(R.drawable.hsk_yi_normal);
					m_bing.setBackgroundResource(R.drawable.hsk_bing_normal);
					m_ding.setBackgroundResource(R.drawable.hsk_ding_pressed);
				}
			}
		});
		
		m_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		mGridView = findViewById(R.id.hsk_navigator_gridview);
		adapter= new ImageAdapter(this);
		mGridView.setAdapter(adapter);
	}

	//custom Adapter
	class ImageAdapter extends BaseAdapter {
		
		Context mContext;
		public ImageAdapter(Context context) {
			mContext = context; 
		}

		/**
		 * Returns the block count of the current category from ImageConsts; an index_tab outside 1
		 * to 4 gives 0 cells.
		 */
		public int getCount() {
			int count = 0;
			switch (index_tab) {
			case 1:
				count = ImageConsts.jiaNum;
				break;
			case 2:
				count = ImageConsts.yiNum;
				break;
			case 3:
				count = ImageConsts.bingNum;
				break;
			case 4:
				count = ImageConsts.dingNum;
				break;
			}
			Log.e("count", count+"");
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int m_position = position;
			// Builds a new cell on every call, without reusing convertView, so each cell gets a
			// fresh click listener bound to its own position.
			RelativeLayout layout = new RelativeLayout(mContext);
			TextView text = new TextView(mContext);
			text.setTextColor(Color.BLACK);
			text.setTextSize(13);
			RelativeLayout.LayoutParams textParam1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParam1.leftMargin = 12;
			textParam1.topMargin = 30;
			text.setLayoutParams(textParam1);
			
			// Labels are fixed 250-word spans for positions 0 to 13; a position of 14 or more gets
			// a cell with no text.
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
			case 6:
				text.setText("1501-1750");
				break;
			case 7:
				text.setText("1751-2000");
				break;
			case 8:
				text.setText("2001-2250");
				break;
			case 9:
				text.setText("2251-2500");
				break;
			case 10:
				text.setText("2501-2750");
				break;
			case 11:
				text.setText("2751-3000");
				break;
			case 12:
				text.setText("3001-3250");
				break;
			case 13:
				text.setText("3251-3500");
				break;
			}
			
			ImageView imageView = new ImageView(mContext);
			
				imageView.setImageResource(R.drawable.bct_image);
			
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight(109);
			imageView.setMaxWidth(120);
			
			
			layout.addView(imageView);
			layout.addView(text);
			
			// Sends the block position and the whole cached list for the current tab;
			// HSKMainActivity slices out the block itself. If that list has not loaded yet, the
			// extra carries null.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("click", "click position" + m_position);
					Intent intent = new Intent();
					intent.putExtra("position", m_position);
					switch (index_tab) {
					case 1:
						intent.putParcelableArrayListExtra("HSKBean", beanlist_category_jia);
						break;
					case 2:
						intent.putParcelableArrayListExtra("HSKBean", beanlist_category_yi);
						break;
					case 3:
						intent.putParcelableArrayListExtra("HSKBean", beanlist_category_bing);
						break;
					case 4:
						intent.putParcelableArrayListExtra("HSKBean", beanlist_category_ding);
						break;
					}
					intent.setClass(HSKActivity.this, HSKMainActivity.class);
					startActivityForResult(intent, HSK_CATEGORY);
				}
			});
			return layout;
		}

	}
	
	/**
	 * Shows a progress dialog, loads the current tab's list from AppData in the background, then
	 * dismisses the dialog and refreshes the grid.
	 */
	class HSKLoader extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
            m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.loading), true);
        }
		@Override
		protected Void doInBackground(Void... params) {
			// Reads index_tab when the background step runs, so the list it fills is for whichever
			// tab is selected at that moment.
			switch (index_tab) {
			case 1:
				beanlist_category_jia = appData.getHSKByCategory(res.getString(R.string.jia));
				break;
			case 2:
				beanlist_category_yi = appData.getHSKByCategory(res.getString(R.string.yi));
				break;
			case 3:
				beanlist_category_bing = appData.getHSKByCategory(res.getString(R.string.bing));
				break;
			case 4:
				beanlist_category_ding = appData.getHSKByCategory(res.getString(R.string.ding));
				break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			
            m_Dialog.dismiss();

            // Makes the grid call getCount and getView again now that the category list is cached.
            adapter.notifyDataSetChanged();
             
		}
	}
}

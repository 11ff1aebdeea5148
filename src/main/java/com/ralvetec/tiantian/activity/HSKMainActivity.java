/*
 * Lists the words of one 250-word block from an HSK category, in alphabetical sections. onCreate
 * takes the block position and the full category list from the intent and cuts out the block with
 * getHSK. initData sorts the block by pinyin and groups it into sections by the uppercase first
 * letter in the shared CustomerListAdapter. Tapping a word opens HSKRescordActivity with its
 * Chinese text.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.ContentListElement;
import com.ralvetec.tiantian.control.CustomerListAdapter;
import com.ralvetec.tiantian.control.ListElement;
import com.ralvetec.tiantian.conts.ImageConsts;
import com.ralvetec.tiantian.data.HSKBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HSKMainActivity extends BaseActivity {
    private static final int HSKMAIN = 0;               // requestcode
    private ListView mListView;                         // listview
    /**
     * Full category list from the intent, replacing this empty initial list in onCreate.
     */
    private ArrayList<HSKBean> list_HSK = new ArrayList<HSKBean>();  // HSKbean  array
    private ArrayList<HSKBean> list_HSK_page = new ArrayList<HSKBean>();
    private Button backBtn;  // back button
    /**
     * Block index chosen in the grid; defaults to 0 when the intent has no position.
     */
    private int position;
    private static String temp;
    private ProgressDialog m_Dialog;
    private static CustomerListAdapter adapter;
    /**
     * Static, so all instances share it. It holds the section being built and is reset to null at
     * the start of each initData.
     */
    static  List<ListElement> elements = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hskmain);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        list_HSK = intent.getParcelableArrayListExtra("HSKBean");
        // initView must run first because initData adds sections to the adapter it creates.
        initView();
        initData();
    }

    private void initView(){
    	backBtn = findViewById(R.id.bct_back);
    	backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
			}
		});
    	adapter= new CustomerListAdapter(this);
    	mListView = findViewById(R.id.bct_listView);
    	mListView.setAdapter(adapter);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's text1 is the Chinese word that initData set, so it is sent on
				// as cn.
				ContentListElement element = (ContentListElement)adapter.getList().get(position);
				Intent intent = new Intent();
				intent.putExtra("cn", element.getText1());
				intent.setClass(CSFactory.getCurContext(),
						HSKRescordActivity.class);
				startActivityForResult(intent,HSKMAIN);
				
			}
		});
    }
    
    /**
     * Runs initData off the UI thread and sets the adapter on the list again once the work is
     * done.
     */
    class hskLoader extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
            m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.loading), true);
        }
		@Override
		protected Void doInBackground(Void... params) {
			initData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mListView.setAdapter(adapter);
            m_Dialog.dismiss();   
		}
	}
    
    /**
     * After the sort, words with the same first letter sit next to each other. Each letter change
     * closes the previous group as a header plus its rows. Example: pinyin ai, ba, bei gives
     * header A with one row, then header B with two.
     */
    private void initData() {
    	list_HSK_page = getHSK();
		if (!list_HSK_page.isEmpty()) {
			//sort by first letter
			Collections.sort(list_HSK_page, new Comparator<HSKBean>() {
				public int compare(HSKBean object1, HSKBean object2) {
					return object1.getPinyin().compareTo(object2.getPinyin());
				}
			});
		}
		Boolean first = true;
		String temp = null;
		elements = null;
		// format listitem
		for (int i = 0; i < list_HSK_page.size(); i++) {
			HSKBean hskBean = list_HSK_page.get(i);
			String firstChar = hskBean.getPinyin().substring(0, 1)
					.toUpperCase();
			Log.e(firstChar, firstChar);

			if (first) {
				first = false;
				temp = firstChar;
				elements = new ArrayList<ListElement>();
				ContentListElement element = new ContentListElement(CSFactory.getCurContext());
				element.setText1(hskBean.getCn());
				element.setText2(hskBean.getEn());
				elements.add(element);
			} else if (temp.equals(firstChar)) {
				ContentListElement element = new ContentListElement(CSFactory.getCurContext());
				element.setText1(hskBean.getCn());
				element.setText2(hskBean.getEn());
				elements.add(element);
			} else {
				adapter.addSectionHeaderItem(temp);
				adapter.addList(elements);
				temp = firstChar;
				elements = new ArrayList<ListElement>();
				ContentListElement element = new ContentListElement(CSFactory.getCurContext());
				element.setText1(hskBean.getCn());
				element.setText2(hskBean.getEn());
				elements.add(element);
			}
		}
		// The loop only flushes a group when the letter changes, so the last group is added here.
		adapter.addSectionHeaderItem(temp);
		adapter.addList(elements);
    }
    
    /*
     * get HSKbean
     */
    private ArrayList<HSKBean> getHSK(){
    	ArrayList<HSKBean> list = new ArrayList<HSKBean>();
    	// Block position covers indices position*range to (position+1)*range-1, capped at the list
    	// size. For example, with a range of 250 and position 1, indices 250 to 499 are copied. A
    	// start past the end gives an empty list.
    	int length = (position+1) * ImageConsts.range;
    	if (length >  list_HSK.size()) {
    		length = list_HSK.size();
		}
    	for (int i = position * ImageConsts.range; i < length; i++) {
    		list.add(list_HSK.get(i));
		}
    	return list;
    }
    
}

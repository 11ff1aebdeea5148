/*
 * Runs a keyword search against the server and shows the hits in one ListView. It also keeps a
 * '$'-separated keyword history in shared preferences. startSearch saves the keyword, and
 * RecordLoader then posts it in the background and parses the XML reply into SearchRecord objects.
 * The same list switches between SearchAdapter over records and HistoryAdapter over keywords, and
 * isHistoryAdapter tells the click handlers which one is attached. A tap therefore either opens a
 * record or reruns a past keyword. viewInit must run before any search, because it creates records
 * and both adapters.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.data.SearchRecord;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchMain extends BaseActivity {
    public static int SEARCHMAIN = 1;
    private ListView m_list;
    private SearchAdapter mSearchAdapter;
	private EditText m_keyword;

	private Button m_book;
	private Intent mIntent;
	private ProgressDialog m_Dialog;
	private Button m_back;
	private Button m_history;
	private SharedPreferences settings;
	private String history;
	
	private HistoryAdapter mHistoryAdapter;
	/**
	 * True only while mHistoryAdapter is attached to m_list; the history button sets it, and
	 * startSearch or a history pick clears it.
	 */
	private boolean isHistoryAdapter = false;
	/**
	 * Starts empty so HistoryAdapter.getCount returns 0 until a history string has been split into
	 * it.
	 */
	private String[] keywords = {};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_main);
        // History is one string such as "cat$dog$fox". The split pattern escapes '$' because a
        // bare '$' in a regex is an end-of-input anchor and would not split at the character.
        settings = getSharedPreferences("hitory", MODE_PRIVATE);
        if(settings != null){
        	history = settings.getString("keywords", null);
        	if(history != null ){
        		keywords = history.split("\\$");
        	}
        }
        viewInit();                     
    }

    /**
     * Called from onPostExecute when a search returns exactly one hit. In search mode it passes
     * records.get(0) as the serializable extra "record" to SearchRecordActivity. In history mode
     * it switches back to search mode and reruns the search with the second history keyword.
     */
    public void gotoRecordPage(){
    	
    	if(!isHistoryAdapter){
    		 mIntent = new Intent();
	         Bundle bundle=new Bundle();
	    	 bundle.putSerializable("record", records.get(0));
	    	 mIntent.putExtras(bundle);  
	         mIntent.setClass(SearchMain.this, SearchRecordActivity.class);
	         startActivity(mIntent);
    	}else{
    		isHistoryAdapter = false;
    		m_keyword.setText(keywords[1]);
    		 new RecordLoader().execute(new Void[]{null});
    	}
    }
    public void viewInit() {
    	// Created here so SearchAdapter.getCount has a non-null list before the first search
    	// completes.
    	records = new ArrayList<SearchRecord>();
        mSearchAdapter = new SearchAdapter(this);
        m_list = findViewById(R.id.list);
        m_list.setAdapter(mSearchAdapter);
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	// In search mode, position indexes records. In history mode it indexes keywords:
            	// the keyword is written into m_keyword, which RecordLoader reads, so the search
            	// bypasses startSearch and the history is not rewritten.
            	if(!isHistoryAdapter){
	            	mIntent = new Intent();
		        	 Bundle bundle=new Bundle();
			    	 bundle.putSerializable("record", records.get(position));
			    	 mIntent.putExtras(bundle);  
			         mIntent.setClass(SearchMain.this, SearchRecordActivity.class);
			         startActivity(mIntent);
            	}else{
            		isHistoryAdapter = false;
            		m_keyword.setText(keywords[position]);
            		 new RecordLoader().execute(new Void[]{null});
            	}
            }
        });
        
        
        m_book = findViewById(R.id.book);
        m_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(), BookmarksActivity.class);
				startActivity(intent);
			}
        });
        main_search_button = findViewById(R.id.main_search_button);
        main_search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSearch();
				
			}
		});
        m_back = findViewById(R.id.back);
        m_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				  imm.hideSoftInputFromWindow(m_keyword.getWindowToken(), 0);
				// Hides the soft keyboard before finishing so it does not stay over the previous
				// screen, then returns RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
        });
        
        m_history = findViewById(R.id.history);
        
        mHistoryAdapter = new HistoryAdapter(this);
        m_history.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Acts only when some history is stored. It re-splits the current history so
				// keywords added earlier in this session appear, and clears the edit box.
				if(history != null && !"".equals(history)){
					keywords = history.split("\\$");
					m_list.setAdapter(mHistoryAdapter);
					m_keyword.setText("");
					  isHistoryAdapter = true;
					   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					   imm.hideSoftInputFromWindow(m_keyword.getWindowToken(), 0);
				}
			}
        });
        // Looked up last; the listeners above read m_keyword only when they fire, by which time
        // this assignment has run.
        m_keyword = findViewById(R.id.search_main_edit);
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){          
         // Hardware back goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
         // instance is brought forward and the activities above it are cleared. This screen then
         // finishes with a slide animation.
         switch(keyCode){
         case KeyEvent.KEYCODE_BACK:
        	 mIntent = new Intent();
             mIntent.setClass(this, MainActivity.class);
             mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             startActivity(mIntent);
             finish();
             overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
         }
                
       return false;
    }
    
    private void startSearch(){
    	 // A blank or whitespace-only keyword only marks the field with an error; no request is
    	 // sent and the history is untouched.
    	 if(m_keyword.getText().toString().trim().equals("")){
    		 m_keyword.setError(getString(R.string.errorCode));
			}else{
				isHistoryAdapter = false;
			   // An exact match on the trimmed keyword prevents duplicates. For example, "cat$dog"
			   // plus "cat" stays unchanged, while plus "fox" becomes "cat$dog$fox". commit writes
			   // synchronously before the request starts.
			   if(history != null && !"".equals(history)){
			    	String keyword=m_keyword.getText().toString().trim();
					if(!Arrays.asList(history.split("\\$")).contains(keyword)){
						history = history +"$"+keyword;
					}
				}else{
					history = m_keyword.getText().toString().trim();
				}
				settings.edit().putString("keywords", history).commit();
				 	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				   imm.hideSoftInputFromWindow(m_keyword.getWindowToken(), 0);
				 new RecordLoader().execute(new Void[]{null});
			}
    }
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one Enter press starts one search rather than one on
        // down and one on up. Returning true consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
        event.getAction() == KeyEvent.ACTION_DOWN) {
        	startSearch();
            return true;
        }
        else{
            return super.dispatchKeyEvent(event);
        }
    }
    
    /**
     * Reads the outer keywords array directly, so reassigning keywords changes what the next
     * layout pass shows. Rows are inflated anew on every getView call and convertView is not
     * reused.
     */
    public class HistoryAdapter extends BaseAdapter{

    	 private LayoutInflater inflater;
    	 public HistoryAdapter(Context c) {
             inflater = LayoutInflater.from(c);
         }
		@Override
		public int getCount() {
			return keywords.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
 			View mView;
 			mView = inflater.inflate(R.layout.search_history_list, null);
 			TextView mText1 = mView.findViewById(R.id.search_history_list_text);

 			mText1.setText(keywords[position]);
			return mView;
		}
    }
    
    /**
     * Each row shows a record's Chinese text above its English text, read from the outer records
     * list on every call.
     */
    public class SearchAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SearchAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }
        public int getCount() {
            return records.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
        	
 			View mView;
 			mView = inflater.inflate(R.layout.search_main_list, null);
 			TextView mText1 = mView.findViewById(R.id.search_main_list_text1);
 			TextView mText2 = mView.findViewById(R.id.search_main_list_text2);
 			mText1.setText(records.get(position).getChinese());
 			mText2.setText(records.get(position).getEnglish());

            return mView;
        }
    }


    private Button main_search_button;
    private List<SearchRecord> records;

    /**
     * onPreExecute shows a progress dialog. doInBackground posts the keyword from m_keyword and
     * parses the reply. onPostExecute dismisses the dialog and rebinds the list.
     */
    class RecordLoader extends AsyncTask<Void, Void, List<SearchRecord>>{
    	
    	// The hits go to onPostExecute: the list the adapter reads changes on the main thread only.
    	@Override
    	protected List<SearchRecord> doInBackground(Void... arg0) {
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("keyword",m_keyword.getText().toString().trim()));
    		InputStream is = HttpClient.downLoad("http://api.example/index.php?option=com_jbook&task=searchxmldata", params);
    		List<SearchRecord> found = null;
    		// A null stream means no reply. Message -1 reaches the default branch of
    		// recordLoaderHandler, which shows the network-error toast on the main thread, and the
    		// task returns null.
    		if(is != null){
    			found = PullXmlParse.getInstance().getSearchRecords(is);
    			try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else{
    			recordLoaderHandler.sendEmptyMessage(-1);
    		}
    		return found;
    	}

    	@Override
    	protected void onPostExecute(List<SearchRecord> result) {
    		if(m_Dialog != null) {
    			m_Dialog.dismiss();
    			m_Dialog = null;
    		}
    		// The result is null when the request failed. Below, it is replaced by an empty list
    		// so SearchAdapter.getCount never reads a null list.
    		records = result;
    		// a single hit opens its record directly
    		if(records != null && records.size() == 1){
    			// The list is still rebound after the record opens, so going back shows that
    			// single hit.
    			gotoRecordPage();
    		}
    		if(records != null){
    			if(records.size() == 0){
    				// An empty result list shows the zero-quantity form of the search_results
    				// plural.
    				Toast.makeText(CSFactory.getCurContext(), getResources().getQuantityString(R.plurals.search_results, 0, 0), Toast.LENGTH_SHORT).show();
    			}
    			// Setting the adapter again also switches the list back from HistoryAdapter and
    			// redraws the rows from the new records.
    			m_list.setAdapter(mSearchAdapter);
    		}else{
    			records = new ArrayList<SearchRecord>();
    			m_list.setAdapter(mSearchAdapter);
    		}
    		
    	}

    	@Override
    	protected void onPreExecute() {
    		m_Dialog = CSFactory.createProgressDialog(
    				CSFactory.getCurContext(), 
    				null, 
    				getString(R.string.loading), 
    				true);
    	}
    }

	public List<String> getAudioList() {
		return null;
	}

	/**
	 * Only -1 is sent in this code, and it takes the default branch. what 0 does nothing.
	 */
	private Handler recordLoaderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			
				break;
			default:
				Toast.makeText(CSFactory.getCurContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

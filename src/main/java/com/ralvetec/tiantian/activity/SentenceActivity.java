/*
 * Lists the sentences loaded from AppData. Each row's button starts an exercise for that sentence
 * through CameraActivity. If the logged-in user's credit is below 1.0, the button instead shows a
 * price dialog that can switch the main tab activity to its recharge tab. Otherwise it builds a
 * "makesentence" Question with file names derived from the sentence id and starts CameraActivity
 * for a result with request code SENTENCE. ConstStrings.cameraFlag is set so the camera flow knows
 * the request came from here.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.Sentence;

import java.util.Formatter;
import java.util.List;

public class SentenceActivity extends BaseActivity {

    private ListView mylistview;
	private Button buttonback;
	private List<Sentence> sentences;
   
    
	private int SENTENCE = 1;
	private Intent intent;
	private String tempFile;
    public SentenceAdapter sentenceAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sentence);
		mylistview = findViewById(R.id.sentence_listView);
		buttonback = findViewById(R.id.tang_back);
		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SentenceActivity.this.finish();
			}
		});
		// Must run before the adapter is attached, because getCount reads sentences.size().
		initData();
		sentenceAdapter = new SentenceAdapter(this);
		mylistview.setAdapter(sentenceAdapter);
	}
	private void initData(){
		AppData appData = new AppData(CSFactory.getCurContext());
		// Loaded once in onCreate; the list is not refreshed while the activity lives.
		sentences = appData.getAllSentence();
	}

    public class SentenceAdapter extends BaseAdapter{
    	   private LayoutInflater inflater;
   	    public SentenceAdapter (Context c) {
               inflater = LayoutInflater.from(c);
          }
		@Override
		public int getCount() {
			return sentences.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
	 			View mView;
	 			mView = inflater.inflate(R.layout.sentence_list_item, null);
	 			
	 			TextView indexid = mView.findViewById(R.id.indexid);
	 			// Shows position+1 as the default, for example "1." for the first row. The line
	 			// below replaces it with the sentence id when the item is non-null.
	 			indexid.setText(String.valueOf(position+1)+".");
	 			
	 			TextView title = mView.findViewById(R.id.title);
	 			
	 			Button author = mView.findViewById(R.id.author);
	 			
	 			if(sentences!=null&&sentences.get(position)!=null){
	 				if(sentences!=null)
	 					indexid.setText(String.valueOf(sentences.get(position).getId()));
		    	
		    		if(sentences.get(position).getContent()!=null){
		    			title.setText(sentences.get(position).getContent().toString());
		    		}
	 			}
		    		author.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				// Below a credit of 1.0 the service price is shown: "%.2f" formats
		    				// 1.00f as "1.00", so the message reads the price text, "$1.00.", a
		    				// newline and the balance text.
		    				if(CSFactory.loginedUser.getCredit()<1.0f){
		    					AlertDialog.Builder builder = new AlertDialog.Builder(CSFactory.getCurContext());
		    					Formatter formatter = new Formatter();
		    					formatter.format("%.2f", 1.00f);
		    					builder.setMessage(getString(R.string.Price_of_this_service)
		    							+"$"+formatter.toString()+"."
		    							+"\n"
		    							+getString(R.string.Your_account_balance_is));
		    					builder.setPositiveButton(getString(R.string.recharge), new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							// "Recharge" switches the main tab activity to tab index 3
		    							// and closes this screen.
		    							CSFactory.mainTabActivity.setCurrentTab(3);
		    							SentenceActivity.this.finish();
		    						}
		    					});
		    					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {

		    						}
		    					});
		    					builder.create().show();
		    				}else{
		    		// The intent carries ACTION_GET_CONTENT and the image type, but setClass below
		    		// makes it an explicit intent to CameraActivity.
		    		intent= new Intent(Intent.ACTION_GET_CONTENT);
			        		 intent.setType("image/*");
			        		Question question = new Question(false);
			        		question.type="makesentence";
			        		// File names come from the sentence id; id 7 gives
			        		// "sentence_7_picture.jpg" and "sentence_7_text.txt".
			        		String filename = new StringBuffer()
			        		.append("sentence_")
			        		.append(sentences.get(position).getId())
			        		.append("_picture.jpg")
			        		.toString();
			        		question.setQuestion_picture1_file(filename);
			        		
			        		String textfilename = new StringBuffer()
			        		.append("sentence_")
			        		.append(sentences.get(position).getId())
			        		.append("_text.txt")
			        		.toString();
			        		question.setQuestion_text_filename(textfilename);
			        		// The question text wraps the sentence content in Chinese quotation
			        		// marks inside a fixed request sentence.
			        		question.setQuestion_text("老师好，用“"+sentences.get(position).getContent().toString()+"”"+"造句，请批改。");
			        		 Bundle bundle=new Bundle();
							bundle.putSerializable("question", question);
							intent.putExtras(bundle);
							  // Cropping and JPEG output-format extras are passed to
							  // CameraActivity alongside the serialized question.
							  intent.putExtra("crop2", "true");
							  intent.putExtra("outputFormat2", Bitmap.CompressFormat.JPEG.toString());
		    				intent.setClass(CSFactory.getCurContext(), CameraActivity.class);
		    				SentenceActivity.this.startActivityForResult(intent, SENTENCE);
		    				// Marks the pending camera request as coming from this screen.
		    				ConstStrings.cameraFlag ="from_sentence";
		    			}
		    			}
		    		});

	 			
				return mView;
		}
    }




}

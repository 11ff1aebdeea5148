/*
 * Lets the user compose a question from text, one picture and one audio recording, then preview
 * it, submit it through QuestionUploader, or keep it as a draft on the way back. onCreate resets
 * the static flags, builds the upload parameters from the intent extras, and has initView wire up
 * the buttons. The record, picture-picker and picture-viewer screens return through
 * onActivityResult, which updates the flags and appends marker text. Text edits, those results and
 * the uploader all post messages to mHandler. Message 2 decides whether submit and preview are
 * enabled, using the same content test that saveQuestion and the back button use.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.FileUtils;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.SearchRecord;
import com.ralvetec.tiantian.network.QuestionUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuestionsMainActivity extends BaseActivity{
	private Button m_preview;
	private Button m_record;
	private Button m_camera;
	private Button m_delete;
	private Button delete;
	private TextView m_number;
	private ImageView image1;
	private ImageView image2;
	private ImageAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this screen and is reassigned on each initView.
	 */
	private static EditText editText;
	private static Button submit;
	private Button back;
	private Dialog sendingDialog;
	private ProgressDialog m_Dialog = null;
	private AppData appData;
	/**
	 * Drawable ids chosen by setImages in initView and handed to ImageAdapter; it must be set
	 * before the adapter is built.
	 */
	int[] images;
	private static boolean isSelectImage1;//flag for image1 selected or not 
	private static boolean isSelectImage2;//flag for image2 selected or not 
	private static boolean isRecord;//flag for audio recorded or not 
	private static int SELECT_PICTURE=1;//request code for picture selection
	private static int MYRECORD=2;//request code for record
	private static int PICTURE1=3;//request code for image1
	private static int PICTURE2=4;//request code for image2
	private Intent intent ;
	/**
	 * Absolute path that the picker is asked to write into; the SELECT_PICTURE result loads the
	 * picture back from this path.
	 */
	private String tempFile;
	private TextView m_textNum;
	private Question question = null;//record question object
	private boolean isUpload = false;
	private Drawable alpha_submit;
	private Drawable alpha_preview;
	private boolean cancelFlag = true;
	private String textFilePath;//question text file Name
	private String picture1FilePath;//question picture1 file Name
	private String picture2FilePath;//question picture2 file Name
	private String picture1Description;
	private String picture2Description;
	private String audioFilePath;
	QuestionUploader questionUploader; 
	private int questionProcessFlag;
	private static boolean isCanSubmit;//flag for whether can be click
	private static boolean isCanPreview;//flag for whether can be click
	private SearchRecord searchRecord;
	/**
	 * Name/value pairs passed to QuestionUploader together with the question; onCreate fills them
	 * before any upload can start.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions_main_layout);
		// Shared counter for the picture slot; starting at 0 makes the first pick write picture1.
		Conts.fileNum = 0;
		// These flags are static and survive from a previous instance, so each new screen clears
		// them before initView reads them.
		isSelectImage1=false;
		isSelectImage2=false;
		isRecord = false;
		isCanSubmit = false;
		isCanPreview  = false;
		textFilePath = "";
		picture1FilePath = "";
		picture2FilePath = "";
		picture1Description = "";
		picture2Description = "";
		audioFilePath = "";
		questionProcessFlag = -1;
		appData = new AppData(this);
		
		Bundle extras =  getIntent().getExtras();
		Log.e("===extras ===","" + extras);
		// Three cases. A passed-in question (a draft) adds only uid. Otherwise, a search record
		// adds its source and id. Having no extras at all adds source and record_id with null
		// values. Extras without a record add neither. Both non-draft cases then add uid and start
		// a fresh "ask" question.
		if(extras != null && extras.get("question") != null){
			question = (Question) extras.get("question");
			Log.e("===from answer===","234523");
			params.add(new BasicNameValuePair("uid", String.valueOf(CSFactory.loginedUser.getUid())));
		}else {
			if(extras != null)
			{
				searchRecord = (SearchRecord) extras.get("record");
				if(searchRecord != null )
				{
					params.add(new BasicNameValuePair("source", searchRecord.getSource()));
					params.add(new BasicNameValuePair("record_id", String.valueOf(searchRecord.getId())));
				}
			}
			else
			{
				params.add(new BasicNameValuePair("source", null));
				params.add(new BasicNameValuePair("record_id", null));
			}
			
			params.add(new BasicNameValuePair("uid", String.valueOf(CSFactory.loginedUser.getUid())));
			question = new Question(false);
			question.type = "ask";
		}
		
		initView();
		
	}
	
	@Override
	protected void onPause() {
		// Hides the keyboard using the preview button's window token, which belongs to the same
		// window as the editor.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_preview.getWindowToken(),0);
		super.onPause();
	}

	/**
	 * Moves the record button, camera button and image1 when a picture is added or removed.
	 * @param  recordMargin left margin of the record button
	 * @param  cameraMargin left margin of the camera button
	 * @param  imageMargin left margin of image1
	 */
	private void setPosition(int recordMargin, int cameraMargin, int imageMargin) {
		RelativeLayout.LayoutParams recordParam = 
			(RelativeLayout.LayoutParams) m_record.getLayoutParams();
		recordParam.leftMargin = recordMargin;
		RelativeLayout.LayoutParams cameraParam = 
			(RelativeLayout.LayoutParams) m_camera.getLayoutParams();
		cameraParam.leftMargin = cameraMargin;
		RelativeLayout.LayoutParams imageParam = 
			(RelativeLayout.LayoutParams) image1.getLayoutParams();
		imageParam.leftMargin = imageMargin;

		// The margins were changed on the existing params objects; setting them back makes the
		// views lay out again at the new positions.
		m_record.setLayoutParams(recordParam);
		m_camera.setLayoutParams(cameraParam);
		image1.setLayoutParams(imageParam);
	}

	/**
	 * Copies the current input into question. The file names are fixed relative names, all
	 * prefixed "ask"; the picker and viewer use the same names under CSFactory.questionPath.
	 * Deselected items are not cleared here; the result handlers blank those file names.
	 */
	private void saveQuestion(){
		float num = editText.getText().length();
		
		// Same as isSelectImage1 || isRecord || num > 4. For example, 3 characters with no picture
		// and no recording leave the question untouched.
		if(!(!isSelectImage1 && !isRecord && (num <= 4))){
			textFilePath = new StringBuffer().append("ask").append("_question_text.txt").toString();
			question.setQuestion_text_filename(textFilePath);
			if(isSelectImage1 ){
				picture1FilePath = new StringBuffer().append("ask").append("_question_picture1.jpg").toString();
				question.setQuestion_picture1_file(picture1FilePath);
			}
			if(isSelectImage2){
				picture2FilePath = new StringBuffer().append("ask").append("_question_picture2.jpg").toString();
				question.setQuestion_picture2_file(picture2FilePath);
			}
			if(isRecord){
				audioFilePath = new StringBuffer().append("ask").append("_question_audio.mp3").toString();
				question.setQuestion_audio_file(audioFilePath);
			}

			question.setQuestion_text(editText.getText().toString());
		}
	}
	

	private void initView() {
		m_preview = findViewById(R.id.question_main_preview);
		m_record = findViewById(R.id.question_main_record);
		m_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The recorder is told this is a question with id "ask"; isRecord is only added
				// when a recording exists. The reply comes back under MYRECORD.
				intent = new Intent();
				intent.putExtra("flag", "question");
				intent.putExtra("Id", "ask");
				if (isRecord) {
					intent.putExtra("isRecord",true);
				}
				intent.setClass(CSFactory.getCurContext(), RecordActivity.class);
				startActivityForResult(intent, MYRECORD);				
			}
		});
		
		m_camera = findViewById(R.id.question_main_camera);
		m_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for any image through a chooser; the "crop" and "output" extras request a
				// cropped JPEG written straight to tempFile.
				intent=new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Picks alternate slots for the picked picture: fileNum 0 writes picture1 and
				// moves to 1, fileNum 1 writes picture2 and moves back to 0. onCreate and the
				// delete results reset this counter. This screen shows and sends picture1 only
				// (it has no image2), so there every pick writes picture1.
				if (image2 == null || Conts.fileNum == 0) {
					tempFile=new StringBuffer().append(CSFactory.questionPath).append("ask").append("_question_picture1.jpg").toString();
					Conts.fileNum = 1;
				}else if (Conts.fileNum == 1) {
					tempFile=new StringBuffer().append(CSFactory.questionPath).append("ask").append("_question_picture2.jpg").toString();
					Conts.fileNum = 0;
			
				}
				Log.e("===tempFile===",new StringBuilder(String.valueOf(tempFile)).toString());
				File mSampleFile;
				try {
					// The empty target file is created before the picker runs. If that fails, the
					// picker is never launched, but fileNum has already been moved on.
					mSampleFile=new File(tempFile);
					mSampleFile.createNewFile();
				} catch (Exception e) {
					Log.e("Error", e.getMessage(), e);
					return;
				}
				
				intent.putExtra("crop", "true");
				intent.putExtra("output", Uri.fromFile(mSampleFile));
				intent.putExtra("outputFormat","JPEG");
				startActivityForResult(Intent.createChooser(intent,
						"Select Photo"), SELECT_PICTURE);
				// Set after launching, so it identifies this screen to code that reads
				// ConstStrings.cameraFlag later.
				ConstStrings.cameraFlag = "from_ask";
			}
		});
		
		m_delete = findViewById(R.id.question_main_delete);

		m_number = findViewById(R.id.question_main_number);
		// Only an initial value; the first text change replaces it with TEXT_MAX minus the text
		// length.
		m_number.setText("136");
		

		m_preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isCanPreview is set only by message 2. The question is refreshed by saveQuestion
				// before being serialized into the bundle.
				if(isCanPreview){
					ConstStrings.reviewFlag = "from_ask";
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					saveQuestion();

					bundle.putSerializable("question", question);
					intent.putExtras(bundle);
					intent.setClass(CSFactory.getCurContext(), ReviewActivity.class);
					startActivity(intent);
				}
			}
		});
		
		m_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CSFactory.showDialog(
						CSFactory.getCurContext(), 
						null, "Delete Text", 
						true, true,	false, R.string.cfmText, R.string.cancelText, 0, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Restores the default text. setSelection(4) requires that text to
								// have at least 4 characters, or it throws.
								editText.setText(R.string.defaultText);
								editText.setSelection(4);
							}
						}, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}, null);

			}
		});
				
		image1 = findViewById(R.id.question_main_image1);
		
		// For a draft, shows its saved picture1 from questionPath as the background and marks
		// picture1 as selected, so message 2 counts it.
		if(question != null){
			String  question_picture1_file = question.getQuestion_picture1_file();
			if(question_picture1_file != null && !"".equals(question_picture1_file.trim())){
				image1.setBackgroundDrawable(Drawable.createFromPath(new StringBuffer()
				.append(CSFactory.questionPath)
				.append(question_picture1_file)
				.toString()));
				isSelectImage1 = true;
			}
		}
		
		image1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the viewer on the fixed picture1 path. A PICTURE1 result carrying
				// pictureDelete removes the picture.
				if(isSelectImage1){
					Intent intent = new Intent();
					intent.putExtra("picture", new StringBuffer().append(CSFactory.questionPath).append("ask").append("_question_picture1.jpg").toString());
					intent.setClass(CSFactory.getCurContext(), PictureViewAvtivity.class);
					startActivityForResult(intent, PICTURE1);
					ConstStrings.pictureFlag = "FROM_ASK";
				}
			}
		});

		editText = findViewById(R.id.question_main_editText);
		// Puts the cursor at index 4 of the layout's initial text, which must be at least that
		// long.
		editText.setSelection(4);
		
		editText.addTextChangedListener(new TextWatcher() {

			// Keeps the sequence seen before the edit; afterTextChanged checks its length against
			// TEXT_MAX.
			private CharSequence temp;//record input at beforeTextChanged()
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				temp = s;
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Over the limit only shows a toast and leaves the counter as it was. Otherwise
				// the counter shows what is left: if TEXT_MAX were 140, 10 characters would show
				// 130.
				if( temp.length() > Conts.TEXT_MAX){
					Toast.makeText(QuestionsMainActivity.this, R.string.edit_content_limit, Toast.LENGTH_SHORT).show();
				}else{
					m_number.setText(String.valueOf(Conts.TEXT_MAX-editText.getText().length()));	
				}
				// Each edit re-runs the enable check in mHandler.
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		});
		if(question != null){
			String question_content_file = question.getQuestion_text_filename();
			// A draft's text is read from its file. setText fires the watcher, so the counter and
			// the button state update too.
			if(question_content_file != null && !"".equals(question_content_file)){
				String question_content = FileUtils.readFileStr(new StringBuffer()
				.append(CSFactory.questionPath)
				.append(question_content_file)
				.toString());
				editText.setText(question_content);
			}
		}
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
		
		
		// Chooses the adapter's drawables: four ids when the draft or the search record has user
		// audio, otherwise three. A draft with its own question audio also gets the "record over"
		// icon and isRecord set.
		if(question != null && (question.getUser_audio_file() != null && !"".equals(question.getUser_audio_file())) ){
			if(question.getQuestion_audio_file() != null && !"".equals(question.getQuestion_audio_file())){
				setImages(new int[]{R.drawable.question_main_savebtn,
					R.drawable.question_main_camarabtn,
					R.drawable.question_main_recordoverbtn,
					R.drawable.question_main_reviewbtn});
				isRecord = true;
			}else {
					setImages(new int[]{R.drawable.question_main_savebtn,
				R.drawable.question_main_camarabtn,
				R.drawable.question_main_recordbtn,
				R.drawable.question_main_reviewbtn});
			}
		}else if(searchRecord != null && ( searchRecord.getUser_audio() != null && !"".equals(searchRecord.getUser_audio())) )
		{	
			setImages(new int[]{R.drawable.question_main_savebtn,
				R.drawable.question_main_camarabtn,
				R.drawable.question_main_recordbtn,
				R.drawable.question_main_reviewbtn});
				
		}else{
			setImages(new int[]{R.drawable.question_main_savebtn,
					R.drawable.question_main_camarabtn,
					R.drawable.question_main_recordbtn});
		}
		// Uses the images chosen just above; the adapter keeps that array, so a later setImages
		// does not reach it.
		adapter = new ImageAdapter(QuestionsMainActivity.this,images);
		submit = findViewById(R.id.question_main_submit);
		// mutate() gives these buttons their own drawable state, so the alpha change does not
		// spread to other views sharing the resource. Alpha 100 is the disabled look until message
		// 2 raises it to 255.
		alpha_submit = submit.getBackground();
		alpha_preview = m_preview.getBackground();
		alpha_submit.mutate().setAlpha(100);
		submit.setBackgroundDrawable(alpha_submit);
		alpha_preview.mutate().setAlpha(100);
		m_preview.setBackgroundDrawable(alpha_preview);
		submit.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				editText.getSelectionEnd();
				if(isCanSubmit){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(CSFactory.getCurContext());
					// Formats the fixed price 1.00 with two decimals using the default locale, so
					// the separator follows the device locale.
					Formatter formatter = new Formatter();
					formatter.format("%.2f", 1.00f);
					builder.setTitle(getString(R.string.Price)+ ":" + "$" + formatter.toString()); 
					builder.setMessage(getString(R.string.It_will_be_answered));
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							// A new uploader is built on every confirmation, after the question
							// has been refreshed. It reports its progress and result to mHandler.
							saveQuestion();
							// The uploader receives mHandler, and this handler processes codes 1,
							// 3, 1000, 1002, 1003, 1005 and 1007.
							questionUploader = new QuestionUploader(mHandler,question,params);
							questionUploader.execute((Void) null);
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
				
			}
		});
		back = findViewById(R.id.question_main_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same content test as saveQuestion, plus the picture2 flag; it decides whether to
				// ask before leaving.
				float num = editText.getText().length();
				Log.e("back======",new StringBuilder(String.valueOf(isSelectImage1)).append("  ").append(isSelectImage2).append("  ").append(isRecord).toString());
				if((num > 4) || isSelectImage1  || isSelectImage2 || isRecord ){
					CSFactory.showDialog(
							CSFactory.getCurContext(),
							"", "Go back without submission?", 
							true, true,	false, R.string.yes, R.string.cancelText, R.string.bt_cancel, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Saves the input. A question with id 0 is inserted into the
									// database before the draft flag is set on the in-memory
									// object. RESULT_OK then tells the caller to refresh.
									saveQuestion();
									if (question.getQuestion_id() == 0) CSFactory.appData.insertQuestion(question);
									question.setQuestion_process_flag(Question.STATUS_DRAFT);
									setResult(RESULT_OK);
									finish();
								}
							}, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
									
								}
							}, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
				}else{
					// Nothing worth keeping, so the screen closes with no result set.
					finish();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS makes this toggle close a keyboard opened implicitly when the screen
		// resumes.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Only stores the array; callers must invoke it before the adapter is created.
	 */
	public void setImages(int[] images){
		this.images =images;
	}


	/**
	 * Builds one view per drawable id. A single position becomes a text view with the teacher
	 * background, stored in m_textNum; the others become image views.
	 */
	class ImageAdapter extends BaseAdapter{

		int[] mImages;
		Context mContext;
		public ImageAdapter(Context context, int[] images) {
			super();
			mContext = context;
			mImages =images;
		}
		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public Object getItem(int position) {
			return mImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// With search-record audio, the text view goes at position 4, otherwise at position 3.
			if(searchRecord != null && ( searchRecord.getUser_audio() != null && !"".equals(searchRecord.getUser_audio())) )
			{
				if(position == 4)
				{
						TextView textView = new TextView(mContext);
						textView.setGravity(Gravity.LEFT);
						textView.setTextSize(10f);
						textView.setTextColor(Color.BLACK);
						m_textNum = textView;
						m_textNum.setText("");
						m_textNum.setGravity(Gravity.CENTER);
						m_textNum.setBackgroundResource(R.drawable.question_main_teacherbtn);
					    view = textView;
				}else
				{
					ImageView imageView = new ImageView(mContext);
		            imageView.setImageResource(mImages[position]);
					view = imageView;
					  
				}
				
			}else
			{
				if(position == 3)
				{
						TextView textView = new TextView(mContext);
						textView.setTextSize(16f);
						textView.setTextColor(Color.BLACK);
						m_textNum = textView;
						m_textNum.setText("");			
						m_textNum.setGravity(Gravity.CENTER);
						m_textNum.setBackgroundResource(R.drawable.question_main_teacherbtn);
						view = textView;
				}else
				{
			  		ImageView imageView = new ImageView(mContext);
		            imageView.setImageResource(mImages[position]);
		            view = imageView;
					 
				}
			}
			return view;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed result is ignored completely, including the enable check at the
		// end.
		if(resultCode != RESULT_OK){
			return ;
		}
		if(requestCode == SELECT_PICTURE){
			Log.e("Conts.fileNum",new StringBuilder(String.valueOf(Conts.fileNum)).toString());
			// A picked picture is loaded from tempFile, not from the returned data, and the
			// buttons shift to 105/200/295 to make room. The addImage marker is appended only if
			// it fits and is not already there: if TEXT_MAX were 140, 136 characters plus a
			// 5-character marker would give 141 and be skipped.
			if (data != null) {
				String description = data.getStringExtra("description");
					image1.setImageDrawable(Drawable.createFromPath(tempFile));
					picture1Description = description;
					isSelectImage1 = true;
					setPosition(105, 200, 295);
					if(editText.getText().length()+getResources().getString(R.string.addImage).length() <= Conts.TEXT_MAX )
					{
						String temp = new StringBuffer().append(editText.getText()).append(getResources().getString(R.string.addImage)).toString();
						if(!editText.getText().toString().contains(getResources().getString(R.string.addImage)))
						{
							editText.setText(temp);
							editText.setSelection(editText.getText().length());
						}
					}
			}

		}
		if(requestCode == MYRECORD && data != null){
			// A deleted recording clears the flag and the audio file name and restores the plain
			// record icon. A kept recording shows the "record over" icon and appends the addAudio
			// marker under the same fit-and-not-present rule as the picture marker.
			if(data.getBooleanExtra("isDelete",false)){
				isRecord = false;
				question.setQuestion_audio_file("");
				m_record.setBackgroundResource(R.drawable.question_main_recordbtn2);
				RelativeLayout.LayoutParams recordParam = 
					(RelativeLayout.LayoutParams) m_record.getLayoutParams();
				recordParam.topMargin = 236;
				recordParam.bottomMargin = 0;
			}else{
				isRecord = true;
				m_record.setBackgroundResource(R.drawable.question_main_recordoverbtn);
				RelativeLayout.LayoutParams recordParam = 
					(RelativeLayout.LayoutParams) m_record.getLayoutParams();
				recordParam.topMargin = 236;
				recordParam.bottomMargin = 5;
				m_record.setLayoutParams(recordParam);
				if(editText.getText().length()+getResources().getString(R.string.addAudio).length() <= Conts.TEXT_MAX )
				{
					String temp = new StringBuffer().append(editText.getText()).append(getResources().getString(R.string.addAudio)).toString();
					if(!editText.getText().toString().contains(getResources().getString(R.string.addAudio)))
					{
						editText.setText(temp);
						editText.setSelection(editText.getText().length());
						// Sets the counter directly from the new text; the watcher fired by
						// setText also sets it.
						m_number.setText(String.valueOf(Conts.TEXT_MAX-temp.length()));
					}					
				}
			}
		}
		if(requestCode == PICTURE1 && data != null){
			boolean flag = data.getBooleanExtra("pictureDelete", false);
			Log.e("===flag===",new StringBuilder(String.valueOf(flag)).toString());
			// Deleting picture1 clears its flag and file name and resets fileNum, so the next pick
			// writes picture1 again. It also moves the buttons back to 135/257/320, reversing the
			// shift made when a picture is picked.
			if(flag){
				Log.e("===PICTURE1===","PICTURE1");
				isSelectImage1 = false;
				question.setQuestion_picture1_file("");
				Conts.fileNum = 0;
				image1.setImageDrawable(null);
				setPosition(135, 257, 320);
			}
		}
		if(requestCode == PICTURE2 && data != null){
			boolean flag = data.getBooleanExtra("pictureDelete", false);
			Log.e("===flag===",new StringBuilder(String.valueOf(flag)).toString());
			if(flag){
				Log.e("===PICTURE2===","PICTURE2");
				isSelectImage2 = false;
				Conts.fileNum = 1;
				image2.setImageDrawable(null);
			}
		}
		
		// Every accepted result ends by re-running the enable check.
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);
	}
	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper and
	 * runs its cases there.
	 */
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG.MSG_UPLOAD_FAILED:
				// Code 1 shares the upload-failure toast.
				case 1:
					Toast.makeText(CSFactory.getCurContext(), "Fail to send question.", Toast.LENGTH_SHORT).show();
					break;
				case MSG.MSG_UPLOAD_SUCCESSFUL:
					// Stores the user's current credit as a string under CREDIT. RESULT_REFRESH
					// tells the caller the question was sent.
					SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
					// commit() writes the preference synchronously before the screen closes.
					settings.edit().putString("CREDIT", String.valueOf(CSFactory.loginedUser.getCredit())).commit();
					setResult(AnswerActivity.RESULT_REFRESH);
					finish();
					break;
				case 3:
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					break;
				// Holds the dialog in sendingDialog so that MSG_AsyncTask_PostExecute can dismiss
				// it.
				case MSG.MSG_AsyncTask_PreExecute:
					// Shows a wait dialog whose button cancels and drops the running uploader.
					// MSG_AsyncTask_PostExecute dismisses it.
					sendingDialog = CSFactory.showDialog(
							CSFactory.getCurContext(), 
							null, getString(R.string.sending_please_wait), 
						 true, false, false, R.string.bt_cancel, 0, 0,
						 new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// cancel(true) may interrupt the running task. Clearing the
									// reference makes a second tap do nothing.
									if(questionUploader!=null){
										questionUploader.cancel(true);
										questionUploader=null;
									}
								}
							},null,null);
					break;
				case MSG.MSG_AsyncTask_PostExecute:
					// The null check keeps a repeated post-execute message harmless.
					if(sendingDialog!=null){
						sendingDialog.dismiss();
						sendingDialog=null;
					}
					break;
				case MSG.MSG_NETWORK_ERROR:
					Toast.makeText(CSFactory.getCurContext(),"Network Error!" , Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// enable submit and preview only when there is an image, a recording or enough text
					float num = editText.getText().length();
					Log.e("===num===",new StringBuilder(String.valueOf(num)).toString());
					// Uses the same threshold as saveQuestion, so a question can be previewed or
					// sent only if saveQuestion would fill it.
					if(isSelectImage1 || isRecord || (num > 4)){
						alpha_submit.mutate().setAlpha(255);
						submit.setBackgroundDrawable(alpha_submit);
						alpha_preview.mutate().setAlpha(255);
						m_preview.setBackgroundDrawable(alpha_preview);
						isCanSubmit  = true;
						isCanPreview  =true;
					}else{
						alpha_submit.mutate().setAlpha(100);
						submit.setBackgroundDrawable(alpha_submit);
						alpha_preview.mutate().setAlpha(100);
						m_preview.setBackgroundDrawable(alpha_preview);
						isCanSubmit  = false;
						isCanPreview  =false;
					}
					break;
				default:
					break;
			}
			
		}
	};

}

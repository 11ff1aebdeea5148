/*
 * Lets the user write an example sentence for one word and save it. The word, pinyin and sometimes
 * an initial sentence come from intent extras. Depending on ConstStrings.sentenceFlag, text saved
 * earlier is read from a per-record file under makeSentence/bct or makeSentence/hsk on external
 * storage. Saving first writes to AppData, and only if that succeeds does it copy the text to
 * preferences and to that same file, then it finishes with RESULT_OK. Leaving with unsaved text
 * asks whether to save.
 */
package com.ralvetec.tiantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.BCTRecord;
import com.ralvetec.tiantian.data.HSKRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class MakeSentenceActivity extends BaseActivity {
	private static final String TAG = "MakeSentenceActivity";
	
	public static final String SETTING_SENTENCE = "SETTING_SENTENCE";
	private String pinyin;
	private String word;
	private String sentence;

	/**
	 * Collects the file contents across read calls; it starts empty, so with no file it stays
	 * empty.
	 */
	private String sentenceTemp = new String();
	private String readString;

	private String SENTENCE = "SENTENCE";

	private TextView m_title;
	private EditText m_sentence;
	private TextView m_textNum;
	private Button m_save;
	private Button m_back;

	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makesentence);

		Intent intent = getIntent();
		if (intent != null) {
			String tag = intent.getStringExtra("tag");
			// A BCT intent brings only word and pinyin; any other tag also brings an initial
			// sentence.
			if ("BCT".equals(tag)) {
				word = intent.getStringExtra("word");
				pinyin = intent.getStringExtra("pinyin");
			} else {
				word = intent.getStringExtra("word");
				sentence = intent.getStringExtra("sentence");
				pinyin = intent.getStringExtra("pinyin");
			}

		} else {
			Toast.makeText(this, "no word", Toast.LENGTH_SHORT).show();
			finish();
		}

		// initView() needs word and sentence, so it must run after the extras are read.
		initView();

		appData = new AppData(this);

		if (ConstStrings.sentenceFlag == "FROM_BCT") {
			// For BCT the file text always replaces the field, even when it is empty.
			this.readSentenceBCT();
			m_sentence.setText(sentenceTemp);
		} else if (ConstStrings.sentenceFlag == "FROM_HSK") {
			this.readSentenceHSK();
			// Without a saved file the sentence from the intent stays.
			if (sentenceTemp.length() > 0) m_sentence.setText(this.sentenceTemp);
		}
	}

	public String readSentenceBCT() {
		// Needs a "bctRecord" extra; its id names the file, for example id 12 gives
		// makeSentence/bct/12_bct.txt under the external storage root.
		BCTRecord bctRecord = (BCTRecord) this.getIntent().getExtras().get("bctRecord");
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/makeSentence/bct/"
				+ String.valueOf(bctRecord.getId()) + "_bct.txt";
		try {
			FileInputStream fileIS = new FileInputStream(filePath);
			BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));

			// Lines are joined with no separator, so a file holding "ab" and "cd" on two lines
			// reads back as "abcd".
			while ((readString = buf.readLine()) != null) {
				sentenceTemp += readString;
			}
			fileIS.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sentenceTemp;
	}

	private void readSentenceHSK() {
		// Same as the BCT reader, but uses the "hskRecord" extra and names the file <id>_hsk.txt
		// in makeSentence/hsk.
		HSKRecord hskRecord = (HSKRecord) this.getIntent().getExtras().get("hskRecord");
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/makeSentence/hsk/"
				+ String.valueOf(hskRecord.getId()) + "_hsk.txt";
		try {
			FileInputStream fileIS = new FileInputStream(filePath);
			BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
			while ((readString = buf.readLine()) != null) {
				sentenceTemp += readString;
			}
			fileIS.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void writeSentenceBCT() {

		File sd = Environment.getExternalStorageDirectory();
		String path = sd.getPath() + "/makeSentence/bct";
		File destDir = new File(path);
		// mkdirs() creates makeSentence and bct together on the first save.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		String str = m_sentence.getText().toString();
		FileWriter fw = null;
		try {
			BCTRecord bctRecord = (BCTRecord) this.getIntent().getExtras().get("bctRecord");
			String sFileName = path + "/" + String.valueOf(bctRecord.getId()) + "_bct.txt";
			// FileWriter without append replaces any earlier text for this record.
			fw = new FileWriter(sFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fw.write(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeSentenceHSK() {

		File sd = Environment.getExternalStorageDirectory();
		String path = sd.getPath() + "/makeSentence/hsk";
		File destDir = new File(path);
		// mkdirs() creates makeSentence and hsk together on the first save.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		String str = m_sentence.getText().toString();
		FileWriter fw = null;
		try {
			HSKRecord hskRecord = (HSKRecord) this.getIntent().getExtras().get("hskRecord");
			String sFileName = path + "/" + String.valueOf(hskRecord.getId()) + "_hsk.txt";
			// The file name is built from the hskRecord id, so it matches the path
			// readSentenceHSK() reads.
			fw = new FileWriter(sFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fw.write(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		m_title = findViewById(R.id.makesentence_text);
		m_title.setText("使用“" + word + "”造句");

		m_textNum = findViewById(R.id.makesentence_textNum);

		m_sentence = findViewById(R.id.makesentence_editText);
		if (sentence != null && !"".equals(sentence)) {
			m_sentence.setText(sentence);
			// The counter shows the current length over a fixed 140, for example "12/140"; it is
			// only set here when an initial sentence exists.
			m_textNum.setText(new StringBuffer().append(m_sentence.getText().length()).append("/140").toString());
		}

		m_sentence.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the sequence passed before the edit so afterTextChanged can check its
				// length against Conts.TEXT_MAX.
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Above the limit a toast is shown and the counter is left as it was; the typed
				// text is not changed.
				if (temp.length() > Conts.TEXT_MAX) {
					Toast.makeText(CSFactory.getCurContext(), R.string.edit_content_limit, Toast.LENGTH_SHORT).show();
				} else {
					m_textNum.setText(new StringBuffer().append(m_sentence.getText().length()).append("/140").toString());
				}

			}
		});

		m_save = findViewById(R.id.makesentence_save);
		m_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sentence = m_sentence.getText().toString();
				if (sentence != null && !"".equals(sentence)) {
					// Preferences and the file are written only after the AppData save reports
					// success, so a failed save leaves all three untouched.
					if(saveSentence()){
						
						saveSentenceSHARE();
						
						if (ConstStrings.sentenceFlag == "FROM_BCT") {
							writeSentenceBCT();
						} else if (ConstStrings.sentenceFlag == "FROM_HSK") {
							writeSentenceHSK();
						} 
						Toast.makeText(CSFactory.getCurContext(), getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
						MakeSentenceActivity.this.setResult(RESULT_OK);
						MakeSentenceActivity.this.finish();					
					}else{
						Toast.makeText(CSFactory.getCurContext(), "save failed", Toast.LENGTH_SHORT).show();
					}
					
					// Runs after finish() has been requested, so the keyboard is hidden as the
					// screen closes.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_sentence.getWindowToken(), 0);
				} else {
					Toast.makeText(CSFactory.getCurContext(), "no sentence", Toast.LENGTH_SHORT).show();
				}
			}
		});

		m_back = findViewById(R.id.makesentence_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (m_sentence.getText().length() > 0) {
					// The three buttons map in order to save, don't save and cancel.
					CSFactory.showDialog(CSFactory.getCurContext(), "Kindly Reminder", "Save or not?", true,
							true, true, R.string.bt_ok, R.string.bt_no, R.string.bt_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									sentence = m_sentence.getText().toString();
									if (sentence != null && !"".equals(sentence)) {
										// Saving from this prompt goes to AppData only, not to
										// preferences or the record file.
										MakeSentenceActivity.this.saveSentence();
									}
									MakeSentenceActivity.this.setResult(RESULT_OK);
									MakeSentenceActivity.this.finish();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Finishing without setResult returns RESULT_CANCELED to the
									// caller.
									MakeSentenceActivity.this.finish();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
				} else {
					// With an empty field there is nothing to lose, so the screen closes at once
					// with RESULT_OK.
					MakeSentenceActivity.this.setResult(RESULT_OK);
					MakeSentenceActivity.this.finish();
				}

			}
		});
	}
	
	@Override
	protected void onResume() { // 自动弹出输入键盘.
		super.onResume();
		// After 500 ms, on the Timer's thread, this toggles the soft keyboard for the current
		// context so it comes up without a tap on the field.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager) CSFactory.getCurContext().getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	private boolean saveSentence(){
		String time = CSFactory.getCurrentTime();
		boolean saved = true;
		
		// An existing entry for the word is updated and counts as saved; otherwise the insert's
		// result decides.
		if (appData.isBookmarksExist(word, 2)) {
			appData.updateSentence(word, sentence, pinyin, time);
		} else {
			saved = appData.saveSentence(word, sentence, pinyin, time);
		}
		return saved;
	}
	
	private void saveSentenceSHARE(){
		// Keeps only the latest saved text under SENTENCE, replacing the previous one.
		getSharedPreferences(SETTING_SENTENCE, 0).edit().putString(SENTENCE, m_sentence.getText().toString()).commit();
	}

}

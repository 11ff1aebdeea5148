/*
 * Shows one search record (its characters, pinyin, optional English and per-character tone scores)
 * and lets the user play the reference audio, record and score their own voice, replay it, and
 * bookmark the record. onCreate reads the record from the intent. initData splits its text and
 * audio names into parallel arrays and lists, initView wires the buttons, and a static handler in
 * CSFactory receives progress and scoring messages. Playback and recording share one progress bar
 * driven by DelayThread, which reads the shared counter and musicLength fields and posts ticks to
 * that handler. The lock and is* flags decide which button may start or stop a run.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.control.SaudioRecorder;
import com.ralvetec.tiantian.control.SaudioTracker;
import com.ralvetec.tiantian.control.SearchRecordListAdapter;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.Audio;
import com.ralvetec.tiantian.data.SearchRecord;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRecordActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult when the help screen is opened.
	 */
	public static int SEARCHRECORD = 1;
	/**
	 * Static counter for the local names of downloaded files whose names contain "%". It keeps
	 * rising across instances of this screen in the same process, so each generated name differs.
	 */
	public static int TEMP_AUDIO_FILE_INDEX = 1;

	private Button m_back;
	private Button m_hongxing; 
	private ListView mListView;
	private ScrollView mScrollView;
	private ProgressDialog m_Dialog;
	private MusicPlay mMusicPlay;

	/**
	 * Each is* flag is true while its action is on: translation panel shown, reference audio
	 * playing, recording, or replaying the user's own voice.
	 */
	private boolean isTrans;
	private boolean isTechPlay;
	private boolean isVoice;
	private boolean isMyPlay;
	private boolean lock;
	
	protected SaudioRecorder m_recorder;
	protected SaudioTracker m_tracker;
	private Drawable m_voice, m_stop, m_techplay, m_myplay;
	/**
	 * m_zw holds one character per element of the trimmed Chinese text. m_py and m_py_num hold the
	 * "$"-separated pinyin with tone marks and with tone numbers.
	 */
	private String[] m_zw, m_py, m_py_num;
	/**
	 * Sized to the character count; SaudioRecorder fills them through handler code 3, and code 4
	 * clears them.
	 */
	private String[] m_tone, m_score;
	private String cn, english;
	private TextView m_english;
	private ProgressBar m_ProgressBar;
	/**
	 * counter is the milliseconds counted so far by DelayThread in the current run. musicLength is
	 * the run's total in milliseconds and the progress bar maximum.
	 */
	private int counter, musicLength;
	/**
	 * Loop flag read by DelayThread; clearing it ends the timer thread after its current sleep.
	 */
	private boolean m_keep_running;
	private ImageView translate, techPlay, myPlay, voice, help;

	private SearchRecordListAdapter adapter;
	private SearchRecord searchRecord;
	/**
	 * Holds a single entry: the user's recording file name, built in initData.
	 */
	private List<String> myVoiceFileNameList;
	/**
	 * Reference audio file names. AudioLoader may replace entries with generated local names.
	 */
	private List<String> audioNameList;

	private AppData appData;
	/**
	 * Count of CJK ideographs in the text; it sets the recording length.
	 */
	private int chineseNum;
	private Button stop_teacher;
	private Button stop_record;
	private Button stop_replay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_record);
		isTrans = false;
		isTechPlay = false;
		isVoice = false;
		isMyPlay = false;
		// lock is true while nothing is playing or recording. While it is false, each button acts
		// only to stop its own run.
		lock = true;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// initData dereferences searchRecord, so this screen must be started with the "record"
			// extra.
			searchRecord = (SearchRecord)extras.get("record");
			Log.e("===searchRecord===", searchRecord.getId() + "");
		}
		
		appData = new AppData(this);

		// initData must run before initView, because initView builds the list adapter from the
		// arrays and checks the bookmark using cn.
		initData();
		initView();
		
		// Clears bctRecordHandler and installs this screen's handler in CSFactory. Code 1 is a
		// progress tick and 2 ends a timed run. 3 carries gradesNum, m_tone and m_score; 4 clears
		// the scores; 5 and 6 report a failed score; 7 and 8 drive SaudioRecorder.m_Dialog. This
		// class itself sends only 1, 2 and 4.
		CSFactory.bctRecordHandler = null;
		CSFactory.searchRecordHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					m_ProgressBar.setProgress(counter);
					break;
				// End of a timed run: fills the bar, restores the play, record and replay buttons,
				// frees any recorder or tracker, and clears every run flag so lock is open again.
				case 2:
					m_ProgressBar.setProgress(musicLength);
					m_ProgressBar.setVisibility(View.GONE);

					stop_teacher.setVisibility(View.GONE);
					techPlay.setVisibility(View.VISIBLE);

					myPlay.setImageDrawable(m_myplay);
					voice.setImageDrawable(m_voice);

					stop_record.setVisibility(View.GONE);
					if (m_recorder != null) {
						m_recorder.free();
						m_recorder = null;
					}
					if (m_tracker != null) {
						m_tracker.free();
						m_tracker = null;
					}
					isTechPlay = false;
					isMyPlay = false;
					isVoice = false;
					lock = true;
					break;
				case 3:
					Bundle mBundle = msg.getData();
					int gradesNum = mBundle.getInt("gradesNum");
					if (gradesNum == 0) {
						Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_have_no_grade_data), Toast.LENGTH_SHORT).show();
					} else {
						m_tone = mBundle.getStringArray("m_tone");
						m_score = mBundle.getStringArray("m_score");

						adapter = new SearchRecordListAdapter(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						mListView.setAdapter(adapter);
					}
					break;
				// Blanks the first m_py_num.length tone and score entries and rebuilds the
				// adapter, so old scores vanish before a new recording.
				case 4:
					for (int i = 0; i < m_py_num.length; i++) {
						m_tone[i] = "";
						m_score[i] = "";
					}
					adapter = new SearchRecordListAdapter(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
					mListView.setAdapter(adapter);
					break;
				case 5:
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_failed_to_score), Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_failed_to_score), Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Log.e("Scoring1...", "Scoring1...");
					SaudioRecorder.m_Dialog.setMessage(ConstStrings.Scoring);
					break;
				case 8:
					Log.e("Scoring2...", "Scoring2...");
					if (SaudioRecorder.m_Dialog != null) {
						SaudioRecorder.m_Dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Limits the audio check and download in onResume to the first resume only.
	 */
	private boolean first = true;

	/**
	 * True only when every file in audioNameList exists under CSFactory.voicePath; an empty list
	 * counts as loaded. One missing file makes AudioLoader fetch the whole list again.
	 */
	private boolean isAudioLoaded() {
		boolean result = true;
		for (int i = 0; i < audioNameList.size(); i++) {
			String audioFileName = audioNameList.get(i);
			File fileMedia = new File(CSFactory.voicePath + audioFileName);
			if (!fileMedia.exists()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Downloads every entry of audioNameList in the background while a loading dialog shows,
	 * including entries already on disk.
	 */
	class AudioLoader extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < audioNameList.size(); i++) {
				String audioFileName = audioNameList.get(i);
				String destUrl = null;
				// A name containing "%" is requested by passing it as a query value, then saved
				// under a generated name such as temp_audio_file_1.mp3. The list entry is
				// overwritten so later playback finds the local file.
				if (audioFileName.indexOf("%") != -1) {
					destUrl = "http://files.example/index.php?option=com_jbook&task=get_mp3&cn=" + audioFileName; 
					audioFileName = "temp_audio_file_" + (TEMP_AUDIO_FILE_INDEX++) + ".mp3";
					audioNameList.set(i, audioFileName);
					audioFileName = audioNameList.get(i);
					HttpClient.downLoadToFile(destUrl, audioFileName);
				} else {
					// Other names are fetched by path under the audio data folder and stored under
					// the same name.
					destUrl = "http://files.example/audiodata/" + audioFileName;
					HttpClient.downLoadToFile(destUrl, audioFileName);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_Dialog != null) {
				m_Dialog.dismiss();
				m_Dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; onPostExecute dismisses this dialog and
			// clears the field.
			m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.loading), true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new MusicPlay is made on each resume, because onPause releases and nulls the previous
		// one.
		mMusicPlay = new MusicPlay(this.getApplicationContext(), CSFactory.voicePath);
		if (first) {
			if (!isAudioLoaded()) {
				new AudioLoader().execute((Void) null);
			}
			first = false;
		}
	}

	public void initView(){
		Resources res = getResources();
		
		m_ProgressBar = findViewById(R.id.search_record_progress);
		m_ProgressBar.setIndeterminate(false);

		translate = findViewById(R.id.search_record_translate);
		translate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isTrans) {
					mScrollView.setVisibility(View.VISIBLE);
					m_english.setText(english);
					isTrans = true;
				} else {
					mScrollView.setVisibility(View.GONE);
					isTrans = false;
				}
			}
		});

		m_techplay = res.getDrawable(R.drawable.button_playteachervoice);
		m_stop = res.getDrawable(R.drawable.button_stop);
		techPlay = findViewById(R.id.search_record_play);
		stop_teacher = findViewById(R.id.stop_teacher);
		stop_record = findViewById(R.id.stop_record);
		techPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starting needs lock to be open. MusicPlay.getTime gives the length of the list,
				// which becomes the bar maximum so DelayThread ends the run at that time.
				if (lock) {
					lock = false;
					if (!isTechPlay) {
						techPlay.setVisibility(View.GONE);
						stop_teacher.setVisibility(View.VISIBLE);
						
						m_ProgressBar.setVisibility(View.VISIBLE);
						m_ProgressBar.setProgress(0);

						mMusicPlay.setmMusicList(audioNameList);
						musicLength = mMusicPlay.getTime();
						m_ProgressBar.setMax(musicLength);
						startProgressUpdata();
						mMusicPlay.playMusic();
						isTechPlay = true;

					} else {
						techPlay.setVisibility(View.GONE);
						m_ProgressBar.setVisibility(View.GONE);
						mMusicPlay.pauseMusic();
						isTechPlay = false;
						lock = true;
					}
				}
			}
		});
		
		// Clears m_keep_running so the timer thread exits without sending code 2, then reopens
		// lock itself.
		stop_teacher.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stop_teacher.setVisibility(View.GONE);
				techPlay.setVisibility(View.VISIBLE);
				m_ProgressBar.setVisibility(View.GONE);
				m_keep_running = false;
				mMusicPlay.pauseMusic();
				isTechPlay = false;
				lock = true;
			}
		});

		m_voice = res.getDrawable(R.drawable.button_record);
		voice = findViewById(R.id.search_record_voice);
		voice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// More than four syllables in m_py_num refuses scoring. The isVoice check lets a
				// running recording be stopped even though lock is false.
				if (m_py_num.length > 4) {
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_Score_four), Toast.LENGTH_SHORT).show();
				} else if (lock || isVoice) {
					
					Log.e("===lock===", lock + "");
					lock = false;
					if (!isVoice) {
						Message mMessage = new Message();
						// Old scores are cleared through the handler before the recorder is
						// created.
						mMessage.what = 4;
						CSFactory.searchRecordHandler.sendMessage(mMessage);
						
						voice.setImageDrawable(m_stop);
						m_recorder = new SaudioRecorder();
						m_recorder.init(searchRecord, myVoiceFileNameList.get(0), m_py_num, m_tone, m_score);
						// Sets the record's user audio to the recording file name at start; the
						// replay button checks this value.
						searchRecord.setUser_audio(myVoiceFileNameList.get(0));
						m_ProgressBar.setVisibility(View.VISIBLE);
						m_ProgressBar.setProgress(0);
						// Example: 4 ideographs give getRecordTime(4) = (1.0 + 4 * 0.5) * 1000 =
						// 3000 ms of recording.
						musicLength = getRecordTime(chineseNum);
						m_ProgressBar.setMax(musicLength);
						startProgressUpdata();
						m_recorder.start();
						isVoice = true;
					} else {
						m_keep_running = false;
						m_ProgressBar.setVisibility(View.GONE);

						m_recorder.free();
						m_recorder = null;
						isVoice = false;
						
						lock = true;
					}

				}
			}
		});
		
		// Frees the recorder and reopens lock but leaves m_keep_running set, so the timer thread
		// still runs and its later code 2 finds m_recorder already null.
		stop_record.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				voice.setVisibility(View.GONE);
				
				m_ProgressBar.setVisibility(View.GONE);
				m_recorder.free();
				m_recorder = null;
				isVoice = false;
				lock = true;
			}
		});

		m_myplay = res.getDrawable(R.drawable.button_palymyvoice);
		myPlay = findViewById(R.id.search_record_myplay);
		myPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Replay works only after a recording has set the user audio; a null or empty name
				// shows a toast instead.
				if (lock || isMyPlay) {
					if(searchRecord.getUser_audio() == null 
							|| "".equals(searchRecord.getUser_audio())){
						Toast.makeText(CSFactory.getCurContext(), getString(R.string.no_usersvoice), Toast.LENGTH_SHORT).show();
					}else {
						lock = false;
						if (!isMyPlay) {
							myPlay.setImageDrawable(m_stop);
							m_ProgressBar.setVisibility(View.VISIBLE);
							m_ProgressBar.setProgress(0);

							// The bar length comes from MusicPlay's time for the user file, while
							// the sound itself is played by SaudioTracker.
							mMusicPlay.setmMusicList(myVoiceFileNameList);
							musicLength = mMusicPlay.getTime();
							m_ProgressBar.setMax(musicLength);
							startProgressUpdata();
							m_tracker = new SaudioTracker();
							m_tracker.init(myVoiceFileNameList.get(0));
							m_tracker.start();
							isMyPlay = true;
						} else {
							m_keep_running = false;
							myPlay.setImageDrawable(m_myplay);
							m_ProgressBar.setVisibility(View.GONE);

							m_tracker.free();
							m_tracker = null;
							isMyPlay = false;
							lock = true;
						}
					}
				}
			}
		});

		// Conts.Function picks the help behaviour. "full" opens QuestionsMainActivity with the
		// record, and "unicom" only swaps the icon and ignores clicks. For any other value the
		// help view gets no listener.
		if (Conts.Function.equals("full")) {
			help = findViewById(R.id.search_record_help);
			help.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", searchRecord);
					intent.putExtras(bundle);
					intent.setClass(CSFactory.getCurContext(), QuestionsMainActivity.class);
					startActivityForResult(intent, SEARCHRECORD);
				}
			});
		} else if (Conts.Function.equals("unicom")) {
			help = findViewById(R.id.search_record_help);
			help.setImageResource(R.drawable.button_help_unicom);
			help.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

				}
			});
		}

		
		m_back = findViewById(R.id.search_record_back);
		m_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();

			}
		});

		m_hongxing = findViewById(R.id.search_record_star);
		// Bookmarks are looked up by the trimmed Chinese text with type 0; the star turns yellow
		// when one exists.
		if (appData.isBookmarksExist(cn, 0)) {
			m_hongxing.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yellowstar));
		}

		m_hongxing.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Toggle: deletes an existing bookmark, otherwise saves the whole record with the
				// current time.
				if (appData.isBookmarksExist(cn, 0)) {
					appData.deleteBookmarks(cn, 0);
					m_hongxing.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.xing));
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.clear_bookmark), Toast.LENGTH_SHORT).show();
				} else {
					appData.saveBookmarks(searchRecord, CSFactory.getCurrentTime());
					m_hongxing.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.yellowstar));
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mListView = findViewById(R.id.search_record_list);
		// Built from the initial arrays; handler codes 3 and 4 later replace it.
		adapter = new SearchRecordListAdapter(this, m_py, m_zw, m_tone, m_score);
		mListView.setAdapter(adapter);
		mScrollView = findViewById(R.id.search_record_srollview);
		m_english = findViewById(R.id.search_record_engnish);
	}

	/**
	 * 启动一条子线程定时更新进度条
	 */
	public void startProgressUpdata() {
		new DelayThread(100).start();
	}

	class DelayThread extends Thread {
		/**
		 * Sleep length per tick. startProgressUpdata passes 100, which matches the fixed 100 ms
		 * added to counter on each loop.
		 */
		int milliseconds;

		/**
		 * Resets counter and sets m_keep_running on the caller's thread before run starts, so each
		 * new run counts from zero.
		 */
		public DelayThread(int i) {
			milliseconds = i;
			counter = 0;
			m_keep_running = true;
		}

		public void run() {
			while (m_keep_running) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Example: with musicLength 3000, the ticks at 100 through 2900 send code 1, and
				// at 3000 the loop ends and sends code 2.
				counter += 100;

				if (!(counter >= musicLength)) {
					Message m = new Message();
					m.what = 1;
					CSFactory.searchRecordHandler.sendMessage(m);
				} else {
					m_keep_running = false;
					Message m = new Message();
					m.what = 2;
					CSFactory.searchRecordHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * 准备数据
	 */
	public void initData() {
		myVoiceFileNameList = new ArrayList<String>();
		// The recording file name is source_id_uid.wav, taken from the record and the logged-in
		// user, so each user has one file per record.
		myVoiceFileNameList.add(new StringBuffer()
				.append(searchRecord.getSource()).append("_")
				.append(searchRecord.getId()).append("_")
				.append(CSFactory.loginedUser.getUid()).append(".wav")
				.toString());

		audioNameList = new ArrayList<String>();
		if(searchRecord.getEnglish() != null){
			english = searchRecord.getEnglish();
		}
		
		String chinese = searchRecord.getChinese().trim();
		cn = chinese;
		String pyString = searchRecord.getPinyin_w_tonemark().trim();
		String pyNumString = searchRecord.getPinyin_w_number().trim();

		chineseNum = getChineseNum(chinese);
		m_zw = new String[chinese.length()];
		for (int i = 0; i < chinese.length(); i++) {
			m_zw[i] = chinese.substring(i, i + 1);
		}
		if (pyString != null) {
			m_py = pyString.split("\\$");
		}

		if (pyNumString != null) {
			m_py_num = pyNumString.split("\\$");
			// Both arrays are sized by character count, but only the first m_py_num.length entries
			// are set to "".
			m_tone = new String[chinese.length()];
			m_score = new String[chinese.length()];
			for (int i = 0; i < m_py_num.length; i++) {
				m_tone[i] = "";
				m_score[i] = "";
			}
		}

		// audios
		String[] temp;
		int listSize = searchRecord.getAudios().size();
		for (int j = 0; j < listSize; j++) {
			// Each audio's file field is split on "$". Every piece but the last gets ".mp3"
			// appended, and the last is kept as written; "ni$hao.mp3" gives ni.mp3 and hao.mp3.
			temp = searchRecord.getAudios().get(j).getFile().split("\\$");
			for (int i = 0; i < temp.length; i++) {
				if (i == temp.length - 1) {
					audioNameList.add(temp[i]);
				} else {
					audioNameList.add(temp[i] + ".mp3");
				}
			}
		}

	}
	

	/**
	 * Counts characters in the range U+4E00 to U+9FA5. The loop joins every run of them and
	 * returns the joined length, so "你好 ma" gives 2.
	 */
	private int getChineseNum(String chinese) {

		String regEx = "([一-龥]+)";

		Pattern p = Pattern.compile(regEx);

		Matcher m = p.matcher(chinese);

		String temp = "";
		while (m.find()) {

			temp += m.group(0);

		}

		return temp.length();
	}

	/**
	 * One second plus half a second per ideograph, in milliseconds.
	 */
	private int getRecordTime(int chineseCount) {
		return (int) ((1.0 + chineseCount * 0.5) * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the player and recorder. onDestroy repeats the same null-guarded steps, which
		// do nothing if onPause already ran.
		if (mMusicPlay != null) {
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
		if (m_recorder != null) {
			m_recorder.free();
			m_recorder.releaseVoice();
			m_recorder = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMusicPlay != null) {
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
		if (m_recorder != null) {
			m_recorder.free();
			m_recorder.releaseVoice();
			m_recorder = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the help screen go only to super; nothing here reads them.
		super.onActivityResult(requestCode, resultCode, data);
	}

}

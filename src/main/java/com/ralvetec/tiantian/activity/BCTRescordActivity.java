/*
 * Shows one study entry as per-character rows of pinyin, tone and score, and lets the user play
 * the teacher's audio, record their own voice for scoring, replay that recording, and switch to
 * either of two example sentences. onCreate reads the "cn" extra, then initData loads the record
 * from AppData and fills the per-character arrays that the list adapters display, and initView
 * wires the buttons. onResume builds the player and starts the first AudioLoader download. A
 * DelayThread advances the shared counter and posts to the static CSFactory.bctRecordHandler,
 * which moves the progress bar and resets all flags once counter reaches musicLength. The lock
 * flag gates the three action buttons so a new action starts only while lock is true.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.BCTRecordListAdapter1;
import com.ralvetec.tiantian.control.BCTRecordListAdapter2;
import com.ralvetec.tiantian.control.BCTSentenceListAdapter;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.control.SaudioRecorder;
import com.ralvetec.tiantian.control.SaudioTracker;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.BCTRecord;
import com.ralvetec.tiantian.net.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BCTRescordActivity extends BaseActivity {
	private static final String TAG = "BCTRescordActivity";
	private Button m_back;
	private Button m_bookmarks;
	private ListView mListView;
	private ListView sListView;
	protected ListAdapter tempAdapter;

	private BCTRecordListAdapter1 adapter1;
	private BCTRecordListAdapter2 adapter2;
	private BCTSentenceListAdapter sentenceAdapter;

	private ImageView translate;
	private ImageView voice;
	private ImageView techPlay;
	private ImageView myPlay;
	private ImageView help;

	private ScrollView mScrollView;
	private TextView m_english;

	private ProgressBar m_ProgressBar;
	private RelativeLayout m_Progress_layout;

	private String cn;// 中文内容
	private String en;// 英文内容
	private String pinyin;// 拼音
	private String[] m_zw; // 字组

	public static int BCTRECORD = 1;// bct通道
	public static int BCTSENTENCERECORD = 2;// 百句通道
	/**
	 * Static, so the numbering of downloaded temporary files keeps rising across every instance of
	 * this screen for the life of the process.
	 */
	public static int TEMP_AUDIO_FILE_INDEX = 1;// 音频文件命名索引
	private String user_audio_file; // 用户音频文件

	private boolean isTrans; // 翻译标志位
	private boolean isTechPlay; // 老师语音播放标志位
	private boolean isVoice; // 录音标志位
	private boolean isMyPlay; // 播放用户录音标志位
	/**
	 * True when no playback or recording holds the buttons; each action sets it false and its stop
	 * path, or handler message 2, sets it true again.
	 */
	private boolean lock;

	/**
	 * Milliseconds elapsed in the current timed span, advanced by DelayThread in steps of 100.
	 */
	private int counter;
	/**
	 * Length in milliseconds of the current span; it is the progress bar's maximum and the point
	 * where DelayThread stops.
	 */
	private int musicLength;
	/**
	 * -1 while the word itself is shown; 0 or 1 records which sentence row was first picked from
	 * the word view, and stays set while the user switches between the two sentences.
	 */
	private int cn_index_in_adapter;

	private Button bctrecord_stop;
	private Drawable m_techplay;
	private Drawable m_stop;
	private Drawable m_myplay;
	private Drawable m_voice;
	/**
	 * Cleared to end the DelayThread loop, either by a stop button or by the thread itself at the
	 * end of the span.
	 */
	private boolean m_keep_running;
	private String english;
	private ProgressDialog m_Dialog;

	private int chineseNum; // 中文字数
	private String[] m_py_num; // 数字音调
	private String[] m_py; // 照妖镜形式的拼音
	private String[] m_tone; // 音调
	private String[] m_score; // 分值

	private List<String> audioNameList; // 本地音频列表
	private List<String> myVoiceFileNameList; // 我的音频列表

	private MusicPlay mMusicPlay;
	protected SaudioRecorder m_recorder;// the audio recorder
	protected SaudioTracker m_tracker;// the audio tracker

	private BCTRecord bctRecord; // bct记录

	private AppData appData;

	/**
	 * While a sentence is shown, tells which of the two sentences the next tap on the other
	 * sentence row loads; it flips on each such switch.
	 */
	private boolean sentenceFlag = true;
	/**
	 * Makes onResume start the download only on the first resume; later downloads are started by
	 * the sentence list.
	 */
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bct_record);
		isTrans = false;
		isTechPlay = false;
		isVoice = false;
		isMyPlay = false;
		lock = true;
		// The screen opens on the word, not on a sentence.
		cn_index_in_adapter = -1;
		Intent intent = getIntent();
		if (intent != null) {
			cn = intent.getStringExtra("cn");
		} else {
			setResult(RESULT_OK);
			finish();
		}
		appData = new AppData(this);
		initData();
		initView();

		// 清除search的handle
		CSFactory.searchRecordHandler = null;
		// 重置bct音频的handle
		CSFactory.bctRecordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle =null;
				switch (msg.what) {
				case 1: // 更新播放进度
					
					m_ProgressBar.setProgress(counter);
					
					break;
				// End of a timed span: hides the progress bar, restores the icons, frees any
				// recorder and tracker, clears all three activity flags and releases the lock.
				case 2:

					m_ProgressBar.setProgress(musicLength);
					m_Progress_layout.setVisibility(View.GONE);
					m_ProgressBar.setVisibility(View.GONE);
					techPlay.setVisibility(View.VISIBLE);
					bctrecord_stop.setVisibility(View.GONE);
					myPlay.setImageDrawable(m_myplay);
					voice.setImageDrawable(m_voice);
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
				// The Bundle carries "gradesNum", "m_tone" and "m_score". With zero grades only a
				// toast is shown and the previous arrays and list stay as they were.
				case 3:
					 bundle = msg.getData();
					int gradesNum = bundle.getInt("gradesNum");
					//if no grade, let user know
					if(gradesNum==0){
						Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_have_no_grade_data), Toast.LENGTH_SHORT).show();
						break;
					}
					
					m_tone = bundle.getStringArray("m_tone");
					m_score = bundle.getStringArray("m_score");
					// The list is rebuilt with the adapter that matches the current view:
					// BCTRecordListAdapter1 for the word, BCTRecordListAdapter2 for either
					// sentence.
					switch (cn_index_in_adapter) {
					case -1:
						adapter1 = new BCTRecordListAdapter1(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						mListView.setAdapter(adapter1);
						break;
					case 0:
					case 1:
						adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						mListView.setAdapter(adapter2);
						break;
					default:
						break;
					}
					break;
				// Blanks the previous tones and scores before a new recording. The loop is bounded
				// by the syllable count, while the arrays are sized by the character count, so it
				// runs only while there are no more syllables than characters.
				case 4:
					for (int i = 0; i < m_py_num.length; i++) {
						m_tone[i] = "";
						m_score[i] = "";
					}
					switch (cn_index_in_adapter) {
					case -1:
						adapter1 = new BCTRecordListAdapter1(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						mListView.setAdapter(adapter1);
						break;
					case 0:
					case 1:
						adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						mListView.setAdapter(adapter2);
						break;
					default:
						break;
					}
					break;
				case 5: 
					Toast.makeText(CSFactory.getCurContext(), "Fail to send voice clip.",
							Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Log.e("Scoring1...", "Scoring1...");
					// Switches the recorder's dialog text to the scoring message; message 8 then
					// dismisses it if it still exists.
					SaudioRecorder.m_Dialog.setMessage(ConstStrings.Scoring);
					break;
				case 8:
					Log.e("Scoring2...", "Scoring2...");
					if (SaudioRecorder.m_Dialog != null)
						SaudioRecorder.m_Dialog.dismiss();
					break;

				}
			}

		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new player is built on every resume because onPause releases the previous one and sets
		// the field to null.
		mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.voicePath);
		if (first) {
			new AudioLoader().execute((Void) null);
			first = false;
		}
	}

	private void initView() {
		Resources res = getResources();
		// 进度进度条初始化
		m_ProgressBar = findViewById(R.id.bctrecord_progress);
		m_Progress_layout = findViewById(R.id.bctrecord_center);
		m_ProgressBar.setIndeterminate(false);

		// 音频翻译初始化
		translate = findViewById(R.id.bctrecord_translate);
		translate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap shows the translation, or only a toast if there is none, but
				// isTrans is set either way, so the next tap always hides the scroll view.
				if (!isTrans) {
					if (english != null && !"".equals(english)) {
						mScrollView.setVisibility(View.VISIBLE);
						m_english.setText(english);
					} else {
						Toast.makeText(CSFactory.getCurContext(), "No Translation",
								Toast.LENGTH_SHORT).show();
					}
					isTrans = true;
				} else {
					mScrollView.setVisibility(View.GONE);
					isTrans = false;
				}
			}
		});

		// 老师音频播放初始化
		m_techplay = res.getDrawable(R.drawable.button_playteachervoice);
		m_stop = res.getDrawable(R.drawable.button_stop);
		techPlay = findViewById(R.id.bctrecord_play);
		bctrecord_stop = findViewById(R.id.bctrecord_stop);
		techPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 锁
				if (lock) {
					lock = false;
				} else {
					return;
				}
				if (!isTechPlay) {
					techPlay.setVisibility(View.GONE);
					bctrecord_stop.setVisibility(View.VISIBLE);
					m_Progress_layout.setVisibility(View.VISIBLE);
					m_ProgressBar.setVisibility(View.VISIBLE);
					m_ProgressBar.setProgress(0);
					// The bar's maximum comes from the duration MusicPlay reports for the teacher
					// file list, and the ticker starts just before playback so both begin
					// together.
					mMusicPlay.setmMusicList(audioNameList);
					musicLength = mMusicPlay.getTime();
					m_ProgressBar.setMax(musicLength);
					startProgressUpdata();
					mMusicPlay.playMusic();
					isTechPlay = true;
				} else {
					techPlay.setImageDrawable(m_techplay);
					m_Progress_layout.setVisibility(View.GONE);
					m_ProgressBar.setVisibility(View.GONE);
					mMusicPlay.pauseMusic();
					isTechPlay = false;
					lock = true;
				}
			}
		});

		// Clearing m_keep_running ends DelayThread without message 2, so this listener performs
		// the UI reset and the lock release itself.
		bctrecord_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				techPlay.setVisibility(View.VISIBLE);
				bctrecord_stop.setVisibility(View.GONE);
				m_Progress_layout.setVisibility(View.GONE);
				m_ProgressBar.setVisibility(View.GONE);
				m_keep_running = false;
				mMusicPlay.pauseMusic();
				isTechPlay = false;
				lock = true;
			}
		});
		// 录音初始化
		m_voice = res.getDrawable(R.drawable.button_record);
		voice = findViewById(R.id.bctrecord_voice);
		voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries with more than four syllables are refused for scoring, and only a toast
				// is shown.
				if(m_py_num.length>4){//if word number > 4, let user know
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_Score_four), Toast.LENGTH_SHORT).show();
				}else if (lock || isVoice) {
				Log.e("===lock===", lock + "");
				// Like the other buttons, this one acts only while the lock is free or while its own
				// recording holds it, to stop it.
				lock = false;

				if (!isVoice) {
					// Message 4 clears the old tones and scores in the list before the recorder is
					// given the same arrays to fill.
					Message message = new Message();
					message.what = 4;
					CSFactory.bctRecordHandler.sendMessage(message);

					voice.setImageDrawable(m_stop);
					m_recorder = new SaudioRecorder();
					// The recorder writes to the first name in myVoiceFileNameList and receives
					// the syllables plus the tone and score arrays. The same name is stored on the
					// record, so the replay button can find it.
					m_recorder.init(bctRecord,myVoiceFileNameList.get(0), m_py_num, m_tone, m_score);
					bctRecord.setUser_audio(myVoiceFileNameList.get(0));// 设置用户录音文件名称
					m_Progress_layout.setVisibility(View.VISIBLE);
					m_ProgressBar.setVisibility(View.VISIBLE);
					m_ProgressBar.setProgress(0);
					// The recording window depends only on the character count; for example, 4
					// characters give (1.0 + 4 × 0.5) × 1000 = 3000 ms.
					musicLength = getRecordTime(chineseNum);
					m_ProgressBar.setMax(musicLength);
					startProgressUpdata();
					m_recorder.start();
					isVoice = true;
				} else {
					m_keep_running = false;
					voice.setImageDrawable(m_voice);
					m_Progress_layout.setVisibility(View.GONE);
					m_ProgressBar.setVisibility(View.GONE);
					m_recorder.free();// important!!
					m_recorder = null;
					isVoice = false;
					lock = true;
				}
				}
			}
		});

		// 用户语音播放初始化
		m_myplay = res.getDrawable(R.drawable.button_palymyvoice);
		myPlay = findViewById(R.id.bctrecord_myplay);
		myPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the lock is free, or while this button's own replay holds it so
				// that it can be stopped.
				if (!lock && !isMyPlay) {
					return;
				}
				// The user's audio name is set on the record when a recording is started; without
				// it, nothing can be replayed.
				if (bctRecord.getUser_audio() == null || "".equals(bctRecord.getUser_audio())) {
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.no_usersvoice),
							Toast.LENGTH_SHORT).show();
					return;
				}
				lock = false;

				if (!isMyPlay) {
					myPlay.setImageDrawable(m_stop);
					m_Progress_layout.setVisibility(View.VISIBLE);
					m_ProgressBar.setVisibility(View.VISIBLE);
					m_ProgressBar.setProgress(0);
					// The bar length is read through MusicPlay from the user's file, but the sound
					// itself is played by a new SaudioTracker on that same file.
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
					m_Progress_layout.setVisibility(View.GONE);
					m_ProgressBar.setVisibility(View.GONE);
					m_tracker.free();// important!!
					m_tracker = null;
					isMyPlay = false;
					lock = true;
				}
			}
		});
		m_back = findViewById(R.id.bctrecord_back);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		mListView = findViewById(R.id.bctrecord_content_list);
		adapter1 = new BCTRecordListAdapter1(this, m_py, m_zw, m_tone, m_score);
		// The word view starts with adapter1 and the arrays filled by initData.
		mListView.setAdapter(adapter1);

		sListView = findViewById(R.id.bctrecord_list);
		// The second list holds the two rows that can be tapped. It starts with both sentences
		// and, after each switch, the row just chosen is replaced by the word or by the other
		// sentence.
		if (bctRecord == null) {
			sentenceAdapter = new BCTSentenceListAdapter(this, "", "");
			sListView.setAdapter(sentenceAdapter);
		} else {
			sentenceAdapter = new BCTSentenceListAdapter(this, bctRecord.getCn_s1(),
					bctRecord.getCn_s2());
		}
		sListView.setAdapter(sentenceAdapter);
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// From the word, row 0 loads sentence 1 and the rows become [word, sentence 2]. In
				// that state, row 0 returns to the word and row 1 alternates between the two
				// sentences. For example, with sentenceFlag true it loads sentence 2 and shows
				// [word, sentence 1], then sets the flag to false, so the next tap on row 1 loads
				// sentence 1 again.
				switch (position) {
				case 0:
					if (cn_index_in_adapter == -1) {
						adapter1 = null;
						cn_index_in_adapter = 0;
						formatData(bctRecord.getAudio_id_s1(), position);
						adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(), m_py,
								m_zw, m_tone, m_score);
						mListView.setAdapter(adapter2);
						sentenceAdapter = new BCTSentenceListAdapter(
								CSFactory.getCurContext(), cn, bctRecord.getCn_s2());
						sListView.setAdapter(sentenceAdapter);
						// A sentence has its own audio file, so it is downloaded again whenever
						// the sentence changes, and the word's own again on the way back.
						new AudioLoader().execute((Void) null);
					} else if (cn_index_in_adapter == 0) {
						adapter2 = null;
						cn_index_in_adapter = -1;
						sentenceFlag = true;
						initData();
						adapter1 = new BCTRecordListAdapter1(CSFactory.getCurContext(), m_py,
								m_zw, m_tone, m_score);
						mListView.setAdapter(adapter1);
						sentenceAdapter = new BCTSentenceListAdapter(
								CSFactory.getCurContext(), bctRecord.getCn_s1(),
								bctRecord.getCn_s2());
						sListView.setAdapter(sentenceAdapter);
						new AudioLoader().execute((Void) null);
					} else {
						if (sentenceFlag) {
							adapter1 = null;
							formatData(bctRecord.getAudio_id_s1(), position);
							adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(),
									m_py, m_zw, m_tone, m_score);
							mListView.setAdapter(adapter2);
							sentenceAdapter = new BCTSentenceListAdapter(
									CSFactory.getCurContext(), bctRecord.getCn_s2(), cn);
							sListView.setAdapter(sentenceAdapter);
							new AudioLoader().execute((Void) null);
							sentenceFlag = false;
						} else {
							adapter1 = null;
							formatData(bctRecord.getAudio_id_s2(), 1);
							adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(),
									m_py, m_zw, m_tone, m_score);
							mListView.setAdapter(adapter2);
							sentenceAdapter = new BCTSentenceListAdapter(
									CSFactory.getCurContext(), bctRecord.getCn_s1(), cn);
							sListView.setAdapter(sentenceAdapter);
							new AudioLoader().execute((Void) null);
							sentenceFlag = true;
						}
					}

					break;
				// The mirror of row 0: from the word, row 1 loads sentence 2 and the rows become
				// [sentence 1, word]. In that state, row 1 returns to the word through initData,
				// and row 0 alternates between sentence 1, shown as [sentence 2, word], and
				// sentence 2, shown as [sentence 1, word].
				case 1:
					if (cn_index_in_adapter == -1) {
						adapter1 = null;
						cn_index_in_adapter = 1;
						formatData(bctRecord.getAudio_id_s2(), position);
						adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(), m_py,
								m_zw, m_tone, m_score);
						mListView.setAdapter(adapter2);
						sentenceAdapter = new BCTSentenceListAdapter(
								CSFactory.getCurContext(), bctRecord.getCn_s1(), cn);
						sListView.setAdapter(sentenceAdapter);
						new AudioLoader().execute((Void) null);
					} else if (cn_index_in_adapter == 0) {
						if (sentenceFlag) {
							adapter1 = null;
							formatData(bctRecord.getAudio_id_s2(), 1);
							adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(),
									m_py, m_zw, m_tone, m_score);
							mListView.setAdapter(adapter2);
							sentenceAdapter = new BCTSentenceListAdapter(
									CSFactory.getCurContext(), cn, bctRecord.getCn_s1());
							sListView.setAdapter(sentenceAdapter);
							new AudioLoader().execute((Void) null);
							sentenceFlag = false;
						} else {
							adapter1 = null;
							formatData(bctRecord.getAudio_id_s1(), 0);
							adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(),
									m_py, m_zw, m_tone, m_score);
							mListView.setAdapter(adapter2);
							sentenceAdapter = new BCTSentenceListAdapter(
									CSFactory.getCurContext(), cn, bctRecord.getCn_s2());
							sListView.setAdapter(sentenceAdapter);
							new AudioLoader().execute((Void) null);
							sentenceFlag = true;
						}
					} else {
						adapter2 = null;
						cn_index_in_adapter = -1;
						sentenceFlag = true;
						initData();
						adapter1 = new BCTRecordListAdapter1(CSFactory.getCurContext(), m_py,
								m_zw, m_tone, m_score);
						mListView.setAdapter(adapter1);
						sentenceAdapter = new BCTSentenceListAdapter(
								CSFactory.getCurContext(), bctRecord.getCn_s1(),
								bctRecord.getCn_s2());
						sListView.setAdapter(sentenceAdapter);
						new AudioLoader().execute((Void) null);
					}
					break;
				default:
					break;
				}
			}
		});

		mScrollView = findViewById(R.id.bctrecord_srollview);
		m_english = findViewById(R.id.bctrecord_engnish);

	}

	/**
	 * 启动进度条线程
	 */
	public void startProgressUpdata() {
		// A 100 ms interval; DelayThread's constructor resets counter and sets m_keep_running
		// before the thread starts.
		new DelayThread(100).start();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Log.e("cn", cn);
		// The word's record is always looked up again by cn, which formatData never changes, so
		// returning from a sentence restores the word.
		bctRecord = appData.getBCTRecord(cn);
		if (bctRecord != null) {
			en = bctRecord.getEnglish();
			pinyin = bctRecord.getPinyin_w_number();

			myVoiceFileNameList = new ArrayList<String>();
			// The user's recording is named from the source, the record id and the logged-in user
			// id, with a .wav ending.
			myVoiceFileNameList.add(new StringBuffer().append(bctRecord.getSource())
					.append("_").append(bctRecord.getId()).append("_")
					.append(CSFactory.loginedUser.getUid()).append(".wav").toString());

			audioNameList = new ArrayList<String>();
			// A single entry, the record's audio file name. AudioLoader may replace it with a
			// local temporary name.
			audioNameList.add(new StringBuffer().append(bctRecord.getAudio_file()).toString());

			english = bctRecord.getEnglish();

			String chinese = bctRecord.getChinese().trim();
			String pinyinMark = bctRecord.getPinyin_w_tonemark().trim();
			String pinyinNumber = bctRecord.getPinyin_w_number().trim();
			chineseNum = getChineseNum(chinese);
			// chineseNum counts only the characters in the matched range. chineseSize counts every
			// char, including punctuation, and sets the size of the per-character arrays.
			int chineseSize = chinese.length();
			m_zw = new String[chineseSize];
			for (int i = 0; i < chineseSize; i++) {
				m_zw[i] = chinese.substring(i, i + 1);
			}
			if (pinyinMark != null) {
				// Syllables are separated by '$' in both pinyin fields; the tone-mark array is
				// then converted again by AppData for display.
				m_py = pinyinMark.split("\\$");
				m_py = appData.pinyin2pinyinmark(m_py);
			}
			if (pinyinNumber != null) {
				m_py_num = pinyinNumber.split("\\$");
				int length = m_py_num.length;
				// Both arrays hold one slot per character, but only the first m_py_num.length
				// slots are set to "", so any further slots stay null.
				m_tone = new String[chineseSize];
				m_score = new String[chineseSize];
				for (int i = 0; i < length; i++) {
					m_tone[i] = "";
					m_score[i] = "";
				}
			}
		} else {
			// Without a record there is nothing to show, so the screen closes with RESULT_OK.
			Toast.makeText(CSFactory.getCurContext(), "no data content", Toast.LENGTH_SHORT)
					.show();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 格式化句子
	 * 
	 * @param audio_id
	 */
	private void formatData(String audio_id, int position) {
		// Does the same work as initData, but for one sentence of the current entry. It reads the
		// sentence record by its audio id and position, and it does no null check.
		bctRecord = null;
		bctRecord = appData.getBCTSentenceRecord(audio_id, position);

		myVoiceFileNameList = new ArrayList<String>();
		myVoiceFileNameList.add(new StringBuffer().append(bctRecord.getSource()).append("_")
				.append(bctRecord.getId()).append("_").append(CSFactory.loginedUser.getUid())
				.append(".wav").toString());

		audioNameList = new ArrayList<String>();
		audioNameList.add(new StringBuffer().append(bctRecord.getAudio_file()).toString());

		english = bctRecord.getEnglish();

		String chinese = bctRecord.getChinese().trim();
		String pinyinMark = bctRecord.getPinyin_w_tonemark().trim();
		String pinyinNumber = bctRecord.getPinyin_w_number().trim();
		chineseNum = getChineseNum(chinese);
		int chineseSize = chinese.length();
		m_zw = new String[chineseSize];
		for (int i = 0; i < chineseSize; i++) {
			m_zw[i] = chinese.substring(i, i + 1);
		}
		if (pinyinMark != null) {
			m_py = pinyinMark.split("\\$");
			m_py = appData.pinyin2pinyinmark(m_py);
		}
		if (pinyinNumber != null) {
			m_py_num = pinyinNumber.split("\\$");
			int length = m_py_num.length;
			m_tone = new String[chineseSize];
			m_score = new String[chineseSize];
			for (int i = 0; i < length; i++) {
				m_tone[i] = "";
				m_score[i] = "";
			}
		}
	}

	/**
	 * 获取汉字数目
	 * 
	 * @param cn
	 */
	private int getChineseNum(String cn) {
		// Counts only characters in the range U+4E00 to U+9FA5. For example, two Han characters
		// followed by a full-width exclamation mark give 2, while chinese.length() gives 3.
		String regEx = "([\u4e00-\u9fa5]+)";
		String temp = "";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(cn);
		while (mat.find()) {
			temp += mat.group(0);
		}
		return temp.length();
	}

	/**
	 * 获取录音时间
	 * 
	 * @param chineseCount
	 */
	private int getRecordTime(int chineseCount) {
		// One second plus half a second per character; for example, 3 characters give 2500 ms.
		return (int) ((1.0 + chineseCount * 0.5) * 1000.0);
	}

	/**
	 * Ticks the shared counter and reports to the static handler until musicLength is reached or
	 * m_keep_running is cleared elsewhere.
	 */
	class DelayThread extends Thread {
		int milliseconds;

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
				// Adds a fixed 100 whatever interval was passed, which matches the 100 ms that
				// startProgressUpdata uses.
				counter += 100;
				// With musicLength 2500, the 25th tick reaches it and sends message 2 instead of
				// 1, and the loop then exits.
				if (counter >= musicLength) {
					m_keep_running = false;
					Message message = new Message();
					message.what = 2;
					CSFactory.bctRecordHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 1;
					CSFactory.bctRecordHandler.sendMessage(message);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The teacher player is released here and rebuilt in onResume.
		if (mMusicPlay != null) {
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
		// The recorder is freed and its voice released when the screen leaves the foreground. A
		// recording or a playback of the user's voice in progress does not continue in the
		// background.
		if (m_recorder != null) {
			m_recorder.free();
			m_recorder.releaseVoice();
			m_recorder = null;
		}
		if (m_tracker != null) {
			m_tracker.free();
			m_tracker = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the onPause release for the player and the recorder in case either still exists;
		// the tracker is not touched here.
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a modal loading dialog, downloads every name in audioNameList on a background thread,
	 * and dismisses the dialog when done.
	 */
	class AudioLoader extends AsyncTask<Void, Integer, Void> {

		protected void onPreExecute() {
			m_Dialog = CSFactory.createProgressDialog(
					CSFactory.getCurContext(), null, getString(R.string.loading), true);

		}

		public String removeChar(String s, char c) {
			StringBuffer r = new StringBuffer(s.length());
			r.setLength(s.length());
			int current = 0;
			for (int i = 0; i < s.length(); i++) {
				char cur = s.charAt(i);
				if (cur != c)
					r.setCharAt(current++, cur);
			}
			return r.toString();
		}

		protected Void doInBackground(Void... params) {

			for (int i = 0; i < audioNameList.size(); i++) {
				String audioFileName = audioNameList.get(i);
				// A name containing '%' is requested through the query endpoint, with the name as
				// the cn parameter, and saved under a new temporary .mp3 name. That name replaces
				// the list entry, so later playback uses the local file. Other names are fetched
				// directly from the audio data path under their own name.
				if (audioFileName.indexOf("%") != -1) {
					String destUrl = "http://dev2.audio-host.example/index.php?option=com_jbook&task=get_mp3&cn="
							+ audioFileName;
					audioFileName = "temp_audio_file_"
							+ (TEMP_AUDIO_FILE_INDEX++) + ".mp3";
					audioNameList.set(i, audioFileName);
					audioFileName = audioNameList.get(i);
					HttpClient.downLoadToFile(destUrl, audioFileName);
				} else {
					String destUrl = "http://dev2.audio-host.example/audiodata/"
							+ audioFileName;
					HttpClient.downLoadToFile(destUrl, audioFileName);
				}

			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			setProgress(progress[0]);
		}

		protected void onPostExecute(Void result) {
			m_Dialog.dismiss();
		}
	}
}

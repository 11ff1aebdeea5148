/*
 * Runs a practice screen for one Chinese entry, looked up by the "cn" intent extra. The entry is
 * split into per-character text, tone-marked pinyin and numbered pinyin arrays, which a list
 * adapter shows alongside tone and score arrays. Three buttons play the reference audio, record
 * the user for scoring and replay that recording, and a fourth toggles the English text. The
 * `lock` flag lets only one of these audio actions run at a time. A DelayThread posts timing ticks
 * to the static handler built in onCreate, which moves the progress bar and, at the end, resets
 * the buttons and frees the recorder and tracker. AudioLoader downloads the reference audio once,
 * on the first onResume.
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
import android.widget.Button;
import android.widget.ImageView;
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
import com.ralvetec.tiantian.data.HSKRecord;
import com.ralvetec.tiantian.net.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HSKRescordActivity extends BaseActivity {

	private static final String TAG = "BCTRescordActivity";
	public static int HSKSENTENCERECORD = 2;

	public static int BCTRECORD = 1;
	public static int BCTSENTENCERECORD = 2;
	
    private ImageView voice;
    private ImageView help;
    private ImageView translate;
    private ImageView techPlay;
    private ImageView myPlay;
    private boolean isTrans;
    private boolean isTechPlay;
    private boolean isVoice;
    private boolean isMyPlay;
    /**
     * True while no audio action runs. Each audio button goes on only when this is true or its own
     * flag is set, so pressing the same button again stops its action and other buttons are
     * ignored.
     */
    private boolean lock;
    private boolean m_keep_running;
    /**
     * Elapsed milliseconds counted by DelayThread and shown by handler case 1.
     */
    private int counter;
    private Drawable m_techplay;
    private Drawable m_stop;
	private Drawable m_myplay;
	private Drawable m_voice;
	private TextView m_english;
	private Button m_back;
	private Button m_bookmarks;
	private ScrollView mScrollView;
	private ProgressBar m_ProgressBar;
	
    private ProgressDialog m_Dialog;
    
	private RelativeLayout m_Progress_layout;
	private RelativeLayout m_content;
	
	private ListView mListView;
	private BCTRecordListAdapter1 adapter1;
	private BCTRecordListAdapter2 adapter2;
	
	private MusicPlay mMusicPlay;
	/**
	 * Length in milliseconds of the current play or record action. It is the progress bar maximum
	 * and the point where DelayThread stops.
	 */
	private int musicLength;
	protected SaudioRecorder m_recorder;
	protected SaudioTracker m_tracker;
	private HSKRecord hskRecord;
	private BCTSentenceListAdapter sentenceAdapter;
	
	
	/**
	 * Static, so temporary download names keep rising across every instance of this screen within
	 * the process.
	 */
	public static int TEMP_AUDIO_FILE_INDEX = 1;


	/**
	 * Makes the reference audio download happen only on this instance's first onResume.
	 */
	private boolean first = true;
	private boolean first_s1 = true;
	private boolean first_s2 = true;
	
	private AppData appData;
	private String[] m_py;
	private String[] m_py_num;
	private String[] m_zw;
	private String[] m_tone;
	private String[] m_score;
	
	private String pinyin;
	private String cn;
	private String en;
	private String english;
	private String user_audio_file;
	
	private List<String> audioNameList;

	private List<String> myVoiceFileNameList;
	
	private int chineseNum;

	/**
	 * Chooses the list adapter and the download path: -1 uses BCTRecordListAdapter1, while 0 or 1
	 * uses BCTRecordListAdapter2 and the query download.
	 */
	private int cn_index_in_adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsk_record);
		isTrans = false;
		isTechPlay = false;
		isVoice = false;
		isMyPlay = false;
		lock = true;
		cn_index_in_adapter = -1;
		
		Intent intent = getIntent();
		if(intent!=null)
		{
			// The cn value is the key initData passes to AppData.getHSKRecord.
			cn = intent.getStringExtra("cn");
		}else
		{
			setResult(RESULT_OK);
			finish();
		}
		// AppData must exist before initData, and initView needs the arrays initData builds for
		// its first adapter.
		appData = new AppData(this);
		initData();
		initView();
		
		CSFactory.searchRecordHandler = null;
		// This Handler is created in onCreate, so it is bound to the main looper and its updates
		// run on the UI thread. It is stored statically, so the latest screen to be created
		// receives every message sent to CSFactory.bctRecordHandler.
		CSFactory.bctRecordHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				// Sent by DelayThread on each 100 ms tick.
				case 1:
					m_ProgressBar.setProgress(counter);
					break;
				// Sent once when counter reaches musicLength. It is the path back to idle when an
				// action runs to its end: icons are restored, recorder and tracker are freed, and
				// lock is set true.
				case 2:
					m_ProgressBar.setProgress(musicLength);
					m_Progress_layout.setVisibility(View.GONE);
					m_ProgressBar.setVisibility(View.GONE);

					techPlay.setImageDrawable(m_techplay);
					myPlay.setImageDrawable(m_myplay);
					voice.setImageDrawable(m_voice);
					if(m_recorder!=null){
						m_recorder.free();
						m_recorder = null;
					}
					if(m_tracker != null){
						m_tracker.free();
						m_tracker = null;
					}
					
					isTechPlay = false;
					isMyPlay = false;
					isVoice = false;
					lock = true;
					break;
				// Carries the scoring result. A count of zero only shows a toast and leaves the
				// previous tone and score arrays in place.
				case 3:
					Bundle bundle = msg.getData();
					int num = bundle.getInt("gradesNum");
					
					if(num==0){	//得分数据为空
						Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_have_no_grade_data), Toast.LENGTH_SHORT).show();
					}else{
						m_tone = bundle.getStringArray("m_tone");
						m_score = bundle.getStringArray("m_score");
						
						// Rebuilding the adapter with the new arrays makes the list show them.
						// Values other than -1, 0 and 1 leave the list unchanged.
						switch(cn_index_in_adapter)
						{
						case -1:
							adapter1 = new BCTRecordListAdapter1(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
							mListView.setAdapter(adapter1);
							break;
						case 0:
						case 1:
							adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
							mListView.setAdapter(adapter2);
							break;
						}
					}
					break;
					
				// Sent by the record button before a new recording. It blanks the first
				// m_py_num.length entries in place, so the recorder, which holds the same arrays,
				// starts from empty results.
				case 4:
					for(int j=0; j< m_py_num.length;j++)	//重置返回的各条数据
					{
	            		m_tone[j] = "";
	            		m_score[j] = "";
	            	}
					
					switch(cn_index_in_adapter)
					{
					case -1:
						adapter1 = new BCTRecordListAdapter1(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						
						mListView.setAdapter(adapter1);
						break;
					case 0:
					case 1:
						adapter2 = new BCTRecordListAdapter2(CSFactory.getCurContext(), m_py, m_zw, m_tone, m_score);
						mListView.setAdapter(adapter2);
						break;
					}
					break;
					
				case 5:
					Toast.makeText(CSFactory.getCurContext(),"Fail to send voice clip.",Toast.LENGTH_SHORT).show();
					break;
				// Sets the scoring text on SaudioRecorder's shared progress dialog; case 8 closes
				// that dialog when it exists.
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
	
	protected void onResume() {
		super.onResume();
		// A new player is built on each resume because onPause releases the previous one and sets
		// it to null.
		mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.voicePath);
		
		if(first)
        {
			
			// Downloads in the background behind a loading dialog. It may replace names in
			// audioNameList with local temp file names.
			new AudioLoader().execute((Void)null);
        	first = false;
        }
	}
	
	private void initView() {
		Resources res = getResources();
		m_ProgressBar = findViewById(R.id.bctrecord_progress);
		m_Progress_layout = findViewById(R.id.bctrecord_center);
		m_ProgressBar.setIndeterminate(false);
		
		translate = findViewById(R.id.bctrecord_translate);
		translate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!isTrans){
					mScrollView.setVisibility(View.VISIBLE);
		    		if (english!=null && !"".equals(english))
		    			m_english.setText(english);
		    		else
		    			Toast.makeText(CSFactory.getCurContext(), "no english", Toast.LENGTH_SHORT).show();
		    		isTrans = true;
				}else{
					mScrollView.setVisibility(View.GONE);
					isTrans = false;
				}
				
			}
		});
				m_techplay = res.getDrawable(R.drawable.button_playteachervoice);
		    	m_stop = res.getDrawable(R.drawable.button_stop);
		    	techPlay = findViewById(R.id.bctrecord_play);
		    	techPlay.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// lock = false claims the audio slot until this action is stopped or
						// handler case 2 resets it.
						if(lock || isTechPlay){
							lock = false;
							if(!isTechPlay){
								techPlay.setImageDrawable(m_stop);
								m_Progress_layout.setVisibility(View.VISIBLE);
								m_ProgressBar.setVisibility(View.VISIBLE);
								m_ProgressBar.setProgress(0);
								mMusicPlay.setmMusicList(audioNameList);
								
								// The duration is read after the list is set, so it belongs to the
								// reference audio.
								musicLength = mMusicPlay.getTime();
								m_ProgressBar.setMax(musicLength);
								// Starts the ticker before playback. The DelayThread constructor
								// resets counter to 0 and m_keep_running to true.
								startProgressUpdata();
								mMusicPlay.playMusic();
								isTechPlay = true;
							}else{
								// Clearing m_keep_running ends the DelayThread loop before it can
								// send what=2, so this branch restores the icon and lock itself.
								m_keep_running = false;
								techPlay.setImageDrawable(m_techplay);
    		    				m_Progress_layout.setVisibility(View.GONE);
    		    				m_ProgressBar.setVisibility(View.GONE);
								mMusicPlay.pauseMusic();
								isTechPlay = false;
								lock = true;
							}
						}
					}
				});
			m_voice =  res.getDrawable(R.drawable.button_record);
	    	voice = findViewById(R.id.bctrecord_voice);
	    	voice.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//点击录音按钮，进行录音
					Log.e("===lock===", ""+lock);
					
					// Scoring is only offered for up to four pinyin segments. For example,
					// "dong$xi" gives 2 segments and may be recorded, while 5 segments show a
					// toast.
					if(m_py_num.length>4){
						Toast.makeText(CSFactory.getCurContext(), getString(R.string.text_Score_four), Toast.LENGTH_SHORT).show();
					}else if(lock || isVoice){
						lock = false;
						if(!isVoice){
							
							// The handler runs on this same UI thread, so the reset in case 4 is
							// queued and runs after this click handler returns.
							Message message = new Message();
				            message.what = 4;
				            CSFactory.bctRecordHandler.sendMessage(message); 
							
							voice.setImageDrawable(m_stop);
							m_recorder = new SaudioRecorder();
							m_recorder.init(hskRecord, myVoiceFileNameList.get(0), m_py_num, m_tone, m_score);
							
							// Storing the file name marks that a user recording exists, which the
							// replay button checks.
							hskRecord.setUser_audio(myVoiceFileNameList.get(0));
							
							m_Progress_layout.setVisibility(View.VISIBLE);
							m_ProgressBar.setVisibility(View.VISIBLE);
							m_ProgressBar.setProgress(0);
							
							// For example, 2 Chinese characters give a limit of 2000 ms.
							musicLength = getRecordTime(chineseNum);
							m_ProgressBar.setMax(musicLength);
							startProgressUpdata();
							
							m_recorder.start();
							isVoice = true;
						}else{
							m_keep_running = false;
							voice.setImageDrawable(m_voice);
    		    			m_Progress_layout.setVisibility(View.GONE);
    		    			m_ProgressBar.setVisibility(View.GONE);
							m_recorder.free();
							m_recorder = null;
				
							isVoice = false;
							lock = true;
						}
					}
					
					
				}
			});
	    	
	    	
	    	
	    	m_myplay = res.getDrawable(R.drawable.button_palymyvoice);
		    myPlay = findViewById(R.id.bctrecord_myplay);
		    myPlay.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					if(lock || isMyPlay){
						// Replay needs a recorded file name, whatever the lock state.
						if(hskRecord.getUser_audio()!=null && !"".equals(hskRecord.getUser_audio())){
							lock = false;
							if(!isMyPlay){
								myPlay.setImageDrawable(m_stop);
								m_Progress_layout.setVisibility(View.VISIBLE);
	    		    			m_ProgressBar.setVisibility(View.VISIBLE);
	    		    			m_ProgressBar.setProgress(0);
	    		    			// MusicPlay is only given the user file to measure its length; the
	    		    			// sound itself is played by SaudioTracker below.
	    		    			mMusicPlay.setmMusicList(myVoiceFileNameList);
								
	    		    			musicLength = mMusicPlay.getTime();
	    		    			m_ProgressBar.setMax(musicLength);
	    		    			startProgressUpdata();
	    	
								m_tracker = new SaudioTracker();
								m_tracker.init(myVoiceFileNameList.get(0));
								m_tracker.start();
								isMyPlay = true;
							}else{
								m_keep_running = false;
								myPlay.setImageDrawable(m_myplay);
								m_Progress_layout.setVisibility(View.GONE);
	    		    			m_ProgressBar.setVisibility(View.GONE);
								m_tracker.free();
								m_tracker = null;
	    						
								isMyPlay = false;
								lock = true;
							}
						}else{
							Toast.makeText(CSFactory.getCurContext(), getString(R.string.no_usersvoice), Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			});
    	m_back = findViewById(R.id.bctrecord_back);
    	m_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Leaves with RESULT_OK whether or not anything was recorded.
				setResult(RESULT_OK);
				finish();
				
			}
		});
    	mListView = findViewById(R.id.bctrecord_content_list);
    	// The first view shows characters and pinyin with blank tone and score entries.
    	adapter1 = new BCTRecordListAdapter1(this, m_py, m_zw, m_tone, m_score);  //创建适配器  
       	mListView.setAdapter(adapter1); 	//更新显示拼音
        
    	/**滚动视图的显示*/
        mScrollView = findViewById(R.id.bctrecord_srollview);
        	
        m_english = findViewById(R.id.bctrecord_engnish);
	}
	
	/**
	 * Uses a 100 ms tick, matching the fixed 100 that DelayThread adds to counter.
	 */
	public void startProgressUpdata() {
		//开始播放，发送延时消息
		new DelayThread(100).start();
	}
	
	private void initData() {
		Log.e("cn", cn);
		// A null record shows a toast and finishes the screen.
		hskRecord = appData.getHSKRecord(cn);
		if (hskRecord!=null) {
			en = hskRecord.getEnglish();
			pinyin = hskRecord.getPinyin_w_number();
			
			myVoiceFileNameList = new ArrayList<String>();
			// The user recording is named source_id_uid.wav. For example, source "hsk", id 12 and
			// uid 7 give "hsk_12_7.wav".
			myVoiceFileNameList.add(new StringBuffer().append(hskRecord.getSource()).append("_")
					.append(hskRecord.getId()).append("_").append(CSFactory.loginedUser.getUid()).append(".wav").toString());
			
			audioNameList = new ArrayList<String>();
			audioNameList.add(new StringBuffer().append(hskRecord.getAudio_file()).toString());
			
			english = hskRecord.getEnglish();
			
			String chinese = hskRecord.getChinese().trim();
			String pinyin_w_tonemark = hskRecord.getPinyin_w_tonemark().trim();
			String pinyin_w_number = hskRecord.getPinyin_w_number().trim();
			
			 //截取汉语字符串
			chineseNum = getChineseNum(chinese);
			// One string per char of the trimmed text, so any punctuation or spaces get their own
			// entries.
			m_zw = new String[chinese.length()];
			for(int i=0;i<m_zw.length;i++){
				m_zw[i] = chinese.substring(i, i+1);
			}
			
			//拼音孩有空位,如：dong$xi 
			if(pinyin_w_tonemark!=null){
				// Pinyin segments are separated by '$' and converted by AppData.pinyin2pinyinmark.
				m_py = pinyin_w_tonemark.split("\\$");
				m_py = appData.pinyin2pinyinmark(m_py);
			}
			if(pinyin_w_number!=null){
				m_py_num = pinyin_w_number.split("\\$");
				int length = m_py_num.length;
				// Both arrays are sized by the Chinese length, but only the first m_py_num.length
				// entries are set to "".
				m_tone = new String[chinese.length()];
				m_score = new String[chinese.length()];
    		   	for(int j=0; j<length;j++)
    		   	{
    		   		m_tone[j] = "";
    		   		m_score[j] = "";
    		   	}
			}
		} else {
			Toast.makeText(CSFactory.getCurContext(), "no data content", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Refills the same fields as initData, from a sentence record fetched by audio id and index.
	 */
	private void formatData(String audio_id_s, int index){
		hskRecord = null;
		
		hskRecord = appData.getHSKSentenceRecord(audio_id_s,index);
		
		myVoiceFileNameList = new ArrayList<String>();
		myVoiceFileNameList.add(new StringBuffer().append(hskRecord.getSource()).append("_")
				.append(hskRecord.getId()).append("_").append(CSFactory.loginedUser.getUid()).append(".wav").toString());
		
		audioNameList = new ArrayList<String>();
		audioNameList.add(new StringBuffer().append(hskRecord.getAudio_file()).toString());
		
		english = hskRecord.getEnglish();
		
		String chinese = hskRecord.getChinese().trim();
		String pinyin_w_tonemark = hskRecord.getPinyin_w_tonemark().trim();
		String pinyin_w_number = hskRecord.getPinyin_w_number().trim();
		
		 /**截取汉语字符串*/
		chineseNum = getChineseNum(chinese);
		m_zw = new String[chinese.length()];
		for(int i=0;i<m_zw.length;i++){
			m_zw[i] = chinese.substring(i, i+1);
		}
		
		//拼音孩有空位,如：dong$xi 
		if(pinyin_w_tonemark!=null){
			m_py = pinyin_w_tonemark.split("\\$");
			m_py = appData.pinyin2pinyinmark(m_py);
		}
		if(pinyin_w_number!=null){
			m_py_num = pinyin_w_number.split("\\$");
			int length = m_py_num.length;
			m_tone = new String[chinese.length()];
			m_score = new String[chinese.length()];
			for(int j=0; j<length;j++)
			{
				m_tone[j] = "";
				m_score[j] = "";
			}
		}
	}

	/**
	 * Joins every run of characters in U+4E00 to U+9FA5 and returns the total length. For example,
	 * "你好, ma" gives 2.
	 */
	private int getChineseNum(String chinese) {
		Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
		Matcher m = p.matcher(chinese);
		String temp = "";
		while (m.find()) {
			temp += m.group(0);
		}
		return temp.length();

	}
	/**
	 * One second plus half a second per character. For example, 4 characters give (1 + 2) * 1000 =
	 * 3000 ms.
	 */
	private int getRecordTime(int chineseCount) {
		return (int)((1 + (double)chineseCount*0.5)*1000);
	}
	/**释放资源*/
	protected void onPause() {
		super.onPause();
		// Releases the player, recorder and tracker whenever the screen leaves the foreground.
		// onResume builds a new MusicPlay, but the recorder and tracker are only recreated by their
		// buttons.
		if(mMusicPlay!=null){
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
		if(m_recorder!=null){
			m_recorder.free();
			// The recorder also gets releaseVoice here, not just the free used when a recording is
			// stopped.
			m_recorder.releaseVoice();
			m_recorder = null;
		}
		if(m_tracker!=null){
			m_tracker.free();
			m_tracker = null;
		}
		
	}
	/**释放资源*/
	protected void onDestroy() {
		// The tracker is not handled here because onPause has already released it.
		super.onDestroy();
		if(mMusicPlay!=null){
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
		if(m_recorder!=null){
			m_recorder.free();
			m_recorder.releaseVoice();
			m_recorder = null;
		}
		
	}
	/** 跳转回调函数*/
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Fetches each reference audio file named in audioNameList over HTTP.
     */
    class AudioLoader extends AsyncTask<Void, Integer, Void> {
    	
        @Override
        protected void onPreExecute() {
        	m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.loading), true);
        }
         public String removeChar(String s, char c) {
        	         StringBuffer r = new StringBuffer(s.length());
        	         r.setLength(s.length());
        	         int current = 0;
        	         for (int i = 0; i < s.length(); i ++) {
        	            char cur = s.charAt(i);
        	            if (cur != c) r.setCharAt(current ++, cur);
        	         }
        	         return r.toString();
        	 }

        @Override
        protected Void doInBackground(Void... arg0) { 
        	// A name containing '%', or any name when cn_index_in_adapter is not -1, is fetched
        	// through the query endpoint and saved under a new temp name. Any other name is
        	// fetched from the audio data path and saved under its own name.
        	for(int i = 0; i < audioNameList.size(); i++){

        		String audioFileName = audioNameList.get(i);
        		
        		if(audioFileName.indexOf("%") != -1)
        		{
        			String destUrl = "http://dev2.audio-host.example/index.php?option=com_jbook&task=get_mp3&cn=" + audioFileName;
            		// For example, with the index at 1 the file becomes "temp_audio_file_1.mp3"
            		// and the index moves to 2.
            		audioFileName = "temp_audio_file_" + String.valueOf(TEMP_AUDIO_FILE_INDEX++) + ".mp3" ;
            		audioNameList.set(i, audioFileName);
            		audioFileName = audioNameList.get(i);
            		HttpClient.downLoadToFile(destUrl, audioFileName);

        		}
        		else if(cn_index_in_adapter != -1) 
        		{
        			String destUrl = "http://dev2.audio-host.example/index.php?option=com_jbook&task=get_mp3&cn=" + audioFileName;
            		
            		audioFileName = "temp_audio_file_" + String.valueOf(TEMP_AUDIO_FILE_INDEX++) + ".mp3" ;
            		audioNameList.set(i, audioFileName);
            		audioFileName = audioNameList.get(i);
            		
            		HttpClient.downLoadToFile(destUrl, audioFileName);        			
        		}
        		else
        		{
            		String destUrl = "http://dev2.audio-host.example/audiodata/" + audioFileName ;
            		HttpClient.downLoadToFile(destUrl, audioFileName);
        		}              
        	}  
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            setProgress(progress[0]);
        }
        @Override
        protected void onPostExecute(Void result) {
        	// Closes the loading dialog once every file in the list has been handled.
        	m_Dialog.dismiss();
        }
    }
    /**
     * Polls on a background thread and reports playback or recording progress to
     * CSFactory.bctRecordHandler. It sends what=1 on each tick and what=2 once, when counter
     * reaches musicLength. The loop also ends early when another path sets m_keep_running to
     * false.
     */
    class DelayThread extends Thread{
		
		/**
		 * Sleep between ticks, in milliseconds.
		 */
		int milliseconds;
		
		public DelayThread(int i){
			milliseconds = i;
			counter = 0;
			m_keep_running = true;
		}
		  
		public void run(){
			//m_keep_running控制线程运行状态
			while(m_keep_running){
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// For example, with musicLength 2000 there are 19 what=1 messages (100 to 1900)
				// and then one what=2 at 2000.
				counter = counter + 100;
				
				if(counter>=musicLength){
					// Cleared before sending what=2, so the loop stops after this tick and the end
					// message is sent only once.
					m_keep_running = false;
					Message message = new Message();
					message.what = 2;
					CSFactory.bctRecordHandler.sendMessage(message);
				}else{
				
					Message message = new Message();
					message.what = 1;
					CSFactory.bctRecordHandler.sendMessage(message); 
				}
			}
				
		}
		

	}

}

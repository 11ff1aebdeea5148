/*
 * Records one voice clip for a question or a feedback item, lets the user play it back with a
 * progress bar, and returns the outcome to the calling activity. The intent's "flag" chooses the
 * directory and file name, and "isRecord" says a clip already exists. Three buttons drive a small
 * state machine kept in isStartBtn, isFinish and isPlaying: start recording, stop it, then toggle
 * playback. A background thread moves the progress bar by posting to mHandle, and it shares
 * counter and m_keep_running with the UI thread.
 */
package com.ralvetec.tiantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.control.VoiceRecorder;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity {

	private Button centerBtn,leftBtn,rightBtn;
	private ImageView title, tone;
	private ProgressBar m_ProgressBar;

	private String flag;
	/**
	 * True when the caller says a clip already exists. The screen then opens in the finished state
	 * with a delete button.
	 */
	private boolean isRecord;

	/**
	 * True until the first recording starts successfully, and never set back to true afterwards.
	 */
	private boolean isStartBtn;

	/**
	 * True once a clip exists, either after a stop tap or because isRecord was set. From then on
	 * the center button toggles playback instead of recording.
	 */
	private boolean isFinish;

	private boolean isPlaying;

	private VoiceRecorder mVoiceRecorder;
	private MusicPlay mMusicPlay;
	private List<String> voiceNameList;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.record);
		isStartBtn = true;
		isFinish = false;
		isPlaying = false;

		Intent intent = getIntent();

		flag = intent.getStringExtra("flag");
		isRecord = intent.getBooleanExtra("isRecord", false);
		Log.e("===RecordActivity===", isRecord + "");
		voiceNameList = new ArrayList<String>();
		// "question" and "feedback" each name the one clip that the recorder in onResume writes.
		if ("question".equals(flag)) {
			// This is the same file name that onResume appends to CSFactory.questionPath for the
			// recorder, which is also the directory given to MusicPlay.
			voiceNameList.add(new StringBuffer().append("ask").append("_question_audio.mp3").toString());
		} else if ("feedback".equals(flag)) {
			// The feedback clip is named after the "Id" extra, which falls back to 0 when absent.
			// For example, Id 7 gives 7_feedback_audio.mp3.
			voiceNameList.add(new StringBuffer().append(intent.getIntExtra("Id", 0)).append("_feedback_audio.mp3").toString());
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("question".equals(flag)) {
			// The player is rebuilt on every resume because onPause drops it, and so is the
			// recorder unless a recording kept it.
			mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.questionPath);
			// A recorder that is not null is kept, because onPause keeps one that is still
			// recording, and that same instance must receive the stop.
			if (mVoiceRecorder == null) mVoiceRecorder = new VoiceRecorder(CSFactory.getCurContext(),
					new StringBuilder().append(CSFactory.questionPath).append("ask_question_audio.mp3").toString());
		} else if ("feedback".equals(flag)) {
			mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.feedbackPath);
			if (mVoiceRecorder == null) mVoiceRecorder = new VoiceRecorder(CSFactory.getCurContext(), CSFactory.feedbackPath,
					String.valueOf(getIntent().getIntExtra("Id", 0)));
		}
	}

	private void initView() {
		title = findViewById(R.id.record_title);
		tone = findViewById(R.id.record_tone);
		m_ProgressBar = findViewById(R.id.record_progress);
		m_ProgressBar.setIndeterminate(false);

		centerBtn = findViewById(R.id.record_centerbtn);
		leftBtn = findViewById(R.id.record_leftbtn);
		rightBtn = findViewById(R.id.record_rightbtn);
		// An existing clip skips the start state: the center button shows stop, and the next tap
		// plays the clip.
		if (isRecord) {
			centerBtn.setBackgroundResource(R.drawable.record_endbtn);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.record_deletebtn);
			isStartBtn = false;
			isFinish = true;
		}

		centerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isStartBtn) {
					// If the recorder fails to start, nothing changes and the button stays in its
					// start state.
					if (!mVoiceRecorder.startRecord()) return;
					centerBtn.setBackgroundResource(R.drawable.record_ingbtn);
					leftBtn.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					tone.setVisibility(View.VISIBLE);
					isStartBtn = false;
				} else {
					if (isFinish) {
						if (!isPlaying) {
							centerBtn.setBackgroundResource(R.drawable.record_ingbtn);
							isPlaying=true;
							m_ProgressBar.setVisibility(View.VISIBLE);
							m_ProgressBar.setProgress(0);
							// The list must be set before getTime so the length read is for this
							// clip. The progress bar max uses the same units that DelayThread adds
							// to counter.
							mMusicPlay.setmMusicList(voiceNameList);
							musicLength = mMusicPlay.getTime();
							m_ProgressBar.setMax(musicLength);
							startProgressUpdate();
							mMusicPlay.playMusic();
							leftBtn.setVisibility(View.INVISIBLE);
							rightBtn.setVisibility(View.INVISIBLE);
						} else {
							// Clearing the flag ends the DelayThread loop after its current sleep.
							m_keep_running = false;
							m_ProgressBar.setVisibility(View.GONE);
							mMusicPlay.pauseMusic();
							centerBtn.setBackgroundResource(R.drawable.record_endbtn);
							isPlaying=false;
							leftBtn.setVisibility(View.VISIBLE);
							rightBtn.setVisibility(View.VISIBLE);
							if(isRecord)rightBtn.setBackgroundResource(R.drawable.record_deletebtn);
						}
					} else {
						// Stopping the recording moves to the finished state, so later taps on
						// this button play or pause the clip.
						mVoiceRecorder.stopRecord();
						centerBtn.setBackgroundResource(R.drawable.record_endbtn);
						leftBtn.setBackgroundResource(R.drawable.record_retrybtn);

						leftBtn.setVisibility(View.VISIBLE);
						rightBtn.setVisibility(View.VISIBLE);
						if(isRecord)rightBtn.setBackgroundResource(R.drawable.record_deletebtn);

						title.setVisibility(View.INVISIBLE);
						tone.setVisibility(View.INVISIBLE);
						isFinish = true;
					}
				}
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are four cases. With isRecord true, initView has already set isStartBtn to
				// false, so the button just finishes. Without isRecord, a tap before any recording
				// finishes the screen, and a tap after a recording has started begins another
				// recording.
				if (!isRecord || isStartBtn) {
					if (isRecord || !isStartBtn) {
						if (!mVoiceRecorder.startRecord()) return;
						centerBtn.setBackgroundResource(R.drawable.record_ingbtn);
						leftBtn.setVisibility(View.GONE);
						rightBtn.setVisibility(View.GONE);
						title.setVisibility(View.VISIBLE);
						tone.setVisibility(View.VISIBLE);
						isFinish = false;
						isPlaying=false;
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete extra is set only for a clip that existed on entry. A new recording
				// returns RESULT_OK without it.
				Intent it = new Intent();
				if(isRecord)it.putExtra("isDelete", true); 
				setResult(RESULT_OK, it);
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The references are cleared so that onResume creates fresh instances. A recording in
		// progress keeps its recorder, so the stop button still stops it.
		if (mMusicPlay != null) {
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
		if (mVoiceRecorder != null && (isStartBtn || isFinish)) {
			mVoiceRecorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops a recording still running when the activity ends, meaning one whose start tap
		// happened but whose stop tap has not.
		if (mVoiceRecorder != null && !isStartBtn && !isFinish) {
			mVoiceRecorder.stopRecord();
		}
	}

	/**
	 * Advances by 100 on each 100 ms tick of DelayThread and is read by mHandle to position the
	 * bar.
	 */
	private int counter;
	private boolean m_keep_running;
	private int musicLength;

	/**
	 * Each call starts a new thread. Its constructor resets counter and sets m_keep_running before
	 * the thread runs.
	 */
	public void startProgressUpdate() {
		new DelayThread(100).start();
	}

	class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int interval) {
			milliseconds = interval;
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
				counter = counter + 100;
				// Example: with musicLength 350, the ticks at 100, 200 and 300 post message 1 to
				// move the bar, and the tick at 400 posts message 2 and ends the loop.
				if (counter >= musicLength) {
					m_keep_running = false;
					Message msg = new Message();
					msg.what = 2;
					mHandle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 1;
					mHandle.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Runs on the thread that creates the activity, so the worker thread's messages update views
	 * there. Message 1 moves the bar to counter, and message 2 restores the idle playback buttons.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				m_ProgressBar.setProgress(counter);
				break;
			case 2:
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.VISIBLE);
				m_ProgressBar.setVisibility(View.GONE);
				centerBtn.setBackgroundResource(R.drawable.record_endbtn);
				isPlaying=false;
			}
		}
	};

}

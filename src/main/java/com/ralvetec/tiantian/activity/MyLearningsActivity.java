/*
 * Shows one saved learning item, taken from either a Question or a SearchRecord passed in the
 * intent, with its Chinese text, a stored sentence and a button that plays or pauses the user's
 * recorded audio. onCreate reads the extras before initData and initView, because both choose
 * their source by whether question is null. The player exists only between onResume and onPause,
 * so the play listener relies on the activity being in the foreground.
 */
package com.ralvetec.tiantian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学习界面
 * 
 */
public class MyLearningsActivity extends BaseActivity {
	/**
	 * Key of the sentence string inside the SETTING_SENTENCE preferences file.
	 */
	private String SENTENCE = "SENTENCE";
	private String SETTING_SENTENCE = "SETTING_SENTENCE";
	private List<String> audioNameList;
	private MusicPlay mMusicPlay;
	private Question question;
	private SearchRecord searchRecord;
	private TextView mPractice;
	private TextView mSentence;
	private Button mPlay;
	private Button mBack;
	private boolean isPlay;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylearning);
		// True means the next tap on mPlay starts playback; false means the tap pauses it.
		isPlay = true;
		Intent intent = getIntent();
		if (intent != null) {
			question = (Question) intent
					.getSerializableExtra("mylearnings_question");
			// The search record is read only when no question extra was supplied; one of the two
			// is expected to be present.
			if (question == null) {
				searchRecord = (SearchRecord) intent
						.getSerializableExtra("mylearnings_searchRecord");
			}
		}
		initData();
		initView();
		// Mode 0 is private mode; if the key was never stored, the sentence view shows an empty
		// string.
		SharedPreferences settings = getSharedPreferences(SETTING_SENTENCE, 0);
		String sentenceSHARE = settings.getString(SENTENCE, "");
		mSentence = findViewById(R.id.mylearnings_sentence);
		mSentence.setText(sentenceSHARE);
	}

	private void initData() {
		// The list always holds exactly one entry, the user's audio file name from whichever
		// source was passed.
		audioNameList = new ArrayList<String>();
		if (question != null) {
			audioNameList.add(question.getUser_audio_file());
		} else {
			audioNameList.add(searchRecord.getUser_audio());
		}
	}

	private void initView() {
		mPractice = findViewById(R.id.mylearnings_practice);
		if (question != null) {
			mPractice.setText(question.getCn());
		} else {
			mPractice.setText(searchRecord.getChinese());
		}
		mSentence = findViewById(R.id.mylearnings_sentence);

		mPlay = findViewById(R.id.mylearnings_play);
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPlay) {
					// The list is set again on every start, so the player always plays this item's
					// audio.
					mMusicPlay.setmMusicList(audioNameList);
					mMusicPlay.playMusic();
					isPlay = false;
				} else {
					mMusicPlay.pauseMusic();
					isPlay = true;
				}
			}
		});

		mBack = findViewById(R.id.mylearnings_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new player is built on each resume, resolving file names against CSFactory.voicePath.
		mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.voicePath);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMusicPlay != null) {
			// Releases the player when the activity leaves the foreground and nulls it so a
			// released player is not reused.
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}

	}
}

/*
 * Displays one question passed in the intent, with its text, times, asker and teacher names, an
 * optional picture and an optional audio clip. onCreate creates the player on
 * CSFactory.questionPath and reads the question, then initView fills the views and wires the
 * buttons. ConstStrings.reviewFlag decides which names and times are blanked or replaced with
 * generic text. The tip button toggles playback, and a DelayThread is given mHandler so it can
 * reset that button; onDestroy releases the player.
 */
package com.ralvetec.tiantian.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.utility.DelayThread;
import com.ralvetec.tiantian.utility.TimeFormat;

import java.util.ArrayList;

public class ReviewActivity extends BaseActivity {
	private Question question = null;
	private TextView m_record_length;
	private ImageView m_head;
	private TextView username;
	private TextView m_content;
	private TextView m_ask_time, m_answer_time;
	private String question_audio;
	private String voice_time;
	private ImageView m_tip, m_picture;
	private Drawable question_image1;
	private Button m_back;
	private TextView m_asker_name, m_teacher_name;
	private String teachername;
	private ArrayList<String> questionAudioFileNameList = new ArrayList<String>();
	private ArrayList<String> userAudioFileNameList = new ArrayList<String>();
	private MusicPlay mMusicPlay;
	private ImageView m_line1;
	private boolean isQuestionAudioPlay;
	private boolean isUserAudioPlay;
	private DelayThread delayThread = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);
		mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.questionPath);
		isQuestionAudioPlay = true;
		isUserAudioPlay = true;
		getdata();
		initView();
	}

	private void getdata() {
		// Requires extras holding a Question under "question". Without them, this line or the
		// first use of question in initView throws.
		question = (Question) this.getIntent().getExtras().get("question");
	}

	private void initView() {
		m_back = findViewById(R.id.reviewactivity_back);
		m_record_length = findViewById(R.id.review_record_length);
		m_content = findViewById(R.id.review_text);
		m_asker_name = findViewById(R.id.review_asker_name);
		m_teacher_name = findViewById(R.id.review_teacher_name);
		m_ask_time = findViewById(R.id.review_ask_time);
		m_answer_time = findViewById(R.id.review_answer_time);
		m_tip = findViewById(R.id.review_tip);
		m_picture = findViewById(R.id.review_picture);
		m_head = findViewById(R.id.review_photo);

		m_line1 = findViewById(R.id.account_line1);
		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		// Only a non-null value enters this block and the similar checks below, because
		// "".equals(null) is false. An empty string also enters.
		if (question.getQuestion_text() != null
				|| "".equals(question.getQuestion_text())) {
			m_content.setText(question.getQuestion_text().trim());
		}
		if (question.getAnswer_time() != null
				|| "".equals(question.getAnswer_time())) {
			// The answer time is shown only for a question whose process flag is STATUS_ANSWERED.
			if (question.getQuestion_process_flag() == question.STATUS_ANSWERED) {
				m_answer_time
						.setText(TimeFormat.formatTimeForReview2(question
								.getAnswer_time()));
			} else {
				m_answer_time.setText("");
			}
			// Coming from the ask screen, the answer time is blanked whatever the status. The
			// ask-time block below repeats this.
			if(ConstStrings.reviewFlag.equals("from_ask")){
				m_answer_time.setText(""); 
			}
		}
		if (question.getAsk_time() != null
				|| "".equals(question.getAsk_time())) {
			m_ask_time.setText(TimeFormat.formatTimeForReview2(
					question.getAsk_time()).trim());
			if(ConstStrings.reviewFlag.equals("from_ask")){
				m_answer_time.setText(""); 
			}
		}
		if (question.user_name != null || "".equals(question.user_name)) {
			// Featured and glance views hide the asker behind a generic label, and the ask view
			// shows no asker. Any other source shows the user name.
			if(ConstStrings.reviewFlag.equals("from_featured")||ConstStrings.reviewFlag.equals("from_glance")){
				m_asker_name.setText("Asked by a student"); 
			}else if(ConstStrings.reviewFlag.equals("from_ask")){
				m_asker_name.setText("");
			}else{
				m_asker_name.setText("Asked by " + question.user_name);
			}
		}
		// This block tests the question text, not the teacher name, before writing the teacher
		// line.
		if (question.getQuestion_text() != null
				|| "".equals(question.getQuestion_text())) {
			if(ConstStrings.reviewFlag.equals("from_ask")){
				m_teacher_name.setText("");
			}else{
				m_teacher_name.setText("Answered by " + question.getTeacherName());
			}
			
		}

		// Without audio, the tip button is hidden and its height is set to 0 so the layout
		// collapses the space it took.
		if (question.getQuestion_audio_file() == null
				|| "".equals(question.getQuestion_audio_file())) {
			m_tip.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_tip
					.getLayoutParams();
			layoutParams.height = 0;
			m_tip.setLayoutParams(layoutParams);
		}
		String question_audio_file = question.getQuestion_audio_file();
		if (question_audio_file != null && !"".equals(question_audio_file)) {
			question_audio = question_audio_file;
			questionAudioFileNameList.add(question_audio_file);
			voice_time = mMusicPlay.getTime() / 1000f + "s";
			// The same file goes into both lists. The tip button plays userAudioFileNameList.
			userAudioFileNameList.add(question_audio_file);
		}
		String question_picture1_file = question.getQuestion_picture1_file();
		if (question_picture1_file != null
				&& !"".equals(question_picture1_file)) {
			// Drawable.createFromPath can return null, for example for a file it cannot decode.
			// That case falls into the collapse branch below.
			question_image1 = Drawable.createFromPath(CSFactory.questionPath
					+ question_picture1_file);
		}
		if (question_image1 != null) {
			m_picture.setBackgroundDrawable(question_image1);
		} else {
			m_picture.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_picture
					.getLayoutParams();
			layoutParams.height = 0;
			m_picture.setLayoutParams(layoutParams);
		}
		m_tip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userAudioFileNameList.size() == 0) {
					Toast.makeText(CSFactory.getCurContext(),
							"have no userAudio", Toast.LENGTH_SHORT).show();
				} else {
					// isUserAudioPlay true means idle. The MSG_DELAY_TIMEOUT case in mHandler switches the
					// button back to idle.
					if (isUserAudioPlay) {
						mMusicPlay.setmMusicList(userAudioFileNameList);
						mMusicPlay.playMusic();
						isUserAudioPlay = false;
						m_tip.setImageResource(R.drawable.review_stop);
						// DelayThread receives the clip length from getTime, read after the list
						// is set, together with mHandler.
						delayThread = new DelayThread(
								mMusicPlay.getTime(), mHandler);
						delayThread.start();
					} else {
						mMusicPlay.pauseMusic();
						isUserAudioPlay = true;
						m_tip.setImageResource(R.drawable.review_tip);
					}
				}
			}
		});
		m_picture.setOnClickListener(new View.OnClickListener() {
			// PICTURE1 is never assigned, so the request code passed below is 0.
			private int PICTURE1;

			public void onClick(View v) {
				Intent intent = new Intent();
				StringBuffer sb = new StringBuffer();
				sb.append(CSFactory.questionPath);
				sb.append(question_picture1_file);
				// The viewer receives the full path under "picture_review", built the same way as
				// the drawable path above.
				intent.putExtra("picture_review", sb.toString());
				intent.setClass(CSFactory.getCurContext(),
						PictureViewAvtivity.class);
				startActivityForResult(intent, PICTURE1);
				ConstStrings.pictureFlag = "FROM_REVIEW";
			}
		});
	}

	/**
	 * Created on the thread that builds the activity, so the timeout message sent by DelayThread
	 * updates m_tip there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG.MSG_DELAY_TIMEOUT:
				isUserAudioPlay = true;
				m_tip.setImageResource(R.drawable.review_tip);
				break;
			}
			super.handleMessage(msg);
		}

	};

	protected void onDestroy() {
		super.onDestroy();

		// Unlike RecordActivity, the player is created once in onCreate and released only here, so
		// it survives pause and resume.
		if (mMusicPlay != null) {
			mMusicPlay.releaseMusic();
			mMusicPlay = null;
		}
	}
}

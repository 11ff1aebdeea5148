/*
 * Drives record, play and send for a single poem. onCreate reads the title, position and jishu
 * text from the "param" bundle, loads the poem at that position and wires three buttons around two
 * flags. isRecording tells the record button whether to start or stop, and isRecorded keeps play
 * and send refused until one recording has been completed. The player is rebuilt in onResume and
 * released in onPause, so every button handler relies on onResume having run. Upload progress and
 * results come back to mHandler as messages from QuestionUploader.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.control.VoiceRecorder;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.Poem;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.network.QuestionUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading one Tang poem aloud: the reading is recorded with a running time, can be played back,
 * and is sent as a question of type "poem" whose resource_id is the poem's id. Once it is sent the
 * screen finishes with TangActivity.RESULT_FINISH, which closes the poem list as well.
 */
public class TangrecordActivity extends BaseActivity {

	private Button m_ready;
	private Chronometer m_time;
	private Poem poem;
	private String title;

	private boolean isRecording;
	private boolean isRecorded;

	private VoiceRecorder mVoiceRecorder;
	private MusicPlay mMusicPlay;
	private List<String> voiceNameList;
	private Dialog m_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangrecord);

		Bundle bundle = getIntent().getBundleExtra("param");
		title = bundle.getString("tittle");
		// The list passes its 0-based row, and its rows are getAllPoem in the same order.
		poem = new AppData(this).getAllPoem().get(bundle.getInt("position"));

		((TextView) findViewById(R.id.tangrecord_jishu)).setText(bundle.getString("jishu"));
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.author)).setText(poem.getAuthor());
		((TextView) findViewById(R.id.chinese)).setText(poem.getContent());

		// The recorder writes CSFactory.questionPath + "poem_question_audio.mp3", which the player plays
		// and the question names as its audio.
		mVoiceRecorder = new VoiceRecorder(this, CSFactory.questionPath, "poem");
		// The list holds the one recorded file, so playback always plays that single track.
		voiceNameList = new ArrayList<String>();
		voiceNameList.add("poem_question_audio.mp3");

		m_time = findViewById(R.id.tang_record_time);
		m_ready = findViewById(R.id.tangrecord_ready);
		m_ready.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRecording) {
					// Playback pauses before a new recording starts, because the recorder writes
					// the same file the player reads.
					if (mMusicPlay.mMediaPlayer.isPlaying()) {
						mMusicPlay.pauseMusic();
					}
					// If the recorder cannot start, nothing changes: the flags, the timer and the
					// label stay as they were.
					if (!mVoiceRecorder.startRecord()) return;
					// isRecorded drops to false so that play and send refuse an unfinished file
					// until stop is pressed.
					isRecorded = false;
					// Resetting the base to the current elapsed time makes the chronometer count
					// up from zero.
					m_time.setBase(SystemClock.elapsedRealtime());
					m_time.start();
					m_ready.setText("Stop");
					isRecording = true;
				} else {
					stopRecord();
				}
			}
		});

		findViewById(R.id.tangrecord_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: with no finished recording a toast is shown, a running playback is
				// paused, and otherwise the one file is loaded and played.
				if (!isRecorded) {
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.no_usersvoice), Toast.LENGTH_SHORT).show();
				} else if (mMusicPlay.mMediaPlayer.isPlaying()) {
					mMusicPlay.pauseMusic();
				} else {
					mMusicPlay.setmMusicList(voiceNameList);
					mMusicPlay.playMusic();
				}
			}
		});

		findViewById(R.id.tang_sinout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending asks for confirmation only after a completed recording exists.
				if (!isRecorded) {
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.no_usersvoice), Toast.LENGTH_SHORT).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CSFactory.getCurContext());
				builder.setTitle(getString(R.string.Price));
				builder.setMessage(getString(R.string.It_will_be_answered));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// false gives the non-featured kind, as AppData reads lt_questions rows;
						// question_id is left at its initial value.
						Question question = new Question(false);
						question.type = "poem";
						question.resource_id = String.valueOf(poem.getId());
						question.setQuestion_audio_file("poem_question_audio.mp3");
						question.setQuestion_text_filename("poem_question_text.txt");
						question.setQuestion_text(title);
						// The uploader reports back to mHandler, which shows and hides the
						// progress dialog and closes this screen on success.
						new QuestionUploader(mHandler, question).execute((Void) null);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.create().show();
			}
		});
	}

	/**
	 * Shared by the record button and onPause. It is what marks a recording as usable for play and
	 * send.
	 */
	private void stopRecord() {
		mVoiceRecorder.stopRecord();
		m_time.stop();
		m_ready.setText("Record");
		isRecording = false;
		isRecorded = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume because onPause releases it.
		mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.questionPath);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A recording still running when the screen leaves the foreground is stopped, so it counts
		// as recorded when the screen returns.
		if (isRecording) {
			stopRecord();
		}
		// Released here and recreated in onResume, so the two calls always come in pairs.
		mMusicPlay.releaseMusic();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG.MSG_AsyncTask_PreExecute:
				// The dialog is kept in m_dialog so that PostExecute can dismiss it; the null
				// check covers a PostExecute that arrives with no dialog showing.
				m_dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null,
						getString(R.string.sending_please_wait), true);
				break;
			case MSG.MSG_AsyncTask_PostExecute:
				if (m_dialog != null) {
					m_dialog.dismiss();
					m_dialog = null;
				}
				break;
			case MSG.MSG_UPLOAD_SUCCESSFUL:
				// setResult comes before finish so that the calling screen receives RESULT_FINISH.
				setResult(TangActivity.RESULT_FINISH);
				finish();
				break;
			case 3:
			case MSG.MSG_NETWORK_ERROR:
				Toast.makeText(CSFactory.getCurContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			case MSG.MSG_UPLOAD_FAILED:
				// The server refused the reading: not enough credit.
				Toast.makeText(CSFactory.getCurContext(), "Fail to send question.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}

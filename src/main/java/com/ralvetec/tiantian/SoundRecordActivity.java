/*
 * Records microphone audio into one fixed file on external storage and hands that file to another
 * app for playback. onCreate builds a single MediaRecorder and wires three buttons to it. Start
 * configures and starts the recorder, stop halts and resets it so it can be configured again, and
 * play opens the file in an external viewer. The handlers share the recording flag, the recorder
 * and the file, and onDestroy stops the recorder and then releases it.
 */
package com.ralvetec.tiantian;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class SoundRecordActivity extends Activity {
	private static final String SAMPLE_PREFIX = "recording";
	private static final String SAMPLE_EXTENSION = ".mp3";
	private static final String TAG = "SoundRecordingDemo";
	private MediaRecorder mRecorder;
	/**
	 * True only between a successful start and the next stop; stop() checks it because
	 * MediaRecorder.stop throws IllegalStateException when the recorder was never started.
	 */
	private boolean recording;
	/**
	 * Set once, on the first start, and reused afterwards, so each new recording overwrites the
	 * previous one in the same file.
	 */
	private File mSampleFile;
	private Button start_btn;
	private Button stop_btn;
	private Button play_btn;
	private Chronometer mChronometer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_question_layout);
		init();
		initActions();
	}

	private void init() {
		mRecorder = new MediaRecorder();
		start_btn = findViewById(R.id.start_btn);
		stop_btn = findViewById(R.id.stop_btn);
		play_btn = findViewById(R.id.play_btn);
		mChronometer = findViewById(R.id.voice_record_chronometer);
	}

	private void initActions() {
		start_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startRecording();
				} catch (Exception e) {
					// Failures from prepare or start, such as an IOException for the output file,
					// end up here and are only logged; recording stays false.
					Log.e("Error", e.getMessage(), e);
				}
			}
		});

		stop_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stop();
			}
		});

		play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is nothing to play until a start has created the file.
				if (mSampleFile != null) {
					playMusic(mSampleFile);
				}
			}
		});
	}

	private void startRecording() throws IllegalStateException, IOException {
		// Check that we have SD card.
		if (mSampleFile == null) {
			// The directory and file are created only when external storage is mounted; otherwise
			// the user sees a toast and no recording starts.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sampleDir = Environment.getExternalStorageDirectory();
				try {
					String filePath = sampleDir.getAbsolutePath()
							+ File.separator + "ChineseLearning";
					File dir = new File(filePath);
					if (!dir.exists()) {
						dir.mkdir();
					}
					mSampleFile = new File(filePath + File.separator
							+ "QuestionRecord" + SAMPLE_EXTENSION);
					mSampleFile.createNewFile();
				} catch (Exception e) {
					Log.e("Error", e.getMessage(), e);
					return;
				}
			} else {
				Toast.makeText(this, "No SD Card", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, then prepare before start; calling them out of order throws IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
		mRecorder.prepare();
		mRecorder.start();
		recording = true;
		// The chronometer counts from now, so it shows the elapsed length of this recording.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	/**
	 * Stops only a running recording. The recorder is reset, not released, so start can use it
	 * again; onDestroy releases it.
	 */
	private void stop() {
		if (!recording)
			return;
		recording = false;
		mRecorder.stop();
		mRecorder.reset();
		mChronometer.stop();
	}

	private void playMusic(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Uses a file Uri with the bare "audio" type and leaves the choice of player to whatever
		// handles ACTION_VIEW.
		intent.setDataAndType(Uri.fromFile(f), "audio");
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// stop() does nothing when not recording, so this works even if start was never pressed;
		// release has to come after it.
		stop();
		mRecorder.release();
		super.onDestroy();
	}
}

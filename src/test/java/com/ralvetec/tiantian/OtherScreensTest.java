/*
 * Checks screens outside the tabs by building each from an intent and reading its views: question
 * review and my learnings show stored text and play audio, and the text, picture, camera and
 * recording question screens count input, start the picture sources and let go of the sensor,
 * preview and microphone when closed. Every MediaPlayer the app creates is collected through the
 * shadow's create listener, so playing can ask whether any of them plays a given file. Question
 * and voice files live under CSFactory's paths on the card mounted in setUp.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.CameraActivity;
import com.ralvetec.tiantian.activity.MyLearningsActivity;
import com.ralvetec.tiantian.activity.QuesReviewActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.SearchRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** Question review, my learnings, and the early text, picture and recording question screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * Filled by the create listener; held per test instance so players from other tests are never
	 * seen.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// Set before any screen is built so no player the app creates is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static void write(String path, String text) throws Exception {
		// The question folder may not exist yet on a freshly mounted card.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean playing(String path) {
		for (MediaPlayer p : players) {
			// A player counts only while playing and only when its data source equals the one
			// Robolectric derives from the path.
			if (p.isPlaying() && DataSource.toDataSource(path).equals(shadowOf(p).getDataSource())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void reviewShowsTheQuestionAndMyLearningsPlaysTheRecording() throws Exception {
		Question q = new Question(false);
		q.setCn("详细");
		q.setUser_sentence_file("9_sentence.txt");
		q.setQuestion_text_filename("9_text.txt");
		q.setQuestion_audio_file("9_audio.mp3");
		q.setUser_audio_file("9_user.mp3");
		// The screen reads the sentence and the question text from these files by the names set on
		// the question.
		write(CSFactory.questionPath + "9_sentence.txt", "我说得很详细。");
		write(CSFactory.questionPath + "9_text.txt", "What does it mean?");
		// 2500 ms for the question audio shows on the screen as "2.5s".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.questionPath + "9_audio.mp3"),
				new ShadowMediaPlayer.MediaInfo(2500, 0));
		QuesReviewActivity review = Robolectric.buildActivity(QuesReviewActivity.class,
				new Intent().putExtra("question", q)).setup().get();
		assertEquals("详细", text(review, R.id.review_text1));
		// The line is the word in curly quotes, then 造句：, then the file's sentence.
		assertEquals("“详细” 造句：我说得很详细。", text(review, R.id.review_text2));
		assertEquals("What does it mean?", text(review, R.id.review_text3));
		assertEquals("2.5s", text(review, R.id.review_time));
		review.findViewById(R.id.review_play).performClick();
		assertTrue(playing(CSFactory.questionPath + "9_audio.mp3"));

		SearchRecord record = new SearchRecord();
		record.setChinese("喝茶");
		record.setUser_audio("tea.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.voicePath + "tea.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The sentence MyLearningsActivity shows comes from this preference, not from the record.
		review.getSharedPreferences("SETTING_SENTENCE", 0).edit().putString("SENTENCE", "我喜欢喝茶。").commit();
		MyLearningsActivity mine = Robolectric.buildActivity(MyLearningsActivity.class,
				new Intent().putExtra("mylearnings_searchRecord", record)).setup().get();
		assertEquals("喝茶", text(mine, R.id.mylearnings_practice));
		assertEquals("我喜欢喝茶。", text(mine, R.id.mylearnings_sentence));
		mine.findViewById(R.id.mylearnings_play).performClick();
		assertTrue(playing(CSFactory.voicePath + "tea.mp3"));
	}

	@Test
	public void questionScreensCountTextOfferPicturesAndRecord() throws Exception {
		TextQuestionActivity textQ = Robolectric.buildActivity(TextQuestionActivity.class).setup().get();
		((EditText) textQ.findViewById(R.id.text_content)).setText("你好");
		// Characters are counted, not bytes: two Chinese characters give 2 of 140.
		assertEquals("2/140", text(textQ, R.id.text_limit));

		PictureQuestionActivity pictureQ = Robolectric.buildActivity(PictureQuestionActivity.class).setup().get();
		((EditText) pictureQ.findViewById(R.id.explication_text2)).setText("茶杯");
		assertEquals("2/20", text(pictureQ, R.id.explication_text_limit2));
		((EditText) pictureQ.findViewById(R.id.explication_text2)).getText().replace(0, 2, "杯");
		// An edit that shrinks the text updates the count too, from 2 to 1.
		assertEquals("1/20", text(pictureQ, R.id.explication_text_limit2));
		pictureQ.findViewById(R.id.pictures_add1).performClick();
		// Checking radio id 2 leads to FileList; the next dialog is confirmed as it opens and
		// leads to the camera.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) shadowOf(dialog).getView()).check(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FileList.class.getName(),
				shadowOf(pictureQ).getNextStartedActivity().getComponent().getClassName());
		pictureQ.findViewById(R.id.pictures_add2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The camera is given the second picture's path as the output2 extra.
		Intent camera = shadowOf(pictureQ).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(CSFactory.questionPath + "picture_question_picture2.jpg",
				((Uri) camera.getParcelableExtra("output2")).getPath());
		// The camera screen follows the orientation sensor while shown; back closes it, and it
		// lets go of the sensor and its preview.
		SensorManager sensors = (SensorManager) pictureQ.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor has to exist before the camera screen starts, or there is nothing
		// for it to register on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<CameraActivity> shot = Robolectric.buildActivity(CameraActivity.class, camera).setup();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		back(shot.get());
		assertTrue(shot.get().isFinishing());
		shot.pause().stop().destroy();
		// After destroy the screen holds no sensor listener and its static preview is cleared.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertNull(CameraActivity.preview);

		ActivityController<SoundRecordActivity> recording = Robolectric.buildActivity(SoundRecordActivity.class).setup();
		SoundRecordActivity sound = recording.get();
		sound.findViewById(R.id.start_btn).performClick();
		sound.findViewById(R.id.stop_btn).performClick();
		sound.findViewById(R.id.play_btn).performClick();
		// Play hands the recording to another screen through an intent with the file's path and
		// the type audio.
		Intent play = shadowOf(sound).getNextStartedActivity();
		assertNotNull(play);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ChineseLearning/QuestionRecord.mp3").getPath(),
				play.getData().getPath());
		assertEquals("audio", play.getType());
		// Back in the middle of a second recording lets go of the microphone.
		sound.findViewById(R.id.start_btn).performClick();
		back(sound);
		recording.pause().stop().destroy();
		// mRecorder is private, so it is read by reflection to check the recorder itself was
		// released.
		Field recorder = SoundRecordActivity.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) recorder.get(sound)).getState());
	}

	private static void back(android.app.Activity screen) {
		// Both down and up are sent, as a key press does, since back may be handled on either
		// event.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}

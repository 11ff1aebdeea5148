/*
 * Drives the feedback screen opened from the home screen's feedback button. The first test goes
 * through the whole form in order: it waits for the feedback id from the server, types and counts
 * text, saves it to a file and clears it, and adds two pictures through the chooser. It then
 * records and plays a clip in RecordActivity, passes that result back, declines the back prompt,
 * and submits. The second test routes HTTP through a proxy port where nothing listens, so creating
 * the feedback fails; it checks the toast, that the screen finishes and that every dialog closes.
 * setUp resets the static picture flag and tearDown clears the proxy properties.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.FeedbackActivity;
import com.ralvetec.tiantian.activity.MainActivity;
import com.ralvetec.tiantian.activity.RecordActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Feedback from the home screen: its id from the stub, text, a picture, a recording and submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
		// pictureFlag is a static field, so it is reset to keep a picture state from one test out
		// of the next.
		ConstStrings.pictureFlag = "";
	}

	@After
	public void tearDown() {
		// System properties last for the whole JVM, so the unreachable proxy would otherwise break
		// every later test's requests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The home screen's feedback button and the screen it opens. */
	private static ActivityController<FeedbackActivity> openFeedback() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_feedback).performClick();
		// The feedback screen is built from the intent the home button actually started, so it
		// receives whatever extras that button adds.
		return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private static void tap(GridView cells, int position) {
		// The child index is used as the position because every cell of this small grid is on
		// screen; the position also serves as the id.
		cells.performItemClick(cells.getChildAt(position), position, position);
	}

	/** The picture cell's image chooser, answered with a picture written where it asks. */
	private static void pickPicture(FeedbackActivity screen, GridView cells) throws Exception {
		// Cell 1 is the picture cell, and tapping it starts a chooser for a result.
		tap(cells, 1);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The chooser wraps the real pick intent in EXTRA_INTENT, and that intent's "output" extra
		// is the file Uri the app reads back after the result.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// An 8 by 8 green bitmap saved as JPEG gives a real, decodable picture at the path the app
		// asked for.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(((Uri) pick.getParcelableExtra("output")).getPath());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result intent is empty because the app reads the file it named, not data from the
		// result.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void feedbackCountsSavesClearsTakesAPictureAndARecordingAndIsSubmitted() throws Exception {
		ActivityController<FeedbackActivity> controller = openFeedback();
		FeedbackActivity screen = controller.get();
		TestSupport.waitForDialogToClose();
		// The id only exists after the server's create call returns, which is why the dialog is
		// awaited first.
		int id = screen.getFeedbackID();
		assertTrue(id > 0);
		GridView cells = (GridView) screen.findViewById(R.id.quetion_main_btnbar);
		EditText text = (EditText) screen.findViewById(R.id.question_main_editText);
		// Cell 3 is the counter: it shows how many of 140 characters remain.
		TextView counter = (TextView) cells.getChildAt(3);

		text.setText("老师好，the lessons help");
		text.setSelection(text.length());
		// The typed text is 20 UTF-16 characters, four Chinese ones and sixteen Latin ones, so the
		// counter shows 140 - 20 = 120.
		assertEquals(String.valueOf(140 - text.length()), counter.getText().toString());
		// Cell 0 saves the text as <id>_feedback_text.txt; it is read back as UTF-8 so the Chinese
		// characters compare equal.
		tap(cells, 0);
		File saved = new File(CSFactory.feedbackPath + id + "_feedback_text.txt");
		assertEquals("老师好，the lessons help", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// Tapping the counter asks whether to clear; the positive button confirms, and idling runs
		// the work it posts.
		tap(cells, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.defaultText), text.getText().toString());
		// 136 follows the same rule, 140 minus the length of the default text.
		assertEquals("136", counter.getText().toString());

		ImageView image = (ImageView) screen.findViewById(R.id.question_main_image1);
		pickPicture(screen, cells);
		assertNotNull(image.getDrawable());
		// Deleting the first picture frees image1 again, so the next pick fills image1 and the one
		// after fills image2.
		TestSupport.viewAndDeletePicture(screen, image);
		pickPicture(screen, cells);
		pickPicture(screen, cells); // the second picture, sent to its own task
		assertNotNull(((ImageView) screen.findViewById(R.id.question_main_image2)).getDrawable());

		tap(cells, 2);
		Intent recordIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		String clip = CSFactory.feedbackPath + id + "_feedback_audio.mp3";
		// Robolectric's media player needs media info for a path before it can play it: a 300 ms
		// duration and no preparation delay, which is why the progress bar's maximum is 300.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(300, 0));
		// The feedback screen is paused while the record screen is in front and resumed after the
		// result, as on a device.
		controller.pause();
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, recordIntent).setup().get();
		View center = record.findViewById(R.id.record_centerbtn);
		// The first click starts recording and the second stops it, which writes the clip; the
		// third click plays it.
		center.performClick();
		center.performClick();
		assertTrue(new File(clip).exists());
		center.performClick();
		final ProgressBar progress = (ProgressBar) record.findViewById(R.id.record_progress);
		assertEquals(300, progress.getMax());
		// Playback ends after the 300 ms clip, when the progress bar is hidden.
		TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		record.findViewById(R.id.record_rightbtn).performClick();
		// The record screen's result is delivered to the feedback screen by hand, as Robolectric
		// does not pass it on.
		shadowOf(screen).receiveResult(recordIntent, shadowOf(record).getResultCode(),
				shadowOf(record).getResultIntent());
		controller.resume();
		// An attached recording is marked by the addAudio string at the end of the text.
		assertTrue(text.getText().toString().endsWith(screen.getString(R.string.addAudio)));

		screen.findViewById(R.id.question_main_back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save or not?", shadowOf(ask).getMessage().toString());
		// The negative answer to the save prompt leaves the screen open, so the form can still be
		// submitted.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.question_main_submit).performClick();
		TestSupport.waitFor(() -> screen.isFinishing());
		// A successful submit finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void withNoAnswerFromTheStubTheScreenSaysSoAndCloses() throws Exception {
		// The app's requests go through a proxy address where nothing listens, as with no network.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

		FeedbackActivity screen = openFeedback().get();

		TestSupport.waitFor(() -> screen.isFinishing());
		// The screen finishes on its own after the failed create and says so in a toast.
		assertEquals("Create Feedback Failed!", ShadowToast.getTextOfLatestToast());
		// each of the three requests' "creating" dialogs is closed
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}
}

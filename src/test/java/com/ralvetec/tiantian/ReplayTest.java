/*
 * Opens lesson replays from the Featured tab after signing in, optionally writing the teacher's
 * script file first, then waits for the ScriptTxtAnalyse thread that plays the script to end
 * before reading the screen. open finds that thread by comparing the live ScriptTxtAnalyse threads
 * before and after setup, and keeps it in script for waitForScriptEnd and the pause and exit
 * tests. Drawing is checked by rendering views into bitmaps, which needs native graphics, and
 * animated views by computing where their animation ends. tearDown destroys every opened screen
 * and deletes the written scripts so neither carries into the next test.
 */
package com.ralvetec.tiantian;

import static com.ralvetec.tiantian.FeaturedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelio.android.studychinese.BorderTextView;
import com.calvelio.android.studychinese.ScriptTxtAnalyse;
import com.calvelio.android.studychinese.element.PenView;
import com.calvelio.android.studychinese.element.ShapeView;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.StudyChinese;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Lesson replay: StudyChinese opened from the Featured tab replays a teacher's script over the
 * stub's question files. Rows: 0 is 1006, 1 is 1005 (version 1, picture), 2 is 1004 (version 2,
 * picture), 3 is 1003 (version 2, no picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayTest {
	/**
	 * Every opened replay, so tearDown can end each one's lifecycle.
	 */
	private final List<ActivityController<StudyChinese>> screens = new ArrayList<>();
	private final List<File> scripts = new ArrayList<>();
	/**
	 * Copy-on-write because a player can be added while a test loops over the list.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
	private MainTabActivity tabs;
	private Thread script; // the script thread of the replay opened last, null if it ended at once

	@Before
	public void setUp() throws Exception {
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every test signs in once, so tab0 holds the Featured list that open clicks.
		tabs = LoginTest.signIn("lily", "lily123");
	}

	@After
	public void tearDown() {
		for (ActivityController<StudyChinese> screen : screens) {
			screen.pause().stop().destroy();
		}
		for (File file : scripts) {
			file.delete(); // the next download fetches the stub's script again
		}
	}

	/** Clicks a Featured row, the teacher's script given (or the stub's when null), and opens the replay it starts. */
	private StudyChinese open(int row, int gid, String lines) throws Exception {
		if (lines != null) {
			// Written under the name this gid's replay reads, so the given lines are played
			// instead of the stub's.
			File file = new File(CSFactory.questionPath + gid + "_answer_actions.txt");
			FileOutputStream out = new FileOutputStream(file);
			out.write(lines.getBytes("UTF-8"));
			out.close();
			scripts.add(file);
		}
		// Durations for both audio files: 60 s for the answer, shown in the menu as 01:00, and 2 s
		// for the question.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.questionPath + gid + "_answer_audio.mp3"),
				new MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.questionPath + gid + "_question_audio.mp3"),
				new MediaInfo(2000, 0));
		ListView list = (ListView) tabs.getLocalActivityManager().getActivity("tab0").findViewById(R.id.featured_listview);
		row(list, row).performClick();
		// The row's click starts StudyChinese, and waitForStarted returns that intent.
		Intent intent = TestSupport.waitForStarted(tabs);
		// Threads alive before setup are removed from those alive after, leaving the one this
		// screen started.
		Set<Thread> before = scriptThreads();
		ActivityController<StudyChinese> screen = Robolectric.buildActivity(StudyChinese.class, intent).setup();
		screens.add(screen);
		Set<Thread> started = scriptThreads();
		started.removeAll(before);
		// Null when the script ended during setup, which waitForScriptEnd treats as already done.
		script = started.isEmpty() ? null : started.iterator().next();
		return screen.get();
	}

	/** Waits until the replay's script thread has read its last line and the screen has shown what it posted. */
	private void waitForScriptEnd() throws Exception {
		TestSupport.waitFor(() -> script == null || !script.isAlive());
		// Messages the thread posted are run so their effects are on screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Set<Thread> scriptThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ScriptTxtAnalyse && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	private static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int pixel(View canvas, int x, int y) {
		// Drawn into a fresh bitmap of the view's own size, so x and y are in the view's
		// coordinates.
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** Where a view's running translation leaves it along x. */
	private static float endX(View view) {
		Animation animation = view.getAnimation();
		// The first getTransformation fixes the start time at now; the second, 100 s later, is
		// past the animation's end, so the matrix holds the final state.
		animation.initialize(0, 0, 0, 0);
		Transformation t = new Transformation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		animation.getTransformation(now, t);
		animation.getTransformation(now + 100000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void versionOneDrawsWithTheChosenToolsUndoesSwitchesTabAndTypes() throws Exception {
		// The script draws a line and a rounded rectangle, undoes the rectangle, switches to
		// picture1 and opens its description, places a word box, then types ni and deletes once.
		StudyChinese screen = open(0, 1006, "0 SelectColor lan\n0 selectTool pencil2\n0 PointBegin 100 131\n"
				+ "0 PointEnd 200 131\n0 selectRectangle round\n0 PointBegin 300 231\n0 PointEnd 400 331\n"
				+ "1 Delay 1\n1 SelectButton BTN_UNDO\n1 SwitchTab picture1\n1 Description open\n"
				+ "1 SelectButton BTN_WORD\n1 PointBegin 100 100\n1 PointEnd 200 100\n"
				+ "2 Delay 1\n2 TextSelect 100 100\n2 TextInput ni\n2 TextDel\n");
		waitForScriptEnd();

		assertEquals(R.drawable.colorbtnblue, image(screen, R.id.colorbtn));
		ViewGroup canvas1 = (ViewGroup) screen.findViewById(R.id.tabCanvas1);
		// Undo hides the rectangle but keeps it as a child, so the count stays 2.
		assertEquals(2, canvas1.getChildCount());
		assertTrue(canvas1.getChildAt(0) instanceof PenView);
		assertEquals(Color.BLUE, pixel(canvas1, 150, 100)); // y 131 less the 31 pixel toolbar
		assertTrue(canvas1.getChildAt(1) instanceof ShapeView);
		assertEquals(View.INVISIBLE, canvas1.getChildAt(1).getVisibility()); // undone

		// Switching to picture1 shows tabContent3 and the tab3 picture.
		assertEquals(R.drawable.tab3, image(screen, R.id.tab));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tabContent1).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tabContent3).getVisibility());
		// The description bar's animation ends at x -30.
		assertEquals(-30f, endX(screen.findViewById(R.id.descBar1)), 0.01);
		BorderTextView box = (BorderTextView) ((ViewGroup) screen.findViewById(R.id.tabCanvas3)).getChildAt(0);
		// After ni and one delete the box holds " n", placed at the PointBegin x of 100, with the
		// cursor ending at 200.
		assertEquals(" n", box.getText().toString());
		assertEquals(100, box.getLeft());
		assertEquals(200f, endX(screen.findViewById(R.id.cursor)), 0.01);
	}

	@Test
	public void aPausedScriptGoesOnWhenResumedAndDeletesPastTheTextStopAtEmpty() throws Exception {
		StudyChinese screen = open(0, 1006, "0 SelectButton BTN_WORD\n0 PointBegin 100 100\n0 PointEnd 200 100\n"
				+ "1 Delay 1\n1 TextSelect 100 100\n1 TextInput n\n2 Delay 1\n2 TextDel\n2 TextDel\n2 TextDel\n");
		((ScriptTxtAnalyse) script).playPause();
		// The resume waits until the thread is seen WAITING, so it cannot come before the pause
		// takes hold.
		TestSupport.waitFor(() -> script.getState() == Thread.State.WAITING);
		((ScriptTxtAnalyse) script).playResume();
		waitForScriptEnd();

		BorderTextView box = (BorderTextView) ((ViewGroup) screen.findViewById(R.id.tabCanvas1)).getChildAt(0);
		// Three deletes after one typed character leave an empty box instead of failing.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void versionTwoShowsThePanelForThePictureAndPlaysTheQuestionAudio() throws Exception {
		// Version 2 without a picture uses the tabTextAudio panel and hides the tab bar; AudioPlay
		// 1000 starts the question audio at 1000 ms.
		StudyChinese text = open(3, 1003, "0 Version 2\n0 AudioPrepare 2000\n0 AudioPlay 1000\n0 TextInput hao\n");
		waitForScriptEnd();

		assertEquals(View.VISIBLE, text.findViewById(R.id.tabTextAudio).getVisibility());
		assertEquals(View.INVISIBLE, text.findViewById(R.id.tabTextAudioPic).getVisibility());
		assertEquals(View.INVISIBLE, text.findViewById(R.id.tab).getVisibility());
		// The user's text comes from the stub's question files, the teacher's from TextInput.
		assertEquals("床前明月光", ((TextView) text.findViewById(R.id.userText)).getText().toString());
		assertEquals("hao", ((TextView) text.findViewById(R.id.teacherText)).getText().toString());
		assertEquals(R.drawable.recordsound_pause, image(text, R.id.recordsound_paly1));
		assertEquals(113, text.findViewById(R.id.recordsound_progress1).getLayoutParams().width); // half of 227
		assertEquals(203, ((AbsoluteLayout.LayoutParams) text.findViewById(R.id.recordsound_scroll1).getLayoutParams()).x);
		boolean playing = false;
		for (MediaPlayer player : players) {
			if (DataSource.toDataSource(CSFactory.questionPath + "1003_question_audio.mp3").equals(shadowOf(player).getDataSource())
					&& player.isPlaying() && player.getCurrentPosition() == 1000) {
				playing = true;
			}
		}
		assertTrue("the question audio plays from 1000 ms", playing);

		StudyChinese picture = open(2, 1004, null); // the stub's script: a pencil2 stroke 10,10 40,40 50,50
		waitForScriptEnd();

		assertEquals(View.VISIBLE, picture.findViewById(R.id.tabTextAudioPic).getVisibility());
		assertEquals(View.INVISIBLE, picture.findViewById(R.id.tabTextAudio).getVisibility());
		assertTrue(((ImageView) picture.findViewById(R.id.image3)).getDrawable() != null);
		View canvas5 = picture.findViewById(R.id.tabCanvas5);
		// 25,25 lies on the first segment, from 10,10 to 40,40.
		assertEquals(Color.RED, pixel(canvas5, 25, 25));
		assertEquals(Color.RED, pixel(canvas5, 45, 45)); // the PointEnd segment
	}

	@Test
	public void aTouchShowsTheTimeAndExitStopsTheScriptAndTheAudio() throws Exception {
		// The 4 s Delay keeps the thread alive while the test touches the screen and exits.
		StudyChinese screen = open(1, 1005, "0 SelectColor lan\n4 Delay 4\n4 SelectColor hei\n4 SelectColor huang\n");
		TestSupport.waitFor(() -> image(screen, R.id.colorbtn) == R.drawable.colorbtnblue);

		// A touch shows the playback time over the answer's length in the first menu item.
		screen.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 100, 100, 0));
		Menu menu = shadowOf(screen).getOptionsMenu();
		// Before playback has a position, the title reads 0/60, seconds over the 60 s answer.
		assertEquals("0/60", menu.getItem(0).getTitle().toString());
		// It then switches to mm:ss form; 1 to 3 s allows for timing.
		TestSupport.waitFor(() -> menu.getItem(0).getTitle().toString().matches("00:0[1-3]/01:00"));
		assertTrue(script.isAlive()); // in its Delay
		// Exit is taken through the options menu item.
		menu.performIdentifierAction(R.id.exit, 0);

		assertTrue(screen.isFinishing());
		// join waits at most 8 s; the thread has to end during its Delay rather than finish the
		// script.
		script.join(8000);
		assertFalse("the script thread ends", script.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		// The colour commands after the Delay must never be applied.
		assertNotEquals(R.drawable.colorbtnyellow, image(screen, R.id.colorbtn));
		String answerAudio = CSFactory.questionPath + "1005_answer_audio.mp3";
		int released = 0;
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = shadowOf(player);
			if (DataSource.toDataSource(answerAudio).equals(shadow.getDataSource())) {
				assertNotEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
				released += shadow.getState() == ShadowMediaPlayer.State.END ? 1 : 0;
			}
		}
		// Exactly one player on the answer audio is released, and none is left started.
		assertEquals(1, released);
	}
}

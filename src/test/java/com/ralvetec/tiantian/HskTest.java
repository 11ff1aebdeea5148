/*
 * Drives the HSK screens under Robolectric. A fresh user is registered and signed in, then the
 * Resources tab or a practice intent opens the screens, and helpers read the grid, the lettered
 * word list and the character cells back as strings and drawable ids. The Microphone source
 * installed in setUp feeds every AudioRecord a steady tone, so recordings carry real samples for
 * grading and playback. Recording, playback and progress run on their own threads, so tests poll
 * with TestSupport.waitFor or waitForEnd rather than asserting at once.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.HSKActivity;
import com.ralvetec.tiantian.activity.HSKMainActivity;
import com.ralvetec.tiantian.activity.HSKRescordActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.control.BCTRecordListAdapter1;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.CharacterView;
import com.ralvetec.tiantian.control.SaudioRecorder;
import com.ralvetec.tiantian.control.SaudioTracker;
import com.ralvetec.tiantian.data.HSKBean;
import com.ralvetec.tiantian.data.User;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** HSK words: the grid, a block's word list, and practising a word (listen, record, grade, replay). */
@RunWith(RobolectricTestRunner.class)
public class HskTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// Sign-in fills this shared static, and the recording's file name is built from its uid,
		// so each test starts from an empty User rather than the previous test's.
		CSFactory.loginedUser = new User();
		// Installed before any screen starts so every AudioRecord the app opens reads the tone; a
		// test that needs another source replaces it.
		ShadowAudioRecord.setSource(new Microphone());
	}

	@After
	public void tearDown() {
		// The source is static Robolectric state, so it is cleared to keep it from reaching the
		// next test class.
		ShadowAudioRecord.clearSource();
	}

	/** A microphone that hears a 440 Hz tone: each read takes as long as its samples last. */
	public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Sample counter kept across reads so the wave continues without a jump from one buffer to
		 * the next.
		 */
		private int n;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			// Example: a 3200-byte read sleeps 100 ms, so recording takes about as long as the
			// audio it yields.
			SystemClock.sleep(size / 32); // 16 kHz, 2 bytes a sample
			// Writes 16-bit little-endian samples; the i + 1 bound leaves a trailing odd byte
			// untouched, so a sample never runs past the requested range.
			for (int i = offset; i + 1 < offset + size; i += 2, n++) {
				short s = (short) (4000 * Math.sin(2 * Math.PI * 440 * n / 16000));
				data[i] = (byte) s;
				data[i + 1] = (byte) (s >> 8);
			}
			// Always reports the full size as read, so the recorder never sees a short or failed
			// read.
			return size;
		}
	}

	/** Signs a new user in, opens the Resources tab and taps its row (2 HSK, 3 BCT). */
	public static Intent openFromResources(int row) throws Exception {
		String name = TestSupport.uniqueName("hb");
		TestSupport.register(name, "pw");
		MainTabActivity tabs = LoginTest.signIn(name, "pw");
		((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(2).performClick();
		TestSupport.waitForDialogToClose();
		Activity resources = tabs.getLocalActivityManager().getActivity("tab2");
		ListView list = (ListView) resources.findViewById(R.id.resoure_listView);
		// The click goes to the row's footer_relative view, so the row is built from the adapter
		// and that view is clicked directly.
		list.getAdapter().getView(row, null, list).findViewById(R.id.footer_relative).performClick();
		// The intent the row's click started is returned for the caller to build the next screen
		// with.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps a list row as a finger does, so a row the adapter disables takes no click. */
	public static void tap(ListView list, int position) {
		// Runs pending layout first so the list has child views with real positions to hit.
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are indexed from the first visible row, not from adapter position 0.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the row's centre, 50 ms apart, pass through the list's own touch
		// handling, which is what honours a disabled header row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list performs the click from a message it posts after the up event, so the looper is
		// advanced to deliver it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The list's rows: a header's letter or a word row's Chinese, joined by spaces. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A header row is itself the TextView; a word row holds its Chinese in
			// contentItem_text1.
			TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.contentItem_text1));
			// Example: a header A followed by the row 爱 gives "A 爱".
			out.append(i == 0 ? "" : " ").append(text.getText());
		}
		return out.toString();
	}

	/** The visible character cells of the practice list, in order. */
	public static List<CharacterView> cells(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.bctrecord_content_list);
		List<CharacterView> cells = new ArrayList<CharacterView>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter and searched, so rows not laid out on
			// screen are included too.
			collect(list.getAdapter().getView(i, null, list), cells);
		}
		return cells;
	}

	private static void collect(View view, List<CharacterView> cells) {
		if (view instanceof CharacterView) {
			// Hidden cells and cells with no character are skipped, so the padding cells in a row
			// never count.
			if (view.getVisibility() == View.VISIBLE && text(view, 1).length() > 0) {
				cells.add((CharacterView) view);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}

	/** A cell's child: 0 the pinyin, 1 the character. */
	public static String text(View cell, int child) {
		// Child 0 is the pinyin TextView, child 1 the character TextView and child 2 the tone
		// ImageView read by tone.
		return ((TextView) ((ViewGroup) cell).getChildAt(child)).getText().toString();
	}

	/** The characters (or pinyin, child 0) the practice list shows. */
	public static String shown(Activity screen, int child) {
		StringBuilder out = new StringBuilder();
		for (CharacterView cell : cells(screen)) {
			// Characters join with no gap and pinyin with spaces: 中国 gives "中国" for child 1 and
			// "zhōng guó" for child 0.
			out.append(out.length() == 0 || child == 1 ? "" : " ").append(text(cell, child));
		}
		return out.toString();
	}

	/** The drawable id of a cell's tone picture, or 0. */
	public static int tone(CharacterView cell) {
		Drawable d = ((ImageView) cell.getChildAt(2)).getBackground();
		// A cell with no background has not been graded.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The class of a practice screen's progress thread. */
	public static Class<?> progress(Class<?> screen) throws Exception {
		// Looks up the nested class by its binary name, screen name plus $DelayThread, so
		// waitForEnd can wait on a class the test cannot name.
		return Class.forName(screen.getName() + "$DelayThread");
	}

	/** The drawable id an image button shows. */
	public static int image(View button) {
		return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
	}

	/** The intent as another screen receives it: written to a parcel and read back. */
	public static Intent sent(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// Without the app's class loader, the HSKBean extras could not be unmarshalled from the
		// parcel.
		received.setExtrasClassLoader(HSKBean.class.getClassLoader());
		return received;
	}

	/** Waits, without running the main looper (so no message can stop it), until no thread of type is left. */
	public static void waitForEnd(Class<?> type) throws Exception {
		// One 15-second deadline covers all matching threads together, not each one.
		long end = System.currentTimeMillis() + 15000;
		// Only threads alive at this moment are checked; a thread started later is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			while (type.isInstance(t) && t.isAlive()) {
				assertTrue(type.getSimpleName() + " still runs", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}

	private static HSKRescordActivity practise(ActivityController<HSKRescordActivity> controller) throws Exception {
		// setup runs create, start and resume; the wait lets the dialog the screen opens close
		// before its views are read.
		HSKRescordActivity screen = controller.setup().get();
		TestSupport.waitForDialogToClose();
		return screen;
	}

	private static ActivityController<HSKRescordActivity> word(String cn) throws Exception {
		String name = TestSupport.uniqueName("hw");
		TestSupport.register(name, "pw");
		LoginTest.signIn(name, "pw");
		// The controller is returned unstarted so a test can drive pause, stop and destroy itself;
		// the cn extra picks the word.
		return Robolectric.buildActivity(HSKRescordActivity.class, new Intent().putExtra("cn", cn));
	}

	@Test
	public void theFourTabsLoadTheirWordsIntoCellsLabelledByRange() throws Exception {
		// Row 2 of Resources is the HSK entry.
		Intent next = openFromResources(2);
		assertEquals(HSKActivity.class.getName(), next.getComponent().getClassName());
		HSKActivity hsk = Robolectric.buildActivity(HSKActivity.class, next).setup().get();
		TestSupport.waitForDialogToClose();
		GridView grid = (GridView) hsk.findViewById(R.id.hsk_navigator_gridview);
		int[] tabs = { R.id.hsk_navigator_jia, R.id.hsk_navigator_yi, R.id.hsk_navigator_bing, R.id.hsk_navigator_ding };
		// Grid cell counts for the four tabs in order; each cell stands for 250 words.
		int[] cellCounts = { 5, 9, 9, 14 };
		String[] words = { "你好 谢谢 中国 学习 老师 朋友 喝茶 爱 爸爸", "安静 比赛 打算 感谢 旅行", "包含 采取 发挥 合理 迅速",
				"案件 颁布 侧面 繁荣 遵守" };

		for (int i = 0; i < tabs.length; i++) {
			hsk.findViewById(tabs[i]).performClick();
			TestSupport.waitForDialogToClose();
			assertEquals(cellCounts[i], grid.getAdapter().getCount());
			// The label follows from the count: with 9 cells the last reads "2001-2250", with 5
			// cells "1001-1250".
			ViewGroup last = (ViewGroup) grid.getAdapter().getView(cellCounts[i] - 1, null, grid);
			assertEquals((cellCounts[i] - 1) * 250 + 1 + "-" + cellCounts[i] * 250,
					((TextView) last.getChildAt(1)).getText().toString());
			ViewGroup first = (ViewGroup) grid.getAdapter().getView(0, null, grid);
			assertEquals("1-250", ((TextView) first.getChildAt(1)).getText().toString());
			assertEquals(R.drawable.bct_image, shadowOf(((ImageView) first.getChildAt(0)).getDrawable()).getCreatedFromResId());
			first.performClick();
			Intent list = shadowOf(hsk).getNextStartedActivity();
			assertEquals(HSKMainActivity.class.getName(), list.getComponent().getClassName());
			StringBuilder cn = new StringBuilder();
			// Only the first cell's word list is checked, its Chinese joined by spaces against the
			// tab's entry in words.
			for (HSKBean bean : list.<HSKBean>getParcelableArrayListExtra("HSKBean")) {
				cn.append(cn.length() == 0 ? "" : " ").append(bean.getCn());
			}
			assertEquals(words[i], cn.toString());
			HSKBean given = list.<HSKBean>getParcelableArrayListExtra("HSKBean").get(0);
			// The bean goes through a parcel as another screen would receive it, and category and
			// audio id must survive the trip.
			HSKBean sent = sent(list).<HSKBean>getParcelableArrayListExtra("HSKBean").get(0);
			assertEquals(given.getCategory(), sent.getCategory());
			assertEquals(given.getAudio_id(), sent.getAudio_id());
		}
	}

	@Test
	public void aBlocksWordsStandUnderTheirLettersAndAWordOpensItsPractice() throws Exception {
		Intent next = openFromResources(2);
		HSKActivity hsk = Robolectric.buildActivity(HSKActivity.class, next).setup().get();
		TestSupport.waitForDialogToClose();
		GridView grid = (GridView) hsk.findViewById(R.id.hsk_navigator_gridview);
		grid.getAdapter().getView(0, null, grid).performClick();
		HSKMainActivity main = Robolectric.buildActivity(HSKMainActivity.class, shadowOf(hsk).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) main.findViewById(R.id.bct_listView);

		// Each letter appears once as a header before its words, as X before both 谢谢 and 学习.
		assertEquals("A 爱 B 爸爸 H 喝茶 L 老师 N 你好 P 朋友 X 谢谢 学习 Z 中国", rows(list));
		// Row 0 is the A header, which takes no click, so nothing starts.
		tap(list, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		tap(list, 1);
		Intent practice = shadowOf(main).getNextStartedActivity();
		assertEquals(HSKRescordActivity.class.getName(), practice.getComponent().getClassName());
		// Row 1 is 爱, the first word, and its Chinese reaches the practice screen as the cn extra.
		assertEquals("爱", practice.getStringExtra("cn"));

		// The second grid cell opens a list with no rows at all.
		grid.getAdapter().getView(1, null, grid).performClick();
		HSKMainActivity empty = Robolectric.buildActivity(HSKMainActivity.class, shadowOf(hsk).getNextStartedActivity())
				.setup().get();
		assertEquals(0, ((ListView) empty.findViewById(R.id.bct_listView)).getAdapter().getCount());
	}

	@Test
	public void aWordShowsItsPinyinTranslatesAndPlaysTheTeachersAudio() throws Exception {
		HSKRescordActivity screen = practise(word("中国"));

		assertEquals("中国", shown(screen, 1));
		assertEquals("zhōng guó", shown(screen, 0));
		// The English panel starts hidden and each tap on translate toggles it between VISIBLE and
		// GONE.
		View english = screen.findViewById(R.id.bctrecord_srollview);
		screen.findViewById(R.id.bctrecord_translate).performClick();
		assertEquals(View.VISIBLE, english.getVisibility());
		assertEquals("China", ((TextView) screen.findViewById(R.id.bctrecord_engnish)).getText().toString());
		screen.findViewById(R.id.bctrecord_translate).performClick();
		assertEquals(View.GONE, english.getVisibility());

		File teacher = new File(CSFactory.voicePath + "HSK/3.mp3");
		// The teacher's audio for this word has to be on the mounted card with content.
		assertTrue(teacher.length() > 0);
		// A 700 ms duration for that file makes the progress bar's max 700, so the bar is sized
		// from the player's duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(teacher.getPath()), new ShadowMediaPlayer.MediaInfo(700, 0));
		screen.findViewById(R.id.bctrecord_play).performClick();
		android.widget.ProgressBar progress = (android.widget.ProgressBar) screen.findViewById(R.id.bctrecord_progress);
		assertEquals(700, progress.getMax());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bctrecord_center).getVisibility());
		// The centre panel hides once the 700 ms of playback have run out.
		TestSupport.waitFor(() -> screen.findViewById(R.id.bctrecord_center).getVisibility() == View.GONE);
	}

	@Test
	public void aRecordingIsGradedPerSyllableAndPlaysBackUntilTheScreenStops() throws Exception {
		ActivityController<HSKRescordActivity> controller = word("中国");
		HSKRescordActivity screen = practise(controller);

		screen.findViewById(R.id.bctrecord_voice).performClick();
		// Grading finishes on another thread; it is done once the second cell, the last syllable,
		// has a tone picture.
		TestSupport.waitFor(() -> tone(cells(screen).get(1)) != 0);

		List<CharacterView> cells = cells(screen);
		// Each syllable gets its own tone drawable, so the two cells are graded separately.
		assertEquals(R.drawable.tone_1_1, tone(cells.get(0)));
		assertEquals(R.drawable.tone_2_2, tone(cells.get(1)));
		assertNotEquals(Color.RED, ((TextView) cells.get(0).getChildAt(0)).getCurrentTextColor());
		File wav = new File(CSFactory.voicePath + "hsk_3_" + CSFactory.loginedUser.getUid() + ".wav");
		// The recording shares the 3 of the teacher's HSK/3.mp3 and adds the user's uid; more than
		// 16000 bytes shows samples were written.
		assertTrue(wav.length() > 16000);

		List<byte[]> played = new ArrayList<byte[]>();
		// Playback goes through AudioTrack, so each buffer written is captured to check it carries
		// sound.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
		ShadowAudioTrack.addAudioDataListener(listener);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		screen.findViewById(R.id.bctrecord_myplay).performClick();
		TestSupport.waitFor(() -> played.size() > 2);
		ShadowAudioTrack.removeAudioDataListener(listener);
		// A non-zero byte at offset 100 or 101 shows the tone, not silence, is played back.
		assertNotEquals(0, played.get(0)[100] | played.get(0)[101]);

		// Pausing the screen must end the playback thread; waitForEnd fails after 15 s if it still
		// runs.
		controller.pause();
		waitForEnd(SaudioTracker.class);
	}

	@Test
	public void aRecordingStoppedBeforeTheMicrophoneGaveAnythingHasNoGrade() throws Exception {
		// The latch holds every microphone read until after the second tap, so recording stops
		// before it has any data.
		CountDownLatch stopped = new CountDownLatch(1);
		ShadowAudioRecord.setSource(new Microphone() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					stopped.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// The tone that follows comes too late to be graded.
				return super.readInByteArray(data, offset, size, blocking);
			}
		});
		HSKRescordActivity screen = practise(word("学习"));

		screen.findViewById(R.id.bctrecord_voice).performClick();
		screen.findViewById(R.id.bctrecord_voice).performClick();
		stopped.countDown();

		String noGrade = screen.getString(R.string.text_have_no_grade_data);
		TestSupport.waitFor(() -> noGrade.equals(ShadowToast.getTextOfLatestToast()));
		// No tone picture is drawn when there is nothing to grade.
		assertEquals(0, tone(cells(screen).get(0)));
	}

	@Test
	public void leavingTheScreenWhileRecordingEndsTheRecording() throws Exception {
		ActivityController<HSKRescordActivity> controller = word("老师");
		HSKRescordActivity screen = practise(controller);
		screen.findViewById(R.id.bctrecord_voice).performClick();

		// The whole lifecycle ends while the recorder thread is still reading the tone.
		controller.pause().stop().destroy();

		// Passes only if the SaudioRecorder thread stops within 15 s.
		waitForEnd(SaudioRecorder.class);
	}

	@Test
	public void theTeachersAudioStopsOnASecondTapAndRecordingWaitsUntilThen() throws Exception {
		HSKRescordActivity screen = practise(word("中国"));
		// A 20-second duration keeps the teacher's audio playing through the next two taps.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.voicePath + "HSK/3.mp3"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		View play = screen.findViewById(R.id.bctrecord_play), voice = screen.findViewById(R.id.bctrecord_voice);

		play.performClick();
		// Recording is tapped while the teacher plays; the button keeps the button_record picture,
		// so recording has not begun.
		voice.performClick();
		assertEquals(R.drawable.button_record, image(voice));
		// A second tap on play stops the audio at once: the centre panel is hidden without waiting
		// for the end.
		play.performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.bctrecord_center).getVisibility());
		// The progress thread must end as well once playback stops.
		waitForEnd(progress(HSKRescordActivity.class));
	}

	@Test
	public void aRecordWithoutCharactersShowsAnEmptyRow() {
		String[] none = {};
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// Empty arrays for all four inputs still give a row for position 0 rather than failing.
		assertTrue(new BCTRecordListAdapter1(list.getContext(), none, none, none, none).getView(0, null, list) != null);
	}
}

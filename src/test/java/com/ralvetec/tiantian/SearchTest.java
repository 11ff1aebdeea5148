/*
 * Exercises the word search screen and the word practice screen it opens. Static helpers open
 * search from the home screen, type a keyword and wait for the search dialog, read row texts
 * through the adapter, and open a word screen from a single-hit search; other test classes reuse
 * them. The tests cover hit lists and history, a list kept while a search runs, and listening to
 * the teacher. They also cover recording from a scripted microphone source with grading, playback
 * through AudioTrack, bookmarks, and the pinyin colouring of low scores.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.MainActivity;
import com.ralvetec.tiantian.activity.QuestionsMainActivity;
import com.ralvetec.tiantian.activity.SearchMain;
import com.ralvetec.tiantian.activity.SearchRecordActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.SaudioTracker;
import com.ralvetec.tiantian.control.SearchRecordListAdapter;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.SearchRecord;
import com.ralvetec.tiantian.data.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Searching the stub server's word list, and practising a word found. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		// Mounts the emulated SD card and replaces the static CSFactory.loginedUser with a blank
		// User before every test.
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
	}

	@After
	public void tearDown() {
		// The microphone source set through ShadowAudioRecord is static, so it is cleared so it
		// cannot feed later tests.
		ShadowAudioRecord.clearSource();
	}

	/** The search screen as the home screen opens it. */
	static SearchMain openSearch() {
		// Going through MainActivity gives the search screen the same intent the home screen's
		// button makes.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_search).performClick();
		return Robolectric.buildActivity(SearchMain.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static void search(SearchMain screen, String keyword) throws Exception {
		((EditText) screen.findViewById(R.id.search_main_edit)).setText(keyword);
		screen.findViewById(R.id.main_search_button).performClick();
		// The search runs behind a dialog, so once the dialog closes, the list holds the results.
		TestSupport.waitForDialogToClose();
	}

	/** The text that view textId shows in each row of the list. */
	static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from getView with no convertView, so every row is read, visible or not,
			// without any layout.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The word screen that a search with a single hit opens, its teacher's audio loaded. */
	static SearchRecordActivity openWord(String keyword) throws Exception {
		SearchMain screen = openSearch();
		// Only a keyword with exactly one hit starts SearchRecordActivity. Any other keyword
		// leaves no started intent, and building the screen fails.
		search(screen, keyword);
		SearchRecordActivity word = Robolectric.buildActivity(SearchRecordActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// The word screen loads its teacher's audio behind a dialog, so after waiting, the audio
		// file is on disk.
		TestSupport.waitForDialogToClose();
		return word;
	}

	@Test
	public void searchListsHitsOpensASingleHitFindsNothingForNoMatchAndSearchesAgainFromHistory() throws Exception {
		SearchMain screen = openSearch();
		ListView list = (ListView) screen.findViewById(R.id.list);

		search(screen, "谢");
		// Two hits fill the list and start no screen.
		assertEquals(Arrays.asList("谢谢", "感谢"), rows(list, R.id.search_main_list_text1));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A single hit starts the word screen at once, carrying its SearchRecord under "record".
		search(screen, "teacher");
		Intent word = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchRecordActivity.class.getName(), word.getComponent().getClassName());
		assertEquals("老师", ((SearchRecord) word.getSerializableExtra("record")).getChinese());

		search(screen, "zzz");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0 results", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		search(screen, "tea"); // a part of an earlier keyword is a keyword of its own

		screen.findViewById(R.id.history).performClick();
		// History lists the keywords in the order searched, including one that found nothing.
		assertEquals(Arrays.asList("谢", "teacher", "zzz", "tea"), rows(list, R.id.search_history_list_text));
		// Clicking history row 0 reruns that search and refills the list with its hits.
		list.performItemClick(null, 0, 0);
		TestSupport.waitForDialogToClose();
		assertEquals(Arrays.asList("谢谢", "感谢"), rows(list, R.id.search_main_list_text1));

		// Back in the results list, clicking row 1 starts the word screen for that hit.
		list.performItemClick(null, 1, 1);
		assertEquals("感谢", ((SearchRecord) shadowOf(screen).getNextStartedActivity().getSerializableExtra("record"))
				.getChinese());
	}

	@Test
	public void theShownHitsStayInTheListWhileANewSearchRuns() throws Exception {
		SearchMain screen = openSearch();
		ListView list = (ListView) screen.findViewById(R.id.list);
		search(screen, "谢");
		((EditText) screen.findViewById(R.id.search_main_edit)).setText("zzz");
		screen.findViewById(R.id.main_search_button).performClick();
		// For 1.5 seconds while the search for zzz runs, the adapter is polled every 20 ms and
		// must still report the two earlier hits. Only after the dialog closes does it report
		// zero.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			assertEquals(2, list.getAdapter().getCount()); // as the list's layout on the main thread reads it
		}
		TestSupport.waitForDialogToClose();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The first row's CharacterView i: its pinyin text and tone image. */
	static ViewGroup character(SearchRecordActivity word, int i) {
		ListView list = (ListView) word.findViewById(R.id.search_record_list);
		// Row 0 is built fresh through getView on each call, so its views reflect the current
		// grading rather than an older laid-out child.
		View row = list.getAdapter().getView(0, null, list);
		// Index 0 selects the first CharacterView, and any other value selects the second.
		return (ViewGroup) row.findViewById(i == 0 ? R.id.mCharacterView1 : R.id.mCharacterView2);
	}

	@Test
	public void aWordIsHeardRecordedGradedPlayedBackAndTranslated() throws Exception {
		SearchRecordActivity word = openWord("hello");
		// openWord leaves the teacher's recording of the word under voicePath.
		assertTrue(new File(CSFactory.voicePath + "ni3hao3.mp3").exists());
		View progress = word.findViewById(R.id.search_record_progress);

		word.findViewById(R.id.search_record_translate).performClick();
		assertEquals(View.VISIBLE, word.findViewById(R.id.search_record_srollview).getVisibility());
		assertEquals("hello", ((TextView) word.findViewById(R.id.search_record_engnish)).getText().toString());

		// A 1500 ms clip becomes the progress bar's maximum when the teacher plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.voicePath + "ni3hao3.mp3"),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
		final View play = word.findViewById(R.id.search_record_play);
		play.performClick();
		assertEquals(View.VISIBLE, word.findViewById(R.id.stop_teacher).getVisibility());
		assertEquals(1500, ((android.widget.ProgressBar) progress).getMax());
		// The play button stays hidden while the teacher plays and shows again when the clip ends.
		TestSupport.waitFor(() -> play.getVisibility() == View.VISIBLE);

		// a loud voice: the stand-in grader hears each syllable in its own tone
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Fills the buffer with 16-bit little-endian samples that alternate between +10000
				// and -10000. For example, bytes 0 and 1 hold 10000, and bytes 2 and 3 hold
				// -10000.
				for (int i = 0; i + 1 < size; i += 2) {
					short sample = (short) (i % 4 == 0 ? 10000 : -10000);
					data[offset + i] = (byte) sample;
					data[offset + i + 1] = (byte) (sample >> 8);
				}
				try {
					// Paces each read at size/32 ms, so 3200 bytes take 100 ms. An interrupt only
					// ends the sleep early.
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		word.findViewById(R.id.search_record_voice).performClick();
		// Grading is complete once the second character's tone image has a background.
		TestSupport.waitFor(() -> ((ImageView) character(word, 1).getChildAt(2)).getBackground() != null);
		assertEquals(R.drawable.tone_3_3,
				shadowOf(((ImageView) character(word, 0).getChildAt(2)).getBackground()).getCreatedFromResId());
		// The first syllable stays black, so it is not marked as a low score.
		assertEquals(Color.BLACK, ((TextView) character(word, 0).getChildAt(0)).getCurrentTextColor());
		// The recording is saved as hsk_1_0.wav, and a length over 52 bytes means data was written
		// after its first 52 bytes.
		assertTrue(new File(CSFactory.voicePath + "hsk_1_0.wav").length() > 52);

		final AtomicLong played = new AtomicLong();
		final List<AudioTrack> tracks = new ArrayList<AudioTrack>();
		// Counts every byte handed to any AudioTrack and keeps each track for the release check.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.addAndGet(data.length);
			tracks.add(track);
		});
		word.findViewById(R.id.search_record_myplay).performClick();
		TestSupport.waitFor(() -> played.get() > 0);
		TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		// Waits until the SaudioTracker playback has ended.
		HskTest.waitForEnd(SaudioTracker.class);
		// The bytes played equal the file length less 52, so everything after the first 52 bytes
		// is played exactly once.
		assertEquals(new File(CSFactory.voicePath + "hsk_1_0.wav").length() - 52, played.get());
		// After playback the track is released, which leaves it uninitialized.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
	}

	@Test
	public void theStarBookmarksTheWordAndRemovesItAndHelpAsksAboutIt() throws Exception {
		SearchRecordActivity word = openWord("hello");
		View star = word.findViewById(R.id.search_record_star);
		// A separate AppData reads the same stored bookmarks that the screen writes.
		AppData data = new AppData(word);

		star.performClick();
		assertTrue(data.isBookmarksExist("你好", 0));
		assertEquals("hello", data.getSearchRecordFromBookmarks("你好").getEnglish());
		// The second click removes the bookmark and confirms with the clear_bookmark toast.
		star.performClick();
		assertFalse(data.isBookmarksExist("你好", 0));
		assertEquals(word.getString(R.string.clear_bookmark), ShadowToast.getTextOfLatestToast());

		word.findViewById(R.id.search_record_help).performClick();
		// Help starts the question screen, passing the word's record under "record".
		Intent help = shadowOf(word).getNextStartedActivity();
		assertEquals(QuestionsMainActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("你好", ((SearchRecord) help.getSerializableExtra("record")).getChinese());
	}

	@Test
	public void stoppingTheTeacherEndsItsProgressAndRecordingWaitsUntilThen() throws Exception {
		SearchRecordActivity word = openWord("hello");
		// A 20-second teacher clip is still playing when record and stop are clicked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.voicePath + "ni3hao3.mp3"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		View voice = word.findViewById(R.id.search_record_voice);

		word.findViewById(R.id.search_record_play).performClick();
		voice.performClick();
		// Recording is refused while the teacher plays, so the record button keeps its idle image.
		assertEquals(R.drawable.button_record, HskTest.image(voice));
		word.findViewById(R.id.stop_teacher).performClick();
		// After stop, the screen's progress worker must end.
		HskTest.waitForEnd(HskTest.progress(SearchRecordActivity.class));
	}

	@Test
	public void aLowScoreReddensThePinyinInEveryColumn() {
		// Three columns, where the third column's score of 30 sits beside two scores of 90.
		String[] three = { "a", "b", "c" }, tones = { "", "", "" }, scores = { "90", "90", "30" };
		ViewGroup row = (ViewGroup) new SearchRecordListAdapter(RuntimeEnvironment.getApplication(), three, three, tones,
				scores).getView(0, null, null);
		ViewGroup third = (ViewGroup) row.findViewById(R.id.mCharacterView3);
		assertEquals(Color.RED, ((TextView) third.getChildAt(0)).getCurrentTextColor());
	}
}

/*
 * Drives the BCT word screens under Robolectric. BCTActivity's two tabs fill a grid of word
 * blocks, and a block cell starts BCTMainActivity with a "BCTBean" list, which that screen shows
 * under letter headers. A word starts BCTRescordActivity, which shows its characters and pinyin,
 * grades a recording per syllable, and lists example sentences. Tapping a sentence swaps it with
 * the word in that list. setUp feeds ShadowAudioRecord a fake microphone so that recordings have
 * samples to grade, and tearDown removes it. practise signs in a fresh account because the
 * recording file name carries the user's uid.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.BCTActivity;
import com.ralvetec.tiantian.activity.BCTMainActivity;
import com.ralvetec.tiantian.activity.BCTRescordActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.SaudioTracker;
import com.ralvetec.tiantian.data.BCTBean;
import com.ralvetec.tiantian.data.User;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** BCT words: the two tabs, a block's word list, a word's practice and its example sentences. */
@RunWith(RobolectricTestRunner.class)
public class BctTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
		// Without a source, recording would yield no samples, and the tone cells would never be
		// set.
		ShadowAudioRecord.setSource(new HskTest.Microphone());
	}

	@After
	public void tearDown() {
		// The microphone source is static in the shadow, so clearing it keeps it out of other test
		// classes.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Joins each bean's Chinese word with single spaces, in list order, so a whole block compares
	 * as one string.
	 */
	private static String words(Intent intent) {
		StringBuilder cn = new StringBuilder();
		for (BCTBean bean : intent.<BCTBean>getParcelableArrayListExtra("BCTBean")) {
			cn.append(cn.length() == 0 ? "" : " ").append(bean.getCn());
		}
		return cn.toString();
	}

	private static BCTRescordActivity practise(String cn) throws Exception {
		String name = TestSupport.uniqueName("bw");
		TestSupport.register(name, "pw");
		LoginTest.signIn(name, "pw");
		BCTRescordActivity screen = Robolectric
				.buildActivity(BCTRescordActivity.class, new Intent().putExtra("cn", cn)).setup().get();
		TestSupport.waitForDialogToClose();
		return screen;
	}

	private static void tapSentence(ListView sentences, int position) throws Exception {
		// The position doubles as the row id, and the view is null because the listener only uses
		// the position.
		sentences.performItemClick(null, position, position);
		TestSupport.waitForDialogToClose();
	}

	@Test
	public void theTabsListTheirWordsByLetterAndAWordOpensItsPractice() throws Exception {
		Intent next = HskTest.openFromResources(3);
		assertEquals(BCTActivity.class.getName(), next.getComponent().getClassName());
		BCTActivity bct = Robolectric.buildActivity(BCTActivity.class, next).setup().get();
		TestSupport.waitForDialogToClose();
		GridView grid = (GridView) bct.findViewById(R.id.bct_navigator_gridview);

		// The first tab offers 5 blocks, and switching tabs below gives 6.
		assertEquals(5, grid.getAdapter().getCount());
		ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
		assertEquals("1-250", ((TextView) cell.getChildAt(1)).getText().toString());
		assertEquals(R.drawable.bct_image, shadowOf(((ImageView) cell.getChildAt(0)).getDrawable()).getCreatedFromResId());
		cell.performClick();
		assertEquals("公司 会议 经理 价格", words(shadowOf(bct).getNextStartedActivity()));

		bct.findViewById(R.id.bct_navigator_bct_ii).performClick();
		TestSupport.waitForDialogToClose();
		assertEquals(6, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent block = shadowOf(bct).getNextStartedActivity();
		assertEquals("合同 市场 谈判 利润", words(block));
		BCTBean given = block.<BCTBean>getParcelableArrayListExtra("BCTBean").get(0);
		// The bean re-read through HskTest.sent must keep its second sentence and its first
		// sentence's audio id, the fields compared below.
		BCTBean sent = HskTest.sent(block).<BCTBean>getParcelableArrayListExtra("BCTBean").get(0);
		assertEquals(given.getCn_s2(), sent.getCn_s2());
		assertEquals(given.getAudio_id_s1(), sent.getAudio_id_s1());
		BCTMainActivity main = Robolectric.buildActivity(BCTMainActivity.class, block).setup().get();
		ListView list = (ListView) main.findViewById(R.id.bct_listView);
		// Rows interleave letter headers with words: H 合同, L 利润, S 市场, T 谈判.
		assertEquals("H 合同 L 利润 S 市场 T 谈判", HskTest.rows(list));
		HskTest.tap(list, 2);
		// Index 2 is the L header, so tapping it starts nothing; index 3 is 利润 and opens its
		// practice.
		assertNull(shadowOf(main).getNextStartedActivity());
		HskTest.tap(list, 3);
		Intent practice = shadowOf(main).getNextStartedActivity();
		assertEquals(BCTRescordActivity.class.getName(), practice.getComponent().getClassName());

		BCTRescordActivity word = Robolectric.buildActivity(BCTRescordActivity.class, practice).setup().get();
		TestSupport.waitForDialogToClose();
		// shown(word, 1) is the characters and shown(word, 0) is the pinyin.
		assertEquals("利润", HskTest.shown(word, 1));
		assertEquals("lì rùn", HskTest.shown(word, 0));
		assertEquals("今年的利润很高。 公司的利润增加了。", HskTest.rows((ListView) word.findViewById(R.id.bctrecord_list)));
	}

	@Test
	public void aWordsRecordingIsGradedPerSyllable() throws Exception {
		BCTRescordActivity screen = practise("价格");

		screen.findViewById(R.id.bctrecord_voice).performClick();
		// Grading finishes after the click returns, so the test waits until the second syllable's
		// cell has a tone drawable.
		TestSupport.waitFor(() -> HskTest.tone(HskTest.cells(screen).get(1)) != 0);

		// 价格 has two syllables, and each gets its own graded tone drawable.
		assertEquals(R.drawable.tone_4_4, HskTest.tone(HskTest.cells(screen).get(0)));
		assertEquals(R.drawable.tone_2_2, HskTest.tone(HskTest.cells(screen).get(1)));
	}

	@Test
	public void aSentenceShowsItsCharactersAndAudioAndTheWordsRowGoesBack() throws Exception {
		BCTRescordActivity screen = practise("公司");
		ListView sentences = (ListView) screen.findViewById(R.id.bctrecord_list);
		String s1 = "他在这家公司工作。", s2 = "我们公司很大。";
		assertEquals(s1 + " " + s2, HskTest.rows(sentences));

		tapSentence(sentences, 0);
		// The tapped sentence is shown without its final full stop, its audio is saved under
		// BCT_I_S, and its row is taken by the word so that the word can be reached again.
		assertEquals("他在这家公司工作", HskTest.shown(screen, 1));
		assertEquals("tā zài zhè jiā gōng sī gōng zuò", HskTest.shown(screen, 0));
		assertTrue(new File(CSFactory.voicePath + "BCT_I_S/11.mp3").length() > 0);
		assertEquals("公司 " + s2, HskTest.rows(sentences));
		screen.findViewById(R.id.bctrecord_voice).performClick();
		// Recording against a sentence ends in a score toast, not in per-syllable cells.
		assertEquals(screen.getString(R.string.text_Score_four), ShadowToast.getTextOfLatestToast());

		tapSentence(sentences, 1);
		assertEquals("我们公司很大", HskTest.shown(screen, 1));
		assertEquals("公司 " + s1, HskTest.rows(sentences));
		// Tapping the word's row brings the word back and restores both sentences in their
		// original order.
		tapSentence(sentences, 0);
		assertEquals("公司", HskTest.shown(screen, 1));
		assertEquals(s1 + " " + s2, HskTest.rows(sentences));

		tapSentence(sentences, 1);
		assertEquals("我们公司很大", HskTest.shown(screen, 1));
		assertTrue(new File(CSFactory.voicePath + "BCT_I_S/12.mp3").length() > 0);
		tapSentence(sentences, 0);
		assertEquals("他在这家公司工作", HskTest.shown(screen, 1));
		// While s2 is shown, tapping row 0 (s1) shows s1; s1's row becomes s2, and s2's row
		// becomes the word, giving "s2 公司".
		assertEquals(s2 + " 公司", HskTest.rows(sentences));
	}

	@Test
	public void ownPlaybackStopsOnASecondTapRecordingWaitsUntilThenAndStoppingTheTeacherEndsItsProgress() throws Exception {
		BCTRescordActivity screen = practise("价格");
		View voice = screen.findViewById(R.id.bctrecord_voice), mine = screen.findViewById(R.id.bctrecord_myplay);
		voice.performClick();
		TestSupport.waitFor(() -> HskTest.tone(HskTest.cells(screen).get(1)) != 0);
		// Both clips are given 20 seconds, so each is still playing when the next tap arrives.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.voicePath + "bct_4_" + CSFactory.loginedUser.getUid()
				+ ".wav"), new ShadowMediaPlayer.MediaInfo(20000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.voicePath + "BCT_I/4.mp3"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));

		mine.performClick();
		// A record tap while the user's own clip is playing is ignored, so the voice button keeps
		// its record image.
		voice.performClick();
		assertEquals(R.drawable.button_record, HskTest.image(voice));
		// The second tap on the user's own clip stops it and restores the play image; waitForEnd
		// then expects the SaudioTracker thread to finish.
		mine.performClick();
		assertEquals(R.drawable.button_palymyvoice, HskTest.image(mine));
		HskTest.waitForEnd(SaudioTracker.class);

		screen.findViewById(R.id.bctrecord_play).performClick();
		// Stopping the teacher's audio must also end the screen's progress thread.
		screen.findViewById(R.id.bctrecord_stop).performClick();
		HskTest.waitForEnd(HskTest.progress(BCTRescordActivity.class));
	}
}

/*
 * Covers the sentence search screen, the shared sound player and the SAX handler for sentence
 * documents. The first test builds Search and reads its content root's first child as a layout
 * holding an EditText with the fetched XML and a SentenceView. It then plays a teacher sample
 * through SoundManager's singleton. The second test checks that the singleton's player is released
 * both after the sample ends and after a load failure. The third parses an indented document to
 * show each element keeps its whole text.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvetec.tiantian.search.Search;
import com.ralvetec.tiantian.search.SearchResultHandler;
import com.ralvetec.tiantian.search.SentenceView;
import com.ralvetec.tiantian.search.SentenceXML;
import com.ralvetec.tiantian.sound.SoundManager;

import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xml.sax.InputSource;

/** search.Search fetches the sentence document; sound.SoundManager plays the teacher sample. */
@RunWith(RobolectricTestRunner.class)
public class SearchSentenceTest {

	@Test
	public void searchFetchesTheSentenceAndSoundManagerPlaysTheTeacherSample() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		// The activity's content root holds one layout, whose child 0 is the text field and child
		// 1 the sentence view.
		ViewGroup layout = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((EditText) layout.getChildAt(0)).getText().toString().contains("<sentence>"));
		assertTrue(layout.getChildAt(1) instanceof SentenceView);
		// A dialog shown during the fetch must be closed once the document has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		String sample = "http://server1.media.example/data/teacher/ta1.mp3";
		// Registering 1200 ms of media info for the sample's URL lets the shadow player prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), new ShadowMediaPlayer.MediaInfo(1200, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SoundManager.getInstance().playMP3(search);
		// Idling the main looper runs the queued callbacks that get playback started.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one player is created for the single playMP3 call.
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(sample), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void soundManagerReleasesItsPlayerWhenTheSampleEndsOrFailsToLoad() {
		String sample = "http://server1.media.example/data/teacher/ta1.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), new ShadowMediaPlayer.MediaInfo(1200, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The application context is enough, and no activity is needed to play.
		SoundManager.getInstance().playMP3(RuntimeEnvironment.getApplication());
		// Idling 1300 ms passes the end of the 1200 ms clip, so by then the player has been
		// released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// Loading the same source now throws IOException. The second player, created by this call,
		// must end released as well, with no looper idling needed.
		ShadowMediaPlayer.addException(DataSource.toDataSource(sample), new IOException());
		SoundManager.getInstance().playMP3(RuntimeEnvironment.getApplication());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void theSentenceHandlerKeepsEachWholeTextOfAPrettyPrintedDocument() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // as search.Search parses
		SearchResultHandler handler = new SearchResultHandler();
		// The text inside each element sits among newlines and indentation, and SAX may deliver
		// one element's text, such as around &amp;, in several characters() calls. The handler
		// must therefore join the pieces and keep only the element's own text.
		factory.newSAXParser().parse(new InputSource(new StringReader("<sentences>\n <sentence>\n  <chinese>我喜欢喝茶。</chinese>\n"
				+ "  <english>Tea &amp; me</english>\n  <pinyin>wo3 xi3huan5 he1 cha2</pinyin>\n </sentence>\n</sentences>")), handler);
		// records holds one entry for the sentence element, cast to SentenceXML to read its
		// fields.
		SentenceXML sentence = (SentenceXML) handler.records.get(0);
		assertEquals("我喜欢喝茶。", sentence.chinese);
		assertEquals("Tea & me", sentence.english);
		assertEquals("wo3 xi3huan5 he1 cha2", sentence.pinyin);
	}
}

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
import com.ralvetec.tiantian.search.SentenceView;
import com.ralvetec.tiantian.sound.SoundManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** search.Search fetches the sentence document; sound.SoundManager plays the teacher sample. */
@RunWith(RobolectricTestRunner.class)
public class SearchSentenceTest {

	@Test
	public void searchFetchesTheSentenceAndSoundManagerPlaysTheTeacherSample() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((EditText) layout.getChildAt(0)).getText().toString().contains("<sentence>"));
		assertTrue(layout.getChildAt(1) instanceof SentenceView);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		String sample = "http://server1.media.example/data/teacher/ta1.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), new ShadowMediaPlayer.MediaInfo(1200, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SoundManager.getInstance().playMP3(search);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(sample), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
	}
}

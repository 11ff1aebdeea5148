/*
 * Checks the review screen reached from an answered question's row on the Answers tab. The test
 * signs in with a seed account, clicks the row's tip icon and builds the started ReviewActivity
 * from the recorded intent. A short audio clip and a player-creation listener are registered
 * before the screen is built, so every player it makes is seen. It then checks the texts, the tip
 * icon swapping its image while the audio plays and back when it ends, and the picture opening a
 * viewer whose back button finishes it.
 */
package com.ralvetec.tiantian;

import static com.ralvetec.tiantian.FeaturedTest.row;
import static com.ralvetec.tiantian.FeaturedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.PictureViewAvtivity;
import com.ralvetec.tiantian.activity.ReviewActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The review of a question, opened by a row's tip icon, and its picture view. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	@Before
	public void setUp() {
		// Resets the server's data before every test so the Answers list always holds the same
		// rows in the same positions.
		TestSupport.get(FeaturedTest.TEST_CALL + "test_reset"); // lily's two seed questions only
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
	}

	@Test
	public void tipIconShowsTheQuestionPlaysItsAudioAndOpensThePicture() throws Exception {
		MainTabActivity tabs = LoginTest.signIn("lily", "lily123");
		// Row 1 is the answered question with id 2001, and the audio and picture paths below are
		// built from that id.
		View answered = row(AnswersTest.answers(tabs), 1); // 2001
		answered.findViewById(R.id.answer_list_image2).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ReviewActivity.class.getName(), intent.getComponent().getClassName());
		// A 200 ms clip ends quickly, so the tip icon returns to its idle image within the wait
		// below.
		String audio = CSFactory.questionPath + "2001_question_audio.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(200, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener keeps each player's shadow in creation order. It is registered before the
		// screen is built because building it already creates players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		View review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get().getWindow().getDecorView();

		assertTrue(text(review, R.id.review_text).startsWith("How do I write"));
		assertEquals("Asked by lily", text(review, R.id.review_asker_name));
		assertEquals("Answered by Teacher Wang", text(review, R.id.review_teacher_name));
		assertEquals("2024-04-01 09:00", text(review, R.id.review_ask_time));
		assertEquals("2024-04-01 11:00", text(review, R.id.review_answer_time));
		ImageView picture = (ImageView) review.findViewById(R.id.review_picture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getBackground());

		final ImageView tip = (ImageView) review.findViewById(R.id.review_tip);
		tip.performClick();
		// While the audio plays, the tip shows review_stop.
		assertEquals(R.drawable.review_stop, shadowOf(tip.getDrawable()).getCreatedFromResId());
		assertEquals(DataSource.toDataSource(audio), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState()); // the one that measured its length
		// When the 200 ms clip ends, the icon goes back to review_tip.
		TestSupport.waitFor(() -> shadowOf(tip.getDrawable()).getCreatedFromResId() == R.drawable.review_tip);

		picture.performClick();
		Intent show = shadowOf(tabs).getNextStartedActivity();
		assertEquals(PictureViewAvtivity.class.getName(), show.getComponent().getClassName());
		// The viewer receives the picture's file path under the key picture_review, built from
		// questionPath and the question id.
		assertEquals(CSFactory.questionPath + "2001_question_picture1.jpg", show.getStringExtra("picture_review"));
		PictureViewAvtivity view = Robolectric.buildActivity(PictureViewAvtivity.class, show).setup().get();
		// The viewer's layout reuses the id tang_listView for the view that shows the picture as
		// its background.
		assertNotNull(view.findViewById(R.id.tang_listView).getBackground());
		view.findViewById(R.id.picture_review_back).performClick();
		assertTrue(view.isFinishing());
	}
}

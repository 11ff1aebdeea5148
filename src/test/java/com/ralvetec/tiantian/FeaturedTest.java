/*
 * Signs in through the login flow and checks the featured tab's list: row texts and icons, the
 * questions saved in CSFactory.appData, and the question picture written under
 * CSFactory.questionPath. It then taps the footer row to load an older question, uses the back
 * control, and changes an answer on the server. A second sign-in then shows the list is drawn from
 * what was stored before any new fetch. setUp mounts storage and gives CSFactory a fresh User, and
 * tearDown resets the server's data. GlanceTest reuses the static row and text helpers.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Featured tab: answered questions from the stub, stored through AppData. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedTest {
	/**
	 * Base request address; each server call appends a task name and its parameters.
	 */
	static final String TEST_CALL = "http://api.example/index.php?option=com_jbook&task=";

	@Before
	public void setUp() {
		// Storage is mounted first because the app writes question records and pictures under
		// CSFactory's paths.
		TestSupport.mountSdCard();
		// CSFactory.loginedUser is static, so a new User keeps sign-in state from an earlier test
		// out of this one.
		CSFactory.loginedUser = new User();
	}

	@After
	public void tearDown() {
		// The test changes an answer on the server, so the server's data is reset for whatever
		// runs next.
		TestSupport.get(TEST_CALL + "test_reset");
	}

	/** Row i as the list's adapter draws it. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row each call, so the row reflects
		// the adapter's current data rather than a recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int icon(View row) {
		// The Robolectric shadow reports the resource id the drawable was created from, so rows
		// can be compared with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(R.id.answer_list_image1)).getDrawable()).getCreatedFromResId();
	}

	static void assertRow(ListView list, int i, String text, String teacher, String time, int icon) {
		View row = row(list, i);
		assertEquals(text, text(row, R.id.answer_list_text1));
		// The check uses contains, so extra text around the teacher's name is allowed, and the
		// field's full text becomes the failure message.
		assertTrue(text(row, R.id.answer_list_text2), text(row, R.id.answer_list_text2).contains(teacher));
		assertEquals(time, text(row, R.id.answer_list_time));
		assertEquals(icon, icon(row));
	}

	@Test
	public void featuredListsNewestFirstLoadsOlderAndShowsWhatItStoredOnTheNextVisit() throws Exception {
		MainTabActivity tabs = LoginTest.signIn("lily", "lily123");
		ListView list = (ListView) tabs.getLocalActivityManager().getActivity("tab0").findViewById(R.id.featured_listview);

		// Rows 0 to 4 are questions and row 5 is the footer that loads older ones.
		assertEquals(6, list.getAdapter().getCount()); // five and the footer
		assertRow(list, 0, "How do I count to three?", "Teacher Li", "2024-03-06", R.drawable.glance_photo_ask);
		// Rows 3 and 4 get different icons from row 0, so the icon follows each question's own
		// data rather than its position.
		assertEquals(R.drawable.glance_photo_poem, icon(row(list, 3)));
		assertEquals(R.drawable.glance_photo_sentence, icon(row(list, 4)));
		// The shown list has also been persisted: getAllQuestionFeatured fills the list it is
		// given and returns it.
		List<Question> stored = CSFactory.appData.getAllQuestionFeatured(new ArrayList<Question>());
		assertEquals(5, stored.size());
		assertEquals("1006_answer_audio.mp3", stored.get(0).getAnswer_audio_file());
		assertEquals("1006_answer_actions.txt", stored.get(0).getAnswer_actions_file());
		// The question's first picture was downloaded as well, named by question id.
		assertTrue(new File(CSFactory.questionPath + "1006_question_picture1.jpg").exists());

		row(list, 5).performClick(); // the footer: older ones
		TestSupport.waitForDialogToClose();
		assertEquals(6, list.getAdapter().getCount()); // 1001 came alone, so the footer went
		assertRow(list, 5, "How do I say thank you in Chinese?", "Teacher Wang", "2024-03-01",
				R.drawable.glance_photo_ask);

		// The back control shows a dialog while it works, and once the dialog closes the list is
		// unchanged.
		tabs.getLocalActivityManager().getActivity("tab0").findViewById(R.id.featured_back).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitForDialogToClose();
		assertEquals(6, list.getAdapter().getCount());

		// 1006 answered again on the server: the next visit shows what it stored and fetches it no more
		TestSupport.get(TEST_CALL + "test_answer_question&questionid=1006&teacher=Teacher%20Zhao");
		// The intent the new login screen starts is used to build the tab host, as the app itself
		// would.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MainTabActivity tabs2 = Robolectric.buildActivity(MainTabActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		ListView list2 = (ListView) tabs2.getLocalActivityManager().getActivity("tab0")
				.findViewById(R.id.featured_listview);
		assertEquals(7, list2.getAdapter().getCount()); // six stored and the footer, before the server answers
		TestSupport.waitForDialogToClose();
		assertEquals(7, list2.getAdapter().getCount());
		// Row 0 still names the first teacher rather than the one set on the server, so the stored
		// copy is what is shown.
		assertRow(list2, 0, "How do I count to three?", "Teacher Li", "2024-03-06", R.drawable.glance_photo_ask);
	}
}

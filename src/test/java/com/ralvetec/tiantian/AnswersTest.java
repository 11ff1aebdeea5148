/*
 * Drives the Answers tab under Robolectric against the test server, which is reset before and
 * after each test so that only the seed questions exist. A sign-in and a tap on the tab yield a
 * ListView, whose rows are checked by their text and then tapped. A tap either toasts, starts the
 * replay screen with a "param" bundle, or reopens a draft in the question editor. A separate test
 * deletes the question folder and checks that the download helper reports failure. The static
 * answers helper is shared with other tests and only works after a sign-in.
 */
package com.ralvetec.tiantian;

import static com.ralvetec.tiantian.FeaturedTest.row;
import static com.ralvetec.tiantian.FeaturedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.QuestionsMainActivity;
import com.ralvetec.tiantian.activity.StudyChinese;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.User;
import com.ralvetec.tiantian.network.NetworkUtility;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Answers tab: the signed-in user's questions, waiting, answered and draft. */
@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

	@Before
	public void setUp() {
		// Resetting first means an answer or question left by an earlier test cannot change the
		// row counts asserted below.
		TestSupport.get(FeaturedTest.TEST_CALL + "test_reset"); // lily's two seed questions only
		TestSupport.mountSdCard();
		// CSFactory.loginedUser is static, so a fresh User keeps a previous test's account out of
		// this one.
		CSFactory.loginedUser = new User();
	}

	@After
	public void tearDown() {
		// Resetting again removes the answer this class adds to question 2002, so other test
		// classes still see it as waiting.
		TestSupport.get(FeaturedTest.TEST_CALL + "test_reset");
	}

	/** Opens the Answers tab and answers its list once loaded. */
	static ListView answers(MainTabActivity tabs) throws Exception {
		((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(1).performClick();
		// The tab loads its list behind a dialog, so reading the adapter before the dialog closes
		// could find it empty.
		TestSupport.waitForDialogToClose();
		// Tab index 1 is registered under the id "tab1", the same "tab" plus index pattern that
		// AskTest.showTab uses.
		Activity answers = tabs.getLocalActivityManager().getActivity("tab1");
		return (ListView) answers.findViewById(R.id.answer_list);
	}

	@Test
	public void waitingToastsAnsweredOpensTheReplayDraftOpensTheQuestionAndRefreshBringsNewAnswers() throws Exception {
		MainTabActivity tabs = LoginTest.signIn("lily", "lily123");
		ListView list = answers(tabs);

		// The adapter counts a footer row as well, so 3 means two questions.
		assertEquals(3, list.getAdapter().getCount()); // 2002 waiting, 2001 answered, the footer
		assertTrue(text(row(list, 0), R.id.answer_list_text1).startsWith("What is the difference between"));
		row(list, 0).performClick();
		// The toast can come after performClick returns, so the test polls for it instead of
		// reading it at once.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(tabs.getString(R.string.waiting_for_answering), ShadowToast.getTextOfLatestToast());

		assertTrue(text(row(list, 1), R.id.answer_list_text2).contains("Teacher Wang"));
		row(list, 1).performClick();
		Intent replay = TestSupport.waitForStarted(tabs);
		assertEquals(StudyChinese.class.getName(), replay.getComponent().getClassName());
		Bundle param = replay.getBundleExtra("param");
		assertEquals(CSFactory.questionPath, param.getString("filepath"));
		assertEquals("2001_answer_actions.txt", param.getString("filename_script"));
		assertEquals("2001_answer_audio.mp3", param.getString("filename_mp3"));
		assertEquals("2001_question_audio.mp3", param.getString("user_filename_mp3"));
		assertEquals("2001_question_picture1.jpg", param.getString("filename_pic1"));
		assertTrue(param.getString("questionTxt").startsWith("How do I write"));
		assertEquals(2001, ((Question) param.getSerializable("question")).getQuestion_gid());
		// The answer's script and audio are expected on the card in questionPath by the time the
		// replay screen is started.
		assertTrue(new File(CSFactory.questionPath + "2001_answer_actions.txt").exists());
		assertTrue(new File(CSFactory.questionPath + "2001_answer_audio.mp3").exists());

		// a draft kept on the phone, and an answer to 2002 on the server
		Question draft = new Question(false);
		// The draft lives only in the local appData store, so the server reset in tearDown does
		// not touch it.
		draft.setQuestion_text_filename("draft_question_text.txt");
		draft.setQuestion_text("My draft");
		draft.setQuestion_process_flag(Question.STATUS_DRAFT);
		CSFactory.appData.insertQuestion(draft);
		// The test call marks question 2002 as answered on the server, so the refresh below has
		// something new to bring back.
		TestSupport.get(FeaturedTest.TEST_CALL + "test_answer_question&questionid=2002&teacher=Teacher%20Zhao");
		tabs.getLocalActivityManager().getActivity("tab1").findViewById(R.id.answer_refresh).performClick();
		TestSupport.waitForDialogToClose();

		// The count goes from 3 to 4: two server questions, the local draft, and the footer.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.answer_list_text1).startsWith("What is the difference between"));
		assertTrue(text(row(list, 0), R.id.answer_list_text2).contains("Teacher Zhao"));
		// Row 0 is still 2002, but now that it has an answer, a tap starts the replay with 2002's
		// files instead of toasting.
		row(list, 0).performClick();
		assertEquals("2002_answer_actions.txt",
				TestSupport.waitForStarted(tabs).getBundleExtra("param").getString("filename_script"));
		// The draft sits at index 2, after both server questions and before the footer.
		assertEquals("My draft", text(row(list, 2), R.id.answer_list_text1));
		assertEquals("Draft", text(row(list, 2), R.id.answer_list_text2));
		row(list, 2).performClick();
		Intent edit = TestSupport.waitForStarted(tabs);
		assertEquals(QuestionsMainActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("My draft", ((Question) edit.getSerializableExtra("question")).getQuestion_text());
	}

	@Test
	public void aQuestionFileThatCannotBeStoredIsNotReportedAsFetched() throws Exception {
		File folder = new File(CSFactory.questionPath); // gone, as when the card was swapped
		File[] files = folder.listFiles();
		// The null check covers a folder that is already missing, because listFiles returns null
		// for a path that is not a directory.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// File.delete does not remove a non-empty directory, so the files are deleted first.
		folder.delete();

		// downloadFile must return false when the file has nowhere to be written, rather than
		// reporting a fetch.
		assertFalse(NetworkUtility.downloadFile("2001_question_text.txt"));
	}
}

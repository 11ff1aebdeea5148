package com.ralvetec.tiantian;

import static com.ralvetec.tiantian.FeaturedTest.row;
import static com.ralvetec.tiantian.FeaturedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.QuestionsMainActivity;
import com.ralvetec.tiantian.activity.StudyChinese;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.User;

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
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
	}

	@After
	public void tearDown() {
		TestSupport.get(FeaturedTest.TEST_CALL + "test_reset");
	}

	/** Signs lily in and opens the Answers tab. */
	static ListView answers(MainTabActivity tabs) throws Exception {
		((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(1).performClick();
		TestSupport.waitForDialogToClose();
		Activity answers = tabs.getLocalActivityManager().getActivity("tab1");
		return (ListView) answers.findViewById(R.id.answer_list);
	}

	@Test
	public void waitingToastsAnsweredOpensTheReplayDraftOpensTheQuestionAndRefreshBringsNewAnswers() throws Exception {
		MainTabActivity tabs = LoginTest.signIn("lily", "lily123");
		System.err.println("T " + System.currentTimeMillis() + " line 57");
		ListView list = answers(tabs);
		System.err.println("T " + System.currentTimeMillis() + " line 59");

		assertEquals(3, list.getAdapter().getCount()); // 2002 waiting, 2001 answered, the footer
		assertTrue(text(row(list, 0), R.id.answer_list_text1).startsWith("What is the difference between"));
		System.err.println("T " + System.currentTimeMillis() + " line 63");
		row(list, 0).performClick();
		System.err.println("T " + System.currentTimeMillis() + " line 65");
		shadowOf(Looper.getMainLooper()).idle();
		System.err.println("T " + System.currentTimeMillis() + " line 67");
		assertEquals(tabs.getString(R.string.waiting_for_answering), ShadowToast.getTextOfLatestToast());
		System.err.println("T " + System.currentTimeMillis() + " line 69");

		assertTrue(text(row(list, 1), R.id.answer_list_text2).contains("Teacher Wang"));
		System.err.println("T " + System.currentTimeMillis() + " line 72");
		row(list, 1).performClick();
		System.err.println("T " + System.currentTimeMillis() + " line 74");
		Intent replay = shadowOf(tabs).getNextStartedActivity();
		System.err.println("T " + System.currentTimeMillis() + " line 76");
		assertEquals(StudyChinese.class.getName(), replay.getComponent().getClassName());
		System.err.println("T " + System.currentTimeMillis() + " line 78");
		Bundle param = replay.getBundleExtra("param");
		System.err.println("T " + System.currentTimeMillis() + " line 80");
		assertEquals(CSFactory.mQuestion, param.getString("filepath"));
		System.err.println("T " + System.currentTimeMillis() + " line 82");
		assertEquals("2001_answer_actions.txt", param.getString("filename_script"));
		System.err.println("T " + System.currentTimeMillis() + " line 84");
		assertEquals("2001_answer_audio.mp3", param.getString("filename_mp3"));
		System.err.println("T " + System.currentTimeMillis() + " line 86");
		assertEquals("2001_question_audio.mp3", param.getString("user_filename_mp3"));
		System.err.println("T " + System.currentTimeMillis() + " line 88");
		assertEquals("2001_question_picture1.jpg", param.getString("filename_pic1"));
		System.err.println("T " + System.currentTimeMillis() + " line 90");
		assertTrue(param.getString("questionTxt").startsWith("How do I write"));
		System.err.println("T " + System.currentTimeMillis() + " line 92");
		assertEquals(2001, ((Question) param.getSerializable("question")).getQuestion_gid());
		System.err.println("T " + System.currentTimeMillis() + " line 94");
		assertTrue(new File(CSFactory.mQuestion + "2001_answer_actions.txt").exists());
		System.err.println("T " + System.currentTimeMillis() + " line 96");
		assertTrue(new File(CSFactory.mQuestion + "2001_answer_audio.mp3").exists());
		System.err.println("T " + System.currentTimeMillis() + " line 98");

		// a draft kept on the phone, and an answer to 2002 on the server
		Question draft = new Question(false);
		System.err.println("T " + System.currentTimeMillis() + " line 102");
		draft.setQuestion_text_filename("draft_question_text.txt");
		System.err.println("T " + System.currentTimeMillis() + " line 104");
		draft.setQuestion_text("My draft");
		System.err.println("T " + System.currentTimeMillis() + " line 106");
		draft.setQuestion_process_flag(Question.STATUS_DRAFT);
		System.err.println("T " + System.currentTimeMillis() + " line 108");
		CSFactory.appData.insertQuestion(draft);
		System.err.println("T " + System.currentTimeMillis() + " line 110");
		TestSupport.get(FeaturedTest.TEST_CALL + "test_answer_question&questionid=2002&teacher=Teacher%20Zhao");
		System.err.println("T " + System.currentTimeMillis() + " line 112");
		tabs.getLocalActivityManager().getActivity("tab1").findViewById(R.id.answer_refresh).performClick();
		System.err.println("T " + System.currentTimeMillis() + " line 114");
		TestSupport.waitForDialogToClose();
		System.err.println("T " + System.currentTimeMillis() + " line 116");

		assertEquals(4, list.getAdapter().getCount());
		System.err.println("T " + System.currentTimeMillis() + " line 119");
		assertTrue(text(row(list, 0), R.id.answer_list_text1).startsWith("What is the difference between"));
		System.err.println("T " + System.currentTimeMillis() + " line 121");
		assertTrue(text(row(list, 0), R.id.answer_list_text2).contains("Teacher Zhao"));
		System.err.println("T " + System.currentTimeMillis() + " line 123");
		row(list, 0).performClick();
		System.err.println("T " + System.currentTimeMillis() + " line 125");
		assertEquals("2002_answer_actions.txt",
				shadowOf(tabs).getNextStartedActivity().getBundleExtra("param").getString("filename_script"));
		assertEquals("My draft", text(row(list, 2), R.id.answer_list_text1));
		System.err.println("T " + System.currentTimeMillis() + " line 129");
		assertEquals("Draft", text(row(list, 2), R.id.answer_list_text2));
		System.err.println("T " + System.currentTimeMillis() + " line 131");
		row(list, 2).performClick();
		System.err.println("T " + System.currentTimeMillis() + " line 133");
		Intent edit = shadowOf(tabs).getNextStartedActivity();
		System.err.println("T " + System.currentTimeMillis() + " line 135");
		assertEquals(QuestionsMainActivity.class.getName(), edit.getComponent().getClassName());
		System.err.println("T " + System.currentTimeMillis() + " line 137");
		assertEquals("My draft", ((Question) edit.getSerializableExtra("question")).getQuestion_text());
		System.err.println("T " + System.currentTimeMillis() + " line 139");
	}
}

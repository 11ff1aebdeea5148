/*
 * Exercises the ask-a-teacher flow by driving real activities under Robolectric against the test
 * server. Each test registers a fresh account with a chosen credit and signs in. It then opens
 * QuestionsMainActivity from the Featured tab and fills it through helpers: pickPicture answers
 * the image chooser, and record steps RecordActivity through record, stop and play. Results from
 * separately built activities are passed back by hand with receiveResult. submit and the price
 * dialog send the question. The tests then read the sent files back from the server, and check the
 * local store, the credit and the Answers and Account tabs. Static flags in CSFactory and
 * ConstStrings are shared, so setUp resets them before every test.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.AccountActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.QuestionsMainActivity;
import com.ralvetec.tiantian.activity.RecordActivity;
import com.ralvetec.tiantian.activity.ReviewActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.User;

import com.ralvetec.tiantian.net.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Asking a teacher: the credit check, composing, drafts and submitting to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// These static fields outlive a test, so each one is set back to a known value before
		// every test.
		CSFactory.loginedUser = new User();
		ConstStrings.cameraFlag = "";
		ConstStrings.pictureFlag = "";
		ConstStrings.reviewFlag = "";
		ConstStrings.OrientationFlag = true;
	}

	/** Signs in a new account that the stub's test call gave this credit. */
	static MainTabActivity signInWithCredit(float credit) throws Exception {
		// A unique name keeps the credit set by one test from applying to another test's account.
		String name = TestSupport.uniqueName("ask");
		// register's result is the account id that setCredit needs.
		TestSupport.setCredit(TestSupport.register(name, "pw"), credit);
		return LoginTest.signIn(name, "pw");
	}

	/** Taps tab index on the tab bar and answers its screen once it has loaded. */
	static Activity showTab(MainTabActivity tabs, int index) throws Exception {
		((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(index).performClick();
		TestSupport.waitForDialogToClose();
		return tabs.getLocalActivityManager().getActivity("tab" + index);
	}

	/** The first row of the Answers tab's list. */
	static View firstAnswer(MainTabActivity tabs) throws Exception {
		ListView list = (ListView) showTab(tabs, 1).findViewById(R.id.answer_list);
		// A null convertView makes the adapter build a fresh row, so the text read is current.
		return list.getAdapter().getView(0, null, list);
	}

	private static ActivityController<QuestionsMainActivity> openAsk(MainTabActivity tabs) {
		// The ask button lives on the Featured screen, but the start is recorded on the tabs
		// activity, so the intent is read from the tabs' shadow.
		tabs.getLocalActivityManager().getActivity("tab0").findViewById(R.id.featured_ask).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(QuestionsMainActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views and listeners
		// exist before the helpers use them.
		return Robolectric.buildActivity(QuestionsMainActivity.class, intent).setup();
	}

	/** The camera button's image chooser, answered as a gallery does: the cropped picture written to "output". */
	private static byte[] pickPicture(QuestionsMainActivity screen, int color) throws Exception {
		screen.findViewById(R.id.question_main_camera).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The camera button starts a chooser, and the real GET_CONTENT request is wrapped inside
		// it as EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An 8 by 8 bitmap filled with the given colour gives different JPEG bytes for BLUE and
		// RED, which lets a test tell two picks apart on the server.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The screen names the file it expects in the "output" Uri, so the helper writes the JPEG
		// straight to that path, as a cropping gallery would.
		Files.write(Paths.get(((Uri) pick.getParcelableExtra("output")).getPath()), jpeg.toByteArray());
		// The result intent is empty because the screen reads the picture from the output file,
		// not from the result data.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		return jpeg.toByteArray();
	}

	/** Sends the question through the price dialog and answers the stub's address for its files. */
	private static String submit(QuestionsMainActivity screen) throws Exception {
		// Idling the main looper runs work the screen posted while being composed, before the
		// submit tap is handled.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.question_main_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen finishes only after a successful send, so waiting for isFinishing also waits
		// for the upload.
		TestSupport.waitFor(() -> screen.isFinishing());
		TestSupport.waitForDialogToClose();
		// The sent question is taken as the first stored one; its gid forms the prefix that the
		// server's file names share.
		Question sent = CSFactory.appData.getAllQuestion(new ArrayList<Question>()).get(0);
		return "http://server.example/data/question/" + sent.getQuestion_gid();
	}

	/** The record button: RecordActivity records, stops, plays the clip back, and its right button keeps it. */
	private static void record(ActivityController<QuestionsMainActivity> ask) throws Exception {
		QuestionsMainActivity screen = ask.get();
		screen.findViewById(R.id.question_main_record).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The clip is given a 300 ms duration before playback starts, and the progress bar takes
		// its maximum from it, as the assertion below checks.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.questionPath + "ask_question_audio.mp3"),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// The ask screen is paused while RecordActivity runs and resumed afterwards, as it would
		// be when one activity covers another.
		ask.pause();
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
		View center = record.findViewById(R.id.record_centerbtn);
		// The centre button cycles through its modes: the first tap starts recording and shows the
		// title, the second stops and writes ask_question_audio.mp3, the third plays the clip
		// back.
		center.performClick();
		assertEquals(View.VISIBLE, record.findViewById(R.id.record_title).getVisibility());
		center.performClick();
		assertTrue(new File(CSFactory.questionPath + "ask_question_audio.mp3").exists());
		center.performClick();
		final ProgressBar progress = (ProgressBar) record.findViewById(R.id.record_progress);
		assertEquals(300, progress.getMax());
		// The progress bar is hidden when playback ends, so this waits for the whole 300 ms clip.
		TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		record.findViewById(R.id.record_rightbtn).performClick();
		// The two activities are built separately, so RecordActivity's result code and intent are
		// handed to the ask screen explicitly.
		shadowOf(screen).receiveResult(intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
		ask.resume();
	}

	/** The price dialog that the credit check shows; its Recharge switches the tabs to the Account tab. */
	static void rechargeFromThePriceDialog(MainTabActivity tabs, Activity screen) throws Exception {
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		// The message must start with the service price followed by "$1.00.", which matches the
		// one credit that a question costs in these tests.
		assertTrue(shadowOf(price).getMessage().toString()
				.startsWith(screen.getString(R.string.Price_of_this_service) + "$1.00."));
		// Recharge switches tabs inside MainTabActivity rather than starting a new activity, so
		// nothing may have been started yet.
		assertNull(shadowOf(tabs).getNextStartedActivity());
		price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitForDialogToClose();
		assertSame(AccountActivity.class, tabs.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void withoutCreditAskShowsThePriceAndRechargeOpensTheAccountTab() throws Exception {
		// With a credit of 0, the ask button shows the price dialog instead of opening the editor.
		MainTabActivity tabs = signInWithCredit(0);
		Activity featured = tabs.getLocalActivityManager().getActivity("tab0");
		featured.findViewById(R.id.featured_ask).performClick();
		rechargeFromThePriceDialog(tabs, featured);

		Activity answers = showTab(tabs, 1);
		// The Answers tab's recharge button goes through the same price dialog and ends on the
		// same Account tab.
		answers.findViewById(R.id.answer_recharge).performClick();
		rechargeFromThePriceDialog(tabs, answers);
	}

	@Test
	public void composeCountsTheTextShowsAPictureRecordsAClipAndPreviews() throws Exception {
		ActivityController<QuestionsMainActivity> ask = openAsk(signInWithCredit(1));
		QuestionsMainActivity screen = ask.get();
		EditText text = (EditText) screen.findViewById(R.id.question_main_editText);
		TextView counter = (TextView) screen.findViewById(R.id.question_main_number);
		// The counter counts down from 140, and the text starts with a 4-character greeting, so an
		// empty question shows 140 − 4 = 136.
		assertEquals("136", counter.getText().toString());
		text.append("这个字");
		assertEquals("133", counter.getText().toString());
		// This builds 133 copies of 好: 4 + 3 + 133 = 140 characters, so the counter reaches 0.
		text.append(new String(new char[133]).replace('\0', '好'));
		assertEquals("0", counter.getText().toString());
		text.append("好");
		// A 141st character is refused with a toast, and the counter stays at 0.
		assertEquals(screen.getString(R.string.edit_content_limit), ShadowToast.getTextOfLatestToast());
		assertEquals("0", counter.getText().toString());
		// Index 7 is just after the 4-character greeting and 这个字, so the text becomes 11
		// characters long and the counter shows 140 − 11 = 129.
		text.getText().replace(7, text.length(), "怎么读？");
		assertEquals("129", counter.getText().toString());

		pickPicture(screen, Color.BLUE);
		ImageView image = (ImageView) screen.findViewById(R.id.question_main_image1);
		assertNotNull(image.getDrawable());
		// After viewAndDeletePicture the image marker appended by the pick remains in the text, as
		// the assertion after record shows.
		TestSupport.viewAndDeletePicture(screen, image);

		record(ask);
		String written = text.getText().toString();
		// Picking a picture and recording a clip each append their own marker string after the
		// typed text.
		assertEquals("老师好，这个字怎么读？" + screen.getString(R.string.addImage) + screen.getString(R.string.addAudio),
				written);

		screen.findViewById(R.id.question_main_preview).performClick();
		Intent preview = shadowOf(screen).getNextStartedActivity();
		// The preview intent carries the whole composed text, markers included, into
		// ReviewActivity.
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, preview).setup().get();
		assertEquals(written, ((TextView) review.findViewById(R.id.review_text)).getText().toString());
	}

	@Test
	public void backWithContentKeepsADraftThatTheAnswersTabListsAndOpensAgain() throws Exception {
		MainTabActivity tabs = signInWithCredit(1);
		QuestionsMainActivity screen = openAsk(tabs).get();
		((EditText) screen.findViewById(R.id.question_main_editText)).append("草稿");

		screen.findViewById(R.id.question_main_back).performClick();
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Go back without submission?", shadowOf(back).getMessage().toString());
		// The positive button leaves the editor and keeps what was typed as a local draft.
		back.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		View row = firstAnswer(tabs);
		assertEquals("老师好，草稿", ((TextView) row.findViewById(R.id.answer_list_text1)).getText().toString());
		assertEquals("Draft", ((TextView) row.findViewById(R.id.answer_list_text2)).getText().toString());
		// The tap goes to the row's relative1 area, which is what opens the draft in the editor
		// again.
		row.findViewById(R.id.answer_list_relative1).performClick();
		QuestionsMainActivity again = Robolectric
				.buildActivity(QuestionsMainActivity.class, TestSupport.waitForStarted(tabs)).setup().get();
		assertEquals("老师好，草稿",
				((EditText) again.findViewById(R.id.question_main_editText)).getText().toString());
		// The reopened draft "老师好，草稿" is 6 characters long, so the counter shows 140 − 6 = 134.
		assertEquals("134", ((TextView) again.findViewById(R.id.question_main_number)).getText().toString());

		// sent as it was kept, without an edit, the draft's row is the question waiting for its answer
		shadowOf(Looper.getMainLooper()).idle();
		again.findViewById(R.id.question_main_submit).performClick();
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.Price) + ":$1.00", shadowOf(price).getTitle().toString());
		price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> again.isFinishing());
		TestSupport.waitForDialogToClose();
		Question sent = CSFactory.appData.getAllQuestion(new ArrayList<Question>()).get(0);
		assertEquals("老师好，草稿",
				TestSupport.get("http://server.example/data/question/" + sent.getQuestion_gid() + "_question_text.txt"));
		ListView list = (ListView) showTab(tabs, 1).findViewById(R.id.answer_list);
		// The draft did not stay as a row of its own: only the sent question and the footer
		// remain.
		assertEquals(2, list.getAdapter().getCount()); // the question, the footer
		assertEquals(again.getString(R.string.waiting_for_answering),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.answer_list_text2)).getText()
						.toString());
	}

	@Test
	public void submitSendsTheQuestionTakesOneCreditAndListsItAsWaiting() throws Exception {
		MainTabActivity tabs = signInWithCredit(2);
		// The Account and Answers screens are already created when the question is sent, so the
		// asserts at the end check that they refresh rather than show cached values.
		showTab(tabs, 3); // the Account and Answers tabs, seen before the question is sent
		showTab(tabs, 1);
		showTab(tabs, 0);
		ActivityController<QuestionsMainActivity> ask = openAsk(tabs);
		final QuestionsMainActivity screen = ask.get();
		((EditText) screen.findViewById(R.id.question_main_editText)).append("这个字怎么读？");
		pickPicture(screen, Color.BLUE);
		record(ask);

		screen.findViewById(R.id.question_main_submit).performClick();
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.Price) + ":$1.00", shadowOf(price).getTitle().toString());
		price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> screen.isFinishing());
		TestSupport.waitForDialogToClose();

		// A successful send finishes the editor with result code 10.
		assertEquals(10, shadowOf(screen).getResultCode());
		// The account started with 2 credits and one question costs 1.00, which leaves 1.
		assertEquals(1f, CSFactory.loginedUser.getCredit(), 0.001);
		Question sent = CSFactory.appData.getAllQuestion(new ArrayList<Question>()).get(0);
		String files = "http://server.example/data/question/" + sent.getQuestion_gid();
		assertEquals("老师好，这个字怎么读？" + screen.getString(R.string.addImage) + screen.getString(R.string.addAudio),
				TestSupport.get(files + "_question_text.txt"));
		assertTrue(TestSupport.get(files + "_question_picture1.jpg").length() > 0);
		TestSupport.get(files + "_question_audio.mp3");
		assertEquals("$1.00", ((TextView) showTab(tabs, 3).findViewById(R.id.account_restmoney_text)).getText()
				.toString());
		assertEquals(screen.getString(R.string.waiting_for_answering),
				((TextView) firstAnswer(tabs).findViewById(R.id.answer_list_text2)).getText().toString());
	}

	@Test
	public void aSubmissionTheStubRefusesForWantOfCreditSaysSoAndStays() throws Exception {
		MainTabActivity tabs = signInWithCredit(1);
		QuestionsMainActivity screen = openAsk(tabs).get();
		((EditText) screen.findViewById(R.id.question_main_editText)).append("还有一个问题");
		shadowOf(Looper.getMainLooper()).idle();
		// The server credit is dropped to 0 after the editor opened with credit 1, so only the
		// server refuses the send.
		TestSupport.setCredit(CSFactory.loginedUser.getUid(), 0);

		screen.findViewById(R.id.question_main_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		TestSupport.waitForDialogToClose();

		assertEquals("Fail to send question.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The local credit follows the server's 0 even though the send failed.
		assertEquals(0f, CSFactory.loginedUser.getCredit(), 0.001);
		// A refused question leaves nothing in the local store, so no draft row appears in its
		// place.
		assertTrue(CSFactory.appData.getAllQuestion(new ArrayList<Question>()).isEmpty());
	}

	@Test
	public void aFailedStartLeavesTheRecorderIdleARecordingOutlastsAPauseAndAPausedClipStopsItsProgress() throws Exception {
		ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class,
				new Intent().putExtra("flag", "question")).setup();
		RecordActivity record = controller.get();
		View center = record.findViewById(R.id.record_centerbtn), title = record.findViewById(R.id.record_title);
		File dir = new File(CSFactory.questionPath);
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// With the folder removed, the first start has nowhere to write, and the title must stay
		// hidden, meaning the recorder remained idle.
		dir.delete();
		center.performClick();
		assertFalse(title.getVisibility() == View.VISIBLE);

		dir.mkdirs();
		center.performClick();
		// The recording is started before pause and resume and stopped after them; the title
		// becoming INVISIBLE shows the stop still applied to that recording.
		controller.pause().resume();
		center.performClick();
		assertEquals(View.INVISIBLE, title.getVisibility());

		// A 20000 ms clip is still playing when the second tap pauses it, and that pause must end
		// the progress thread.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.questionPath + "ask_question_audio.mp3"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		center.performClick();
		center.performClick();
		HskTest.waitForEnd(HskTest.progress(RecordActivity.class));
	}

	@Test
	public void aSecondPictureReplacesTheFirstAndTheQuestionIsTheAskers() throws Exception {
		QuestionsMainActivity screen = openAsk(signInWithCredit(1)).get();
		((EditText) screen.findViewById(R.id.question_main_editText)).append("哪个对？");
		pickPicture(screen, Color.BLUE);
		byte[] second = pickPicture(screen, Color.RED);
		// Registering another account does not change the signed-in user, so the question is still
		// sent as the asker's.
		TestSupport.register(TestSupport.uniqueName("other"), "pw"); // another account, with no credit, meanwhile

		String files = submit(screen);
		// The server holds the red picture's bytes, so the second pick replaced the first rather
		// than adding to it.
		assertArrayEquals(second, HttpClient.downLoad(files + "_question_picture1.jpg").readAllBytes());
	}

	@Test
	public void aPictureDeletedAfterPreviewIsNotSent() throws Exception {
		QuestionsMainActivity screen = openAsk(signInWithCredit(1)).get();
		((EditText) screen.findViewById(R.id.question_main_editText)).append("这是什么？");
		pickPicture(screen, Color.BLUE);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.question_main_preview).performClick();
		assertEquals(ReviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		TestSupport.viewAndDeletePicture(screen, (ImageView) screen.findViewById(R.id.question_main_image1));

		String files = submit(screen);
		// downLoad gives null for a file the server does not have, so the deleted picture was
		// never uploaded.
		assertNull(HttpClient.downLoad(files + "_question_picture1.jpg"));
	}
}

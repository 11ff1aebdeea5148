/*
 * Drives the Resources tab under Robolectric. Each test registers and signs in a fresh user with a
 * chosen credit, clicks the third navigation button, and takes the tab's activity from the tab
 * host's local activity manager. Row clicks only record the intent that would start the next
 * screen, so each test reads that intent from the shadow activity and builds the screen from it.
 * The last test chains the poem list, the recording screen and the question upload, then hands the
 * recorder's result back to the poem list.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.BCTActivity;
import com.ralvetec.tiantian.activity.HSKActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.ResourceActivity;
import com.ralvetec.tiantian.activity.SentenceActivity;
import com.ralvetec.tiantian.activity.TangActivity;
import com.ralvetec.tiantian.activity.TangrecordActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.Poem;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Resources tab, the Tang poem list and reading a poem aloud. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Before
	public void setUp() {
		// Runs before every test: mounts the emulated SD card so the app's file paths exist, and
		// replaces the static CSFactory.loginedUser with a blank User so no signed-in state
		// carries over from an earlier test.
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
	}

	/** Signs a new user in with credit and switches to the Resources tab. */
	private static ResourceActivity resourcesTab(float credit) throws Exception {
		// A unique name per call keeps each registration apart from accounts made by earlier
		// tests, and the credit is set on the account before signing in.
		String name = TestSupport.uniqueName("rs");
		TestSupport.setCredit(TestSupport.register(name, "pw"), credit);
		MainTabActivity tabs = LoginTest.signIn(name, "pw");
		((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(2).performClick();
		// Waits until any dialog opened by the tab switch has closed before the tab's activity is
		// read.
		TestSupport.waitForDialogToClose();
		// The tab at child index 2 hosts the activity registered as "tab2", and the cast fails if
		// another activity sits there.
		return (ResourceActivity) tabs.getLocalActivityManager().getActivity("tab2");
	}

	/** The list's row at position, laid out as the screen shows it. */
	private static View row(ListView list, int position) {
		// A ListView creates its child rows only during layout, so it is measured and laid out at
		// a fixed 480 by 2000 pixels first. getChildAt counts from the first visible row, so this
		// returns the row at position only while every row up to it fits in that height.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private static String text(View parent, int id) {
		// Throws ClassCastException if id names a view that is not a TextView, and
		// NullPointerException if parent holds no view with that id.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theFourEntriesOpenTheirScreensAndBackAsksToExit() throws Exception {
		// Credit 0 is enough because this test sends no question.
		ResourceActivity resources = resourcesTab(0);
		ListView list = (ListView) resources.findViewById(R.id.resoure_listView);
		// Order matters: clicking row i must start screens[i].
		Class<?>[] screens = { TangActivity.class, SentenceActivity.class, HSKActivity.class, BCTActivity.class };

		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			row(list, i).performClick();
			// getNextStartedActivity pops started intents in order, so each click's intent is
			// checked before the next row is clicked.
			assertEquals(screens[i].getName(), shadowOf(resources).getNextStartedActivity().getComponent().getClassName());
		}
		// Back is sent straight to onKeyDown, and the tab answers with a confirmation dialog whose
		// message is exit_hits.
		resources.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(resources.getString(R.string.exit_hits),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void thePoemListShowsEveryPoemNumbered() throws Exception {
		ResourceActivity resources = resourcesTab(0);
		row((ListView) resources.findViewById(R.id.resoure_listView), 0).performClick();
		// Row 0 started TangActivity, and the recorded intent is built into a running activity
		// here.
		TangActivity tang = Robolectric.buildActivity(TangActivity.class, shadowOf(resources).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) tang.findViewById(R.id.tang_listView);
		List<Poem> poems = CSFactory.appData.getAllPoem();

		// At least three poems make the numbering check go past the first rows, and the next
		// test's index 1 exists.
		assertTrue(poems.size() >= 3);
		assertEquals(poems.size(), list.getAdapter().getCount());
		for (int i = 0; i < poems.size(); i++) {
			View row = row(list, i);
			// Rows number from 1, so row i shows i + 1; for example, the third row shows "3".
			assertEquals(String.valueOf(i + 1), text(row, R.id.indexid));
			assertEquals(poems.get(i).getTitle(), text(row, R.id.title));
			assertEquals(poems.get(i).getAuthor(), text(row, R.id.author));
		}
	}

	@Test
	public void aPoemIsReadRecordedPlayedAndSentAsAPoemQuestionClosingTheList() throws Exception {
		// Credit 2 lets the user send a question, and after sending, 1 is expected to remain.
		ResourceActivity resources = resourcesTab(2);
		row((ListView) resources.findViewById(R.id.resoure_listView), 0).performClick();
		TangActivity tang = Robolectric.buildActivity(TangActivity.class, shadowOf(resources).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) tang.findViewById(R.id.tang_listView);
		// The poem at index 1 belongs to the second row, which is the row clicked below.
		Poem poem = CSFactory.appData.getAllPoem().get(1);
		row(list, 1).performClick();
		// The recorder is started for a result, so its result can later be delivered back to the
		// list.
		ShadowActivity.IntentForResult started = shadowOf(tang).getNextStartedActivityForResult();
		Bundle param = started.intent.getBundleExtra("param");
		assertEquals(TangrecordActivity.class.getName(), started.intent.getComponent().getClassName());
		// jishu holds the row's 1-based position over the list size; for example, "2/5" for the
		// second of five poems.
		assertEquals("2/" + list.getAdapter().getCount(), param.getString("jishu"));

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on, so the last one made by play can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		TangrecordActivity record = Robolectric.buildActivity(TangrecordActivity.class, started.intent).setup().get();
		View screen = record.getWindow().getDecorView();
		// Robolectric's windows are never app-visible, so a Chronometer would not tick: tell it the
		// window shows, as on a phone.
		ReflectionHelpers.callInstanceMethod(View.class, screen.findViewById(R.id.tang_record_time),
				"onWindowVisibilityChanged", ClassParameter.from(int.class, View.VISIBLE));
		assertEquals(param.getString("jishu"), text(screen, R.id.tangrecord_jishu));
		assertEquals(poem.getTitle(), text(screen, R.id.title));
		assertEquals(poem.getContent(), text(screen, R.id.chinese));

		// Nothing to play before a reading is recorded.
		record.findViewById(R.id.tangrecord_play).performClick();
		assertEquals(record.getString(R.string.no_usersvoice), ShadowToast.getTextOfLatestToast());

		// The first click on ready starts recording, and 3.5 seconds of idle main-looper time
		// advance the chronometer to 00:03.
		record.findViewById(R.id.tangrecord_ready).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", text(screen, R.id.tang_record_time));
		// The second click stops recording. Two more idle seconds leave the time at 00:03, which
		// shows the chronometer stopped.
		record.findViewById(R.id.tangrecord_ready).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:03", text(screen, R.id.tang_record_time));

		// Media info for the recorded file must be registered before play, or the shadow player
		// cannot prepare it. A 3000 ms length keeps it playing when checked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CSFactory.questionPath + "poem_question_audio.mp3"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		record.findViewById(R.id.tangrecord_play).performClick();
		assertTrue(players.get(players.size() - 1).isPlaying());

		// Sending asks for confirmation. The activity may start finishing after the positive
		// button's click returns, so the test polls for it.
		record.findViewById(R.id.tang_sinout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> record.isFinishing());

		assertEquals(TangActivity.RESULT_FINISH, shadowOf(record).getResultCode());
		// Starting credit 2, less one question sent, leaves 1.
		assertEquals(1f, CSFactory.loginedUser.getCredit(), 0.001);
		Question sent = CSFactory.appData.getAllQuestion(new ArrayList<Question>()).get(0);
		assertEquals("poem", sent.type);
		assertEquals(String.valueOf(poem.getId()), sent.resource_id);
		// The saved audio file is named after the question's gid, not after the recorded
		// poem_question_audio.mp3.
		assertEquals(sent.getQuestion_gid() + "_question_audio.mp3", sent.getQuestion_audio_file());
		assertEquals(poem.getTitle(), sent.getQuestion_text());

		// Robolectric does not route results between these hand-built activities, so the result is
		// passed to the list directly. With RESULT_FINISH the list finishes as well.
		shadowOf(tang).receiveResult(started.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
		assertTrue(tang.isFinishing());
	}
}

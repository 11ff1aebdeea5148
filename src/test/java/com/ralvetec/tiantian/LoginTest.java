/*
 * Signs users in through LoginActivity and checks what follows: the shared CSFactory.loginedUser
 * is filled, the tab screen starts, a failed sign-in leaves the login screen open, and the name is
 * saved for the next start. signIn is also used by the other screen tests; it polls until the
 * login screen finishes, then builds MainTabActivity from the intent that was started.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.AccountActivity;
import com.ralvetec.tiantian.activity.AnswerActivity;
import com.ralvetec.tiantian.activity.FeaturedActivity;
import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.ResourceActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in against the stub server and the four main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// Reset because sign-in fills this static, and a test such as the saved-user one checks
		// that it was filled again.
		CSFactory.loginedUser = new User();
	}

	/** Signs in through the login screen and answers the tab screen it opens. */
	public static MainTabActivity signIn(String username, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.tvUser)).setText(username);
		((TextView) login.findViewById(R.id.tvPassword)).setText(password);
		login.findViewById(R.id.btSignin).performClick();
		// Finishing is how a successful sign-in shows; a failed one leaves the screen open and the
		// wait fails.
		TestSupport.waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		TestSupport.waitForDialogToClose();
		return tabs;
	}

	@Test
	public void signInOpensTheTabsWithTheUsersUidAndCredit() throws Exception {
		String name = TestSupport.uniqueName("li");
		int uid = TestSupport.register(name, "pw1");
		// Credit 3 is set for the new uid before sign-in, so it can only reach the user through
		// signing in.
		TestSupport.setCredit(uid, 3);

		MainTabActivity tabs = signIn(name, "pw1");

		assertEquals(uid, CSFactory.loginedUser.getUid());
		assertEquals(3f, CSFactory.loginedUser.getCredit(), 0.001);
		// tab0, the first tab, is the one shown after sign-in.
		assertSame(FeaturedActivity.class, tabs.getLocalActivityManager().getActivity("tab0").getClass());
	}

	@Test
	public void wrongPasswordShowsSignInFailedAndStays() throws Exception {
		String name = TestSupport.uniqueName("wp");
		TestSupport.register(name, "right");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.tvUser)).setText(name);
		((TextView) login.findViewById(R.id.tvPassword)).setText("wrong");
		login.findViewById(R.id.btSignin).performClick();

		// The toast comes only after the reply, so the test polls for it before reading its text.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
		// The screen stays open for another try.
		assertEquals(false, login.isFinishing());
	}

	@Test
	public void signInIsSentOverHttps() throws Exception {
		String name = TestSupport.uniqueName("tl");
		TestSupport.register(name, "pw");
		// While plain HTTP is blocked, the sign-in can only finish if it goes over HTTPS.
		TestSupport.blockPlainHttp();
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((TextView) login.findViewById(R.id.tvUser)).setText(name);
			((TextView) login.findViewById(R.id.tvPassword)).setText("pw");
			login.findViewById(R.id.btSignin).performClick();
			TestSupport.waitFor(() -> login.isFinishing());
		} finally {
			// Restored in finally so a failed wait does not leave HTTP blocked for later tests.
			TestSupport.allowPlainHttp();
		}
	}

	@Test
	public void theNameIsKeptWhenTheScreenStopsButNotThePassword() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		((TextView) controller.get().findViewById(R.id.tvUser)).setText("lily");
		((TextView) controller.get().findViewById(R.id.tvPassword)).setText("lily123");
		// Pausing and stopping is what makes the screen write its fields to the preferences.
		controller.pause().stop();

		SharedPreferences settings = controller.get().getSharedPreferences(LoginActivity.SETTING_INFOS, 0);
		assertEquals("lily", settings.getString(LoginActivity.NAME, null));
		// The password must not be stored at all, not merely left empty.
		assertFalse(settings.contains(LoginActivity.PASSWORD));
	}

	@Test
	public void aSavedUserIsSignedInByItselfAtTheNextStart() throws Exception {
		String name = TestSupport.uniqueName("sv");
		int uid = TestSupport.register(name, "pw");
		signIn(name, "pw");
		// The user is cleared, so a uid seen afterwards can only come from the automatic sign-in.
		CSFactory.loginedUser = new User();

		// Only setup runs; no button is clicked.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertEquals(uid, CSFactory.loginedUser.getUid());
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFourTabsSwitchAndBackAsksToExit() throws Exception {
		String name = TestSupport.uniqueName("tb");
		TestSupport.register(name, "pw");
		MainTabActivity tabs = signIn(name, "pw");
		Class<?>[] screens = { FeaturedActivity.class, AnswerActivity.class, ResourceActivity.class,
				AccountActivity.class };
		LinearLayout content = (LinearLayout) tabs.findViewById(R.id.contentViewLayout);

		// Counting down from 3 means every click changes the tab, the first one leaving tab0,
		// which sign-in shows.
		for (int i = 3; i >= 0; i--) {
			((RadioGroup) tabs.findViewById(R.id.scrolLNavLinearLayout)).getChildAt(i).performClick();
			TestSupport.waitForDialogToClose();
			Activity shown = tabs.getLocalActivityManager().getActivity("tab" + i);
			assertSame(screens[i], shown.getClass());
			// The tab's decor view is the first child of the content layout, so the chosen tab's
			// window is the one on screen.
			assertSame(shown.getWindow().getDecorView(), content.getChildAt(0));
		}

		// onKeyDown is called directly; back on the tab screen opens a dialog with the exit_hits
		// text instead of closing.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(tabs.getString(R.string.exit_hits),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

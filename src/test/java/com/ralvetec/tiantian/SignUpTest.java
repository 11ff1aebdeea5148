/*
 * Robolectric tests of registration through SignUpActivity, reached from the login screen's
 * Register button, against the stub server. openSignUp builds the screen from the intent that
 * Register records. fill types all four fields and submits, so every call is a full request.
 * waitForAlert idles the main looper until the background request shows an alert with the exact
 * message. The tests cover a successful account and what it saves, sending over HTTPS only, and
 * local and server refusals.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.SignUpActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register on the login screen: SignUpActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Before
	public void setUp() {
		// The SD card is mounted first, because the login screen closes without one.
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
	}

	/** Opens SignUpActivity through the login screen's Register button. */
	private static SignUpActivity openSignUp() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is passed on so SignUpActivity gets whatever extras the login screen
		// put in it.
		return Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
	}

	private static void fill(SignUpActivity signUp, String fullName, String user, String password, String email) {
		((TextView) signUp.findViewById(R.id.signup_full_name)).setText(fullName);
		((TextView) signUp.findViewById(R.id.signup_username)).setText(user);
		((TextView) signUp.findViewById(R.id.signup_Password)).setText(password);
		((TextView) signUp.findViewById(R.id.signup_email)).setText(email);
		// Submits right after the fields are set; local checks answer at once with a toast, while
		// the server request runs in the background.
		signUp.findViewById(R.id.signup_signin).performClick();
	}

	private static AlertDialog waitForAlert(String message) throws Exception {
		// The message is compared too, not only the dialog's presence, so an older alert still
		// held by the shadow cannot satisfy the wait.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewAccountOpensTheTabsWithItsUidAndCreditSaved() throws Exception {
		String name = TestSupport.uniqueName("su");
		SignUpActivity signUp = openSignUp();

		// The email ends in a space, and the test still expects success, so the screen must accept
		// or trim trailing whitespace.
		fill(signUp, "Ann Lee", name, "pw5", "ann." + name + "@mail.my-school.org ");
		waitForAlert(signUp.getString(R.string.sign_up_success)).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idling runs the finish and the start of MainTabActivity that the dialog's button posts.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(signUp.isFinishing());
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
		int uid = CSFactory.loginedUser.getUid();
		// Logging in to the stub with the same name and password must answer the uid the app
		// stored, which proves it kept the server's uid.
		assertTrue(TestSupport.post(TestSupport.API + "login", "username", name, "password", "pw5")
				.contains("<uid>" + uid + "</uid>"));
		SharedPreferences settings = signUp.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
		assertEquals(String.valueOf(uid), settings.getString("UID", null));
		// The float credit 0 is stored as the string "0.0".
		assertEquals("0.0", settings.getString("CREDIT", null));
	}

	@Test
	public void signUpIsSentOverHttps() throws Exception {
		SignUpActivity signUp = openSignUp();
		// The screen is built before plain HTTP is blocked, so only the sign-up request has to get
		// through, and it can only do so over HTTPS.
		TestSupport.blockPlainHttp();
		try {
			String name = TestSupport.uniqueName("st");
			fill(signUp, "Ann Lee", name, "pw6", name + "@example.com");
			waitForAlert(signUp.getString(R.string.sign_up_success));
		} finally {
			// Cleared in finally so a failure here cannot leave the proxy set for later tests.
			TestSupport.allowPlainHttp();
		}
	}

	@Test
	public void emptyFieldBadEmailAndATakenNameAreRefusedAndCancelGoesBack() throws Exception {
		String name = TestSupport.uniqueName("tk");
		// Registered beforehand so that the third submission collides on the user name.
		TestSupport.register(name, "pw");
		SignUpActivity signUp = openSignUp();

		// An empty user name is refused locally; the toast is read without waiting, so no request
		// is involved.
		fill(signUp, "Ann Lee", "", "pw", "ann@example.com");
		assertEquals("full name,user name,password,email should not be empty", ShadowToast.getTextOfLatestToast());
		// "ann@example" has no dot in its domain, and the format check refuses it.
		fill(signUp, "Ann Lee", "ann", "pw", "ann@example");
		assertEquals("the format of the email is not correct", ShadowToast.getTextOfLatestToast());
		// A unique email with the taken name shows that the server refuses the name alone.
		fill(signUp, "Ann Lee", name, "pw", TestSupport.uniqueName("em") + "@example.com");
		waitForAlert("Username/email has already been taken.");
		// A refusal leaves the screen open for another try.
		assertFalse(signUp.isFinishing());

		signUp.findViewById(R.id.signup_cancel).performClick();
		assertTrue(signUp.isFinishing());
	}
}

/*
 * Tests the quick view opened from the login screen. It starts GlanceActivity from the login
 * screen's intent, waits for the featured list, and checks its rows. Tapping row 0 shows a dialog
 * whose positive, neutral and negative buttons start sign-up, start login, or only close it.
 * Tapping a row's second image opens ReviewActivity, which shows the asker and teacher lines. The
 * row and text helpers come from FeaturedTest.
 */
package com.ralvetec.tiantian;

import static com.ralvetec.tiantian.FeaturedTest.row;
import static com.ralvetec.tiantian.FeaturedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralvetec.tiantian.activity.GlanceActivity;
import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.ReviewActivity;
import com.ralvetec.tiantian.activity.SignUpActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Quick view on the login screen: the featured list for a guest. */
@RunWith(RobolectricTestRunner.class)
public class GlanceTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// A new User with nothing set stands in for the guest who has not signed in.
		CSFactory.loginedUser = new User();
	}

	/** Taps row 0 and the dialog's button, and answers the screen that button started, if any. */
	private static Intent choose(GlanceActivity glance, ListView list, int button) {
		// Each call inflates a new row 0 and clicks it, which raises the dialog again.
		row(list, 0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling runs the button's posted work, so the dialog has closed and any activity has
		// started before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// getNextStartedActivity removes the intent it returns, so each call sees only what its
		// own button started, and null when nothing started.
		return shadowOf(glance).getNextStartedActivity();
	}

	@Test
	public void quickViewListsFeaturedOffersSignUpOrLoginAndOpensTheReview() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.quick_view).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(GlanceActivity.class.getName(), intent.getComponent().getClassName());
		GlanceActivity glance = Robolectric.buildActivity(GlanceActivity.class, intent).setup().get();
		TestSupport.waitForDialogToClose();
		ListView list = (ListView) glance.findViewById(R.id.featured_listview);

		// The guest sees the same five questions and footer as the signed-in featured tab.
		assertEquals(6, list.getAdapter().getCount()); // five and the footer
		assertEquals("How do I count to three?", text(row(list, 0), R.id.answer_list_text1));
		assertEquals(SignUpActivity.class.getName(),
				choose(glance, list, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(),
				choose(glance, list, DialogInterface.BUTTON_NEUTRAL).getComponent().getClassName());
		// The negative button only closes the dialog and starts nothing.
		assertNull(choose(glance, list, DialogInterface.BUTTON_NEGATIVE));

		row(list, 0).findViewById(R.id.answer_list_image2).performClick();
		Intent review = shadowOf(glance).getNextStartedActivity();
		assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
		ReviewActivity screen = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
		// The window's decor view is the root that the text helper searches.
		assertEquals("Asked by a student", text(screen.getWindow().getDecorView(), R.id.review_asker_name));
		assertEquals("Answered by Teacher Li", text(screen.getWindow().getDecorView(), R.id.review_teacher_name));
	}
}

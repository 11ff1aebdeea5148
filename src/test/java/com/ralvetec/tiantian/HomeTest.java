/*
 * Tests the home screen used when Conts.Function is "unicom". The login screen's onCreate starts
 * MainActivity and finishes itself, and creating the home screen fills CSFactory.toneMap. Each of
 * five home buttons starts its own screen, and Back on the search screen returns home with
 * CLEAR_TOP. setUp clears toneMap so the home screen has to fill it, and tearDown restores
 * Conts.Function to "full".
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ralvetec.tiantian.activity.BCTActivity;
import com.ralvetec.tiantian.activity.BookmarksActivity;
import com.ralvetec.tiantian.activity.FeedbackActivity;
import com.ralvetec.tiantian.activity.HSKActivity;
import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.MainActivity;
import com.ralvetec.tiantian.activity.SearchMain;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.Conts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "unicom" home screen: started by the login screen, its buttons, and Back from search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// toneMap is static, so it is cleared to show that creating the home screen fills it.
		CSFactory.toneMap = null;
	}

	@After
	public void tearDown() {
		// Conts.Function is static, so it is reset to keep this mode out of later tests.
		Conts.Function = "full";
	}

	@Test
	public void unicomLoginOpensHomeWhoseButtonsOpenTheScreensAndSearchBackReturns() {
		Conts.Function = "unicom";
		// Only create() is run: the login screen picks the home screen during onCreate.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(CSFactory.toneMap);
		// The two arrays are parallel: buttons[i] must start screens[i].
		int[] buttons = { R.id.main_search, R.id.main_book, R.id.main_bct, R.id.main_hsk, R.id.main_feedback };
		Class<?>[] screens = { SearchMain.class, BookmarksActivity.class, BCTActivity.class, HSKActivity.class,
				FeedbackActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// click just made.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		SearchMain search = Robolectric.buildActivity(SearchMain.class).setup().get();
		// onKeyDown is called directly with a Back key-down event.
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings back the existing home screen and closes anything above
		// it instead of stacking a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(search.isFinishing());
	}
}

/*
 * Robolectric tests of the launcher, LoginActivity. One checks the version line and prints every
 * visible text on the screen by walking the view tree with print. The other removes the SD card
 * before the screen is built and expects a "No SD Card" dialog whose OK closes the screen.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's start: LoginActivity, the launcher. Run alone, it prints what the login screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loginScreenShowsItsVersionLine() {
		TestSupport.mountSdCard();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		TextView version = (TextView) login.findViewById(R.id.version);
		// The text begins with "1.0.0 " and a space, so it is the version followed by more text.
		assertTrue(version.getText().toString().startsWith("1.0.0 "));
		StringBuilder screen = new StringBuilder();
		// Starting from the decor view covers the whole window, including views outside the
		// content layout.
		print(login.getWindow().getDecorView(), screen);
		System.out.println("LoginActivity shows:\n" + screen);
	}

	@Test
	public void withoutSdCardTheDialogClosesTheScreen() {
		// Set before the activity is built, so the storage check made while it starts sees the
		// card removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No SD Card", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The finish is posted by the dialog's button, so the looper has to run before isFinishing
		// turns true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}

	private static void print(View view, StringBuilder out) {
		// A view that is not visible is skipped together with its whole subtree, so the children
		// of hidden groups are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextView subclasses, so they print here as well, each under
		// its own class name.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			out.append(view.getClass().getSimpleName()).append(": ").append(text.getText())
					.append(text.getHint() != null && text.getText().length() == 0 ? "[" + text.getHint() + "]" : "")
					.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

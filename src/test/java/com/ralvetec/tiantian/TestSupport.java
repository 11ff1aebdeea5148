/*
 * Shared static helpers for the Robolectric tests. Some call the stub server directly through the
 * app's own HttpClient: registering accounts, giving credit, plain get and post, and making unique
 * names. Others block plain HTTP through a dead proxy, and open then delete a picture in
 * PictureViewAvtivity. The waiting helpers all go through waitFor, which runs the main looper and
 * polls a condition so that results posted from worker threads reach the UI before the test checks
 * them.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.ralvetec.tiantian.activity.PictureViewAvtivity;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helpers: the stub server's accounts, and waiting for background work to reach the UI. */
public class TestSupport {
	/**
	 * Each task name is appended directly after "task=", for example API + "login".
	 */
	public static final String API = "http://api.example/uploader/index.php?option=com_jbook&task=";
	private static final AtomicInteger counter = new AtomicInteger();

	/** A user name that no other test uses. */
	public static String uniqueName(String prefix) {
		// nanoTime modulo 100000000 keeps up to eight digits, and the counter keeps two calls in
		// the same nanosecond apart, e.g. "su12345678x3".
		return prefix + System.nanoTime() % 100000000 + "x" + counter.incrementAndGet();
	}

	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Sends plain HTTP calls to a proxy address where nothing listens; HTTPS calls still go through. */
	public static void blockPlainHttp() throws Exception {
		// Binding port 0 picks a free port, and closing it at once leaves a port where nothing
		// listens.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// http.proxyHost applies only to http URLs, so plain HTTP requests fail with connection
		// refused while HTTPS ones go direct.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	public static void allowPlainHttp() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Registers an account on the stub server and answers its uid. */
	public static int register(String username, String password) {
		// The stub server needs a full name and an email too; both are derived from the user name,
		// so a unique name gives a unique email.
		String answer = post(API + "register", "name", "Test " + username, "username", username, "password",
				password, "email", username + "@example.com");
		Matcher m = Pattern.compile("<uid>(\\d+)</uid>").matcher(answer);
		// The server's reply is the assertion message, so a failed registration shows what the
		// stub said.
		assertTrue(answer, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** The test-only call that gives an account credit on the stub server. */
	public static void setCredit(int uid, float credit) {
		get("http://api.example/index.php?option=com_jbook&task=test_set_credit&uid=" + uid + "&credit=" + credit);
	}

	public static String get(String url) {
		// Uses the app's own HttpClient, so these calls go the same way and use the same proxy
		// settings as the app's requests.
		return text(HttpClient.downLoad(url));
	}

	public static String post(String url, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The arguments alternate name and value, so ("username","a","password","b") makes two
		// pairs; an odd count throws on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return text(HttpClient.downLoad(url, params));
	}

	private static String text(InputStream in) {
		// A null stream means the request failed, and this is reported as an assertion failure
		// rather than a NullPointerException.
		assertTrue("the stub server did not answer", in != null);
		// The \A delimiter makes the whole stream one token; an empty body has no token and gives
		// "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** A tap on a shown picture opens PictureViewAvtivity with it; its delete takes it off the screen. */
	public static void viewAndDeletePicture(Activity screen, ImageView image) {
		image.performClick();
		// Clicking the image starts the viewer for a result; its intent is taken from the screen's
		// shadow and used to build the viewer.
		Intent view = shadowOf(screen).getNextStartedActivityForResult().intent;
		PictureViewAvtivity viewer = Robolectric.buildActivity(PictureViewAvtivity.class, view).setup().get();
		assertNotNull(viewer.findViewById(R.id.tang_listView).getBackground());
		viewer.findViewById(R.id.picture_review_delete).performClick();
		// The viewer's result is delivered by hand through receiveResult, which makes the screen
		// run onActivityResult and clear the image.
		shadowOf(screen).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertNull(image.getDrawable());
	}

	/** Waits for the activity that screen (or one of its tabs) starts from a worker thread, and answers it. */
	public static Intent waitForStarted(Activity screen) throws Exception {
		// peek leaves the intent in the queue, so getNextStartedActivity still answers it after
		// the wait.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Waits until the latest dialog (a screen's "loading" dialog, say) is closed. */
	public static void waitForDialogToClose() throws Exception {
		// No dialog at all also counts as closed.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper until condition holds, while background threads do their work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds from the first call.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs whatever the worker threads posted, so the condition sees its
			// effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is tested before the deadline, so a condition that becomes true on the
			// last pass still passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// The short sleep gives background threads time without busy-spinning.
			Thread.sleep(20);
		}
	}
}

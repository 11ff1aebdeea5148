/*
 * Robolectric tests of the update check that UpdateService runs and UpdateActivity completes. The
 * stub server names the current version through a test-only call, and tearDown sets it back to
 * 1.0.0 after every test. answering starts a local JDK HttpServer that sends a fixed body, either
 * with a length or chunked. shown finds an open alert by its message. The tests cover a newer
 * version that is offered and downloaded, then refused at the signature check; the same version;
 * an error page with no version in it; and a download sent without its length.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.LoginActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.UpdateActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.UpdateService;
import com.ralvetec.tiantian.data.User;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The update check that the main screen starts, against the version the stub names. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		CSFactory.loginedUser = new User();
	}

	@After
	public void tearDown() {
		// The property makes Robolectric bind real services, and clearing it keeps later tests
		// from binding UpdateService when they don't mean to.
		System.clearProperty("robolectric.bindRealServices");
		TestSupport.allowPlainHttp();
		// Setting the version back to 1.0.0 keeps the other tests, including the same-version one,
		// from being offered an update.
		setVersion("1.0.0");
	}

	/** The stub's test-only call that sets the version clientCurrentVersion answers. */
	private static void setVersion(String version) {
		TestSupport.get("http://updates.example/uploader/index.php?option=com_jbook&task=test_set_version&version="
				+ version);
	}

	/** A server on a free port that answers every request with body, sent without its length if chunked. */
	private static HttpServer answering(byte[] body, boolean chunked) throws Exception {
		// Port 0 lets the system choose a free port, which is later read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// In the JDK HttpServer a length of 0 means chunked transfer with no Content-Length,
			// while a positive length is sent as Content-Length.
			exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The shown dialog whose message is message, or null. */
	private static AlertDialog shown(String message) {
		// All shown dialogs are searched, not only the latest, because another dialog may open
		// after the one being sought.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndItsSignatureChecked() throws Exception {
		// 1.0.1 differs from the app's 1.0.0, so the check offers an update.
		setVersion("1.0.1");
		// Android creates and binds the service that bindService names; Robolectric does so with this set.
		System.setProperty("robolectric.bindRealServices", "true");
		String name = TestSupport.uniqueName("up");
		TestSupport.register(name, "pw");
		// A real sign-in leads to MainTabActivity, which starts the update check when it is built.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.tvUser)).setText(name);
		((TextView) login.findViewById(R.id.tvPassword)).setText("pw");
		login.findViewById(R.id.btSignin).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup();

		String offerText = "Has new version 1.0.1,do you want to update?";
		TestSupport.waitFor(() -> shown(offerText) != null);
		shown(offerText).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The update screen is started from the application context, so the application's shadow
		// records its intent, not the activity's.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("1.0.1", update.getStringExtra(UpdateService.VERSION));

		UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
		ProgressDialog download = null;
		// When several ProgressDialogs have been shown, the last one found is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				download = (ProgressDialog) d;
			}
		}
		assertNotNull(download);
		String failed = screen.getString(R.string.app_update_error);
		TestSupport.waitFor(() -> shown(failed) != null);
		// A positive maximum equal to the progress shows the whole file arrived with a known
		// length before the check refused it.
		assertTrue(download.getMax() > 0);
		assertEquals(download.getMax(), download.getProgress());
		// The stub's archive is not signed as the app is, so the check refuses it and deletes it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "client_springlake_v1.0.1.apk").exists());
		shown(failed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK on the error dialog closes the update screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theSameVersionBringsNoDialog() throws Exception {
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// Calling onBind directly starts the check without an activity; with the stub on 1.0.0 the
		// service stops itself and shows no dialog.
		service.onBind(new Intent());

		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anAnswerWithoutAVersionOffersNothing() throws Exception {
		// The app's requests reach a server that answers with an error page, as a proxy may.
		HttpServer page = answering("<html><body>Service unavailable</body></html>".getBytes("UTF-8"), false);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy sends the app's plain HTTP requests to the local page, whose HTML contains no
		// version to compare.
		System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		service.onBind(new Intent());

		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The server is stopped only after the service has stopped, so every request the service
		// made got an answer.
		page.stop(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUpdateSentWithoutItsLengthEndsInADialog() throws Exception {
		// 3000 zero bytes sent chunked, so the download has no length to show progress against.
		HttpServer files = answering(new byte[3000], true);
		String url = UpdateActivity.updateURL;
		// updateURL is static, so it is replaced for this test and restored in finally, along with
		// stopping the server.
		UpdateActivity.updateURL = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
		try {
			UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class,
					new Intent().putExtra(UpdateService.VERSION, "1.0.1")).setup().get();
			String failed = screen.getString(R.string.app_update_error);
			TestSupport.waitFor(() -> shown(failed) != null);
		} finally {
			UpdateActivity.updateURL = url;
			files.stop(0);
		}
	}
}

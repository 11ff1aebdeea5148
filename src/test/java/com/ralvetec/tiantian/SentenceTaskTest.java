/*
 * Robolectric tests that walk the make-a-sentence flow, starting from the Resources tab. setUp
 * resets the static state every screen reads: the SD card, the signed-in user, the camera flag and
 * the orientation flag. openTasks clicks the sentence entry and builds SentenceActivity from the
 * intent it recorded; task inflates one row of that list. One test stops at the price dialog when
 * there is no credit. The other drives CameraActivity through fake surface and sensor events,
 * captures, retakes, sends with Check, and reads the question back in the answers list.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.CameraActivity;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.activity.SentenceActivity;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.Preview;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.data.User;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/** The make-a-sentence tasks of the Resources tab: the list, the credit check, the photo and sending it. */
@RunWith(RobolectricTestRunner.class)
public class SentenceTaskTest {

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		// A fresh User replaces the static signed-in user, so credit and uid from an earlier test
		// cannot leak into this one.
		CSFactory.loginedUser = new User();
		// Cleared so that the later check for "from_sentence" proves the tap on a task set the
		// flag.
		ConstStrings.cameraFlag = "";
		ConstStrings.OrientationFlag = true;
	}

	/** The Resources tab's sentence entry opens SentenceActivity. */
	private static ActivityController<SentenceActivity> openTasks(MainTabActivity tabs) throws Exception {
		ListView entries = (ListView) AskTest.showTab(tabs, 2).findViewById(R.id.resoure_listView);
		// Position 1 of the Resources list is the sentence entry. A row built by getView and
		// clicked runs the row's own listener, and the shadow records the activity that listener
		// starts.
		entries.getAdapter().getView(1, null, entries).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SentenceActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the list is filled before the tests read it.
		return Robolectric.buildActivity(SentenceActivity.class, intent).setup();
	}

	private static View task(SentenceActivity tasks, int position) {
		ListView list = (ListView) tasks.findViewById(R.id.sentence_listView);
		// A null convertView makes the adapter inflate a new row on every call, so each call
		// yields a clickable view that is separate from the list's own children.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theTasksAreListedAndWithoutCreditATasksButtonShowsThePrice() throws Exception {
		// Credit 0 makes the task's button show the price dialog instead of opening the camera.
		MainTabActivity tabs = AskTest.signInWithCredit(0);
		SentenceActivity tasks = openTasks(tabs).get();
		assertEquals(5, ((ListView) tasks.findViewById(R.id.sentence_listView)).getAdapter().getCount());
		View first = task(tasks, 0);
		assertEquals("1", ((TextView) first.findViewById(R.id.indexid)).getText().toString());
		assertEquals("因为……所以……", ((TextView) first.findViewById(R.id.title)).getText().toString());

		// The author view acts as the task's button; rechargeFromThePriceDialog then answers the
		// dialog that appears.
		first.findViewById(R.id.author).performClick();
		AskTest.rechargeFromThePriceDialog(tabs, tasks);
		assertTrue(tasks.isFinishing());
	}

	@Test
	public void withCreditThePhotoIsTakenRetakenAndCheckSendsItAsAMakeSentenceQuestion() throws Exception {
		MainTabActivity tabs = AskTest.signInWithCredit(1);
		ActivityController<SentenceActivity> list = openTasks(tabs);
		task(list.get(), 0).findViewById(R.id.author).performClick();
		// With credit 1 the tap starts CameraActivity for a result, and that intent is reused
		// below to build the camera screen.
		Intent intent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		assertEquals("from_sentence", ConstStrings.cameraFlag);

		// The device: an orientation sensor, the preview surface coming up, the phone held upright.
		SensorManager sensors = (SensorManager) list.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// The list is paused before the camera is built, as in a real switch between screens.
		list.pause();
		final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		Preview preview = (Preview) camera.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every callback gets surfaceCreated before emitSurfaceChanged delivers the 480 by 640
		// size, the order a real surface reports them in.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
		// For TYPE_ORIENTATION the values are azimuth, pitch and roll, so a pitch of -90 gives the
		// upright pose the capture expects.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 0, -90, 0 }).build());

		camera.findViewById(R.id.camera_camerabtn).performClick();
		File photo = new File(CSFactory.questionPath + "sentence_1_picture.jpg");
		// The first capture's file is deleted here, so the exists checks below tell whether a
		// later capture wrote it again.
		assertTrue(photo.delete());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_previewbar).getVisibility());
		// The capture stopped the preview, so the centre key shoots nothing until Retake.
		camera.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(photo.exists());
		camera.findViewById(R.id.camera_retakebtn).performClick();
		// Retake restarts the preview on the shadow camera, and the next capture button click
		// writes the photo again.
		assertTrue(shadowOf(preview.getMCamera()).isPreviewing());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_menu).getVisibility());
		camera.findViewById(R.id.camera_camerabtn).performClick();
		assertTrue(photo.exists());

		Button check = (Button) camera.findViewById(R.id.camera_usebtn);
		assertEquals("Check", check.getText().toString());
		// Check opens a confirmation dialog; its positive button sends the photo and finishes the
		// camera on a worker thread.
		check.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> camera.isFinishing());
		TestSupport.waitForDialogToClose();
		// Sending spends the one unit of credit, so 1 becomes 0.
		assertEquals(0f, CSFactory.loginedUser.getCredit(), 0.001);

		// The sent question appears first in the answers list, with the task's title inside the
		// canned text and the sentence icon.
		View row = AskTest.firstAnswer(tabs);
		assertEquals("老师好，用“因为……所以……”造句，请批改。",
				((TextView) row.findViewById(R.id.answer_list_text1)).getText().toString());
		assertEquals(R.drawable.glance_photo_sentence,
				shadowOf(((ImageView) row.findViewById(R.id.answer_list_image1)).getDrawable()).getCreatedFromResId());
	}
}

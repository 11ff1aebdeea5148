/*
 * Tests the FileList browser on a temporary folder instead of /sdcard. setUp points the shared
 * static settings' rootPath at a new folder holding "docs", "tea.png" and "notes.txt" and presses
 * home; tearDown restores the path and deletes the folder. The helpers press buttons and run the
 * main looper, read the grid's names in sorted order, tap a row by name, and drive the options
 * menu and its dialogs through a RoboMenu. One test covers back, forward and up history, the list
 * style and its persistence, and picking a file. The other covers creating, renaming, copying,
 * moving and deleting files, clearing a highlight far down a scrolled list, and renaming several
 * files at once.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file browser: set.properties, browsing with its history and views, editing, and picking a picture. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	/**
	 * The screen under test, built fresh for each test.
	 */
	private FileList list;
	/**
	 * The browser's grid, whose items are maps holding the file name under "file".
	 */
	private GridView grid;
	/**
	 * The temporary folder used as the browser's root.
	 */
	private File root;

	@Before
	public void setUp() throws Exception {
		list = Robolectric.buildActivity(FileList.class).setup().get();
		grid = (GridView) list.findViewById(R.id.dir_gv_list);
		// The shipped set.properties names the phone's /sdcard; the host has none, so the test
		// points rootPath at a folder of its own and goes home.
		assertEquals("/sdcard", list.getFileListService().getCurrentPath());
		// A fresh screen starts in the LIST style.
		assertEquals(ListStyle.LIST, list.getFileListService().getListStyle());
		root = Files.createTempDirectory("sdcard").toFile();
		new File(root, "docs").mkdir();
		Files.write(new File(root, "tea.png").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(root, "notes.txt").toPath(), "hi".getBytes());
		// settings is one static Properties object, so the change reaches this screen's service
		// and the home button now opens the temporary folder.
		settings().setProperty("rootPath", root.getPath());
		click(R.id.dirl_ib_home);
	}

	@After
	public void tearDown() throws Exception {
		// Restored because the static settings outlive this test and would otherwise point later
		// ones at a deleted folder.
		settings().setProperty("rootPath", "/sdcard");
		org.apache.commons.io.FileUtils.deleteDirectory(root);
	}

	/** The settings that every FileListService shares. */
	private static Properties settings() throws Exception {
		// The field is private and static, so reflection opens it and get takes null as its
		// instance.
		Field set = FileListService.class.getDeclaredField("settings");
		set.setAccessible(true);
		return (Properties) set.get(null);
	}

	private void click(int id) {
		list.findViewById(id).performClick();
		// Idling runs the work the click posted, so the grid and title are up to date before
		// anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private String shown() {
		// A TreeSet sorts and removes duplicates, so the result does not depend on grid order; an
		// empty folder gives an empty string.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add((String) ((HashMap<String, Object>) grid.getItemAtPosition(i)).get("file"));
		}
		return String.join(" ", names);
	}

	@SuppressWarnings("unchecked")
	private void tap(String name) {
		// The looper is idled first so the grid holds the adapter's current items.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < grid.getCount(); i++) {
			if (name.equals(((HashMap<String, Object>) grid.getItemAtPosition(i)).get("file"))) {
				// A grid has child views only for visible rows, so the child index is the position
				// minus the first visible position; this only works for an item on screen.
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not shown");
	}

	private void menu(int title) {
		choose(title);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(int title) {
		// A new RoboMenu is filled by the screen's own onCreateOptionsMenu each time, and the item
		// is found by its title text.
		RoboMenu menu = new RoboMenu(list);
		// choose does not idle the looper, so a caller can look at the screen while the chosen
		// action's posted work is still waiting.
		list.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(list.getString(title))) {
				list.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + list.getString(title));
	}

	private void answer(int editId, String text, int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null text leaves the field as it is, which is how the cancel buttons are tested.
		if (text != null) {
			((EditText) dialog.findViewById(editId)).setText(text);
		}
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesWithHistoryAndViewsAndPicksAPicture() throws Throwable {
		assertEquals("docs notes.txt tea.png", shown());
		// The title shows the current folder's path.
		assertEquals(root.getPath(), list.getTitle().toString());
		tap("docs");
		assertEquals(new File(root, "docs").getPath(), list.getTitle().toString());
		assertEquals("", shown());
		// Up goes back to the root, back returns to docs, and forward returns to the root again,
		// so the up move is kept in the history.
		click(R.id.dirl_ib_up);
		assertEquals("docs notes.txt tea.png", shown());
		click(R.id.dirl_ib_back);
		assertEquals(new File(root, "docs").getPath(), list.getTitle().toString());
		click(R.id.dirl_ib_forward);
		assertEquals(root.getPath(), list.getTitle().toString());

		click(R.id.dirl_ib_view);
		// Item 1 of the style dialog is TITLE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ListStyle.TITLE, list.getFileListService().getListStyle());
		// The style is saved, and a new start, which reads the packaged LIST first, restores it.
		list.getFileListService().finalize();
		settings().setProperty("listStyle", ListStyle.LIST.toString());
		assertEquals(ListStyle.TITLE,
				Robolectric.buildActivity(FileList.class).setup().get().getFileListService().getListStyle());
		// In TITLE style each row holds a dirl_title_tv_text view.
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.dirl_title_tv_text) != null);
		click(R.id.dirl_ib_view);
		// Item 0 switches back to LIST.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ListStyle.LIST, list.getFileListService().getListStyle());

		tap("notes.txt");
		// Confirming with a text file selected opens an "Info" dialog instead of picking it.
		click(R.id.workflow_image_postil_btnOK);
		assertEquals("Info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap("tea.png");
		click(R.id.workflow_image_postil_btnOK);
		// A picture is accepted without any new dialog, so the latest one is still the dismissed
		// "Info".
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void editsFilesAndCancelLeavesThemAlone() throws Exception {
		menu(R.string.edit_new_folder);
		// The cancelled dialog creates nothing, so only "new" appears after the second try.
		answer(R.id.file_et_create_name, null, R.id.file_bt_create_dir_cancel);
		menu(R.string.edit_new_folder);
		answer(R.id.file_et_create_name, "new", R.id.file_bt_create_dir_ok);
		assertEquals("docs new notes.txt tea.png", shown());

		// The select button turns select mode on, and taps then select rows instead of opening
		// them.
		click(R.id.dirl_ib_select);
		tap("notes.txt");
		menu(R.string.edit_rename);
		// Cancelling the rename leaves the names unchanged, and a rename keeps the file's
		// extension.
		answer(R.id.file_et_rename_name, null, R.id.file_bt_rename_cancel);
		assertEquals("docs new notes.txt tea.png", shown());
		menu(R.string.edit_rename);
		answer(R.id.file_et_rename_name, "memo", R.id.file_bt_rename_ok);
		assertEquals("docs memo.txt new tea.png", shown());
		// Pressing select twice ends select mode and starts it again, which clears the previous
		// selection.
		click(R.id.dirl_ib_select);
		click(R.id.dirl_ib_select);
		tap("new");
		menu(R.string.edit_rename);
		answer(R.id.file_et_rename_name, "box", R.id.file_bt_rename_ok);
		assertEquals("box docs memo.txt tea.png", shown());

		click(R.id.dirl_ib_select);
		click(R.id.dirl_ib_select);
		tap("tea.png");
		menu(R.string.edit_copy);
		click(R.id.dirl_ib_select);
		// With select mode off, tapping docs opens it, so the paste goes into docs.
		tap("docs");
		// The copy runs behind its dialog, and the screen shows it once the copy ends.
		choose(R.string.edit_paste);
		// Right after paste the grid is empty and the copy dialog is still showing; the new file
		// appears only when the copy finishes.
		assertEquals("", shown());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitFor(() -> shown().equals("tea.png"));
		// A copy leaves the source in place.
		assertTrue(new File(root, "tea.png").isFile());

		// Moving a file onto one of the same name fails, and says so.
		click(R.id.dirl_ib_up);
		click(R.id.dirl_ib_select);
		tap("tea.png");
		menu(R.string.edit_cut);
		click(R.id.dirl_ib_select);
		tap("docs");
		// docs already holds a tea.png, so moving the root's tea.png into it fails.
		menu(R.string.edit_paste);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("already exists"));

		click(R.id.dirl_ib_select);
		tap("tea.png");
		menu(R.string.edit_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete runs after the confirm button, and the view is docs, so only docs/tea.png
		// goes.
		TestSupport.waitFor(() -> shown().isEmpty());
		assertFalse(new File(root, "docs/tea.png").exists());
		// The root still holds all four entries, so the failed move left its source in place.
		assertEquals("[box, docs, memo.txt, tea.png]", new TreeSet<String>(Arrays.asList(root.list())).toString());

		// An item selected far down a scrolled list loses its highlight when select mode ends.
		for (int i = 0; i < 60; i++) {
			// Sixty extra files make the list long enough to scroll, so the last row starts off
			// screen.
			new File(root, "docs/" + i).createNewFile();
		}
		click(R.id.dirl_ib_select);
		click(R.id.dirl_ib_up);
		tap("docs");
		click(R.id.dirl_ib_select);
		int last = grid.getCount() - 1;
		// setSelection scrolls the last row into view so it has a child view to tap.
		grid.setSelection(last);
		tap((String) ((HashMap<?, ?>) grid.getItemAtPosition(last)).get("file"));
		click(R.id.dirl_ib_select);
		View row = grid.getChildAt(last - grid.getFirstVisiblePosition());
		// The row at the bottom of the list is cleared too, not only the rows near the top.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());

		// Three renamed at once become n, 1n and 2n.
		click(R.id.dirl_ib_select);
		// Scrolls back to the top so the first three rows have child views.
		grid.setSelection(0);
		for (int i = 0; i < 3; i++) {
			tap((String) ((HashMap<?, ?>) grid.getItemAtPosition(i)).get("file"));
		}
		menu(R.string.edit_rename);
		answer(R.id.file_et_rename_name, "n", R.id.file_bt_rename_ok);
		// The first file gets the typed name and the others get their index in front of it.
		assertTrue(new File(root, "docs/n").exists() && new File(root, "docs/1n").exists() && new File(root, "docs/2n").exists());
	}
}

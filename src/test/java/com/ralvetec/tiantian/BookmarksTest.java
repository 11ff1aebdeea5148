/*
 * Seeds bookmarks and sentences through a separate AppData on the application's storage, then
 * drives BookmarksActivity, DeleteActivity and MakeSentenceActivity under Robolectric and reads
 * their lists back. The rows helper turns a list into header letters and words, so grouping and
 * sort order compare as plain lists. Results from DeleteActivity are handed back to the bookmarks
 * screen by hand, and the same AppData then confirms what was removed. The sentence tests check
 * the 140-character counter, that saving twice keeps one sentence per word, and that the back
 * dialog's neutral button leaves without saving.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.BookmarksActivity;
import com.ralvetec.tiantian.activity.DeleteActivity;
import com.ralvetec.tiantian.activity.MakeSentenceActivity;
import com.ralvetec.tiantian.activity.SearchRecordActivity;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.BookmarksBean;
import com.ralvetec.tiantian.data.SearchRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookmarks list, deleting bookmarks, and making a sentence with a word. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
	/**
	 * A second AppData on the same application, so bookmarks written here are the ones the
	 * activities read.
	 */
	private AppData data;

	@Before
	public void setUp() {
		TestSupport.mountSdCard();
		data = new AppData(RuntimeEnvironment.getApplication());
	}

	/**
	 * The source is always "hsk"; the pinyin is syllables with tone numbers joined by "$", and the
	 * time string sets the order used by the time sort.
	 */
	private void bookmark(String chinese, String pinyin, String english, String time) {
		SearchRecord record = new SearchRecord();
		record.setSource("hsk");
		record.setChinese(chinese);
		record.setPinyin_w_number(pinyin);
		record.setEnglish(english);
		data.saveBookmarks(record, time);
	}

	/** Each row's header letter or word. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView header = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.section_title);
			// A header row has a section_title view and a word row does not, so the helper reads
			// whichever of the two views the row has.
			texts.add(header != null ? header.getText().toString()
					: ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contentItem_text1))
							.getText().toString());
		}
		return texts;
	}

	@Test
	public void bookmarksAreGroupedByLetterSortByTimeOpenAWordAndComeBackWithoutTheDeletedOnes() throws Exception {
		// The words are added out of pinyin order and at mixed times, so both sorts have something
		// to reorder.
		bookmark("你好", "ni3$hao3", "hello", "2026-01-01 09:00:00");
		bookmark("朋友", "peng2$you5", "friend", "2026-01-01 13:00:00");
		bookmark("老师", "lao3$shi1", "teacher", "2026-01-01 11:00:00");
		BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
		TestSupport.waitForDialogToClose();
		ListView list = (ListView) screen.findViewById(R.id.bookmarks_listview);
		// Words are grouped under the first letter of their pinyin: lao3 under L, ni3 under N,
		// peng2 under P.
		List<String> byLetter = Arrays.asList("L", "老师", "N", "你好", "P", "朋友");
		assertEquals(byLetter, rows(list));

		screen.findViewById(R.id.bookmarsk_sort).performClick();
		screen.findViewById(R.id.bookmarks_sort2).performClick();
		// The second sort lists words newest first (13:00, 11:00, 09:00) without headers.
		assertEquals(Arrays.asList("朋友", "老师", "你好"), rows(list));
		screen.findViewById(R.id.bookmarks_sort1).performClick();
		assertEquals(byLetter, rows(list));

		// Position 3 counts the headers: L, 老师, N, 你好.
		list.performItemClick(null, 3, 3);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchRecordActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("hello", ((SearchRecord) open.getSerializableExtra("record")).getEnglish());

		screen.findViewById(R.id.bookmarks_edit).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class, edit).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.de_list);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete_image).performClick();
		delete.findViewById(R.id.delete_bt).performClick();
		// The delete list has no headers, so index 1 in letter order is 你好, and 3 rows become 2.
		assertEquals(2, rows.getAdapter().getCount());
		delete.findViewById(R.id.delete_back).performClick();
		// DeleteActivity was built on its own, so its result is passed back to the bookmarks
		// screen to trigger the refresh.
		shadowOf(screen).receiveResult(edit, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());

		assertEquals(Arrays.asList("L", "老师", "P", "朋友"), rows(list));
		assertFalse(data.isBookmarksExist("你好", 0));
	}

	@Test
	public void theSentencesButtonShowsTheMadeSentencesAndOpensOneAndTheWordsButtonGoesBack() throws Exception {
		bookmark("你好", "ni3$hao3", "hello", "2026-01-01 09:00:00");
		data.saveSentence("朋友", "我们是好朋友。", "peng2$you5", "2026-01-01 10:00:00");
		BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
		TestSupport.waitForDialogToClose();
		ListView list = (ListView) screen.findViewById(R.id.bookmarks_listview);
		View bar = screen.findViewById(R.id.bookmarks_bottom);

		// The bottom bar's buttons are found by their tags, "sentence" and "words".
		bar.findViewWithTag("sentence").performClick();
		assertEquals(Arrays.asList("P", "朋友"), rows(list));
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(MakeSentenceActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("我们是好朋友。", open.getStringExtra("sentence"));

		bar.findViewWithTag("words").performClick();
		assertEquals(Arrays.asList("N", "你好"), rows(list));
	}

	@Test
	public void aRowDeselectedAfterScrollingIsKeptAndOneWithNoEnglishIsDeleted() throws Exception {
		bookmark("你好", "ni3$hao3", "hello", "2026-01-01 09:00:00");
		// An empty English string must not stop this bookmark from being deleted.
		bookmark("老师", "lao3$shi1", "", "2026-01-01 11:00:00");
		BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
		TestSupport.waitForDialogToClose();
		screen.findViewById(R.id.bookmarks_edit).performClick();
		DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.de_list);

		View row = rows.getAdapter().getView(1, null, rows); // 你好
		row.findViewById(R.id.delete_image).performClick();
		// Reusing the same convertView for another position simulates scrolling, so a selection
		// has to follow the bookmark rather than the view.
		rows.getAdapter().getView(0, row, rows); // scrolled: the same view shows 老师
		// The second tap on 你好 deselects it, so only 老师 stays selected.
		rows.getAdapter().getView(1, row, rows).findViewById(R.id.delete_image).performClick(); // back, and deselected
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_image).performClick(); // 老师
		delete.findViewById(R.id.delete_bt).performClick();

		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(data.isBookmarksExist("你好", 0));
		assertFalse(data.isBookmarksExist("老师", 0));
	}

	private MakeSentenceActivity makeSentence() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeSentenceActivity.class)
				.putExtra("tag", "Bookmarks").putExtra("word", "你好").putExtra("sentence", "你好吗")
				.putExtra("pinyin", "ni3$hao3");
		return Robolectric.buildActivity(MakeSentenceActivity.class, intent).setup().get();
	}

	/**
	 * Sentence entries carry flag 2; the assertion fails if a word has two, which makes a second
	 * save an update rather than an insert.
	 */
	private String savedSentence() {
		String sentence = null;
		for (BookmarksBean bean : data.getAllBookmarks()) {
			if (bean.getFlag() == 2) {
				assertNull("one sentence per word", sentence);
				sentence = bean.getUser_sentence();
			}
		}
		return sentence;
	}

	@Test
	public void aSentenceIsCountedToThe140LimitSavedUpdatedAndBackWithTextAsks() {
		MakeSentenceActivity screen = makeSentence();
		TextView counter = (TextView) screen.findViewById(R.id.makesentence_textNum);
		EditText text = (EditText) screen.findViewById(R.id.makesentence_editText);
		assertEquals("3/140", counter.getText().toString());

		text.getText().clear();
		text.append(new String(new char[140]).replace('\0', '好'));
		// Exactly 140 characters are accepted silently, and only the 141st brings the limit toast.
		assertEquals("140/140", counter.getText().toString());
		assertNull(ShadowToast.getLatestToast());
		text.append("好");
		assertEquals(screen.getString(R.string.edit_content_limit), ShadowToast.getTextOfLatestToast());

		text.setText("我们是好朋友。");
		screen.findViewById(R.id.makesentence_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("我们是好朋友。", savedSentence());

		screen = makeSentence();
		((EditText) screen.findViewById(R.id.makesentence_editText)).setText("你好，老师。");
		screen.findViewById(R.id.makesentence_save).performClick();
		// Saving an existing word's sentence finishes the screen and replaces the sentence rather
		// than adding one.
		assertTrue(screen.isFinishing());
		assertEquals("你好，老师。", savedSentence());

		screen = makeSentence();
		screen.findViewById(R.id.makesentence_back).performClick();
		assertFalse(screen.isFinishing());
		assertEquals("Save or not?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The neutral button leaves without saving: the stored sentence stays "你好，老师。", not the
		// "你好吗" still in the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals("你好，老师。", savedSentence());
	}
}

/*
 * A Robolectric test of TeacherChooseActivity over its built-in teacher rows. names renders every
 * row through the adapter and joins the teacher names, so the order can be compared as one string.
 * The test switches between the price and evaluation sorts, selects a row, then opens
 * TeacherViewActivity from a row's icon and checks the name, price and profile shown there.
 */
package com.ralvetec.tiantian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.activity.TeacherChooseActivity;
import com.ralvetec.tiantian.activity.TeacherViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a teacher from the shipped rows, sorted by evaluation or price, and viewing one. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		// Rows come from getView with no convertView, so this reads the adapter's current order,
		// whatever the list is showing on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.teacher_name)).getText()).append(' ');
		}
		// trim removes the space left after the last name.
		return s.toString().trim();
	}

	@Test
	public void teachersSortByEvaluationOrPriceAndTheIconOpensTheTeacher() {
		TeacherChooseActivity choose = Robolectric.buildActivity(TeacherChooseActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.teacher_choose_list);
		// By default the list is in evaluation order.
		assertEquals("王老师 李老师 张老师", names(list));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("5点/分", ((TextView) first.findViewById(R.id.teacher_points)).getText().toString());

		choose.findViewById(R.id.teacher_choose_price).performClick();
		// Sorting by price moves 李老师 to the top, and the evaluation button brings back the default
		// order.
		assertEquals("李老师 王老师 张老师", names(list));
		choose.findViewById(R.id.teacher_choose_evaluation).performClick();
		assertEquals("王老师 李老师 张老师", names(list));

		list.getAdapter().getView(1, null, list).performClick();
		// The row is built anew after the click and still has the blue background, so the
		// selection lives in the adapter rather than in the clicked view.
		assertEquals(R.drawable.blue,
				shadowOf(list.getAdapter().getView(1, null, list).getBackground()).getCreatedFromResId());

		choose.findViewById(R.id.teacher_choose_price).performClick();
		// After the price sort, row 0 is 李老师, and the icon on that row opens that teacher's page.
		list.getAdapter().getView(0, null, list).findViewById(R.id.answer_list_image2).performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(TeacherViewActivity.class.getName(), next.getComponent().getClassName());
		TeacherViewActivity view = Robolectric.buildActivity(TeacherViewActivity.class, next).setup().get();
		assertEquals("李老师", ((TextView) view.findViewById(R.id.teacher_view_name)).getText().toString());
		// The price is shown with two decimals.
		assertEquals("0.80", ((TextView) view.findViewById(R.id.teacher_view_price_content)).getText().toString());
		assertEquals("擅长商务汉语和口语。", ((TextView) view.findViewById(R.id.teacher_view_profile)).getText().toString());
	}
}

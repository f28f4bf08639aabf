/*
 * Checks the title MyDateDialog shows: the date, two spaces, then the weekday name, updated on
 * each onDateChanged. It covers both constructors, a pattern ending in a weekday number, and a
 * year-and-month mode whose title has no day and whose day spinner is hidden.
 */
package com.welmerex.gaea.client.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MyDateDialogTest {
	/**
	 * JUnit makes a new instance for each test, so each dialog hangs off a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String title(MyDateDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void titleShowsTheDateAndWeekdayAndFollowsChanges() {
		// This constructor counts months from zero, so 2026, 11, 12 is December and shows as
		// 2026-12-12.
		MyDateDialog dialog = new MyDateDialog(activity, null, 2026, 11, 12);
		assertEquals("2026-12-12  Saturday", title(dialog));
		dialog.onDateChanged(null, 2027, 0, 4);
		assertEquals("2027-01-04  Monday", title(dialog));
	}

	@Test
	public void firstConstructorTakesMonthsFromOne() {
		// The same date through the other constructor with month 12, which must give the same
		// title.
		MyDateDialog dialog = new MyDateDialog(activity, 0, null, 2026, 12, 12);
		assertEquals("2026-12-12  Saturday", title(dialog));
	}

	@Test
	public void weekdayNumbersShowTheWeekdayNames() {
		// The pattern ends in u, the SimpleDateFormat day-of-week number (1 for Monday to 7 for
		// Sunday). The title shows names in place of 1 for the 14th and 7 for the 13th.
		MyDateDialog dialog = new MyDateDialog(activity, null, 2026, 11, 14, "yyyy-MM-dd-u", false);
		assertEquals("2026-12-14  星期一", title(dialog));
		dialog.onDateChanged(null, 2026, 11, 13);
		assertEquals("2026-12-13  星期日", title(dialog));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void yearMonthModeHidesTheDay() {
		MyDateDialog dialog = new MyDateDialog(activity, null, 2026, 11, 12, "yyyy-MM", true);
		assertEquals("2026-12", title(dialog));
		dialog.show();
		DatePicker picker = find((ViewGroup) dialog.getWindow().getDecorView());
		// The picker's first child holds the row of spinners. With the zh-rCN qualifier the third
		// spinner is the day one: hidden, yet still holding day 12.
		ViewGroup spinners = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, spinners.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, spinners.getChildAt(1).getVisibility());
		assertEquals(View.GONE, spinners.getChildAt(2).getVisibility());
		assertEquals(12, ((NumberPicker) spinners.getChildAt(2)).getValue());
	}

	/**
	 * Depth-first search for the first DatePicker below the group; null when there is none.
	 */
	private static DatePicker find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof DatePicker) {
				return (DatePicker) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}
}

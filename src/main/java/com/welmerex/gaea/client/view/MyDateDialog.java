/*
 * A date picker dialog whose title shows the chosen date in a configurable pattern, and which can
 * hide one field of the picker when built for year-and-month choice. Each constructor and each
 * date change call updateTitle, which formats the shared mCalendar and swaps a one-character
 * weekday number for a localized name from ResMng. show runs hidYearDay once the window exists,
 * finding the DatePicker by a depth-first search of the decor view and hiding a child chosen by
 * platform level.
 */
package com.welmerex.gaea.client.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyDateDialog extends DatePickerDialog{
	/**
	 * Set only by the constructors that take isYearMonth; when false, show leaves the picker
	 * untouched.
	 */
	private boolean isYearMonth_=false;
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * The default pattern yields four dash-separated parts, which updateTitle relies on to split
	 * off the weekday.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd-EEEE");
	/**
	 * Unlike the other constructors, this one takes a 1-based month and subtracts 1, so passing 3
	 * opens on Calendar month 2, March.
	 */
	public MyDateDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear-1, dayOfMonth);
		updateTitle(year, monthOfYear-1, dayOfMonth);
	}

	/**
	 * Takes a 0-based month; a null or empty format keeps the default pattern.
	 */
	public MyDateDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, String format, boolean isYearMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		if (format != null && format.length() > 0)
			mDateFormat = new SimpleDateFormat(format);
		
		isYearMonth_ = isYearMonth;
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	public MyDateDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	public MyDateDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth, String format, boolean isYearMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		
		if (format != null && format.length() > 0)
			mDateFormat = new SimpleDateFormat(format);
		
		isYearMonth_ = isYearMonth;
		updateTitle(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	protected void onStop() {
	}
	
	/**
	 * The superclass is not called, so the title comes only from updateTitle.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		updateTitle(year, month, day);
	}
	
	/***
	 * 寻找DatePicker
	 * @param viewgroup
	 * @return DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup viewgroup) {
		// Returns the first DatePicker met in a depth-first walk of the children in order, or null
		// for a null group or when none is found.
		if (viewgroup != null) {
			int i = viewgroup.getChildCount();
			for (int j = 0; j < i; j++) {
				View view = viewgroup.getChildAt(j);
				if (view instanceof DatePicker)
					return (DatePicker) view;
				if (view instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) view);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	@Override
	public void show() {
		// The decor view is searched only after super.show, once the dialog's window content is in
		// place.
		super.show();
		hidYearDay(this);
	}
	
	/***
	 * 隐藏年份和天
	 * @param dialog
	 */
	private void hidYearDay(Dialog dialog) {
		try{
			if(!isYearMonth_)
				return;
			// Build.VERSION.SDK holds the API level as a string; if it doesn't parse, the level
			// stays 0 and the below-11 branch is taken.
			int SDKVersion = 0;
			try {
				SDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			} catch (NumberFormatException e) {
			}
			
			ViewGroup viewgroup = (ViewGroup) dialog.getWindow().getDecorView();
			DatePicker dp = findDatePicker(viewgroup);
			if(dp != null){
				// Below level 11 the hidden view is the third child of the picker's first child;
				// above 14 it is the third child one level deeper; levels 11 to 14 get no change.
				if(SDKVersion < 11){
					if(dp.getChildCount() > 0 && dp.getChildAt(0) instanceof ViewGroup){
						ViewGroup rl = (ViewGroup)dp.getChildAt(0);
						if(rl != null && rl.getChildCount() > 2){
							View v = rl.getChildAt(2);
							if(v != null)
								v.setVisibility(View.GONE);
						}
					}
				}
				else if(SDKVersion > 14){
					if(dp.getChildCount() > 0 && dp.getChildAt(0) instanceof ViewGroup){
						ViewGroup rl = (ViewGroup)dp.getChildAt(0);
						if(rl != null && rl.getChildCount() > 0 && rl.getChildAt(0) instanceof ViewGroup){
							ViewGroup ll = (ViewGroup)rl.getChildAt(0);
							if(ll != null && ll.getChildCount() > 2){
								View v = ll.getChildAt(2);
								if(v != null)
									v.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			// Any layout surprise, such as a missing window, is logged and the dialog stays as
			// shown.
			Log.e(e.getMessage());
		}
	}
	
	/***
	 * 更新Title
	 * @param year
	 * @param month
	 * @param day
	 */
	private void updateTitle(int year, int month, int day) {
		// mCalendar is shared across calls and only year, month and day are set, so a day past the
		// month's end rolls over by Calendar's lenient rules.
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);

		String dateformat = mDateFormat.format(mCalendar.getTime());
		String[]weeks=dateformat.split("-");
		// The weekday is replaced only when the pattern yields exactly four parts and the fourth
		// is one character, as with a pattern ending in u; a full name from EEEE is kept as
		// formatted.
		if(weeks.length==4){
			String week=weeks[3];
			if(week.length()<=1){
				// Example: Monday is 1, and 1 % 7 + 1 = 2 = Calendar.MONDAY; Sunday is 7, and 7 %
				// 7 + 1 = 1 = Calendar.SUNDAY.
				int weekInt=Integer.valueOf(week);
				// 'u' counts Monday 1 to Sunday 7; Calendar counts Sunday 1 to Saturday 7.
				switch(weekInt % 7 + 1){
				case Calendar.MONDAY:
					week=ResMng.getResString("exmobi_mydatedialog_monday", GaeaMain.getContext());
					break;
				case Calendar.TUESDAY:
					week=ResMng.getResString("exmobi_mydatedialog_tuesday", GaeaMain.getContext());
					break;
				case Calendar.WEDNESDAY:
					week=ResMng.getResString("exmobi_mydatedialog_wednesday", GaeaMain.getContext());
					break;
				case Calendar.THURSDAY:
					week=ResMng.getResString("exmobi_mydatedialog_thursday", GaeaMain.getContext());
					break;
				case Calendar.FRIDAY:
					week=ResMng.getResString("exmobi_mydatedialog_friday", GaeaMain.getContext());
					break;
				case Calendar.SATURDAY:
					week=ResMng.getResString("exmobi_mydatedialog_saturday", GaeaMain.getContext());
					break;
					
				case Calendar.SUNDAY:
					week=ResMng.getResString("exmobi_mydatedialog_sunday", GaeaMain.getContext());
					break;
				}
				
			}
			// The rebuilt title keeps dashes between the date parts and puts two spaces before the
			// weekday so it sits apart from the date.
			dateformat=weeks[0]+"-"+weeks[1]+"-"+weeks[2]+"  "+week;
			setTitle(dateformat);
		}else{
			// Any other pattern is shown as formatted, with no weekday handling.
			setTitle(dateformat);
		}
	}
}

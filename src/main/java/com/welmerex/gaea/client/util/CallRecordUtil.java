/*
 * Reads the device call log through the top activity's content resolver and turns each row into a
 * CallRecord with formatted start and end times and a code for the kind of call. The caller's
 * calltype picks a row filter for the query and, for outgoing calls, a further split by duration
 * made in Java after each row is read.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.welmerex.gaea.client.base.GaeaMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallRecordUtil {
	/**
	 * Column names read from each row, by index: 0 number, 1 cached name, 2 start time in epoch
	 * milliseconds, 3 call type, 4 duration in seconds.
	 */
	private static final String[] CallRecord_INFO = new String[] {
			CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE,
			CallLog.Calls.TYPE, CallLog.Calls.DURATION };

	/**
	 * calltype 0 returns every call, 1 outgoing calls with zero duration, 2 outgoing calls longer
	 * than zero, 3 incoming and 4 missed; any other value is treated as 0.
	 */
	public static ArrayList<CallRecord> getCallRecord(int calltype) {
        String where = null;
		
        if (calltype == 0) {
        	where = null;
		} else if (calltype == 1) {
			where = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
		} else if (calltype == 2) {
			where = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
		} else if (calltype == 3) {
			where = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
		} else if (calltype == 4) {
			where = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
		} else {
			// Resetting to 0 makes the final filter add every row, matching the null where clause.
			calltype = 0;
		}
		
		String order = CallLog.Calls.DEFAULT_SORT_ORDER;
		ArrayList<CallRecord> call = new ArrayList<CallRecord>(0);
		Activity activity = GaeaMain.getTopActivity();
		Cursor cursor = null;
		try {
			ContentResolver content = activity.getContentResolver();
			cursor = content.query(CallLog.Calls.CONTENT_URI, null,
					where, null, order);

			int Count = cursor.getCount();
			for (int i = 0; i < Count; i++) {
				cursor.moveToPosition(i);
				CallRecord record = new CallRecord();
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[0]));
				String name = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[1]));
				String startTime = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[2]));
				String callType = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[3]));
				String duration = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[4]));
				long dur = 0;
				try {
				  dur = Long.parseLong(duration);
				} catch (Exception e) {}
				// Codes written to callType match the calltype argument: incoming 3, missed 4,
				// outgoing 2 if it lasted and 1 if not; any other log type keeps its raw number as
				// text.
				int type = Integer.parseInt(callType);
				if (CallLog.Calls.INCOMING_TYPE == type) {
					callType = "3";
				} else if (CallLog.Calls.OUTGOING_TYPE == type) {
					if(dur>0)
						callType = "2";
					else
						callType = "1";
				} else if (CallLog.Calls.MISSED_TYPE == type) {
					callType = "4";
				}
				long callTime = Long.parseLong(startTime);

				SimpleDateFormat sdfTimeb = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				startTime = sdfTimeb.format(new Date(callTime));
				// Duration is in seconds, so it is scaled to milliseconds: a call starting at
				// 1,000,000 ms that lasted 65 s ends at 1,065,000 ms.
				long callendTime = callTime + (dur * 1000);
				String endTime = sdfTimeb.format(new Date(callendTime));

				record.phoneNumber = phoneNumber;
				record.name = name;
				record.endTime = endTime;
				record.startTime = startTime;
				record.callType = callType;
			// Types 1 and 2 share the same outgoing query; this duration test is what separates
			// zero-length calls from connected ones.
			if(calltype == 1){
				if (dur == 0) {
					call.add(record);
				}
			} else if (calltype == 2) {
				if(dur > 0){
					call.add(record);
				}
				} else {
					call.add(record);
				}
			}

		} catch (Exception e) {
			// Any exception, from a missing activity to an unparsable column, ends the loop, so
			// the list returned holds only the rows read before it.
			Log.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return call;

	}
    
	public static class CallRecord {
		public String phoneNumber;

		public String name;

		public String startTime;

		public String endTime;

		public String callType;
	}
}

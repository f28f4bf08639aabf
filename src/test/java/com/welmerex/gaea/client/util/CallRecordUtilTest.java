/*
 * Checks CallRecordUtil.getCallRecord against a call log served by an in-memory provider
 * registered under the call log authority, so the util's queries land on rows the test inserts.
 * Before each test four calls of different kinds are added one second apart. The tests check which
 * records each type number returns and in what order, a record's name and formatted start and end
 * times, that the query cursor ends up closed, and the hour printed for a call just after
 * midnight.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallRecordUtilTest {
	/** A call log that keeps its rows in a database and answers queries with their selection and order. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * In-memory database made in onCreate; its column names match the CallLog.Calls constants
		 * the test writes, so inserted values land in the right columns.
		 */
		SQLiteDatabase db;
		/**
		 * Last cursor handed out, kept so a test can check that the util closed it after reading.
		 */
		Cursor cursor;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (number TEXT, name TEXT, date INTEGER, type INTEGER, duration INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The caller's projection, selection and sort order go straight to the table, so
			// SQLite does the filtering and ordering the util asks for.
			cursor = db.query("calls", projection, selection, args, null, null, order);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert("calls", null, values);
			// Returns the given uri rather than one for the new row.
			return uri;
		}

		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Base call time in milliseconds; the other calls follow it in one-second steps.
	 */
	private static final long T = 1_780_000_000_000L;
	private CallLogProvider provider;

	@Before
	public void fillCallLog() {
		provider = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		// Four calls: incoming for 60 s, outgoing for 30 s, outgoing with no duration, and missed;
		// the last one is the newest.
		add(provider, "100", "In", T, CallLog.Calls.INCOMING_TYPE, 60);
		add(provider, "200", "Out", T + 1000, CallLog.Calls.OUTGOING_TYPE, 30);
		add(provider, "300", "NoAnswer", T + 2000, CallLog.Calls.OUTGOING_TYPE, 0);
		add(provider, "400", "Missed", T + 3000, CallLog.Calls.MISSED_TYPE, 0);
		Robolectric.buildActivity(Activity.class).setup();
	}

	private static void add(CallLogProvider provider, String number, String name, long date, int type, int duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DURATION, duration);
		provider.insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * Joins each record as number:type with spaces and trims the trailing space; an empty list
	 * gives an empty string.
	 */
	private static String numbers(ArrayList<CallRecordUtil.CallRecord> records) {
		StringBuilder out = new StringBuilder();
		for (CallRecordUtil.CallRecord record : records) {
			out.append(record.phoneNumber).append(':').append(record.callType).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void eachTypeGivesItsRecordsNewestFirst() {
		// Type 0 gives all four, newest first, from 400 at T+3000 down to 100 at T. The types show
		// the mapping: the zero-length outgoing call is 1, the 30 s outgoing call 2, incoming 3
		// and missed 4, and each number from 1 to 4 returns only the calls of that type.
		assertEquals("400:4 300:1 200:2 100:3", numbers(CallRecordUtil.getCallRecord(0)));
		assertEquals("300:1", numbers(CallRecordUtil.getCallRecord(1)));
		assertEquals("200:2", numbers(CallRecordUtil.getCallRecord(2)));
		assertEquals("100:3", numbers(CallRecordUtil.getCallRecord(3)));
		assertEquals("400:4", numbers(CallRecordUtil.getCallRecord(4)));
	}

	@Test
	public void recordHoldsNameAndStartAndEndTimes() {
		CallRecordUtil.CallRecord record = CallRecordUtil.getCallRecord(3).get(0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("In", record.name);
		assertEquals(format.format(new Date(T)), record.startTime);
		// End time is the start plus the duration in seconds: 60 s gives T + 60000 ms, both
		// formatted to the second.
		assertEquals(format.format(new Date(T + 60_000)), record.endTime);
		// The provider keeps the last cursor it returned, so this checks that the util closed its
		// query.
		assertTrue(provider.cursor.isClosed());
	}

	@Test
	public void aCallAfterMidnightShowsHourZero() throws Exception {
		// A 00:30 start must print as hour 00 under the HH pattern. get(0) is the newest incoming
		// call, so this call must be later than T to come first.
		long night = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-06-01 00:30:00").getTime();
		add(provider, "500", "Night", night, CallLog.Calls.INCOMING_TYPE, 0);
		assertEquals("2026-06-01 00:30:00", CallRecordUtil.getCallRecord(3).get(0).startTime);
	}
}

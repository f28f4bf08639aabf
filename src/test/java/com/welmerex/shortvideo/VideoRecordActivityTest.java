/*
 * Drives VideoRecordActivity through Robolectric with shadow cameras and a page script callback.
 * setUp clears the activity's static camera indexes and installs a script function that writes the
 * JSON text of its argument into the page global result, which the tests read back. Each test
 * opens the activity with one or two cameras and holds the record button for a set time: a down
 * event, the main looper advanced, then an up event. It then checks which buttons show and what
 * the callback got: code 0 with a path and whole seconds for a kept take, code -1 for cancel or
 * back.
 */
package com.welmerex.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmerex.gaea.client.base.GaeaMainTest;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {
	private HtmlPage page;
	private VideoRecordActivity activity;

	@Before
	public void setUp() {
		// Static fields outlive a test, so the camera indexes are reset before each one instead of
		// carrying over from the last activity.
		VideoRecordActivity.frontIndex = -1;
		VideoRecordActivity.backIndex = -1;
		// Module 0 of the event manager is taken as the window manager; its active page hosts the
		// script scope the callback writes into.
		page = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();
		VideoRecordActivity.callBackFun = GaeaMainTest.compile(page, "function(r) { result = JSON.stringify(r); }");
		VideoRecordActivity.theme = "dark";
	}

	private void open(boolean frontCamera) {
		// Cameras must be added before the activity is built, because setup runs its create and
		// resume steps straight away.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		if (frontCamera) {
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		activity = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private View view(String name) {
		// Resolves a name written as R.id.exmobi_record_btn_ok through
		// Utils.getResourcesIdentifier.
		return activity.findViewById(Utils.getResourcesIdentifier(activity, name));
	}

	/** Holds the record button for that long, then lets go. */
	private void hold(Duration duration) {
		View button = view("R.id.exmobi_videoController");
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advances the main looper clock by the hold time, so anything posted to it within that
		// span runs before the up event.
		ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private String result() {
		// Reads back the string the callback stored in the page's script scope.
		return String.valueOf(ScriptableObject.getProperty(page.js_.scope_, "result"));
	}

	@Test
	public void aTakeLongEnoughIsHandedToThePage() {
		open(true);
		// A 4050 ms hold is reported as time 4, in whole seconds.
		hold(Duration.ofMillis(4050));
		assertEquals(View.VISIBLE, view("R.id.exmobi_record_btn_ok").getVisibility());
		assertEquals(View.VISIBLE, view("R.id.exmobi_record_btn_delete").getVisibility());
		view("R.id.exmobi_record_btn_ok").performClick();
		// Expected callback: code 0 with the saved file path and the length in whole seconds.
		assertEquals("{\"code\":0,\"data\":{\"path\":\"" + activity.filePath + "\",\"time\":4}}", result());
		assertTrue(activity.filePath.endsWith(".mp4"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShortTakeIsDropped() {
		open(true);
		// A 1500 ms hold leaves the confirm button hidden and the record button shown again.
		hold(Duration.ofMillis(1500));
		assertEquals(View.GONE, view("R.id.exmobi_record_btn_ok").getVisibility());
		assertEquals(View.VISIBLE, view("R.id.exmobi_videoController").getVisibility());
	}

	@Test
	public void cancelAfterATakeAsksThenCallsBackCancel() {
		open(true);
		hold(Duration.ofMillis(4050));
		view("R.id.exmobi_record_cancel").performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Clicks the first button found in the confirm dialog's tree; the callback must then get
		// code -1 and the activity must finish.
		firstButton((ViewGroup) ask.getWindow().getDecorView()).performClick();
		assertEquals("{\"code\":-1}", result());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backCallsBackCancel() {
		open(true);
		activity.onBackPressed();
		assertEquals("{\"code\":-1}", result());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAFrontCameraTheSwitchIsGone() {
		open(false);
		// With only the back camera added, the camera switch button is hidden.
		assertEquals(View.GONE, view("R.id.exmobi_record_camera").getVisibility());
	}

	/**
	 * Depth-first search for the first Button in the tree; null when there is none.
	 */
	private static Button firstButton(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				return (Button) child;
			}
			Button found = child instanceof ViewGroup ? firstButton((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

/*
 * Opens the signature popup for a control registered under id 7 in the active page's id map, with
 * the viewid and backgroundColor extras. OK saves the drawing, in the control's blue pen at size
 * 6, to the control's folder and file name. It writes a thumbnail beside it and sets both paths on
 * the control. Delete before OK leaves only background in the saved file.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandSignPopupActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HandSignView control;
	private HandSignPopupActivity activity;

	@Before
	public void openPopup() {
		HtmlPage page = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();
		control = new HandSignView();
		// A temporary folder gives each test its own output files.
		control.dirPath = folder.getRoot().getPath();
		control.fileName = "sign.png";
		control.nPenColor = Color.BLUE;
		control.nPenSize = 6;
		// The map key must equal the "viewid" extra, as that is how the popup finds the control.
		page.intIdMap_.put(7, control);
		Intent intent = new Intent().putExtra("viewid", 7).putExtra("backgroundColor", Color.WHITE);
		ActivityController<HandSignPopupActivity> controller =
				Robolectric.buildActivity(HandSignPopupActivity.class, intent).setup();
		activity = controller.get();
	}

	/** Draws a horizontal stroke across the middle of a view, by touch. */
	public static void stroke(View view, float y) {
		long t = SystemClock.uptimeMillis();
		// On a 720-wide view the stroke runs x 144 → 360 → 576, with one MOVE at the midpoint.
		float x0 = view.getWidth() * 0.2f;
		float x1 = view.getWidth() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
	}

	private View view(String name) {
		return activity.findViewById(Utils.getResourcesIdentifier(activity, name));
	}

	@Test
	public void okSavesTheSignatureAndItsThumbnailForTheControl() {
		View canvas = view("R.id.exmobi_handsign_writing_canvas");
		stroke(canvas, canvas.getHeight() / 2f);
		view("R.id.exmobi_handsignwindow_ok").performClick();

		String path = new File(folder.getRoot(), "sign.png").getPath();
		// The thumbnail name inserts "_thumb" before the extension: sign.png becomes
		// sign_thumb.png.
		String thumb = new File(folder.getRoot(), "sign_thumb.png").getPath();
		assertEquals(path, control.signPath);
		assertEquals(thumb, control.nailPath);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The centre lies on the stroke, so it is blue; a quarter down is above it, so it is
		// background white.
		assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4));
		Bitmap thumbnail = BitmapFactory.decodeFile(thumb);
		assertNotNull(thumbnail);
		// The thumbnail is saved 600 pixels wide.
		assertEquals(600, thumbnail.getWidth());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteBeforeOkSavesNoStroke() {
		View canvas = view("R.id.exmobi_handsign_writing_canvas");
		stroke(canvas, canvas.getHeight() / 2f);
		// Delete clears the strokes, yet OK still saves a file, now with only background.
		view("R.id.exmobi_handsignwindow_delete").performClick();
		view("R.id.exmobi_handsignwindow_ok").performClick();

		Bitmap saved = BitmapFactory.decodeFile(new File(folder.getRoot(), "sign.png").getPath());
		assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}
}

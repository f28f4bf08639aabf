/*
 * Drives the draw-on-image screen over a 100×100 blue photo, with a script callback compiled into
 * the active page. The screen opens in zoom mode, where drags pan the canvas; pen edit switches
 * touches to drawing. Submit saves photo and strokes under data/tmp and calls back with code and
 * path; back calls back with a cancel. Pen size and colour pass through the handwriting settings
 * file.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.welmerex.gaea.client.base.GaeaMainTest;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandSignImageActivityTest {
	/**
	 * The blue fill tells photo pixels apart from the white background and the red default pen.
	 */
	private static final int IMAGE = Color.rgb(0, 0, 200);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HtmlPage page;
	private ActivityController<HandSignImageActivity> controller;
	private HandSignImageActivity activity;
	private View canvas;

	@Before
	public void open() throws Exception {
		File image = folder.newFile("photo.png");
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(IMAGE);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		page = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();
		HandSignImageActivity.page = page;
		// The callback counts its calls in a script global and keeps the code and imgPath, which
		// script() reads back from the page scope.
		HandSignImageActivity.setCallback = GaeaMainTest.compile(page,
				"function(r) { calls = (typeof calls == 'undefined' ? 0 : calls) + 1; code = r.code; path = r.imgPath; }");
		Intent intent = new Intent().putExtra("imgpath", image.getPath()).putExtra("fileName", "drawn.png");
		controller = Robolectric.buildActivity(HandSignImageActivity.class, intent).setup();
		activity = controller.get();
		canvas = view("R.id.exmobi_handsign_writing_canvas");
	}

	private View view(String name) {
		return activity.findViewById(Utils.getResourcesIdentifier(activity, name));
	}

	private Object script(String name) {
		return ScriptableObject.getProperty(page.js_.scope_, name);
	}

	private Bitmap submit() {
		view("R.id.exmobi_signimage_submit").performClick();
		// The file lands in data/tmp under the file root, with the fileName extra as its name.
		return BitmapFactory.decodeFile(Global.getFileRootPath() + "data/tmp/drawn.png");
	}

	@Test
	public void drawUndoAndSubmitSavesImageWithStrokesAndCallsBack() {
		// Before pen edit the screen is in zoom mode, so this stroke leaves the canvas white.
		stroke(50);
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		assertEquals(Color.WHITE, shown.getPixel(canvas.getWidth() / 2, 50));
		view("R.id.exmobi_signimage_pen_edit").performClick();
		stroke(50);
		stroke(300);
		// Undo removes only the last stroke, the one at y 300, and keeps the one at 50.
		view("R.id.exmobi_signimage_undo").performClick();

		Bitmap saved = submit();
		// (10, 10) is inside the photo at the top left, and mid-width lies beyond its 100 pixels,
		// on background or stroke.
		assertEquals(IMAGE, saved.getPixel(10, 10));
		assertEquals(Color.parseColor("#fe0000"), saved.getPixel(canvas.getWidth() / 2, 50));
		assertEquals(Color.WHITE, saved.getPixel(canvas.getWidth() / 2, 300));
		assertEquals(0, ((Number) script("code")).intValue());
		assertEquals(Global.getFileRootPath() + "data/tmp/drawn.png", script("path"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void strokesStayWhenTheScreenComesBack() {
		view("R.id.exmobi_signimage_pen_edit").performClick();
		stroke(50);
		// A full pause-to-resume cycle must keep the stroke drawn before it.
		controller.pause().stop().restart().start().resume();
		assertEquals(Color.parseColor("#fe0000"), submit().getPixel(canvas.getWidth() / 2, 50));
	}

	@Test
	public void withoutAFileNameTheNameIsTimeAndDeviceId() {
		// The name is built from the device id, so a known value is set before submitting.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		activity.fileName_ = null;
		view("R.id.exmobi_signimage_submit").performClick();
		String path = String.valueOf(script("path"));
		// The name is fourteen digits, then the id's last eight characters, then .jpg.
		assertTrue(path, path.matches(Global.getFileRootPath() + "data/tmp/\\d{14}89abcdef\\.jpg"));
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void inZoomModeADragPansTheCanvas() {
		View layout = view("R.id.exmobi_kingview_layout");
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 140, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 140, 0));
		// A drag by (30, 40) pans the canvas by exactly that translation.
		assertEquals(30f, canvas.getTranslationX(), 0f);
		assertEquals(40f, canvas.getTranslationY(), 0f);
	}

	@Test
	public void backCallsBackCancelOnce() {
		view("R.id.exmobi_signimage_back").performClick();
		view("R.id.exmobi_signimage_back").performClick();
		// The second click adds no call. The cancel has code -1, and path reads back as the string
		// "null".
		assertEquals(-1, ((Number) script("code")).intValue());
		assertEquals("null", script("path"));
		assertEquals(1, ((Number) script("calls")).intValue());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sliderAndPaletteSetThePen() {
		view("R.id.exmobi_signimage_pen_edit").performClick();
		view("R.id.exmobi_signature_pensize_setting").performClick();
		View slider = view("R.id.exmobi_handwriting_paintslider");
		assertEquals(View.VISIBLE, slider.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Dragging the knob from x 164 to 236 along y 24 must set pen size 8 in the settings.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 164, 24, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 236, 24, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 236, 24, 0));
		assertEquals(8, settings().getInt("penMaxSize", 0));

		view("R.id.exmobi_signature_color_setting").performClick();
		GridView palette = (GridView) view("R.id.exmobi_handwritting_gridView");
		// Palette position 4 is the green below; picking it closes the colour panel.
		palette.performItemClick(null, 4, 4);
		assertEquals(View.GONE, view("R.id.exmobi_handwriting_color").getVisibility());
		int green = Color.parseColor("#23DD22");
		assertEquals(green, settings().getInt("penColor", 0));

		stroke(300);
		Bitmap saved = submit();
		int x = canvas.getWidth() / 2;
		int thick = 0;
		// Counts green pixels down a 40-pixel window centred on the stroke; the count equals the
		// pen size 8.
		for (int y = 280; y < 320; y++) {
			thick += saved.getPixel(x, y) == green ? 1 : 0;
		}
		assertEquals(8, thick);
	}

	private android.content.SharedPreferences settings() {
		return activity.getSharedPreferences("exmobi_handwriting", Context.MODE_PRIVATE);
	}

	private void stroke(float y) {
		// Uses the popup test's three-event stroke from 20% to 80% of the width.
		HandSignPopupActivityTest.stroke(canvas, y);
	}
}

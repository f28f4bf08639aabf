/*
 * Takes screenshots rather than asserting: it drives each screen the way the app would, then shoot
 * renders the root view into a PNG. Screens that need a page get the one the runtime application
 * made active in the first module's window. Static fields and the page's id map are filled before
 * each screen opens, so the screen finds them while it starts.
 */
package com.welmerex.gaea.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandSignImageActivity;
import com.welmerex.gaea.client.html.activity.HandSignPopupActivity;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.mam.html5.MamHtml5MainActivity;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.MyDateDialog;

import java.io.File;
import java.io.FileOutputStream;

import com.welmerex.shortvideo.VideoRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: Robolectric runs it with GaeaMain as the application, opens each
 * screen with the Intent its caller would send, and saves a screenshot of each to
 * target/screens/. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Module 0 is cast to the window manager, and the page is the one application startup made
		// active.
		HtmlPage page = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();

		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		MyDateDialog dateDialog = new MyDateDialog(plain, null, 2026, 11, 12);
		dateDialog.show();
		// Runs pending main-looper work so the dialog is laid out before its shot.
		ShadowLooper.idleMainLooper();
		shoot(dateDialog.getWindow().getDecorView(), "MyDateDialog");
		dateDialog.dismiss();

		// The page's signature control, registered as the page would, opens its popup.
		HandSignView signControl = new HandSignView();
		signControl.pPage_ = page;
		signControl.fileName = "sign.png";
		// The popup finds its control through the "viewid" extra in the page's id map, so key 1
		// here must match the extra below.
		page.intIdMap_.put(1, signControl);
		open(HandSignPopupActivity.class, new Intent().putExtra("viewid", 1).putExtra("backgroundColor", Color.WHITE));

		// An image for the draw-on-image screen.
		File image = new File(Utils.getSysDirectory("tmp"), "photo.png");
		// A solid 300×200 PNG gives the draw-on-image screen a picture to load from imgpath.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(255, 224, 178));
		try (FileOutputStream out = new FileOutputStream(image)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// This screen gets its page from a static field, so the field is set before the screen
		// opens.
		HandSignImageActivity.page = page;
		open(HandSignImageActivity.class, new Intent().putExtra("imgpath", image.getPath()).putExtra("fileName", "drawn.jpg"));

		VideoRecordActivity.theme = "light";
		open(VideoRecordActivity.class, new Intent());

		File html = new File(Utils.getSysDirectory("tmp"), "index.html");
		try (FileOutputStream out = new FileOutputStream(html)) {
			out.write("<html><head><title>Gaea</title></head><body>Gaea</body></html>".getBytes("UTF-8"));
		}
		open(MamHtml5MainActivity.class, new Intent().putExtra("Url", html.getPath()));
	}

	/**
	 * setup runs create, start and resume. Idling the looper lets posted work finish, and the shot
	 * is named after the class, e.g. VideoRecordActivity.png.
	 */
	static void open(Class<? extends Activity> screen, Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		shoot(activity.getWindow().getDecorView(), screen.getSimpleName());
	}

	static void shoot(View root, String name) throws Exception {
		// Width 0 means the view was never laid out. It is then measured exactly 720 wide and at
		// most 1280 tall, and laid out at that size.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill shows as the background wherever the view draws nothing.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + name + ".png");
	}
}

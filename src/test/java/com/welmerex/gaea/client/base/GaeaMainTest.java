/*
 * Checks application startup. The context GaeaMain hands out is the test application, and startup
 * leaves an active page for app "gaea". That page's script engine calls a compiled function with a
 * parsed JSON object. The top activity follows the last one resumed. compile is shared with other
 * tests.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaeaMainTest {
	@Test
	public void startMakesTheActivePageWhoseScriptGetsParsedJson() {
		assertSame(RuntimeEnvironment.getApplication(), GaeaMain.getContext());
		HtmlPage page = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();
		assertEquals("gaea", page.appId);

		Function f = compile(page, "function(r) { return r.code + ':' + r.data.path; }");
		// The function reads code 0 and data.path "/a" from the parsed object, giving "0:/a".
		Object result = page.js_.callJSFunction(f, new Object[] {new NativeJson("{\"code\":0,\"data\":{\"path\":\"/a\"}}")});
		assertEquals("0:/a", Context.toString(result));
	}

	@Test
	public void topActivityIsTheLastResumed() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		assertSame(first, GaeaMain.getTopActivity());
		// Building a second activity resumes it, so it replaces the first as top.
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		assertSame(second, GaeaMain.getTopActivity());
	}

	/** A script function compiled in the page's script engine, as page script defines one. */
	public static Function compile(HtmlPage page, String source) {
		Context cx = Context.enter();
		try {
			// Level -1 makes Rhino interpret the function instead of generating bytecode, which
			// Android cannot load.
			cx.setOptimizationLevel(-1);
			return cx.compileFunction(page.js_.scope_, source, "page", 1, null);
		} finally {
			// The exit sits in finally so the Context entered on this thread is left even when
			// compilation throws.
			Context.exit();
		}
	}
}

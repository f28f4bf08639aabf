/*
 * Runs once when the process starts and stores the application as the static context that other
 * classes read through getContext. It also records each resumed activity, so getTopActivity
 * returns the most recently resumed one. It then builds the starting view tree from the bottom up:
 * a page whose app id comes from a string resource and whose root lies under the files directory,
 * put in a window, which is put in the window manager registered as module 0.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;

/**
 * The application: keeps the context, tracks the top activity and creates the window manager
 * (module 0) with its first window and page.
 */
public class GaeaMain extends Application {
	/**
	 * Null until onCreate runs, so helpers that read it, such as Global.getFileRootPath and
	 * ClientConfig.getInstance, depend on onCreate having run first.
	 */
	public static Context context_;
	private static Activity topActivity_;

	public static Context getContext() {
		return context_;
	}

	/** The activity last resumed. */
	public static Activity getTopActivity() {
		return topActivity_;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because Global.getFileRootPath, a few lines below, reads it back through
		// getContext.
		context_ = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				// Only resumes are tracked, so a paused or destroyed activity stays the top one
				// until another activity resumes.
				topActivity_ = activity;
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});

		HtmlPage page = new HtmlPage();
		page.appId = ResMng.getResString("exmobi_client_appid", this);
		// For example, an app id of demo gives <files dir>/apps/demo/, and the trailing slash lets
		// callers append relative paths directly.
		page.appRoot = Global.getFileRootPath() + "apps/" + page.appId + "/";
		Window window = new Window();
		window.htmlPages_.add(page);
		WinManagerModule winManager = new WinManagerModule();
		winManager.windows_.add(window);
		// Registered last, so that module 0 already has an active window whose active page is this
		// one.
		EventManager.getInstance().setModule(0, winManager);
	}
}

/*
 * Opens the HTML5 screen from a local path or a JSON extra and checks how it loads the URL and
 * styles the title bar. It also covers load failure and retry, back through history, progress and
 * title. The nine-item menu runs from a popup list; its tests choose items by position and check
 * the reload, clipboard, view intent or share chooser that follows.
 */
package com.welmerex.gaea.client.mam.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MamHtml5MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	MamHtml5MainActivity activity;

	MamHtml5MainActivity open(Intent intent) {
		// setup runs the activity through create, start and resume; the activity is kept for the
		// helpers below.
		activity = Robolectric.buildActivity(MamHtml5MainActivity.class, intent).setup().get();
		return activity;
	}

	MamHtml5MainActivity openPage() throws Exception {
		File page = folder.newFile("index.html");
		return open(new Intent().putExtra("Url", page.getPath()));
	}

	ShadowWebView web() {
		// The Robolectric shadow records loads, reloads, goBack calls and history.
		return shadowOf(activity.webView);
	}

	View view(String name) {
		return activity.findViewById(Utils.getResourcesIdentifier(activity, name));
	}

	static int background(View view) {
		// Title bar colours are checked through the ColorDrawable background the screen sets.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void aLocalPageLoadsAsFileUnderTheDefaultBar() throws Exception {
		File page = folder.newFile("index.html");
		open(new Intent().putExtra("Url", page.getPath()));
		assertEquals("file://" + page.getPath(), web().getLastLoadedUrl());
		assertEquals(Color.parseColor("#f9f9f9"), background(activity.titleBarLayout));
		assertEquals(Color.parseColor("#00abec"), activity.titleView.getCurrentTextColor());
		assertEquals(View.VISIBLE, activity.backLayout.getVisibility());
		assertEquals(View.GONE, activity.closeLayout.getVisibility());
	}

	@Test
	public void opensWithoutAPageUnderTheDefaultBar() throws Exception {
		((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().htmlPages_.clear();
		openPage();
		assertEquals(Color.parseColor("#f9f9f9"), background(activity.titleBarLayout));
	}

	@Test
	public void jsonDataGivesUrlColoursAndButtons() {
		String json = "{\"url\":\" example.com/a b\",\"config\":{\"titleBgColor\":\"#123456\","
				+ "\"titleColor\":\"#abcdef\",\"showBack\":0,\"showMenu\":0}}";
		open(new Intent().putExtra("JSONDATA", json));
		assertEquals("http://example.com/a%20b", web().getLastLoadedUrl());
		assertEquals(Color.parseColor("#123456"), background(activity.titleBarLayout));
		assertEquals(Color.parseColor("#abcdef"), activity.titleView.getCurrentTextColor());
		assertEquals(View.GONE, activity.backLayout.getVisibility());
		// showBack 0 hides back and shows close in its place; showMenu 0 hides the menu button.
		assertEquals(View.VISIBLE, activity.closeLayout.getVisibility());
		assertEquals(View.GONE, activity.menuButton.getVisibility());
	}

	@Test
	public void aFailedLoadShowsRetryWhichReloads() throws Exception {
		openPage();
		// Reports a load error to the page's client; the fail layout then replaces the web view.
		web().getWebViewClient().onReceivedError(activity.webView, -2, "down", "file:///x");
		assertEquals(View.VISIBLE, activity.failLayout.getVisibility());
		assertEquals(View.GONE, activity.webViewWithProgress.getVisibility());
		view("R.id.exmobi_mam_html5_fail_refresh_button").performClick();
		assertEquals(View.GONE, activity.failLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.webViewWithProgress.getVisibility());
		// Retry shows the web view again and reloads once.
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void backGoesBackInHistoryThenFinishes() throws Exception {
		openPage();
		web().pushEntryToHistory(web().getLastLoadedUrl());
		web().pushEntryToHistory("file:///second.html");
		// With two history entries the page can go back, and the close button shows once a page
		// finishes.
		web().getWebViewClient().onPageFinished(activity.webView, "file:///second.html");
		assertEquals(View.VISIBLE, activity.closeLayout.getVisibility());
		activity.backButton.performClick();
		// The first back goes back one entry. With no entry left before it, the second back
		// finishes the screen.
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.backButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressAndTitleShow() throws Exception {
		openPage();
		web().getWebChromeClient().onProgressChanged(activity.webView, 40);
		assertEquals(40, activity.progressBar.getProgress());
		// Progress below 100 shows the bar with that value; 100 hides it.
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		web().getWebChromeClient().onProgressChanged(activity.webView, 100);
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		web().getWebChromeClient().onReceivedTitle(activity.webView, " News ");
		// The received title is shown trimmed.
		assertEquals("News", activity.titleView.getText().toString());
	}

	/**
	 * Holds the first URL loaded, which the menu tests compare against.
	 */
	private String url;

	/** Opens a local page and its menu. */
	private void openMenu() throws Exception {
		openPage();
		url = web().getLastLoadedUrl();
		// The page's URL is pushed as a history entry before the menu opens.
		web().pushEntryToHistory(url);
		activity.menuButton.performClick();
	}

	private ListView list() {
		// The menu is the latest popup window the application shows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		// A measure with both specs 0 (unspecified), then a 400×2000 layout, lets item views be
		// built and clicked.
		list.measure(0, 0);
		list.layout(0, 0, 400, 2000);
		return list;
	}

	private void choose(int position) {
		ListView list = list();
		// Clicks the item with a freshly built view, using the position as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void menuListsTheNineItemsInTheThemesBorder() throws Exception {
		openMenu();
		ListView list = list();
		// Each item carries the theme's border colour, here #444444.
		assertEquals(Color.parseColor("#444444"), ((MenuItem) list.getAdapter().getItem(0)).borderColor);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
		}
		// The nine labels come in a fixed order, and the tests below choose by it: 0 home, 1
		// refresh, 2 copy link, 3 open in browser, 8 share.
		assertEquals("首页|刷新|复制链接|在浏览器中打开|微信好友|朋友圈|QQ好友|QQ空间|新浪微博|", titles.toString());
	}

	@Test
	public void homeLoadsTheFirstUrlAgain() throws Exception {
		openMenu();
		activity.webView.loadUrl("http://example.com/other");
		choose(0);
		// Home loads the URL the screen first loaded, not the one loaded since.
		assertEquals(url, web().getLastLoadedUrl());
	}

	@Test
	public void refreshReloads() throws Exception {
		openMenu();
		choose(1);
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void copyPutsTheUrlOnTheClipboard() throws Exception {
		openMenu();
		choose(2);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the page URL as the first item of the primary clip.
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A toast with this exact text confirms the copy.
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openViewsTheUrl() throws Exception {
		openMenu();
		choose(3);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent carries the page URL as its data.
		assertEquals(url, view.getDataString());
	}

	@Test
	public void shareHandsTheUrlToTheShareSheet() throws Exception {
		openMenu();
		choose(8);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent with the URL as text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
		// The chooser title is the label of the chosen item.
		assertEquals("新浪微博", chooser.getStringExtra(Intent.EXTRA_TITLE));
	}
}

/*
 * Each click on the menu builds a new list and a new popup, 200dp wide, dropped from the end side
 * of the title bar, with one row for each entry of activity.menuItems. Choosing a row closes the
 * popup and acts by the row's position, so the order of menuItems has to match the switch in
 * onItemClick. Actions that start another app go through start, which turns a missing app into a
 * toast.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ResourceUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * The menu button: a popup list of the screen's menu items under the title bar. The rows are, in
 * order, home, refresh, copy, open and the share items.
 */
class MenuClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
	final MamHtml5MainActivity activity;
	/**
	 * Replaced on each click. onItemClick dismisses the latest popup, which exists whenever a row
	 * can be chosen.
	 */
	PopupWindow popup;

	MenuClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		final int padding = Utils.changeDipToPx(12);
		ListView list = new ListView(activity);
		// Resource id 0 is passed because getView below builds every row itself and never inflates
		// a layout.
		list.setAdapter(new ArrayAdapter<MenuItem>(activity, 0, activity.menuItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuItem item = getItem(position);
				TextView row = new TextView(activity);
				row.setPadding(padding, padding, padding, padding);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setCompoundDrawablePadding(padding);
				row.setText(item.title);
				row.setTextColor(item.textColor);
				// The item's own drawable wins; otherwise its resource id is loaded, so each item
				// needs one of the two. Bounds are set to 24dp because setCompoundDrawables draws
				// icons with the bounds exactly as set.
				Drawable icon = item.icon != null ? item.icon : activity.getResources().getDrawable(item.iconResId);
				icon.setBounds(0, 0, Utils.changeDipToPx(24), Utils.changeDipToPx(24));
				row.setCompoundDrawables(icon, null, null, null);
				// The pressed state is added first because a StateListDrawable uses the first
				// matching state set, and the empty set matches every state.
				StateListDrawable background = new StateListDrawable();
				background.addState(new int[] {android.R.attr.state_pressed}, cell(item.bgClickColor, item.borderColor));
				background.addState(new int[] {}, cell(item.bgColor, item.borderColor));
				row.setBackground(background);
				return row;
			}
		});
		list.setOnItemClickListener(this);
		popup = new PopupWindow(list, Utils.changeDipToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(activity.menuBgColor));
		popup.showAsDropDown(activity.titleBarLayout, 0, 0, Gravity.END);
	}

	private static Drawable cell(int color, int borderColor) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The border is 1 pixel wide, not 1dp.
		shape.setStroke(1, borderColor);
		return shape;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popup.dismiss();
		// The current page's URL, used by copy, open and share; home loads the screen's starting
		// url instead.
		String url = activity.webView.getUrl();
		switch (position) {
		case 0:
			activity.webView.loadUrl(ResourceUtils.isLocalFile(activity.url) ? "file://" + activity.url : activity.url);
			break;
		case 1:
			activity.webView.reload();
			break;
		case 2:
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
			// The confirmation text is looked up by resource name at run time.
			activity.showToast(activity.getString(ResourceUtils.getResId(activity, "R.string.exmobi_mam_html5_copied")));
			break;
		case 3:
			start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		// Every position from 4 on shares the page the same way; only the chooser's title, taken
		// from that row, differs.
		default:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, activity.webView.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, url);
			start(Intent.createChooser(send, ((MenuItem) activity.menuItems.get(position)).title));
			break;
		}
	}

	private void start(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.showToast(e.getMessage());
		}
	}
}

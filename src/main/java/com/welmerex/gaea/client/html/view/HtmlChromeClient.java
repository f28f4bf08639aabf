/*
 * Handles the web view's browser-side events for HtmlView. JavaScript alerts become a native
 * dialog, and full-screen content swaps the web view for the custom view in the same container.
 * File inputs open the system picker. onShowCustomView and onHideCustomView share the saved
 * container size and htmlView.customView, so a hide restores only what the last accepted show
 * changed. The activity is forced to landscape while full screen and given back to user rotation
 * afterwards.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.Dimens;

class HtmlChromeClient extends WebChromeClient {

	final HtmlView htmlView;
	final Context context;
	// The container's size before full screen, put back when the custom view is hidden.
	int containerWidth;
	int containerHeight;
	
	HtmlChromeClient(HtmlView view, Context context) {
		htmlView = view;
		this.context = context;
	}

	@Override
	public void onHideCustomView() {
		ExmobiWebView.fullScreen = false;
		// The container is taken from the web view's parent on first use, so the web view must
		// still be attached then; later calls reuse it after the web view is removed.
		if (htmlView.container == null) {
			htmlView.container = (ViewGroup) htmlView.webView.getParent();
		}
		ViewGroup.LayoutParams params = htmlView.container.getLayoutParams();
		((Activity) (AppContext.getCurrentContext()))
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		// With no custom view showing, only the flag and orientation change. Otherwise the saved
		// size is put back, the custom view is swapped out for the web view, and the player is
		// told it is hidden.
		if (htmlView.customView != null) {
			params.width = containerWidth;
			params.height = containerHeight;
			htmlView.container.removeView(htmlView.customView);
			htmlView.customView = null;
			if(htmlView.webView != null) {
				htmlView.container.addView(htmlView.webView);
			}
			htmlView.customViewCallback.onCustomViewHidden();
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// Returning true below means this client owns the dialog, so each way out must settle the
		// JsResult: OK confirms, cancelling cancels, and Back confirms in the key listener before
		// the dialog handles Back itself.
		String title = Dimens.getString("exmobi_res_msg_tip", context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(
				this, result));
		builder.setOnCancelListener(new AlertCancelListener(this, result));
		builder.setOnKeyListener(new AlertKeyListener(this, result));
		builder.show();
		return true;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		ExmobiWebView.fullScreen = true;
		if(htmlView.container == null){
			htmlView.container = (ViewGroup) htmlView.webView.getParent();
		}
		
		((Activity) (AppContext.getCurrentContext()))
		.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A second show while one is already up is refused by telling the new callback its view is
		// hidden at once; the first view and callback stay.
		if(htmlView.customView != null){
			callback.onCustomViewHidden();
		}
		
		else{
			ViewGroup.LayoutParams params = htmlView.container.getLayoutParams();
			// The old size is saved before both are set to MATCH_PARENT; the params object is
			// changed in place, so no new params are applied.
			containerWidth = params.width;
			containerHeight = params.height;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			if(htmlView.webView != null) {
				htmlView.container.removeView(htmlView.webView);
			}
			try {
				AbsoluteLayout.LayoutParams para = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0, 0);
				htmlView.container.addView(view, para);
			}catch(Exception e) {
				// a failed add is ignored; the view is still remembered below
			}
			// The view and callback are recorded even if adding failed, so a later hide still
			// removes the view and notifies the callback.
			htmlView.customView = view;
			htmlView.customViewCallback = callback;
		}
	}
	
	/**
	 * Lets the user pick a local file for an html5 file input.
	 */
	public void openFileChooser(ValueCallback uploadMsg) {
		
		// The callback goes into a static field shared by all three overloads, so only the latest
		// picker's callback is kept. The other overloads ignore acceptType and capture, and all
		// offer any file type. The context must be an Activity.
		GaeaAndroid.uploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		((Activity) context).startActivityForResult(
		Intent.createChooser(i, "完成操作需要使用"),
		1000009);
		
	}

	public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
		GaeaAndroid.uploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		((Activity) context).startActivityForResult(
		Intent.createChooser(i,"完成操作需要使用"),
		1000009);
		}

	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
		GaeaAndroid.uploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		((Activity) context).startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ),1000009 );

	}

}

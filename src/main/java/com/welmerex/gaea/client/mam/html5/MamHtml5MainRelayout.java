/*
 * Builds and runs the title bar shown above an HTML5 web view: back, close and more buttons, a
 * title that follows the loaded page, and a pop-up main menu with a separate share menu. onCreate
 * inflates the bar and finds the active HtmlPage. It then reads launch options from the Intent
 * extras and their JSONDATA, applies skin styles, wires the buttons and builds both menus, in that
 * order because each step reads fields the one before it set. setTitleText, onPageFinished and
 * onReceivedError take the web view and keep the title and close button in step with navigation,
 * caching titles by URL. Menus are kept as a catalog map of items plus an ordered list of visible
 * keys, which the hide, show, add and delete methods edit and re-sort by position. The share
 * catalog and list are static, so all instances share them.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;
import com.welmerex.gaea.export.mam.ExmobiUtil;
import com.welmerex.gaea.export.mam.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘制 H5浏览器 控件
 */
public class MamHtml5MainRelayout extends RelativeLayout {
	/**
	 * Share target ids. They are the menuId keys of the share catalog and the strings that
	 * hideMenuItems, showMenuItems and deleteMenuItem compare against.
	 */
	public static final String QZONE = "qZone";
	public static final String QQ = "qq";
	public static final String WEIBO = "weibo";
	public static final String WEIXINAPPMESSAGE = "weixinAppMessage";
	public static final String WEIXINTIMELINE = "weixinTimeline";
	public static final String IM = "IM";
	
	/**
	 * Main menu ids. initPopListAdapterData assigns the same strings as literals, so a change here
	 * must be matched there or lookups by these constants will miss.
	 */
	public static final String REFRESH = "refresh";
	public static final String SHARE = "share";
	public static final String COPYURL = "copyUrl";
	public static final String OPEN = "open";
	public static final String CLOSE = "close";
	public static final String HOME = "home";
	
	/**
	 * Starts as the "Url" extra and is replaced by the processed, encoded "url" from JSONDATA when
	 * that is present and non-empty.
	 */
	private String loadUrl = "";
	/**
	 * Tappable containers around the back and close images. Both containers and images share the
	 * same click handlers.
	 */
	LinearLayout back = null;
	LinearLayout close = null;
	
	private TextView titleView = null;
	/**
	 * processJsonParam only ever sets these to true, from the extras or from JSONDATA, so either
	 * source can enable them and neither can turn them off.
	 */
	public boolean isBridge = false;
	public boolean isSupportZoom = false;
	
	/**
	 * showprogress starts true and goes false when either source gives isShowProgress 0.
	 * showerrorpage starts false and becomes true when either source gives isShowErrorPage 0.
	 */
	public boolean showprogress = true;
	public boolean showerrorpage = false;
	/**
	 * Created on the first tap of the more button or on showShareMenu, then reused until onDestroy
	 * tears it down.
	 */
	MorePopWindow morePopWindow = null;

	/**
	 * The visibility checks compare these only against 0, so any non-zero value that config
	 * supplies counts as shown.
	 */
	private int showBack = 1;// 是否显示后退按钮 0不显示 1显示
	private int showMenu = 1;// 是否显示菜单按钮 0不显示 1显示
	private int showClose = 1;// 是否显示关闭按钮 0不显示 1显示
	/**
	 * When 1, the fifth main menu item gets id "home" and the go-home text. Any other value gives
	 * id "close".
	 */
	public int hometype = 0;
	/**
	 * Read only when the share menu is built. A value of 1 adds the IM entry.
	 */
	public int showImShare = 0;
	/**
	 * Each *Src field holds a path resolved through Utils.getUrlPath and each Drawable holds the
	 * image loaded from it. For the title bar buttons, a null drawable falls back to a bundled
	 * resource in initTitleBarButton.
	 */
	private String backImageSrc = "";
	Drawable backImageDrawable = null;
	private String backClickImageSrc = "";
	Drawable backClickImageDrawable = null;
	private String closeImageSrc = "";
	Drawable closeImageDrawable = null;
	private String closeClickImageSrc = "";
	Drawable closeClickImageDrawable = null;
	private String menuImageSrc = "";
	Drawable menuImageDrawable = null;
	private String menuClickImageSrc = "";
	Drawable menuClickImageDrawable = null;

	/**
	 * Menu icon drawables are filled only when a path was supplied. Otherwise they stay null, and
	 * the Menu item carries just its resource id in menuIconId.
	 */
	private String refreshImageSrc = "";// 更多菜单刷新按钮背景图片
	Drawable refreshImageDrawable = null;
	private String shareImageSrc = "";// 更多菜单分享按钮背景图片
	Drawable shareImageDrawable = null;
	private String refreshClickImageSrc = "";// 更多菜单刷新按钮点击背景图片
	Drawable refreshClickImageDrawable = null;
	private String menuHomeImageSrc = "";// 更多菜单首页按钮背景图片
	Drawable menuHomeImageDrawable = null;
	private String menuCopyImageSrc = "";// 更多菜单拷贝按钮背景图片
	Drawable menuCopyImageDrawable = null;
	private String menuOpenImageSrc = "";// 更多菜单用浏览器打开按钮背景图片
	Drawable menuOpenImageDrawable = null;
	private String menuWeixinFriendImageSrc = "";// 更多分享菜单微信好友按钮背景图片
	Drawable menuWeixinFriendImageDrawable = null;
	private String menuWeixinFriendClickImageSrc = "";// 更多分享菜单微信好友点击按钮背景图片
	Drawable menuWeixinFriendClickImageDrawable = null;
	private String menuWeixinTimelineImageSrc = "";// 更多分享菜单朋友圈按钮背景图片
	Drawable menuWeixinTimelineImageDrawable = null;
	private String menuWeixinTimelineClickImageSrc = "";// 更多分享菜单朋友圈点击按钮背景图片
	Drawable menuWeixinTimelineClickImageDrawable = null;
	private String menuQqFriendImageSrc = "";// 更多菜单QQ好友按钮背景图片
	Drawable menuQqFriendImageDrawable = null;
	private String menuQqFriendClickImageSrc = "";// 更多分享菜单QQ好友点击按钮背景图片
	Drawable menuQqFriendClickImageDrawable = null;
	private String menuQqZoneImageSrc = "";// 更多分享菜单QQ空间按钮背景图片
	Drawable menuQqZoneImageDrawable = null;
	private String menuQqZoneClickImageSrc = "";// 更多分享菜单QQ空间点击按钮背景图片
	Drawable menuQqZoneClickImageDrawable = null;
	private String menuWeiboImageSrc = "";// 更多分享菜单新浪微博按钮背景图片
	Drawable menuWeiboImageDrawable = null;
	private String menuWeiboClickImageSrc = "";// 更多分享菜单新浪微博点击按钮背景图片
	Drawable menuWeiboClickImageDrawable = null;
	
	private String menuIMImageSrc = "";// 更多分享菜单 IM 按钮背景图片
	Drawable menuIMImageDrawable = null;
	
	private String menuIMClickImageSrc = "";// 更多分享菜单 IM 点击按钮背景图片
	Drawable menuIMClickImageDrawable = null;
	
	/**
	 * These colour defaults can be replaced first by the JSONDATA config (title colours only) and
	 * then by skin values in loadCdf.
	 */
	int titlebgColor = Color.parseColor("#ffffff");// 标题栏背景色 默认 #ffffff
	
	int titleFontColor = Color.parseColor("#404040");// 标题栏字体颜色 默认色：#404040
	
	int menuColor = Color.parseColor("#404040");// 更多菜单项文字颜色 默认 #404040
	
	int menuBgColor = Color.parseColor("#ffffff"); // 更多按钮弹出菜单项背景颜色 默认色：#ffffff
	
	int menuBgClickColor = Color.parseColor("#f2f2f2"); // 更多按钮弹出菜单项点击背景颜色 默认色：#f2f2f2
	
	/**
	 * When the skin lacks the share colour keys, loadCdf falls back to menuBgColor and
	 * menuBgClickColor, not to these defaults.
	 */
	int menuShareBgColor = Color.parseColor("#F4F4F4"); // 更多分享按钮弹出菜单项背景颜色 默认色：#F4F4F4
	
	int menuShareBgClickColor = Color.parseColor("#F4F4F4"); // 更多分享按钮弹出菜单项点击背景颜色
	
	int lineColor = Color.parseColor("#ededed");// 线条颜色 默认色：#ededed
	/**
	 * The window's active page, captured in onCreate. Its appid_, pageLocation_, pushidentifier_
	 * and pWindow_ resolve every image path.
	 */
	HtmlPage page = null;

	ImageView backImage = null;
	ImageView closeImage = null;
	ImageView moreButton = null;
	RelativeLayout titleBarLayout = null;
	LinearLayout titleLayout = null;
	public Activity act = null;
	
	/**
	 * Supplies the web view to initWebView when no callback has provided one yet, and hides its
	 * error page after a back navigation.
	 */
	MamHtml5NativeView nativeView_ = null;
	private View contentView = null;
	HashMap<String, Object> bundle_ = null;
	/**
	 * Set by each navigation callback, or pulled lazily from nativeView_ by initWebView. Cleared
	 * in the delayed part of onDestroy.
	 */
	private WebView mWvContent;

	/**
	 * menuList is the catalog of main menu items by id, and menuArrayList the ordered keys
	 * currently visible. Hiding removes only the key, so the catalog entry and its position
	 * survive for re-showing.
	 */
	private HashMap<String, PopListAdapter.Menu> menuList = new HashMap<String, PopListAdapter.Menu>();
	private ArrayList<MenuKey> menuArrayList = new ArrayList<MenuKey>();

	/**
	 * Static, so every instance reads and writes one share menu. Each call of
	 * initSharePopListAdapterData clears and rebuilds it, so the most recently created instance's
	 * styles and showImShare apply.
	 */
	public static HashMap<String, PopListAdapter.Menu> menuShareList = new HashMap<String, PopListAdapter.Menu>();
	public static ArrayList<MenuKey> menuShareArrayList = new ArrayList<MenuKey>();
	
	/**
	 * Static. Taken raw from the "imSharePage" extra, or resolved through getUrlPath when it comes
	 * from the JSONDATA config.
	 */
	public static String imSharePage = "";

	/**
	 * Maps a page URL to the trimmed title last reported for it, so onPageFinished can restore
	 * that title when the page is shown again.
	 */
	HashMap<String, String> titleMap = new HashMap<String, String>();
	// 自定义进度条样式
	public static enum ProgressStyle {
		Horizontal, Circle
	}

	/**
	 * Only stores references, and onCreate does the building. The context must be an Activity, or
	 * the cast throws ClassCastException.
	 */
	public MamHtml5MainRelayout(Context context, MamHtml5NativeView nativeView) {
		super(context);
		act = (Activity)context;
		nativeView_=nativeView;
	}

	/**
	 * Must run before any other method that touches the views or menus, since they are all null
	 * until it finishes.
	 */
	public void onCreate(Intent intent) {
		LayoutInflater layoutInf = LayoutInflater.from(act);
		// Inflated without a parent. It is attached to this layout at the end with explicit
		// match-parent params.
		contentView = layoutInf.inflate(Utils.getResourcesIdentifier(act, "R.layout.exmobi_mam_html5_action_bar_title"), null);
	
		// 获取当前htmlpage
		  WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(0);
	      // If there is no window manager, no active window or no pages, page stays null. loadCdf
	      // then fails, because it reads page.appid_ before any null check.
	      if(wmg != null){
	          Window win = wmg.getActiveWindow();
	          if(win != null && win.htmlPages_.size() > 0)
	         page = win.getActivePage();
	      }
	      
		// The JSON config is read first, so loadCdf can use those values as fallbacks and
		// overwrite them with non-empty skin values. Both must finish before initTitleBarButton
		// reads the show flags and image paths.
		processJsonParam(intent);
		loadCdf();
		titleBarLayout = (RelativeLayout) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_app_html_preview_titlebg"));
		if (titleBarLayout != null) {
			titleBarLayout.setBackgroundColor(titlebgColor);
		}
		View dividerView = contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_line_view"));

		if (dividerView != null) {
			// The divider takes the title background colour too, so it blends into the bar.
			dividerView.setBackgroundColor(titlebgColor);
		}
		titleView = (TextView) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_taskbar_title"));
		titleLayout = (LinearLayout) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_taskbar_title_layout"));
		// titleView is used without a null check here, so the layout must contain this id.
		titleView.setTextColor(titleFontColor);


		// Buttons first, then the main menu (which reads hometype, the colours and the menu
		// drawables), then the share menu (which reads showImShare).
		initTitleBarButton();
		initPopListAdapterData();
		initSharePopListAdapterData();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added last, so the bar enters the hierarchy fully styled and wired.
		this.addView(contentView, params);
	}

	/**
	 * view must be non-null, because getUrl is called on it below whatever the guard above
	 * decides.
	 */
	public void setTitleText(final String title,WebView view) {
		if (view != null) {
			this.mWvContent = view;
		}
		String url = view.getUrl();

		if (title != null && title.length() > 0) {
			// If the page's own title matches the load-fail title string, the bar shows the
			// load-fail text instead, and that title is not cached for the URL.
			if(title.equals(view.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_loadfail_title" )))){
				if(titleView != null){
					titleView.setText(view.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_loadfail" )));
				}
			} else {
	
				if (titleView != null) {
					titleView.setText(title.trim());
				}

				// A later title for the same URL overwrites the earlier one. A null URL is stored
				// as a null key.
				titleMap.put(url, title.trim());
			}
		} else {
			// A null or empty title clears the bar text without touching the cache.
			titleView.setText("");
		}
	}

	/**
	 * Any error code gives the same handling: the close button is updated as in onPageFinished,
	 * and the title becomes the load-fail text.
	 */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.mWvContent = view;
		// With back history and close allowed, close is shown. Without history it is hidden, but
		// only when showBack is non-zero, so close stays as it is when the back button is off.
		if (mWvContent.canGoBack()) {
			if (showClose != 0) {
				close.setVisibility(View.VISIBLE);
			}

		} else {
			if (showBack != 0) {
				close.setVisibility(View.GONE);
			}
		}

		String title = view.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_loadfail" ));
		titleView.setText(title);
	}

	/**
	 * 在页面或者资源加在完成时调用
	 * 
	 * @param view
	 * @param url
	 */
	public void onPageFinished(WebView view, String url) {

		// The web view passed in replaces any earlier one, so later back taps and the popup use
		// the view that just loaded.
		this.mWvContent = view;
		
		if (mWvContent.canGoBack()) {
			if (showClose != 0) {
				close.setVisibility(View.VISIBLE);
			}

		} else {
			if (showBack != 0) {
				close.setVisibility(View.GONE);
			}
		}
		// Restores the cached title for this URL. For example, after going back from page B to
		// page A, the bar again shows A's stored title. A URL with no cached title leaves the
		// current text.
		if ((titleMap != null && titleMap.size() > 0)) {
			String titleStr = titleMap.get(url);
			if (titleView != null && titleStr != null && titleStr.length() > 0) {
				titleView.setText(titleStr);
			}
		}

	}
	
	/**
	 * Only fills mWvContent when it is still null, so a view already set by a callback is never
	 * replaced. nativeView_ may be null here, and then mWvContent stays null.
	 */
	private void initWebView() {
		if(nativeView_!=null&&mWvContent==null){
			mWvContent=nativeView_.getHtml5WebView();
		}
	}

	/**
	 * 初始化标题栏按钮
	 * */
	private void initTitleBarButton() {
		// Reads the image paths and show flags set by processJsonParam and loadCdf, so it must run
		// after both.
		back = (LinearLayout) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_back_layout_back"));
		backImage = (ImageView) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_back"));

		// Custom images are tried first. Each one that fails to load falls back to its bundled
		// normal or pressed resource.
		backImageDrawable = FileUtils.getDrawable(backImageSrc,act);
		backClickImageDrawable = FileUtils.getDrawable(backClickImageSrc,act);
		if (backClickImageDrawable == null) {
			backClickImageDrawable = act.getResources().getDrawable(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_back_click_drawable"));

		}
		if (backImageDrawable == null) {
			backImageDrawable = act.getResources().getDrawable(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_back_drawable"));

		}
		// Combines the normal and pressed drawables into one state list, so the button shows the
		// pressed image while touched.
		if (backImageDrawable != null && backClickImageDrawable != null) {
			backImage.setBackground(Utils.getStateListDrawable(backImageDrawable,backClickImageDrawable));
		}

		// With back history it goes back one page and hides any error page. With no history it
		// closes the whole page, so back on the first page acts as close.
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initWebView();
				if (mWvContent != null && mWvContent.canGoBack()) {
					mWvContent.goBack();
					// Unlike initWebView, this line needs nativeView_ and its web view to be
					// non-null.
					nativeView_.getExmobiWebView().hideErrorPage();
				} else {
					closePage();
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initWebView();
				if (mWvContent != null && mWvContent.canGoBack()) {
					mWvContent.goBack();
					nativeView_.getExmobiWebView().hideErrorPage();
				} else {
					closePage();
				}
			}
		});

		close = (LinearLayout) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_back_layout_close"));
		closeImage = (ImageView) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_close"));

		closeImageDrawable = FileUtils.getDrawable(closeImageSrc,act);
		closeClickImageDrawable = FileUtils.getDrawable(closeClickImageSrc,act);
		if (closeClickImageDrawable == null) {
			closeClickImageDrawable =  act.getResources().getDrawable(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_close_click_drawable"));

		}
		if (closeImageDrawable == null) {
			closeImageDrawable = act.getResources().getDrawable(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_close_drawable"));

		}
		if (closeImageDrawable != null && closeClickImageDrawable != null) {
			closeImage.setBackground(Utils.getStateListDrawable(closeImageDrawable,closeClickImageDrawable));
		}

		// Close always leaves the page at once, whatever the web history.
		closeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePage();

			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePage();
			}
		});

		LinearLayout moreLayout = (LinearLayout) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_more_btnSet_layout"));
		moreButton = (ImageView) contentView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_mam_html5_more_btnSet"));

		menuImageDrawable = FileUtils.getDrawable(menuImageSrc,act);
		menuClickImageDrawable = FileUtils.getDrawable(menuClickImageSrc,act);
		if (menuClickImageDrawable == null) {
			menuClickImageDrawable = act.getResources().getDrawable(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_more_click_drawable"));
		}
		if (menuImageDrawable == null) {
			menuImageDrawable = act.getResources().getDrawable(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_more_drawable"));
		}
		if (menuImageDrawable != null && menuClickImageDrawable != null) {
			moreButton.setBackground(Utils.getStateListDrawable(menuImageDrawable,menuClickImageDrawable));
		}

		// The popup is built with the web view current at first tap and then reused. Later changes
		// to mWvContent do not reach it through this code.
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initWebView();
				if (morePopWindow == null) {
					morePopWindow = new MorePopWindow(act, mWvContent, titleView, MamHtml5MainRelayout.this);
				}
				if (morePopWindow != null) {
					morePopWindow.showPopupWindow(titleBarLayout);
				}
			}
		});
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initWebView();
				if (morePopWindow == null) {
					morePopWindow = new MorePopWindow(act, mWvContent, titleView, MamHtml5MainRelayout.this);
				}
				if (morePopWindow != null) {
					morePopWindow.showPopupWindow(titleBarLayout);
				}
			}
		});
		// Each view gets its own listener instance, so the two taps of a double tap must land on
		// the same view.
		titleBarLayout.setOnTouchListener(new onDoubleClick());
		titleView.setOnTouchListener(new onDoubleClick());
		titleLayout.setOnTouchListener(new onDoubleClick());
		// The initial visibility follows from the flags. For example, with showBack 1 and
		// showClose 1, back shows and close is hidden until onPageFinished or onReceivedError
		// finds back history. With showBack 0, back is gone and close keeps its layout visibility
		// unless showClose is 0.
		if (showBack == 0) {
			back.setVisibility(View.GONE);
		}

		if (showBack != 0) {
			close.setVisibility(View.GONE);
		}

		if (showClose == 0) {
			close.setVisibility(View.GONE);
		}

		if (showMenu == 0) {
			moreButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载样式信息
	 */
	 private void loadCdf(){
			
	 // page is dereferenced here before any null check, so onCreate must have found an active
	 // page.
	 SkinManager.SkinInfo info =SkinManager.getInstance().getControlSkinInfo(162,page.appid_,"");
			if (info != null && info.cssTable!=null) {

				// Each colour passes its current value, which may come from the config, as the
				// fallback to CSSUtil.parseColor.
				titleFontColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("titleColor"),
						titleFontColor);

				titlebgColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("titleBgColor"),
						titlebgColor);
				

				menuColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("menuColor"),
						menuColor);
				
				menuBgColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("menuBgColor"),
						menuBgColor);
				
				menuBgClickColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("menuBgClickColor"),
						menuBgClickColor);
				
				// The share colours fall back to the main menu colours, not to their own defaults.
				menuShareBgColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("menuShareBgColor"),
						menuBgColor);
				
				menuShareBgClickColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("menuShareBgClickColor"),
						menuBgClickColor);
				
				lineColor = CSSUtil.parseColor(
						info.cssTable.getCdfBykey("menuBorderColor"),
						lineColor);
				
				// Non-empty skin paths overwrite any paths set from the config, because this runs
				// after processJsonParam.
				String backSrc = info.cssTable.getCdfBykey("backImageSrc");
				if(!StringUtils.isEmpty(backSrc) && page != null){
					this.backImageSrc = Utils.getUrlPath(page.appid_, backSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
				}
				
				String backClickSrc = info.cssTable.getCdfBykey("backClickImageSrc");
				if(!StringUtils.isEmpty(backClickSrc) && page != null){
					this.backClickImageSrc = Utils.getUrlPath(page.appid_, backClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
				}
				
				String closeSrc = info.cssTable.getCdfBykey("closeImageSrc");
				if(!StringUtils.isEmpty(closeSrc) && page != null){
					this.closeImageSrc = Utils.getUrlPath(page.appid_, closeSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
				}
				
				String closeClickSrc = info.cssTable.getCdfBykey("closeClickImageSrc");
				if(!StringUtils.isEmpty(closeClickSrc) && page != null){
					this.closeClickImageSrc = Utils.getUrlPath(page.appid_, closeClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
				}
				
				String menuSrc = info.cssTable.getCdfBykey("menuImageSrc");
				if(!StringUtils.isEmpty(menuSrc) && page != null){
					this.menuImageSrc = Utils.getUrlPath(page.appid_, menuSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
				}
				
				String menuClickSrc = info.cssTable.getCdfBykey("menuClickImageSrc");
				if(!StringUtils.isEmpty(menuClickSrc) && page != null){
					this.menuClickImageSrc = Utils.getUrlPath(page.appid_, menuClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
				}
				
				// Menu icon drawables are loaded here, while title bar images are loaded later in
				// initTitleBarButton. Both must be ready before the menus are built.
				String refreshSrc = info.cssTable.getCdfBykey("menuRefreshImageSrc");
				if(!StringUtils.isEmpty(refreshSrc) && page != null){
					this.refreshImageSrc = Utils.getUrlPath(page.appid_, refreshSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					refreshImageDrawable = FileUtils.getDrawable(refreshImageSrc, act);
				}
				
				String shareSrc = info.cssTable.getCdfBykey("menuShareImageSrc");
				if(!StringUtils.isEmpty(shareSrc) && page != null){
					this.shareImageSrc = Utils.getUrlPath(page.appid_, shareSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					shareImageDrawable = FileUtils.getDrawable(shareImageSrc, act);
				}
				
				String menuHomeSrc = info.cssTable.getCdfBykey("menuCloseImageSrc");
				if(!StringUtils.isEmpty(menuHomeSrc) && page != null){
					this.menuHomeImageSrc = Utils.getUrlPath(page.appid_, menuHomeSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuHomeImageDrawable = FileUtils.getDrawable(menuHomeImageSrc, act);
				}
				
				String copySrc = info.cssTable.getCdfBykey("menuCopyImageSrc");
				if(!StringUtils.isEmpty(copySrc) && page != null){
					this.menuCopyImageSrc = Utils.getUrlPath(page.appid_, copySrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuCopyImageDrawable = FileUtils.getDrawable(menuCopyImageSrc, act);
				}
				
				String openSrc = info.cssTable.getCdfBykey("menuOpenImageSrc");
				if(!StringUtils.isEmpty(openSrc) && page != null){
					this.menuOpenImageSrc = Utils.getUrlPath(page.appid_, openSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuOpenImageDrawable = FileUtils.getDrawable(menuOpenImageSrc, act);
				}
				
				String weixinfriendSrc = info.cssTable.getCdfBykey("menuWeixinFriendImageSrc");
				if(!StringUtils.isEmpty(weixinfriendSrc) && page != null){
					this.menuWeixinFriendImageSrc = Utils.getUrlPath(page.appid_, weixinfriendSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuWeixinFriendImageDrawable = FileUtils.getDrawable(menuWeixinFriendImageSrc, act);
				}
				
				String weixinfriendClickSrc = info.cssTable.getCdfBykey("menuWeixinFriendClickImageSrc");
				if(!StringUtils.isEmpty(weixinfriendClickSrc) && page != null){
					this.menuWeixinFriendClickImageSrc = Utils.getUrlPath(page.appid_, weixinfriendClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuWeixinFriendClickImageDrawable = FileUtils.getDrawable(menuWeixinFriendClickImageSrc, act);
				}

				String menuWeixinTimelineSrc = info.cssTable.getCdfBykey("menuWeixinTimelineImageSrc");
				if(!StringUtils.isEmpty(menuWeixinTimelineSrc) && page != null){
					this.menuWeixinTimelineImageSrc = Utils.getUrlPath(page.appid_, menuWeixinTimelineSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuWeixinTimelineImageDrawable = FileUtils.getDrawable(menuWeixinTimelineImageSrc, act);
				}
				
				String menuWeixinTimelineClickSrc = info.cssTable.getCdfBykey("menuWeixinTimelineClickImageSrc");
				if(!StringUtils.isEmpty(menuWeixinTimelineClickSrc) && page != null){
					this.menuWeixinTimelineClickImageSrc = Utils.getUrlPath(page.appid_, menuWeixinTimelineClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuWeixinTimelineClickImageDrawable = FileUtils.getDrawable(menuWeixinTimelineClickImageSrc, act);
				}
				

				String menuQqFriendSrc = info.cssTable.getCdfBykey("menuQqFriendImageSrc");
				if(!StringUtils.isEmpty(menuQqFriendSrc) && page != null){
					this.menuQqFriendImageSrc = Utils.getUrlPath(page.appid_, menuQqFriendSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuQqFriendImageDrawable = FileUtils.getDrawable(menuQqFriendImageSrc, act);
				}

				String menuQqFriendClickSrc = info.cssTable.getCdfBykey("menuQqFriendClickImageSrc");
				if(!StringUtils.isEmpty(menuQqFriendClickSrc) && page != null){
					this.menuQqFriendClickImageSrc = Utils.getUrlPath(page.appid_, menuQqFriendClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuQqFriendClickImageDrawable = FileUtils.getDrawable(menuQqFriendClickImageSrc, act);
				}
				
				String menuQqZoneSrc = info.cssTable.getCdfBykey("menuQqZoneImageSrc");
				if(!StringUtils.isEmpty(menuQqZoneSrc) && page != null){
					this.menuQqZoneImageSrc = Utils.getUrlPath(page.appid_, menuQqZoneSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuQqZoneImageDrawable = FileUtils.getDrawable(menuQqZoneImageSrc, act);
				}
				String menuQqZoneClickSrc = info.cssTable.getCdfBykey("menuQqZoneClickImageSrc");
				if(!StringUtils.isEmpty(menuQqZoneClickSrc) && page != null){
					this.menuQqZoneClickImageSrc = Utils.getUrlPath(page.appid_, menuQqZoneClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuQqZoneClickImageDrawable = FileUtils.getDrawable(menuQqZoneClickImageSrc, act);
				}
				
				String menuWeiboSrc = info.cssTable.getCdfBykey("menuWeiboImageSrc");
				if(!StringUtils.isEmpty(menuWeiboSrc) && page != null){
					this.menuWeiboImageSrc = Utils.getUrlPath(page.appid_, menuWeiboSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuWeiboImageDrawable = FileUtils.getDrawable(menuWeiboImageSrc, act);
				}
				String menuWeiboClickSrc = info.cssTable.getCdfBykey("menuWeiboClickImageSrc");
				if(!StringUtils.isEmpty(menuWeiboClickSrc) && page != null){
					this.menuWeiboClickImageSrc = Utils.getUrlPath(page.appid_, menuWeiboClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuWeiboClickImageDrawable = FileUtils.getDrawable(menuWeiboClickImageSrc, act);
				}
				
				String menuIMSrc = info.cssTable.getCdfBykey("menuIMImageSrc");
				if(!StringUtils.isEmpty(menuIMSrc) && page != null){
					this.menuIMImageSrc = Utils.getUrlPath(page.appid_, menuIMSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuIMImageDrawable = FileUtils.getDrawable(menuIMImageSrc, act);
				}
				String menuIMClickSrc = info.cssTable.getCdfBykey("menuIMClickImageSrc");
				if(!StringUtils.isEmpty(menuIMClickSrc) && page != null){
					this.menuIMClickImageSrc = Utils.getUrlPath(page.appid_, menuIMClickSrc, page.pageLocation_,
							page.pushidentifier_, page.pWindow_);
					menuIMClickImageDrawable = FileUtils.getDrawable(menuIMClickImageSrc, act);
				}
			}
		}


		/**
		 * Counts only the visible main menu items, not the whole catalog.
		 */
		public int getMenuCount() {
			return menuArrayList.size();
		}

		/**
		 * position indexes the visible list and is turned into the catalog entry through its id. A
		 * position outside the list throws IndexOutOfBoundsException.
		 */
		public Object getItem(int position) {
			MenuKey menuKey = null;
			menuKey = menuArrayList.get(position);

			return menuList.get(menuKey.menuId);
		}

		/**
		 * 初始化菜单数据
		 */
		private void initPopListAdapterData() {
			// Clearing first makes a rebuild start from the full set of five items, which also
			// undoes any earlier hiding.
			menuList.clear();
			menuArrayList.clear();
			PopListAdapter.Menu refreshmenu = new PopListAdapter.Menu();
			// Each item carries both a bundled icon resource id and an optional custom drawable,
			// which is null when no path was given.
			refreshmenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_menu_reflush");
			refreshmenu.menuIconDrawable = refreshImageDrawable;
			refreshmenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_refresh" ));
			refreshmenu.textColor = menuColor;
			refreshmenu.menuBgColor = menuBgColor;
			refreshmenu.menuBgClickColor = menuBgClickColor;
			refreshmenu.lineColor = lineColor;
			refreshmenu.menuId="refresh";
			// menuPosition matches the MenuKey position, so an item hidden and later re-shown
			// sorts back into the same slot.
			refreshmenu.menuPosition=0;
			
			menuList.put(refreshmenu.menuId, refreshmenu);
			menuArrayList.add(new MenuKey(0, refreshmenu.menuId));
			
			PopListAdapter.Menu sharemenu = new PopListAdapter.Menu();
			sharemenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_menu_share");
			sharemenu.menuIconDrawable = shareImageDrawable;
			sharemenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_share" ));
			sharemenu.textColor = menuColor;
			sharemenu.menuBgColor = menuBgColor;
			sharemenu.menuBgClickColor = menuBgClickColor;
			sharemenu.lineColor = lineColor;
			sharemenu.menuId="share";
			sharemenu.menuPosition=1;
			
			menuList.put(sharemenu.menuId, sharemenu);
			menuArrayList.add(new MenuKey(1, sharemenu.menuId));
			
			PopListAdapter.Menu copymenu = new PopListAdapter.Menu();
			copymenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_copy_drawable");
			copymenu.menuIconDrawable = menuCopyImageDrawable;
			copymenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_copy" ));
			copymenu.textColor = menuColor;
			copymenu.menuBgColor = menuBgColor;
			copymenu.menuBgClickColor = menuBgClickColor;
			copymenu.lineColor = lineColor;
			copymenu.menuId="copyUrl";
			copymenu.menuPosition=2;
			
			menuList.put(copymenu.menuId, copymenu);
			menuArrayList.add(new MenuKey(2, copymenu.menuId));
			
			PopListAdapter.Menu openmenu = new PopListAdapter.Menu();
			openmenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_open_drawable");
			openmenu.menuIconDrawable = menuOpenImageDrawable;
			
			openmenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_open" ));
			openmenu.textColor = menuColor;
			openmenu.menuBgColor = menuBgColor;
			openmenu.menuBgClickColor = menuBgClickColor;
			openmenu.lineColor = lineColor;
			openmenu.menuId="open";
			openmenu.menuPosition=3;
			
			menuList.put(openmenu.menuId, openmenu);
			menuArrayList.add(new MenuKey(3, openmenu.menuId));
			
			PopListAdapter.Menu menuhome = new PopListAdapter.Menu();
			menuhome.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_menu_share_delete");
			menuhome.menuIconDrawable = menuHomeImageDrawable;
			// The key for this slot depends on hometype, so hide or show lists must name "home" or
			// "close" to match.
			if(hometype==1){
				
				menuhome.menuId="home";
				menuhome.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_gohome" ));

			}else{
				
				menuhome.menuId="close";
				menuhome.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_close" ));

			}
			menuhome.hometype=hometype;
			menuhome.textColor = menuColor;
			menuhome.menuBgColor = menuBgColor;
			menuhome.menuBgClickColor = menuBgClickColor;
			menuhome.lineColor = lineColor;
			menuhome.menuPosition=4;
			
			menuList.put(menuhome.menuId, menuhome);
			menuArrayList.add(new MenuKey(4, menuhome.menuId));
			
		}

		/**
		 * Static, so it reads the shared share list whichever instance built it.
		 */
		public static int getShareMenuCount() {
			return menuShareArrayList.size();
		}

		public static Object getShareItem(int position) {
			MenuKey menuKey = menuShareArrayList.get(position);

			return menuShareList.get(menuKey.menuId);
		}
		/**
		 * Rebuilding the static lists also drops custom items added through addMenuItem by any
		 * instance.
		 */
		public void initSharePopListAdapterData() {
			
			menuShareList.clear();
			menuShareArrayList.clear();

			PopListAdapter.Menu weixinmenu = new PopListAdapter.Menu();
			weixinmenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_weixin_drawable");
			weixinmenu.menuClickIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_weixin_drawable_pressed");
			weixinmenu.menuIconDrawable = menuWeixinFriendImageDrawable;
			weixinmenu.menuClickIconDrawable = menuWeixinFriendClickImageDrawable;
			weixinmenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_weixin" ));
			weixinmenu.textColor = menuColor;
			weixinmenu.menuBgColor = menuShareBgColor;
			weixinmenu.menuBgClickColor = menuShareBgClickColor;
			weixinmenu.lineColor = lineColor;
			weixinmenu.menuId=WEIXINAPPMESSAGE;
			weixinmenu.menuPosition=5;
			
			menuShareList.put(weixinmenu.menuId, weixinmenu);
			// The share list key positions here are each item's menuPosition (5 … 10), as for
			// entries re-added later by showMenuItems or addMenuItem, so sorting yields weixin,
			// timeline, qq, qzone, weibo, IM.
			menuShareArrayList.add(new MenuKey(5, weixinmenu.menuId));
			
			PopListAdapter.Menu weixinqmenu = new PopListAdapter.Menu();
			weixinqmenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_weixin_q_drawable");
			weixinqmenu.menuClickIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_weixin_q_drawable_pressed");
			weixinqmenu.menuIconDrawable = menuWeixinTimelineImageDrawable;
			weixinqmenu.menuClickIconDrawable = menuWeixinTimelineClickImageDrawable;
			weixinqmenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_weixin_q" ));
			weixinqmenu.textColor = menuColor;
			weixinqmenu.menuBgColor = menuShareBgColor;
			weixinqmenu.menuBgClickColor = menuShareBgClickColor;
			weixinqmenu.lineColor = lineColor;
			weixinqmenu.menuId=WEIXINTIMELINE;
			weixinqmenu.menuPosition=6;
			
			menuShareList.put(weixinqmenu.menuId, weixinqmenu);
			menuShareArrayList.add(new MenuKey(6, weixinqmenu.menuId));
			
			PopListAdapter.Menu qqmenu = new PopListAdapter.Menu();
			qqmenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_qq_drawable");
			qqmenu.menuClickIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_qq_drawable_pressed");
			qqmenu.menuIconDrawable = menuQqFriendImageDrawable;
			qqmenu.menuClickIconDrawable = menuQqFriendClickImageDrawable;
			qqmenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_qq" ));
			qqmenu.textColor = menuColor;
			qqmenu.menuBgColor = menuShareBgColor;
			qqmenu.menuBgClickColor = menuShareBgClickColor;
			qqmenu.lineColor = lineColor;
			qqmenu.menuId=QQ;
			qqmenu.menuPosition=7;
			
			menuShareList.put(qqmenu.menuId, qqmenu);
			menuShareArrayList.add(new MenuKey(7, qqmenu.menuId));
			
			PopListAdapter.Menu qqqmenu = new PopListAdapter.Menu();
			qqqmenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_qq_q_drawable");
			qqqmenu.menuClickIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_qq_q_drawable_pressed");
			qqqmenu.menuIconDrawable = menuQqZoneImageDrawable;
			qqqmenu.menuClickIconDrawable = menuQqZoneClickImageDrawable;
			qqqmenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_qq_q" ));
			qqqmenu.textColor = menuColor;
			qqqmenu.menuBgColor = menuShareBgColor;
			qqqmenu.menuBgClickColor = menuShareBgClickColor;
			qqqmenu.lineColor = lineColor;
			qqqmenu.menuId=QZONE;
			qqqmenu.menuPosition=8;
			
			menuShareList.put(qqqmenu.menuId, qqqmenu);
			menuShareArrayList.add(new MenuKey(8, qqqmenu.menuId));
			
			PopListAdapter.Menu weibomenu = new PopListAdapter.Menu();
			weibomenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_weibo_drawable");
			weibomenu.menuClickIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_weibo_drawable_pressed");
			weibomenu.menuIconDrawable = menuWeiboImageDrawable;
			weibomenu.menuClickIconDrawable = menuWeiboClickImageDrawable;
			weibomenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_weibo" ));
			weibomenu.textColor = menuColor;
			weibomenu.menuBgColor = menuShareBgColor;
			weibomenu.menuBgClickColor = menuShareBgClickColor;
			weibomenu.menuId = WEIBO;
			weibomenu.menuPosition = 9;

			menuShareList.put(weibomenu.menuId, weibomenu);
			menuShareArrayList.add(new MenuKey(9, weibomenu.menuId));
			
			// Only the exact value 1 adds IM. Without it the share list ends at weibo, position 9.
			if(showImShare==1){
			
				PopListAdapter.Menu immenu = new PopListAdapter.Menu();
				immenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_im_drawable");
				immenu.menuClickIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_im_pressed");
				immenu.menuIconDrawable = menuIMImageDrawable;
				immenu.menuClickIconDrawable = menuIMClickImageDrawable;
				immenu.menuText = act.getResources().getString(Utils.getResourcesIdentifier(act, "R.string.exmobi_mam_html5_im" ));
				immenu.textColor = menuColor;
				immenu.menuBgColor = menuShareBgColor;
				immenu.menuBgClickColor = menuShareBgClickColor;
				immenu.menuId = IM;
				immenu.menuPosition = 10;

				menuShareList.put(immenu.menuId, immenu);
				menuShareArrayList.add(new MenuKey(10, immenu.menuId));
			}

		}

		/**
		 * 解析传入参数
		 */
		private void processJsonParam(Intent intent) {
			// The extras are read first and JSONDATA second, so a config value that parses
			// overrides the same option from the extras.
			if (intent != null && intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				// Null when the extra is absent. It is replaced below only if JSONDATA carries a
				// non-empty url.
				loadUrl = bundle.getString("Url");
				// Bundle.getInt returns 0 for a missing key, so an absent "hiddenbackbutton" gives
				// showBack 1. Only a negative value skips the branch and keeps the previous flag.
				if (bundle.getInt("hiddenbackbutton") >= 0) {
					if (bundle.getInt("hiddenbackbutton") == 1) {
						showBack = 0;
					} else {
						showBack = 1;
					}
				}
				if (bundle.getInt("hiddenmenubutton") >= 0) {
					if (bundle.getInt("hiddenmenubutton") == 1) {
						showMenu = 0;
					} else {
						showMenu = 1;
					}
				}
				// In the extras, showImShare only forces the menu button on. The showImShare field
				// itself is set only from the JSONDATA config.
				if (bundle.getInt("showImShare") >= 0 ) {
					if (bundle.getInt("showImShare") == 1) {
						showMenu = 1;
					} 
				}
				// Taken as given, with no path resolution, unlike the config value below.
				if((bundle.getString("imSharePage") != null && bundle.getString("imSharePage").length() > 0)){
					imSharePage = bundle.getString("imSharePage");
				}

				if (bundle.getInt("hiddenclosebutton") >= 0) {
					if (bundle.getInt("hiddenclosebutton") == 1) {
						showClose = 0;
					} else {
						showClose = 1;
					}
				}

				if (bundle.getInt("homeType") >= 0) {
					if (bundle.getInt("homeType") == 1) {
						hometype = 1;
					} else {

						hometype = 0;
					}
				}

				// A missing extra reads as 0, so these stay at their defaults unless the extra is
				// exactly 1, or 0 for the progress and error page flags.
				if (bundle.getInt("isBridge") == 1) {
					isBridge = true;
				}
				if (bundle.getInt("isZoom") == 1) {
					isSupportZoom = true;
				}

				if (bundle.getInt("isShowProgress") == 0) {
					showprogress = false;
				}

				if (bundle.getInt("isShowErrorPage") == 0) {
					showerrorpage = true;
				}

				String jsonData = bundle.getString("JSONDATA");

				if (!StringUtils.isEmpty(jsonData)) {
					JSONObject jsonObj = null;
					try {
						// If parsing fails, the error is logged and jsonObj stays null, so nothing
						// from JSONDATA is applied.
						jsonObj = new JSONObject(jsonData);
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}

					if (jsonObj != null) {
						try {
							// getString throws JSONException when "url" is absent. The error is
							// logged and loadUrl keeps its extras value. The url is first passed
							// through ExmobiUtil.processUrl and then URL-encoded as UTF-8.
							String url = jsonObj.getString("url");
							if (!StringUtils.isEmpty(url)) {
								StringBuffer sb = new StringBuffer();
								url = ExmobiUtil.processUrl(url, sb);
								url = Utils.urlEncode(url, "UTF-8");
								loadUrl = url;
							}
						} catch (JSONException e) {
							Log.e(e.getMessage());
						}

						// Each option sits in its own try, so a missing or non-numeric key is
						// logged and skipped without losing the options after it.
						try {
							if (jsonObj.getInt("isBridge") == 1) {
								isBridge = true;
							}
						} catch (JSONException e) {
							Log.e(e.getMessage());
						}

						try {
							if (jsonObj.getInt("isZoom") == 1) {
								isSupportZoom = true;
							}
						} catch (JSONException e) {
							Log.e(e.getMessage());
						}
						try {
							if (jsonObj.getInt("isShowProgress") == 0) {
								showprogress = false;
							}
						} catch (JSONException e) {
							Log.e(e.getMessage());
						}

						try {
							if (jsonObj.getInt("isShowErrorPage") == 0) {
								showerrorpage = true;
							}
						} catch (JSONException e) {
							Log.e(e.getMessage());
						}
						
						// Without a "config" object, the style, visibility and image options below
						// are all skipped.
						JSONObject configData = null;
						try {
							configData = jsonObj.getJSONObject("config");
						} catch (JSONException e) {
							Log.e(e.getMessage());
						}

						if (configData != null) {

							try {
								 String titleBgColor =
								 configData.getString("titleBgColor");
								 if(!StringUtils.isEmpty(titleBgColor)){
								 titlebgColor  = CSSUtil.parseColor(titleBgColor,
								 titlebgColor);
								 }
							} catch (JSONException e) {
								Log.e(e.getMessage());
							}
						
							 try {
							String titleColor =
							 configData.getString("titleColor");
							 if(!StringUtils.isEmpty(titleColor)){
							 titleFontColor  = CSSUtil.parseColor(titleColor,
							 titleFontColor);
							 }
							 } catch (JSONException e) {
							 Log.e(e.getMessage());
							 }
							 
							
							 
							  // Config values are taken as they are, not inverted like the extras.
							  // For example, "showBack":0 hides the button, while
							  // "hiddenbackbutton":0 in the extras shows it. Negative values are
							  // ignored.
							  try {
								 int showback =
								 configData.getInt("showBack");
								 if(showback >= 0){
								 showBack = showback;
								 }
							 } catch (JSONException e) {
								 Log.e(e.getMessage());
							 }

							 
							 try {
							 int showclose =
							 configData.getInt("showClose");
							 if(showclose >=0){
								 showClose = showclose;
							 }
							 } catch (JSONException e) {
								 Log.e(e.getMessage());
							 }
							 
							 
							 try {
								 int showmenu =
								 configData.getInt("showMenu");
								 if(showmenu >= 0){
								 showMenu = showmenu;
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 try {
									 int imShare = configData.getInt("showImShare");
									 if(imShare >= 0){
									 showImShare = imShare;
									 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 // page is used here without a null check, and only JSONException is
							 // caught, so a config with imSharePage needs an active page.
							 try {
								
								 String sharePage = configData.getString("imSharePage");
								 if((sharePage != null && sharePage.length() > 0)){
									 imSharePage =  Utils.getUrlPath(page.appid_, sharePage, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 
							 // Any non-negative homeType is stored, but only 1 makes the fifth
							 // menu item "home".
							 try {
								 int type =
								 configData.getInt("homeType");
								 if(type >=0 ){
								 hometype = type;
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 // Only the paths are stored here. initTitleBarButton loads these
							 // back, close and menu images, after loadCdf may have replaced the
							 // paths.
							 try {
								 String backSrc =
								 configData.getString("backImageSrc");
								 if(!StringUtils.isEmpty(backSrc) && page != null){
									 this.backImageSrc = Utils.getUrlPath(page.appid_, backSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 
							 try {
								 String backClickSrc =
								 configData.getString("backClickImageSrc");
								 if(!StringUtils.isEmpty(backClickSrc) && page != null){
									 this.backClickImageSrc = Utils.getUrlPath(page.appid_, backClickSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 try {
								 String closeSrc =
								 configData.getString("closeImageSrc");
								 if(!StringUtils.isEmpty(closeSrc) && page != null){
									 this.closeImageSrc = Utils.getUrlPath(page.appid_, closeSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 
							 try {
								 String closeClickSrc =
								 configData.getString("closeClickImageSrc");
								 if(!StringUtils.isEmpty(closeClickSrc) && page != null){
									 this.closeClickImageSrc = Utils.getUrlPath(page.appid_, closeClickSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 
							 try {
								 String menuSrc =
								 configData.getString("menuImageSrc");
								 if(!StringUtils.isEmpty(menuSrc) && page != null){
									 this.menuImageSrc = Utils.getUrlPath(page.appid_, menuSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 
							 try {
								 String menuClickSrc =
								 configData.getString("menuClickImageSrc");
								 if(!StringUtils.isEmpty(menuClickSrc) && page != null){
									 this.menuClickImageSrc = Utils.getUrlPath(page.appid_, menuClickSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 try {
								 String refreshSrc =
								 configData.getString("refreshImageSrc");
								 if(!StringUtils.isEmpty(refreshSrc) && page != null){
									 this.refreshImageSrc = Utils.getUrlPath(page.appid_, refreshSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
									 refreshImageDrawable = FileUtils.getDrawable(refreshImageSrc, act);
								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 try {
								 String refreshClickSrc =
								 configData.getString("refreshClickImageSrc");
								 if(!StringUtils.isEmpty(refreshClickSrc) && page != null){
									 this.refreshClickImageSrc = Utils.getUrlPath(page.appid_, refreshClickSrc, page.pageLocation_,
												page.pushidentifier_, page.pWindow_);
									 // The refresh images from config are turned into drawables
									 // here. The other config images become drawables in
									 // initTitleBarButton.
									 refreshClickImageDrawable = FileUtils.getDrawable(refreshClickImageSrc, act);

								 }
								 } catch (JSONException e) {
									 Log.e(e.getMessage());
								 }
							 
							 
						}

					}
				}

			}
		}

	
		/**
		 * Closes the window's active page through HtmlPage.closeWindow with the app context. It
		 * does nothing when there is no active window or page.
		 */
		public void closePage() {
			
		      WinManagerModule wmm = (WinManagerModule) EventManager
		    	          .getInstance().getModule(0);
		    if (wmm != null && wmm.getActiveWindow() != null) {
		        Window win = wmm.getActiveWindow();
		       HtmlPage htmlPage = win.getActivePage();
		        if (htmlPage != null) {
		          htmlPage.closeWindow(GaeaMain.getContext(), true);
		        }
		    }

		}

		/**
		 * Each show or hide method updates both the flag and the view. The views are null until
		 * onCreate runs and after onDestroy, so these must be called between them.
		 */
		public void hideMenu() {
			showMenu = 0;

			moreButton.setVisibility(View.GONE);
		}

		public void showMenu() {

			showMenu = 1;

			moreButton.setVisibility(View.VISIBLE);
		}

		public void showBack() {
		
			showBack = 1;

			back.setVisibility(View.VISIBLE);
		}

		public void hideBack() {
			showBack = 0;

			back.setVisibility(View.GONE);
		}

		/**
		 * The showClose flag is also read by onPageFinished and onReceivedError, so hiding close
		 * here also keeps later navigation from showing it.
		 */
		public void showClose() {
			showClose = 1;

			close.setVisibility(View.VISIBLE);
		}

		public void hideClose() {
			showClose = 0;

			close.setVisibility(View.GONE);
		}

		/**
		 * Expects JSON like {"menuList":["share","qq"]}. Each id is removed from whichever visible
		 * lists hold it, while the catalogs keep the items for showMenuItems.
		 */
		public void hideMenuItems(String jsontext) {
			

			if (!StringUtils.isEmpty(jsontext)) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsontext);
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
				if (jsonObj != null) {
					JSONArray jsonArray = null;
					
					try {
						jsonArray = jsonObj.getJSONArray("menuList");
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i++){
							try {
								String key = jsonArray.getString(i);
								
								// Main and share ids are checked separately, so one call can hide
								// items from both menus.
								if(checkShareArrayListContains(key)){
									removeShareMenuArrayKey(key);
								}
								
								if(checkArrayListContains(key)){
									removeMenuArrayKey(key);
								}
							} catch (JSONException e) {
								Log.e(e.getMessage());
							}
						}
						// The share window only needs its data refreshed, while the main list is
						// also resized to its new item count.
						if (morePopWindow != null && morePopWindow.menuWindow != null) {
							morePopWindow.menuWindow.notifyDataSetChanged();
						}
						
						if (morePopWindow != null) {
							morePopWindow.notifyDataSetChanged();
							morePopWindow.setListViewHight();
						}
						
					}
				}
			}
		}
		
		/**
		 * The break is needed: removing from an ArrayList while a for-each loop continues over it
		 * would throw ConcurrentModificationException on the next step.
		 */
		private void removeShareMenuArrayKey(String key){
			for(MenuKey menuKey : menuShareArrayList){
				if(menuKey.menuId.equals(key)){
					menuShareArrayList.remove(menuKey);
					break;
				}
			}
		}
		
		private void removeMenuArrayKey(String key){
			for(MenuKey menuKey : menuArrayList){
				if(menuKey.menuId.equals(key)){
					menuArrayList.remove(menuKey);
					break;
				}
			}
		}
		
		/**
		 * Creates the shared popup on demand, just as the more button does, and opens it anchored
		 * to the title bar.
		 */
		public void showShareMenu(){
			initWebView();
			if (morePopWindow == null) {
				morePopWindow = new MorePopWindow(act, mWvContent, titleView, MamHtml5MainRelayout.this);
			}
			if (morePopWindow != null) {
				morePopWindow.showPopWindow(titleBarLayout);
			}
		}

		/**
		 * Same JSON shape as hideMenuItems. Only ids present in a catalog are re-added, with their
		 * stored position, and ids already visible are skipped, so duplicates cannot appear.
		 */
		public void showMenuItems(String jsontext) {
			
			if (!StringUtils.isEmpty(jsontext)) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsontext);
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
				if (jsonObj != null) {
					JSONArray jsonArray = null;

					try {
						jsonArray = jsonObj.getJSONArray("menuList");
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i++){
							try {
								String key = jsonArray.getString(i);
								if(menuShareList.containsKey(key)){
									PopListAdapter.Menu menu = menuShareList.get(key);
									MenuKey menuKey = new MenuKey(menu.menuPosition,key);
									if(!checkShareArrayListContains(key)){
										menuShareArrayList.add(menuKey);
									}
								}
								
								if(menuList.containsKey(key)){
									PopListAdapter.Menu menu = menuList.get(key);
									MenuKey menuKey = new MenuKey(menu.menuPosition,key);
									if(!checkArrayListContains(key)){
										menuArrayList.add(menuKey);
									}
								}
							} catch (JSONException e) {
								Log.e(e.getMessage());
							}
						}
						// Sorting restores the built order. For example, after hiding and
						// re-showing "share", the list [0,2,3,4] plus 1 sorts back to [0,1,2,3,4].
						ComparatorMenuKey cmk = new ComparatorMenuKey();
						Collections.sort(menuShareArrayList, cmk);
						if (morePopWindow != null && morePopWindow.menuWindow != null) {
			
							morePopWindow.menuWindow.notifyDataSetChanged();
							morePopWindow.menuWindow.setPopLayoutSize();
						}
						
						Collections.sort(menuArrayList, cmk);
						if (morePopWindow != null) {
			
							morePopWindow.notifyDataSetChanged();
							morePopWindow.setListViewHight();
						}
						
					}
				}
			}
		}

		/**
		 * Expects JSON with "id", "name", "imgSrc" and "callFunction". A new id creates a custom
		 * share item, and a known id only makes its existing entry visible again.
		 */
		public void addMenuItem(String jsontext) {
		
			if (!StringUtils.isEmpty(jsontext)) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsontext);
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
				if (jsonObj != null) {
					
					// A missing key leaves the value empty, so a JSON without "id" adds or
					// re-shows an item under the empty id.
					String id = "";
					try {
						id = jsonObj.getString("id");
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					
					String name = "";
					try {
						name = jsonObj.getString("name");
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					
					String imageSrc = "";
					Drawable imageDrawable = null;
					try {
						String imgSrc = jsonObj.getString("imgSrc");
						// The custom image is loaded only when a path is given and a page is
						// known. Otherwise the item has only its default resource id.
						if(!StringUtils.isEmpty(imgSrc) && page != null){
							imageSrc = Utils.getUrlPath(page.appid_, imgSrc, page.pageLocation_,
									page.pushidentifier_, page.pWindow_);
							imageDrawable = FileUtils.getDrawable(imageSrc, act);
						}
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					
					String callFunction = "";
					try {
						callFunction = jsonObj.getString("callFunction");
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					// Custom items use the main menu background colours rather than the share
					// colours, and set no lineColor.
					if(!menuShareList.containsKey(id)){
						PopListAdapter.Menu custommenu = new PopListAdapter.Menu();
						custommenu.menuIconId = Utils.getResourcesIdentifier(act, "R.drawable.exmobi_mam_html5_default_drawable");
						custommenu.menuIconDrawable = imageDrawable;
						custommenu.menuText = name;
						custommenu.textColor = menuColor;
						custommenu.menuBgColor = menuBgColor;
						custommenu.menuBgClickColor = menuBgClickColor;
						custommenu.menuId = id;
						// The new item goes after whatever is currently last in the share list.
						// That last item's menuPosition plus one is its sort key. For example,
						// with weibo (9) last the new item gets 10. An empty share list gives 0.
						MenuKey key = menuShareArrayList.isEmpty() ? null : menuShareArrayList.get(menuShareArrayList.size()-1);
						custommenu.menuPosition = key == null ? 0 : menuShareList.get(key.menuId).menuPosition + 1;
						custommenu.callFunction = callFunction;
						
						menuShareList.put(custommenu.menuId, custommenu);
						menuShareArrayList.add(new MenuKey(custommenu.menuPosition, custommenu.menuId));
					} else {
						// For a known id, the name, image and callFunction in the JSON are
						// ignored. The entry is re-added at its stored position if it was hidden.
						PopListAdapter.Menu menu = menuShareList.get(id);
						
						MenuKey keyObj = new MenuKey(menu.menuPosition,menu.menuId);
				
					    if(!checkShareArrayListContains(menu.menuId)){
					    	menuShareArrayList.add(keyObj);
					    }
					}
					
					
					// Sorting by position keeps the share list ordered after the insert.
					ComparatorMenuKey cmk = new ComparatorMenuKey();
					Collections.sort(menuShareArrayList, cmk);
					if (morePopWindow != null && morePopWindow.menuWindow != null) {
		
						morePopWindow.menuWindow.notifyDataSetChanged();
						morePopWindow.menuWindow.setPopLayoutSize();
					}
				
				}
			}
		}
		
		/**
		 * These linear scans match by id string and return false for an empty list.
		 */
		private boolean checkShareArrayListContains(String key){
			if(menuShareArrayList != null && menuShareArrayList.size() > 0){
				for(MenuKey menuKey : menuShareArrayList){
					if(menuKey.menuId.equals(key)){
						return true;
					}
				}
			}
			return false;
		}
		private boolean checkArrayListContains(String key){
			if(menuArrayList !=  null && menuArrayList.size()>0){
					for(MenuKey menuKey : menuArrayList){
						if(menuKey.menuId.equals(key)){
							return true;
						}
					}
			}
			return false;
		}

		/**
		 * Removes only the visible share key. The catalog entry stays, so a later addMenuItem with
		 * the same id re-shows the old item at its old position. The main menu is not touched.
		 */
		public void deleteMenuItem(String jsontext) {
			
			if (!StringUtils.isEmpty(jsontext)) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsontext);
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
				if (jsonObj != null) {
					
					String id = "";
					try {
						id = jsonObj.getString("id");
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
					
					if(menuShareArrayList != null && menuShareArrayList.size() > 0){
						for(MenuKey key : menuShareArrayList){
							if(key.menuId.equals(id)){
								// Breaking right after the removal avoids
								// ConcurrentModificationException from continuing the for-each
								// loop.
								menuShareArrayList.remove(key);
								
								if (morePopWindow != null && morePopWindow.menuWindow != null) {
									morePopWindow.menuWindow.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				
				}
			}
		}

	
		/**
		 * The cache is cleared at once, while destroying the web view and popup is posted 100 ms
		 * later on Utils.getOpenPageHander.
		 */
		public void onDestroy() {
			if (titleMap != null) {
				titleMap.clear();
			}
			Utils.getOpenPageHander().postDelayed(new Runnable(){   
				public void run() {   
					// The runnable reads mWvContent and morePopWindow when it runs, not when it
					// was posted, so it acts on whatever those fields hold at that moment.
					if(mWvContent != null){
						mWvContent.removeAllViews();
						mWvContent.destroyDrawingCache();
						mWvContent.destroy();
					}
					if (morePopWindow != null) {
						morePopWindow.onDestroy();
					}
					mWvContent = null;
					morePopWindow = null;
				}   
			 }, 100);
			
			// Dropping these references lets the drawables, page and views be collected along with
			// this layout.
			backImageDrawable = null;
			backClickImageDrawable = null;
			closeImageDrawable = null;
			closeClickImageDrawable = null;
			menuImageDrawable = null;
			menuClickImageDrawable = null;

			refreshImageDrawable = null;
			refreshClickImageDrawable = null;
			menuHomeImageDrawable = null;
			menuCopyImageDrawable = null;
			menuOpenImageDrawable = null;
			menuWeixinFriendImageDrawable = null;
			menuWeixinTimelineImageDrawable = null;
			menuQqFriendImageDrawable = null;
			menuQqZoneImageDrawable = null;
			menuWeiboImageDrawable = null;

			page = null;

			backImage = null;
			closeImage = null;
			moreButton = null;

			if (menuList != null) {
				menuList.clear();
			}
			// menuList is null from here on, so getItem, the menu edit methods and
			// initPopListAdapterData must not run after onDestroy.
			menuList = null;
		}


		
		/**
		 * Sorts in ascending menuPosition. For example, keys at 7 and 5 give 7 - 5 = 2, so 5 comes
		 * first. The positions used here are small, so the subtraction cannot overflow.
		 */
		public class ComparatorMenuKey implements Comparator<MenuKey> {
			@Override
			public int compare(MenuKey k1, MenuKey k2) {
				return k1.menuPosition - k2.menuPosition;
			}
		}

		/**
		 * A visible-list entry. menuId indexes the catalog, and menuPosition is the sort key
		 * copied from the item.
		 */
		public static class MenuKey {
			public int menuPosition = 0;
			public String menuId="";
			
			public MenuKey(int position, String id){
				this.menuPosition = position;
				this.menuId = id;
			}
		}
		
	
		// 双击标题栏时页面滚动到顶部
		class onDoubleClick implements View.OnTouchListener {
			/**
			 * The tap state belongs to one listener instance, and so to one view.
			 */
			int count = 0;
			int firClick = 0;
			int secClick = 0;
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {


				// Only ACTION_DOWN counts. The first down records a time, and the second compares
				// against it. For example, downs 400 ms apart scroll the web view to the top,
				// while 1500 ms apart do nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					count++;
					if (count == 1) {
						firClick = (int) System.currentTimeMillis();
					} else if (count == 2) {
						secClick = (int) System.currentTimeMillis();
						if (secClick - firClick < 1000) {
							if (mWvContent != null) {
								mWvContent.scrollTo(0, 0);
							}

						} 
						// State resets after every second tap, hit or miss, so a third tap always
						// starts a new pair.
						count = 0;
						firClick = 0;
						secClick = 0;
					}

				}
				// Returning true consumes every touch, so the view's own onTouchEvent handling
				// never receives it.
				return true;
			}

		}

}

/*
 * Shows a web page, either remote or a local H5 file, in a WebView beneath a title bar whose
 * colors, back, close and menu buttons, and menu icons can all be configured. onCreate runs its
 * steps in a fixed order. It takes the active page from the window manager, reads the intent
 * extras and a JSON payload, applies the theme entry, paints the title bar, starts the WebView,
 * then wires the buttons and builds the menu list. Later steps read fields that earlier ones
 * wrote, so image paths, colors and visibility flags must be settled before initViews and
 * buildMenuItems run. Back presses walk the WebView history before leaving, and onDestroy drops
 * drawables, views and the menu list and posts a delayed DestroyTask.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.ClientConfig;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.DrawableUtils;
import com.welmerex.gaea.client.util.ResourceUtils;
import com.welmerex.gaea.client.view.ThemeEntry;
import com.welmerex.gaea.client.view.ThemeManager;
import com.welmerex.gaea.export.mam.ExmobiUtil;
import com.welmerex.gaea.export.mam.StringUtils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all configuration in instance fields that are filled in during onCreate and read by the
 * view-building methods. Nothing is re-read afterwards, so options take effect only at creation
 * time.
 */
public class MamHtml5MainActivity extends Activity{
    /**
     * Both webView and progressBar are taken from webViewWithProgress inside initWebView, so they
     * stay null until that method has run.
     */
    WebView webView;
    WebViewWithProgress webViewWithProgress;
    
    String url = "";         //加载页面，网络页面和本地H5页面
    LinearLayout backLayout = null;
    LinearLayout closeLayout = null;
    ProgressBar progressBar  = null;
    /**
     * Stored as the ordinal of DisplayMode.Horizontal, an int, rather than as the enum value.
     */
    private int displayMode = DisplayMode.Horizontal.ordinal();
    TextView  titleView = null;    //头部标题

    /**
     * Visibility flags: 0 hides the matching control and any other value leaves it shown. The
     * intent extras set them first, and the JSON config then overrides them with any non-negative
     * value.
     */
    int showBackButton = 1;
    private int showMenuButton = 1;
    int showCloseButton = 1;
    
    /**
     * Each image path pairs with the Drawable field after it. Paths are resolved against the
     * active HtmlPage in parseIntentData or applyThemeConfig, and the back, close and menu
     * drawables are loaded from these paths only in initViews.
     */
    private String backImageSrc = "";
    
    Drawable  backDrawable = null; 
    private String backClickImageSrc = "";
    Drawable  backClickDrawable = null;
    
    private String closeImageSrc = "";
    Drawable  closeDrawable = null;
    private String closeClickImageSrc = "";
    Drawable  closeClickDrawable = null;
    private String menuImageSrc = "";
    Drawable  menuDrawable = null;
    private String menuClickImageSrc = "";
    Drawable  menuClickDrawable = null;
    FrameLayout failLayout = null;
    /**
     * The refresh, home, copy, open and share drawables are loaded as soon as their paths resolve,
     * because buildMenuItems reads these Drawable fields directly and loads nothing itself. Each
     * one stays null when no path was configured for it.
     */
    private String refreshImageSrc = "";
    Drawable  refreshDrawable = null;
    private String refreshClickImageSrc = "";
    Drawable  refreshClickDrawable = null;
    private String homeImageSrc = "";
    Drawable  homeDrawable = null;
    private String copyImageSrc = "";
    Drawable  copyDrawable = null;
    private String openImageSrc = "";
    Drawable  openDrawable = null;
    private String weixinImageSrc = "";
    Drawable  weixinDrawable = null;
    private String weixinTimelineImageSrc = "";
    Drawable  weixinTimelineDrawable = null;
    private String qqImageSrc = "";
    Drawable  qqDrawable = null;
    private String qqZoneImageSrc = "";
    Drawable  qqZoneDrawable = null;
    private String weiboImageSrc = "";
    Drawable  weiboDrawable = null;
    
    /**
     * Default colors. A value here is kept unless the JSON config or the theme entry supplies a
     * replacement.
     */
    int titleBgColor   = Color.parseColor("#f9f9f9");  //默认
    int titleColor = Color.parseColor("#00abec");
    
    int menuColor      = Color.parseColor("#ffffff");
    int menuBgColor    = Color.parseColor("#2F3437");
    int menuBgClickColor   = Color.parseColor("#27292A");
    
    int menuBorderColor = Color.parseColor("#ffffff");
    
    /**
     * Active page of the active window, or null. Without it, configured image paths cannot be
     * resolved and are ignored.
     */
    HtmlPage htmlPage = null;
    
    ImageView backButton = null;
    ImageView closeButton=null;
    ImageView menuButton = null;
    RelativeLayout titleBarLayout = null;
    LinearLayout titleLayout=null;
    
    /**
     * Raw list of MenuItem objects in the order buildMenuItems adds them. It is cleared and set to
     * null in onDestroy.
     */
    ArrayList menuItems = new ArrayList();
    HashMap extraData = new HashMap();
    /**
     * Created with a reference to this activity when the instance is constructed.
     */
    Handler uiHandler = new UiHandler(this);
    
    /**
     * Builds a button background that swaps between a normal and a clicked drawable.
     * StateListDrawable picks the first state set that matches the view's current states, so the
     * order of these calls decides the result. Pressed in a focused window gives cDrawable,
     * pressed without focus gives nDrawable, and selected or focused gives cDrawable. The empty
     * set goes last and catches every other state with nDrawable; placed earlier, it would match
     * everything and shadow the sets after it.
     */
    private StateListDrawable createStateDrawable(Drawable nDrawable,Drawable cDrawable){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_window_focused}, cDrawable);
        drawable.addState(new int[] {android.R.attr.state_pressed, -android.R.attr.state_focused}, nDrawable);
        drawable.addState(new int[] {android.R.attr.state_selected}, cDrawable);
        drawable.addState(new int[] {android.R.attr.state_focused}, cDrawable);
        
        drawable.addState(new int[] {}, nDrawable);
        return drawable;
    }
    /**
     * Looks up the title-bar controls by resource name, gives back, close and menu their images
     * and click listeners, and applies the visibility flags. It attaches touch listeners to
     * titleBarLayout, titleView and titleLayout, so onCreate must find those views before calling
     * it.
     */
    private void initViews(){
        backLayout = (LinearLayout)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_back_layout_back"));
        backButton = (ImageView)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_back"));
        
        // A configured path wins. When loading it gives null, the packaged default drawable is
        // fetched by resource name instead, and the state background is set only when both the
        // normal and the clicked drawable exist.
        backDrawable = DrawableUtils.loadDrawable(backImageSrc, this);
        backClickDrawable = DrawableUtils.loadDrawable(backClickImageSrc, this);
        if(backClickDrawable==null){
            backClickDrawable = getResources().getDrawable(ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_back_click_drawable"));
        }
        if(backDrawable==null){
            backDrawable = getResources().getDrawable(ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_back_drawable"));
        }
        if(backDrawable!=null&&backClickDrawable!=null){
            StateListDrawable drawable = createStateDrawable(backDrawable, backClickDrawable);
            backButton.setBackground(drawable);
        }
        // Both the icon and the layout around it get click listeners, so a tap on either area is
        // handled.
        backButton.setOnClickListener(new BackClickListener(this));
        backLayout.setOnClickListener(new BackLayoutClickListener(this));
        
        closeLayout = (LinearLayout)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_back_layout_close"));
        closeButton = (ImageView)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_close"));
        
        // Same fallback as for back: the configured close images come first, then the packaged
        // defaults.
        closeDrawable = DrawableUtils.loadDrawable(closeImageSrc, this);
        closeClickDrawable = DrawableUtils.loadDrawable(closeClickImageSrc, this);
        if(closeClickDrawable==null){
            closeClickDrawable = getResources().getDrawable(ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_close_click_drawable"));
        }
        if(closeDrawable==null){
            closeDrawable = getResources().getDrawable(ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_close_drawable"));
        }
        if(closeDrawable!=null&&closeClickDrawable!=null){
            StateListDrawable drawable = createStateDrawable(closeDrawable, closeClickDrawable);
            closeButton.setBackground(drawable);
        }
        closeButton.setOnClickListener(new CloseClickListener(this));
        closeLayout.setOnClickListener(new CloseLayoutClickListener(this));
        
        LinearLayout menuLayout = (LinearLayout)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_more_btnSet_layout"));
        menuButton = (ImageView)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_more_btnSet"));
        
        // Same fallback again for the menu button, using the menu image paths resolved earlier.
        menuDrawable = DrawableUtils.loadDrawable(menuImageSrc, this);
        menuClickDrawable = DrawableUtils.loadDrawable(menuClickImageSrc, this);
        
        if(menuClickDrawable==null){
            menuClickDrawable = getResources().getDrawable(ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_more_click_drawable"));
        }
        if(menuDrawable==null){
            menuDrawable = getResources().getDrawable(ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_more_drawable"));
        }
        if(menuDrawable!=null&&menuClickDrawable!=null){
            StateListDrawable drawable = createStateDrawable(menuDrawable, menuClickDrawable);
            menuButton.setBackground(drawable);
        }
        
        menuButton.setOnClickListener(new MenuClickListener(this));
        menuLayout.setOnClickListener(new MenuLayoutClickListener(this));
        
        // 标题栏触摸事件
        titleBarLayout.setOnTouchListener(new TitleTouchListener(this));
        // The same touch listener type is attached to the whole bar, the title text and the title
        // layout, so touches anywhere on the title area reach it.
        titleView.setOnTouchListener(new TitleTouchListener(this));
        titleLayout.setOnTouchListener(new TitleTouchListener(this));
        
        // The failure panel starts hidden, and its refresh button gets a RetryClickListener.
        failLayout = (FrameLayout)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_framlayout_faillayout"));
        failLayout.setVisibility(View.GONE);
        Button failBtn = (Button)findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_fail_refresh_button"));
        failBtn.setOnClickListener(new RetryClickListener(this));
        
        // Back and close share one slot. When back is shown, close is hidden whatever
        // showCloseButton says. With showBackButton=1 only back appears; with showBackButton=0 and
        // showCloseButton=1 only close appears; with both at 0 neither appears.
        if(showBackButton==0){
            backLayout.setVisibility(View.GONE);
        }
        
        if(showBackButton!=0){
            closeLayout.setVisibility(View.GONE);
        }
        if(showCloseButton==0){
            closeLayout.setVisibility(View.GONE);
        }
        
        // Hiding the menu hides both the icon and its layout, so neither remains tappable.
        if(showMenuButton==0){
            menuButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Reads theme entry 162 for the active page's app id, passing null when there is no page. It
     * runs after parseIntentData, so any attribute present in the theme replaces a color or image
     * path that the JSON config set.
     */
    private void applyThemeConfig(){
        ThemeEntry curThemeEntry = null;
        curThemeEntry = ThemeManager.getInstance().getThemeEntry(162,
                htmlPage != null ? htmlPage.appId : null,
                "");
        // Nothing changes when the theme entry or its attributes are missing; the defaults and any
        // JSON values stay.
        if(curThemeEntry != null && curThemeEntry.attributes != null){
            // Each color call passes the current field value as its second argument.
            titleColor = ColorUtils.parseColor(
                    curThemeEntry.attributes.getAttribute("titleColor"),
                    titleColor);
            titleBgColor = ColorUtils.parseColor(
                    curThemeEntry.attributes.getAttribute("titleBgColor"),
                    titleBgColor);           

            menuColor = ColorUtils.parseColor(
                    curThemeEntry.attributes.getAttribute("menuColor"),
                    menuColor);          

            menuBgColor = ColorUtils.parseColor(
                    curThemeEntry.attributes.getAttribute("menuBgColor"),
                    menuBgColor);         

            menuBgClickColor = ColorUtils.parseColor(
                    curThemeEntry.attributes.getAttribute("menuBgClickColor"),
                    menuBgClickColor);        

            menuBorderColor = ColorUtils.parseColor(
                    curThemeEntry.attributes.getAttribute("menuBorderColor"),
                    menuBorderColor);
            
            // Image paths are resolved only when the attribute is non-empty and an active page
            // exists, because resolution uses the page's app id, URL, app root and resource mode.
            // An empty attribute leaves the earlier path in place.
            String backImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("backImageSrc");
            if (!StringUtils.isEmpty(backImageSrcThemeConfigValue)
                    && htmlPage != null) {
                backImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        backImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
            }            
            
            String backClickImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("backClickImageSrc");
            if (!StringUtils.isEmpty(backClickImageSrcThemeConfigValue)
                    && htmlPage != null) {
                backClickImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        backClickImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
            }
        
            String closeImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("closeImageSrc");
            if (!StringUtils.isEmpty(closeImageSrcThemeConfigValue)
                    && htmlPage != null) {
                closeImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        closeImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
            }
            String closeClickImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("closeClickImageSrc");
            if (!StringUtils.isEmpty(closeClickImageSrcThemeConfigValue)
                    && htmlPage != null) {
                closeClickImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        closeClickImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
            }
                    
            String menuImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuImageSrc");
            if (!StringUtils.isEmpty(menuImageSrcThemeConfigValue)
                    && htmlPage != null) {
                menuImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        menuImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
            }
            String menuClickImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuClickImageSrc");
            if (!StringUtils.isEmpty(menuClickImageSrcThemeConfigValue)
                    && htmlPage != null) {
                menuClickImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        menuClickImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
            }
            
            // Theme keys for menu icons carry a "menu" prefix, unlike the matching JSON config
            // keys. A refresh click image is read only from the JSON config, never from the theme.
            String refreshImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuRefreshImageSrc");
            if (!StringUtils.isEmpty(refreshImageSrcThemeConfigValue)
                    && htmlPage != null) {
                refreshImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        refreshImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                // Loaded right away, because buildMenuItems uses the drawable field and not the
                // path.
                refreshDrawable = DrawableUtils.loadDrawable(refreshImageSrc, this);
            }
            
            String homeImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuHomeImageSrc");
            if (!StringUtils.isEmpty(homeImageSrcThemeConfigValue)
                    && htmlPage != null) {
                homeImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        homeImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                homeDrawable = DrawableUtils.loadDrawable(homeImageSrc, this);
            }
            String copyImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuCopyImageSrc");
            if (!StringUtils.isEmpty(copyImageSrcThemeConfigValue)
                    && htmlPage != null) {
                copyImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        copyImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                copyDrawable = DrawableUtils.loadDrawable(copyImageSrc, this);
            }
            
            String openImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuOpenImageSrc");
            if (!StringUtils.isEmpty(openImageSrcThemeConfigValue)
                    && htmlPage != null) {
                openImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        openImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                openDrawable = DrawableUtils.loadDrawable(openImageSrc, this);
            }
            
            String weixinImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuWeixinFriendImageSrc");
            if (!StringUtils.isEmpty(weixinImageSrcThemeConfigValue)
                    && htmlPage != null) {
                weixinImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        weixinImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                weixinDrawable = DrawableUtils.loadDrawable(weixinImageSrc, this);
            }
            
            String weixinTimelineImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuWeixinTimelineImageSrc");
            if (!StringUtils.isEmpty(weixinTimelineImageSrcThemeConfigValue)
                    && htmlPage != null) {
                weixinTimelineImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        weixinTimelineImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                weixinTimelineDrawable = DrawableUtils.loadDrawable(weixinTimelineImageSrc, this);
            }
            
            
            String qqImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuQqFriendImageSrc");
            if (!StringUtils.isEmpty(qqImageSrcThemeConfigValue)
                    && htmlPage != null) {
                qqImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        qqImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                qqDrawable = DrawableUtils.loadDrawable(qqImageSrc, this);
            }
            
            String qzoneImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuQqZoneImageSrc");
            if (!StringUtils.isEmpty(qzoneImageSrcThemeConfigValue)
                    && htmlPage != null) {
                qqZoneImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        qzoneImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                qqZoneDrawable = DrawableUtils.loadDrawable(qqZoneImageSrc, this);
            }
            
            String weiboImageSrcThemeConfigValue = curThemeEntry.attributes
                    .getAttribute("menuWeiboImageSrc");
            if (!StringUtils.isEmpty(weiboImageSrcThemeConfigValue)
                    && htmlPage != null) {
                weiboImageSrc = ResourceUtils.resolveResourcePath(
                        htmlPage.appId,
                        weiboImageSrcThemeConfigValue,
                        htmlPage.pageUrl,
                        htmlPage.appRoot,
                        htmlPage.resourceMode);
                weiboDrawable = DrawableUtils.loadDrawable(weiboImageSrc, this);
            }
        }
    }
    /**
     * Rebuilds the menu as nine entries in a fixed order: home, refresh, copy, open, then five
     * share targets. Each entry gets a packaged icon resource id, the themed drawable if one was
     * loaded (otherwise null), a localized title, and the menu colors. It therefore has to run
     * after parseIntentData and applyThemeConfig.
     */
    private void buildMenuItems(){
        // Clearing first keeps a repeated call from duplicating entries.
        menuItems.clear();
        MenuItem item = new MenuItem();
        // The packaged resource id is stored next to the themed drawable on every entry, so an
        // item still has an icon source when icon is null.
        int id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_home");
        item.iconResId = id;
        item.icon = homeDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_gohome"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_refresh");
        item.iconResId = id;
        item.icon = refreshDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_refresh"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_copy_drawable");
        item.iconResId = id;
        item.icon = copyDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_copy"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_open_drawable");
        item.iconResId = id;
        item.icon = openDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_open"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item); 
        
        // The five share entries follow at indices 4 through 8, in the same order as their
        // drawable fields are declared.
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_weixin_drawable");
        item.iconResId = id;
        item.icon = weixinDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_weixin"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_weixin_q_drawable");
        item.iconResId = id;
        item.icon = weixinTimelineDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_weixin_q"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_qq_drawable");
        item.iconResId = id;
        item.icon = qqDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_qq"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_qq_q_drawable");
        item.iconResId = id;
        item.icon = qqZoneDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_qq_q"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        item.borderColor = menuBorderColor;
        menuItems.add(item);
        
        item = new MenuItem();
        id = ResourceUtils.getResId(this, "R.drawable.exmobi_mam_html5_weibo_drawable");
        item.iconResId = id;
        item.icon = weiboDrawable;
        item.title = getResources().getString(ResourceUtils.getResId(this, "R.string.exmobi_mam_html5_weibo"));
        item.textColor = menuColor;
        item.bgColor = menuBgColor;
        item.bgClickColor = menuBgClickColor;
        
        menuItems.add(item);
        
        
    }
    /**
     * Reads launch options from the intent extras, then from a JSON string under "JSONDATA". It
     * returns at once, keeping every default, when there is no intent or no extras.
     */
    private void parseIntentData(){
        if(this.getIntent() == null || this.getIntent().getExtras() == null){
            return;
        }
        
        Bundle bundleData = this.getIntent().getExtras();
        // getString yields null when "Url" is absent.
        url = bundleData.getString("Url");
        // Bundle.getInt returns 0 for a missing key, so an absent flag counts as "not hidden". A
        // value of 1 hides the button, 0 or any other non-negative value shows it, and a negative
        // value keeps the default.
        int _hiddenbackbutton = bundleData.getInt("hiddenbackbutton");
        if(_hiddenbackbutton >=0){
            if(_hiddenbackbutton==1){
                showBackButton = 0;
            }else{
                showBackButton = 1;
            }
        }
        int _hiddenmenubutton = bundleData.getInt("hiddenmenubutton");
        if(_hiddenmenubutton >= 0){
            if(_hiddenmenubutton==1){
                showMenuButton = 0;
            }else{
                showMenuButton = 1;
            }
        }
        int _hiddenclosebutton = bundleData.getInt("hiddenclosebutton");
        if(_hiddenclosebutton>=0){
            if(_hiddenclosebutton==1){
                showCloseButton = 0;
            }else{
                showCloseButton = 1;
            }
        }
        
        // The JSON values are applied after the extras, so they take precedence over them.
        String jsonData = bundleData.getString("JSONDATA");
        if(StringUtils.isEmpty(jsonData)==false
                ){
            
            JSONObject jsonObj = null;
            // Malformed JSON leaves jsonObj null, and the whole block after it is skipped once the
            // stack trace is printed.
            try {
                jsonObj = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if(jsonObj != null){
                // Each key sits in its own try block because org.json's getString, getInt and
                // getJSONObject throw JSONException when a key is missing or has the wrong type.
                // That way one absent key does not stop the rest from being read.
                try {
                    String _url = jsonObj.getString("url");
                    if(!StringUtils.isEmpty(_url)){
                        // The URL goes through ExmobiUtil.processUrl and then
                        // ResourceUtils.formatUrl with UTF-8 before it replaces the "Url" extra.
                        _url =ExmobiUtil.processUrl(_url);
                        
                        url = ResourceUtils.formatUrl(_url, "UTF-8");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                JSONObject configObj = null;
                try {
                    // A missing "config" object leaves configObj null, so only the URL is taken
                    // from the JSON.
                    configObj = jsonObj.getJSONObject("config");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(configObj!=null){
                    try {
                        String _titleBgColor = configObj.getString("titleBgColor");
                        if(!StringUtils.isEmpty(_titleBgColor)){
                            // The color is parsed only for a non-empty string, with the current
                            // color as the second argument.
                            titleBgColor = ColorUtils.parseColor(_titleBgColor,titleBgColor);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _titleColor = configObj.getString("titleColor");
                        if(!StringUtils.isEmpty(_titleColor)){
                            titleColor = ColorUtils.parseColor(_titleColor, titleColor);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        // These keys are show flags, not hide flags: "showBack":0 hides back, just
                        // as the extra "hiddenbackbutton":1 does. A negative value leaves the flag
                        // set by the extras.
                        int _showBackButton = configObj.getInt("showBack");
                        if(_showBackButton >=0){
                            showBackButton = _showBackButton;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        int _showCloseButton = configObj.getInt("showClose");
                        if(_showCloseButton >=0){
                            showCloseButton = _showCloseButton;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        int _showMenuButton = configObj.getInt("showMenu");
                        if(_showMenuButton >=0){
                            showMenuButton = _showMenuButton;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _backImageSrc = configObj.getString("backImageSrc");
                        // Paths are resolved against the active page, so htmlPage must already be
                        // set; onCreate assigns it first. Without a page the configured path is
                        // dropped.
                        if(!StringUtils.isEmpty(_backImageSrc)&&htmlPage!=null){
                            backImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _backImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _backClickImageSrc = configObj.getString("backClickImageSrc");
                        if(!StringUtils.isEmpty(_backClickImageSrc)&&htmlPage!=null){
                            backClickImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _backClickImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _closeImageSrc = configObj.getString("closeImageSrc");
                        if(!StringUtils.isEmpty(_closeImageSrc)&&htmlPage!=null){
                            closeImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _closeImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _closeClickImageSrc = configObj.getString("closeClickImageSrc");
                        if(!StringUtils.isEmpty(_closeClickImageSrc)&&htmlPage!=null){
                            closeClickImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _closeClickImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _menuImageSrc = configObj.getString("menuImageSrc");
                        if(!StringUtils.isEmpty(_menuImageSrc)&&htmlPage!=null){
                            menuImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _menuImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _menuClickImageSrc = configObj.getString("menuClickImageSrc");
                        if(!StringUtils.isEmpty(_menuClickImageSrc)&&htmlPage!=null){
                            menuClickImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _menuClickImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _refreshImageSrc = configObj.getString("refreshImageSrc");
                        if(!StringUtils.isEmpty(_refreshImageSrc)&&htmlPage!=null){
                            refreshImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _refreshImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                            // Loaded now, since buildMenuItems reads refreshDrawable directly.
                            refreshDrawable = DrawableUtils.loadDrawable(refreshImageSrc, this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    try {
                        String _refreshClickImageSrc = configObj.getString("refreshClickImageSrc");
                        if(!StringUtils.isEmpty(_refreshClickImageSrc)&&htmlPage!=null){
                            refreshClickImageSrc =  ResourceUtils.resolveResourcePath(htmlPage.appId,
                                    _refreshClickImageSrc, htmlPage.pageUrl,
                                    htmlPage.appRoot, htmlPage.resourceMode);
                            // The click variant of the refresh icon is loaded here as well, though
                            // buildMenuItems reads only the normal drawable.
                            refreshClickDrawable = DrawableUtils.loadDrawable(refreshClickImageSrc, this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                

            }
        }
    }
    /**
     * Takes the WebView and progress bar from the container, configures settings and the user
     * agent, then loads url. It depends on webViewWithProgress from onCreate and on url from
     * parseIntentData.
     */
    public void initWebView(){
        webView = webViewWithProgress.getWebView();
        progressBar = webViewWithProgress.getProgressBar();
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        
        // The page client and the chrome client both receive this activity.
        webView.setWebViewClient(new Html5WebViewClient(this));
        webView.setWebChromeClient(new Html5WebChromeClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript, file access and DOM storage are enabled so that local H5 pages loaded
        // through file URLs and pages using web storage can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        
        // 支持缩放
        webSettings.setSupportZoom(true);
        
        // 调整图片至适合webView的大小
        webSettings.setUseWideViewPort(true);

        webSettings.setBuiltInZoomControls(true);

        webSettings.setNeedInitialFocus(false);

        // With a wide viewport and overview mode together, the page opens zoomed out to fit the
        // screen width.
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        // Two tokens are appended to the WebView's default agent, giving "<default>
        // ExMobi/<version> Network/<type>", where the version comes from ClientConfig and the type
        // from ResourceUtils.getNetworkType.
        String _userAgent = webSettings.getUserAgentString();
        _userAgent += " ExMobi/";
        // The returned instance is not kept; the version is read afterwards as a static field.
        ClientConfig.getInstance();
        _userAgent +=ClientConfig.version;
        _userAgent+=" Network/";
        _userAgent+=ResourceUtils.getNetworkType(this);

        webSettings.setUserAgentString(_userAgent);


        if(ResourceUtils.isLocalFile(url)){
            webView.loadUrl("file://"+url);
        }else{
            webView.loadUrl(url);
        }
        // Downloads the page starts are passed to Html5DownloadListener, which is registered after
        // the load has been requested.
        webView.setDownloadListener(new Html5DownloadListener(this));
        
    }
    /**
     * Shows a short toast only for a non-empty string; null or "" does nothing.
     */
    protected void showToast(String toastStr) {
        if (StringUtils.isNotEmpty(toastStr)) {
            Toast.makeText(MamHtml5MainActivity.this, toastStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back walks the WebView history first. On stepping back it hides the failure panel and makes
     * the web container visible again, so a page reached after a load error is not left covered.
     * Only when there is no history does the default behavior run, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
            failLayout.setVisibility(View.GONE);
            if(webViewWithProgress.getVisibility()!= View.VISIBLE){
                webViewWithProgress.setVisibility(View.VISIBLE);
            }
        }else{//退出到手机屏幕
            super.onBackPressed();
        }
    }
    
    /**
     * Step order matters here. htmlPage must exist before parseIntentData resolves image paths,
     * and applyThemeConfig must follow parseIntentData to override it. Colors must be final before
     * the title bar is painted, and titleView and titleLayout must be found before initViews
     * attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it acts before any view is inflated.
        MobArkAgent.setHardwareAccelerated(this);
        this.setContentView(ResourceUtils.getResId(this, "R.layout.exmobi_mam_html5_activity_main"));
        webViewWithProgress = (WebViewWithProgress)this.findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_app_html_preview_content"));
        
        EventManager eventManager = EventManager.getInstance();
        // The module at index 0 is cast to WinManagerModule. When it or the active window is
        // missing, or the window holds no pages, htmlPage stays null and every configured image
        // path is ignored later.
        WinManagerModule winManager= (WinManagerModule) eventManager.getModule(0);
        
        if(winManager!=null){
            Window window=winManager.getActiveWindow();
            if(window!=null){
                if(window.htmlPages_.size()>0){
                    htmlPage = window.getActivePage();
                }
            }
            
        }
        
        parseIntentData();
        applyThemeConfig();
        
        titleBarLayout = (RelativeLayout)this.findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_app_html_preview_titlebg"));
        // Both the bar and the divider line take the title background color. Each lookup is
        // null-checked, so a layout without them still loads.
        if(titleBarLayout!=null){
            titleBarLayout.setBackgroundColor(titleBgColor);
        }
        
        View lineView = this.findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_line_view"));
        if(lineView!=null){
            lineView.setBackgroundColor(titleBgColor);
        }
        
        initWebView();
        
        titleView = (TextView)this.findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_taskbar_title"));
        titleLayout = (LinearLayout)this.findViewById(ResourceUtils.getResId(this, "R.id.exmobi_mam_html5_taskbar_title_layout"));
        // Applied after applyThemeConfig, so the theme's title color, when present, is the one
        // shown.
        titleView.setTextColor(titleColor);
        initViews();
        // Runs last because it reads the final menu colors and the drawables loaded by the two
        // parsing steps.
        buildMenuItems();
        
        
    }
    
    /**
     * Releases references after the framework teardown. extraData is cleared, DestroyTask is
     * posted to ResourceUtils' handler with a 100 ms delay, and every drawable, the active page,
     * the buttons, the progress bar and the menu list are set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (extraData != null) {
            extraData.clear();
        }
        ResourceUtils.getHandler().postDelayed(new DestroyTask(this), 100);
        
        backDrawable = null; 
        backClickDrawable = null;
        closeDrawable = null;
        closeClickDrawable = null;
        menuDrawable = null;
        menuClickDrawable = null;
        refreshDrawable = null;
        refreshClickDrawable = null;
        homeDrawable = null;
        copyDrawable = null;
        openDrawable = null;
        weixinDrawable = null;
        weixinTimelineDrawable = null;
        qqDrawable = null;
        qqZoneDrawable = null;
        weiboDrawable = null;
        
        htmlPage = null;
        backButton = null;
        closeButton=null;
        menuButton = null;
        progressBar  = null;
        // The list is emptied before the field is nulled, so any holder of the same list object
        // sees it empty.
        if(menuItems!=null){
            menuItems.clear();
        }
        menuItems = null;
    }
    /**
     * Only calls super. The new intent is neither passed to setIntent nor parsed, so getIntent
     * keeps returning the launch intent and the page and settings stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}

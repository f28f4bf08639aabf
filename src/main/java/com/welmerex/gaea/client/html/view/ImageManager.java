/*
 * Resolves images for HTML pages and manages their memory and database caches. Built-in images map
 * from an ImageMan key to a drawable resource ID and are held in soft references tagged with the
 * UID of the first page that asked, so clearByPageUID can drop them. Path images go through the
 * downloader's memory cache, and page bitmaps go through per-page or per-window maps chosen by the
 * configured mode. ImgInfoCacheTab tracks cached image files, capped by count and purged by age.
 * PhotoUploadInfoTab and StartUpTab track photos and startup images, and rows whose file is gone
 * are pruned. Database methods need sysDb_, which only getInstance(BasicDataBase) supplies.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reached through the getInstance overloads. The memory caches serve drawing code and are keyed by
 * resource ID or image path. The table methods below build SQL strings by hand and run them
 * through sysDb_.
 */
public class ImageManager {
	// 图片缓存模式
	public static final int IMAGECACHEMODE_WINDOW = 1; // 窗口级缓存
	/**
	 * Selected when the configured image cache mode equals "page", ignoring case. Any other value,
	 * and an instance built by the no-argument constructor, use window mode.
	 */
	public static final int IMAGECACHEMODE_PAGE = 2; // 页面级缓存
	// 图片缓存表中的字段index
	public static final int IMAGECACHE_UID = 0;// uid
	/**
	 * Column positions in the data rows that executeQuery returns for ImgInfoCacheTab. Every
	 * reader here starts at list entry 1 and treats entry 0 as a non-data row, so these indexes
	 * apply only to entries 1 and later.
	 */
	public static final int IMAGECACHE_URL = 1;// url
	public static final int IMAGECACHE_PATH = 2;// path
	public static final int IMAGECACHE_UPDATETIME = 3;// updattime

	/**
	 * Resolved through Utils.getSysFilePath by both getCacheDirPath and checkFiles. The byte[]
	 * overload of insertDataBase writes its files here, each named by the MD5 of its URL.
	 */
	public static final String CACHE_PATH = "sys:data/imagecache";
	/**
	 * Row cap for ImgInfoCacheTab. Both insertDataBase overloads call deleteDataByCount with this
	 * value before inserting, so the table is cut to 200 rows and the insert that follows can
	 * bring it to 201.
	 */
	public static final int IMAGECACHE_COUNT = 200;

	/**
	 * Keys for the built-in images; resourceID maps each key to a drawable name. Keys that have no
	 * case there resolve to -1, and getSystemImage then returns null. Examples are the four
	 * taskbar keys and SYSTEM_IMAGE_TOASTBG.
	 */
	public enum ImageMan {
		SYSTEM_IMAGE_FILESET_HEAD, SYSTEM_IMAGE_FILESET_EXPAND, SYSTEM_IMAGE_FILESET_COLLAPSE, SYSTEM_IMAGE_FILESET_ICON, SYSTEM_IMAGE_RADIO_NORMAL, SYSTEM_IMAGE_RADIO_NORMAL_DIS, SYSTEM_IMAGE_RADIO_SELECTED, SYSTEM_IMAGE_RADIO_SELECTED_DIS, SYSTEM_IMAGE_CHECKBOX_NORMAL, SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS, SYSTEM_IMAGE_CHECKBOX_SELECTED, SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS, SYSTEM_IMAGE_TREE_DEPLOY, SYSTEM_IMAGE_TREE_UNDEPLOY, SYSTEM_IMAGE_ERROR, SYSTEM_IMAGE_WAIT, SYSTEM_IMAGE_OPTION_SELECTED, SYSTEM_IMAGE_MENU_ARROW_RIGHT, SYSTEM_IMAGE_PREVIEW_PREV, SYSTEM_IMAGE_PREVIEW_PREV_S, SYSTEM_IMAGE_PREVIEW_PREV_D, SYSTEM_IMAGE_PREVIEW_NEXT, SYSTEM_IMAGE_PREVIEW_NEXT_S, SYSTEM_IMAGE_PREVIEW_NEXT_D, SYSTEM_IMAGE_PREVIEW_UP, SYSTEM_IMAGE_PREVIEW_UP_S, SYSTEM_IMAGE_PREVIEW_UP_D, SYSTEM_IMAGE_PREVIEW_DOWNSIZING, SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S, SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D, SYSTEM_IMAGE_PREVIEW_FULL, SYSTEM_IMAGE_PREVIEW_FULL_S, SYSTEM_IMAGE_PREVIEW_FULL_D, SYSTEM_IMAGE_PREVIEW_NORMAL, SYSTEM_IMAGE_PREVIEW_NORMAL_S, SYSTEM_IMAGE_PREVIEW_NORMAL_D, SYSTEM_IMAGE_PREVIEW_MENUBARBG, SYSTEM_IMAGE_TASKBAR_GOBACK, SYSTEM_IMAGE_TASKBAR_GOBACK_SELECTED, SYSTEM_IMAGE_TASKBAR_GOHOME, SYSTEM_IMAGE_TASKBAR_GOHOME_SELECTED, SYSTEM_ICON_DECODE, SYSTEM_IMAGE_TOASTBG, SYSTEM_ICON_HSWSCANDECODE, SYSTEM_ICON_PRINTER, SYSTEM_ICON_DATE, SYSTEM_ICON_TIME, SYSTEM_MSGBOX_INFO, SYSTEM_MSGBOX_ALARM, SYSTEM_MSGBOX_ASK, SYSTEM_MSGBOX_ERROR, SYSTEM_SELECT_ICON, SYSTEM_CAMERA_ICON, SYSTEM_RECORD_ICON, SYSTEM_RECORD_MIDDLE_ICON, SYSTEM_FILE_ICON, SYSTEM_FILE_ICON_VIEW, SYSTEM_FILE_DOC, SYSTEM_FILE_PDF, SYSTEM_FILE_ZIP, SYSTEM_FILE_REGULAR, SYSTEM_FILE_PLAY, SYSTEM_FILE_PIC, SYSTEM_FILE_MUSIC, SYSTEM_FILE_UNKOWN, SYSTEM_FILE_EXCEL, SYSTEM_FILE_PPT, SYSTEM_HANDSIGN_DELETE, SYSTEM_HANDSIGN_OK, SYSTEM_COMMON_OVERLAY, SYSTEM_COMMON_OVERLAY_CLICK, SYSTEM_IMAGE_FILEBROWER_UP_ICON, SYSTEM_POPMENU_ICON, SYSTEM_TITLEBAR_BACK_CLICK, SYSTEM_TITLEBAR_BACK, SYSTEM_TITLEBAR_OK, SYSTEM_TITLEBAR_OK_CLICK, SYSTEM_TITLEBAR_OVERLAY, SYSTEM_IMAGE_ATTACHBROWSER_FIRST, SYSTEM_IMAGE_ATTACHBROWSER_LAST, SYSTEM_IMAGE_ATTACHBROWSER_PREV, SYSTEM_IMAGE_ATTACHBROWSER_NEXT, SYSTEM_IMAGE_ATTACHBROWSER_TOPIC, SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT, SYSTEM_IMAGE_ATTACHBROWSER_CLOSE, SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND, SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND, SYSTEM_IMAGE_CANERA_DELETE, SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE, SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY, SYSTEM_IMAGE_SIGNATURE_EDIT, SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED, SYSTEM_IMAGE_SIGNATURE_PENSIZE, SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED, SYSTEM_IMAGE_SIGNATURE_PENCOLOR, SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED, SYSTEM_IMAGE_SIGNATURE_DELETE, SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED, SYSTEM_IMAGE_SIGNATURE_SUBMIT, SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED, SYSTEM_IMAGE_SIGNATURE_CANCEL, SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED, SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR, SYSTEM_IMAGE_PREVIEW_PRELOAD, SYSTEM_IMAGE_TABBAR_ARROW_LEFT, SYSTEM_IMAGE_TABBAR_ARROW_RIGHT, SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE, SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE, SYSTEM_IMAGE_SLIDER_EXTURE, SYSTEM_IMAGE_SLIDER_SIMPLE, SYSTEM_IMAGE_SLIDER_EXTURE_SELECTED, SYSTEM_IMAGE_SLIDER_SIMPLE_SELECTED, SYSTEM_IMAGE_SLIDER_OVERLAY, SYSTEM_IMAGE_SLIDER_POPBG, SYSTEM_IMAGE_AUDIOPLAY_PLAY, SYSTEM_IMAGE_AUDIOPLAY_PAUSE, SYSTEM_IMAGE_AUDIOPLAY_DOWNLOAD, SYSTEM_IMAGE_AUDIOPLAY_FINISHED, SYSTEM_IMAGE_AUDIOPLAY_SIMPLE_SELECTED
	};

	public static final String tag = "ImageManager ";

	/**
	 * Maps a resource ID to a soft reference to its SystemImage. The GC can clear the referent
	 * while the key stays, so a present key can still yield null from get(). getSystemImage treats
	 * that as a miss.
	 */
	private HashMap<Integer, SystemImageRef> systemImageRefs;
	/**
	 * Passed to every SystemImageRef when it is created.
	 */
	private ReferenceQueue<SystemImage> systemImageRefQueue;

	/** 图片缓存信息数据库 */
	private BasicDataBase sysDb_;

	/**
	 * Shared instance. Whichever getInstance overload runs first decides which constructor builds
	 * it. Neither overload is synchronized.
	 */
	private static ImageManager gInstance_ = null;
	/**
	 * Holds the memory cache for CustomImage entries, keyed by path or by path plus modification
	 * time. Only the no-argument constructor creates it.
	 */
	private ImageDownLoader imageDownLoader;

	/**
	 * Zero-length arrays used only as monitors. systemLock guards writes to systemImageRefs, and
	 * customLock guards the downloader cache, both here and inside clearCachByPageID.
	 */
	private byte[] systemLock = new byte[0];
	private byte[] customLock = new byte[0];
	/**
	 * Read once, when the class is initialized, so the application context must be available
	 * before ImageManager is first used. SystemImage and ImageInfo.getSystemImage both load
	 * drawables through this field.
	 */
	private static Resources resourcesMan = GaeaMain.getContext()
			.getResources();

	// 图片缓存模式
	private int cacheMode_;

	/**
	 * Creates the system-image map, its queue and the downloader. sysDb_ stays null and cacheMode_
	 * stays 0, and getCustomImage(String, HtmlPage) treats 0 as window mode.
	 */
	private ImageManager() {
		systemImageRefs = new HashMap<Integer, SystemImageRef>();
		systemImageRefQueue = new ReferenceQueue<SystemImage>();
		imageDownLoader = new ImageDownLoader(GaeaMain.context_);
	}

	/**
	 * 构造函数，用于创建图片管理模块实例
	 * 
	 * @param sysdb
	 *            数据库实例
	 */
	public ImageManager(BasicDataBase sysdb) {
		// Unlike the private constructor, this one creates neither systemImageRefs nor
		// imageDownLoader, so both stay null in an instance built here. A null argument leaves
		// sysDb_ unset; getInstance(BasicDataBase) assigns it on any later call while it is still
		// null.
		if (sysdb != null) {
			sysDb_ = sysdb;
		}
		// 读取配置文件中配置的图片缓存模式
		OaSetInfo oset = Global.getOaSetInfo();
		// Global.getOaSetInfo() and its imageCacheMode_ must both be non-null here, or this line
		// throws. Only "page", in any letter case, selects page mode.
		if (oset.imageCacheMode_.equalsIgnoreCase("page")) {
			cacheMode_ = IMAGECACHEMODE_PAGE;
		} else {
			cacheMode_ = IMAGECACHEMODE_WINDOW;
		}
	}

	/**
	 * 获取图片管理实例（单例）
	 * 
	 * @return
	 */
	public static ImageManager getInstance() {
		// Creates the instance lazily, without locking. An instance that
		// getInstance(BasicDataBase) built earlier is returned unchanged.
		if (gInstance_ == null) {
			gInstance_ = new ImageManager();
		}
		return gInstance_;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example
		// it's becomes it''s. A null stays null, and StringBuffer.append then writes the text null
		// into the statement.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Turns an enum key into a drawable identifier by looking up an R.drawable name through
	 * Utils.getResourcesIdentifier. A key with no case keeps -1, which getSystemImage logs and
	 * turns into a null result.
	 */
	private int resourceID(ImageMan systemID) {
		int resourceID = -1;
		switch (systemID) {
		// Every case passes a null first argument and a fully qualified R.drawable name.
		// getSystemImage checks the result only against -1.
		case SYSTEM_IMAGE_FILESET_HEAD:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_head_fileset");
			break;
		case SYSTEM_IMAGE_FILESET_EXPAND:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_fileset_expanded");
			break;
		case SYSTEM_IMAGE_FILESET_COLLAPSE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_fileset_shrink");
			break;
		case SYSTEM_IMAGE_FILESET_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_fileset_icon");
			break;
		case SYSTEM_IMAGE_RADIO_NORMAL:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_radio_overlay");
			break;
		case SYSTEM_IMAGE_RADIO_NORMAL_DIS:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_radio_overlay_disabled");
			break;
		case SYSTEM_IMAGE_RADIO_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_radio_overlay_selected");
			break;
		case SYSTEM_IMAGE_RADIO_SELECTED_DIS:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_radio_overlay_selected_disabled");
			break;
		case SYSTEM_IMAGE_CHECKBOX_NORMAL:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_checkbox_overlay");
			break;
		case SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_checkbox_overlay_disabled");
			break;
		case SYSTEM_IMAGE_CHECKBOX_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_checkbox_overlay_selected");
			break;
		case SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_checkbox_overlay_selected_disabled");
			break;
		case SYSTEM_IMAGE_TREE_DEPLOY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_tree_deploy");
			break;
		case SYSTEM_IMAGE_TREE_UNDEPLOY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_tree_undeploy");
			break;
		case SYSTEM_IMAGE_ERROR:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_errorimage");
			break;
		case SYSTEM_IMAGE_WAIT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_waitimage");
			break;
		case SYSTEM_IMAGE_OPTION_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_popmenu_selected");
			break;
		case SYSTEM_IMAGE_MENU_ARROW_RIGHT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_menu_arrow_right");
			break;
		case SYSTEM_IMAGE_PREVIEW_PREV:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_prev_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_PREV_S:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_prev_s_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_PREV_D:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_prev_d_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_NEXT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_next_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_NEXT_S:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_next_s_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_NEXT_D:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_next_d_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_UP:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_up_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_UP_S:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_up_s_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_UP_D:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_up_d_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_DOWNSIZING:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_downsizing_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_downsizing_s_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_downsizing_d_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_FULL:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_full_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_FULL_S:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_full_s_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_FULL_D:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_full_d_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_NORMAL:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_normal_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_NORMAL_S:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_normal_s_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_NORMAL_D:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_normal_d_preview");
			break;
		case SYSTEM_IMAGE_PREVIEW_MENUBARBG:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_menubarbg_preview");
			break;
		case SYSTEM_ICON_DECODE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_decode_icon");
			break;
		// Uses the same drawable name as SYSTEM_ICON_PRINTER, so both keys resolve to one resource
		// ID and share one cache entry.
		case SYSTEM_ICON_HSWSCANDECODE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_printer");
			break;
		case SYSTEM_ICON_PRINTER:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_printer");
			break;
		case SYSTEM_ICON_DATE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_date_icon");
			break;
		case SYSTEM_MSGBOX_INFO:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_alert_info");
			break;
		case SYSTEM_MSGBOX_ALARM:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_alert_alarm");
			break;
		case SYSTEM_MSGBOX_ASK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_alert_aks");
			break;
		case SYSTEM_MSGBOX_ERROR:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_alert_error");
			break;
		case SYSTEM_ICON_TIME:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_time_icon");
			break;
		case SYSTEM_SELECT_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_select_icon");
			break;
		case SYSTEM_CAMERA_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_camera_icon");
			break;
		case SYSTEM_RECORD_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_mic_icon");
			break;
		case SYSTEM_RECORD_MIDDLE_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_record_middle");
			break;
		case SYSTEM_FILE_ICON_VIEW:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_directory");
			break;
		case SYSTEM_FILE_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_dir");
			break;
		case SYSTEM_FILE_DOC:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_doc");
			break;
		case SYSTEM_FILE_PDF:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_pdf");
			break;
		case SYSTEM_FILE_ZIP:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_zip");
			break;
		case SYSTEM_FILE_REGULAR:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_txt");
			break;
		case SYSTEM_FILE_PLAY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_video");
			break;
		case SYSTEM_FILE_PIC:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_pic");
			break;
		case SYSTEM_FILE_EXCEL:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_excel");
			break;
		case SYSTEM_FILE_MUSIC:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_audio");
			break;
		case SYSTEM_FILE_PPT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_ppt");
			break;
		case SYSTEM_FILE_UNKOWN:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_unkown");
			break;
		case SYSTEM_HANDSIGN_DELETE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_handsign_delete");
			break;
		case SYSTEM_COMMON_OVERLAY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_overlay");
			break;
		case SYSTEM_COMMON_OVERLAY_CLICK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_common_overlay_click");
			break;
		case SYSTEM_IMAGE_FILEBROWER_UP_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_filebrowser_up");
			break;
		case SYSTEM_HANDSIGN_OK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_handsign_ok");
			break;
		case SYSTEM_POPMENU_ICON:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_popmenu_icon");
			break;
		// The back and back-click keys use the same drawable name, so they share one cached
		// SystemImage.
		case SYSTEM_TITLEBAR_BACK_CLICK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_file_back_arrow");
			break;
		case SYSTEM_TITLEBAR_BACK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_file_back_arrow");
			break;
		case SYSTEM_TITLEBAR_OK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_titlebar_ok");
			break;
		case SYSTEM_TITLEBAR_OK_CLICK:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_titlebar_ok_click");
			break;
		case SYSTEM_TITLEBAR_OVERLAY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_titlebar_overlay");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_FIRST:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_start");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_LAST:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_end");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_PREV:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_prev");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_NEXT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_next");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_TOPIC:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_pic");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_file");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_CLOSE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_close");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_close_bg");
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_attachbrowser_bg");
			break;
		case SYSTEM_IMAGE_CANERA_DELETE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_camera_delete");
			break;
		case SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_photo_big_nopicture");
			break;
		case SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_smallbubbles_overlay");
			break;
		case SYSTEM_IMAGE_SIGNATURE_EDIT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_edit");
			break;
		case SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_edit_click");
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENSIZE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_pensize");
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_pensize_click");
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENCOLOR:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_color");
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_color_click");
			break;
		case SYSTEM_IMAGE_SIGNATURE_DELETE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_delete");
			break;
		case SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_delete_click");
			break;
		case SYSTEM_IMAGE_SIGNATURE_SUBMIT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_submit");
			break;
		case SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_submit_click");
			break;
		case SYSTEM_IMAGE_SIGNATURE_CANCEL:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_cancel");
			break;
		case SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_cancel_click");
			break;
		case SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_toolsbar_color_current");
			break;
		case SYSTEM_IMAGE_PREVIEW_PRELOAD:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_preview_preload");
			break;
		case SYSTEM_IMAGE_TABBAR_ARROW_LEFT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_tabbar_arrow_left");
			break;
		case SYSTEM_IMAGE_TABBAR_ARROW_RIGHT:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_tabbar_arrow_right");
			break;
		case SYSTEM_IMAGE_SLIDER_EXTURE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_slider_texture");
			break;
		case SYSTEM_IMAGE_SLIDER_SIMPLE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_slider_simple");
			break;
		case SYSTEM_IMAGE_SLIDER_OVERLAY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_slider_overlay");
			break;
		case SYSTEM_IMAGE_SLIDER_EXTURE_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_slider_texture_selected");
			break;
		case SYSTEM_IMAGE_SLIDER_SIMPLE_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_slider_simple_selected");
			break;
		case SYSTEM_IMAGE_AUDIOPLAY_SIMPLE_SELECTED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_audioplay_yuan");
			break;
		case SYSTEM_IMAGE_SLIDER_POPBG:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_sliderbubble");
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_signature_pensizeuse");
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_pensize_write");
			break;
		case SYSTEM_IMAGE_AUDIOPLAY_PLAY:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_audioplay_play");
			break;
		case SYSTEM_IMAGE_AUDIOPLAY_PAUSE:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_audioplay_pause");
			break;
		case SYSTEM_IMAGE_AUDIOPLAY_DOWNLOAD:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_audioplay_download");
			break;
		case SYSTEM_IMAGE_AUDIOPLAY_FINISHED:
			resourceID = Utils.getResourcesIdentifier(null,
					"R.drawable.exmobi_audioplay_finished");
			break;
		}

		return resourceID;
	}

	/**
	 * Returns the cached drawable for the key and loads it from resources on a miss. It returns
	 * null only when the key has no resource. The page UID is recorded only when the image is
	 * created, so a later call from another page reuses the entry tagged with the first page's
	 * UID.
	 */
	public Drawable getSystemImage(ImageMan imageID, long htmlPageUID) {
		SystemImage sysImage = null;
		Drawable draw = null;

		int resourceID = resourceID(imageID);
		if (resourceID == -1) {
			Log.w(tag, "getSystemImage():Can not find system image,imageID = "
					+ imageID);
		} else {
			// 先到缓存找资源图片，如果没有的话创建，并加入缓存中
			if (systemImageRefs.containsKey(resourceID)) {
				// If the GC has already cleared the referent, get() returns null here, and the
				// block below reloads the image.
				SystemImageRef ref = systemImageRefs.get(resourceID);
				sysImage = ref.get();
			}

			if (sysImage == null) {
				// 从资源中读取数据
				sysImage = new SystemImage(resourceID, htmlPageUID);
				// The new image is stored in the map and then read back, so the result is the
				// object just created and its soft reference is the one now in the map.
				cacheSystemImage(sysImage);

				SystemImageRef ref = systemImageRefs.get(resourceID);
				sysImage = ref.get();
				Log.i(tag, "getSystemImage():Retrieve image: resourceID = "
						+ resourceID + ", htmlpageUID = " + htmlPageUID);
			}

			// Every caller that hits the cache for one resource ID receives this same Drawable
			// object, so state one caller sets on it is visible to the others.
			draw = sysImage.getSystemImage();
		}

		return draw;
	}

	private void cleanSystemImageCache() {
	}

	/**
	 * Keys the new soft reference by the image's resource ID, replacing any older entry for that
	 * ID.
	 */
	private void cacheSystemImage(SystemImage em) {
		synchronized (systemLock) {
			SystemImageRef ref = new SystemImageRef(em, systemImageRefQueue);
			systemImageRefs.put(ref.resourceID, ref);
		}
	}

	/**
	 * 获取图片资源，如果资源已经在缓存中，则直接返回，如果不存在，则加载并放入缓存 返回图片资源信息
	 * 
	 * @param imageURL
	 *            图片路径
	 * @param htmlpageUID
	 *            htmlPageUID
	 * @param round
	 *            是否圆角
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @return 图片资源信息
	 */
	public Drawable getCustomRoundImage(String imageURL, long htmlpageUID,
			boolean round, int width, int height) {
		// Returns a round version of the image, scaled to a square whose side is the smaller of
		// width and height; for example 120 by 80 gives 80 by 80. A null or empty URL returns
		// null.
		Drawable cusDr = null;
		if (imageURL != null && imageURL.length() != 0) {
			File fi = new File(imageURL);
			String imageCacheURL = "";
			int minLen = Math.min(width, height);
			CustomImage cusImage = null;
			// For an existing local file the cache key is the path with its last-modified time
			// appended; for example /a/b.png modified at 5000 gives /a/b.png5000, so an edited
			// file misses its old entry. Any other string is looked up by the raw URL.
			if (fi != null && fi.isFile()) {
				imageCacheURL = imageURL + fi.lastModified();
				cusImage = imageDownLoader.getBitmapFromMemCache(imageCacheURL);
			} else {
				cusImage = imageDownLoader.getBitmapFromMemCache(imageURL);
			}
			// A cached round drawable is returned at whatever size it was first built with, even
			// if this call asks for a different size. A cached entry holding only a plain drawable
			// gets a round version made from it, and that version is stored on the same cached
			// object.
			if ((cusImage != null && cusImage.customRoundDrawable != null)) {
				cusDr = cusImage.getRoundCustomImage();
			} else if (cusImage != null && cusImage.customDrawable != null) {
				// processRoundDrawable keeps customDrawable, so later getCustomImage calls for the
				// same key still find the plain version.
				cusImage.processRoundDrawable(minLen, minLen);
				cusDr = cusImage.getRoundCustomImage();
			} else {
				// This constructor loads only the round drawable when round is true and only the
				// plain one when it is false. With round false, getRoundCustomImage below returns
				// null.
				CustomImage newImage = new CustomImage(imageURL, imageCacheURL,
						htmlpageUID, round, minLen, minLen);
				// Only a successful round load is cached, so a path that fails is read from disk
				// again on every call. An object built with round false is never cached here.
				if (newImage.customRoundDrawable != null) {
					cacheCustomImage(newImage);
				}
				cusDr = newImage.getRoundCustomImage();
			}
		}
		return cusDr;
	}

	/**
	 * 获取图片资源，如果资源已经在缓存中，则直接返回，如果不存在，则加载并放入缓存 返回图片资源信息
	 * 
	 * @param imageURL
	 *            图片路径
	 * @param htmlpageUID
	 *            htmlPageUID
	 * @return 图片资源信息
	 */
	public Drawable getCustomImage(String imageURL, long htmlpageUID) {
		// Uses the same key scheme as getCustomRoundImage. A cached entry that holds only a round
		// drawable counts as a miss, so a plain load runs and is cached under the same key.
		Drawable cusDr = null;
		if (imageURL != null && imageURL.length() != 0) {
			File fi = new File(imageURL);
			String imageCacheURL = "";
			CustomImage cusImage = null;
			if (fi != null && fi.isFile()) {
				imageCacheURL = imageURL + fi.lastModified();
				cusImage = imageDownLoader.getBitmapFromMemCache(imageCacheURL);
			} else {
				cusImage = imageDownLoader.getBitmapFromMemCache(imageURL);
			}
			if ((cusImage != null && cusImage.customDrawable != null)) {
				cusDr = cusImage.getCustomImage();
			} else {
				CustomImage newImage = new CustomImage(imageURL, imageCacheURL,
						htmlpageUID);
				// A failed load gives a null drawable; it is returned without being cached.
				if (newImage.customDrawable != null) {
					cacheCustomImage(newImage);
				}
				cusDr = newImage.getCustomImage();
			}
		}
		return cusDr;
	}

	/**
	 * Uses imageCacheURL when it is non-empty, which the lookups above make true only for local
	 * files, and the raw URL otherwise. This matches the keys that the getters look up.
	 */
	public void cacheCustomImage(CustomImage em) {
		synchronized (customLock) {
			if (em.imageCacheURL.length()>0) {
				imageDownLoader.addBitmapToMemoryCache(em.imageCacheURL, em);
			} else {
				imageDownLoader.addBitmapToMemoryCache(em.imageURL, em);
			}
		}
	}

	private void cleanCustomImageCache() {
	}

	public void clearCache() {
		cleanSystemImageCache();
		cleanCustomImageCache();
	}

	/**
	 * Drops both kinds of cached image tagged with this page UID. The custom side is handed to the
	 * downloader, with customLock as the monitor it must use.
	 */
	public void clearByPageUID(long htmlpageUID) {
		clearCustomImageByPageUID(htmlpageUID);
		clearSystemImageByPageUID(htmlpageUID);
	}

	private void clearCustomImageByPageUID(long htmlpageUID) {
		imageDownLoader.clearCachByPageID(htmlpageUID, customLock);
	}

	private void clearSystemImageByPageUID(long htmlpageUID) {
		// Entries whose soft referent is already cleared are kept, because their page UID can no
		// longer be read.
		if (systemImageRefs == null || systemImageRefs.isEmpty())
			return;

		Iterator<Integer> iter = systemImageRefs.keySet().iterator();
		while (iter.hasNext()) {
			Integer key = iter.next();
			SystemImageRef systemImageVal = systemImageRefs.get(key);
			if (systemImageVal != null) {
				SystemImage mySystemImage = (SystemImage) systemImageVal.get();
				if (mySystemImage != null
						&& htmlpageUID == mySystemImage.getHtmlPageUID()) {
					synchronized (systemLock) {
						iter.remove();
						systemImageRefs.remove(key);

						Log.i(tag,
								"clearSystemImageByPageUID():Clear system image htmlpageUID = "
										+ htmlpageUID);
					}
				}
			}
		}
		cleanSystemImageCache();
	}

	/**
	 * Reads the static field, so the answer is the same on every instance and tells only whether a
	 * getInstance overload has run.
	 */
	public boolean isInit() {
		return (gInstance_ != null);
	}

	/**
	 * 获取本地图片的缓存资源 也就是jpg,png等资源图片 按照当前图片获取模式分别获取页面或者窗口级的缓存资源
	 * 
	 * @param path
	 *            原始图片路径
	 * @param page
	 *            页面实例
	 * @return 图片缓存资源
	 */
	public Bitmap getCustomImage(String path, HtmlPage page) {
		// Returns null for a null or empty path or a null page. Otherwise it dispatches on
		// cacheMode_, which is fixed when the instance is constructed.
		Bitmap bg = null;
		// 文件路径判断
		if (path == null || path.length() <= 0)
			return null;
		if (page == null)
			return null;

		if (cacheMode_ == IMAGECACHEMODE_PAGE) {// 页面级缓存获取
			bg = getPageLevelImage(path, page);
		} else {// 窗口级缓存获取
			bg = getWindowLevelImage(path, page);
		}
		return bg;
	}

	/**
	 * 页面级缓存获取
	 * 
	 * @param path
	 *            原始图片路径
	 * @param page
	 *            页面实例
	 * @return 图片缓存资源
	 */
	public Bitmap getPageLevelImage(String path, HtmlPage page) {
		// Searches every page of every window whose appId_ matches the page's appid_ ignoring
		// case, newest first, and returns the first bitmap cached for the path. On a miss it
		// decodes the file and stores it only in the requesting page's cache.
		Bitmap bg = null;
		if (path == null || page == null)
			return bg;
		bg = null;
		// 获取图片缓存资源（如果有的话），直接返回
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		ArrayList<Window> windows = wmm.getWindows();
		Window window = null;
		// Walks from the last window to the first, and within each window from the last page to
		// the first, so later entries win when several hold the path.
		for (int i = windows.size() - 1; i >= 0; i--) {
			window = (Window) windows.get(i);
			if (window.appId_.equalsIgnoreCase(page.appid_)) {
				ArrayList<HtmlPage> pages = window.getHtmlPages();
				HtmlPage tempPage = null;
				for (int j = pages.size() - 1; j >= 0; j--) {
					tempPage = (HtmlPage) pages.get(j);
					bg = tempPage.imageCacheList_.get(path);
					if (bg != null) {
						return bg;
					}
				}
			}
		}
		// bg is null whenever control reaches here, because every hit returns from inside the
		// loops.
		if (bg == null) {
			// 没有获取到图片缓存，再读取图片文件
			bg = FileUtils.getBitmap(path, GaeaMain.getContext());
			if (bg != null) {
				// Only a decoded bitmap is stored, so a missing or undecodable file is read again
				// on every call.
				page.imageCacheList_.put(path, bg);
			}
		}
		return bg;
	}

	/**
	 * 窗口级缓存获取
	 * 
	 * @param path
	 *            原始图片路径
	 * @param page
	 *            页面实例
	 * @return 图片缓存资源
	 */
	public Bitmap getWindowLevelImage(String path, HtmlPage page) {
		// Checks the window-level cache of each window that matches the page's app id, newest
		// first. On a miss it decodes the file and stores the bitmap in one matching window.
		Bitmap bg = null;
		if (path == null || page == null)
			return null;
		// 获取图片缓存资源（如果有的话），直接返回
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		ArrayList<Window> windows = wmm.getWindows();
		Window window = null;
		Window currentWindow = null;
		for (int i = windows.size() - 1; i >= 0; i--) {
			window = (Window) windows.get(i);
			if (window.appId_.equalsIgnoreCase(page.appid_)) {
				// The loop runs backward and keeps overwriting currentWindow, so it ends as the
				// matching window earliest in the list. For example, with matches at indexes 3 and
				// 1, lookups check window 3 first but the decoded bitmap is cached in window 1.
				currentWindow = window;
				bg = window.imageCacheList_.get(path);
				if (bg != null) {
					return bg;
				}

			}
		}
		if (bg == null) {
			// 没有获取到图片缓存，再读取图片文件
			bg = FileUtils.getBitmap(path, GaeaMain.getContext());
		}
		// With no matching window the bitmap is still returned but cached nowhere, so each call
		// decodes the file again.
		if (currentWindow != null && bg != null) {
			currentWindow.imageCacheList_.put(path, bg);

		}
		return bg;
	}

	/**
	 * Strongly holds a drawable loaded once from resources, plus the UID of the page that first
	 * requested it. The manager reaches it only through the SoftReference in systemImageRefs.
	 */
	static class SystemImage {
		private int resourceID;
		private Drawable systemDrawable;
		private long pageUID;

		public SystemImage(int resID, long systempageUID) {
			resourceID = resID;
			// Loads at construction through the static resourcesMan. An identifier that is not a
			// drawable resource makes getDrawable throw Resources.NotFoundException from here.
			systemDrawable = resourcesMan.getDrawable(resourceID);
			pageUID = systempageUID;
		}

		public int getResourceID() {
			return resourceID;
		}

		public Drawable getSystemImage() {
			return systemDrawable;
		}

		public long getHtmlPageUID() {
			return pageUID;
		}

	}

	/**
	 * Inner, non-static class that holds a plain drawable, a round drawable or both for one image
	 * path, plus the key it is cached under. cacheCustomImage places it in the downloader's memory
	 * cache.
	 */
	class CustomImage {
		private String imageURL;
		private Drawable customDrawable;
		private Drawable customRoundDrawable;
		private long pageUID;
		/**
		 * Stays empty for strings that are not existing local files; cacheCustomImage then keys
		 * the entry by imageURL.
		 */
		private String imageCacheURL = "";

		public CustomImage(String imageURL, String imageCacheURL,
				long custompageUID) {
			this.imageURL = imageURL;
			pageUID = custompageUID;
			this.imageCacheURL = imageCacheURL;
			// A failed load leaves customDrawable null, and the callers then skip caching.
			customDrawable = FileUtils.getDrawable(imageURL,
					GaeaMain.getContext());
		}

		public CustomImage(String imageURL, String imageCacheURL,
				long custompageUID, boolean round, int width, int height) {
			this.imageURL = imageURL;
			pageUID = custompageUID;
			this.imageCacheURL = imageCacheURL;
			// Round mode decodes a bitmap and makes it round at width by height through
			// DrawableUtil.toRoundBitmap. Any exception is logged and leaves customRoundDrawable
			// null.
			if (round) {
				try {
					Bitmap bit = FileUtils.getBitmap(imageURL,
							GaeaMain.getContext());
					bit = DrawableUtil.toRoundBitmap(bit, width, height);
					if (bit != null) {
						// The BitmapDrawable(Bitmap) constructor takes no Resources, so the
						// drawable's density is not taken from the device.
						customRoundDrawable = new BitmapDrawable(bit);
					}
				} catch (Exception ex) {
					Log.e(ex.getMessage());
				}
			} else {
				customDrawable = FileUtils.getDrawable(imageURL,
						GaeaMain.getContext());
			}
		}

		/**
		 * Builds the round drawable from the plain drawable already loaded, without rereading the
		 * file. It does nothing when customDrawable is null, and it keeps any earlier round
		 * drawable if the conversion yields null.
		 */
		public void processRoundDrawable(int width, int height) {
			try {
				if (customDrawable != null) {
					Bitmap bit = DrawableUtil.drawabletoBitmap(customDrawable);
					bit = DrawableUtil.toRoundBitmap(bit, width, height);
					if (bit != null) {
						customRoundDrawable = new BitmapDrawable(bit);
					}
				}
			} catch (Exception ex) {
				Log.e(ex.getMessage());
			}
		}

		public String getImagePath() {
			return imageURL;
		}

		public Drawable getCustomImage() {
			return customDrawable;
		}

		public Drawable getRoundCustomImage() {
			return customRoundDrawable;
		}

		/**
		 * Drops only the plain drawable; the round drawable and the cache entry stay.
		 */
		public void setCustomImageNull() {
			customDrawable = null;
		}

		public long getHtmlPageUID() {
			return pageUID;
		}
	}

	/**
	 * Soft reference that also stores the resource ID, so the map key is still known after the GC
	 * clears the image.
	 */
	private class SystemImageRef extends SoftReference<SystemImage> {
		private int resourceID;

		public SystemImageRef(SystemImage em,
				ReferenceQueue<SystemImage> q) {
			super(em, q);
			resourceID = em.getResourceID();
		}
	}

	/**
	 * Same pattern for CustomImage; it keeps the image path after the referent is cleared.
	 */
	private class CustomImageRef extends SoftReference<CustomImage> {
		private String imageURL;

		public CustomImageRef(CustomImage em,
				ReferenceQueue<CustomImage> q) {
			super(em, q);
			imageURL = em.getImagePath();
		}
	}

	/**
	 * On first use, creates the instance with this database. If an instance already exists without
	 * a database, it adopts this argument, even a null one. An instance created here reads the
	 * cache mode from settings, while one created by getInstance() stays in window mode.
	 */
	public static ImageManager getInstance(BasicDataBase sysdatabase) {
		if (gInstance_ == null) {
			gInstance_ = new ImageManager(sysdatabase);

		}
		if (gInstance_ != null && gInstance_.sysDb_ == null) {
			gInstance_.sysDb_ = sysdatabase;
		}

		return gInstance_;
	}

	/**
	 * Creates ImgInfoCacheTab from the script in createimagetable.sql when the table is missing.
	 * It then runs the startup and photo table setup on every call, and both of those also prune
	 * rows whose files are gone. The context is used only to read the script.
	 */
	public void createTable(Context context) {
		if (!sysDb_.isTableExist("ImgInfoCacheTab")) {
			String path = Utils.getSysFilePath("sys", "createimagetable.sql");
			String sql = FileUtils.readFile(path, (Context) context);
			// A failed create is only logged; the other two tables are still set up.
			if (!sysDb_.executeUpdate(sql)) {
				Log.e(tag,
						"createTable():Can NOT create image table! ");
			}
		}
		createStartUpImageTab();
		createPhotoUploadImageTab();
	}

	/**
	 * 获取所有拍照上传图片缓存数据
	 * 
	 * @return
	 */
	public ArrayList<PhotoUploadImageInfo> getAllPhotoUploadImages() {
		// Reads every PhotoUploadInfoTab row into an info object, starting at list entry 1. It
		// returns an empty list, not null, when the query returns null or a single entry.
		ArrayList<PhotoUploadImageInfo> caches = new ArrayList<PhotoUploadImageInfo>();

		String sql = new String("select * from PhotoUploadInfoTab");
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				PhotoUploadImageInfo data = new PhotoUploadImageInfo();
				// getValueByIndex yields null for a missing column, and that null replaces the
				// empty-string default in PhotoUploadImageInfo.
				data.filename = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FILENAME);
				data.foldername = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FOLDERNAME);
				data.description = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_DESCRIPTION);
				data.updateTime = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_UPDATETIME);
				caches.add(data);
			}
		}

		return caches;
	}

	/**
	 * 拍照图片缓存数据表中字段值
	 */
	public static class PhotoUploadImageCacheValueIndex {
		/**
		 * Column order of PhotoUploadInfoTab as createPhotoUploadImageTab creates it: uid,
		 * foldername, filename, description, updatetime.
		 */
		public static int PHOTOUPLOADCACHE_UID = ImageManager.IMAGECACHE_UID;// 0
		public static int PHOTOUPLOADCACHE_FOLDERNAME = 1;
		public static int PHOTOUPLOADCACHE_FILENAME = 2;
		public static int PHOTOUPLOADCACHE_DESCRIPTION = 3;
		/**
		 * Filled from the current local time by insertPhotoUploadImageToDataBase and
		 * updatePhotoUploadImageToDataBase.
		 */
		public static int PHOTOUPLOADCACHE_UPDATETIME = 4;// String类型
	}

	/**
	 * Holds one PhotoUploadInfoTab row without its uid; the methods here find rows by filename.
	 */
	public static class PhotoUploadImageInfo {
		public String foldername = "";
		public String filename = "";
		public String description = "";
		public String updateTime = "";

		public PhotoUploadImageInfo() {

		}
	}

	/**
	 * 创建拍照上传图片数据库表
	 * 
	 * @return 是否创建成功
	 */
	public boolean createPhotoUploadImageTab() {
		boolean ret = false;
		// Rows whose photo file is missing are pruned on every call, whether or not the table
		// existed before it. The method returns true even if the CREATE statement fails.
		if (!sysDb_.isTableExist("PhotoUploadInfoTab")) {
			StringBuffer tmp = new StringBuffer();
			tmp.append("create table ");
			tmp.append("PhotoUploadInfoTab");
			tmp.append("(");

			// This column order is the one PhotoUploadImageCacheValueIndex assumes.
			tmp.append("uid INTEGER primary key autoincrement").append(',');
			tmp.append("foldername nvarchar(100)").append(',');
			tmp.append("filename nvarchar(100)").append(',');
			tmp.append("description nvarchar(256)").append(',');
			tmp.append("updatetime nvarchar(50)");
			tmp.append(")");

			String SQL = tmp.toString();
			sysDb_.executeUpdate(SQL);
		}

			// Rebuilds each photo path as the photoupload directory, then foldername when it is
			// non-empty, then filename; for example folder a and file b.jpg give dir/a/b.jpg.
			// Deletion is by filename only, so a missing file in one folder also removes rows for
			// a same-named file in another folder.
			String cameraPath = Utils.getSysDirectory("data/photoupload/");
			ArrayList<PhotoUploadImageInfo> list = getAllPhotoUploadImages();
			for (int i = 0; i < list.size(); i++) {
				PhotoUploadImageInfo info = list.get(i);
				StringBuffer filetmp = new StringBuffer();
				filetmp.append(cameraPath).append('/');
				if (info.foldername != null && info.foldername.length() > 0) {
					filetmp.append(info.foldername).append('/');
				}
				filetmp.append(info.filename);
				String path = filetmp.toString();
				File fi = new File(path);
				if (!fi.exists()) {
					deletePhotoUploadImage(info.filename);
				}
			}

		ret = true;
		return ret;
	}

	/**
	 * 根据filename删除拍照上传图片数据库表指定的字段
	 * 
	 * @param filename
	 */
	public void deletePhotoUploadImage(String filename) {
		// Removes every row with exactly this filename; the photo file itself stays on disk.
		String SQL = getPhotoUploadImageSQLDeleteScript(filename);
		sysDb_.executeUpdate(SQL);
	}

	/**
	 * 根据filename删除拍照上传图片数据库表指定的字段的数据库操作语句
	 * 
	 * @param filename
	 * @return
	 */
	private String getPhotoUploadImageSQLDeleteScript(String filename) {
		StringBuffer s = new StringBuffer();
		s.append("delete from PhotoUploadInfoTab where ");
		s.append("filename = '").append(escapeSql(filename)).append("' ");
		s.append(';');

		return s.toString();
	}

	/**
	 * 查询图片缓存表的path
	 * 
	 * @param url
	 * @return
	 */
	public OpenFileDataInfo getImageDataInfo(String url) {
		// Looks up ImgInfoCacheTab by URL and returns the row only if its cache file still exists.
		// A row that points at a missing file is deleted and null is returned, so the next byte[]
		// insert for that URL goes ahead.
		OpenFileDataInfo data = null;
		if (url == null || url.trim().length() == 0) {
			return data;
		}
		// The URL is compared exactly. Blank URLs were rejected above, but other URLs are not
		// trimmed.
		String sql = "select * from ImgInfoCacheTab where url = '" + escapeSql(url)
				+ "'; ";
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		// Only the first returned row is used, even if several rows share the URL.
		if (list != null && list.size() > 1) {
			String[] item = list.get(1);
			String path = getValueByIndex(item, IMAGECACHE_PATH);
			// A row without a path column is neither returned nor deleted.
			if (path != null) {
				File fi = new File(path);
				if (fi.exists()) {// 文件存在，则返回，不存在则删除记录
					data = new OpenFileDataInfo();
					data.path = path;
					data.url = getValueByIndex(item, IMAGECACHE_URL);
					data.updatetime = getValueByIndex(item, IMAGECACHE_UPDATETIME);
				} else {
					String sqldelete = "delete from ImgInfoCacheTab where url = '"
							+ escapeSql(url) + "' ;";
					sysDb_.executeUpdate(sqldelete);
				}
			}
		}

		return data;
	}

	/**
	 * 图片缓存，保存到数据库 联网图片或者用户新增图片路径 直接插入数据库
	 * 
	 * @param keyUrl
	 *            同url字段一致
	 * @param filePath
	 *            同IMAGECACHE_PATH
	 * @return
	 */
	public boolean insertDataBase(String keyUrl, String filePath) {
		// Records a file that already exists for a URL, without copying it. Unlike the byte[]
		// overload, it does not look for an existing row for the URL first.
		if (keyUrl == null || keyUrl.trim().length() == 0 || filePath == null
				|| filePath.trim().length() == 0) {
			return false;
		}
		// Cuts the table to IMAGECACHE_COUNT rows first, taking them from the front of the query
		// result and deleting their files too.
		deleteDataByCount(IMAGECACHE_COUNT);

		// Like the byte[] variant, this stores the update time as seconds from DateTime, which
		// deleteDataByTime compares against.
		int date = new DateTime().getSeconds(); // 当前日期
		StringBuffer tmpSql = new StringBuffer(100);
		tmpSql.append("insert into ImgInfoCacheTab(url,cachefilename,updatetime) values(");
		tmpSql.append('\'').append(escapeSql(keyUrl)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(filePath)).append('\'');
		tmpSql.append(",").append('\'').append(date).append('\'');
		tmpSql.append(");");
		return sysDb_.executeUpdate(tmpSql.toString());
	}

	/**
	 * 图片另存到缓存路径下，缓存路径及url
	 * 
	 * @param data
	 *            位流
	 * @param url
	 *            插入到url字段
	 */
	public boolean insertDataBase(byte[] data, String url) {
		// 数据库缓存
		OpenFileDataInfo dataInfo = getImageDataInfo(url);
		// An existing row whose file still exists returns true at once, and the new bytes are not
		// written.
		if (dataInfo != null) {
			return true;
		}
		deleteDataByCount(IMAGECACHE_COUNT);

		// The file name is the MD5 of the URL plus .data, so one URL always maps to one file, and
		// any old file with that name is removed before writing.
		String path = getCacheDirPath() + "/" + Utils.md5(url) + ".data";
		File fi = new File(path);
		if (fi.exists()) {
			if (!fi.delete()) {
				Log.e(tag, "insertDataBase():Can NOT delete file = "
						+ path);
			}
		}

		// A failed write is only logged and the row is still inserted. That row then points at a
		// missing file until getImageDataInfo finds it and deletes it.
		if (!FileUtils.writeFile(path, data)) {
			Log.e(tag, "insertDataBase():Can NOT write file = "
					+ path);
		}

		StringBuffer tmpSql = new StringBuffer(256);
		DateTime time = new DateTime();
		tmpSql.append("insert into ImgInfoCacheTab(url,cachefilename,updatetime) values(");
		tmpSql.append('\'').append(escapeSql(url)).append('\'');
		tmpSql.append(",").append('\'').append(path).append('\'');
		tmpSql.append(",").append('\'').append(time.getSeconds()).append('\'');
		tmpSql.append(");");

		return sysDb_.executeUpdate(tmpSql.toString());
	}

	/**
	 * The directory that checkFiles scans and that the byte[] insert writes into.
	 */
	public static String getCacheDirPath() {
		return Utils.getSysFilePath(CACHE_PATH);

	}

	/**
	 * 清理缓存，删除缓存文件夹中缓存表里没有记录的文件
	 */
	public void checkFiles() {
		// Runs the two age-based purges first. It then deletes every plain file in the cache
		// directory whose path matches no ImgInfoCacheTab row, and creates the directory if it is
		// missing.
		OaSetInfo set = Global.getOaSetInfo();
		deleteDataByTime(set.saveCacheDays_);
		deletePhotoUploadDataByTime(set.saveCacheDays_);
		String CachePath = Utils.getSysFilePath(CACHE_PATH);
		File fi = new File(CachePath);
		boolean fileOK = true;
		if (fi.exists()) {
			File[] subFile = fi.listFiles();
			ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
			for (int i = 0; i < subFile.length; i++) {
				boolean isFind = false;
				File file = subFile[i];
				// Subdirectories of the cache folder are left alone by this pass.
				if (!file.isDirectory()) {
					// 缓存表和缓存路径删除
					for (int j = 0; j < cachelist.size(); j++) {
						OpenFileDataInfo info = cachelist.get(j);
						// Matching is an exact string comparison of File.getPath() with the stored
						// path, so a row whose path is written in another form, such as a relative
						// one, does not keep its file.
						if (file.getPath().equals(info.path)) {
							isFind = true;
							break;
						}
					}
					if (!isFind) {
						if (file.exists()) {
							// fileOK gathers failures with &=, so one failed delete makes the
							// final log fire without stopping the loop.
							fileOK &= file.delete();
						}

					}
				}
			}
		} else {
			// A missing cache directory has nothing to scan; it is created here, and a failure is
			// logged below.
			fileOK &= fi.mkdirs();
		}

		if (!fileOK) {
			Log.e(tag, "checkFiles():delete or make files failed!");
		}
	}

	/**
	 * 根据时间清除缓存
	 */
	public void deleteDataByTime(String day) {
		// Deletes ImgInfoCacheTab rows, and their files, older than the given number of days. A
		// null setting, or one equal to the localized never text, stops here. Otherwise the
		// localized unit text is stripped and the rest is parsed by Utils.parseToInt, with 3 as
		// its fallback argument.
		Resources rs = GaeaMain.getContext().getResources();
		if (day == null
				|| day.equalsIgnoreCase(rs
						.getString(Utils.getResourcesIdentifier(null,
								"R.string.exmobi_cache_threshold_day_never")))) {
			return;
		}

		int n = Utils.parseToInt(day.replace(rs.getString(Utils
				.getResourcesIdentifier(
						null,
						"R.string.exmobi_cache_threshold_unit")), ""), 3);
		// Zero or a negative day count keeps nothing: deleteDataByCount(0) removes the whole table
		// and its files.
		if (n <= 0) {
			deleteDataByCount(0);
			return;
		}

		DateTime date = new DateTime();
		// Cutoff in seconds; for example n = 3 with getSeconds() at 1000000 gives 1000000 - 259200
		// = 740800, and rows with an updatetime below that are purged. For n above 24855 the int
		// product 86400 * n overflows and wraps.
		int time = date.getSeconds() - 24 * 3600 * n;
		String sqlquery = "select * from ImgInfoCacheTab where updatetime < "
				+ time + "; ";
		ArrayList<String[]> list = sysDb_.executeQuery(sqlquery);
		if (list != null && list.size() > 1) {
			ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>();
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item, IMAGECACHE_PATH);
				if (path != null) {
					OpenFileDataInfo data = new OpenFileDataInfo();
					data.path = path;
					data.url = getValueByIndex(item, IMAGECACHE_URL);
					data.updatetime = getValueByIndex(item,
							IMAGECACHE_UPDATETIME);
					caches.add(data);
				}
			}

			// Each row is deleted by URL, which removes every row with that URL. Its file is
			// deleted only if the row delete reported success.
			for (int i = caches.size() - 1; i >= 0; i--) {
				OpenFileDataInfo data = caches.get(i);
				String sqldelete = "delete from ImgInfoCacheTab where url = '"
						+ escapeSql(data.url) + "' ;";
				if (sysDb_.executeUpdate(sqldelete)) {
					File fi = new File(data.path);
					if (fi.exists()) {
						if (!fi.delete()) {
							Log.e(tag,
									"deleteDataByTime():Can NOT delete file = "
											+ data.path);
						}
					}
				}
			}
		}
	}

	/**
	 * 清空所有拍照上传图片和数据库信息
	 * 
	 */
	private void clearAllPhotoUploadImages() {
		// Deletes each recorded photo path, then the whole photoupload directory, which it
		// recreates empty, and then empties PhotoUploadInfoTab. Files in that directory with no
		// row are removed as well, because the directory itself is deleted.
		ArrayList<PhotoUploadImageInfo> cachelist = getAllPhotoUploadImages();
		String cameraPath = Utils.getSysDirectory("data/photoupload");
		for (int i = 0; i < cachelist.size(); i++) {
			PhotoUploadImageInfo info = cachelist.get(i);
			StringBuffer tmp = new StringBuffer();
			tmp.append(cameraPath).append('/');
			if (info.foldername != null && info.foldername.length() > 0) {
				tmp.append(info.foldername).append('/');
			}
			tmp.append(info.filename);
			String path = tmp.toString();
			File fi = new File(path);
			FileUtils.deleteFolder(fi);
		}
		File fi = new File(cameraPath);
		FileUtils.deleteFolder(fi);
		fi.mkdirs();

		String SQL = "delete from PhotoUploadInfoTab";
		sysDb_.executeUpdate(SQL);
	}

	/**
	 * 根据时间删除拍照上传图片
	 * 
	 * @param day
	 */
	public void deletePhotoUploadDataByTime(String day) {
		// Uses the same never and unit handling as deleteDataByTime, but a zero or negative count
		// wipes all photos through clearAllPhotoUploadImages.
		Resources rs = GaeaMain.getContext().getResources();
		if (day == null
				|| day.equalsIgnoreCase(rs.getString(Utils
						.getResourcesIdentifier(GaeaMain.getContext(),
								"R.string.exmobi_cache_threshold_day_never")))) {
			return;
		}

		int n = Utils.parseToInt(day.replace(rs.getString(Utils
				.getResourcesIdentifier(GaeaMain.getContext(),
						"R.string.exmobi_cache_threshold_unit")), ""), 3);
		if (n <= 0) {
			clearAllPhotoUploadImages();
			return;
		}

		// 默认3天
		// The cutoff is n days before now as a 14-digit stamp, the form the rows hold.
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(
				new Date(System.currentTimeMillis() - 24L * 3600 * 1000 * n));
		// With n = 3 the cutoff is the current time minus 259200000 ms. The 24L makes the product
		// a long, so a large n does not wrap as the int arithmetic in deleteDataByTime does.
		String sqlquery = "select * from PhotoUploadInfoTab where updatetime < "
				+ time + "; ";
		ArrayList<String[]> list = sysDb_.executeQuery(sqlquery);
		if (list != null && list.size() > 1) {
			ArrayList<PhotoUploadImageInfo> caches = new ArrayList<PhotoUploadImageInfo>();
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				PhotoUploadImageInfo data = new PhotoUploadImageInfo();
				data.filename = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FILENAME);
				data.foldername = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FOLDERNAME);
				data.description = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_DESCRIPTION);
				data.updateTime = getValueByIndex(item,
						PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_UPDATETIME);
				caches.add(data);
			}

			for (int i = caches.size() - 1; i >= 0; i--) {
				PhotoUploadImageInfo data = caches.get(i);
				// The file under the photoupload directory and its folder is deleted, and a delete
				// failure is ignored. The row is removed either way.
				File fi = new File(Utils.getSysDirectory("data/photoupload") + '/'
						+ (data.foldername != null && data.foldername.length() > 0 ? data.foldername + '/' : "")
						+ data.filename);
				if (fi.exists()) {
					if (!fi.delete()) {
					}
				}
				// Deletion is by filename alone, so rows for same-named photos in other folders
				// are removed too.
				String sqldelete = "delete from PhotoUploadInfoTab where filename = '"
						+ escapeSql(data.filename) + "' ;";
				sysDb_.executeUpdate(sqldelete);

			}

		}
	}

	/**
	 * 如果缓存表的记录超过count条，按查询顺序从头删除缓存
	 */
	private void deleteDataByCount(int count) {
		// Deletes rows from the front of the select result until at most count remain; for example
		// 203 rows with count 200 remove the first three returned. Each delete is by URL, so
		// duplicate rows for that URL go too. The local list shrinks even when the SQL fails, so
		// the loop always ends.
		ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
		if (cachelist.size() > count) {
			while (cachelist.size() > count) {
				OpenFileDataInfo data = cachelist.get(0);
				String sql = "delete from ImgInfoCacheTab where url = '"
						+ escapeSql(data.url) + "' ;";
				if (sysDb_.executeUpdate(sql)) {
					File fi = new File(data.path);
					if (fi.exists()) {
						if (!fi.delete()) {
							Log.e(tag,
									"deleteDataByCount():Can NOT delete file = "
											+ data.path);
						}
					}
				}
				cachelist.remove(0);
			}
		}
	}

	/**
	 * Returns every ImgInfoCacheTab row that has a path column, in the order executeQuery gives
	 * them. The result is never null.
	 */
	private ArrayList<OpenFileDataInfo> getAllCacheDatas() {
		ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>();

		String sql = new String("select * from ImgInfoCacheTab;");
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item, IMAGECACHE_PATH);
				if (path != null) {
					OpenFileDataInfo data = new OpenFileDataInfo();
					data.path = path;
					data.url = getValueByIndex(item, IMAGECACHE_URL);
					data.updatetime = getValueByIndex(item, IMAGECACHE_UPDATETIME);
					caches.add(data);
				}
			}
		}

		return caches;
	}

	/**
	 * Bounds-checked column read: it returns null for a null row or for an index outside 0 to
	 * length minus 1, for example index 7 on a 5-column row.
	 */
	public String getValueByIndex(String[] list, int index) {
		String value = null;
		if (list != null && index >= 0 && index < list.length) {
			value = list[index];
		}
		return value;
	}

	public String getPhotoUploadImageSQLQueryScript(String filename) {
		// Builds a select that matches filename exactly, with quotes doubled; for example it's.jpg
		// gives select * from PhotoUploadInfoTab where filename = 'it''s.jpg' ;
		StringBuffer sb = new StringBuffer();
		sb.append("select * from PhotoUploadInfoTab where ");
		sb.append("filename = '").append(escapeSql(filename)).append("' ");
		sb.append(';');

		return sb.toString();
	}

	/**
	 * 根据filename获取PhotoUploadImageInfo
	 * 
	 * @param filename
	 * @return
	 */
	public PhotoUploadImageInfo getPhotoUploadImageInfoById(String filename) {
		// Returns the first row matching the filename, or null if there is none. The argument is a
		// filename, not the uid.
		PhotoUploadImageInfo data = null;
		String SQL = getPhotoUploadImageSQLQueryScript(filename);
		ArrayList<String[]> list = sysDb_.executeQuery(SQL);
		if (null != list && list.size() > 1) {
			String[] item = list.get(1);
			data = new PhotoUploadImageInfo();
			data.filename = getValueByIndex(item,
					PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FILENAME);
			data.foldername = getValueByIndex(item,
					PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FOLDERNAME);
			data.description = getValueByIndex(item,
					PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_DESCRIPTION);
			data.updateTime = getValueByIndex(item,
					PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_UPDATETIME);
		}
		return data;
	}

	/**
	 * 插入拍照数据库表
	 * 
	 * @param info
	 */
	public void insertPhotoUploadImageToDataBase(PhotoUploadImageInfo info) {
		// Skips the insert when any existing row has the same filename ignoring case; the deletes
		// and lookups by filename compare exactly. Before inserting, it stamps info.updateTime on
		// the caller's object with the current local time as yyyyMMddHHmmss.
		ArrayList<ImageManager.PhotoUploadImageInfo> list = getAllPhotoUploadImages();
		// If exists
		for (int i = 0; i < list.size(); i++) {
			ImageManager.PhotoUploadImageInfo cache = list.get(i);
			if (cache.filename.equalsIgnoreCase(info.filename)) {
				return;
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String tempDate = sdf.format(Calendar.getInstance().getTime());
		info.updateTime = tempDate;

		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("insert into PhotoUploadInfoTab(foldername,filename,description,updatetime) values(");
		tmpSql.append('\'').append(escapeSql(info.foldername)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.filename)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.description)).append('\'');
		tmpSql.append(",").append('\'').append(info.updateTime).append('\'');
		tmpSql.append(");");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);

	}

	/**
	 * 更新拍照数据库表
	 * 
	 * @param info
	 */
	public void updatePhotoUploadImageToDataBase(PhotoUploadImageInfo info) {
		// Changes only description and updatetime for every row with this filename. A filename
		// with no row changes nothing and adds no row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String tempDate = sdf.format(Calendar.getInstance().getTime());
		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("UPDATE PhotoUploadInfoTab ");
		tmpSql.append("SET description='").append(escapeSql(info.description))
				.append("' ");
		tmpSql.append(" ,updatetime='").append(tempDate).append("' ");
		tmpSql.append("where filename = '").append(escapeSql(info.filename))
				.append("' ;");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
	}

	public static class StartUpImageCacheValueIndex {
		/**
		 * Column positions in StartUpTab rows, matching the create statement: uid, id, url, msg,
		 * starttime, endtime, updatetime, path. The first three reuse the ImgInfoCacheTab
		 * constants for their values only, whatever their names say.
		 */
		public static int STARTUPIMAGECACHE_UID = ImageManager.IMAGECACHE_UID;// 0
		public static int STARTUPIMAGECACHE_ID = ImageManager.IMAGECACHE_URL;// 1
		public static int STARTUPIMAGECACHE_URL = ImageManager.IMAGECACHE_PATH;// 2
		public static int STARTUPIMAGECACHE_MSG = 3;
		public static int STARTUPIMAGECACHE_STARTTIME = 4;
		public static int STARTUPIMAGECACHE_ENDTIME = 5;
		public static int STARTUPIMAGECACHE_UPDATETIME = 6;// String类型
		public static int STARTUPIMAGECACHE_PATH = 7;
	}

	/**
	 * Holds one StartUpTab row; the methods here find rows by id.
	 */
	public static class StartUpImageInfo {
		public String id = "";
		public String msg = "";
		public String startTime = "";
		public String endTime = "";
		public String url = "";
		public String path = "";
		public String updateTime = "";

		public StartUpImageInfo() {

		}
	}

	/**
	 * Makes sure StartUpTab and the startupimg directory exist, and deletes rows whose image file
	 * is gone. It returns true when the table already existed, and otherwise the result of the
	 * create statement.
	 */
	public boolean createStartUpImageTab() {
		boolean ret = false;
		if (sysDb_.isTableExist("StartUpTab")) {
			String path = Utils.getSysFilePath("sys:data/startupimg");
			File fi = new File(path);
			if (!fi.exists()) {
				fi.mkdirs();
			}

			ArrayList<StartUpImageInfo> list = getAllStartUpImages();
			for (int i = 0; i < list.size(); i++) {
				StartUpImageInfo info = list.get(i);
				// A row with an empty path gives a File that does not exist, so that row is
				// deleted.
				File imageFile = new File(info.path);
				if (!imageFile.exists()) {
					deleteStartUpImage(info.id);
				}
			}

			ret = true;
		} else {
			StringBuffer tmp = new StringBuffer();
			tmp.append("create table ");
			tmp.append("StartUpTab");
			tmp.append("(");

			tmp.append("uid INTEGER primary key autoincrement").append(',');
			tmp.append("id nvarchar(256)").append(',');
			tmp.append("url nvarchar(256)").append(',');
			tmp.append("msg nvarchar(256)").append(',');
			tmp.append("starttime nvarchar(50)").append(',');
			tmp.append("endtime nvarchar(50)").append(',');
			tmp.append("updatetime nvarchar(50)").append(',');
			tmp.append("path nvarchar(256)");
			tmp.append(")");

			String SQL = tmp.toString();
			// After a successful create, the pruning loop below finds no rows to check.
			ret = sysDb_.executeUpdate(SQL);

			String path = Utils.getSysFilePath("sys:data/startupimg");
			File fi = new File(path);
			if (!fi.exists()) {
				fi.mkdirs();
			}

			ArrayList<StartUpImageInfo> list = getAllStartUpImages();
			for (int i = 0; i < list.size(); i++) {
				StartUpImageInfo info = list.get(i);
				File imageFile = new File(info.path);
				if (!imageFile.exists()) {
					deleteStartUpImage(info.id);
				}
			}
		}

		return ret;
	}

	/**
	 * Matches rows by the id column, not the uid key.
	 */
	public String getStartUpImageSQLDeleteScript(String id) {
		StringBuffer s = new StringBuffer();
		s.append("delete from StartUpTab where ");
		s.append("id = '").append(escapeSql(id)).append("' ");
		s.append(';');

		return s.toString();
	}

	public String getStartUpImageSQLQueryScript(String id) {
		StringBuffer s = new StringBuffer();
		s.append("select * from StartUpTab where ");
		s.append("id = '").append(escapeSql(id)).append("' ");
		s.append(';');

		return s.toString();
	}

	/**
	 * 获取所有启动图片缓存数据
	 * 
	 * @return
	 */
	public ArrayList<StartUpImageInfo> getAllStartUpImages() {
		// Rows with no path column are skipped here, so createStartUpImageTab never prunes them.
		ArrayList<StartUpImageInfo> caches = new ArrayList<StartUpImageInfo>();

		String sql = new String("select * from StartUpTab;");
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item,
						StartUpImageCacheValueIndex.STARTUPIMAGECACHE_PATH);
				if (path != null) {
					StartUpImageInfo data = new StartUpImageInfo();
					data.path = path;
					data.url = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_URL);
					data.startTime = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_STARTTIME);
					data.endTime = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ENDTIME);
					data.id = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ID);
					data.msg = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_MSG);
					data.updateTime = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_UPDATETIME);
					caches.add(data);
				}
			}
		}

		return caches;
	}

	/**
	 * 插入启动图片数据库表
	 * 
	 * @param info
	 */
	public void insertStartUpImageToDataBase(StartUpImageInfo info) {
		// Skips the insert when a row with the same id exists, ignoring case. msg is not part of
		// the insert, and updateTime is set on the caller's object from
		// DateTime.getNow().toDateString().
		ArrayList<ImageManager.StartUpImageInfo> list = getAllStartUpImages();
		// If exists
		for (int i = 0; i < list.size(); i++) {
			ImageManager.StartUpImageInfo cache = list.get(i);
			if (cache.id.equalsIgnoreCase(info.id)) {
				return;
			}
		}
		DateTime time = DateTime.getNow();
		info.updateTime = time.toDateString();

		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("insert into StartUpTab(id,url,starttime,endtime,updatetime,path) values(");
		tmpSql.append('\'').append(escapeSql(info.id)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.url)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.startTime)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.endTime)).append('\'');
		tmpSql.append(",").append('\'').append(info.updateTime).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.path)).append('\'');
		tmpSql.append(");");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);

	}

	/**
	 * 更新启动图片数据库表
	 * 
	 * @param info
	 */
	public void updateStartUpImageToDataBase(StartUpImageInfo info) {
		// Rewrites only the path column, in every row with this id.
		StringBuffer tmpSql = new StringBuffer(100);
		tmpSql.append("UPDATE StartUpTab ");
		tmpSql.append("SET path='").append(escapeSql(info.path)).append("' ");
		tmpSql.append("where id = '").append(escapeSql(info.id)).append("' ;");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
	}

	/**
	 * 根据id获取StartUpImageInfo
	 * 
	 * @param id
	 * @return
	 */
	public StartUpImageInfo getStartUpImageInfoById(String id) {
		// Returns the first matching row that has a path column; rows without one are passed over,
		// and null is returned if none qualifies.
		StartUpImageInfo data = null;
		String SQL = getStartUpImageSQLQueryScript(id);
		ArrayList<String[]> list = sysDb_.executeQuery(SQL);
		if (null != list && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item,
						StartUpImageCacheValueIndex.STARTUPIMAGECACHE_PATH);
				if (path != null) {
					data = new StartUpImageInfo();
					data.path = path;
					data.url = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_URL);
					data.startTime = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_STARTTIME);
					data.endTime = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ENDTIME);
					data.id = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ID);
					data.msg = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_MSG);
					data.updateTime = getValueByIndex(item,
							StartUpImageCacheValueIndex.STARTUPIMAGECACHE_UPDATETIME);
					return data;
				}
			}
		}
		return data;
	}

	/**
	 * 根据id删除启动图片数据库表中的记录
	 * 
	 * @param id
	 */
	public void deleteStartUpImage(String id) {
		// Removes rows by id only; the image file stays on disk.
		String SQL = getStartUpImageSQLDeleteScript(id);
		sysDb_.executeUpdate(SQL);
	}

	/**
	 * Describes one image reference, either a built-in key in systemID or a path in imageURL, with
	 * an optional loaded drawable and a measured size.
	 */
	public static class ImageInfo {
		public String imageURL;
		// System or custom
		public boolean isSystem;
		public Drawable imageDrawable;
		public boolean isNone = false;
		public ImageMan systemID = null;
		public int imageWith;
		public int imageHeight;
		public boolean exist = true;

		public ImageInfo() {
		}

		public ImageInfo(String url, ImageMan systemid) {
			this.imageURL = url;
			this.systemID = systemid;
		}

		/**
		 * Measures a path by decoding the whole bitmap. For a built-in image with a loaded
		 * drawable, the drawable's intrinsic size then overrides that. The sizes stay unchanged
		 * when neither case applies.
		 */
		public void creatImageSize() {
			if (imageURL != null && imageURL.length() > 0) {
				Bitmap bitmap = FileUtils.getBitmap(imageURL,
						GaeaMain.getContext());
				if (bitmap != null) {
					imageWith = bitmap.getWidth();
					imageHeight = bitmap.getHeight();
					if (bitmap != null && bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			if (isSystem && imageDrawable != null) {
				imageWith = imageDrawable.getIntrinsicWidth();
				imageHeight = imageDrawable.getIntrinsicHeight();
			}
		}

		/**
		 * Takes the size from the loaded drawable only; getIntrinsicWidth and getIntrinsicHeight
		 * return -1 for drawables with no natural size.
		 */
		public void createImageIconSize() {
			if (imageDrawable != null) {
				imageWith = imageDrawable.getIntrinsicWidth();
				imageHeight = imageDrawable.getIntrinsicHeight();
			}
		}

		public String getImagePath() {
			return imageURL;
		}

		/**
		 * Loads a new drawable from imageURL on every call, without using the manager's caches.
		 */
		public Drawable getCustomImage() {
			return FileUtils.getDrawable(imageURL, GaeaMain.getContext());
		}

		/**
		 * Goes through gInstance_ and the shared resources without the SystemImage cache, so
		 * getInstance must have run first. A key with no resource passes -1 to getDrawable, which
		 * then throws Resources.NotFoundException.
		 */
		public Drawable getSystemImage() {
			return resourcesMan.getDrawable(gInstance_.resourceID(systemID));
		}

		/**
		 * 将imageDrawable指定为null，使GC更早收集资源
		 */
		public void dispose() {
			imageDrawable = null;
		}
	}
}

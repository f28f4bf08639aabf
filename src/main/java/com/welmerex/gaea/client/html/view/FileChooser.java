/*
 * A page control that chooses, saves or previews files, configured from DOM attributes in its
 * constructor. The constructor fixes the mode: 3 by default, 4 for a savefile action, 5 for
 * previewfile. It also reads the path, filter and picker settings, which createLayout and
 * attachView use to pick the registry layout and icon. On press, submit does the work. Mode 3
 * opens a directory or hands the chosen path to the page that asked for it and closes that page.
 * Mode 4 dispatches a save event under the current app's root, and mode 5 dispatches a preview
 * open event.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.app.AppInfo;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FileSaveEvent;
import com.welmerex.gaea.client.core.event.OpenFileEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.engine.AppEngine;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttrReader;
import com.welmerex.gaea.client.html.dom.NodeList;
import com.welmerex.gaea.client.html.js.JSFileChoiceValue;
import com.welmerex.gaea.client.html.view.picker.PickerManager;
import com.welmerex.gaea.client.util.GaeaUtils;
import com.welmerex.gaea.client.view.ViewInfo;
import com.welmerex.gaea.client.view.ViewRegistry;

/**
 * 控件文件选择器
 */
public class FileChooser extends HtmlControl {

    public String filePath; // 当前选中的文件路径

    /**
     * Set only for previewfile. Its values dir, folder and up select both the picker icon and what
     * submit opens.
     */
    public String startPath;

    public boolean isDirMode; // 是否是目录模式

    private String filterPattern;

    private String savePrefix;

    /**
     * Read only for previewfile, defaulting to a backslash. attachView and submit use it as a file
     * name or URL rather than as a separator.
     */
    public String pathSeparator;

    private String rootPath;

    private boolean isPickerMode;

    /**
     * 构造函数,文件选择器
     * 
     * @param p_domNodes
     */
    public FileChooser(NodeList p_domNodes) {
        super(p_domNodes);

        flags |= 0x01;
        mode = 3;
        startPath = "";
        pathSeparator = "";
        isPickerMode = false;

        AttrReader attr = getAttrs();

        String fileModeStr = attr.getString(204, "");
        // Any attribute value other than dir, in any letter case, leaves the control in file mode.
        if (fileModeStr
            .equalsIgnoreCase("dir")) {
            isDirMode = true;
        } else {
            isDirMode = false;
        }

        String action =
                attr.getString(
                    660, "");

        if (action
            .equalsIgnoreCase("savefile")) {
            mode = 4;
        } else if (action
            .equalsIgnoreCase("previewfile")) {
            mode = 5;

            startPath = attr.getString(
                287, "");

            pathSeparator =
                    attr.getString(
                        265, "\\");
        }

        isPickerMode =
                attr.getBoolean(520,
                    false);

        // Registration happens at construction, so the newest picker-mode chooser replaces any
        // earlier one in PickerManager.
        if (isPickerMode) {
            PickerManager.getInstance()
                .activeFileChooser = this;
        }

        filePath = attr.getString(267, "");

        rootPath = attr.getString(288, "");
        filterPattern = attr.getString(
            812, "");
        savePrefix = attr.getString(
            664, "");

        // Layout is chosen last, after isPickerMode is known, because createLayout branches on it.
        createLayout();
    }

    @Override
    public void attachView(BaseView p_view_base,
        Context pContext) {
        super.attachView(p_view_base, pContext);
        String chooserStyle =
                getAttrs().getString(203,
                    "");

        String iconKey;

        // Directory mode uses the dir icon; otherwise the icon follows the extension of filePath.
        if (isDirMode) {
            iconKey = "dir";
        } else {
            iconKey =
                    GaeaUtils.getFileExtension(filePath);

        }

        String iconPath =
                ViewRegistry.getInstance().getIcon(
                    iconKey, 116, getAppId(),
                    chooserStyle, this);

        // In picker mode the icon found above is replaced. Dir or folder, in any case, gives the
        // dir icon. An exact, case-sensitive up gives the up icon, and anything else uses the
        // extension of pathSeparator.
        if (isPickerMode) {
            String pickerIconKey;

            if (startPath
                .equalsIgnoreCase("dir")
                    || startPath
                        .equalsIgnoreCase("folder")) {
                pickerIconKey = "dir";
            } else if (startPath.equals("up")) {
                pickerIconKey = "up";
            } else {
                pickerIconKey = GaeaUtils
                    .getFileExtension(pathSeparator);

            }

            iconPath =
                    ViewRegistry
                        .getInstance().getIcon(
                            pickerIconKey,
                            148, getAppId(),
                            chooserStyle,
                            this);

        }

        // The icon is left unchanged when the registry returns null or an empty path.
        if (iconPath != null && iconPath.length() > 0) {
            icon = loadImage(iconPath);
        }
    }

    @Override
    public boolean handleEvent(
        TouchUpEvent p_evt) {

        if (!isDisabled()) {
            // The chooser takes the touch only when it is enabled and no child is under the point,
            // and it reports the event handled in every case.
            if (!hitTestChild(p_evt.x,
                p_evt.y)) {
                p_evt.hitResult.target = this;
            }
        }
        return true;
    }

    @Override
    public void createLayout() {
        HtmlPage p = getPage();
        ViewInfo viewInfo;
        if (isPickerMode) {
            viewInfo =
                    ViewRegistry.getInstance().getViewInfo(
                        148, p.appId, "");
        } else {
            String chooserStyle =
                    getAttrs().getString(203, "");

            viewInfo =
                    ViewRegistry.getInstance().getViewInfo(
                        116, p.appId,
                        chooserStyle);
        }

        super.setViewInfo(viewInfo);
    }

    @Override
    public void release() {

        // The active chooser is cleared only if it is still this one, so a newer chooser is not
        // unregistered. Picker mode and preview register it.
        if (isPickerMode || mode == 5) {
            if (PickerManager.getInstance()
                .activeFileChooser == this) {
                PickerManager.getInstance()
                    .activeFileChooser = null;
            }
        }

        super.release();
    }

    @Override
    public boolean submit() {
        // The pressed look is cleared and redrawn before any action runs.
        isPressed = false;
        repaint();
        final HtmlPage p = getPage();

        if (mode == 3) {// chooseFile

            if (isDirMode) {

                // The directory path is resolved against the app and savePrefix and opened through
                // the navigator, if one exists. The child list with id 19999 is then pointed at
                // the unresolved filePath.
                String savedStr =
                        PathUtils.resolvePath(
                            filePath,
                            getAppId(), savePrefix,
                            true);

                UrlNavigator navigator =
                        getNavigator();
                if (navigator != null) {
                    navigator
                        .open(
                            savedStr,
                            AppContext
                                .getContext());

                }

                FileListView fileList = (FileListView) findChildById(19999);
                fileList.setPath(filePath);

            } else {

                // A Java host set as choiceTarget takes priority over a JavaScript choice value.
                // In both cases the chooser page is closed after the path is handed over.
                if (p.choiceTarget != null) {

                    ((FileChooserHost) p.choiceTarget)
                        .setSelectedPath(filePath);

                    ClosePageEvent evt =
                            new ClosePageEvent();
                    evt.page = p;
                    EventDispatcher.getInstance().dispatch(0, evt,
                        AppContext.getContext());

                } else if (p.fileChoiceValue != null) {
                    // For a JavaScript value, the path is stored and passed as the only argument
                    // to the callback, when the page has a script and a callback. A value of
                    // another type still closes the page.
                    if (p.fileChoiceValue instanceof JSFileChoiceValue) {
                        JSFileChoiceValue fv =
                                (JSFileChoiceValue) p.fileChoiceValue;
                        fv.value_ = filePath;
                        if (p.script != null && fv.onCallBack_ != null) {
                            p.script.callJSFunction(
                                fv.onCallBack_,
                                new Object[] { filePath });
                        }

                    }
                    ClosePageEvent evt =
                            new ClosePageEvent();
                    evt.page = p;
                    EventDispatcher.getInstance().dispatch(0, evt,
                        AppContext.getContext());

                }
            }
        } else if (mode == 4) {// save file

            // Saving joins the current app's root with filePath and asks not to overwrite an
            // existing file.
            String appRoot =
                    AppEngine.getInstance((AppInfo) null)
                        .currentApp.getRootPath();
            String savedStr =
                    PathUtils.joinPath(appRoot,
                        filePath);

            FileSaveEvent fileSaveEvt =
                    new FileSaveEvent();

            fileSaveEvt.path = savedStr;
            fileSaveEvt.overwrite = false;
            fileSaveEvt.index = 0;
            fileSaveEvt.eventType = 15;
            EventDispatcher.getInstance().dispatch(0,
                fileSaveEvt, AppContext.getContext());

        } else if (mode == 5) {// preview file
            // An up entry whose href is script:close just closes the page and opens nothing.
            if (startPath.equalsIgnoreCase("up")) {
                if (href
                    .equalsIgnoreCase("script:close")) {
                    ClosePageEvent evt =
                            new ClosePageEvent();
                    evt.page = p;
                    EventDispatcher.getInstance().dispatch(0, evt,
                        AppContext.getContext());
                    return true;
                }
            }

            AttrReader attr =
                    getAttrs();

            // Registering before the dispatch makes this chooser PickerManager's active one while
            // the open event is handled; release clears it.
            PickerManager.getInstance()
                .activeFileChooser = this;

            OpenFileEvent openFileEvt =
                    new OpenFileEvent();
            // dir opens the URL from the same attribute as rootPath, with pathSeparator as the
            // path. up opens that URL with pathSeparator or an empty path. Any other value opens
            // pathSeparator itself as the URL, with no path.
            if (startPath.equalsIgnoreCase("dir")) {

                openFileEvt.url =
                        attr.getString(288, "");

                openFileEvt.path =
                        pathSeparator;

            } else if (startPath.equalsIgnoreCase("up")) {

                openFileEvt.url =
                        attr.getString(288, "");

                if (pathSeparator != null
                        && pathSeparator.length() > 0) {
                    openFileEvt.path =
                            pathSeparator;
                } else {
                    openFileEvt.path =
                            "";
                }

            } else {
                openFileEvt.url =
                        pathSeparator;
                openFileEvt.path =
                        "";
            }

            openFileEvt.fileType =
                    startPath;
            openFileEvt.filter =
                    attr.getString(812, "");
            openFileEvt.appId =
                    p.appId;
            openFileEvt.pageUrl = p.pageUrl;
            openFileEvt.extra = "";
            openFileEvt.version = "1";

            // The charset is set only when the page has a non-empty one.
            if (p.pageCharset != null
                    && p.pageCharset.length() > 0) {
                openFileEvt.charset =
                        p.pageCharset;
            }
            openFileEvt.cacheable = false;
            openFileEvt.isPreview = true;
            EventDispatcher.getInstance().dispatch(1,
                openFileEvt,
                AppContext.getContext());
            return true;
        }

        // Modes 3 and 4 end here with false; only the preview branch returns true.
        return false;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The layout is rebuilt after the base refresh, so the registry view info is looked up
        // again.
        createLayout();
    }
}

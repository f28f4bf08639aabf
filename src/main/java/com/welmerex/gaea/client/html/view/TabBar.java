/*
 * Renders the tabs built from child markup nodes as a horizontally scrollable bar, where tabCount
 * tabs share the view's width and any further tabs are reached by dragging or flinging. The
 * constructor and loadAttributes take skin defaults, init applies the element's own attributes and
 * builds the tab list, and measure fixes the height. The first draw after layoutDone is cleared
 * resolves colors and images and lays the tabs out, then paints one of three styles plus tips and
 * arrows. Touch handlers share scrollOffset, selectedIndex and clickedIndex with drawing:
 * onTouchUp records a TabClickState that handleClickAction acts on, and flings advance through
 * stepFling and animHandler messages.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.graphics.CanvasWrapper;
import com.welmerex.gaea.client.graphics.Dimens;
import com.welmerex.gaea.client.graphics.FontPaint;
import com.welmerex.gaea.client.graphics.PointF;
import com.welmerex.gaea.client.graphics.Rect;
import com.welmerex.gaea.client.graphics.Size;
import com.welmerex.gaea.client.core.event.MoveState;
import com.welmerex.gaea.client.core.event.RenderContext;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.parser.AttrReader;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.parser.LinkElement;
import com.welmerex.gaea.client.html.parser.NodeList;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.GaeaUtils;
import com.welmerex.gaea.client.view.ViewInfo;
import com.welmerex.gaea.client.view.ViewRegistry;

import java.util.ArrayList;

public class TabBar extends BaseView
{
    /**
     * Set on the first onTouchMove of an overflowing bar, which is when dragStartPoint and
     * dragStartTime are captured; onTouchEnd clears it so the next gesture starts a fresh drag.
     */
    public boolean dragStarted;
    /**
     * True while a fling animation runs; stepFling clears it when the bar reaches an edge or the
     * speed has decayed, and a touch that ends during a fling only clears it instead of judging a
     * new fling.
     */
    public boolean isFlinging = false;
    /**
     * Set by onTouchEnd together with isFlinging; while it is set and scrollOffset is non-zero,
     * every draw sends animHandler the same message that postRedraw sends.
     */
    boolean hasFlingStarted = false;

    /**
     * Created in init from the resolved font size; measure reads its height and layoutTabs and the
     * draw routines measure and paint tab text with it, so init has to run before measure.
     */
    public FontPaint textFont;
    
    /**
     * Taken from the skin's tab count in loadAttributes, 3 when the skin has none; init uses it
     * when the element gives no count and passes it as the parse fallback otherwise.
     */
    public int defaultTabCount = 3;
    
    public int backgroundColor;//背景色
    /**
     * Each field ending in Index holds the value read from the skin in loadAttributes and is
     * handed to the matching style getter on the first draw; the color that getter returns is
     * stored in the field without the suffix, and only that one is used for painting.
     */
    public int backgroundColorIndex;
    
    /**
     * Painted over the whole view rect after the background color; its drawable is loaded from its
     * own parsed path, or from defaultImage's path when its own is empty.
     */
    public ImageHolder backgroundImage; //背景图片
    /**
     * Parsed from the same background string as backgroundImage; only its path is read, as the
     * fallback source for backgroundImage's drawable.
     */
    public ImageHolder defaultImage; // 背景默认图片
    /**
     * Drawn over tabs that are not selected, and in the rect style also over a clicked tab even
     * when that tab is selected.
     */
    public ImageHolder unselectedImage;
    /**
     * Drawn over the selected tab in every style, except in the rect style while that tab is also
     * the clicked one.
     */
    public ImageHolder selectedImage;
    
    /**
     * For the rect style a zero value is replaced on the first draw by resolveDefaultColor; the
     * other styles paint it as it is.
     */
    public int normalBgColor;  //普通页签背景色
    public int normalBgColorIndex; 
    /**
     * Its skin index is read with normalBgColorIndex as the default, so a skin without a click
     * color falls back to the normal fill.
     */
    public int clickedBgColor; //点中页签背景色
    public int clickedBgColorIndex; 
    
    /**
     * The trapezia style also draws a 1-pixel line in this color along the bottom edge of the
     * selected tab.
     */
    public int selectedBgColor; //选择页签背景色
    public int selectedBgColorIndex; 
    /**
     * Used as the stroke around unselected trapezia tabs and, when non-zero, as the bottom strip
     * under unselected slide tabs.
     */
    public int borderColor;    //页签边框色
    public int borderColorIndex; 
    /**
     * Used as the stroke around the selected trapezia tab, the baseline under the whole trapezia
     * bar, the borders and separators of rect tabs, and, when non-zero, the strip under the
     * selected slide tab.
     */
    public int dividerColor;
    public int dividerColorIndex;
    /**
     * Its skin index also serves as the default when pressedTextColorIndex is read, so an unset
     * pressed color falls back to the normal one.
     */
    public int normalTextColor; //页签字体颜色
    public int normalTextColorIndex; 
    public int pressedTextColor; //点中后字体颜色
    public int pressedTextColorIndex; 
    public int selectedTextColor; //选中后字体颜色
    public int selectedTextColorIndex; 
    
    /**
     * Chooses both the geometry in layoutTabs and the painting routine in draw; init sets it from
     * the element attribute, or from defaultBarType when that attribute names no known type.
     */
    public TabBarType barType;
    public TabBarType defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
    
    /**
     * Chooses how icon and text are arranged inside each tab, which also decides the bar height in
     * measure and where drawTips anchors a tip.
     */
    public TabBarType mixType;
    /**
     * Set by loadAttributes from the skin only when a ViewInfo is found; init copies it into
     * mixType when the element names no known mix type.
     */
    public TabBarType defaultMixType;
    
    /**
     * Index into tabs; reloadTabs and setTabsFromHtml leave it at -1 only when the list is empty
     * and otherwise fall back to 0 when no node is marked selected.
     */
    public int selectedIndex; //选中的TAB
    /**
     * The tab under the finger between onTouchDown and onTouchUp, -1 otherwise; every draw routine
     * gives this state priority over the selected state when picking fill, icon and text color.
     */
    public int clickedIndex;
    /**
     * Number of tabs that fit across the view: each tab gets 1/tabCount of the usable width, so
     * with more tabs than this the bar scrolls, and the scroll code does nothing while tabs.size()
     * does not exceed it.
     */
    public int tabCount;
    /**
     * Horizontal shift added to every tab's x when painting and hit-testing; stepFling and
     * clampScrollOffset keep it between the view width minus the total tab width and 0, e.g.
     * between -240 and 0 for five 120-pixel tabs in a 360-pixel view.
     */
    public int scrollOffset; 
    
    /**
     * Holds a font size rather than a pixel height: init fills it from the style's font size, with
     * a mix-type default, and builds textFont from it.
     */
    private int tabBarHeight;
    /**
     * Set by layoutTabs for each bar style and subtracted by scrollToTab when it works out how far
     * the last tab may be pulled left.
     */
    public int tabMargin;     //两边预留空间
    /**
     * Sign of the current drag stroke; when a move goes the opposite way, onTouchMove restarts
     * dragStartPoint and dragStartTime so that onTouchEnd measures only the latest stroke.
     */
    protected int lastMoveDelta; //计算拖动或是模拟惯性滚动

    /**
     * Reset to NoMove on touch down and by scrollToTab; handleClickAction sets MoveToCenter after
     * a drag, and drawArrows paints nothing until it is NoMove again.
     */
    public MoveState moveState; 

    /**
     * Set in init only when its attribute reads true, ignoring case; arrows are drawn only while
     * this is true.
     */
    boolean showArrows;
    /**
     * When true, draw skips drawArrows entirely; showArrows must also be true for arrows to
     * appear.
     */
    private boolean hideArrows;//hideArrows 控制箭头是否显示图标
    /**
     * Starts as the system arrow image; loadAttributes and the first draw replace it with a custom
     * image whenever the cache returns one.
     */
    private Drawable leftArrowIcon;//左箭头图片
    private Drawable rightArrowIcon;//右箭头图片
    private Drawable customLeftArrow;
    private Drawable customRightArrow;

    /**
     * Holds TabItem objects in left-to-right order; selectedIndex, clickedIndex and a bound page's
     * tabIndex are all positions in this list.
     */
    public ArrayList tabs; //tab页集合

    //页签上图片和文字之间的边距
    private int largePadding = GaeaUtils.dip(12);
    /**
     * Used as the tab gap and margin of the trapezia style, as the inset of icon and text rects in
     * every style and in the height sums of measure; largePadding enters only the height sums.
     */
    private int smallPadding = GaeaUtils.dip(4);
 

    /**
     * Filled by measure from textFont; layoutTabs gives every text rect this height, so measure
     * has to run before the first draw lays the tabs out.
     */
    int textHeight; //文字高度
    /**
     * The resolved icon size that layoutTabs uses; measure recomputes both from iconWidthIndex and
     * iconHeightIndex, which start at dip(24) and are replaced by the skin's values in
     * loadAttributes.
     */
    private int iconWidth; //image 宽度
    private int iconHeight;//image 高度
    private int iconWidthIndex; //image 宽度
    private int iconHeightIndex;//image 高度
    /**
     * Styled by TipStyle.apply each time layout runs and used by drawTips to measure and paint
     * every tip; dispose releases it.
     */
    public TipLayout tipPainter;
    /**
     * Assigned while onTouchUp scans the tabs, so after a tap it is the hit tab; handleClickAction
     * opens that tab's bound page or link.
     */
    TabItem pressedTab =null;
    /**
     * Outcome of the last onTouchUp; handleClickAction reads it to choose between recentring,
     * showing a bound page and opening a link.
     */
    TabClickState clickState;
    /**
     * Where the gesture began; onTouchEnd measures a quick flick from this point.
     */
    public PointF touchDownPoint;
    /**
     * Previous pointer position; onTouchMove takes each step's dx against it and then moves it
     * forward.
     */
    public PointF currentTouchPoint;
    /**
     * Millisecond timestamps from System.currentTimeMillis; onTouchEnd divides every fling
     * distance by touchUpTime minus touchDownTime, the length of the whole press.
     */
    protected long touchDownTime;
    protected long dragStartTime;
    protected long lastDragTime ;
    protected long touchUpTime  ;
    
    /**
     * Start and latest point of the current drag stroke; their x distance is the drag distance
     * that onTouchEnd tests for a fling.
     */
    protected PointF dragStartPoint;
    protected PointF lastDragPoint ;
    /**
     * Divides a velocity in pixels per second to get the per-step speed, e.g. 1500 px/s gives a
     * speed of 100 pixels per stepFling call.
     */
    protected int flingDivisor;//惯性滚动的因子, 值越小滚动越快
    /**
     * Pixels added to scrollOffset on each fling step, with positive values moving the content
     * right; stepFling moves it 2 closer to zero after every step.
     */
    protected int scrollSpeed;//滚动速度
    /**
     * Set in onTouchEnd when the finger travelled more than 10 pixels within 500 ms, so a quick
     * flick can start a fling even without a recognized drag.
     */
    protected boolean isMovingHorizontally;
    //刷新滚动时的Handler
    Handler animHandler;
    
    /**
     * Sets the state defaults and then calls loadAttributes, which needs the page and attributes
     * that the superclass constructor set up; animHandler is a TabHandler bound to this bar. The
     * barType, mixType and tabCount set here are overwritten by init.
     */
    public TabBar(NodeList nodes)
    {
        super(nodes);
        isFlinging = false;
        hasFlingStarted = false;
        lastMoveDelta = 0;
        textHeight = 0;
        pressedTab =null;
        clickState = TabClickState.NOCLICK;
        animHandler = new TabHandler(this);

        barType = TabBarType.TABBARTYPE_TRAPEZIA;
        mixType = TabBarType.TABBARTYPE_MIXTYPE_H;
        
        selectedIndex = -1;
        this.clickedIndex = -1;
        
        tabCount = 3;
        scrollOffset = 0;
        tabMargin = 0;
        moveState = MoveState.NoMove;
        
        hideArrows = false;
        tabs = new ArrayList();
        
        tipPainter = new TipLayout();
        touchDownPoint = new PointF();
        currentTouchPoint = new PointF();
        iconWidth = GaeaUtils.dip(24);
        iconHeight = GaeaUtils.dip(24);
        iconWidthIndex = GaeaUtils.dip(24);
        iconHeightIndex = GaeaUtils.dip(24);

        touchDownTime = 0;
        dragStarted = false;
        dragStartTime = 0;
        dragStartPoint = new PointF();
        lastDragPoint = new PointF();
        lastDragTime = 0;
        
        touchUpTime = 0;
        flingDivisor = 15;
        scrollSpeed = 10;
        isMovingHorizontally = false;
        
        loadAttributes();
    }

    
    /**
     * Advances a fling by one step. totalWidth is the width of all tabs at 1/tabCount of the view
     * each, e.g. 360 / 3 * 5 = 600; when the view has no width or everything fits, the fling stops
     * at once. Otherwise the speed is added, the offset is clamped to its range, the speed decays,
     * and a redraw ScrollEvent for the page is posted on every step, including the last.
     */
    final void stepFling()
    {
        boolean end = false;

        double totalWidth = ((double) frameRect.width / (double) tabCount)
                * (double) tabs.size();
        // The bar only scrolls when its width is positive and smaller than the total tab width.
        if(!(frameRect.width > 0 && frameRect.width < totalWidth)){
            isFlinging = false;    
            return;
        }
        scrollOffset += scrollSpeed;

        // Lower bound: with 600 pixels of tabs in a 360-pixel view the offset stops at -240, which
        // puts the last tab's right edge on the view's right edge; reaching either bound ends the
        // fling.
        if (scrollOffset < frameRect.width - totalWidth)
        {
            scrollOffset = (int) (frameRect.width - totalWidth);
            end = true;
        }
        else if (scrollOffset >= 0)
        {
            scrollOffset = 0;
            end = true;
        }

        // A positive speed drops by 2 each step and the fling ends once it is 8 or less, e.g. a
        // speed of 20 moves 20, 18, 16, 14, 12 and 10 pixels and then stops.
        if (scrollSpeed > 0)
        {
            scrollSpeed -= 2;
            if (scrollSpeed <= 8)
                end = true;

        }
        else
        {
            // A negative or zero speed rises by 2 and likewise ends once it is -8 or above, so a
            // speed of 0 ends after a single step.
            scrollSpeed += 2;
            if (scrollSpeed >= -8)
                end = true;
        }

        if (end)
            isFlinging = false;
        
        // Posted even on the last step, so the final clamped position is painted.
        ScrollEvent e = new ScrollEvent();
        e.view = null;
        e.redraw = true;
        e.page = getPage();
        AppContext.getInstance().postEvent(e);
    }

    /**
     * Pulls scrollOffset back into its range and reports whether it moved. When all tabs fit any
     * offset becomes 0; otherwise a positive offset becomes 0 and an offset that would show space
     * past the last tab becomes the view width minus the total width. Example: width 360, total
     * 600, offset -250 gives 250 + 360 = 610 >= 600, so the offset becomes -240.
     */
    private boolean clampScrollOffset()
    {
        boolean changed = false;

        double totalWidth = ((double) frameRect.width / (double) tabCount)
                * (double) tabs.size();
        // Both checks in this branch reset to 0, so when everything fits the only offset left is
        // 0.
        if (frameRect.width >= totalWidth)
        {
            if (scrollOffset > 0)
            {
                scrollOffset = 0;
                changed = true;
            }
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
                changed = true;
            }
        }
        else
        {
            if (scrollOffset > 0)
            {
                scrollOffset = 0;
                changed = true;
            }

            if (scrollOffset < 0 && (Math.abs(scrollOffset) + frameRect.width) >= totalWidth)
            {
                scrollOffset = (int) (frameRect.width - totalWidth);
                changed = true;
            }
        }

        return changed;
    }
    
    /**
     * Loads skin-level defaults for this view: the ViewInfo matched by view type, page skin and
     * one element attribute supplies bar type, mix type, tab count, color indexes, icon size
     * indexes, images and custom arrows. Unrecognized type strings fall back to trapezia and text,
     * and when no ViewInfo is found only the system arrow images are set.
     */
    private void loadAttributes(){
        ImageCacheOwner imageCache = ImageCacheOwner.getInstance();
        
        //箭头图片
        leftArrowIcon = imageCache.getSystemImage(ImageTask.SYSTEM_IMAGE_TABBAR_ARROW_LEFT, HtmlPage.getContext());
        rightArrowIcon = imageCache.getSystemImage(ImageTask.SYSTEM_IMAGE_TABBAR_ARROW_RIGHT, HtmlPage.getContext());
        
        HtmlPage page = getPage();
        int viewType = ViewRegistry.getInstance().getViewType(this);
        AttrReader attrs = getAttrs();
        
        // The system arrows came from ImageCacheOwner.getInstance(); every image loaded after this
        // point comes from AppContext.imageCache.
        imageCache = AppContext.imageCache;
       

        ViewInfo viewInfo = null;
        // The attribute is read with an empty default; a null lookup result leaves every
        // skin-driven field at its field or constructor value.
        String dn = attrs.getString(203,"");
        
        viewInfo = ViewRegistry.getInstance().findViewInfo(
                viewType,
                page.skin, dn);
        if(null != viewInfo){

            String attrValue = viewInfo.style.getTabStyleType();
            defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
            if (attrValue != null)
            {
                if (attrValue.equalsIgnoreCase("trapezia"))
                    defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
                else if (attrValue.equalsIgnoreCase("rect"))
                    defaultBarType = TabBarType.TABBARTYPE_RECT;
                else if (attrValue.equalsIgnoreCase("slide"))
                    defaultBarType = TabBarType.TABBARTYPE_SLIDE;
                else
                    defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
            }

            String mixTypeAttrValue = viewInfo.style.getTabMixType();
            defaultMixType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
            if (mixTypeAttrValue != null)
            {
                if (mixTypeAttrValue.equalsIgnoreCase("text"))
                    defaultMixType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
                else if (mixTypeAttrValue.equalsIgnoreCase("mixh"))
                    defaultMixType = TabBarType.TABBARTYPE_MIXTYPE_H;
                else if (mixTypeAttrValue.equalsIgnoreCase("mixv"))
                    defaultMixType = TabBarType.TABBARTYPE_MIXTYPE_V;
                else
                    defaultMixType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
            }
            
            String tabCountAttrValue = viewInfo.style.getTabCount();
            defaultTabCount = 3;
            if (tabCountAttrValue != null)
            {
                // 3 is passed as the parse fallback, matching the value used when the skin gives
                // no count.
                defaultTabCount = GaeaUtils.parseInt(tabCountAttrValue, 3);
            }
           
            // Only indexes are stored here; the actual colors are resolved on the first draw
            // through the element style.
            backgroundColorIndex = viewInfo.style.getBackgroundColor(0, true);
            
            normalBgColorIndex = viewInfo.style.getTabBgColor(0);
            
            // Passing normalBgColorIndex as the default makes the click fill fall back to the
            // normal fill; pressedTextColorIndex below does the same for text.
            clickedBgColorIndex = viewInfo.style.getTabClickBgColor(normalBgColorIndex);
            selectedBgColorIndex = viewInfo.style.getTabSelectedBgColor(0);
            
            borderColorIndex = viewInfo.style.getBorderColor(0, true);
            dividerColorIndex = viewInfo.style.getTabLineColor(0);

            // The size indexes pass their current dip(24) value as the skin default.
            iconWidthIndex = viewInfo.style.getIconWidth(iconWidthIndex, 0);
            iconHeightIndex = viewInfo.style.getIconHeight(iconHeightIndex, 0);
            normalTextColorIndex = viewInfo.style.getColor(0, true);
            pressedTextColorIndex = viewInfo.style.getTabClickColor(normalTextColorIndex);
            selectedTextColorIndex = viewInfo.style.getTabSelectedColor(0);
            
            String bgImage;
            bgImage = viewInfo.style.getBackgroundImage("");
            // The same background string is parsed into both holders; the drawable is loaded from
            // backgroundImage's path, or defaultImage's when that is empty, and the first draw
            // repeats this with the element style.
            if (backgroundImage == null)
            {
                backgroundImage = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, backgroundImage, this, null);

            
            if (defaultImage == null)
            {
                defaultImage = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, defaultImage, this, null);
            
            if (backgroundImage.path != null && backgroundImage.path.length() > 0)
            {
                backgroundImage.drawable = imageCache.getImage(
                        backgroundImage.path,
                        HtmlPage.getContext());
            }
            else if (defaultImage.path != null && defaultImage.path.length() > 0)
            {
                backgroundImage.drawable = imageCache.getImage(
                        defaultImage.path,
                        HtmlPage.getContext());
            }
            
            
            // Tab overlay images are loaded only when their parsed path is non-empty; without a
            // drawable the draw routines skip that overlay.
            bgImage = viewInfo.style.getTabBgImage();
            if (unselectedImage == null)
            {
                unselectedImage = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, unselectedImage, this, null);
            if (unselectedImage.path != null && unselectedImage.path.length() > 0)
            {
                unselectedImage.drawable = imageCache.getImage(
                        unselectedImage.path,
                        HtmlPage.getContext());
            }
            
            bgImage = viewInfo.style.getTabSelectedBgImage();
            if (selectedImage == null)
            {
                selectedImage = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, selectedImage, this, null);
            if (selectedImage.path != null && selectedImage.path.length() > 0)
            {
                selectedImage.drawable = imageCache.getImage(
                        selectedImage.path,
                        HtmlPage.getContext());
            }
            
            // The custom path goes through resolvePath before the cache lookup, and the system
            // arrow stays when the cache returns null.
            String leftImage = resolvePath(viewInfo.style.getLeftArrowImage());
            customLeftArrow = imageCache.getImage(leftImage, HtmlPage.getContext());
            if (customLeftArrow != null)
            {
                leftArrowIcon = customLeftArrow;
            }

            String rightImage = resolvePath(viewInfo.style.getRightArrowImage());
            customRightArrow = imageCache.getImage(rightImage, HtmlPage.getContext());
            if (customRightArrow != null)
            {
                rightArrowIcon = customRightArrow;
            }
            
        }
    }
   
    /**
     * Scrolls so that tab index sits in a middle slot, then clamps the offset so no gap shows at
     * either end; nothing happens unless there are more tabs than tabCount. It reads tab.bounds,
     * so it relies on layoutTabs having run, an index outside the list throws from ArrayList.get,
     * and it invalidates only when refresh is false.
     */
    private void scrollToTab(int index, boolean refresh)
    {
        if (tabs.size() > tabCount)
        {
            TabItem tab = (TabItem) tabs.get(index);
            Rect tr = new Rect(tab.bounds);
            tr.x += scrollOffset;
            final int width = frameRect.width;
            // Even count: align the tab with the slot just left of centre, then for tabs away from
            // the ends, or the second tab of a two-slot bar, shift further so the tab's middle
            // meets the view's middle. Example: width 360, tabCount 2, 180-wide tabs, index 1 at x
            // 180: offset -180, the tab's left is 0 < 180, so offset += 180 - 0 - 90, giving -90
            // and a tab spanning 90 to 270.
            if ((tabCount % 2) == 0)
            {
                scrollOffset = ((TabItem) tabs.get(tabCount / 2 -1)).bounds.x - tab.bounds.x;
                if ((index >= 2 && index <= tabs.size()-2) || (index == 1 && tabCount==2))
                {
                    tr.x = tab.bounds.x + scrollOffset;
                    if (tr.x < width/2)
                    {
                        scrollOffset += width/2 - tr.x - tr.width / 2;
                    }
                }
            }
            else
            {
                // Odd count: align the tab with the middle slot, index (tabCount + 1) / 2 - 1.
                // Example: tabCount 3 with 120-wide tabs and index 4 at x 480 gives 120 - 480 =
                // -360.
                scrollOffset = ((TabItem) tabs.get((tabCount + 1) / 2 - 1)).bounds.x - tab.bounds.x;
            }
            // A positive offset would open a gap before the first tab.
            if (scrollOffset > 0)
            {
                scrollOffset = 0;
            }

            TabItem lastTab = (TabItem) tabs.get(tabs.size() - 1);
            tr.set(lastTab.bounds);
            // Continuing the odd example with five tabs and no margin: 360 - 0 - 600 = -240, so
            // -360 is raised to -240 and the last tab ends on the right edge.
            int minOffset = width - tabMargin - (tr.x + tr.width);
            if (scrollOffset < minOffset)
            {
                scrollOffset = minOffset;
            }

            // A programmatic scroll cancels any pending recentring state, so drawArrows works
            // again.
            moveState = MoveState.NoMove;
            
            if (!refresh){
                invalidate();
            }
        }
    }
    
    /**
     * Computes each tab's bounds in bar coordinates before scrolling, plus icon and text rects
     * relative to the tab, for the current barType and mixType. The usable width is split by
     * tabCount: every tab but the last gets the rounded-down share, and the last gets what
     * tabCount slots leave over. Heights come from viewHeight and textHeight, so measure has to
     * have run.
     */
    private void layoutTabs(CanvasWrapper canvas, Rect r)
    {
        int width;
        int x = 0;
        int y = 0;
        int textW = 0; 
        int iconAndTextW;
        
        if (this.barType == TabBarType.TABBARTYPE_TRAPEZIA)
        {
            //为了让图标和文字能够有足够的距离
            tabMargin = smallPadding;
            // Example where dip(4) is 4 pixels: width 360 and tabCount 3 give (360 - 16) / 3 =
            // 114, and the last tab gets 360 - 228 - 16 = 116, absorbing the rounding.
            width = (r.width - ((tabCount + 1) * smallPadding)) / (tabCount);

            int w = r.width - width * (tabCount-1) - (tabCount + 1) * smallPadding;
            // Trapezia tabs start dip(4) from the top while keeping the full viewHeight.
            int h = GaeaUtils.dip(4);

            x = smallPadding;
            y = h;

            for (int i = 0; i < tabs.size(); i++)
            {
                
                TabItem tab = (TabItem) tabs.get(i);
                tab.bounds.x = x;
                tab.bounds.y = y;
                // The remainder width goes to the last tab in the list, also when there are more
                // tabs than tabCount.
                if (i == tabs.size() - 1)
                {
                    tab.bounds.width = w;
                }
                else
                {
                    tab.bounds.width = width;
                }
                tab.bounds.height = viewHeight;

                // Text only: the icon rect is emptied, the text box is the tab inset by
                // smallPadding and centred vertically, and text narrower than the box shrinks it
                // to the text width centred inside. Example: a 114-wide tab gives a 106-wide box
                // at x 4, and 40 pixels of text move it to x 4 + 33 = 37.
                if (mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT)
                {
                    tab.iconRect = new Rect(0, 0, 0, 0);
                    tab.textRect.width = tab.bounds.width - 2 * smallPadding;
                    tab.textRect.height = textHeight;
                    tab.textRect.x = smallPadding;
                    tab.textRect.y = (tab.bounds.height - tab.textRect.height) / 2;
                    
                    textW = canvas.measureTextWidth(textFont, tab.text);

                    if (textW < tab.textRect.width)
                    {
                        Rect rr = new Rect(0,0,textW,textHeight);
                        rr.x = tab.textRect.x
                                + (tab.textRect.width - rr.width) / 2;
                        rr.y = tab.textRect.y
                                + (tab.textRect.height - rr.height) / 2;
                        tab.textRect.set(rr);
                    }
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_H)
                {
                    // Icon left of text: when icon, gap and text fit the inner width the pair is
                    // centred, e.g. inner 106, icon 24 and text 40 give 68, so the icon sits at 19
                    // and the text at 19 + 24 + 4 = 47.
                    textW = canvas.measureTextWidth(textFont, tab.text);
                    iconAndTextW = iconWidth + smallPadding + textW;
                    int innerW = tab.bounds.width - 2 * smallPadding;
                    if (iconAndTextW < innerW)
                    {
                        tab.iconRect.width = this.iconWidth;
                        tab.iconRect.height = this.iconHeight;
                        tab.iconRect.x = (innerW - iconAndTextW) / 2;
                        tab.iconRect.y = (tab.bounds.height - tab.iconRect.height) / 2;

                        tab.textRect.x = tab.iconRect.x + tab.iconRect.width + smallPadding;
                        tab.textRect.y = (tab.bounds.height - textHeight) / 2;

                        tab.textRect.width = textW;
                        tab.textRect.height = textHeight;
                    }
                    else
                    {
                        tab.iconRect.width = this.iconWidth;
                        tab.iconRect.height = this.iconHeight;
                        // When the pair does not fit, the trapezia style puts the icon at x 0 and
                        // gives the text what is left of the inner width, so the text rect is
                        // narrower than the text.
                        tab.iconRect.x =0;
                        tab.iconRect.y = (tab.bounds.height - tab.iconRect.height) / 2;

                        tab.textRect.x = tab.iconRect.x + tab.iconRect.width + smallPadding;
                        tab.textRect.y = (tab.bounds.height - textHeight) / 2;

                        tab.textRect.width = innerW - tab.textRect.x;
                        tab.textRect.height = textHeight;
                    }
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_V)
                {
                    // Icon above text: the icon is centred horizontally at smallPadding from the
                    // top and the text sits below it across the full inner width.
                    int innerW = tab.bounds.width - 2 * smallPadding;

                    tab.iconRect.width = this.iconWidth;
                    tab.iconRect.height = this.iconHeight;
                    
                    // Example: inner width 106 and a 24-pixel icon put the icon at 4 + 41 = 45.
                    tab.iconRect.x = smallPadding + (innerW - tab.iconRect.width) / 2;
                    tab.iconRect.y = smallPadding;

                    tab.textRect.x = smallPadding;
                    tab.textRect.y = tab.iconRect.y + tab.iconRect.height + smallPadding;
                    tab.textRect.width = innerW;
                    tab.textRect.height = textHeight;
                }
                // Trapezia tabs are separated by a smallPadding gap; the slide and rect styles
                // place tabs edge to edge.
                x += tab.bounds.width + smallPadding;
            }
        }
        else
        if (this.barType == TabBarType.TABBARTYPE_SLIDE)
        {
            // Slide tabs use the full width with no margin; the last tab again takes the
            // remainder, e.g. 361 / 3 gives widths 120, 120 and 121.
            tabMargin = 0;
            width = r.width / this.tabCount;
            int w = r.width - width * (tabCount-1);
            
            x = 0;
            y = 0;

            for (int i = 0; i < tabs.size(); i++)
            {
                TabItem tab = (TabItem) tabs.get(i);
                tab.bounds.x = x;
                tab.bounds.y = y;
                if (i == tabs.size() - 1)
                {
                    tab.bounds.width = w;
                }
                else
                {
                    tab.bounds.width = width;
                }
                tab.bounds.height = viewHeight;

                if (mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT)
                {
                    tab.iconRect = new Rect(0, 0, 0, 0);
                    tab.textRect.width = tab.bounds.width- 2 * smallPadding;
                    tab.textRect.height = textHeight;
                    tab.textRect.x = smallPadding;
                    tab.textRect.y = (tab.bounds.height - tab.textRect.height) / 2;
                    
                    textW = canvas.measureTextWidth(textFont, tab.text);

                    if (textW < tab.textRect.width)
                    {
                        Rect rr = new Rect(0,0,textW,textHeight);
                        rr.x = tab.textRect.x
                                + (tab.textRect.width - rr.width) / 2;
                        rr.y = tab.textRect.y
                                + (tab.textRect.height - rr.height) / 2;
                        tab.textRect.set(rr);
                       
                    }
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_H)
                {
                    textW = canvas.measureTextWidth(textFont, tab.text);
                    iconAndTextW = iconWidth + smallPadding + textW;
                    int innerW = tab.bounds.width - 2 * smallPadding;
                    
                    if (iconAndTextW < innerW)
                    {
                        tab.iconRect.width = this.iconWidth;
                        tab.iconRect.height = this.iconHeight;
                        tab.iconRect.x = (innerW - iconAndTextW) / 2;
                        tab.iconRect.y = (tab.bounds.height - tab.iconRect.height) / 2;

                        tab.textRect.x = tab.iconRect.x + tab.iconRect.width + smallPadding;
                        tab.textRect.y = (tab.bounds.height - textHeight) / 2;
                        tab.textRect.width = textW;
                        tab.textRect.height = textHeight;
                    }
                    else
                    {
                        // When the pair does not fit, the icon is inset by smallPadding and the
                        // text runs up to smallPadding before the tab's right edge.
                        tab.iconRect.width = this.iconWidth;
                        tab.iconRect.height = this.iconHeight;
                        tab.iconRect.x =smallPadding;
                        tab.iconRect.y = (tab.bounds.height - tab.iconRect.height) / 2;

                        tab.textRect.x = tab.iconRect.x + tab.iconRect.width + smallPadding;
                        tab.textRect.y = (tab.bounds.height - textHeight) / 2;

                        tab.textRect.width = tab.bounds.width- tab.textRect.x - smallPadding;
                        tab.textRect.height = textHeight;
                    }
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_V)
                {
                 
                    int innerW = tab.bounds.width - 2 * smallPadding;

                    tab.iconRect.width = this.iconWidth;
                    tab.iconRect.height = this.iconHeight;
                    
                    tab.iconRect.x = smallPadding + (innerW - tab.iconRect.width) / 2;
                    tab.iconRect.y = smallPadding;

                    tab.textRect.x = smallPadding;
                    tab.textRect.y = tab.iconRect.y + tab.iconRect.height + smallPadding;
                    tab.textRect.width = innerW;
                    tab.textRect.height = textHeight;
                }
                x += tab.bounds.width;
            }
        }
        else
        if (this.barType == TabBarType.TABBARTYPE_RECT)
        {
            // Rect tabs leave dip(8) at each side; with width 360 and dip(8) of 8 pixels, (360 -
            // 16) / 3 = 114, the last tab gets 116, and the first starts at x 8.
            tabMargin = GaeaUtils.dip(8);
            width = (r.width - tabMargin*2) / this.tabCount;
            int w = r.width - tabMargin*2 - width * (tabCount-1);

            x = GaeaUtils.dip(8);
            y = 0;

            for (int i = 0; i < tabs.size(); i++)
            {
                TabItem tab = (TabItem) tabs.get(i);
                tab.bounds.x = x;
                tab.bounds.y = y;
                if (i == tabs.size() - 1)
                {
                    tab.bounds.width = w;
                }
                else
                {
                    tab.bounds.width = width;
                }
                tab.bounds.height = viewHeight;

                if (mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT)
                {
                    tab.bounds.y = 0;
                    tab.iconRect = new Rect(0, 0, 0, 0);
                    tab.textRect.width = tab.bounds.width- 2 * smallPadding;
                    tab.textRect.height = textHeight;
                    tab.textRect.x = smallPadding;
                    tab.textRect.y = (tab.bounds.height - tab.textRect.height) / 2;
                    
                    textW = canvas.measureTextWidth(textFont, tab.text);

                    if (textW < tab.textRect.width)
                    {
                        Rect rr = new Rect(0,0,textW,textHeight);
                        rr.x = tab.textRect.x
                                + (tab.textRect.width - rr.width) / 2;
                        rr.y = tab.textRect.y
                                + (tab.textRect.height - rr.height) / 2;
                        tab.textRect.set(rr);
                    }
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_H)
                {
                    textW = canvas.measureTextWidth(textFont, tab.text);
                    iconAndTextW = iconWidth + smallPadding + textW;
                    int innerW = tab.bounds.width - 2 * smallPadding;
                    
                    if (iconAndTextW < innerW)
                    {
                        tab.iconRect.width = this.iconWidth;
                        tab.iconRect.height = this.iconHeight;
                        tab.iconRect.x = (innerW - iconAndTextW) / 2;
                        tab.iconRect.y = (tab.bounds.height - tab.iconRect.height) / 2;

                        tab.textRect.x = tab.iconRect.x + tab.iconRect.width + smallPadding;
                        tab.textRect.y = (tab.bounds.height - textHeight) / 2;

                        tab.textRect.width = textW;
                        tab.textRect.height = textHeight;
                    }
                    else
                    {
                        tab.iconRect.width = this.iconWidth;
                        tab.iconRect.height = this.iconHeight;
                        tab.iconRect.x = smallPadding;
                        tab.iconRect.y = (tab.bounds.height - tab.iconRect.height) / 2;

                        tab.textRect.x = tab.iconRect.x + tab.iconRect.width + smallPadding;
                        tab.textRect.y = (tab.bounds.height - textHeight) / 2;

                        tab.textRect.width = tab.bounds.width- tab.textRect.x - smallPadding;
                        tab.textRect.height = textHeight;
                    }
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_V)
                {
                    int innerW = tab.bounds.width - 2 * smallPadding;
                    tab.iconRect.width = this.iconWidth;
                    tab.iconRect.height = this.iconHeight;
                    
                    tab.iconRect.x = smallPadding + (innerW - tab.iconRect.width) / 2;
                    tab.iconRect.y = smallPadding;

                    tab.textRect.x = smallPadding;
                    tab.textRect.y = tab.iconRect.y + tab.iconRect.height + smallPadding;
                    tab.textRect.width = innerW;
                    tab.textRect.height = textHeight;
                }
                x += tab.bounds.width;
            }
        }
    }
    
    /**
     * Paints tabs as folders with rounded top corners in two passes: the non-selected tabs, then
     * the baseline in dividerColor, then the selected tab, so the selected tab lies over its
     * neighbours and the baseline. A tab is skipped when its scrolled rect misses the part of r
     * inside the clip; its icon and text follow the clicked, then selected, then normal state.
     */
    private void drawTrapezia(CanvasWrapper canvas,Rect r)
    {
        int arc = GaeaUtils.dip(4);
        int tempColor;

        // n is the part of r inside the current clip; every visibility test in this pass checks
        // against it.
        Rect n = Rect.intersect(canvas.getClip(), r);

        //绘制未选中页签背景
        for (int i = 0; i < tabs.size(); i++)
        {
            if (i != selectedIndex)
            {
                TabItem tab = (TabItem) tabs.get(i);
                
                Rect htmlRect = new Rect(tab.bounds);
                htmlRect.x += scrollOffset;
                htmlRect.x += r.x;
                htmlRect.y += r.y;
                Rect visible = Rect.intersect(n, htmlRect);
                if (visible.width> 0 && visible.height > 0)
                {
                    if (i == this.clickedIndex)
                    {
                        // The stroked outline is dip(4) taller than the filled top-cornered rect,
                        // so its lower edge and bottom corners lie below the fill; the 1-pixel
                        // inset on each side keeps the stroke inside the tab's width.
                        canvas.drawRoundRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height + GaeaUtils.dip(4)),borderColor,arc*2,1,Paint.Style.STROKE);
                        canvas.drawCornerRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height),arc*2,1, clickedBgColor, CanvasWrapper.CORNER_TOP,Paint.Style.FILL);
                    }
                    else
                    {
                        canvas.drawRoundRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height + GaeaUtils.dip(4)),borderColor,arc*2,1,Paint.Style.STROKE);
                        canvas.drawCornerRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height),arc*2,1, normalBgColor, CanvasWrapper.CORNER_TOP,Paint.Style.FILL);
                    }

                    // The overlay image covers the whole tab rect on top of the fill.
                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }

                    // The icon rect is relative to the tab, so it is moved to the tab's painted
                    // position and drawn only when part of it lies within n.
                    Rect iconRect = new Rect(tab.iconRect);
                    iconRect.x += htmlRect.x;
                    iconRect.y += htmlRect.y;
                    Rect iconVisible = Rect.intersect(n, iconRect);
                    if (iconVisible.width > 0 && iconVisible.height > 0)
                    {
                        // 绘制点中后的图标
                        if (i == this.clickedIndex)
                        {
                            if (tab.clickIcon != null
                                    && tab.clickIcon.drawable != null)
                            {
                                canvas.drawImage(tab.clickIcon.drawable, canvas.getCanvas(), iconRect, this);
                            }
                        } 
                        //选中位置的图标
                        else if (i == selectedIndex)
                        {
                            if (tab.currentIcon != null
                                    && tab.currentIcon.drawable != null)
                            {
                                canvas.drawImage(tab.currentIcon.drawable, canvas.getCanvas(), iconRect, this);
                            }
                        } 
                        //绘制正常图标
                        else
                        {
                            if (tab.icon != null
                                    && tab.icon.drawable != null)
                            {
                                canvas.drawImage(tab.icon.drawable, canvas.getCanvas(), iconRect, this);
                            }
                        }
                    }

                    //绘制文字
                    Rect textRect = new Rect(tab.textRect);
                    // The text rect is relative to the tab like the icon rect; text is drawn
                    // whenever the tab body is visible.
                    textRect.x += htmlRect.x;
                    textRect.y += htmlRect.y;

                    // 绘制点中后文字
                    if (i == this.clickedIndex)
                    {
                        tempColor = pressedTextColor;
                        canvas.drawText(tab.text, tempColor, textRect, 50, 50, textFont, -1);
                    }
                    // 绘制选中文字
                    else if (i == selectedIndex)
                    {
                        tempColor = selectedTextColor;
                        canvas.drawText(tab.text, tempColor, textRect, 50, 50, textFont, -1);
                    }
                    // 正常文字
                    else
                    {
                        tempColor = normalTextColor;
                        canvas.drawText(tab.text, tempColor, textRect, 50, 50, textFont, -1);
                    }
                }
            }
        }

        // Baseline across the whole bar, drawn after the unselected tabs and before the selected
        // tab.
        canvas.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1, dividerColor, 1.0F);

        //绘制选中页签背景
        for (int i = 0; i < tabs.size(); i++)
        { 
            // Second pass handles only the selected tab, so its outline in dividerColor is painted
            // last.
            if (i == selectedIndex)
            {
                TabItem tab = (TabItem) tabs.get(i);
                
                Rect htmlRect = new Rect(tab.bounds);
                htmlRect.x += scrollOffset;
                htmlRect.x += r.x;
                htmlRect.y += r.y;
                Rect visible = Rect.intersect(n, htmlRect);
                if (visible.width > 0 && visible.height > 0)
                {
                    if (i == this.clickedIndex)
                    {
                        canvas.drawRoundRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height + GaeaUtils.dip(4)),dividerColor,arc*2,1,Paint.Style.STROKE);
                        canvas.drawCornerRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height),arc*2,1, clickedBgColor, CanvasWrapper.CORNER_TOP,Paint.Style.FILL);
                    }
                    else
                    {
                        canvas.drawRoundRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height + GaeaUtils.dip(4)),dividerColor, arc*2,1, Paint.Style.STROKE);
                        canvas.drawCornerRect(new Rect(htmlRect.x + 1,htmlRect.y + 1,htmlRect.width - 2,htmlRect.height),arc*2,1, selectedBgColor, CanvasWrapper.CORNER_TOP,Paint.Style.FILL);
                    }

                    if (selectedImage != null && selectedImage.drawable != null)
                    {
                        canvas.drawImage(selectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                    //最下面的选中背景线
                    canvas.drawLine(htmlRect.x, htmlRect.y+htmlRect.height, htmlRect.x +htmlRect.width , htmlRect.y + htmlRect.height, selectedBgColor, 1.0F);

                    Rect iconRect = new Rect(tab.iconRect);
                    iconRect.x += htmlRect.x;
                    iconRect.y += htmlRect.y;
                    Rect iconVisible = Rect.intersect(n, iconRect);
                    if (iconVisible.width > 0 && iconVisible.height > 0)
                    {
                        // 绘制点中后的图标
                        if (i == this.clickedIndex)
                        {
                            if (tab.clickIcon != null
                                    && tab.clickIcon.drawable != null)
                            {
                                canvas.drawImage(tab.clickIcon.drawable, canvas.getCanvas(), iconRect, this);
                            }
                        }

                        // 绘制选中图标
                        else if (i == selectedIndex)
                        {
                            if (tab.currentIcon != null
                                    && tab.currentIcon.drawable != null)
                            {
                                canvas.drawImage(tab.currentIcon.drawable, canvas.getCanvas(), iconRect, this);
                            }
                        }

                        // 绘制正常图标
                        else
                        {
                            if (tab.icon != null
                                    && tab.icon.drawable != null)
                            {
                                canvas.drawImage(tab.icon.drawable, canvas.getCanvas(), iconRect, this);
                            }
                        }
                    }

                    //绘制文字
                    Rect textRect = new Rect(tab.textRect);
                    textRect.x += htmlRect.x;
                    textRect.y += htmlRect.y;

                    // 绘制点中后文字颜色
                    if (i == this.clickedIndex)
                    {
                        tempColor = pressedTextColor;
                        canvas.drawText(tab.text, tempColor, textRect, 50, 50, textFont, -1);
                    }
                    // 绘制选中后文字颜色
                    else if (i == selectedIndex)
                    {
                        tempColor = selectedTextColor;
                        canvas.drawText(tab.text, tempColor, textRect, 50, 50, textFont, -1);
                    }
                    // 绘制正常时文字颜色
                    else
                    {
                        tempColor = normalTextColor;
                        canvas.drawText(tab.text, tempColor, textRect, 50, 50, textFont, -1);
                    }
                    
                }
            }
        }

    }

    /**
     * Paints a segmented control: the first tab rounds its left corners, the last its right
     * corners, and middle tabs are square. For each visible tab the fill is the clicked, selected
     * or normal color in that priority, followed by the overlay image, the icon and the text.
     */
    private void drawRect(CanvasWrapper canvas, Rect r)
    {
        int arc = GaeaUtils.dip(4);
        Rect n = Rect.intersect(canvas.getClip(),r);
        int color;
        int textColor;
        for (int i = 0; i < tabs.size(); i++)
        {
            TabItem tab = (TabItem) tabs.get(i);
            Rect htmlRect = new Rect(tab.bounds);
            htmlRect.x += scrollOffset;
            htmlRect.x += r.x;
            htmlRect.y += r.y;
            
            Rect visible = Rect.intersect(n,htmlRect);
            if (visible.width == 0 || visible.height == 0)
                continue;

            if (i == 0)
            {
                // End tabs first fill a rect one pixel larger on every side in dividerColor and
                // then the tab fill over it, leaving a 1-pixel border in dividerColor.
                if (i == this.clickedIndex)
                {
                    canvas.drawCornerRect(new Rect(htmlRect.x-1,htmlRect.y-1,htmlRect.width+2,htmlRect.height + 2),arc*2,1,dividerColor,CanvasWrapper.CORNER_LEFT,Paint.Style.FILL);
                    canvas.drawCornerRect(htmlRect,arc*2,1, clickedBgColor, CanvasWrapper.CORNER_LEFT,Paint.Style.FILL);
                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else if (i == selectedIndex)
                {
                    canvas.drawCornerRect(new Rect(htmlRect.x-1,htmlRect.y-1,htmlRect.width+2,htmlRect.height + 2),arc*2,1,dividerColor,CanvasWrapper.CORNER_LEFT,Paint.Style.FILL);
                    canvas.drawCornerRect(htmlRect,arc*2,1, selectedBgColor, CanvasWrapper.CORNER_LEFT,Paint.Style.FILL);

                    if (selectedImage != null && selectedImage.drawable != null)
                    {
                        canvas.drawImage(selectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else
                {
                    canvas.drawCornerRect(new Rect(htmlRect.x-1,htmlRect.y-1,htmlRect.width+2,htmlRect.height + 2),arc*2,1,dividerColor,CanvasWrapper.CORNER_LEFT,Paint.Style.FILL);
                    canvas.drawCornerRect(htmlRect,arc*2,1, normalBgColor, CanvasWrapper.CORNER_LEFT,Paint.Style.FILL);
                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
            }
            else if (i == tabs.size() - 1)
            {
                if (i == this.clickedIndex)
                {
                    canvas.drawCornerRect(new Rect(htmlRect.x-1,htmlRect.y-1,htmlRect.width+1,htmlRect.height + 2),arc*2,1,dividerColor,CanvasWrapper.CORNER_RIGHT,Paint.Style.FILL);
                    canvas.drawCornerRect(htmlRect,arc*2,1,clickedBgColor, CanvasWrapper.CORNER_RIGHT,Paint.Style.FILL);
                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else if (i == selectedIndex)
                {
                    canvas.drawCornerRect(new Rect(htmlRect.x-1,htmlRect.y-1,htmlRect.width+2,htmlRect.height + 2),arc*2,1,dividerColor,CanvasWrapper.CORNER_RIGHT,Paint.Style.FILL);
                    canvas.drawCornerRect(htmlRect,arc*2,1, selectedBgColor, CanvasWrapper.CORNER_RIGHT,Paint.Style.FILL);

                    if (selectedImage != null && selectedImage.drawable != null)
                    {
                        canvas.drawImage(selectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else
                {
                    canvas.drawCornerRect(new Rect(htmlRect.x-1,htmlRect.y-1,htmlRect.width+2,htmlRect.height + 2),arc*2,1,dividerColor,CanvasWrapper.CORNER_RIGHT,Paint.Style.FILL);
                    color = normalBgColor;
                    canvas.drawCornerRect(htmlRect,arc*2,1,color, CanvasWrapper.CORNER_RIGHT,Paint.Style.FILL);
                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }

                // A vertical line at the last tab's left edge separates it from its neighbour.
                canvas.drawLine(htmlRect.x, htmlRect.y, htmlRect.x, htmlRect.y + htmlRect.height-1, dividerColor, 1.0F);
            }
            else
            {
                if (i == this.clickedIndex)
                {
                    color = clickedBgColor;
                    canvas.fillRect(htmlRect, color,1,1.0, Paint.Style.FILL);
                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else if (i == selectedIndex)
                {
                    color = selectedBgColor;
                    canvas.fillRect(htmlRect,color, 1,1.0,Paint.Style.FILL);
                    if (selectedImage != null && selectedImage.drawable != null)
                    {
                        canvas.drawImage(selectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else
                {
                    color = normalBgColor;
                    canvas.fillRect(htmlRect, color,1,1.0, Paint.Style.FILL);

                    if (unselectedImage != null && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                // Middle tabs get top, bottom and left lines in dividerColor; the right side is
                // covered by the left line of the tab that follows.
                canvas.drawLine(htmlRect.x, htmlRect.y+1,htmlRect.x + htmlRect.width, htmlRect.y+1, dividerColor,1.0f);
                canvas.drawLine(htmlRect.x, htmlRect.y+htmlRect.height-1, htmlRect.x + htmlRect.width, htmlRect.y + htmlRect.height-1, dividerColor,1.0f);
                canvas.drawLine(htmlRect.x, htmlRect.y, htmlRect.x,htmlRect.y + htmlRect.height-1, dividerColor,1.0f);
            }

            // Icon and text follow the same clicked, selected, normal priority as the fill and are
            // placed relative to the scrolled tab rect.
            Rect iconRect = new Rect(tab.iconRect);
            iconRect.x += htmlRect.x;
            iconRect.y += htmlRect.y;
            
            Rect iconVisible = Rect.intersect(n, iconRect);
            if (iconVisible.width > 0 && iconVisible.height > 0)
            {
                if (i == this.clickedIndex)
                {
                    if (tab.clickIcon != null
                            && tab.clickIcon.drawable != null)
                    {
                        canvas.drawImage(tab.clickIcon.drawable, canvas.getCanvas(), iconRect, this);
                    }
                }
                else if (i == selectedIndex)
                {
                    if (tab.currentIcon != null
                            && tab.currentIcon.drawable != null)
                    {
                        canvas.drawImage(tab.currentIcon.drawable, canvas.getCanvas(), iconRect, this);
                    }
                }
                else
                {
                    if (tab.icon != null
                            && tab.icon.drawable != null)
                    {
                        canvas.drawImage(tab.icon.drawable, canvas.getCanvas(), iconRect, this);
                    }
                }
            }

            Rect textRect = new Rect(tab.textRect);
            textRect.x += htmlRect.x;
            textRect.y += htmlRect.y;
            
            if (i == this.clickedIndex)
            {
                textColor = pressedTextColor;
                canvas.drawText(tab.text, textColor, textRect, 50, 50, textFont, -1);
            }
            else if (i == selectedIndex)
            {
                textColor = selectedTextColor;
                canvas.drawText(tab.text, textColor, textRect, 50, 50, textFont, -1);
            }
            else
            {
                textColor = normalTextColor;
                canvas.drawText(tab.text, textColor, textRect, 50, 50, textFont, -1);
            }
        }
    }

    /**
     * Paints flat tabs: each visible tab is filled with its state color, covered by the selected
     * or unselected overlay image, then its icon and text, then a dip(2) strip along its bottom
     * edge. The strip is dividerColor under the selected tab and borderColor under the others, and
     * a zero color draws no strip.
     */
    private void drawSlide(CanvasWrapper canvas, Rect r)
    {
        int color;
        int textColor;
        Rect n = Rect.intersect(canvas.getClip(),r);
        int lineWidth = GaeaUtils.dip(2);
        for (int i = 0; i < tabs.size(); i++)
        {
            
            // The fill follows the clicked, selected, normal priority, while the overlay image
            // below only separates selected from not selected.
            if (i == this.clickedIndex)
            {
                color = clickedBgColor;
            }
            else  if (i == selectedIndex)
            {
                color = selectedBgColor;
            }
            else
            {
                color = normalBgColor;
            }
            TabItem tab = (TabItem) tabs.get(i);
            Rect htmlRect = new Rect(tab.bounds);
            htmlRect.x += scrollOffset;
            htmlRect.x += r.x;
            htmlRect.y += r.y;
            
            Rect visible = Rect.intersect(n,htmlRect);
            if (visible.width > 0 && visible.height > 0)
            {
                // A round rect with zero radius fills the tab as a plain rectangle.
                canvas.drawRoundRect(htmlRect, color,0,0,Paint.Style.FILL);

                if (i == selectedIndex)
                {
                    if (selectedImage != null && selectedImage.drawable != null)
                    {
                        canvas.drawImage(selectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }
                else
                {
                    if (unselectedImage != null
                            && unselectedImage.drawable != null)
                    {
                        canvas.drawImage(unselectedImage.drawable, canvas.getCanvas(), htmlRect, this);
                    }
                }

                Rect iconRect = new Rect(tab.iconRect);
                iconRect.x += htmlRect.x;
                iconRect.y += htmlRect.y;
                Rect iconVisible = Rect.intersect(n, iconRect);
                if (iconVisible.width > 0 && iconVisible.height > 0)
                {
                    if (i == this.clickedIndex)
                    {
                        if (tab.clickIcon != null
                                && tab.clickIcon.drawable != null)
                        {
                            canvas.drawImage(tab.clickIcon.drawable, canvas.getCanvas(), iconRect, this);
                        }
                    }
                    else if (i == selectedIndex)
                    {
                        if (tab.currentIcon != null
                                && tab.currentIcon.drawable != null)
                        {
                            canvas.drawImage(tab.currentIcon.drawable, canvas.getCanvas(), iconRect, this);
                        }
                    }
                    else
                    {
                        if (tab.icon != null
                                && tab.icon.drawable != null)
                        {
                            canvas.drawImage(tab.icon.drawable, canvas.getCanvas(), iconRect, this);
                        }
                    }
                }

                Rect textRect = new Rect(tab.textRect);
                textRect.x += htmlRect.x;
                textRect.y += htmlRect.y;
                if (i == this.clickedIndex)
                {
                    textColor = pressedTextColor;
                    canvas.drawText(tab.text, textColor, textRect, 50, 50, textFont, -1);
                }
                else if (i == selectedIndex)
                {
                    textColor = selectedTextColor;
                    canvas.drawText(tab.text, textColor, textRect, 50, 50, textFont, -1);
                }
                else
                {
                    textColor = normalTextColor;
                    canvas.drawText(tab.text, textColor, textRect, 50, 50, textFont, -1);
                }

                if (dividerColor != 0)
                {
                    if (i == selectedIndex)
                    {
                        // Example: a 40-pixel tab with dip(2) of 2 pixels gives a strip from y +
                        // 38 to y + 40.
                        Rect rline = new Rect(htmlRect) ;
                        rline.height = lineWidth;
                        rline.y = htmlRect.y + htmlRect.height - rline.height;
                        canvas.drawRoundRect(rline, dividerColor, 0,0,Paint.Style.FILL);
                    }
                }

                if (i != selectedIndex)
                {
                    if (borderColor != 0)
                    {
                            Rect rline = new Rect(htmlRect) ;
                            rline.height = lineWidth;
                            rline.y = htmlRect.y + htmlRect.height - rline.height;
                            canvas.drawRoundRect(rline, borderColor, 0,0,Paint.Style.FILL);
                    }
                }
            }
        }
    }

    /**
     * Decides on release whether to start a fling. A finger that moved more than 10 pixels within
     * 500 ms counts as a flick. After a drag a fling needs the last move within 100 ms of release,
     * more than 3 pixels in the current stroke and a stroke longer than 10 ms; a flick without a
     * drag uses the distance from touchDownPoint. Velocity is pixels per second over the whole
     * press and must reach 100.
     */
    private void onTouchEnd(int x)
    {
        if (isFlinging)
        {
            isFlinging = false;
        }
        else
        {
            long pressDuration = touchUpTime - touchDownTime;
            // Example: 40 pixels in 200 ms marks a flick; the same 40 pixels over 600 ms does not.
            if (Math.abs(x - touchDownPoint.x) > 10 && pressDuration < 500L)
            {
                isMovingHorizontally = true;
            }
            if (isDragged)
            {
                long dragDuration = touchUpTime - dragStartTime;
                int dragDistance = lastDragPoint.x - dragStartPoint.x;
                // 松手前仍在拖动时按拖动速度开始惯性滚动
                if (touchUpTime - lastDragTime <= 100L && Math.abs(dragDistance) > 3 && dragDuration > 10L)
                {
                    // Example: a 150-pixel stroke in a 300 ms press is 500 px/s, and 500 / 15
                    // gives a speed of 33 pixels per step; the sign follows the drag direction.
                    float velocity = (float) (dragDistance * 1000.0) / (touchUpTime - touchDownTime);
                    if (Math.abs(velocity) >= 100.0F)
                    {
                        scrollSpeed = (int) velocity / flingDivisor;
                        isFlinging = true;
                        hasFlingStarted = true;
                        // Sends the handler message at once; after that each draw keeps sending it
                        // while hasFlingStarted holds and the offset is non-zero.
                        postRedraw();
                    }
                }
            }
            else if (isMovingHorizontally)
            {
                // Example: a 60-pixel flick in 200 ms gives 300 px/s and a speed of 20.
                float velocity = (float) ((x - touchDownPoint.x) * 1000.0) / (touchUpTime - touchDownTime);
                if (Math.abs(velocity) >= 100.0F)
                {
                    scrollSpeed = (int) velocity / flingDivisor;
                    isFlinging = true;
                    hasFlingStarted = true;
                    postRedraw();
                }
            }
            // The gesture flags are cleared here so the next touch starts a new drag.
            isPenDown = false;
            isDragged = false;
            dragStarted = false;
            isMovingHorizontally = false;
        }
    }

    /**
     * Draws the tip of every tab with showTip after the tab bodies. The tip's left edge follows
     * the icon in the vertical mix and the text otherwise, is pulled back inside the tab's right
     * edge when it would overflow, then moves to view coordinates with scrollOffset, and sits
     * dip(2) below the tab top but never above r.
     */
    private void drawTips(CanvasWrapper canvas, Rect r)
    {
        for (int i = 0; i < tabs.size(); i++)
        {
            TabItem tab = (TabItem) tabs.get(i);
            if (tab.showTip)
            {
                if (mixType == TabBarType.TABBARTYPE_MIXTYPE_V)
                {
                    // The vertical mix anchors the tip to the icon's right edge, since its text
                    // rect spans the whole inner width.
                    Size s = tab.tip.measure(tipPainter);
                    Rect tipRect = new Rect(0, 0, s.width, s.height);
                    tipRect.x = tab.bounds.x + tab.iconRect.x
                            + tab.iconRect.width;
                    if (tipRect.x + tipRect.width > tab.bounds.x
                            + tab.bounds.width)
                    {
                        tipRect.x = tab.bounds.x + tab.bounds.width - tipRect.width;
                    }
                    tipRect.x += r.x + scrollOffset;

                    tipRect.y = tab.bounds.y + GaeaUtils.dip(2);
                    tipRect.y += r.y;
                    if (tipRect.y < r.y)
                    {
                        tipRect.y = r.y;
                    }

                    tab.tip.draw(canvas, tipRect, tab.tip, tipPainter);
                }
                else if (mixType == TabBarType.TABBARTYPE_MIXTYPE_H)
                {
                    Size s = tab.tip.measure(tipPainter);
                    Rect tipRect = new Rect(0, 0, s.width, s.height);
                    // Example: a tab at x 120 with width 120 and a text rect at 47 of width 40
                    // puts the tip at 207; a 40-wide tip would end at 247 > 240, so it moves to
                    // 200 before r.x and scrollOffset are added.
                    tipRect.x = tab.bounds.x + tab.textRect.x
                            + tab.textRect.width;
                    if (tipRect.x + tipRect.width > tab.bounds.x
                            + tab.bounds.width)
                    {
                        tipRect.x = tab.bounds.x + tab.bounds.width - tipRect.width;
                    }
                    tipRect.x += r.x + scrollOffset;

                    tipRect.y = tab.bounds.y + GaeaUtils.dip(2);
                    tipRect.y += r.y;
                    if (tipRect.y < r.y)
                    {
                        tipRect.y = r.y;
                    }

                    tab.tip.draw(canvas, tipRect, tab.tip, tipPainter);
                }
                else
                {
                    Size s = tab.tip.measure(tipPainter);
                    Rect tipRect = new Rect(0, 0, s.width, s.height);
                    tipRect.x = tab.bounds.x + tab.textRect.x
                            + tab.textRect.width;
                    if (tipRect.x + tipRect.width > tab.bounds.x
                            + tab.bounds.width)
                    {
                        tipRect.x = tab.bounds.x + tab.bounds.width - tipRect.width;
                    }
                    tipRect.x += r.x + scrollOffset;

                    tipRect.y = tab.bounds.y + GaeaUtils.dip(2);
                    tipRect.y += r.y;
                    if (tipRect.y < r.y)
                    {
                        tipRect.y = r.y;
                    }

                    tab.tip.draw(canvas, tipRect, tab.tip, tipPainter);
                }
            }
        }

    }

    /**
     * Returns color unchanged when it is non-zero; for zero it walks up the parent views and
     * returns the first non-zero text color of their styles, and when none has one it parses a
     * fixed fallback color. Draw calls it only for the rect style's normal fill.
     */
    private int resolveDefaultColor(int color)
    {
        int defaultColor = color;
        if (defaultColor == 0)
        {
            BaseView parent = getParentView();
            while (parent != null)
            {
                defaultColor = parent.style.getColor(0, false);

                if (defaultColor != 0)
                {
                    return defaultColor;
                }
                parent = parent.getParentView();
            }

            if (defaultColor == 0)
            {
                defaultColor = ColorUtil.parseColor("#F7F7F7",0,true);
            }
        }
        return defaultColor;
    }
    
    /**
     * Draws arrows hinting at hidden tabs, only when no recentring state is pending and showArrows
     * is on. A tab counts as visible when more than a quarter of its width lies inside rect; the
     * left arrow goes inside the first visible tab unless that is tab 0, and the right arrow
     * inside the last visible tab unless that is the final tab.
     */
    private void drawArrows(CanvasWrapper canvas, Rect rect)
    {

        if (moveState != MoveState.NoMove
                || showArrows == false)
        {
            return;
        }

        // 找到第一个可见的页签, 用于绘制左箭头
        // 找到最后一个可见的页签, 用于绘制右箭头
        TabItem tab = null;
        int firstIndex = -1;
        int lastIndex = -1;

        for (int i = 0; i < tabs.size(); i++)
        {
            tab = (TabItem) tabs.get(i);
            Rect r = new Rect(tab.bounds);
            r.x += scrollOffset;
            r.x += rect.x;
            r.y += rect.y;
            Rect nr = Rect.intersect(
                    rect, r);
            // Example: five 120-pixel tabs, width 360, offset -100: tab 0 shows 20 pixels, not
            // over 30, tabs 1 to 3 qualify and tab 4 is off screen, so first is 1, last is 3 and
            // both arrows appear.
            if (nr.width > (r.width / 4)
                    && nr.height > 0)
            {
                if (firstIndex == -1)
                {
                    firstIndex = i;
                }
                lastIndex = i;
            }
        }

        // 绘制左箭头
        int iconWidth = GaeaUtils.dip(12);
        // Arrows are dip(12) squares placed dip(4) inside the tab's edge and centred vertically;
        // this local iconWidth hides the field of the same name.
        if (firstIndex > 0)
        {
            tab = (TabItem) tabs.get(firstIndex);
            Rect htmlRect = new Rect(tab.bounds);
            htmlRect.x += scrollOffset;
            htmlRect.x += rect.x;
            htmlRect.y += rect.y;

            htmlRect.x += GaeaUtils.dip(4);
            htmlRect.y += (htmlRect.height - iconWidth) / 2;
            htmlRect.width = iconWidth;
            htmlRect.height = iconWidth;

            if (leftArrowIcon != null)
            {
                canvas.drawImage(leftArrowIcon, canvas.getCanvas(), htmlRect, this);
            }
        }
        // 绘制右箭头
        if (lastIndex != -1 && lastIndex != tabs.size() - 1)
        {
            tab = (TabItem) tabs.get(lastIndex);
            Rect htmlRect = new Rect(tab.bounds);
            htmlRect.x += scrollOffset;
            htmlRect.x += rect.x;
            htmlRect.y += rect.y;

            htmlRect.x = htmlRect.x + htmlRect.width
                    - GaeaUtils.dip(4) - iconWidth;
            htmlRect.y += (htmlRect.height - iconWidth) / 2;
            htmlRect.width = iconWidth;
            htmlRect.height = iconWidth;

            if (rightArrowIcon != null)
            {
                canvas.drawImage(rightArrowIcon, canvas.getCanvas(), htmlRect, this);
            }
        }
    }

    /**
     * Serializes the tabs as self-closing tab elements, one per line ending in CR LF. Text
     * attributes are written only when non-empty, icon paths only when the holder exists with a
     * non-empty path, target always, and selected only for the tab at selectedIndex.
     */
    public String toXml()
    {
        TabItem tab;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tabs.size(); i++)
        {
            tab = (TabItem) tabs.get(i);
            sb.append("<tab ");
            if (tab.id != null && tab.id.length() > 0)
            {
                sb.append("id=\"").append(tab.id).append("\" ");
            }
            if (tab.text != null && tab.text.length() > 0)
            {
                sb.append("text=\"").append(tab.text).append("\" ");
            }
            if (tab.href != null && tab.href.length() > 0)
            {
                sb.append("href=\"").append(tab.href).append("\" ");
            }
            if (tab.showTip)
            {
                sb.append("isshowtip=\"").append("true").append("\" ");
            }
            if (tab.tip != null && tab.tip.text != null && tab.tip.text.length() > 0)
            {
                sb.append("tiptext=\"").append(tab.tip.text).append("\" ");
            }
            if (tab.bindPageId != null && tab.bindPageId.length() > 0)
            {
                sb.append("bindpage=\"").append(tab.bindPageId).append("\" ");
            }
            
            if (tab.icon != null && tab.icon.path.length() > 0  )
            {
                sb.append("icon=\"").append(tab.icon.path).append("\" ");
            }
            if (tab.clickIcon != null && tab.clickIcon.path.length() > 0  )
            {
                sb.append("clickicon=\"").append(tab.clickIcon.path).append("\" ");
            }
            if (tab.currentIcon != null && tab.currentIcon.path.length() > 0  )
            {
                sb.append("currenticon=\"").append(tab.currentIcon.path).append("\" ");
            }
            String ts = GaeaUtils.targetToString(tab.target);
            sb.append("target=\"").append(ts).append("\" ");


            if (selectedIndex == i)
            {
                sb.append("selected=\"").append("true").append("\" ");
            }
            sb.append("/>\r\n");
        }
        return sb.toString();
    }

    /**
     * Rebuilds tabs from the element's child nodes, one tab per node, reading each field with an
     * empty default. The first node marked selected wins, otherwise tab 0; click and current icons
     * without a path reuse the normal icon's drawable. Unlike setTabsFromHtml it neither clears
     * layoutDone nor invalidates; init calls it before the first layout.
     */
    public void reloadTabs()
    {
        tabs.clear();
        selectedIndex = -1;
        ImageCacheOwner imageCache = AppContext.imageCache;
        String bgImage;
        
        int cc = childNodes.getCount();
        for (int i = 0; i < cc; i++)
        {
            AttrReader ar = childNodes.getNode(i).getAttrs();
            TabItem tab = new TabItem();
            
            tab.id = ar.getString(228, "");
            tab.text = ar.getString(251, "");
            tab.bindPageId = ar.getString(714, "");
            tab.href = ar.getString(216, "");
            tab.className = ar.getString(200, "");
            
            int targetIndex = GaeaUtils.parseTarget(ar.getString(
                    234, ""));
            tab.target = targetIndex;
            

            bgImage = ar.getString(258, "");
            tab.iconPath = bgImage;
            if (tab.icon == null)
            {
                tab.icon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.icon, this, null);
            if (tab.icon.path != null && tab.icon.path.length() > 0 )
            {
                tab.icon.drawable = imageCache.getImage(
                        tab.icon.path,
                        HtmlPage.getContext());
            }

            bgImage = ar.getString(279, "");
            tab.clickIconPath = bgImage;
            if (tab.clickIcon == null)
            {
                tab.clickIcon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.clickIcon, this, null);
            if (tab.clickIcon.path != null && tab.clickIcon.path.length() > 0 )
            {
                tab.clickIcon.drawable = imageCache.getImage(
                        tab.clickIcon.path, HtmlPage.getContext());
            }
            else
            {
                // A tab that sets only its normal icon shows that same image in the clicked and
                // selected states.
                tab.clickIcon.drawable = tab.icon.drawable;
            }

            bgImage = ar.getString(665, "");
            tab.currentIconPath = bgImage;
            if (tab.currentIcon == null)
            {
                tab.currentIcon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.currentIcon, this, null);
            if (tab.currentIcon.path != null && tab.currentIcon.path.length() > 0 )
            {
                tab.currentIcon.drawable = imageCache.getImage(
                        tab.currentIcon.path, HtmlPage.getContext());
            }
            else
            {
                tab.currentIcon.drawable = tab.icon.drawable;
            }
            
            boolean isSelect = ar.getBoolean(232, false);
            // Only the first selected node sets selectedIndex, but every tab keeps its own flag in
            // tab.selected, which bindPages reads.
            if (isSelect && selectedIndex == -1)
            {
                selectedIndex = i;
            }

            String show = ar.getString(680, "");
            if (show.equalsIgnoreCase("true"))
            {
                tab.showTip = true;
            }
            else
            {
                tab.showTip = false;
            }
            tab.selected = isSelect;
            String t = ar.getString(681, "");
            tab.tip.setText(t);

            tabs.add(tab);
        }

        if (selectedIndex == -1 && tabs.size() > 0)
        {
            selectedIndex = 0;
        }
        
    }

    /**
     * Code 0 gives viewWidth, code 1 gives viewHeight, and any other code gives 0; both values
     * come from measure.
     */
    @Override
    public int getLayoutSize(int paramInt, Context context)
    {

        int ret = 0;

        switch (paramInt)
        {
            case 0:
                ret = viewWidth;
                break;
            case 1:
                ret = viewHeight;
                break;
        }
        return ret;

    }
    
    /**
     * The width is always the screen width. The height follows the mix type, e.g. with a 24-pixel
     * icon, 17-pixel text, smallPadding 4 and largePadding 12: horizontal mix max(24, 17) + 12 =
     * 36, vertical 24 + 17 + 12 = 53, text only 17 + 24 = 41. textFont must already exist, so init
     * has to run first.
     */
    @Override
    public void measure(int paramInt1, int paramInt2, int paramInt3,
            int paramInt4, Context context)
    {
        viewWidth = GaeaUtils.getScreenWidth();

        viewHeight = 0;
        iconWidth = style.getIconWidth(iconWidthIndex, paramInt1);
        iconHeight = style.getIconHeight(iconHeightIndex, paramInt2);

        textHeight = GaeaUtils.getFontHeight(textFont);
        if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_H)
        {
            viewHeight = Math.max(iconHeight, textHeight) + largePadding;
        }
        else if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_V)
        {
            viewHeight = iconHeight + textHeight + smallPadding * 3;
        }
        else
        {
            viewHeight = textHeight + largePadding * 2;
        }
    }

    /**
     * Each frame stores viewRect in frameRect for the scroll code and, while a fling has started
     * and the offset is non-zero, sends the handler message. When layoutDone is false it resolves
     * colors, reloads background and arrow images, lays the tabs out and applies the tip style.
     * Painting then goes background, tab style under a clip of the view rect, restored clip, then
     * tips and arrows outside that clip.
     */
    @Override
    public void draw(CanvasWrapper canvas, Rect viewRect, Context context,
            RenderContext renderContext)
    {
        if (hasFlingStarted)
        {
            if (scrollOffset != 0 && animHandler != null)
            {
                Message msg = new Message();
                msg.what = 1031;
                animHandler.sendMessage(msg);
            }
        }

        // A fresh Rect is stored on every draw; stepFling, clampScrollOffset and onTouchMove all
        // take its width as the view width.
        frameRect = new Rect(viewRect);
        if (!layoutDone)
        {
            ImageCacheOwner imageCache = AppContext.imageCache;
            
            // Each color is resolved by its style getter with the index loaded from the skin as
            // the argument.
            backgroundColor = style.getBackgroundColor(backgroundColorIndex, true);
            normalBgColor = style.getTabBgColor(normalBgColorIndex);
            // Only the rect style swaps an inherited or fixed color for a zero normal fill.
            if (barType == TabBarType.TABBARTYPE_RECT && normalBgColor == 0)
            {
                normalBgColor = resolveDefaultColor(normalBgColor);
            }

            clickedBgColor = style.getTabClickBgColor(clickedBgColorIndex);
            
            selectedBgColor = style.getTabSelectedBgColor(selectedBgColorIndex);
            borderColor = style.getBorderColor(borderColorIndex, true);
            
            dividerColor = style.getTabLineColor(dividerColorIndex);
            normalTextColor = style.getColor(normalTextColorIndex, true);

            pressedTextColor = style.getTabClickColor(pressedTextColorIndex);
            selectedTextColor = style.getTabSelectedColor(selectedTextColorIndex);

            
            String image;
            image = style.getBackgroundImage("");
            if (backgroundImage == null)
            {
                backgroundImage = new ImageHolder();
            }
            GaeaUtils.parseImage(image, backgroundImage, this, null);

            if (defaultImage == null)
            {
                defaultImage = new ImageHolder();
            }
            GaeaUtils.parseImage(image, defaultImage, this, null);
            if (backgroundImage.path != null && backgroundImage.path.length() > 0)
            {
                backgroundImage.drawable = imageCache.getImage(
                        backgroundImage.path,
                        HtmlPage.getContext());
            }
            else if (defaultImage.path != null && defaultImage.path.length() > 0)
            {
                backgroundImage.drawable = imageCache.getImage(
                        defaultImage.path,
                        HtmlPage.getContext());
            }
            
            
            // Layout runs here rather than in measure because it needs the canvas to measure text
            // widths.
            layoutTabs(canvas, viewRect);
            // The tip painter is styled again from the element style each time layout runs.
            TipStyle.apply(style, tipPainter, this);
            layoutDone = true;

            if (selectedIndex >= 0 && selectedIndex < tabs.size())
            {
            }
            
            //箭头图片
            String imgPath = this.resolvePath(style.getLeftArrowImage());
            customLeftArrow = imageCache.getImage(imgPath, HtmlPage.getContext());
            if (customLeftArrow != null)
            {
                leftArrowIcon = customLeftArrow;
            }
            imgPath = this.resolvePath(style.getRightArrowImage());
            customRightArrow = imageCache.getImage(imgPath, HtmlPage.getContext());
            if (customRightArrow != null)
            {
                rightArrowIcon = customRightArrow;
            }
            
        }        
        
        //整个topbar的背景色
        if(backgroundColor != 0){
            // A zero background color paints no background.
            canvas.drawRoundRect(viewRect, backgroundColor, 0, 0,Paint.Style.FILL);
        }
        //整个topbar的背景图
        if (backgroundImage != null && backgroundImage.drawable != null)
        {
            canvas.drawImage(backgroundImage.drawable, canvas.getCanvas(), viewRect, this);
        }
        
        
        // The tab styles draw under a clip of the view rect intersected with the current clip;
        // both clip and canvas state are put back before tips and arrows are drawn.
        int saveCount = canvas.getCanvas().save();
        Rect oldClip = canvas.getClip();
        canvas.clipRect(Rect.intersect(oldClip, viewRect), getPage());
        // Only the three style types paint tabs; any other TabBarType value paints none.
        switch (this.barType)
        {
            case TABBARTYPE_TRAPEZIA:
                drawTrapezia(canvas, viewRect);
                break;
            case TABBARTYPE_RECT:
                drawRect(canvas, viewRect);
                break;
            case TABBARTYPE_SLIDE:
                drawSlide(canvas, viewRect);
                break;
        }
        canvas.restoreClip(oldClip, getPage());
        canvas.getCanvas().restoreToCount(saveCount);
        
        drawTips(canvas, viewRect);
        if (!hideArrows){
            drawArrows(canvas, viewRect);
        }
        
    }
    
    /**
     * Applies the element's own attributes over the skin defaults: bar and mix types match
     * case-insensitively, with unknown or empty values falling back to the skin, and the tab count
     * is parsed with defaultTabCount as fallback. It then loads the tabs, builds textFont from a
     * font size of 20 for text only or 18 otherwise, adjusted by the style with the inherited
     * size, and turns arrows on when asked.
     */
    @Override
    public void init(BaseView parent, Context context)
    {
        super.init(parent, context);
        initStyle();

        AttrReader attrs = getAttrs();
        viewId = attrs.getString(228, "");
        
        String styleType = attrs.getString(710, "");
        if (styleType.equalsIgnoreCase("slide"))
        {
            barType = TabBarType.TABBARTYPE_SLIDE;
        }
        else if (styleType.equalsIgnoreCase("rect"))
        {
            barType = TabBarType.TABBARTYPE_RECT;
        }
        else if (styleType.equalsIgnoreCase("trapezia"))
        {
            barType = TabBarType.TABBARTYPE_TRAPEZIA;
        }
        else
        {
            barType = defaultBarType;
        }

        // The local string hides the mixType field, so the assignments below go through this.
        String mixType = attrs.getString(663, "");
        if (mixType.equalsIgnoreCase("mixh"))
        {
            this.mixType = TabBarType.TABBARTYPE_MIXTYPE_H;
        }
        else if (mixType.equalsIgnoreCase("mixv"))
        {
            this.mixType = TabBarType.TABBARTYPE_MIXTYPE_V;
        }
        else if (mixType.equalsIgnoreCase("text"))
        {
            this.mixType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
        }
        else
        {
            this.mixType = defaultMixType;
        }
        
        String cstr = attrs.getString(662, "");
        if (cstr != null && cstr.length() > 0)
        {
            tabCount = GaeaUtils.parseInt(cstr, defaultTabCount);
        }
        else
        {
            tabCount = defaultTabCount;
        }
        
        reloadTabs();        
        if (this.mixType == TabBarType.TABBARTYPE_MIXTYPE_TEXT)
        {
            tabBarHeight =Dimens.SizeFactory.getFontSize(20);
        }
        else
        {
            tabBarHeight = Dimens.SizeFactory.getFontSize(18);
        }
        // The style can replace the mix-type default, given the inherited font size.
        tabBarHeight = style.getFontSize(tabBarHeight, getInheritedFontSize());
        textFont = Dimens.SizeFactory.createFont(8,tabBarHeight);

        String showExpand = attrs.getString(777, "");
        
        // Only the value true, ignoring case, turns arrows on; any other value leaves showArrows
        // as it was.
        if(showExpand.equalsIgnoreCase("true")){
            this.showArrows = true;
        }
    }
    
    /**
     * Replaces all tabs with ones parsed from innerHtml wrapped in a tabbar element. When nothing
     * parses the current tabs and innerHtml stay as they are; otherwise innerHtml is stored, the
     * tabs are rebuilt as reloadTabs does, and layoutDone is cleared so the next draw resolves
     * styles and lays the new tabs out.
     */
    public void setTabsFromHtml(String innerHtml)
    {
        String html;
        StringBuffer sb = new StringBuffer();
        sb.append("<tabbar>");
        sb.append(innerHtml);
        sb.append("</tabbar>");
        html = sb.toString();

        HtmlParser parser = new HtmlParser(getPage());
        parser.parse(html);
        NodeList nodes = parser.getNodes();
        if (nodes.getCount() <= 0)
        {
            return;
        }
        
        this.innerHtml = innerHtml;
        tabs.clear();
        selectedIndex = -1;
        ImageCacheOwner imageCache = AppContext.imageCache;
        int cc = nodes.getCount();
        for (int i = 0; i < cc; i++)
        {
            AttrReader ar = nodes.getNode(i).getAttrs();
            TabItem tab = new TabItem();
            
            tab.id = ar.getString(228, "");
            tab.text = ar.getString(251, "");
            tab.bindPageId = ar.getString(714, "");
            tab.href = ar.getString(216, "");
            tab.className = ar.getString(200, "");
            tab.target = GaeaUtils.parseTarget(ar.getString(234, ""));
            

            String bgImage;
            bgImage = ar.getString(258, "");
            if (tab.icon == null)
            {
                tab.icon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.icon, this, null);
            if (tab.icon.path != null && tab.icon.path.length() > 0 )
            {
                tab.icon.drawable = imageCache.getImage(
                        tab.icon.path,
                        HtmlPage.getContext());
            }

            bgImage = ar.getString(279, "");
            if (tab.clickIcon == null)
            {
                tab.clickIcon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.clickIcon, this, null);
            if (tab.clickIcon.path != null && tab.clickIcon.path.length() > 0 )
            {
                tab.clickIcon.drawable = imageCache.getImage(
                        tab.clickIcon.path, HtmlPage.getContext());
            }
            else
            {
                tab.clickIcon.drawable = tab.icon.drawable;
            }
            
            bgImage = ar.getString(665, "");
            if (tab.currentIcon == null)
            {
                tab.currentIcon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage,tab.currentIcon, this, null);
            if (tab.currentIcon.path != null && tab.currentIcon.path.length() > 0 )
            {
                tab.currentIcon.drawable = imageCache.getImage(
                        tab.currentIcon.path, HtmlPage.getContext());
            }
            else
            {
                tab.currentIcon.drawable = tab.icon.drawable;
            }

            boolean isSelect = ar.getBoolean(232, false);
            if (isSelect && selectedIndex == -1)
            {
                selectedIndex = i;
            }

            String show = ar.getString(680, "");
            if (show.equalsIgnoreCase("true"))
            {
                tab.showTip = true;
            }
            else
            {
                tab.showTip = false;
            }
            tab.selected = isSelect;
            
            String t = ar.getString(681, "");
            tab.tip.setText(t);

            tabs.add(tab);
        }

        if (selectedIndex == -1 && tabs.size() > 0)
        {
            selectedIndex = 0;
        }
        
        layoutDone = false;
        invalidate();
    }
    

    /**
     * Starts a gesture: records time and position, makes this view the down target, clears drag
     * state and highlights the tab under the finger. Event coordinates are compared with tab
     * bounds shifted by scrollOffset but not by the view's position. The event is always consumed.
     */
    @Override
    public boolean onTouchDown(TouchDownEvent event)
    {
        touchDownTime = System.currentTimeMillis();
        
        event.result.downTarget = this;
        isPenDown = true;
        isDragged = false;
        moveState = MoveState.NoMove;
        touchDownPoint.x = event.x;
        touchDownPoint.y = event.y;
        // A copy of touchDownPoint, so the updates in onTouchMove leave touchDownPoint in place.
        currentTouchPoint.x = event.x;
        currentTouchPoint.y = event.y;
        
        this.isMovingHorizontally = false;
        
        // Without a hit clickedIndex keeps its value, which onTouchUp has reset to -1.
        for (int i = 0; i < tabs.size(); i++)
        {
            TabItem tab = (TabItem) tabs.get(i);
            Rect r = new Rect(tab.bounds) ;
            r.x += scrollOffset;
            if (r.contains(event.x, event.y))
            {
                this.clickedIndex = i;
                invalidate();
                break;
            }
        }

        return true;
    }
      
    /**
     * Drags the bar while the pen is down and the tabs overflow; otherwise it returns false and
     * leaves the move unclaimed. Each move shifts scrollOffset by the x change since the previous
     * move, clamps it and redraws.
     */
    @Override
    public boolean onTouchMove(TouchMoveEvent event)
    {
        if (isPenDown && tabs.size() > tabCount)
        {
            if (!dragStarted)
            {
                dragStarted = true;
                dragStartPoint.x = event.x;
                dragStartPoint.y = event.y;
                lastDragPoint.x = event.x; 
                lastDragPoint.y = event.y;
                dragStartTime = System.currentTimeMillis();
            }
            
            double totalWidth = ((double) frameRect.width / (double) tabCount)
                    * (double) tabs.size();
            
            if (totalWidth > frameRect.width)
            {
                if (!isDragged)
                {
                    // lastDragPoint still holds the previous move here, so the drag is recognized
                    // one move after the finger has travelled more than 3 pixels from the stroke
                    // start.
                    isDragged = Math.abs(lastDragPoint.x - dragStartPoint.x ) > 3 ;
                }
                
                int dx = event.x - currentTouchPoint.x;
                
                // Near a view edge the offset snaps: within 5 pixels of the left edge with the
                // offset past its lower bound it jumps to that bound, and within 5 pixels of the
                // right edge with a positive offset it becomes 0.
                if ((Math.abs(scrollOffset) + frameRect.width) > totalWidth && event.x <= 5)
                {
                    scrollOffset = (int) (frameRect.width - totalWidth);
                }
                else if (scrollOffset > 0 && (frameRect.width - event.x) <= 5)
                {
                    scrollOffset = 0;
                }
                else
                {
                    scrollOffset += dx;
                }

                clampScrollOffset();

                invalidate();

                // lastDragTime records only real movement, so a finger held still before release
                // fails the 100 ms test in onTouchEnd.
                if(dx!= 0){
                    lastDragTime =  System.currentTimeMillis();    
                }
                // A change of direction restarts the stroke, e.g. dragging left 80 pixels and then
                // right 30 leaves a 30-pixel stroke for the fling test.
                if (lastMoveDelta == 0)
                {
                    lastMoveDelta = dx;
                }
                else if ((dx > 0 && lastMoveDelta < 0)
                        || (dx < 0 && lastMoveDelta > 0))
                {
                    lastMoveDelta = dx;
                    dragStartTime = System.currentTimeMillis();
                    dragStartPoint.x = event.x;
                    dragStartPoint.y = event.y;
                }
                
                lastDragPoint.x = event.x;
                lastDragPoint.y = event.y;
                
                currentTouchPoint.x = event.x;
                currentTouchPoint.y = event.y;
                
                return true;
            }
            return true;
        }
        return false;
    }
     
    /**
     * Ends a touch: clears the highlight and classifies the gesture. Leaving the bounds or a moved
     * body gives BODYPENMOVE and a drag gives PENMOVE, both passing to onTouchEnd for a possible
     * fling; a tap selects the tab hit and gives SHOWBINDPAGE when it has a bound page, else
     * CELLCLICK when it has an href, else NOCLICK. handleClickAction acts on the result.
     */
    @Override
    public boolean onTouchUp(TouchUpEvent event)
    {
        boolean ret = true;

        // Clearing clickedIndex first ends the pressed look on every release, drags included.
        this.clickedIndex = -1;
        event.result.upTarget = this;
        clickState = TabClickState.NOCLICK;
        touchUpTime = System.currentTimeMillis();
        
        if(isOutOfBounds(event.x, event.y) || isBodyMoved()){
            clickState =TabClickState.BODYPENMOVE;
            onTouchEnd(event.x);
        }
        else if (isDragged)
        {
            //表示手指拖动了Tab条
            clickState = TabClickState.PENMOVE;
            onTouchEnd(event.x);
        }
        else 
        {
            // Hit testing mirrors onTouchDown, so a tap selects the tab under the release point,
            // which may differ from the pressed one.
            for (int i = 0; i < tabs.size(); i++)
            {
                pressedTab = (TabItem) tabs.get(i);
                Rect r = new Rect(pressedTab.bounds) ;
                r.x += scrollOffset; 
                if (r.contains(event.x, event.y))
                {
                    // The tap changes selectedIndex even when the tab has neither page nor link;
                    // this path does not call onTouchEnd, and handleClickAction later clears
                    // isPenDown and isDragged.
                    selectedIndex = i;
                    if (pressedTab.boundPage != null)
                    {
                        clickState = TabClickState.SHOWBINDPAGE;
                    }
                    else if (pressedTab.href != null && pressedTab.href.length() > 0)
                    {
                        clickState = TabClickState.CELLCLICK;
                    }
                    break;
                }
            }

            this.invalidate();
        } 
        return ret;
    }
    
    /**
     * Inserts tabs parsed from innerHtml and returns false, changing nothing, when no node parses.
     * Each node becomes a tab built as in reloadTabs; unlike setTabsFromHtml the existing tabs and
     * innerHtml stay, and layoutDone is cleared so the next draw lays out the enlarged list.
     */
    public  boolean insertTabsFromHtml(String innerHtml, int index)
    {
        String html;
        StringBuffer sb = new StringBuffer();
        sb.append("<tabbar>");
        sb.append(innerHtml);
        sb.append("</tabbar>");
        html = sb.toString();

        HtmlParser parser = new HtmlParser(getPage());
        parser.parse(html);
        NodeList nodes = parser.getNodes();
        if (nodes.getCount() <= 0)
        {
            return false;
        }
        
        ImageCacheOwner imageCache = AppContext.imageCache;
        int cc = nodes.getCount();

        int newSelIndex = -1;
        // Taken before any insertion, as the base for a selection among appended tabs.
        int oldCount = tabs.size();
        for (int i = 0; i < cc; i++)
        {
            AttrReader ar = nodes.getNode(i).getAttrs();
            TabItem tab = new TabItem();
            
            tab.id = ar.getString(228, "");
            tab.text = ar.getString(251, "");
            tab.bindPageId = ar.getString(714, "");
            tab.href = ar.getString(216, "");
            tab.className = ar.getString(200, "");
            tab.target = GaeaUtils.parseTarget(ar.getString(234, ""));

            String bgImage = ar.getString(258, "");
            if (tab.icon == null)
            {
                tab.icon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.icon, this, null);
            if (tab.icon.path!= null && tab.icon.path.length() > 0 )
            {
                tab.icon.drawable = imageCache.getImage(
                        tab.icon.path,
                        HtmlPage.getContext());
            }

            boolean isSelect = ar.getBoolean(232, false);
            // Later selected nodes overwrite earlier ones, so the last selected node in the markup
            // takes the selection.
            if (isSelect)
            {
                newSelIndex = i;
            }

            bgImage = ar.getString(279, "");
            if (tab.clickIcon == null)
            {
                tab.clickIcon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage, tab.clickIcon, this, null);
            if (tab.clickIcon.path != null && tab.clickIcon.path.length() > 0 )
            {
                tab.clickIcon.drawable = imageCache.getImage(
                        tab.clickIcon.path, HtmlPage.getContext());
            }
            else
            {
                tab.clickIcon.drawable = tab.icon.drawable;
            }

            bgImage = ar.getString(665, "");
            if (tab.currentIcon == null)
            {
                tab.currentIcon = new ImageHolder();
            }
            GaeaUtils.parseImage(bgImage,tab.currentIcon, this, null);
            if (tab.currentIcon.path != null && tab.currentIcon.path.length() > 0 )
            {
                tab.currentIcon.drawable = imageCache.getImage(
                        tab.currentIcon.path, HtmlPage.getContext());
            }
            else
            {
                tab.currentIcon.drawable = tab.icon.drawable;
            }
            
            String show = ar.getString(680, "");
            if (show.equalsIgnoreCase("true"))
            {
                tab.showTip = true;
            }
            else
            {
                tab.showTip = false;
            }
            
            String t = ar.getString(681, "");
            tab.tip.setText(t);

            // Every node goes to the same index, so each later node pushes the earlier ones right
            // and the batch ends in reverse order; a negative index appends in markup order.
            if (index >= 0)
            {
                tabs.add(index, tab);
            }
            else
            {
                tabs.add(tab);
            }
        }
        
        // A selected tab in the new markup takes the selection. Its node position is offset by the
        // old count when appending, and reversed from the index when inserting.
        if(newSelIndex>=0){
            // Example: four existing tabs with node 1 selected gives selectedIndex 5.
            if(index<0){
                selectedIndex = newSelIndex+oldCount;
            }
            else{
                // Example: three nodes inserted at 2 with node 0 selected leave node 0 at 2 + 3 -
                // 1 - 0 = 4.
                selectedIndex = index + cc - 1 - newSelIndex;
            }
        }
        else{
            // With no new selection and an index at or before the current selection, that
            // selection is shifted by the number of inserted tabs.
            if(index >= 0 && index <= selectedIndex){
                // Example: inserting three tabs at 1 moves a selection at 3 to 6; a selection
                // before index stays put.
                selectedIndex += cc;
            }
        }

        layoutDone = false;
        invalidate();
        return true;
    }

    //根据页面ID高亮显示该页对应的 tab，如果有多个 tab 对应该页面则高亮显示第一个，并使该 tab 滚动到可视区域
    public void selectTabByPageId(int pageid)
    {
        // Matches the tabIndex that bindPages wrote into each bound page, clears any click
        // highlight and scrolls with refresh true, so this method issues no invalidate; a page id
        // of -1 never matches.
        TabItem tab;
        for (int i = 0; i < tabs.size(); i++)
        {
            tab = (TabItem) tabs.get(i);
            if (tab.boundPage != null && tab.boundPage.tabIndex != -1 && tab.boundPage.tabIndex == pageid)
            {
                selectedIndex = i;
                this.clickedIndex = -1;
                scrollToTab(i, true);
                break;
            }
        }
    }
    
    /**
     * 高亮显示指定的tab，并使该 tab 滚动到可视区域；若该 tab 绑定了页面则打开该页面
     * @param index 选中索引
     */
    public void selectTab(int index)
    {
    	// selectedIndex is assigned before anything can fail; an index outside the list then
    	// throws in scrollToTab or get, and the catch ends the call with the selection already
    	// changed. A bound page is opened by posting TabPageOpener to the UI handler, otherwise
    	// the bar only redraws.
    	try {
	        selectedIndex = index;
	        scrollToTab(selectedIndex, false);
	        TabItem tab = (TabItem) tabs.get(index);
	        if (tab.boundPage != null)
	        {
	            GaeaUtils.uiHandler.post(new TabPageOpener(this, tab));
	        }
	        else
	        {
	            invalidate();
	        }
    	} catch (Exception e) {
		}
    }
    
    /**
     * Releases the tip painter, the four image holders and every tab, clears the list and drops
     * its references before the superclass disposes.
     */
    @Override
    public void dispose()
    {
        if (tipPainter != null)
        {
            tipPainter.release();
            tipPainter = null;
        }
        
        textFont = null;
        frameRect = null;
        moveState = null;
        currentTouchPoint = null;
        touchDownPoint = null;
        
        if (selectedImage != null)
        {
            selectedImage.release();
            selectedImage = null;
        }
        if (unselectedImage != null)
        {
            unselectedImage.release();
            unselectedImage = null;
        }
        if (defaultImage != null)
        {
            defaultImage.release();
            defaultImage = null;
        }
        if (backgroundImage != null)
        {
            backgroundImage.release();
            backgroundImage = null;
        }
        if (tabs != null)
        {
            for (int i = 0; i < tabs.size(); i++)
            {
                TabItem tab = (TabItem) tabs.get(i);
                if (tab != null)
                {
                    tab.release();
                }
            }
            tabs.clear();
        }
        
        super.dispose();
    }
    
    /**
     * Connects tabs to the page views named by their bindPageId. A tab binds once, and only to a
     * BindablePage; the page gets this bar as owner and the tab's list position as tabIndex, which
     * selectTabByPageId later matches. Pages of tabs marked selected in markup are then activated,
     * but only when this call bound at least one page.
     */
    public void bindPages()
    {
        boolean hasBindPage = false;
        TabItem tab;
        for (int i = 0, cc = tabs.size(); i < cc; i++)
        {
            tab = (TabItem) tabs.get(i);
            if ((tab.bindPageId != null && tab.bindPageId.length() > 0)
                    && tab.isBound == false)
            {

                BaseView view = getPage().findViewById(tab.bindPageId);
                if (view != null)
                {
                    if (view instanceof BindablePage)
                    {
                        tab.isBound = true;
                        tab.boundPage = (BindablePage) view;
                        tab.boundPage.ownerTabBar = this;
                        tab.boundPage.tabIndex = i;
                        hasBindPage = true;
                    }
                }
            }
        }
        for (int n = 0; n < tabs.size(); n++)
        {
            boolean isSelected = ((TabItem) tabs.get(n)).selected;
            if (isSelected && ((TabItem) tabs.get(n)).boundPage != null)
            {
                // Several tabs marked selected each activate their own page.
                if (hasBindPage)
                    ((TabItem) tabs.get(n)).boundPage.setActive(true);
            }
        }
    }

    /**
     * Acts on the clickState recorded by the last onTouchUp. Both move states request recentring
     * and a redraw, with only BODYPENMOVE returning true; a bound page is shown; a link is
     * resolved and opened. NOCLICK does nothing beyond clearing the pen and drag flags.
     */
    @Override
    public boolean handleClickAction()
    {
        boolean ret = false;
        isPenDown = false;
        isDragged = false;
        if (clickState == TabClickState.BODYPENMOVE)
        {
            moveState = MoveState.MoveToCenter;
            invalidate();
            ret = true;
        }
        else if (clickState == TabClickState.PENMOVE)
        {
            moveState = MoveState.MoveToCenter;
            invalidate();
        }
        else if (clickState == TabClickState.SHOWBINDPAGE)
        {
            pressedTab.boundPage.showPage();
            invalidate();
        }
        else if (clickState == TabClickState.CELLCLICK)
        {
            String href = resolvePath(pressedTab.href);
            HtmlPage page =getPage();
            
            // handleScriptHref gets the first chance at the resolved href; a link is opened only
            // when it returns false and createLink yields an element, with the tab's target and
            // this page's url as owner.
            if (!handleScriptHref(href))
            {
                LinkElement ele = createLink(
                        href, "", "", pressedTab.target);
                
                if(ele != null){

                    ele.ownerUrl = pageUrl;
                    page.openLink(ele, this, false,  AppContext.getCurrentContext());
                    
                }
            }
            invalidate();
        }
        return ret;
    }
    

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Sends animHandler the same message code that draw sends during a fling; onTouchEnd calls it
     * when a fling starts.
     */
    public void postRedraw()
    {
        Message msg = new Message();
        msg.what = 1031;
        animHandler.sendMessage(msg);
    }
    
}

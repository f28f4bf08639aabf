/*
 * Runs a popup screen for drawing a handwritten signature on a Slate canvas, on behalf of a
 * HandSignView that belongs to the page currently shown. onCreate reads the view id and background
 * colour from the launch extras, then HandSignPopupWindow finds that HandSignView and wires the
 * clear and OK buttons. After that, setAttribute copies the pen settings and target file details
 * from the view and shows any existing image as the canvas background. These calls must run in
 * this order, because setAttribute uses handSignView and nativehandsignView, which
 * HandSignPopupWindow assigns. Pressing OK calls saveToFile, which writes the canvas to an image,
 * builds a thumbnail and sends both paths back to the HandSignView before the popup closes.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.handwriting.HandCommonMethodUtil;
import com.welmerex.gaea.client.picture.markers.Slate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @Title: HandSignPopupActivity.java
 * @Description: 采集手签的签名界面处理的activity
 * 
 */
public class HandSignPopupActivity extends Activity {
	/**
	 * Key into the active page's intIdMap_, taken from the "viewid" extra; it stays 0 when the
	 * intent has no extras.
	 */
	private int viewId;
    HandSignView handSignView=null;//手签view实例
    /**
     * Overwritten by the "backgroundColor" extra whenever extras exist; Bundle.getInt gives 0 for
     * a missing key.
     */
    int backgroundColor = UIbase.COLOR_White;
    RelativeLayout author_create_sign_layout=null;
    LinearLayout sign_bottom_layout=null;
    Slate nativehandsignView;
    /**
     * saveToFile appends a trailing "/" to this, so calling it again does not add a second
     * separator.
     */
    String dirPath_="";       // 文件存放路径
    /**
     * Holds the bare name from the HandSignView until saveToFile turns it into the full path; it
     * is cleared after a successful save.
     */
    String fileName_="";      // 文件名称
    int nPenColor_= Color.BLACK;     // 画笔颜色
    /**
     * In pixels, converted from the HandSignView's size in dip.
     */
    int penSize;     // 画笔粗细
    // 文件缩略图路径
    String nailpath_ = "";
    
    // 是否清除当前画布
    boolean isClean=false;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before HandSignPopupWindow, because every findViewById there
        // needs the inflated layout.
        super.onCreate(savedInstanceState);
        
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_sign_popwindowlayout"));
        
        
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
        	viewId = bundle.getInt("viewid");
        	backgroundColor = bundle.getInt("backgroundColor");
        }
        
        // HandSignPopupWindow assigns handSignView and nativehandsignView, which setAttribute
        // reads right away.
        HandSignPopupWindow();
        setAttribute();
    }
    
    public void HandSignPopupWindow(){
    	//通过viewgroupid获取handsignview实例
 	   WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
 	   // The HandSignView is taken from the active page of the active window in module 0.
 	   HtmlPage htmlPage = wmm.getActiveWindow().getActivePage();
 	   View mView = htmlPage.intIdMap_.get(viewId);
 	   // If the id maps to some other kind of view, handSignView stays null.
 	   if(mView instanceof HandSignView){
 		   handSignView = (HandSignView) mView;
 	   }
 	   
 	    author_create_sign_layout=(RelativeLayout)findViewById(Utils.getResourcesIdentifier(this,
         "R.id.exmobi_create_author_sign_pop_layout"));
         nativehandsignView=(Slate) author_create_sign_layout
                 .findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handsign_writing_canvas"));
         // The canvas, its container and the bottom bar all get the same colour, so the popup
         // reads as one surface.
         nativehandsignView.setBackgroundColor(backgroundColor);
         author_create_sign_layout.setBackgroundColor(backgroundColor);
         
         sign_bottom_layout=(LinearLayout)findViewById(Utils.getResourcesIdentifier(this,"R.id.exmobi_pop_sign_bottom_layout"));
         sign_bottom_layout.setBackgroundColor(backgroundColor);
         
         ImageView author_clear_btn=(ImageView)
                 findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handsignwindow_delete"));
         // Clears the canvas strokes and any preloaded background image, then sets the colour
         // again. setBackgroundDrawable(null) also removes the colour set earlier.
         author_clear_btn.setOnClickListener(new android.view.View.OnClickListener(){
         @Override
         public void onClick(android.view.View v) {        	
	         nativehandsignView.clear();
	         nativehandsignView.setBackgroundDrawable(null);
	         handSignView.clearPaintPlane();
	         nativehandsignView.setBackgroundColor(backgroundColor);
	         author_create_sign_layout.setBackgroundColor(backgroundColor);
	         sign_bottom_layout.setBackgroundColor(backgroundColor);
	         handSignView.invalidate();
         }});

	     ImageView save_btn=(ImageView)
	             findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handsignwindow_ok"));
	     // saveToFile runs before dispose because it reads the canvas contents; finish then closes
	     // the popup.
	     save_btn.setOnClickListener(new android.view.View.OnClickListener(){
	     @Override
	     public void onClick(android.view.View v) {
	    	saveToFile();
	    	if(nativehandsignView != null){
	    		nativehandsignView.dispose();
	    	}
	        finish();
	    }});
    }
    
    // 设置签名工具栏和手写板属性
    public void setAttribute(){
        // An empty directory falls back to the system "tmp" directory.
        dirPath_ = handSignView.dirPath;
        if(dirPath_.length() <= 0 )
            dirPath_ = Utils.getSysDirectory("tmp");
        fileName_ = handSignView.fileName;
        nPenColor_ = handSignView.nPenColor;
        penSize = Utils.changeDipToPx(handSignView.nPenSize);
    	nailpath_ = handSignView.nailPath;
        
    	nativehandsignView.setPenSize(penSize);
    	nativehandsignView.setPenColor(nPenColor_);
    	nativehandsignView.setPenType(0);
    	nativehandsignView.setCanDraw(true);
    	
    	// Looks first for dirPath_/fileName_ and otherwise uses nailPath. A null fileName_ points
    	// at the directory itself, which is not a file.
    	File nailFile=new File(dirPath_, fileName_ != null ? fileName_ : "");
	    if(!(nailFile.isFile() && nailFile.length() > 0)){
	    	if(handSignView.nailPath != null && handSignView.nailPath.length() > 0){
	    		nailFile=new File(handSignView.nailPath);
	    	}
	    }
	    try {
	    	// A background image is set only when the chosen file exists and is non-empty;
	    	// otherwise the canvas keeps its plain colour.
	    	if(nailFile.isFile() && nailFile.length() > 0 ){
				BitmapDrawable bmd = new BitmapDrawable(nailFile.getPath());
				if (bmd != null) {
					nativehandsignView.setBackgroundDrawable(bmd);
				}
	    	}
		} catch (Exception e) {
			// A load error is only logged, and the popup still opens with a plain canvas.
			Log.e(e.getMessage());
		}
    }    
    
    // 保存手绘文件
    public boolean saveToFile(){
    	// 清除画布操作将画布中文件置空
        if (isClean) {
        	// When isClean is set, nothing is written and the HandSignView gets no paths or
        	// callback.
        	return false;
        } else {
        	String thumbNailPath = "";
    		StringBuffer buffer = new StringBuffer();
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    		Date curDate = new Date(System.currentTimeMillis());

			// Builds the full path: directory, one separator, then the name.
			buffer.append(dirPath_);
			if (!dirPath_.endsWith("/")) {
				buffer.append("/");
				dirPath_ = dirPath_ + "/";
			}
			
			if (fileName_ != null && fileName_.length() > 0) {
				buffer.append(fileName_);
				fileName_ = buffer.toString();
			} else {
				// With no name given, the path becomes dir + "tmp" + a 14-digit yyyyMMddHHmmss
				// timestamp + ".jpg".
				buffer.append("tmp").append(formatter.format(curDate));
				buffer.append(".jpg");
				fileName_ = buffer.toString();
			}

			// For example, "/d/sign.png" gives "/d/sign_thumb.png". A name without a dot leaves
			// thumbNailPath empty.
			if(fileName_.lastIndexOf(".") > fileName_.lastIndexOf("/")){
				String ext = fileName_.substring(fileName_.lastIndexOf("."));
				thumbNailPath = fileName_.substring(0, fileName_.lastIndexOf(".")) + "_thumb" + ext ;
			}

        	// 将bitmap保存为文件
			HandCommonMethodUtil.getHandsignViewContent(nativehandsignView, fileName_);	
			File file = new File(fileName_);
			if (file.exists() && file.length()> 0) {
				// Writes a scaled copy to thumbNailPath; the view then receives both the image
				// path and the thumbnail path.
				DrawableUtil.scaleAndSaveBitmap(fileName_, thumbNailPath, 600, 0, 100, HandSignPopupActivity.this);
				handSignView.setSignPath(fileName_);
				handSignView.setThumbNailPath(thumbNailPath);
				fileName_ = "";
			} else {
				// 用户未签名文件回调
				handSignView.onCallBack();
				// An empty signature reaches the view only through onCallBack and a redraw.
				handSignView.invalidate();
			}
        	// Returns true even when no file was produced.
        	return true;
        }
	}
}

/*
 * Pages through local images in a ViewPager, one zoomable photo view per path taken from the
 * shared ImageManager, and also drives server page requests for the owning activity. State is
 * shared through the activity's fields (currentPage, totalPages, pageItems, loadingText, handler),
 * which this adapter reads and writes directly. Images not yet on disk are retried through the
 * activity's handler. Page changes go through requestPage, which tries the page cache before
 * sending an HTTP request.
 */
package com.welmerex.photoview.ui;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.net.ClientManager;
import com.welmerex.gaea.client.core.net.HttpRequest;
import com.welmerex.gaea.client.core.ui.AppWindow;
import com.welmerex.gaea.client.core.ui.PageContainer;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageLoadHandler;
import com.welmerex.gaea.client.html.view.cache.PageCache;
import com.welmerex.gaea.client.image.ImageManager;
import com.welmerex.photoview.PhotoView;
import com.welmerex.xloc.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

class PhotoPagerAdapter extends PagerAdapter
{
	final ViewPagerActivity activity;
	ImageManager imageManager;
	private ImageListListener listener;
	ArrayList imagePaths ;
	   /**
	    * Registers a listener with the ImageManager singleton and keeps its path list; getCount
	    * reads that list's size, so the page count follows the list. It also resets
	    * activity.pageViews to an empty list.
	    */
	   PhotoPagerAdapter(ViewPagerActivity activity) {
		    imageManager = ImageManager.getInstance();
			this.activity = activity;
			activity.pageViews = new ArrayList<>();
			listener = new ImageListListener(this);
			imageManager.addListener(listener);
			imagePaths = imageManager.getImagePaths();	
	   }
        
	public View createItemView(ViewGroup container, int position) {
		Logger.debug("instantiateItem===="+position);
		PhotoView layout = new PhotoView(container.getContext());	
		File file = new File((String) imagePaths.get(position));
		// Zoomed mode starts each page at 2.5x scale, anchored at the top-left corner.
		if(activity.zoomIn){
		layout.setScale(2.5f,0f,0f);
	
		}
		
		if(file !=null && file.exists()){	
						
				String path=(String) imagePaths.get(position);
				
				ImageLoader.getInstance().displayImage("file://"+path,layout);
				layout.setOnPhotoTapListener(new PhotoTapListener(this));
		}
		else{
			// the image is not available yet, let the activity's handler retry shortly
			Message m=new Message();
            m.arg1 = 20001;
            m.arg2 = position;
            m.obj = layout;
            activity.handler.sendMessageDelayed(m, 200);
	    	Logger.debug("file=file.exists==="+position);
		
		}
		// The view itself is returned as the page key, which is what the identity check in
		// isViewFromObject expects.
		container.addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return layout;
		
	}
	
	/**
	 * Acts only with more than one page and page 1 not already current; currentPage is set before
	 * the request.
	 */
	public void showFirstPage()
    {
        if (activity.totalPages > 1 && activity.currentPage != 1)
        {
            activity.currentPage = 1;
            requestPage(1, "1");
        }

    }
	/**
	 * Example with totalPages 5: 0 becomes 1 and is requested, 3 is requested, and 7 or -2 is
	 * ignored. currentPage is not changed here.
	 */
	public void goToPage(int aPageNumber)
    {
        if (activity.totalPages> 1 && activity.currentPage > 0)
        {
            // 校正页码数

            if (aPageNumber == 0)
            {
                aPageNumber = 1;
            }

            // 说明页码输入的有误
            if (aPageNumber <= 0 || aPageNumber > activity.totalPages)
            {
                // 如果输入有误，页码保持不变
            }
            // 页码无误
            else
            {
                // 访问当前页
                requestPage(aPageNumber, "1");
            }

        }
    }
	public void requestPage(int aPageNumber, String aDirection)
    {

        // Hidden first, so a page served from cache leaves no loading text behind.
        activity.loadingText.setVisibility(View.GONE);
		
        if (activity.requestUrl != null && activity.requestUrl.length() > 0)
        {
        	
            // Window 0 is cast to AppWindow; its current page supplies charset, referer and cookie
            // below.
            PageContainer pageContainer = ((AppWindow) ClientManager.getInstance().getWindow(0)).getPageContainer();
            
             
            
            HtmlPage pageObj = null;
            if (pageContainer != null)
            {
                pageObj = pageContainer.getPage();
            }
            
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.url = activity.requestUrl;
            httpRequest.appId = activity.appId;
            // Without a page container or page, the request goes without the page's charset,
            // referer and cookie.
            if (pageObj != null)
            {
                httpRequest.charset = pageObj.charset;
                httpRequest.referer = pageObj.pageUrl;
                if (pageObj.cookie != null && pageObj.cookie.length() > 0)
                {
                    httpRequest.cookie = pageObj.cookie;
                }
            }
            // Page numbers below 1 are sent as "1".
            httpRequest.pageNumber = this.formatPageNumber(aPageNumber);
            httpRequest.direction = aDirection;
            httpRequest.showProgress = false;

            // 先检测缓存中存在不存在
            String pageKey = PageCache.getInstance().getCacheKey(httpRequest);
            boolean isCached = PageCache.getInstance().loadFromCache(httpRequest, pageKey, AppContext.getContext(), activity.appId, "");
            // 缓存中有，直接读取
            if (!isCached)
            {
               // Only on a cache miss: the loading text, which embeds the page number, is shown
               // and the request is sent.
               activity.loadingText.setVisibility(View.VISIBLE);
               activity.loadingText.setText("\u6B63\u5728\u52A0\u8F7D\u7B2C"+aPageNumber+"\u9875...");
                
                ClientManager.getInstance().sendRequest(1, httpRequest, AppContext.getContext());
                PageCache.getInstance().loadHandler = new PageLoadHandler(null);
                Logger.debug("Robin$$@@@@@ === sendHttpRequest");
            }            

        }
    }
	
	/**
	 * Example: -3 and 0 give "1", 4 gives "4".
	 */
	public String formatPageNumber(int pageNum)
    {
        if (pageNum <= 0)
            pageNum = 1;
        return Integer.toString(pageNum);
    }

   
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {	
		/*
    	 * 删除销毁的页面
    	 */
		Object startObject=activity.pageItems.get(position);	
		activity.pageItems.remove(startObject);
		
		Logger.debug("destroyItem===="+position);
        container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}


	@Override
	public int getItemPosition(Object object) {
		// The PagerAdapter default keeps existing pages in place when the data set changes.
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        return this.createItemView(container, position);
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, so identity is the whole test.
		return view==object;
	}
	

}

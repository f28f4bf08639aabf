/*
 * Shows and tracks a blocking network wait dialog and can cancel the running request.
 * showProgress, showDirectHttpProgress and paint store the byte counts and NetStatus. The first of
 * them after a reset creates and shows a CustomDialog, gated by isInitRc_; non-whirling calls then
 * post text and percent updates to Utils.openPageHander. cancelAndExit sends interrupt events for
 * the stored transaction IDs, then calls close. close and closeProgress reset the counters and
 * flags, set the window manager's showView_ back to ShowNormal, and dismiss the dialog through
 * dispose. refresh clears isInitRc_ so the next progress call shows the dialog again.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.DirectConnectManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;

/**
 * 跟网络相关的网关视图
 * 主要负责于数据请求即响应时在界面中央位置显示等待条或在窗口单
 * 元中央显示等待条
 *
 */
public class NetConnentView extends View  {

	public int viewWidth_;
	public int viewHeight_;
	public int yPoint_;
	public String loadingCaption_ = ResMng.getResString("exmobi_res_msg_loading",GaeaMain.getContext());
	public boolean iswhirling_ = false;
	//是否实例化资源 
	public boolean isInitRc_ = false;
	public boolean ischicked_ = false;
	private int currentBytes_ = 0;
	private int totalBytes_ = 0;
	private CustomDialog processDialog;
	/**
	 * -99999 means no transaction is tracked: cancelAndExit skips the interrupt for it, and both
	 * close methods restore it.
	 */
	public int transactionID_ = -99999;
	//直连
	public int directCurrentTransactionID_ = -1;
	public boolean isCancel_ = false;
	/** 进度条的宽度*/
	public int progresswidth_;
	/** 省略号字符串的宽度*/
	public int progressdis_;
	/**
	 * Picks the caption returned by getTextInfo; both close methods reset it to ConnectServer.
	 */
	private EventObj.NetStatus status_ = EventObj.NetStatus.ConnectServer;
	public String setupInfo_ = ResMng.getResString("exmobi_res_msg_nowinstall",GaeaMain.getContext());
	public String removeInfo_ = ResMng.getResString("exmobi_res_msg_nowuninsta",GaeaMain.getContext());
	public String bgappsetup_ = ResMng.getResString("exmobi_res_msg_bgnowinstall",GaeaMain.getContext());
	public int pointcount_ = 0;
	public boolean isRefresh_ = false;
	/**
	 * Picks the fixed caption the whirling dialog shows.
	 */
	public EventObj.ShowViewState appState_ = EventObj.ShowViewState.ShowNcView;
	public int currentImgIndex_ = 0;
	public int mCommand_ = -1;
	
	public NetConnentView(Element elem) {
		super(elem);
		penDown_ = false;
		setPropertiesFromAttributes();
	}
	
	/**
	 * 初始化属性值
	 */
	private void setPropertiesFromAttributes() {
	}

	@Override
	public int getPreferredSpan(int axis, Context c) {
		// Axis 0 gives the full screen width, axis 1 the height from Utils.getScreenHeightNum(25),
		// and any other axis gives 0.
		int size = 0;
		switch (axis) {
		case 0:// 水平方向
			size = Global.getGlobal().screenAllWidth_;
			break;
		case 1:// 垂直方向
			size = Utils.getScreenHeightNum(25);
			break;
		default:
			break;
		}
		return size;
	}

	@Override
	public int getAlignment(int axis, int alignCons) {
		// alignCons is ignored; 0 is always passed on.
		return super.getAlignment(axis, 0);
	}
	
	@Override
	public boolean handlePenDownEvent(PenDownEvent e) 
	{
		penDown_ = true;
		return true;
	}
	
	@Override
	public boolean handlePenUpEvent(PenUpEvent e) 
	{
		penDown_ = false;
		return true;
	}

	
	/**
	 * 停止当前正在执行的动作，transactionID_不为默认值-99999时发送中断事件；
	 * <br>直连  如果directCurrentTransactionID_为-1，说明不是直连的,如果不是-1则发送事件给直连。
	 */
	public void cancelAndExit()
	{
		if(this.transactionID_ != -99999)
		{
			InterruptEvent e= new InterruptEvent(this.transactionID_);
			// The interrupt goes through the event manager with type 3, while a direct connection
			// is interrupted by calling DirectConnectManager itself.
			EventManager.getInstance().postEvent(3,e,GaeaMain.getContext());
		}
		//如果是直连的就取消直连
		if(DirectConnectManager.Instance_!= null)
		{
			if(directCurrentTransactionID_ != -1 )
			{
				InterruptEvent e= new InterruptEvent(this.directCurrentTransactionID_);
				DirectConnectManager.Instance_.handleInterruptEvent(e,GaeaMain.getContext());
			}
		}
		// Neither close method resets isCancel_, so it stays true after cancelling.
		isCancel_=true;
		close() ;//停止动画
	}
	/**
	 * 隐藏等待图片，重置transactionID_为默认值，currentBytes_, totalBytes_为0
	 */
	public void close() 
	{
		// Module 0 is cast to WinManagerModule; unlike closeProgress, close leaves iswhirling_
		// unchanged and may invalidate.
		WinManagerModule wmg = ((WinManagerModule)EventManager.getInstance().getModule(0));
		wmg.showView_ = EventObj.ShowViewState.ShowNormal; 
		isInitRc_ = false;
		ischicked_ = false;
		currentBytes_ = 0;
		totalBytes_ = 0;
		transactionID_ = -99999;
		currentImgIndex_ = 0;
		appState_ = EventObj.ShowViewState.ShowNcView;
		status_ = EventObj.NetStatus.ConnectServer;
		dispose();
		
		// Redraws unless the active page is an alert page; a missing window or page still redraws.
		if(wmg.getActiveWindow()==null){
			invalidate();
		}else if(wmg.getActiveWindow().getActivePage()==null){
			invalidate();
		}else if(wmg.getActiveWindow().getActivePage().isAlertPage_){
			//alert弹窗状态
			
		}else{
			invalidate();
		}
	}

    /**
     * 重新刷新等待条
     * */
    public void refresh(){
    	// Does not touch the dialog; it only makes the next showProgress, showDirectHttpProgress
    	// or paint call show it again.
    	isInitRc_ = false;
    	isRefresh_ = true;
    }
    
	public String getTextInfo(){
		String stateText;
		switch(status_){
			case ConnectServer:
				stateText = ResMng.getResString("exmobi_res_dld_conserver",GaeaMain.getContext());
				break;
			case SendData:
				stateText = ResMng.getResString("exmobi_res_msg_SENDING",GaeaMain.getContext());
				break;
			case RevcData:
				stateText = ResMng.getResString("EXMOBI_RES_MSG_RECEIVING",GaeaMain.getContext());
				break;
			case BGappDataRevc:
				stateText = ResMng.getResString("exmobi_res_msg_bgnowinstall",GaeaMain.getContext());
				break;
			case SetupApp:
				stateText = ResMng.getResString("EXMOBI_RES_MSG_NOWINSTAAPP",GaeaMain.getContext());
				break;
			// upload and downloadClient show the same string, and unlisted states fall back to
			// loadingCaption_.
			case upload:
				stateText = ResMng.getResString("EXMOBI_RES_MSG_RECVFINSED",GaeaMain.getContext());
				break;
			case downloadClient:
				stateText = ResMng.getResString("EXMOBI_RES_MSG_RECVFINSED",GaeaMain.getContext());
				break;
			case FormSubimt:
				stateText = ResMng.getResString("exmobi_res_msg_formsubmit",GaeaMain.getContext());
				break;
			default:
				stateText = loadingCaption_;
				break;
		}
		return stateText;	
	}
	
	/**
	 * 网络等待条关闭时资源初始化
	 */
	public void closeProgress(){
		// Same reset as close, plus clearing iswhirling_ and without the redraw.
		WinManagerModule wmg = ((WinManagerModule)EventManager.getInstance().getModule(0));
		wmg.showView_ = EventObj.ShowViewState.ShowNormal; 
		isInitRc_ = false;
		ischicked_ = false;
		currentBytes_ = 0;
		totalBytes_ = 0;
		transactionID_ = -99999;
		iswhirling_ = false;
		appState_ = EventObj.ShowViewState.ShowNcView;
		status_ = EventObj.NetStatus.ConnectServer;
		currentImgIndex_ = 0;
		dispose();
	}
	
    /**
     * 隐藏等待条
     * */
	public void dispose()
	{
		// Dismiss and cancel errors are ignored so that closing never throws. The field is cleared
		// either way.
		try{
			// Dismissing and cancelling a dialog that is already gone can throw; the catch keeps
			// closing quiet.
			if(processDialog != null)
			{
				processDialog.dismiss();
				processDialog.cancel();
				processDialog = null;
			}
		}catch (Exception e) 
		{processDialog = null;}		
	}
	
	/**
	 * 根据直连和普通网关不通显示不同的等待条
	 * @param currentBytes
	 * @param totalBytes
	 * @param status
	 * @param c
	 */
	public void showProgress(int currentBytes,int totalBytes,EventObj.NetStatus status,Context c)
	{
		int mTotalBytes = totalBytes;
		// When both counts are 0 the total becomes 1, so the text reads "0/1" at 0 percent.
		if(totalBytes==0&& currentBytes==0)
		{
			mTotalBytes =1;
		}
		currentBytes_ = currentBytes;
		totalBytes_ = mTotalBytes;
		status_ = status;
		// Inside the Gaea processor activity the update goes through paint, which also hides the
		// soft keyboard.
		if(Utils.isGaeaProcessorActivity(c))
		{
			EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
			paint(null, null, c, drawEvent);
		}else{
			if (!isInitRc_) 
			{
				isInitRc_ = true;
				isRefresh_ = false;
				if(processDialog == null)
				{
					processDialog = new CustomDialog(c);
				}
				if (iswhirling_) 
				{
					showWhirlingProgress();
				} 
				else 
				{
					showLoadingProgress();
				}
			}
			
			// Without whirling, counts refresh on every call; the whirling dialog only shows its
			// fixed caption.
			if (!iswhirling_) 
			{
				refreshLoadingProgress() ;
			}
		}
	}
	
    /**
     * 根据直连返回的传输类型显示对应的等待条
     * @param currentBytes
     * @param totalBytes
     * @param transferType
     * @param status
     * @param c
     */
	public void showDirectHttpProgress(int currentBytes,int totalBytes,String transferType,EventObj.NetStatus status,Context c)
	{
		int mTotalBytes = totalBytes;
		if(totalBytes==0&& currentBytes==0)
		{
			mTotalBytes =1;
		}
		currentBytes_ = currentBytes;
		totalBytes_ = mTotalBytes;
		status_ = status;
		if (!isInitRc_) 
		{
			isInitRc_ = true;
			isRefresh_ = false;
			
			if(processDialog == null)
			{
				processDialog = new CustomDialog(c);
			}
			if (iswhirling_) 
			{
				showWhirlingProgress();
			} 
			else 
			{
				showLoadingProgress();
			}
		}

		if (!iswhirling_) 
		{
			// A chunked transfer has no total, so only the received size is shown.
			if (transferType.equalsIgnoreCase("chunked"))
			{
				refreshLoadingDirectHttpTrunkProgress();
			} 
			else
			{
				refreshLoadingProgress() ;
			}
		}
	}
	
	 /**
	  * 显示等待对话框
     * @param c
     */
    public void showProcessDialog(Context c) 
    {
    	if(processDialog == null)
		{
    		processDialog = new CustomDialog(c);
		}
			// Unlike the progress methods, showProcessDialog does not check or set isInitRc_, so
			// every call shows the dialog.
			if (iswhirling_)
				showWhirlingProgress();
			else
				showLoadingProgress();
    }
	
	/**
	 * 隐藏软键盘并显示等待对话框
	 */
	public void paint(final Graphic g, Rect_ alloc, Context c, EventObj.DrawViewEvent drawEvent)
	{
		// g and alloc are not used; only the context reaches the dialog.
		Utils.hideSoftInputPanel(getPage(), false);
		
		if (!isInitRc_) 
		{
			isInitRc_ = true;
			isRefresh_ = false;
			
			showProcessDialog(c);
		}

		if (!iswhirling_) 
		{
			refreshLoadingProgress() ;
		}
	
	}
	
	private void refreshLoadingProgress()
	{
		try 
		{
			// An unknown total of 0 gives 0 percent.
			double floatpercent = totalBytes_ > 0 ? (currentBytes_ * 100.0) / totalBytes_ : 0;
			final int percent = (int) floatpercent;
			if (processDialog != null) 
			{
				processDialog.setCancelable(false);
				// For the same numbers the text is "500K/1.00M".
				final String per = FormatSize(currentBytes_) + "/" + FormatSize(totalBytes_);
				
				// The update is posted to the handler, and processDialog is checked again inside
				// because dispose may clear it before the Runnable runs.
				Utils.openPageHander.post(new Runnable() {
                        
						@Override
						public void run() 
						{
							if (processDialog != null)
							{
								try 
								{
									processDialog.setProgressInfo(getTextInfo());
									processDialog.changeview(per, percent);
								}
								catch (Exception e) 
								{
									Log.e(e.getMessage());
								}
							}
						}
					});
				}
			
		} catch (Exception e) {

		}
	}

	private void refreshLoadingDirectHttpTrunkProgress()
	{
		try 
		{
			 
			if (processDialog != null) 
			{
				processDialog.setCancelable(false);
				final String strCurrent = FormatSize(currentBytes_);
				int currentDownKb = currentBytes_ / 1024;
				// Integer division means text appears only from 31744 bytes (31 KB) on; 30720
				// bytes gives 30 and is skipped.
				if (currentDownKb > 30) 
				{
					Utils.openPageHander.post(new Runnable() {
                        
						@Override
						public void run() 
						{
							if (processDialog != null)
							{
								try 
								{
									processDialog.setProgressInfo(getTextInfo());
									processDialog.setText(strCurrent);
								} 
								catch (Exception e) 
								{
									Log.e(e.getMessage());
								}
							}
						}
					});
					
				}
			}
			
			
		} catch (Exception e) {
		}
	}

	private void showWhirlingProgress()
	{
		if(processDialog!= null)
		{
			// Any other appState_ keeps the dialog's current caption.
			if(appState_==EventObj.ShowViewState.showSetupApp){//动态库安装
				processDialog.setProgressInfo(setupInfo_);
			}
			else if(appState_ == EventObj.ShowViewState.showRemoveApp){//动态库卸载
				processDialog.setProgressInfo(removeInfo_);
			}else if(appState_ == EventObj.ShowViewState.BGappSetup){//后台安装

				processDialog.setProgressInfo(bgappsetup_);
			}
	
			if(processDialog != null)
			{
				try 
				{
					processDialog.show();
				}
				catch (Exception e) 
				{
					Log.e(e.getMessage());
				}
			}
		}

	}
	
	private void showLoadingProgress()
	{
		// Callers create processDialog before calling, since these two lines use it before the
		// null check.
		processDialog.setProgressInfo(getTextInfo());
		processDialog.setProgressPesentInfo(" ");
		
		
		if(processDialog != null)
		{
			try 
			{
				processDialog.show();
			}
			catch (Exception e) 
			{
				Log.e(e.getMessage());
			}
		}
	}

	/**
	 * Below 1024 the bare byte count is returned with no unit. Below 1 MB it gives whole KB,
	 * truncated. Above that it gives MB with two decimals: the leftover KB times 100, shifted
	 * right by 10. For example, 1572864 bytes has 1536 KB, leftover 512, and 51200 >> 10 = 50,
	 * giving "1.50M".
	 */
	public static String FormatSize(int iByte) {
		StringBuffer buf = new StringBuffer("");
		if (iByte < 1024) {
			buf.append(iByte);
		} else if (iByte < (1024 * 1024)) {
			int kTemp = iByte >> 10;
			buf.append(kTemp).append("K");
		} else {
			int mTemp = iByte >> 20;
			int kTemp = ((iByte >> 10) & 0x3FF) * 100 >> 10;
			// Hundredths under 10 get a leading zero: leftover 80 KB gives 8000 >> 10 = 7, shown
			// as ".07".
			if (kTemp < 10)
				buf.append(mTemp).append(".").append("0").append(kTemp)
						.append("M");
			else
				buf.append(mTemp).append(".").append(kTemp).append("M");
		}

		return buf.toString();
	}
}

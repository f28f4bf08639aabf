/*
 * Registers this device with a push server, starts the background services that match the push
 * type the server picks, and subscribes or unsubscribes push channels for the active app.
 * isStartPush loads cached server addresses from shared preferences into static Services fields
 * and then calls toPushServerRegister with "TCP" or "UDP", or stops the push alarms and services.
 * toPushServerRegister posts an XML register event, and its callback starts BackgroundService plus
 * BGForPushService or TCPPushService, or cancels the timer alarm on an HTTP failure. The
 * script-facing methods store their Rhino callbacks and progress flags in fields, replace the one
 * shared progressDialog, and hand the work to ExMobiMessageManager along with this instance.
 */
package com.welmerex.xpush.ui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.manager.ExMobiMessageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.export.mam.StringUtils;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.EventMng;
import com.welmerex.xpush.manager.RepRegpushServerEvt;
import com.welmerex.xpush.manager.RspRegPushEvt;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.PushTypeInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Function;

/**
 * push服务操作类
 */
public class WizardSubscribePage {
	public static final String tag = "WizardSubscribePage---";

	/**
	 * Written by the worker thread started in init with the result of getChannelList, so it is set
	 * off the calling thread before the handler runs the channel callback.
	 */
	public List<ChannelInfo> channelinfos = null;// 获取的流道信息结果
	private Context context;
	/**
	 * Set only in the register callback: 1 for a UDP or POLL default type, 0 for an SMS or 4 for a
	 * C2DM "push-type" header; the TCP branch leaves it unchanged.
	 */
	public int pushtype;// 消息推送方式：0--短信，1--UDP/POLL，4--C2DM
	public Function onSubscribeCallback;
	public Function onGetChannelCallback;
	/**
	 * Besides being called by other code, a non-null onGetChannelCallback stops the register
	 * callback from retrying with the server's suggested type when resultcode is "1".
	 */
	public Function onUnSubscribeCallback;

	public boolean isGetChannelling;// 是否正在获取推送模版流道
	public boolean isSubscribeing;// 是否正在订阅
	/**
	 * Each flag is set to true when its request starts; in the code here only isRegistering is
	 * reset, at the start of the register callback, whatever the result.
	 */
	public boolean isUnSubscribeing, isRegistering,isUnRegistereing;// 是否正在退订阅/注册/取消注册
	private boolean isGetChannelShowProgress, isSubscribeShowProgress,
			isUnSubscribeShowProgress;// 客户端是否选择显示进度条
	/**
	 * One dialog is shared by every request: a request that asks for progress dismisses and drops
	 * the previous dialog before showing a new one, so only the latest is ever referenced.
	 */
	private CustomDialog progressDialog;// 进度条对象

	public WizardSubscribePage(Context context) {
		// Stored context is the one used for preferences, alarms and services in most methods,
		// even where a method also receives a Context argument.
		this.context = context;
	}

	/**
	 * 第一步进入开始定制页面
	 */
	public void isStartPush(Context context) {
		// Preferences file named after the package; toPushServerRegister and init read the same
		// file and keys.
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// 如果VPN开启，则不需要再调getpushserverinfo 接口，直接注册
		boolean vpnSatus = (Boolean) ActivityUtil.getPreference(context,
				"vpnstatus", false);
		Log.debugMessagePush("xpush---TCPPUSH===vpnSatus====" + vpnSatus);
		// With the VPN preference off, the BCS and unified push addresses are requested first;
		// with it on, registration goes straight to the cached addresses below.
		if (!vpnSatus) {
			ExMobiMessageManager manager = new ExMobiMessageManager();

			manager.getPushBCSUrl(context);

			// 获取统一地址
			manager.getPushParams(context);
		}

		// A null pushServerVersion marks the cache as not yet loaded; once read it is at least "",
		// so this block runs once per process.
		if (Services.pushServerVersion == null) {
			Services.pushServerVersion = settings.getString(
					"pushServerVersion", "");
			
			String pushPnsStr = "";
			String pushSslPnsStr = "";
			// APN-specific keys win: for an apnname of "X" the keys are "apnPnsUrlX" and
			// "apnSslPnsUrlX"; only a non-empty plain APN URL selects that pair, and then the SSL
			// URL comes from the APN key even if it is empty.
			if(Global.apnname != null && Global.apnname.length() >0){
				pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");
				pushSslPnsStr = settings.getString("apnSslPnsUrl"+Global.apnname, "");				
			}
			
			if(pushPnsStr.length()>0){
				Services.pushPNSUrl = pushPnsStr;
				Services.pushSslPNSUrl = pushSslPnsStr;
			}else{
				Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
				Services.pushSslPNSUrl = settings.getString(
						"pushSslPNSUrl", "");
			}
			
			
			Services.pushSubscribed = settings.getBoolean("pushSubscribed",
					false);
		}

		boolean issuporttcppush = (Boolean) ActivityUtil.getPreference(context,
				"issuporttcppush", false);
		// Order of choice: TCP when either the static flag or the saved preference allows it;
		// otherwise UDP when push is enabled; otherwise every push alarm and service is stopped.
		if (Services.isSuportTCPPush || issuporttcppush) {
			Log.debugMessagePush("xpush---TCPPUSH===toPushServerRegister==TCP==");
			toPushServerRegister("TCP", null, false);
		} else if (Global.getOaSetInfo().isUsePush && !Services.isSuportTCPPush) {
			Log.debugMessagePush("xpush---TCPPUSH===toPushServerRegister==UDP==");
			toPushServerRegister("UDP", null, false);
		} else {
			toStopAlarm(context);
		}

	}

	/**
	 * push服务操作类 使用统一地址，调用注册接口
	 * 
	 * @param polltype 推送类型
	 * @param onRegisterCallback 注册请求返回后调用的js函数
	 * @param isRegisterShowProgress 是否显示进度条
	 */
	public void toPushServerRegister(String polltype,
			final Function onRegisterCallback,
			final boolean isRegisterShowProgress) {
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// Unlike isStartPush, this reloads whenever the plain URL is null or empty, so an empty
		// cache is read again on each registration.
		if (Services.pushPNSUrl == null
				|| Services.pushPNSUrl.length() <= 0) {
			Services.pushServerVersion = settings.getString(
					"pushServerVersion", "");
			
			String pushPnsStr = "";
			String pushSslPnsStr = "";
			if(Global.apnname != null && Global.apnname.length() >0){
				pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");
				pushSslPnsStr = settings.getString("apnSslPnsUrl"+Global.apnname, "");				
			}
			
			if(pushPnsStr.length()>0){
				Services.pushPNSUrl = pushPnsStr;
				Services.pushSslPNSUrl = pushSslPnsStr;
			}else{
				Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
				Services.pushSslPNSUrl = settings.getString("pushSslPNSUrl", "");
			}
			
			
			Services.pushSubscribed = settings.getBoolean("pushSubscribed",
					false);
		}

		// SSL统一地址为空时，从ActivityUtil保存的偏好中读取
		if (StringUtils.isEmpty(Services.pushSslPNSUrl)) {
			Services.pushSslPNSUrl = ActivityUtil.getPreference(
					context, "pushSslPNSUrl", "");
		}

		String url = "";
		if (Global.getOaSetInfo().isUseHttps_) {
			Log.debugMessagePush("xpush---toPushServerRegister isUseHttps_====" + Global.getOaSetInfo().isUseHttps_);
			url = Services.pushSslPNSUrl + "/services/register";
		} else {
			url = Services.pushPNSUrl + "/services/register";
		}
		Log.debugMessagePush("xpush---toPushServerRegister Services.pushPNSUrl====" + url);

		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

		Common.setCommonHeader(headers, context);

		final RepRegpushServerEvt reqevt = new RepRegpushServerEvt();
		// A null or empty polltype is sent as "UDP".
		reqevt.pushtype = (polltype == null || polltype.length() <= 0) ? "UDP"
				: polltype;
		// 无手机号且运行在SDK模拟器上时使用假的手机号
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		if ((msisDn == null || msisDn.length() == 0) &&Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")) {
			msisDn = "13000000004";
		}
		reqevt.msisdn = msisDn;
		reqevt.esn = Global.getGlobal().imei_;

		// The register event is sent as its XML form with the common headers; 30000 is passed as
		// the last argument, and the result comes back through the callback below.
		Services.ajaxMng.post(url, headers, reqevt.getEventXML(), false,
				new com.welmerex.xpush.manager.Callback() {
					public void run(int arg1, int arg2, Object param,
							final Context con) {
						final WebResponse rsp = (WebResponse) param;
						// The dialog is dismissed only when this request asked for progress,
						// though it may be one shown by another request since the field is shared.
						if (isRegisterShowProgress && progressDialog != null) {
							progressDialog.dismiss();
						}
						isRegistering = false;
						// Any status other than 200 goes to the else branch, which stops
						// BackgroundService and cancels the timer alarm.
						if (rsp.statusCode == 200) {
							final RspRegPushEvt rspregevt = new RspRegPushEvt();
							Log.debugMessagePush("xpush---rspregevt.rsp.body="
									+ rsp.body);
							rspregevt.parserResponse(rsp.body);
							// "0" means the server accepted; defaulttype from the body picks
							// UDP/POLL or TCP, while SMS and C2DM are read from the "push-type"
							// response header instead.
							if ("0".equals(rspregevt.resultcode)) {
								if ("UDP"
										.equals(rspregevt.defaulttype)
										|| "POLL"
												.equals(rspregevt.defaulttype)) {
									pushtype = 1;


									Log.debugMessagePush("xpush---============> \u5b9a\u65f6\u8fde\u63a5\u521b\u5efa");
									// Polling mode: isstartpoll is turned on, and isUdppoll is set
									// only for UDP and never cleared here for POLL.
									EventMng.isstartpoll = true;
									if("UDP".equals(rspregevt.defaulttype)){
										Services.isUdppoll = true;
									}
									Intent it = new Intent();
									// This action joins the package name and suffix with no dot;
									// together with request code 999 it must match the scheduled
									// timer broadcast for cancel to find it.
									it.setAction(context.getPackageName()+ "com.fh.xpush.com.welmerex.timer");
									PendingIntent sender = PendingIntent.getBroadcast(
											context, 999, it,
											PendingIntent.FLAG_UPDATE_CURRENT);
									AlarmManager alrm = (AlarmManager) context
											.getSystemService(Context.ALARM_SERVICE);
									// The old timer is cancelled before the services start.
									alrm.cancel(sender);

									Intent i = new Intent(
											"android.intent.action.RUN");
									i.putExtra("relesseWakeLock", true);
									i.setClass(context, BackgroundService.class);
									i.setAction("osboot");// 传递一个标志
									// BackgroundService starts only when push is enabled, but
									// BGForPushService is started in every UDP/POLL case.
									if (Global.getOaSetInfo().isUsePush) {
										context.startService(i);
									}

									Intent ipush = new Intent(
											"android.intent.action.RUN");
									ipush.setClass(context,
											BGForPushService.class);
									ipush.setAction("osboot");// 传递一个标志
									context.startService(ipush);

								} else if ("TCP"
										.equals(rspregevt.defaulttype)) {
									// 启动后台服务
									Intent i = new Intent(
											"android.intent.action.RUN");
									// TCP mode starts BackgroundService and TCPPushService, both
									// only when push is enabled; the net-change extra is added to
									// the TCP service intent.
									i.putExtra("relesseWakeLock", true);
									i.setClass(context, BackgroundService.class);
									i.setAction("osboot");// 传递一个标志
									
									if (Global.getOaSetInfo().isUsePush) {
										context.startService(i);
									}
									// 启动tcp push Service
									Intent itcpPush = new Intent(
											"android.intent.action.RUN");
									itcpPush.setClass(context,
											TCPPushService.class);
									itcpPush.setAction("osboot");// 传递一个标志
									// 读网络变更
									itcpPush.putExtra(
											"com.welmerex.tcppush.net.change",
											true);
									if (Global.getOaSetInfo().isUsePush) {
										context.startService(itcpPush);
									}
									Log.debugMessagePush("xpush---============> \u5b9a\u65f6\u8fde\u63a5\u521b\u5efa");
								} else if ("SMS"
										.equals(rsp.headers.get("push-type"))) {
									pushtype = 0;
								} else if ("C2DM"
										.equals(rsp.headers.get("push-type"))) {
									pushtype = 4;
								}
							} else if ("1".equals(rspregevt.resultcode)
									&& rspregevt.defaulttype != null
									&& rspregevt.defaulttype.trim().length() > 0) {
								// Resultcode "1" with a type means the server proposes another
								// push type; registration is retried once per such reply with that
								// trimmed type, without a callback or progress, and only when no
								// channel callback is set.
								if (onGetChannelCallback == null) {
									toPushServerRegister(
											rspregevt.defaulttype.trim(), null,
											false);
								}
							} else {
								Log.debugMessagePush("xpush---rspregevt.resultcode="
										+ rspregevt.resultcode
										+ "\n rspregevt.msg====" + rspregevt.msg);
							}
						} else {
							// Failure path: the background service is stopped with the same intent
							// shape used to start it.
							Intent i = new Intent("android.intent.action.RUN");
							// release wake lock
							i.putExtra("relesseWakeLock", true);
							i.setClass(context, BackgroundService.class);
							i.setAction("osboot");// 传递一个标志
							context.stopService(i);

							Intent timerIntent = new Intent();
							// Here the callback's own Context is used to build and cancel the same
							// timer broadcast as in the success path.
							timerIntent.setAction(con.getPackageName()
									+ "com.fh.xpush.com.welmerex.timer");
							PendingIntent sender = PendingIntent.getBroadcast(
									con, 999, timerIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alrm = (AlarmManager) con
									.getSystemService(Context.ALARM_SERVICE);
							alrm.cancel(sender);
							Log.debugMessagePush("xpush======="
									+ rsp.statusCode);
						}
						// Runs after every outcome, success or failure, posted to the open-page
						// handler so the Rhino function runs on that handler's thread.
						if (onRegisterCallback != null) {
							Handler handler = Utils.getOpenPageHander();
							handler.post(new Runnable() {
								@Override
								public void run() {
									onRegisterCallback.call();
								}
							});
						}
					}
				}, 30000);
	}

	/**
	 * 获取配置的所有channel，只有使用推送功能的前提下才进行下面的操作
	 * 
	 * @param onGetChannelCallbackl
	 * @param isGetChannelShowProgress1
	 */
	public void init(final Function onGetChannelCallbackl,
			final boolean isGetChannelShowProgress1) {
		// With push disabled nothing happens and the callback is never called.
		if (Global.getOaSetInfo().isUsePush) {
			// Unlike the other cache loaders, this one loads only the plain address and not the
			// SSL one.
			if (Services.pushServerVersion == null) {
				SharedPreferences settings = context.getSharedPreferences(
						context.getPackageName(), Context.MODE_PRIVATE);
				Services.pushServerVersion = settings.getString(
						"pushServerVersion", "");
				
				String pushPnsStr = "";
				if(Global.apnname != null && Global.apnname.length() >0){
					pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");		
				}
			
				if(pushPnsStr.length()>0){
					Services.pushPNSUrl = pushPnsStr;
				}else{
					Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
				}

				Services.pushSubscribed = settings.getBoolean("pushSubscribed",
						false);
			}

			isGetChannelling = true;
			// The handler below reads this field, not the parameter, so a later init call
			// replacing it changes which function is called.
			this.onGetChannelCallback = onGetChannelCallbackl;
			isGetChannelShowProgress = isGetChannelShowProgress1;

			if (isGetChannelShowProgress) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new CustomDialog(
						GaeaMain.getTopActivity() != null ? GaeaMain
								.getTopActivity() : context);
				progressDialog.show();
			}
			// A no-argument Handler binds to the calling thread's Looper, so init must be called
			// on a thread that has one, such as the main thread.
			final Handler handlerShowProgress = new Handler() {
				public void handleMessage(Message msg) {
					if (onGetChannelCallback != null) {
						Utils.getPageButAlertPage();
						onGetChannelCallback.call();
					}
					if (isGetChannelShowProgress1 && progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			};
			final WizardSubscribePage page = this;
			// The channel list is fetched on a worker thread; appid comes from the active window
			// of module 0 when a top activity exists, else it stays "".
			Thread server = new Thread() {
				@Override
				public void run() {
					String appid = "";
					if (GaeaMain.getTopActivity() != null) {
						EventManager em = EventManager.getInstance();
						WinManagerModule wmg = (WinManagerModule) em
								.getModule(0);
						appid = wmg.getActiveWindow().appId_;
					}
					channelinfos = new ExMobiMessageManager().getChannelList(
							page, context, onGetChannelCallbackl, isGetChannelShowProgress1,
							appid);
					// Message 0 hands control back to the handler thread to call the callback and
					// dismiss the dialog.
					handlerShowProgress.sendEmptyMessage(0);
				}
			};
			server.start();
		}
	}

	/**
	 * 订阅/退订流道
	 * 
	 * @param channelinfos
	 *            流道列表
	 * @param ischecked
	 *            订阅/退订
	 * @param appid
	 *            应用id
	 */
	public void channelsSubscribe(List<ChannelInfo> channelinfos,
			boolean ischecked, String appid) {
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		for (ChannelInfo channel : channelinfos) {
			SubscribeInfo subscribeInfo = new SubscribeInfo();
			subscribeInfo.channelId = channel.id;
			subscribeInfo.name = channel.name;
			subscribeInfo.logofile = channel.logofile;
			subscribeInfo.channelParams = channel.params;
			subscribeInfo.subParams = new ArrayList<LinkedHashMap<String, String>>();
			// Each parameter map is copied entry by entry with keys and values converted by
			// toString.
			for (int i = 0; i < channel.params.size(); i++) {
				LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
				Iterator<Map.Entry<String, String>> iter = (channel.params.get(i)
						.entrySet()).iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
							.next();
					param.put(entry.getKey().toString(), entry.getValue()
							.toString());
				}
				subscribeInfo.subParams.add(param);
			}
			subscribeInfos.add(subscribeInfo);
		}
		// ischecked true sends the given channels to subscribe; false sends null, the same form
		// jstoUnSubscribes uses to unsubscribe; no callback or progress flag is passed, only the
		// current dialog.
		new ExMobiMessageManager().Subscribe(ischecked ? channelinfos : null,
				context, null, false, appid, this, progressDialog);
	}

	/**
	 * 取消订阅应用所有流道
	 * 
	 * @param mContext
	 * @param appid
	 */
	public void aotoUnSubscribes(Context mContext, String appid) {
		// Collects channels that are both subscribed and mapped to this appid, matching the first
		// element of each mapping array to channelId.
		List<SubscribeInfo> channelslist = Services.channelMng
				.getSubscribedChannels();
		List<String[]> channelapplist = Services.channelMng
				.isAppToChannel(appid);
		List<ChannelInfo> chanlist = new ArrayList<ChannelInfo>();
		if (channelapplist != null) {
			for (SubscribeInfo subinfo : channelslist) {
				for (String[] channel : channelapplist) {
					// A channel listed twice in the app mapping is added twice.
					if (channel[0].equals(subinfo.channelId)) {
						ChannelInfo channelinfo = new ChannelInfo();
						channelinfo.id = channel[0];
						chanlist.add(channelinfo);
					}
				}
			}
		}
		// Nothing is sent when no channel matches or the app mapping is null.
		if (chanlist.size() > 0) {
			channelsSubscribe(chanlist, false, appid);
		}

	}

	/**
	 * 使用jscript订阅
	 * 
	 * @param mContext
	 * @param channellist
	 *            流道列表
	 * @param onSubscribeCallback
	 * @param isSubscribeShowProgress1
	 */
	public void jstoSubscribes(Context mContext,
			List<ChannelInfo> channellist, Function onSubscribeCallback,
			boolean isSubscribeShowProgress1) {
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		if (Global.getOaSetInfo().isUsePush) {
			// The flag and callback are stored before the list is checked, so a null or empty list
			// leaves them set without sending anything.
			isSubscribeing = true;
			this.onSubscribeCallback = onSubscribeCallback;
			this.isSubscribeShowProgress = isSubscribeShowProgress1;
			for (int i = 0; channellist != null && channellist.size() > 0
					&& i < channellist.size(); i++) {
				SubscribeInfo subinfo = new SubscribeInfo();
				subinfo.channelId = channellist.get(i).id;
				subinfo.subParams = channellist.get(i).params;
				subscribeInfos.add(subinfo);
			}
			// The built list only decides whether to send; the original channellist is what goes
			// to Subscribe.
			if (subscribeInfos.size() > 0) {
				String appid = "";
				if (GaeaMain.getTopActivity() != null) {
					EventManager em = EventManager.getInstance();
					WinManagerModule wmg = (WinManagerModule) em
							.getModule(0);
					// Same appid lookup as in init: the active window of module 0, or "" without a
					// top activity.
					appid = wmg.getActiveWindow().appId_;
				}
				if (isSubscribeShowProgress) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new CustomDialog(
							GaeaMain.getTopActivity() != null ? GaeaMain
									.getTopActivity() : context);
					progressDialog.show();
				}

				new ExMobiMessageManager().Subscribe(channellist, context,
						onSubscribeCallback, isSubscribeShowProgress1, appid,
						this, progressDialog);
			}
		}
	}

	/**
	 * 使用jscript退订
	 * 
	 * @param mContext
	 * @param channellist
	 *            流道id列表
	 * @param onUnSubscribeCallbackl
	 * @param isUnSubscribeShowProgressl
	 */
	public void jstoUnSubscribes(Context mContext, List<String> channellist,
			Function onUnSubscribeCallbackl, boolean isUnSubscribeShowProgressl) {
		// Not gated on isUsePush, and sent even for an empty or null id list; the request itself
		// is Subscribe with a null channel list.
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		onUnSubscribeCallback = onUnSubscribeCallbackl;
		isUnSubscribeShowProgress = isUnSubscribeShowProgressl;
		for (int i = 0; channellist != null && channellist.size() > 0
				&& i < channellist.size(); i++) {
			SubscribeInfo subinfo = new SubscribeInfo();
			subinfo.channelId = channellist.get(i);
			subscribeInfos.add(subinfo);
		}
		String appid = "";
		if (GaeaMain.getTopActivity() != null) {
			EventManager em = EventManager.getInstance();
			WinManagerModule wmg = (WinManagerModule) em
					.getModule(0);
			appid = wmg.getActiveWindow().appId_;
		}
		if (isUnSubscribeShowProgress) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new CustomDialog(
					GaeaMain.getTopActivity() != null ? GaeaMain
							.getTopActivity() : context);
			progressDialog.show();
		}
		new ExMobiMessageManager().Subscribe(null, context,
				onUnSubscribeCallbackl, isUnSubscribeShowProgressl, appid, this,
				progressDialog);
	}

	/**
	 * 使用jscript取消注册
	 * 
	 * @param mContext
	 * @param onUnRegisterCallback
	 * @param isUnRegisterShowProgress
	 */
	public void jstoUnRegister(Context mContext, Function onUnRegisterCallback,
			boolean isUnRegisterShowProgress) {
		isUnRegistereing = true;
		
	}

	/**
	 * 使用jscript注册
	 * 
	 * @param mContext
	 * @param selectType
	 *            注册类型
	 * @param pushTypeInfos
	 * @param onRegisterCallback
	 * @param isRegisterShowProgress
	 */
	public void jstoRegister(Context mContext, String selectType,
			java.util.ArrayList<PushTypeInfo> pushTypeInfos,
			Function onRegisterCallback, boolean isRegisterShowProgress) {
		// The flag is cleared and the dialog dismissed by the register callback in
		// toPushServerRegister.
		isRegistering = true;
		if (isRegisterShowProgress) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new CustomDialog(
					GaeaMain.getTopActivity() != null ? GaeaMain
							.getTopActivity() : context);
			progressDialog.show();
		}
		toPushServerRegister(selectType, onRegisterCallback,
				isRegisterShowProgress);
	}

	/**
	 * 停止定时器
	 * 
	 */
	private void toStopAlarm(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(alramcontext.getPackageName()
				+ ".com.welmerex.xpush.startBackgroundService");
		// Request code 0 with the ".com.welmerex.xpush.startBackgroundService" action must match
		// the alarm that starts the background service. This action has a dot before the suffix,
		// unlike the timer action.
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);
		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);

		Intent timerIntent = new Intent();
		timerIntent.setAction(alramcontext.getPackageName() + "com.fh.xpush.com.welmerex.timer");
		PendingIntent timerSender = PendingIntent.getBroadcast(alramcontext, 999,
				timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both the service-start alarm (code 0) and the timer alarm (code 999) are cancelled;
		// cancel matches on action and request code, so the differing flags do not matter.
		alrm.cancel(timerSender);
		Log.debugMessagePush("xpush============> toStopAlarm");
		// Polling is marked off before the push services are stopped.
		EventMng.isstartpoll = false;
		
		ActivityManager am = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 running services are scanned.
		List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
		int sz = sv.size();
		for (int i = 0; i < sz; i++) {
			ActivityManager.RunningServiceInfo rs = sv.get(i);
			Log.debugMessagePush("xpush----running service name==="
					+ rs.getClass().toString());
			Log.debugMessagePush("xpush----running service name==="
					+ rs.service.toString());
			// A service matches by class name in its component string or by running in the
			// package's ":push" process; since both blocks test that process name, a service there
			// triggers both stops and two kills of the same pid.
			if (rs.service.toString().indexOf(
					"com.welmerex.xpush.BackgroundService") > 0
					||(context.getApplicationInfo().packageName + ":push").equals(rs.process)) {
				Intent intents = new Intent("android.intent.action.RUN");
				intents.setClass(context, BackgroundService.class);
				intents.setAction("osboot");// 传递一个标志
				context.stopService(intents);
				android.os.Process.killProcess(rs.pid);
			}
			if ((rs.service.toString().indexOf(
					"com.welmerex.xpush.TCPPushService") > 0)||(context.getApplicationInfo().packageName + ":push").equals(rs.process)) {
				Intent intents = new Intent("android.intent.action.RUN");
				intents.setClass(context, TCPPushService.class);
				intents.setAction("osboot");// 传递一个标志
				context.stopService(intents);
				android.os.Process.killProcess(rs.pid);
			}

		}
	}

}

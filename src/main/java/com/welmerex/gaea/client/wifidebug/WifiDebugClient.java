/*
 * Keeps a WebSocket link to a debugging server at a given address and carries out its file-sync
 * commands on the device. When the socket opens, it reports device details, starts a heartbeat
 * sender and a watchdog, broadcasts the connected state locally and saves the address. Incoming
 * text, whole or rebuilt from fragments, goes through parseMessage, which marks heartbeat replies
 * for the watchdog and hands sync_add and sync_delete lists to FileManager. Closing stops both
 * schedulers, cancels downloads, broadcasts the disconnect and, for any code other than 1000,
 * posts a notification that reopens WifiDebugActivity.
 */
package com.welmerex.gaea.client.wifidebug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.welmerex.gaea.client.html.activity.WifiDebugActivity;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.websocket.client.WebSocketClient;
import com.welmerex.gaea.client.websocket.framing.Framedata;
import com.welmerex.gaea.client.websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDebugClient extends WebSocketClient {
	private static final String TAG = "WifiDebugClient";
	/** 开启Wifi调试的通知ID */
	public static final int NOTIFICATION_ID_OPEN_DEBUG = 1001;
	/** 同步文件消息通知的ID */
	public static final int NOTIFICATION_ID_SYNC_FILE = 1002;
	private Context mContext;
	private NotificationManager mNotificationManager;
	/** 心跳，检查是否保持连接 */
	private ScheduledExecutorService mHeartbeatScheduler;
	/**
	 * Watchdog that closes the socket when no heartbeat reply has arrived since its previous run.
	 */
	private ScheduledExecutorService mCountDownScheduler;
	private String mIp;
	private int mPort;
	/**
	 * Set by a heartbeat reply in parseMessage and cleared by each watchdog run, so true means a
	 * reply came in the current 20-second window.
	 */
	private boolean isConnected = false;
	/**
	 * Collects the payloads of fragmented frames until the final one arrives; emptied after each
	 * full message and on close.
	 */
	private StringBuilder mBuilder;

	/**
	 * FileManager reports each finished sync through this; a non-null result becomes a sync
	 * notification.
	 */
	private FileManager.Receiver mReceiver = new FileManager.Receiver() {
		@Override
		public void onReceiveResult(String resultData) {
			if (resultData != null)
				showSyncFileNotification(resultData);
		}
	};

	/**
	 * Sets no context, notification manager or builder, which the callbacks use; the
	 * three-argument constructor sets them.
	 */
	public WifiDebugClient(URI serverUri) {
		super(serverUri);
	}

	public WifiDebugClient(String ip, int port, Context context) {
		// The ip and port form the socket URI and are also kept for file downloads and saved when
		// the connection opens.
		this(URI.create("ws://" + ip + ":" + port + "/mbuilder/connect"));
		mIp = ip;
		mPort = port;
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new StringBuilder();
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.e(TAG, "Connect successfully");

		// 清除通知
		mNotificationManager.cancel(NOTIFICATION_ID_OPEN_DEBUG);

		// 发送设备信息
		send(getDeviceInfo());
		// 发送心跳包
		sendHeartbeatPacket();

		// 发送连接成功广播
		Intent intent = new Intent(mContext.getPackageName() + "_connected");
		// Listeners register for the action made of the package name plus _connected and read the
		// connected flag from the extras.
		Bundle bundle = new Bundle();
		bundle.putBoolean("connected", true);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

		// 保存信息
		SharedPrefUtil.saveBoolean(mContext, true);
		SharedPrefUtil.saveString(mContext, mIp);
		SharedPrefUtil.saveInt(mContext, mPort);
	}

	@Override
	public void onMessage(String message) {
		Log.e(TAG, "Receive message: " + message);
		parseMessage(message);
	}

	@Override
	public void onFragment(Framedata frame) {
		super.onFragment(frame);

		// Each fragment's payload is decoded to text with the platform default charset.
		String message = new String(frame.getPayloadData().array());
		// Non-final fragments are only buffered; the final one completes the text, which is parsed
		// once before the buffer is emptied for the next message.
		if (!frame.isFin()) {
			mBuilder.append(message);
		} else {
			mBuilder.append(message);
			Log.e(TAG, "Receive message: " + mBuilder.toString());
			parseMessage(mBuilder.toString());
			mBuilder.delete(0, mBuilder.length());
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		// 1000 is the WebSocket normal-closure code; any other, including the watchdog's 1001,
		// posts the reconnect notification. The close code is also passed to FileManager when
		// downloads are cancelled.
		Log.e(TAG, "Close the connection: " + reason);

		// 关闭心跳的多线程
		shutdownScheduler();

		// 非正常关闭时发出通知
		if (code != 1000)
			showOpenDebugNotification();

		// 取消下载
		FileManager.getInstance(mReceiver, mContext).cancelDownloading(code);

		// 发送连接断开广播
		Intent intent = new Intent(mContext.getPackageName() + "_connected");
		Bundle bundle = new Bundle();
		bundle.putBoolean("connected", false);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

		// 保存信息
		SharedPrefUtil.saveBoolean(mContext, false);
		// Drops any half-received fragmented message so it cannot prefix text on a later
		// connection.
		mBuilder.delete(0, mBuilder.length());
	}

	@Override
	public void onError(Exception ex) {
		Log.e(TAG, "Error: " + ex.getMessage());
	}

	/**
	 * 封装设备信息
	 * 
	 * @return 设备信息
	 */
	private String getDeviceInfo() {
		// The report is the first message the server gets; if a put fails, the partly filled
		// object is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "report");
			jsonObject.put("dpi", DeviceInfoUtil.getDensityDpi(mContext));
			jsonObject.put("devicetype", DeviceInfoUtil.getDeviceType(mContext));
			jsonObject.put("esn", DeviceInfoUtil.getESN(mContext));
			jsonObject.put("devicename", DeviceInfoUtil.getDeviceName());
			jsonObject.put("os", DeviceInfoUtil.getOSName());
			jsonObject.put("osversion", DeviceInfoUtil.getOSVersion());
			jsonObject.put("clientversion", DeviceInfoUtil.getAppVersion(mContext));
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}

		return jsonObject.toString();
	}

	/** 发送心跳包，一定时间发送消息，保证连接状态 */
	private void sendHeartbeatPacket() {
		// Heartbeats go out at once and then every 20 seconds.
		mHeartbeatScheduler = Executors.newSingleThreadScheduledExecutor();
		mHeartbeatScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				send(getHeartbeatInfo());
				Log.e(TAG, "Execute tasking...");
			}
		}, 0, 20, TimeUnit.SECONDS);

		mCountDownScheduler = Executors.newSingleThreadScheduledExecutor();
		// Each run needs a heartbeat reply received since the previous run; with heartbeats at 0,
		// 20 and 40 s and checks at 3, 23 and 43 s, a reply has about 3 s to arrive, and a window
		// without one closes the socket with code 1001, which leads to onClose.
		mCountDownScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (!isConnected) {
					Log.e(TAG, "No heartbeat...");

					if (!isClosed() && !isClosing())
						closeConnection(1001, "Server is going down.");
				}

				// Cleared after every check so the next window must see a fresh reply.
				isConnected = false;
			}
		}, 3, 20, TimeUnit.SECONDS);
	}

	private String getHeartbeatInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "heartbeat");
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}

		return jsonObject.toString();
	}

	/** 关闭多线程 */
	private void shutdownScheduler() {
		// The test passes unless the executor is both shut down and terminated; shutdownNow
		// interrupts a running task and the field is set to null so the next open creates new
		// executors.
		if (mHeartbeatScheduler != null) {
			if (!mHeartbeatScheduler.isShutdown()
					|| !mHeartbeatScheduler.isTerminated()) {
				mHeartbeatScheduler.shutdownNow();
				mHeartbeatScheduler = null;
			}
		}

		if (mCountDownScheduler != null) {
			if (!mCountDownScheduler.isShutdown()
					|| !mCountDownScheduler.isTerminated()) {
				mCountDownScheduler.shutdownNow();
				mCountDownScheduler = null;
			}
		}
	}

	/**
	 * 解析收到的消息
	 * 
	 * @param message
	 *            具体消息
	 */
	private void parseMessage(String message) {
		JSONObject jsonObject;

		// Text that isn't JSON or has no cmd field is logged and ignored.
		try {
			jsonObject = new JSONObject(message);
		} catch (JSONException e) {
			Log.e(TAG, "Message cannot be parsed.");
			return;
		}

		String cmd = null;
		try {
			cmd = jsonObject.getString("cmd");
		} catch (JSONException e) {
			Log.e(TAG, "No 'cmd' field.");
			return;
		}

		/*
		 * 文件同步消息字段: cmd = sync_add或sync_delete, app_plugin_id,
		 * list(文件全路径列表)
		 */
		String app_plugin_id = null;
		String[] filePaths = null;
		// app_plugin_id and list are optional: a heartbeat has neither, and a parse failure leaves
		// them null, which addFiles and deleteFiles treat as nothing to do.
		try {
			app_plugin_id = jsonObject.getString("app_plugin_id");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			filePaths = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each list entry is turned into text with toString, so numeric entries become
				// strings too.
				filePaths[i] = jsonArray.get(i).toString();
			}
		} catch (JSONException e) {
			Log.e(TAG, "'app_plugin_id' or 'list' cannot be parsed.");
		}

		if (cmd.equals("sync_add")) {
			// 文件同步到手机
			addFiles(mIp, mPort, app_plugin_id, filePaths);
		} else if (cmd.equals("sync_delete")) {
			// 从手机删除文件
			deleteFiles(app_plugin_id, filePaths);
		} else if (cmd.equals("heartbeat")) {
			// Only this reply marks the link alive for the watchdog.
			isConnected = true;
		}
	}

	private void addFiles(String ip, int port, String app_plugin_id, String[] filePaths) {
		if (app_plugin_id == null || filePaths == null || filePaths.length == 0)
			return;

		// Files are fetched from the same ip and port the socket uses.
		FileManager.getInstance(mReceiver, mContext).downloadFiles(ip, port,
				app_plugin_id, filePaths);
	}

	private void deleteFiles(String app_plugin_id, String[] filePaths) {
		if (app_plugin_id == null || filePaths == null || filePaths.length == 0)
			return;

		FileManager.getInstance(mReceiver, mContext).deleteFiles(app_plugin_id,
				filePaths);
	}

	/** Wifi调试断开连接提醒通知 */
	private void showOpenDebugNotification() {
		// Reusing NOTIFICATION_ID_OPEN_DEBUG replaces any earlier disconnect notice, and onOpen
		// cancels it once the link is back.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext).setContentTitle("Wifi调试已断链，请点击重连")
				.setTicker("Wifi调试已断链，请点击重连").setSmallIcon(
						Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_wifi_debug"))
				.setLargeIcon(
						BitmapFactory.decodeResource(mContext.getResources(),
								Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_wifi_debug")))
				.setAutoCancel(true);

		Intent intent = new Intent(mContext, WifiDebugActivity.class);
		// SINGLE_TOP reuses WifiDebugActivity when it is already on top; FLAG_UPDATE_CURRENT keeps
		// one pending intent for request code 0 and refreshes its extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);
		mNotificationManager.notify(NOTIFICATION_ID_OPEN_DEBUG, builder.build());
	}

	private void showSyncFileNotification(String name) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext).setContentTitle("文件同步：" + name).setTicker(
				"文件同步：" + name).setSmallIcon(
				Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_wifi_debug"))
				.setLargeIcon(
						BitmapFactory.decodeResource(mContext.getResources(),
								Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_wifi_debug")));

		// Every sync result reuses NOTIFICATION_ID_SYNC_FILE, so only the latest name stays shown;
		// FLAG_AUTO_CANCEL is set directly on the built notification.
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(NOTIFICATION_ID_SYNC_FILE, notification);
	}
}

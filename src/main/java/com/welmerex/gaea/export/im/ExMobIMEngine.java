/*
 * Bridges the app's scripting layer to an IM engine class that is looked up by name at runtime, so
 * nothing here links to it at compile time. Each call finds com.welmerex.speedtong.im.SdkIMEngine
 * and a method with exact parameter types, then invokes it with the Class object as receiver. Any
 * failure, including an absent class, is printed and swallowed. Settings arrive as JSON in
 * setSettingInfo, which writes sys/imsetting.xml. login then runs initPlugin and loadImSetting,
 * which reads that file back into the engine before the engine's login. Two static script
 * callbacks, stored by login and refreshImData, are fired later by onLoginResp and onRefreshResp.
 */
package com.welmerex.gaea.export.im;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.xml.XmlNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.util.GaeaUtils;
import com.welmerex.gaea.client.util.ImageLoader2;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

public class ExMobIMEngine {

	/**
	 * Passes the application context, not an activity, so the call does not depend on which screen
	 * is in front.
	 */
	public static void changeToBackground() {
		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			Method method = classType.getMethod("changeToBackground", Context.class);
			method.setAccessible(true);

			method.invoke(classType, AppContext.getContext());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the class or method is missing, the call throws, or the result is not a
	 * JSONObject, since the cast also runs inside the try.
	 */
	public static JSONObject getAccount() {
		JSONObject accountJsonObject = null;
		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			Method method = classType.getMethod("getAccount");
			method.setAccessible(true);

			accountJsonObject = (JSONObject) method.invoke(classType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return accountJsonObject;
	}

	public static void handleReceiver(Context context, Intent intent) {
		// Only three actions are forwarded, each the package name plus a suffix; for package
		// com.example.app the first is com.example.app.inited, and every other intent is ignored.
		if((context.getPackageName()+".inited").equals(intent.getAction())
				||(context.getPackageName()+".uninited").equals(intent.getAction())){
			try {
				Class classType = Class
						.forName("com.welmerex.speedtong.im.SdkIMEngine");

				Method method = classType.getMethod("handleReceiver", Context.class,Intent.class);
				method.setAccessible(true);

				method.invoke(classType,context,intent);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}else if((context.getPackageName()+".ECDemo_logout").equals(intent.getAction())){
			try {
				Class classType = Class
						.forName("com.welmerex.speedtong.im.SdkIMEngine");

				Method method = classType.getMethod("handleReceiver", Context.class,Intent.class);
				method.setAccessible(true);

				method.invoke(classType,context,intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pushes the package name first, then the photo directory; setPhotoPath is skipped only when
	 * the class lookup failed, and the directory is created either way.
	 */
	public static void initPlugin() {

		Class classType = null;
		try {
			classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
		    Method methodPkg = classType.getMethod("setPackageName",String.class);
		    methodPkg.setAccessible(true);
		    
		    methodPkg.invoke(classType, AppContext.getContext().getPackageName());
			
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sPhotoPath = GaeaUtils.getFilePath("pluginphoto", "/");
		if (sPhotoPath != null) {
			File file = new File(sPhotoPath);
			// mkdir creates only the last path element; the path is handed to the engine whether
			// or not it now exists.
			if (!file.exists()) {
				file.mkdir();
			}
		}

		if (classType != null) {
			try {
				Method method = classType.getMethod("setPhotoPath", String.class);

				method.setAccessible(true);

				// sPhotoPath is null here when getFilePath returned null, and it is passed through
				// unchanged.
				method.invoke(classType, sPhotoPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the file written by setSettingInfo; an absent or empty file returns early and leaves
	 * the engine's settings as they were.
	 */
	public static void loadImSetting() {
		String sRootDir = GaeaUtils.getFilePath("sys", "imsetting.xml");

		String sSetting = ImageLoader2.readFile(sRootDir, AppContext.getContext());
		if (sSetting == null || sSetting.length() <= 0) {
			return;
		}

		// Defaults kept when a tag is missing or the XML does not parse: empty strings and false.
		String sIp = "";
		String sPort = "";
		String sImdataUrl = "";
		String sImiconUrl = "";

		boolean vibrate = false;
		boolean sound = false;

		XmlNode rootNode = XmlParser.parse(sSetting);
		if (rootNode != null) {
			XmlNode childNode = rootNode.getChild("ip");
			if (childNode != null) {
				sIp = childNode.getText();
			}

			childNode = rootNode.getChild("port");
			if (childNode != null) {
				sPort = childNode.getText();
			}

			childNode = rootNode.getChild("imDataUrl");
			if (childNode != null) {
				sImdataUrl = childNode.getText();
			}

			childNode = rootNode.getChild("imIconUrl");
			if (childNode != null) {
				sImiconUrl = childNode.getText();
			}
			
			childNode = rootNode.getChild("vibrate");
			if (childNode != null) {
				// The match ignores case, so "TRUE" turns it on; any other text, including empty,
				// leaves it off.
				vibrate = "true".equalsIgnoreCase(childNode.getText());
			}
			
			childNode = rootNode.getChild("sound");
			if (childNode != null) {
				sound = "true".equalsIgnoreCase(childNode.getText());
			}
		}

		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			// getMethod matches exact types, so the engine method must declare boxed Boolean for
			// the last two parameters; invoke autoboxes the primitive flags. Port is read as text
			// here, though setSettingInfo writes it from an int.
			Method method = classType.getMethod("loadSettingInfo", String.class,
					String.class, String.class, String.class,Boolean.class,Boolean.class);
			method.setAccessible(true);

			method.invoke(classType, sIp, sPort, sImdataUrl,
					sImiconUrl,vibrate,sound);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadSDKIMEngine() {
		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");
			Method methodContext = classType.getMethod("setContext", Context.class);
			methodContext.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback is stored first, so onLoginResp can reach it even if the engine answers during
	 * the login call; the photo path and saved settings are pushed before login starts.
	 */
	public static void login(String pSessionid, Function logincallback) {
		monLoginFunction = logincallback;
		initPlugin();
		loadImSetting();

		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			Method method = classType.getMethod("login", String.class, Context.class);
			method.setAccessible(true);

			method.invoke(classType, pSessionid,
					AppContext.getContext());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void logout() {
		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			Method method = classType.getMethod("logout");
			method.setAccessible(true);

			method.invoke(classType);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Script callback for login results; it stays set after firing, so each later onLoginResp
	 * calls it again until the next login replaces it.
	 */
	static Function monLoginFunction = null;

	/**
	 * The code goes in as the only argument; a null callback makes this a no-op, and anything the
	 * script throws is logged, not rethrown.
	 */
	public static void onLoginResp(Integer code) {
		try {
			Object[] os = { code };
			if (monLoginFunction != null) {
				monLoginFunction.call(os);
			}
		} catch (Exception e) {
			Log.e("ExMobIMEngine", "onLoginFunction " + e.getMessage());
		}
	}

	/**
	 * Set by refreshImData and kept until the next refresh replaces it.
	 */
	static Function mRefreshFunction = null;

	public static void onRefreshResp(Integer code) {
		try {
			Object[] os = { code };
			if (mRefreshFunction != null) {
				mRefreshFunction.call(os);
			}
		} catch (Exception e) {
			Log.e("ExMobIMEngine", "executeonCallback() " + e.getMessage());
		}
	}

	/**
	 * Stored before the engine call, so onRefreshResp delivers to the newest callback.
	 */
	public static void refreshImData(Function refreshCallback) {
		mRefreshFunction = refreshCallback;
		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			Method method = classType.getMethod("refreshImData");
			method.setAccessible(true);

			method.invoke(classType);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns script JSON into the XML that loadImSetting reads; keys dataUrl and iconUrl become
	 * tags imDataUrl and imIconUrl. Each key is read on its own, so a missing or mistyped key only
	 * leaves that field at its default, and invalid JSON leaves every field at its default.
	 */
	public static void setSettingInfo(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String sIp = "";
		// Used when the port key is absent or not an int.
		int sPort = 8443;
		String sImdataUrl = "";
		String sIconUrl = "";
		
		boolean vibrate = false;
		
		boolean sound = false;
		
		
		if (jsonObject != null) {
			try {
				sIp = jsonObject.getString("ip");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				sPort = jsonObject.getInt("port");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				sImdataUrl = jsonObject.getString("dataUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				sIconUrl = jsonObject.getString("iconUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				vibrate = jsonObject.getBoolean("vibrate");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				sound = jsonObject.getBoolean("sound");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (sIp != null && sIp.length() > 0) {
			StringBuffer sbfBuf = new StringBuffer();

			sbfBuf.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
			sbfBuf.append("<setting>\r\n");
			// Text values are XML-escaped so characters such as & or < do not break the parse in
			// loadImSetting; port and flags are numbers and booleans and are written as they are.
			sbfBuf.append("<ip>" + GaeaUtils.escapeXml(sIp) + "</ip>\r\n");
			sbfBuf.append("<port>" + sPort + "</port>\r\n");
			sbfBuf.append("<imDataUrl>" + GaeaUtils.escapeXml(sImdataUrl)
					+ "</imDataUrl>\r\n");
			sbfBuf.append("<imIconUrl>" + GaeaUtils.escapeXml(sIconUrl)
					+ "</imIconUrl>\r\n");
			sbfBuf.append("<vibrate>" + vibrate
					+ "</vibrate>\r\n");
			sbfBuf.append("<sound>" + sound
					+ "</sound>\r\n");
			sbfBuf.append("</setting>");

			String sRootDir = GaeaUtils.getFilePath("sys", "imsetting.xml");

			ImageLoader2.writeFile(sRootDir, sbfBuf.toString());// 保存到本地文件
	
		}
	}

	/**
	 * Opens the chat with the application context, passing chatId unchanged.
	 */
	public static void startChatRoom(String chatId ) {
		try {
			Class classType = Class
					.forName("com.welmerex.speedtong.im.SdkIMEngine");

			Method method = classType.getMethod("startChatRoom", String.class,
					Context.class);
			method.setAccessible(true);

			method.invoke(classType, chatId,
					AppContext.getContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

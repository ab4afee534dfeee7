/*
 * Wraps one AnyChatCoreSDK instance in a lazily created singleton: the constructor initializes the
 * SDK, and every later method forwards to it only while that instance is non-null. Callers
 * register event handlers, then call login, which clears any earlier room and session before it
 * connects and logs in; enterRoom then joins a room. logout releases the SDK and clears both the
 * SDK field and the singleton, so the next getInstance builds and initializes a fresh one. While
 * the SDK is absent, queries return null, 0 or an empty string and sends return false.
 */
package com.zenmevel.util;

import android.content.Context;
import android.os.Build;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;

import java.io.File;

public class AnyChatUtil {

	public static final String ANYCHAT_CLOAD_KEY = "YOUR_ANYCHAT_APP_GUID";

	private static final String TAG = AnyChatUtil.class.getSimpleName();

	private static AnyChatUtil mAnyChatUtil = null;

	private AnyChatCoreSDK anychat = null;

	private Context context = null;

	private AnyChatUtil(Context context) {
		this.context = context;

		anychat = initSdk(context);
	}

	/**
	 * The context from the first call is the one kept; later calls ignore their argument until
	 * logout clears the instance.
	 */
	public static AnyChatUtil getInstance(Context context) {
		if (mAnyChatUtil == null) {
			mAnyChatUtil = new AnyChatUtil(context);
		}

		return mAnyChatUtil;
	}

	/**
	 * Fetches the SDK's shared instance and initializes it with the running Android API level,
	 * passing 0 as the second argument.
	 */
	private AnyChatCoreSDK initSdk(Context context) {
		anychat = AnyChatCoreSDK.getInstance(context);
		anychat.InitSDK(Build.VERSION.SDK_INT, 0);

		return anychat;
	}

	public void conConfigSdk(Context context) {

	}

	public void setBaseEvent(AnyChatBaseEvent anyChatBaseEvent) {
		if (anychat != null) {
			anychat.SetBaseEvent(anyChatBaseEvent);
		}
	}
	
	public void SetStateChgEvent(AnyChatStateChgEvent anyChatStateChgEvent){
		if (anychat != null) {
			anychat.SetStateChgEvent(anyChatStateChgEvent);
		}
	}

	public void setUserInfoEvent(AnyChatUserInfoEvent userInfoEvent) {
		if (anychat != null) {
			anychat.SetUserInfoEvent(userInfoEvent);
		}
	}

	public void setTextMessageEvent(AnyChatTextMsgEvent anyChatTextMsgEvent) {
		if (anychat != null) {
			anychat.SetTextMessageEvent(anyChatTextMsgEvent);
		}
	}

	public void setTransDataEvent(AnyChatTransDataEvent anyChatTransDataEvent) {
		if (anychat != null) {
			anychat.SetTransDataEvent(anyChatTransDataEvent);
		}
	}

	/**
	 * 进入指定房间
	 * 
	 * @param roomid
	 *            房间ID
	 * @param password
	 *            房间密码
	 */
	public void enterRoom(int roomid, String password) {
		if (anychat != null) {
			anychat.EnterRoom(roomid, password);
		}
	}

	/**
	 * 登录
	 * 
	 * @param userId
	 *            用户ID
	 * @param serverIp
	 *            服务器IP
	 * @param serverPort
	 *            服务器端口
	 */
	public void login(Context context, String userId, String serverIp,
			String serverPort) {
		if (anychat != null) {

			conConfigSdk(context);

			// Leaving all rooms and logging out first lets a repeated login start from no room and
			// no session.
			anychat.LeaveRoom(-1);
			anychat.Logout();

			// A null address or the cloud host name both connect to the cloud host after setting
			// the app GUID option; any other address connects directly. serverPort must parse as
			// an int, or Integer.parseInt throws NumberFormatException.
			if (serverIp == null || "cloud.anychat.cn".equals(serverIp)) {
				// 300: cloud app GUID option
				AnyChatCoreSDK.SetSDKOptionString(300, ANYCHAT_CLOAD_KEY);
				anychat.Connect("cloud.anychat.cn", Integer.parseInt(serverPort));
			} else {
				anychat.Connect(serverIp, Integer.parseInt(serverPort));
			}
			anychat.Login(userId, "123");
		}
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		if (anychat != null) {
			anychat.LeaveRoom(-1);
			anychat.Logout();
			anychat.Release();
			anychat = null;
			// Clearing the singleton after Release stops getInstance from handing out a wrapper
			// whose SDK is null.
			mAnyChatUtil = null;
		}
	}

	/**
	 * 发送消息到客户端
	 * 
	 * @param dwId
	 *            用户ID
	 * @param message
	 * @return 执行是否成功
	 */
	public boolean sendTextMessage(int dwId, String message) {
		if (anychat != null) {
			// Only a return code of 0 counts as success.
			int code = anychat.SendTextMessage(dwId, 0, message);
			return code == 0 ? true : false;
		}
		return false;
	}

    private void sendTextMessageByBuffer(Context context, int dwid,
			String message) {

	}

    public boolean sendFile(int dwId, String filePath, boolean flag,
			int type) {
		if (anychat == null) {
			return false;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}

		// A missing file has already returned false without calling the SDK. With flag set, the
		// target id goes in both the first and third arguments; otherwise the first argument is 0.
		int code = 0;
		if (flag) {
			code = anychat.TransFile(dwId, filePath, dwId,
					type, 0,
					new AnyChatOutParam());
		} else {
			code = anychat.TransFile(0, filePath, dwId, type,
					0, new AnyChatOutParam());

		}

		return code == 0 ? true : false;
	}

	public int[] getUserGroups() {
		if (anychat == null) {
			return null;
		}
		return anychat.GetUserGroups();
	}

	public int QueryUserStateInt(int userid,int infoname){
		if (anychat == null) {
			return 0;
		}
		return anychat.QueryUserStateInt(userid, infoname);
	}
	public String getGroupName(int groupId) {
		if (anychat == null) {
			return "";
		}
		return anychat.GetGroupName(groupId);
	}

	public int[] getGroupFriends(int groupId) {
		if (anychat == null) {
			return null;
		}
		return anychat.GetGroupFriends(groupId);
	}

	public String getUserInfo(int friendId, int userPodefine) {
		if (anychat == null) {
			return "";
		}
		return anychat.GetUserInfo(friendId, userPodefine);
	}

}

// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat, not served by any registry; its
// native media engine and server are not rebuilt). It keeps the rooms and the users that its caller
// puts in them, and answers Connect, Login and EnterRoomEx with the connect, login, enter-room and
// online-user events, in that order, on the main thread. Camera and microphone states are kept per
// user; no video or sound is carried.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulates a video-call client in the test process: rooms and their members live in static maps
 * shared by all instances, and events are posted to the main looper and dropped if no base handler
 * is set when they run. Connect ignores the server address and port and always reports success,
 * unlike the real SDK, which reaches an AnyChat server. Login then hands out increasing user ids,
 * and EnterRoomEx adds this client to the room's member map. A room's id is the 1-based position
 * of its name in order of first use. putUser and removeUser play the room's other side, notifying
 * the instance only when it sits in that room.
 */
public class AnyChatCoreSDK {
    private static final int ERROR_NOT_LOGGED_IN = 205;
    private static final int ERROR_NOT_IN_ROOM = 303;

    private static AnyChatCoreSDK instance;
    private static final Map<Integer, Integer> intOptions = new HashMap<>();
    private static final Map<Integer, String> stringOptions = new HashMap<>();
    /** Room name -> users in it (id -> name), in order of entry. */
    private static final Map<String, Map<Integer, String>> rooms = new LinkedHashMap<>();
    private static int nextUserId = 1;

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private final Handler main = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatTextMsgEvent textMsgEvent;
    private boolean connected;
    private int selfId = -1;
    private String selfName;
    private String room;
    private final Map<Integer, Integer> cameraStates = new HashMap<>();
    private final Map<Integer, Integer> speakStates = new HashMap<>();
    private String curVideoCapture = "";
    private final List<String> sentMessages = new ArrayList<>();

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public void InitSDK(int osVersion, int flags) {
        String[] captures = EnumVideoCapture();
        curVideoCapture = captures.length > 0 ? captures[0] : "";
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent event) {
        textMsgEvent = event;
    }

    public void SetStateChgEvent(AnyChatStateChgEvent event) {
    }

    public void SetUserInfoEvent(AnyChatUserInfoEvent event) {
    }

    public void SetTransDataEvent(AnyChatTransDataEvent event) {
    }

    public void removeEvent(Object handler) {
        if (baseEvent == handler) {
            baseEvent = null;
        }
        if (textMsgEvent == handler) {
            textMsgEvent = null;
        }
    }

    public static void SetSDKOptionInt(int option, int value) {
        intOptions.put(option, value);
    }

    public static int GetSDKOptionInt(int option) {
        Integer value = intOptions.get(option);
        return value == null ? 0 : value;
    }

    public static void SetSDKOptionString(int option, String value) {
        stringOptions.put(option, value);
    }

    public int Connect(String serverIp, final int port) {
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                baseEvent.OnAnyChatConnectMessage(true);
            }
        });
        return 0;
    }

    public int Login(String userName, String password) {
        final int errorCode;
        synchronized (AnyChatCoreSDK.class) {
            errorCode = connected ? 0 : ERROR_NOT_LOGGED_IN;
            if (connected) {
                selfId = nextUserId++;
                selfName = userName;
            }
        }
        final int userId = selfId;
        post(new Runnable() {
            @Override
            public void run() {
                baseEvent.OnAnyChatLoginMessage(userId, errorCode);
            }
        });
        return errorCode;
    }

    public int EnterRoom(int roomId, String password) {
        return EnterRoomEx(String.valueOf(roomId), password);
    }

    public int EnterRoomEx(String roomName, String password) {
        if (selfId < 0) {
            return ERROR_NOT_LOGGED_IN;
        }
        final int roomId;
        final int others;
        synchronized (AnyChatCoreSDK.class) {
            room = roomName;
            Map<Integer, String> users = room(roomName);
            users.put(selfId, selfName);
            roomId = roomId(roomName);
            others = users.size() - 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                baseEvent.OnAnyChatEnterRoomMessage(roomId, 0);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                baseEvent.OnAnyChatOnlineUserMessage(others, roomId);
            }
        });
        return 0;
    }

    public int LeaveRoom(int roomId) {
        synchronized (AnyChatCoreSDK.class) {
            if (room != null) {
                rooms.get(room).remove(selfId);
                room = null;
            }
        }
        cameraStates.clear();
        speakStates.clear();
        return 0;
    }

    public int Logout() {
        LeaveRoom(-1);
        selfId = -1;
        connected = false;
        return 0;
    }

    public int Release() {
        Logout();
        baseEvent = null;
        textMsgEvent = null;
        synchronized (AnyChatCoreSDK.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }

    /** The other users in the room that this client has entered. */
    public int[] GetRoomOnlineUsers(int roomId) {
        synchronized (AnyChatCoreSDK.class) {
            List<Integer> ids = new ArrayList<>();
            if (room != null && roomId(room) == roomId) {
                for (int id : rooms.get(room).keySet()) {
                    if (id != selfId) {
                        ids.add(id);
                    }
                }
            }
            int[] result = new int[ids.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ids.get(i);
            }
            return result;
        }
    }

    public String GetUserName(int userId) {
        synchronized (AnyChatCoreSDK.class) {
            for (Map<Integer, String> users : rooms.values()) {
                if (users.containsKey(userId)) {
                    return users.get(userId);
                }
            }
            return null;
        }
    }

    /** -1 is this client; a camera is 1 when closed and 2 when open. */
    public int UserCameraControl(int userId, int open) {
        cameraStates.put(user(userId), open == 1 ? 2 : 1);
        return 0;
    }

    public int UserSpeakControl(int userId, int open) {
        speakStates.put(user(userId), open == 1 ? 1 : 0);
        return 0;
    }

    public int GetCameraState(int userId) {
        Integer state = cameraStates.get(user(userId));
        return state == null ? 1 : state;
    }

    public int GetSpeakState(int userId) {
        Integer state = speakStates.get(user(userId));
        return state == null ? 0 : state;
    }

    /** The device's cameras, named by the side they face. */
    public String[] EnumVideoCapture() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = i + "-" + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back") + " Camera";
        }
        return names;
    }

    public void SelectVideoCapture(String name) {
        curVideoCapture = name;
    }

    public String GetCurVideoCapture() {
        return curVideoCapture;
    }

    /** Text sent to a user of the room; kept, so a run can see what was sent. */
    public int SendTextMessage(int userId, int secret, String message) {
        if (room == null) {
            return ERROR_NOT_IN_ROOM;
        }
        sentMessages.add(userId + ":" + message);
        return 0;
    }

    public int TransFile(int userId, String path, int wParam, int lParam, int flags, AnyChatOutParam outParam) {
        if (room == null || !new File(path).isFile()) {
            return ERROR_NOT_IN_ROOM;
        }
        sentMessages.add(userId + ":" + path);
        outParam.intValue = sentMessages.size();
        return 0;
    }

    public int[] GetUserGroups() {
        return new int[0];
    }

    public String GetGroupName(int groupId) {
        return "";
    }

    public int[] GetGroupFriends(int groupId) {
        return new int[0];
    }

    public String GetUserInfo(int userId, int infoId) {
        return "";
    }

    public int QueryUserStateInt(int userId, int infoName) {
        return 0;
    }

    // ------------------------------------------------ the room's other side, for the caller

    /** A user of another client enters the room; returns the id given to him. */
    public static int putUser(String roomName, String userName) {
        final int id;
        synchronized (AnyChatCoreSDK.class) {
            id = nextUserId++;
            room(roomName).put(id, userName);
        }
        notifyRoom(roomName, id, true);
        return id;
    }

    public static void removeUser(String roomName, int userId) {
        synchronized (AnyChatCoreSDK.class) {
            room(roomName).remove(userId);
        }
        notifyRoom(roomName, userId, false);
    }

    private static void notifyRoom(String roomName, final int userId, final boolean enter) {
        final AnyChatCoreSDK sdk = instance;
        if (sdk != null && roomName.equals(sdk.room)) {
            sdk.post(new Runnable() {
                @Override
                public void run() {
                    sdk.baseEvent.OnAnyChatUserAtRoomMessage(userId, enter);
                }
            });
        }
    }

    private static Map<Integer, String> room(String roomName) {
        Map<Integer, String> users = rooms.get(roomName);
        if (users == null) {
            users = new LinkedHashMap<>();
            rooms.put(roomName, users);
        }
        return users;
    }

    private static int roomId(String roomName) {
        return new ArrayList<>(rooms.keySet()).indexOf(roomName) + 1;
    }

    private int user(int userId) {
        return userId == -1 ? selfId : userId;
    }

    /** Delivers an event on the main thread, if a handler is still registered then. */
    private void post(final Runnable event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) {
                    event.run();
                }
            }
        });
    }
}

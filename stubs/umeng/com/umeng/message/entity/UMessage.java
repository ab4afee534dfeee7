// Stand-in for the Umeng push SDK (not served by any registry): one push message as the handlers
// receive it.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    /** notification 或 custom */
    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    /** 自定义消息内容（custom 消息，或 go_custom 的通知） */
    public String custom;
    /** 点击通知后的动作：go_app、go_url、go_activity、go_custom */
    public String after_open = NOTIFICATION_GO_APP;
    public String url;
    public String activity;
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();

    @Override
    public String toString() {
        return "UMessage{display_type=" + display_type + ", title=" + title
                + ", text=" + text + ", custom=" + custom + ", after_open=" + after_open + ", url=" + url
                + ", activity=" + activity + ", builder_id=" + builder_id + ", extra=" + extra + "}";
    }
}

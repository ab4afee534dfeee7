// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat.util): the client settings,
// kept in the app's preferences.
package com.bairuitech.anychat.util;

import android.content.Context;

public class ConfigService {

    public static ConfigEntity LoadConfig(Context context) {
        ConfigEntity config = new ConfigEntity();
        config.videoOverlay = context.getSharedPreferences("AnyChatConfig", Context.MODE_PRIVATE).getInt("videoOverlay", 1);
        return config;
    }
}

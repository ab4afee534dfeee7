// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat.util): the settings that
// ConfigService loads.
package com.bairuitech.anychat.util;

public class ConfigEntity {
    /** 1: the local preview is an overlay surface. */
    public int videoOverlay;
}

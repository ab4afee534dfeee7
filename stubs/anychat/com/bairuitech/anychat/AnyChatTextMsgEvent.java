// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat): text message event.
package com.bairuitech.anychat;

public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message);
}

// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat): an event handler the app may
// register; the stand-in keeps it and sends it nothing.
package com.bairuitech.anychat;

public interface AnyChatTransDataEvent {
}

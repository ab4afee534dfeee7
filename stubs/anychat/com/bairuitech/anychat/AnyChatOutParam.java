// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat): out-parameter of TransFile,
// which the stand-in fills with the task id.
package com.bairuitech.anychat;

public class AnyChatOutParam {
    int intValue;
}

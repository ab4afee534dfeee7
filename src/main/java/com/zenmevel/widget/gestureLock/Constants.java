/*
 * Defines three distinct int codes, 0 to 2, for the state of a point.
 */
package com.zenmevel.widget.gestureLock;

public class Constants {
	//0普通状态 1按下状态 2错误状态
	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;
}

/*
 * Keeps one gesture password string, and the moment it was saved, as two preference entries
 * through SPUtil under the keys gesture_password and gesture_password_save_time. Saving writes
 * both entries and deleting removes both. The getters fall back to an empty string or 0L when
 * nothing is stored.
 */
package com.zenmevel.widget.gestureLock;

import android.content.Context;

import com.zenmevel.util.SPUtil;

/**
 * 手势密码存储类
 */
public class GestureStorage {
	/**
	 * 保存手势密码
	 * @param context
	 * @param gesturePassword
	 */
	public static void saveGesturePassword(Context context,
			String gesturePassword) {
		long nowTime = System.currentTimeMillis();
		SPUtil.put(context, "gesture_password", gesturePassword);
		SPUtil.put(context, "gesture_password_save_time", nowTime);
	}

	/**
	 * 获取手势密码信息
	 * @param context
	 * @return
	 */
	public static String getGesturePassword(Context context) {
		String gesturePassword = (String) SPUtil.get(context, "gesture_password", "");
		return gesturePassword;
	}

	/**
	 * 获取手势密码保存时间
	 * @param context
	 * @return
	 */
	public static long getGesturePasswordTime(Context context) {
		// The cast expects a Long, which matches the long timestamp written by
		// saveGesturePassword.
		long time = (Long) SPUtil.get(context, "gesture_password_save_time", 0L);
		return time;
	}

	/**
	 * 删除手势密码
	 * @param context
	 */
	public static void deleteGesturePassword(Context context) {
		SPUtil.remove(context, "gesture_password");
		SPUtil.remove(context, "gesture_password_save_time");
	}

	/**
	 * 判断有没有保存过手势密码
	 * @param context
	 * @return
	 */
	public static boolean isSaveGesturePassword(Context context) {
		return SPUtil.contains(context, "gesture_password");
	}
}

/*
 * Opens the test-selection screen by starting TestSelectActivity from the given context.
 */
package com.zenmevel.util;

import android.content.Context;
import android.content.Intent;

import com.zenmevel.activity.TestSelectActivity;

public class CommonAppUtil {

	// 到测试界面
	public static void toTestActivity(Context context) {
		Intent intent = new Intent(context, TestSelectActivity.class);
		context.startActivity(intent);
	}

}

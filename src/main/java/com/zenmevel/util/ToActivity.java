/*
 * Starts the home screen chosen by RequestUrl.APP_TYPE: 0 opens the native MainActivity, and any
 * other value opens the web view on the patient home page with the title flag set to false.
 */
package com.zenmevel.util;

import android.content.Context;
import android.content.Intent;

import com.zenmevel.activity.MainActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.constant.RequestUrl;

public class ToActivity {

	public synchronized static void toMain(Context context) {
		if (RequestUrl.APP_TYPE == 0) {
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, WebviewNewActivity.class);
			intent.putExtra("data_url",
					RequestUrl.local("http://203.0.113.10:8908/app/#/patient/patient_home"));
			intent.putExtra("is_tilte",false);
			context.startActivity(intent);
		}

	}

}

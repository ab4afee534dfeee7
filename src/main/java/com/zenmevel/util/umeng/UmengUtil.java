/*
 * Binds a push alias for the device under a fixed alias type. init calls removeAlias, and its
 * callback calls setAlias whether or not the deletion succeeded, so the alias is deleted before it
 * is added again. Both results are only logged.
 */
package com.zenmevel.util.umeng;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zenmevel.util.LogUtil;

public class UmengUtil {
	/**
	 * The same alias type is used for adding and deleting, so both calls act on the same binding.
	 */
	public static String ALIAS_TYPE_XN = "zenmevel";
	
	public void init(Context context,String alias) {
		removeAlias(context, alias);
	}

	public void setAlias(final Context context,final String alias) {
		LogUtil.i("友盟-->别名-->setAlias-->开始");
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.addAlias(alias, ALIAS_TYPE_XN, new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
				LogUtil.i("友盟-->别名-->setAlias-->"+isSuccess + "--" + message);
			}
		});
	}
	
	public void removeAlias(final Context context,final String alias) {
		LogUtil.i("友盟-->别名-->removeAlias-->开始");
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.deleteAlias(alias, ALIAS_TYPE_XN, new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
				LogUtil.i("友盟-->别名-->removeAlias-->"+isSuccess + "--" + message);
				setAlias(context,alias);
			}
		});
	}
	
	
}

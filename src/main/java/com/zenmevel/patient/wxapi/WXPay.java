/*
 * Starts an in-app WeChat payment for one commodity. The constructor creates and registers an
 * IWXAPI, and getOrder asks the server, through OkHttpManager, for a prepay order. The response
 * fields are copied into a PayReq, which api.sendReq hands to the WeChat client. The payment
 * result does not come back to this class; WXPayEntryActivity receives it in onResp. Errors are
 * reported only through toasts and logs, because the methods return nothing.
 */
package com.zenmevel.patient.wxapi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {

	/**
	 * Used for toasts, string resources and the network check, so it must stay valid until the
	 * asynchronous callbacks have run.
	 */
	private Context context;
	private  IWXAPI api;
	private String commodity_id;

	/**
	 * The app is registered here so that registration has already happened before any sendReq call
	 * in the pay methods.
	 */
	public WXPay(Context context, String commodity_id) {
		this.context = context;
		this.commodity_id = commodity_id;
		api = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID",true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 获取订单并发起支付
	 */
	public void getOrder(){
		getPayOrderData();
	}

	/**
	 *  获取支付订单
	 */
	private void getPayOrderData() {
		if (!AppUtil.checkNetworkConnection(context)) {
			ToastUtil.showShort(context,context.getString(R.string.network_error));
		} else {
			StringHashMap params = new StringHashMap();
			params.put("commodity_id", commodity_id);
			// Requires a logged-in user, because the result of GlobalInfo.getCurrentUser() is
			// dereferenced directly.
			params.put("id", GlobalInfo.getCurrentUser().getId());
			// type=0 微信支付
			params.put("type", "0");

			OkHttpManager.postAsync(GetRequestUrl.makeWxPayOrderUrl(null), params, new OkHttpManager.DataCallBack() {
				@Override
				public void requestFailure(Request request, IOException e) {
					LogUtil.i("e-->" + e);
					ToastUtil.showShort(context, context.getString(R.string.network_error));
				}

				@Override
				public void requestSuccess(boolean success, String result) {
					// A false flag means the server rejected the request; result is then shown
					// unchanged as the toast text.
					if (!success) {
						ToastUtil.showShort(context,result);
					} else {
						try {
							JSONObject json = new JSONObject(result);
							// Payment starts only when the body has no retcode and result_code
							// equals "SUCCESS"; any other body falls to the error branch.
							if(null != json && !json.has("retcode") &&json.has("result_code")
									&&"SUCCESS".equals(json.getString("result_code"))){
								PayReq req = new PayReq();

								req.appId			= json.getString("appid");
								req.partnerId		= json.getString("mch_id");
								req.prepayId		= json.getString("prepay_id");
								req.nonceStr		= json.getString("nonce_str");
								// The timestamp is read as an int and turned into decimal text, so
								// 1500 becomes "1500", because PayReq takes strings.
								long  time = json.getInt("timestamp");
								req.timeStamp		= time+"";
								req.packageValue	= json.getString("package");
								req.sign			= json.getString("sign");
								req.extData			= "app data"; // optional

								Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
								// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
								api.sendReq(req);
							}else{
								// If retmsg is absent, getString throws JSONException, which the
								// catch below only prints, so no toast appears.
								Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
								Toast.makeText(context, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	}

	/**
	 * Posts an empty parameter map to a fixed URL and expects the lower-case keys partnerid,
	 * prepayid and noncestr; unlike getPayOrderData, it checks only that retcode is absent.
	 */
	private void getNetData() {
		Toast.makeText(context, "获取订单中...", Toast.LENGTH_SHORT).show();

		if (!AppUtil.checkNetworkConnection(context)) {
			ToastUtil.showShort(context,context.getString(R.string.network_error));
		} else {
			String getUrl="http://wxpay.wxutil.com/pub_v2/app/app_pay.php";
			Map<String,String> maps = new HashMap<String,String>();
			OkHttpManager.postAsyncDefault(getUrl, maps, new OkHttpManager.DataCallBackDefault() {
				@Override
				public void requestFailure(Request request, IOException e) {
					LogUtil.i("e-->" + e);
					ToastUtil.showShort(context, context.getString(R.string.network_error));
				}

				@Override
				public void requestSuccess(String result) throws Exception {
					JSONObject json = new JSONObject(result);
					if(null != json && !json.has("retcode") ){
						PayReq req = new PayReq();
						req.appId			= json.getString("appid");
						req.partnerId		= json.getString("partnerid");
						req.prepayId		= json.getString("prepayid");
						req.nonceStr		= json.getString("noncestr");
						req.timeStamp		= json.getString("timestamp");
						req.packageValue	= json.getString("package");
						req.sign			= json.getString("sign");
						req.extData			= "app data"; // optional
						Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
						// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
						api.sendReq(req);
					}else{
						Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
						Toast.makeText(context, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**微信支付  */
	public void pay(){
		// Builds the request from fixed literal values rather than a server order, then sends it
		// from a new background thread.
		final PayReq request = new PayReq();
		request.appId			= "YOUR_WX_APP_ID";
		request.partnerId		= "YOUR_WX_PARTNER_ID";
		request.prepayId		= "1101000000140415649af9fc314aa427";
		request.packageValue	= "Sign=WXPay";
		request.nonceStr		= "1101000000140429eb40476f8896f4c9";
		request.timeStamp		= "1398746574";
		request.sign			= "7FFECB600D7157C5AA49810D2D8F28BC2811827B";
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				api.sendReq(request);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


	/** * 微信支付  */
	private void wxPay(String string) {
		Toast.makeText(context, "获取订单中...", Toast.LENGTH_SHORT).show();
		try {
			JSONObject json = new JSONObject(string);
			if(null != json && !json.has("retcode") ){
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId		= json.getString("partnerid");
				req.prepayId		= json.getString("prepayid");
				req.nonceStr		= json.getString("noncestr");
				req.timeStamp		= json.getString("timestamp");
				req.packageValue	= json.getString("package");
				req.sign			= json.getString("sign");
				req.extData			= "app data"; // optional
				Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
				// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信

				api.sendReq(req);
			}else{
				Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
				Toast.makeText(context, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			Log.e("PAY_GET", "异常："+e.getMessage());
			Toast.makeText(context, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
		}



	}

}

/*
 * Uploads stored heart-rate records one at a time whenever a connectivity broadcast arrives with
 * an active network. On such a broadcast, if no pass is running, it loads the records from
 * HeartDBManager.queryAllHeartNo() into datas and calls deelDbHeart. deelDbHeart takes the last
 * record and sendHeartNetData posts it. A successful reply marks the record with setSuccess(1),
 * saves it, removes it from the list and calls deelDbHeart again, so the chain repeats until the
 * list empties. Any failure or missing precondition calls initData, which ends the pass.
 */
package com.zenmevel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.Heart;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public class NetworkReceiver extends BroadcastReceiver{
    private Context context;
    private Heart heartObject;
    /**
     * Acts as the busy flag for this receiver: null means idle, and non-null means a pass is in
     * progress, so later broadcasts do not start a second one.
     */
    private List<Heart> datas = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if(activeNetworkInfo != null){
            LogUtil.i("NetworkReceiver-->onReceive-->datas："+datas);
            if(datas == null){
                datas = HeartDBManager.queryAllHeartNo();
                deelDbHeart();
            }
        }
    }

    /**
     * Works from the end of the list. With three records, indexes 2, 1 and 0 are sent in that
     * order, and the empty list then resets the state.
     */
    private void deelDbHeart(){
        LogUtil.i("NetworkReceiver-->deelDbHeart");
        if(datas != null && datas.size() > 0){
            LogUtil.i("NetworkReceiver-->deelDbHeart-->datas："+datas.size());
            heartObject = datas.get(datas.size()-1);
            sendHeartNetData();
        }else{
            initData();
        }
    }

    /**
     * Clearing both fields returns the receiver to idle, so the next connectivity broadcast
     * reloads from the database.
     */
    private void initData(){
        heartObject = null;
        datas = null;
    }

    private void sendHeartNetData() {
        // Checked again on every step, because this runs repeatedly from the async callback chain,
        // not only right after the broadcast.
        if(!AppUtil.checkNetworkConnection(context)){
            initData();
        }else{
            // A record whose time is not positive is skipped and the next one is sent.
            if(heartObject!=null && heartObject.getTime()>0){
                final User user = GlobalInfo.getMainUser();
                // Without a user id the request cannot be attributed, so the whole pass is
                // abandoned rather than skipping the record.
                if(user!=null && user.getId()!=null && !TextUtils.isEmpty(user.getId())){

                    StringHashMap params = new StringHashMap();

                    params.put("time", heartObject.getTime()+"");
                    params.put("memberId", user.getId());
                    params.put("idcard", user.getIdcard());
                    params.put("heartRate", heartObject.getHeartRate()+"");
                    params.put("type", "3");

                    String requestUrl = GetRequestUrl.makeCurrentHeartUrl(null);

                    OkHttpManager.postAsync(requestUrl, params, new OkHttpManager.DataCallBack() {

                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtil.i("e-->"+e);
                            initData();
                        }

                        @Override
                        public void requestSuccess(boolean success, String result) {
                            LogUtil.i("NetworkReceiver-->requestSuccess-->datas："
                                    +datas.size()+"--"+heartObject);
                            if(!success){
                                initData();
                            }else{
                                // The record is marked as sent in the database before it is
                                // dropped from the in-memory list, so the next reload does not
                                // pick it up again.
                                if(heartObject != null){
                                    heartObject.setSuccess(1);
                                    HeartDBManager.update(heartObject);
                                    if(datas.contains(heartObject)){
                                        LogUtil.i("NetworkReceiver-->requestSuccess-->remove："
                                                +datas.size()+"--"+heartObject);
                                        datas.remove(heartObject);
                                        deelDbHeart();
                                    }
                                }

                            }
                        }
                    });
                }else{
                    initData();
                }
            }else if(heartObject != null){
                // heartObject is always the last element here, so removing the last index drops
                // exactly the skipped record.
                datas.remove(datas.size()-1);
                deelDbHeart();
            }else{
                initData();
            }
        }
    }
}

/*
 * Times a manual exercise session from the band's heart readings, then posts its duration, average
 * and resting heart rate and an RPE score. The start click marks the band as in sport, clears its
 * heartSport samples, starts heart measurement and a one-second Timer. Each Timer tick goes
 * through handler, which adds a second to time and recomputes the average from
 * bandServer.heartSport. The end click stops the band, validates the session with isConfig and
 * opens the RPE dialog. The dialog's OK enables submit, and submit validates again before posting,
 * so a session must end before it can be sent.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.drive.DeviceConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * 运动 --手动
 *
 */
public class SportHandActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llConnectNo;
    private TextView connectNoContent;
    private ImageView ivCancel;
    private EditText etTime;
    private EditText etHeart;
    private Button btnSubmit;
    private Button btnStart;

    private CustomTitleLayout titleLayout;
    private ProgressDialog progressDialog;
    /**
     * Read from the "checkid" extra, which may be null; requestNetwork sends it as checkId only
     * when it is non-null and non-empty.
     */
    private String checkid =""; //检测的ID

    /**
     * Elapsed seconds of the session: the handler adds one per tick, onResume may rebuild it, and
     * requestNetwork sends it as whole minutes.
     */
    public long time = 0;//时间
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so ticks
     * posted from the Timer thread are handled there, where the views may be changed.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    time++;
                    // No zero padding: 125 seconds shows as "2:5".
                    etTime.setText((time/60)+":"+(time%60));
                    //处理心率的显示
                    markHeartRate();
                    break;
            }
        }
    };

    private long startTime = 0;
    /**
     * Integer mean of the session's samples, written by markHeartRate; it stays 0 until at least
     * one sample arrives.
     */
    private int heartSportRate;//平均运动心率
    /**
     * Taken from bandServer.heart at creation; if that is not positive, markHeartRate takes the
     * session's first sample instead.
     */
    private int heartStaticrateRate;//静态心率
    private boolean isStart =false;
    /**
     * -1 until a session starts; startHeart sets 0 and the RPE dialog sets index*2, giving 0, 2,
     * 4, 6, 8 or 10.
     */
    private int rpe=-1;
    //运动强度
    int [] tvIds = new int[]{R.id.tv_0,R.id.tv_12,R.id.tv_34,R.id.tv_56,R.id.tv_78,R.id.tv_910};
    TextView[] tvs = new TextView[tvIds.length];



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_hand);
        initView();
        initTitleView();
        checkid=  getIntent().getStringExtra("checkid");
        if (MyApplication.getApplication().bandServer!=null){
            heartStaticrateRate = MyApplication.getApplication().bandServer.heart;
        }
        // Shows or hides the not-connected banner for the current band state.
        initConnectHint();
    }

    private void initView() {
        llConnectNo = (LinearLayout) findViewById(R.id.ll_connect_no);
        connectNoContent = (TextView) findViewById(R.id.tv_connect_no_content);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);

        etTime = (EditText) findViewById(R.id.et_time);
        etHeart = (EditText) findViewById(R.id.et_heart);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnStart = (Button) findViewById(R.id.btn_start);

        btnSubmit.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        llConnectNo.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.sport_check));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.closeKeyboard(SportHandActivity.this);
                finish();
            }
        });
        titleLayout.setTvRight(getString(R.string.health_tendency), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //运动趋势图
                Intent intent = new Intent(SportHandActivity.this, SportMapActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit://提交
                // This local shadows the field time; only the text is checked for emptiness, while
                // the values sent come from the fields.
                String time = etTime.getText().toString();
                String heart = etHeart.getText().toString();
                if (!TextUtils.isEmpty(time)&&!TextUtils.isEmpty(heart)){
                      requestNetwork();
                }

                break;
            case R.id.btn_start: //开始运动
                // The same button toggles: isStart true ends the session, false starts one.
                if (isStart){//结束运动
                   stopHeart(true);
                }else {//开始运动
                   startHeart();
                }

                break;
            case R.id.ll_connect_no://手环是否连接
                // If the band is not connected, the connect screen opens with request code 4097;
                // on return onResume runs initConnectHint again to update the banner.
                if (!initConnectHint()) {
                    Intent intentConnect = new Intent(this, ConnectArmbandActivity.class);
                    intentConnect.putExtra("from", "from_sport");
                    startActivityForResult(intentConnect, 4097);
                }
                break;
            case R.id.iv_cancel://关闭绑定状态
                llConnectNo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * isShow is true from the end button and false from onDestroy. Everything, including stopping
     * the timer, happens only when bandServer exists.
     */
    private void stopHeart(boolean isShow) {
        if (MyApplication.getApplication().bandServer!=null){
            MyApplication.getApplication().bandServer.isSport=false;
            MyApplication.getApplication().bandServer.stopHeartRate();
            //显示静态心率/运动心率/
            markHeartRate();
            btnStart.setText("开始");
            isStart=false;
            LogUtil.i("运动-->heartSportRate:"+heartSportRate+"--"+time);
            //判断运动的时间和强度 异常提示并不需要提交数据
            if (isShow && isConfig(isShow)){
                //选择当次运动的RPE评价
                showHeartTypeDialog();
            }
            // The timer stops here, but time keeps its final value for submission.
            timeEnd();
        }

    }

    /***
     * 开始运动
     */
    private void startHeart() {
        // A session needs a connected band; otherwise only a toast is shown.
        if (!initConnectHint()) {
            ToastUtil.showShort(this,"先连接手环");
        } else {
            if (MyApplication.getApplication().bandServer!=null){
                MyApplication.getApplication().bandServer.isSport =true;
                // Emptying the shared sample list makes the average cover this session only.
                MyApplication.getApplication().bandServer.heartSport.clear();
                //开始测量心率
                MyApplication.getApplication().bandServer.startHeartRate(0);
                //开始计时
                startCountDown(0);
                btnStart.setText("结束");
                etHeart.setText("");
                etTime.setText("");
                // Clear the previous session's values before the first tick.
                heartSportRate =0;
                rpe=0;
                time=0;
                isStart=true;

                // Submit stays disabled until the RPE dialog's OK finds the session valid.
                btnSubmit.setEnabled(false);
                // onResume uses this start moment to rebuild the elapsed time.
                startTime = System.currentTimeMillis();
            }

        }
    }

    /***
     * 计算平均心率
     */
    private void markHeartRate() {
        LogUtil.i("王小明-->markHeartRate:");
        // Sums the samples and divides by their count with integer division: samples 80, 91 and 95
        // add up to 266, and 266/3 gives 88.
        int heartNum =0;
        for (int i=0;i<MyApplication.getApplication().bandServer.heartSport.size();i++){
            heartNum = heartNum+ MyApplication.getApplication().bandServer.heartSport.get(i);
        }
        // With no samples, heartSportRate and etHeart keep their values, so a session without
        // readings fails isConfig with average 0.
        if (MyApplication.getApplication().bandServer.heartSport.size()!=0){
            heartSportRate = heartNum/MyApplication.getApplication().bandServer.heartSport.size();
            // Fallback: use the session's first sample as the resting rate.
            if (heartStaticrateRate<=0){
                heartStaticrateRate = MyApplication.getApplication().bandServer.heartSport.get(0);
            }
            etHeart.setText(""+heartSportRate);
        }


    }

    /***
     * 运动RPE评价
     */
    private void showHeartTypeDialog() {
        LayoutInflater inflater = LayoutInflater.from(SportHandActivity.this);
        View view = inflater.inflate(R.layout.dialog_rpe_list, null);
        for (int i = 0; i < tvs.length; i++) {
            tvs[i] = (TextView) view.findViewById(tvIds[i]);
            // The tag stores the index: tapping the third entry (index 2) sets rpe to 4.
            tvs[i].setTag(i);
            tvs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    rpe =  position*2;
                    switchTextView(v);
                }
            });
        }
        // The first entry is only highlighted; rpe keeps startHeart's 0, which matches index 0.
        tvs[0].setSelected(true);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        final Dialog dialog = new Dialog(this, R.style.DialogCommon);
        dialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The check repeats with toasts; submit is enabled only when the session still
                // passes.
                if (isConfig(true)){
                    btnSubmit.setEnabled(true);
                }
            }
        });
        // Neither back nor an outside touch closes the dialog, so OK is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Clears the highlight on all six entries, then marks only the tapped one.
     */
    private void switchTextView(View textView) {
        for (TextView tv : tvs) {
            tv.setSelected(false);
        }
        textView.setSelected(true);
    }

    /***
     * 检测手环是否连接

     */
    public boolean initConnectHint() {
        // Returns the connection state and, as a side effect, hides the banner or shows it with
        // text that depends on whether a band was bound before.
        if (MyApplication.getApplication().bandServer !=null && MyApplication.getApplication().bandServer.isConnected()) {
            llConnectNo.setEnabled(true);
            llConnectNo.setVisibility(View.GONE);
            return true;
        } else {
            llConnectNo.setEnabled(true);
            llConnectNo.setVisibility(View.VISIBLE);
            if (DeviceConstant.isBoundBand(this)) {
                connectNoContent.setText(R.string.connect_no2);
            } else {
                connectNoContent.setText(R.string.connect_no2_2);
            }
            return false;
        }
    }

    /***
     * 判断运动的时间和强度
     */
    private boolean isConfig(boolean isToast) {
        boolean flag = false;
        LogUtil.i("运动-->time:"+time+"--"+heartSportRate);
        // Integer division: 59 seconds gives 0 and fails, 60 gives 1 and passes.
        if (time/60<=0) {
            if (isToast){
                ToastUtil.showShort(this, "运动时长至少需要一分钟");
            }
            // Closes the progress dialog if one was shown.
            finishNetData();
        }else if (heartSportRate<=0){
            if (isToast){
                ToastUtil.showShort(this, "请正确佩戴手环");
            }
            finishNetData();
        }else {
            flag= true;
        }
        return flag;
    }

    //网络请求
    private void requestNetwork() {

        // Without a network only a toast is shown; nothing is validated or sent.
        if (!AppUtil.checkNetworkConnection(this)) {
            ToastUtil.showShort(this, getString(R.string.network_error));
            finishNetData();
        } else {
            // The progress dialog is shown only after validation, so a failed check never leaves
            // it on screen.
            if (isConfig(true)){
                showProgress();
                Map<String, String> maps = new HashMap<>();
                maps.put("memberId", GlobalInfo.getCurrentUser().getId());
                // Minutes are truncated: 150 seconds is sent as "2".
                maps.put("time", ""+time/60);
                maps.put("dynamicrate", ""+heartSportRate);
                maps.put("staticrate",""+ heartStaticrateRate);
                maps.put("rpe", ""+ rpe);
                if (checkid != null && !TextUtils.isEmpty(checkid))
                    maps.put("checkId", "" + checkid);
                // Both callbacks close the progress dialog first; a failure returned by the server
                // shows data as the toast text.
                OkHttpManager.postAsync(GetRequestUrl.makeHealthSportUrl(null), maps, new OkHttpManager.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        finishNetData();
                        LogUtil.i("e-->" + e);
                        ToastUtil.showShort(SportHandActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void requestSuccess(boolean success, String data) throws Exception {
                        finishNetData();
                        System.out.println("result-->" + data);
                        if (!success) {
                            ToastUtil.showShort(SportHandActivity.this, data);
                        } else if (!isFinishing()) {
                            Dialog dialog = CustomDialog.createMessageDialog(SportHandActivity.this, "提交成功", "ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.show();

                        }
                    }
                });
        }
        }
    }


    /***
     * 显示进度框
     */
    private void showProgress() {
        // Cancelling only closes this dialog; the empty listener leaves the running request alone.
        progressDialog = ProgressDialog.show(this, null, "正在提交。。。");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void finishNetData() {
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * 开始计数
     */
    private void startCountDown(final int what) {
        // Any previous timer is stopped first, so only one Timer sends ticks.
        timeEnd();

        time = 0;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // With what 0, as startHeart passes, both branches give 0; another value would
                // only mark the ticks sent while time is still 0.
                if (time <= 0) {
                    msg.what = what;
                } else {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };

        // No initial delay, so the first tick arrives at once and the display shows 0:1 almost
        // immediately.
        timer.schedule(timerTask, 0, 1000);  //每1000ms执行一次
    }

    /**
     * Can run when no timer exists; both references are cleared so a later start builds a new
     * pair.
     */
    private void timeEnd() {
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        timer = null;
        timerTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        initConnectHint();
        // While a session runs, time is replaced by DateUtil.getTimeLength of startTime and now,
        // and the handler keeps counting from that value.
        if (isStart){
            long nowTime = System.currentTimeMillis();
            time = DateUtil.getTimeLength(startTime,nowTime);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only a running session is stopped; isShow false keeps toasts quiet while closing.
        // stopHeart does nothing when bandServer is null.
        if (isStart) {
            stopHeart(false);
        }
        // Also stops the timer when stopHeart skipped it because bandServer was null.
        timeEnd();
    }
}

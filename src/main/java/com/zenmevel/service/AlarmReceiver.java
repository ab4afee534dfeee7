/*
 * On each timer broadcast, shows a short toast, starts BandServer and appends the current local
 * time, formatted to the second, to a file through FileUtil.
 */
package com.zenmevel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenmevel.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定时器Broadcast形式，接收广播信息，执行次操作
 */
public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "收到定时广播", Toast.LENGTH_SHORT).show();

        Intent bandIntent = new Intent(context, BandServer.class);
        //启动服务
        context.startService(bandIntent);

        //获取系统的现在的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        //将获取到的时间和一句话拼接在一起，存放到指定文件
        FileUtil.saveMsg2File("时间========" + format + "\n");
    }
}

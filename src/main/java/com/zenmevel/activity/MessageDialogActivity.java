package com.zenmevel.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 显示全文的对话框：内容来自extra "content"，点“确定”关闭
 */
public class MessageDialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.dialog_tv_msg)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.dialog_btn_ok).setOnClickListener(v -> finish());
    }
}

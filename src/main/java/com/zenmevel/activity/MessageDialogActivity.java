/*
 * Dialog-style activity that shows the text from the "content" extra and finishes, without setting
 * a result, when OK is tapped.
 */
package com.zenmevel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 消息内容对话框：显示extra "content"，点击确定关闭
 */
public class MessageDialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_dialog);
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
    }
}

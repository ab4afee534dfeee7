package com.zenmevel.activity;

/**
 * 对话框样式的界面：清单里用对话框主题（DialogActivity），其余同BaseActivity
 */
public class BaseDialogActivity extends BaseActivity {
}

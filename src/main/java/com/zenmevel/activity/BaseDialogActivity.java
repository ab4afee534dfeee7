package com.zenmevel.activity;

/**
 * 对话框样式界面的基类：窗口样式由清单中的对话框主题给出
 */
public class BaseDialogActivity extends BaseActivity {
}

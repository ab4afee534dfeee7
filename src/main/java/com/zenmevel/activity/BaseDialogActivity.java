package com.zenmevel.activity;

/**
 * 对话框式界面的基类（升级提示、首次打开蒙板等），窗口样式由清单中的主题决定
 */
public class BaseDialogActivity extends BaseActivity {
}

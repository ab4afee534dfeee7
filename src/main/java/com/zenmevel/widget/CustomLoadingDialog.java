/*
 * Builds a loading Dialog: it inflates dialog_loading, starts anim_loading on the image, sets the
 * message text, and wraps the view in a Dialog with the DialogLoading style whose content fills
 * its window. The dialog is returned unshown, so the caller must show and dismiss it.
 */
package com.zenmevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 自定义加载对话框
 */
public class CustomLoadingDialog {
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Inflated without a parent, so the root's layout params come from setContentView below.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView ivLoading = (ImageView) v.findViewById(R.id.iv_loading);// 加载图片
        TextView tvTxt = (TextView) v.findViewById(R.id.tv_txt);// 提示文字

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
        // 使用ImageView显示动画
        ivLoading.startAnimation(hyperspaceJumpAnimation);
        tvTxt.setText(msg);// 设置加载文字

        // 创建自定义样式的对话框
        Dialog loadingDialog = new Dialog(context, R.style.DialogLoading);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        return loadingDialog;
    }
}

/*
 * Shows the pulse part of a report from the Maizhen object in the launching Intent. A left and a
 * right pulse image are loaded through ImageLoader and a pulse ratio is shown for each side. The
 * extra and both image paths must be non-null, because they are dereferenced without checks.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmevel.R;
import com.zenmevel.app.ImageOptions;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.Maizhen;
import com.zenmevel.util.LogUtil;
import com.zenmevel.widget.CustomTitleLayout;

/**
 * 报告-脏腑-脉诊
 */
public class ReportDetailPCHeartActivity extends BaseActivity implements View.OnClickListener {

    private String test_id;
    private Maizhen maizhen;

    private CustomTitleLayout titleLayout;
    private TextView tvLeftHeart, tvRightHeart;
    private ImageView ivLeftHeart, ivRightHeart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_heart);
        Intent intent = getIntent();
        test_id = intent.getStringExtra("test_id");
        maizhen = (Maizhen) intent.getSerializableExtra("maizhen");
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        tvLeftHeart = (TextView) findViewById(R.id.tv_left_heart);
        tvRightHeart = (TextView) findViewById(R.id.tv_right_heart);
        ivLeftHeart = (ImageView) findViewById(R.id.iv_left_heart);
        ivRightHeart = (ImageView) findViewById(R.id.iv_right_heart);

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report_heart));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.blue_bg4);
    }

    private void initData() {
        initUIAndData();
    }

    private void initUIAndData() {
        // A path that does not start with "http" is treated as relative and prefixed with
        // RequestUrl.FILE_URL, so "a/b.png" becomes FILE_URL + "a/b.png". A full URL is used
        // unchanged.
        String leftImage = maizhen.getLeftPulseImage();
        if (!leftImage.startsWith("http")) {
            leftImage = RequestUrl.FILE_URL + leftImage;
        }
        LogUtil.i("脉诊-->左心率：" + leftImage);
        ImageLoader.getInstance().displayImage(leftImage, ivLeftHeart, ImageOptions.getInstance().getOptionsDefault2());
        String rightImage = maizhen.getRightPulseImage();
        if (!rightImage.startsWith("http")) {
            rightImage = RequestUrl.FILE_URL + rightImage;
        }
        LogUtil.i("脉诊-->右心率：" + rightImage);
        ImageLoader.getInstance().displayImage(rightImage, ivRightHeart, ImageOptions.getInstance().getOptionsDefault2());

        // The ratio is appended by string concatenation, so a null ratio is displayed as the text
        // "null".
        tvLeftHeart.setText("脉搏：" + maizhen.getLeftPulseRatio());
        tvRightHeart.setText("脉搏：" + maizhen.getRightPulseRatio());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}

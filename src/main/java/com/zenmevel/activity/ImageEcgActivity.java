/*
 * Shows an ECG report image read from the local file path in the "url" extra, under a title bar
 * whose back icon finishes the activity. The file is decoded twice: first for its size only, then
 * at a sample size chosen from the screen width.
 */
package com.zenmevel.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenmevel.R;
import com.zenmevel.widget.CustomTitleLayout;

/**
 * 心电报告图片：显示 url 指向的本地 PNG（type 0 为本地文件），按屏幕宽度缩小解码。
 */
public class ImageEcgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_ecg);
        CustomTitleLayout titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.ecg));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer division sets the subsample: a 2160-pixel-wide file on a 1080-pixel screen gives
        // 2, so about half width; a file narrower than the screen gives 0, which max raises to 1.
        options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, screenWidth));
        options.inJustDecodeBounds = false;
        ((ImageView) findViewById(R.id.iv_ecg)).setImageBitmap(BitmapFactory.decodeFile(url, options));
    }
}

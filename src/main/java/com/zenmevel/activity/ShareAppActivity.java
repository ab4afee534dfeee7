/*
 * Shows a QR code for downloading the app and lets the user share the download link as plain text.
 * The QR image is picked from RequestUrl.configType, and the share icon in the title bar opens a
 * system chooser carrying RequestUrl.DOWNLOAD_URL.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zenmevel.R;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.widget.CustomTitleLayout;

public class ShareAppActivity extends BaseActivity implements
        OnClickListener{

    private CustomTitleLayout titleLayout;
    private ImageView iv_qr_code;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_app);

        initTitleView();
        initView();

    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.main_share_app));
        titleLayout.setBackgroundColor(Color.parseColor("#50a0ff"));
        titleLayout.setIvRight(R.drawable.ic_share, new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        titleLayout.setIvLeft(R.drawable.ic_back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



    private void initView() {

        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        // configType 1 selects the release image, 0 the test_out image and 2 the show image; any
        // other value keeps this default show image.
        int imageId = R.drawable.ic_qr_code_show;
        if(RequestUrl.configType == 1){
            imageId = R.drawable.ic_qr_code_release;
        }else if(RequestUrl.configType == 0){
            imageId = R.drawable.ic_qr_code_test_out;
        }else if(RequestUrl.configType == 2){
            imageId = R.drawable.ic_qr_code_show;
        }
        iv_qr_code.setImageResource(imageId);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    private void share() {
        // Builds an ACTION_SEND text/plain intent with subject "Share" and the download URL as
        // text, then wraps it in a chooser titled with this activity's title.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        sendIntent.putExtra(Intent.EXTRA_TEXT, RequestUrl.DOWNLOAD_URL);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, getTitle()));
    }
}

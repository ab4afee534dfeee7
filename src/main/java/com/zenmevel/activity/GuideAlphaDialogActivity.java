/*
 * Steps through full-screen guide overlays whose first layout id comes from the "view_id" extra. A
 * tap on the rl view moves from guide_alpha_01 to guide_alpha_02. A tap on guide_alpha_02 stores
 * first_open_app_2 as false, returns RESULT_OK and closes without animation.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenmevel.R;
import com.zenmevel.util.SPUtil;

/**
 * 首次打开app蒙板介绍
 *
 */
public class GuideAlphaDialogActivity extends BaseDialogActivity {

    private RelativeLayout rl;

    int viewId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewId = getIntent().getIntExtra("view_id", 0);

        initContentViewId(viewId);
    }

    private void initContentViewId(int viewId) {
        // A missing extra gives 0, which sets no layout and binds no click handler.
        if (viewId > 0) {
            setContentView(viewId);
            initView();
        }
    }

    private void initView() {
        rl = findViewById(R.id.rl);
        rl.setOnClickListener(v -> {
            if (viewId == R.layout.guide_alpha_01) {
                viewId = R.layout.guide_alpha_02;
                // Setting a new layout replaces the views, so initView runs again to bind the new
                // rl.
                initContentViewId(viewId);
            } else if (viewId == R.layout.guide_alpha_02) {
                SPUtil.put(GuideAlphaDialogActivity.this, "first_open_app_2", false);

                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the guide can only be left by tapping through it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

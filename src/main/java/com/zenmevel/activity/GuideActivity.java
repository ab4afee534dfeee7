/*
 * Three-page intro pager shown on first launch. The last page has a button that records first
 * launch as done and routes the user. Without a user or user id it goes to login; without an id
 * card number it goes to IDCardActivity; with a saved gesture it goes to gesture verify; otherwise
 * it opens the main screen.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.model.User;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ToActivity;
import com.zenmevel.widget.gestureLock.GestureStorage;

/**
 * 首次打开app的引导页
 */
public class GuideActivity extends BaseActivity {
    /**
     * Page count and order come from this array; the button appears on whichever page is last.
     */
    private static final int[] PAGE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};

    private ViewPager vpGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        vpGuide.setAdapter(new GuideAdapter());
    }

    /**
     * 引导结束：记录已打开过，然后和启动页一样跳转（登录 / 身份验证 / 手势密码 / 首页）
     */
    private void toActivity() {
        // The flag is written before any branch, so every route records that the guide was seen.
        SPUtil.put(this, "first_open_app", false);
        User user = GlobalInfo.getMainUser();
        Intent intent;
        // The checks run in this order, so a user with an id but no id card goes to IDCardActivity
        // even if a gesture is saved.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            intent = new Intent(this, LoginActivity.class);
        } else if (TextUtils.isEmpty(user.getIdcard())) {
            intent = new Intent(this, IDCardActivity.class);
        } else if (GestureStorage.isSaveGesturePassword(this)) {
            intent = new Intent(this, GestureVerifyActivity.class);
        } else {
            // ToActivity starts the main screen itself, so this branch finishes and returns
            // without using intent.
            ToActivity.toMain(this);
            finish();
            return;
        }
        startActivity(intent);
        finish();
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, because instantiateItem returns the view it
            // adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide_page, container, false);
            TextView tvGuide = (TextView) view.findViewById(R.id.tv_guide);
            tvGuide.setText(PAGE_TEXTS[position]);
            Button btnExperience = (Button) view.findViewById(R.id.btn_experience);
            // Only the last page shows the button; on the others it is GONE.
            if (position == PAGE_TEXTS.length - 1) {
                btnExperience.setVisibility(View.VISIBLE);
                btnExperience.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toActivity();
                    }
                });
            } else {
                btnExperience.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager discards that position.
            container.removeView((View) object);
        }
    }
}

/*
 * Shows the signed-in user's avatar and name above a three-page ViewPager, with three text tabs
 * and a sliding cursor under them. onCreateView inflates once and runs initView, which wires the
 * tabs, sizes the cursor, builds the child fragments and pager, then fills the header from
 * GlobalInfo's main user. Tapping the avatar starts CameraAndPhotoManager, whose result arrives
 * through onActivityResult. Its listener shows the image and calls uploadFile, which uploads the
 * photo and hands the returned URL to requestNetwork to save in the profile, the cached user and
 * UserDBManager. Tab clicks and swipes both end in onPageSelected, which moves the cursor and
 * recolors the tabs.
 */
package com.zenmevel.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.adapter.UserSettingPagerAdapter;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.constant.AppConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.manager.CameraAndPhotoManager;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 个人资料界面
 *
 */
public class UserSettingFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Set in onAttach; the color lookups in onPageSelected and resetTextViewTextColor read it, so
     * they need the fragment attached.
     */
    public Context context;
    /**
     * Cached root view, kept across onCreateView calls so that initView runs only for the first
     * inflation.
     */
    private View view;
    private CircleImageView ivPhoto;
    private TextView tvNick;

    private TextView tvInfo, tvPhoneChange, tvProtocol;
    private ViewPager viewPager;

    private UserSettingInfoFragment userSettingInfoFragment;
    private UserSettingPhoneFragment userSettingPhoneFragment;
    private UserSettingProtocolFragment userSettingProtocolFragment;

    private ArrayList<Fragment> fragmentArrayList;
    private FragmentManager fragmentManager;

    private ImageView cursor;// 动画图片
    /**
     * Cursor x under tab 0; it is 0 here and stays 0, and serves as the start position for moves
     * off tab 0.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Tab index before the latest onPageSelected; it picks the start position of the cursor
     * animation.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    /**
     * Cursor x positions under tabs 1 and 2, at one and two thirds of the screen width.
     */
    private int position_one, position_two;

    private CameraAndPhotoManager cameraAndPhotoManager;
    private final static int PHOTO_REQUEST_CAREMA = 1;
    private final static int PHOTO_REQUEST_GALLERY = 2;
    private final static int PHOTO_REQUEST_CUT = 3;
    private File tempFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view can still belong to the container of an earlier creation, and a view with
        // a parent cannot be added again, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Inflated without a root, so the layout's own params are dropped and full-size
            // RelativeLayout params are set instead.
            view = inflater.inflate(R.layout.fragment_user_setting, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            initView(view);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initView(View view) {
        ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(this);
        tvNick = (TextView) view.findViewById(R.id.tv_nick);

        // Order matters: initViewPager highlights tvInfo through resetTextViewTextColor, which
        // needs all three tabs from initTextView, and it reads the list and manager that
        // initFragment sets.
        initTextView(view);
        initImageView(view);
        initFragment();
        initViewPager(view);

        initUserDataUi();

        // The manager is given this fragment so that camera and gallery results come back to
        // onActivityResult here, which forwards them.
        cameraAndPhotoManager = new CameraAndPhotoManager(getActivity(), this);
        cameraAndPhotoManager.setOnImageListener(new CameraAndPhotoManager.OnImageListener() {
            @Override
            public void finishCall(Bitmap bitmap, File imgFile) {
                // The bitmap is shown before the upload, so the avatar changes even if the upload
                // later fails.
                ivPhoto.setImageBitmap(bitmap);
                uploadFile();
            }
        });
    }

    private void initTextView(View view) {
        tvInfo = (TextView) view.findViewById(R.id.tv_info);
        tvPhoneChange = (TextView) view.findViewById(R.id.tv_phone_change);
        tvProtocol = (TextView) view.findViewById(R.id.tv_protocol);
        tvInfo.setOnClickListener(this);
        tvPhoneChange.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
    }

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new UserSettingPagerAdapter(fragmentManager,
                fragmentArrayList));
        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate the child
        // fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // The listener is added only after setCurrentItem(0), so the first tab's highlight is set
        // here directly.
        resetTextViewTextColor(tvInfo);
        viewPager.addOnPageChangeListener(this);
    }

    @SuppressLint("InlinedApi")
    private void initImageView(View view) {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Cursor width is a third of the screen; for example, 1080 px gives bmpW 360, position_one
        // 360 and position_two 720.
        bmpW = screenW / 3;
        setBmpW(cursor, bmpW);
        offset = 0;
        position_one = (int) (screenW / 3.0);
        position_two = position_one * 2;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show; initUserDataUi itself decides from the user-visible hint
        // whether to redraw.
        initUserDataUi();
    }

    public void initUserDataUi() {
        // Redraws only when the hint is true; otherwise the avatar and name keep their previous
        // values.
        boolean isShow = getUserVisibleHint();
        LogUtil.i("initUserDataUi-->" + isShow);
        if (isShow) {
            User user = GlobalInfo.getMainUser();
            ZenmevelUtil.initPhoto(user, ivPhoto);
            tvNick.setText(ZenmevelUtil.getName(user));
        }
    }

    private void initFragment() {
        userSettingInfoFragment = new UserSettingInfoFragment();
        userSettingPhoneFragment = new UserSettingPhoneFragment();
        userSettingProtocolFragment = new UserSettingProtocolFragment();
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(userSettingInfoFragment);
        fragmentArrayList.add(userSettingPhoneFragment);
        fragmentArrayList.add(userSettingProtocolFragment);
        // Child manager, so the pages belong to this fragment rather than to the activity.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                // The picked image comes back later via onActivityResult and the OnImageListener
                // set in initView.
                cameraAndPhotoManager.start();
                break;
            case R.id.tv_info:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_phone_change:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_protocol:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult-->usersetting-->" + requestCode + "---" + resultCode + "---" + data);
        // Every result is passed on to the manager without checking requestCode here.
        cameraAndPhotoManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    private void uploadFile() {
        // Uploads the file at AppConstant.IMG_PATH plus user_photo.jpg with no extra form fields;
        // the first URL the parser returns goes on to requestNetwork.
        List<File> files = new ArrayList<>();
        Map<String, String> maps = new HashMap<String, String>();
        File file = new File(AppConstant.IMG_PATH + "user_photo.jpg");
        files.add(file);
        OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(getContext(), getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) throws Exception {
                LogUtil.i("http-->imgUrls-->success" + success + "--" + data);
                if (!success) {
                    ToastUtil.showShort(getContext(), data);
                } else {

                    FileUploadParser parser = new FileUploadParser();
                    List<String> imgUrls = parser.parse(data);
                    // A null or empty parse result leaves no URL to save, so the chain stops with
                    // a toast.
                    if (imgUrls == null || imgUrls.size() == 0) {
                        ToastUtil.showShort(getContext(), "数据异常");
                    } else {
                        LogUtil.i("imgUrls-->" + imgUrls.get(0));
                        requestNetwork(imgUrls.get(0));
                    }
                }
            }
        });
    }

    /**
     * Second step of the avatar change: posts the user id and the new photo URL, and on success
     * stores the URL in the in-memory main user and the local database so later header refreshes
     * show it.
     */
    private void requestNetwork(final String imgUrl) {
        LogUtil.i("图片地址-->" + imgUrl);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("id", GlobalInfo.getMainUser().getId());
        maps.put("photo", imgUrl);
        OkHttpManager.postAsync(GetRequestUrl.makeUserInfoUrl(null), maps, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(getContext(), getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) throws Exception {
                if (!success) {
                    ToastUtil.showShort(UserSettingFragment.this.getContext(), data);
                } else {
                    User user = GlobalInfo.getMainUser();
                    user.setPhoto(imgUrl);
                    UserDBManager.updateUser(user);

                    MainActivity activity = (MainActivity) getActivity();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onPageSelected(int position) {
        // Builds the cursor move from the old tab's x, chosen by currIndex, to the new tab's x;
        // for example, going from tab 2 to 1 on a 1080 px screen animates from 720 to 360.
        Animation animation = null;
        switch (position) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                    resetTextViewTextColor(tvInfo);
                    tvInfo.setTextColor(ContextCompat.getColor(context, R.color.blue_text));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, 0, 0, 0);
                    resetTextViewTextColor(tvInfo);
                    tvInfo.setTextColor(ContextCompat.getColor(context, R.color.blue_text));
                }
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_one, 0,
                            0);
                    resetTextViewTextColor(tvPhoneChange);
                    tvPhoneChange.setTextColor(ContextCompat.getColor(context, R.color.blue_text));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two,
                            position_one, 0, 0);
                    resetTextViewTextColor(tvPhoneChange);
                    tvPhoneChange.setTextColor(ContextCompat.getColor(context, R.color.blue_text));
                }
                break;
            case 2:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_two, 0,
                            0);
                    resetTextViewTextColor(tvProtocol);
                    tvProtocol.setTextColor(ContextCompat.getColor(context, R.color.blue_text));
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one,
                            position_two, 0, 0);
                    resetTextViewTextColor(tvProtocol);
                    tvProtocol.setTextColor(ContextCompat.getColor(context, R.color.blue_text));
                }
                break;
        }
        // Updated before the animation starts so the next selection measures from this tab.
        currIndex = position;
        // Fill-after leaves the cursor drawn at the end x while the view's real position never
        // changes, which is why each animation is given an explicit start x.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setBmpW(ImageView imageView, int mWidth) {
        ViewGroup.LayoutParams para;
        // Relies on the layout params set at inflation; only the width is changed.
        para = imageView.getLayoutParams();
        para.width = mWidth;
        imageView.setLayoutParams(para);
    }

    // 重新设置字体的颜色
    private void resetTextViewTextColor(TextView textView) {
        // All three tabs go black first, so exactly one tab ends blue.
        tvInfo.setTextColor(ContextCompat.getColor(context, R.color.black_txt));
        tvPhoneChange.setTextColor(ContextCompat.getColor(context, R.color.black_txt));
        tvProtocol.setTextColor(ContextCompat.getColor(context, R.color.black_txt));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_text));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd so Umeng pairs the start and end of this
        // page view.
        MobclickAgent.onPageStart("UserSettingFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserSettingFragment");
    }

}

/*
 * Builds the personal settings screen: a header with the user's avatar and nickname, and three
 * tabs (info, phone change, agreement) shown as fragments in a ViewPager under a sliding cursor. A
 * tab click only sets the pager page. onPageSelected then recolors the tab labels and slides the
 * cursor from the slot of the previous page, kept in currIndex, to the new one. Tapping the avatar
 * starts CameraAndPhotoManager, which gets its results through onActivityResult and hands back a
 * bitmap. The bitmap is shown at once, then the photo file is uploaded and the returned URL is
 * posted as the user's photo and saved to the local user database.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.activity.fragment.UserSettingInfoFragment;
import com.zenmevel.activity.fragment.UserSettingPhoneFragment;
import com.zenmevel.activity.fragment.UserSettingProtocolFragment;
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
import com.zenmevel.widget.CustomTitleLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 个人设置界面
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    /**
     * Number of tabs and pages. The cursor width is the screen width divided by this, so it must
     * match the three fragments added in initFragment.
     */
    private static final int PAGE_NUM = 3;
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    private CustomTitleLayout titleLayout;
    private CircleImageView ivPhoto;
    private TextView tvNick;

    private TextView tvInfo;
    private TextView tvPhoneChange;
    private TextView tvProtocol;

    //cursor
    private ImageView cursor;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentArrayList;

    //相机和本地照片
    private CameraAndPhotoManager cameraAndPhotoManager;
    private File tempFile;

    //user data
    private UserSettingInfoFragment userSettingInfoFragment;
    private UserSettingPhoneFragment userSettingPhoneFragment;

    //cursor
    private int offset = 0;// 动画图片偏移量
    /**
     * Page index the cursor currently sits on. onPageSelected reads it to pick the animation start
     * point and only then overwrites it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    /**
     * X position of the cursor for page 1, equal to one tab width. position_two is page 2 at twice
     * that, and offset is page 0.
     */
    private int position_one;// 单个水平动画位置
    private int position_two;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        initView();
        initTitleView();
    }

    /**
     * The init calls run in this order because initViewPager needs the fragment list and
     * fragmentManager from initFragment, and it colors the TextViews found by initTextView.
     */
    private void initView() {

        //user profile
        ivPhoto = findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(this);
        tvNick = findViewById(R.id.tv_nick);

        //three textview
        initTextView();
        initImageView();
        initFragment();
        initViewPager();

        initUserDataUi();

        cameraAndPhotoManager = new CameraAndPhotoManager(this);
        // When a photo has been taken or picked, the bitmap is shown right away, before the upload
        // starts, so the avatar changes even if the upload later fails.
        cameraAndPhotoManager.setOnImageListener(new CameraAndPhotoManager.OnImageListener() {
            @Override
            public void finishCall(Bitmap bmp, File imgFile) {
                ivPhoto.setImageBitmap(bmp);

                uploadFile();
            }
        });
    }

    private void initTitleView() {
        titleLayout = findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.main_set));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.alpha);
    }

    private void initTextView() {
        tvInfo = findViewById(R.id.tv_info);
        tvPhoneChange = findViewById(R.id.tv_phone_change);
        tvProtocol = findViewById(R.id.tv_protocol);
        tvInfo.setOnClickListener(this);
        tvPhoneChange.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new UserSettingPagerAdapter(fragmentManager, fragmentArrayList));
        // A limit of 2 keeps all three fragments alive while another page is shown, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Page 0 is selected and tvInfo highlighted by hand here, because the page change listener
        // is only added afterwards and so onPageSelected does not run for this first selection.
        viewPager.setCurrentItem(0);
        resetTextViewTextColor(tvInfo);
        viewPager.addOnPageChangeListener(this);// addPageChangeListener
    }

    private void initImageView() {
        cursor = findViewById(R.id.cursor);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The full display width in pixels is used, so the tab slots assume the tab row spans the
        // whole screen.
        int currentWith = dm.widthPixels;

        // The cursor is a third of the screen wide, one slot per tab. For a 1080 px wide screen,
        // bmpW and position_one are 360 and position_two is 720.
        bmpW = (currentWith / PAGE_NUM);// 图片宽度
        setBmpW(cursor, bmpW);
        offset = 0;
        position_one = bmpW;
        position_two = position_one * 2;
    }

    /**
     * init user data
     */
    public void initUserDataUi(){
        // Reads the logged-in user from GlobalInfo. The avatar and the display name are both
        // filled from that one object through ZenmevelUtil.
        User user = GlobalInfo.getMainUser();
        ZenmevelUtil.initPhoto(user,ivPhoto);
        tvNick.setText(ZenmevelUtil.getName(user));
    }

    /**
     * The fragment order here sets the page index: 0 is info, 1 is phone, 2 is the agreement,
     * matching the tab clicks in onClick.
     */
    private void initFragment() {
        // The info and phone fragments are also kept in fields, while the agreement fragment is
        // held only by the list.
        userSettingInfoFragment = new UserSettingInfoFragment();
        userSettingPhoneFragment = new UserSettingPhoneFragment();
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(userSettingInfoFragment);
        fragmentArrayList.add(userSettingPhoneFragment);
        fragmentArrayList.add(new UserSettingProtocolFragment());

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onClick(View v)
    {
        // Tab labels only change the pager page. Highlighting and cursor movement happen in
        // onPageSelected, which the pager calls in response.
        switch (v.getId())
        {
            case R.id.iv_photo:     //user photo
                cameraAndPhotoManager.start();
                break;

            case R.id.tv_info:      //info
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_phone_change:      //phone
                viewPager.setCurrentItem(1);
                break;

            case R.id.tv_protocol:  //protocol
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtil.i("onActivityResult-->usersetting-->"+requestCode+"---"+resultCode+"---"+data);
        // Passed on before super so the manager can handle its own camera, gallery or crop results
        // and, on success, call the finishCall set up in initView.
        cameraAndPhotoManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    private void uploadFile() {
        List<File> files = new ArrayList<>();
        Map<String, String> maps = new HashMap<>();

        // The upload sends the file at the fixed path AppConstant.IMG_PATH plus user_photo.jpg,
        // not the imgFile given to finishCall, together with an empty form map.
        File file = new File(AppConstant.IMG_PATH + "user_photo.jpg");
        files.add(file);
        // On an IOException the error is only logged and a generic network error toast is shown;
        // the upload is not retried.
        OkHttpManager.uploadFile(GetRequestUrl.makeUploadPhotoUrl(null), maps, files, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(UserSettingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) throws Exception {
                LogUtil.i("http-->imgUrls-->" + "success" + success + "--" + data);

                // When success is false, data is shown to the user as the message text. Otherwise
                // it is parsed into a list of URLs, and only the first URL is used to update the
                // profile; a null or empty list gets a data error toast.
                if (!success) {
                    ToastUtil.showShort(UserSettingActivity.this, data);
                } else {
                    List<String> imgUrls = new FileUploadParser().parse(data);
                    if (imgUrls != null && imgUrls.size() != 0) {
                        LogUtil.i("imgUrls-->" + imgUrls.get(0));
                        requestNetwork(imgUrls.get(0));
                    } else {
                        ToastUtil.showShort(UserSettingActivity.this, "数据异常");
                    }
                }
            }
        });
    }

    /**
     * 更新资料
     */
    private void requestNetwork(final String imgUrl) {
        LogUtil.i("图片地址-->"+imgUrl);

        // The profile update posts the current user's id as memberId and the new photo URL as
        // photo.
        Map<String, String> maps = new HashMap<>();
        maps.put("memberId", GlobalInfo.getMainUser().getId());
        maps.put("photo", imgUrl);
        OkHttpManager.postAsync(GetRequestUrl.makeUserInfoUrl(null), maps, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(UserSettingActivity.this,getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) throws Exception {
                if (!success) {
                    ToastUtil.showShort(UserSettingActivity.this, data);
                } else {
                    // Only after the server accepts the change is the URL stored on the in-memory
                    // user and written through UserDBManager, so a failed update leaves the local
                    // data unchanged.
                    User user = GlobalInfo.getMainUser();
                    user.setPhoto(imgUrl);
                    UserDBManager.updateUser(user);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case builds a horizontal slide from the slot of the previous page to the slot of
        // the new one. On a 1080 px screen, going from page 0 to page 2 gives
        // TranslateAnimation(0, 720, 0, 0), and going from page 2 back to page 1 gives (720, 360,
        // 0, 0).
        Animation animation = null;
        switch (position) {
            case 0:     //info
                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                    resetTextViewTextColor(tvInfo);
                    tvInfo.setTextColor(ContextCompat.getColor(this, R.color.blue_text));
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(position_two, 0, 0, 0);
                    resetTextViewTextColor(tvInfo);
                    tvInfo.setTextColor(ContextCompat.getColor(this, R.color.blue_text));
                }
                break;

            case 1:     //phone
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_one, 0, 0);
                    resetTextViewTextColor(tvPhoneChange);
                    tvPhoneChange.setTextColor(ContextCompat.getColor(this, R.color.blue_text));
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(position_two, position_one, 0, 0);
                    resetTextViewTextColor(tvPhoneChange);
                    tvPhoneChange.setTextColor(ContextCompat.getColor(this, R.color.blue_text));
                }

                break;

            case 2: //protocol
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, position_two, 0, 0);
                    resetTextViewTextColor(tvProtocol);
                    tvProtocol.setTextColor(ContextCompat.getColor(this, R.color.blue_text));
                }
                else if (currIndex == 1)
                {
                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    resetTextViewTextColor(tvProtocol);
                    tvProtocol.setTextColor(ContextCompat.getColor(this, R.color.blue_text));
                }
                break;

            default:
                break;
        }

        // currIndex is updated only after the switch, because each case reads the old value to
        // know where the cursor starts.
        currIndex = position;
        // The cursor's layout position stays at x 0 and only the animation moves it. That is why
        // each animation starts from the previous slot rather than from the view's layout
        // position.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    /**
     * Changes the width on the view's existing layout params and sets them back so the view is
     * laid out again at the new width. The view must already have layout params from the inflated
     * layout.
     */
    private void setBmpW(ImageView img, int width) {
        ViewGroup.LayoutParams para;
        para = img.getLayoutParams();

        para.width = width;

        img.setLayoutParams(para);
    }

    /**
     * Sets all three tab labels to the normal black and then the given one to blue, so exactly one
     * label is highlighted whichever label was highlighted before.
     */
    private void resetTextViewTextColor(TextView tv){
        tvInfo.setTextColor(ContextCompat.getColor(this,R.color.black_txt));
        tvPhoneChange.setTextColor(ContextCompat.getColor(this,R.color.black_txt));
        tvProtocol.setTextColor(ContextCompat.getColor(this,R.color.black_txt));
        tv.setTextColor(ContextCompat.getColor(this,R.color.blue_text));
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

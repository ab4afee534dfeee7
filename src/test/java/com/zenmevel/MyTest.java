package com.zenmevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmevel.activity.AboutAppActivity;
import com.zenmevel.activity.FeedbackActivity;
import com.zenmevel.activity.GestureEditActivity;
import com.zenmevel.activity.GestureVerifyActivity;
import com.zenmevel.activity.GuideAlphaDialogActivity;
import com.zenmevel.activity.IDCardActivity;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.activity.PrivateActivity;
import com.zenmevel.activity.ShareAppActivity;
import com.zenmevel.activity.SplashActivity;
import com.zenmevel.activity.UpdateDialogActivity;
import com.zenmevel.activity.UserSettingActivity;
import com.zenmevel.activity.WebviewActivity;
import com.zenmevel.activity.fragment.UserSettingFragment;
import com.zenmevel.activity.fragment.UserSettingInfoFragment;
import com.zenmevel.activity.fragment.UserSettingPhoneFragment;
import com.zenmevel.activity.fragment.UserSettingProtocolFragment;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.Heart;
import com.zenmevel.model.UpdateApp;
import com.zenmevel.service.DialogServer;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.gestureLock.GestureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.zenmevel.AppTestSupport.advance;
import static com.zenmevel.AppTestSupport.click;
import static com.zenmevel.AppTestSupport.lastToast;
import static com.zenmevel.AppTestSupport.next;
import static com.zenmevel.AppTestSupport.server;
import static com.zenmevel.AppTestSupport.start;
import static com.zenmevel.AppTestSupport.type;
import static com.zenmevel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens that the "my" tab opens: profile, phone, privacy, gesture lock, feedback, update, about, share. */
@RunWith(RobolectricTestRunner.class)
public class MyTest extends AppTestSupport {

    /** A logged-in main user who passed the real-name check. */
    private static void verifiedUser(String phone) {
        IDCardActivity idCard = next(AccountTest.login(phone), IDCardActivity.class);
        type(idCard, R.id.et_idcard, "11010519491231002X");
        type(idCard, R.id.et_name, "王五");
        click(idCard, R.id.btn_submit);
        waitUntil(idCard::isFinishing);
        shadowOf(idCard).getNextStartedActivity();
    }

    /** The view of a pager page, searched through the child fragments too. */
    private static View page(FragmentManager fm, Class<? extends Fragment> cls) {
        for (Fragment f : fm.getFragments()) {
            View found = cls.isInstance(f) ? f.getView() : page(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void fill(FragmentActivity host, Class<? extends Fragment> cls, int id, String text) {
        ((TextView) page(host.getSupportFragmentManager(), cls).findViewById(id)).setText(text);
    }

    private static void press(FragmentActivity host, Class<? extends Fragment> cls, int id) {
        page(host.getSupportFragmentManager(), cls).findViewById(id).performClick();
    }

    @Test
    public void profileScreenSavesAvatarHeightAndWeightChangesThePhoneAndShowsTheAgreement() throws Exception {
        verifiedUser("13700137001");
        UserSettingActivity setting = start(UserSettingActivity.class);
        AccountTest.pickAvatar(setting);
        waitUntil(() -> GlobalInfo.getMainUser().getPhoto() != null);
        assertEquals(server().userByPhone("13700137001").get("photo").getAsString(), GlobalInfo.getMainUser().getPhoto());

        GlobalInfo.getMainUser().setNick("小五");
        fill(setting, UserSettingInfoFragment.class, R.id.et_height, "171.5");
        press(setting, UserSettingInfoFragment.class, R.id.btn_save);
        assertEquals(setting.getString(R.string.user_setting_weight_no), lastToast());
        fill(setting, UserSettingInfoFragment.class, R.id.et_weight, "60.5");
        press(setting, UserSettingInfoFragment.class, R.id.btn_save);
        waitUntil(() -> "60.5".equals(GlobalInfo.getMainUser().getWeight()));
        assertEquals("171.5", server().userByPhone("13700137001").get("height").getAsString());
        assertEquals("小五", GlobalInfo.getMainUser().getNick());

        click(setting, R.id.tv_phone_change);
        fill(setting, UserSettingPhoneFragment.class, R.id.et_phone_new, "13700137099");
        press(setting, UserSettingPhoneFragment.class, R.id.tv_verificationCode);
        waitUntil(() -> server().lastSmsCode("13700137099") != null);
        fill(setting, UserSettingPhoneFragment.class, R.id.et_sms_code, server().lastSmsCode("13700137099"));
        press(setting, UserSettingPhoneFragment.class, R.id.btn_save);
        waitUntil(() -> "13700137099".equals(GlobalInfo.getMainUser().getTelephone()));
        assertEquals(GlobalInfo.getMainUser().getId(), server().userByPhone("13700137099").get("id").getAsString());

        click(setting, R.id.tv_protocol);
        assertEquals(2, ((ViewPager) setting.findViewById(R.id.viewpager)).getCurrentItem());
        WebView agreement = (WebView) page(setting.getSupportFragmentManager(), UserSettingProtocolFragment.class);
        assertEquals(RequestUrl.URL_API_USER_PROTOCOL, shadowOf(agreement).getLastLoadedUrl());
    }

    @Test
    public void profileTabInTheHomeScreenSavesAndKeepsTheHomeOpen() {
        verifiedUser("13700137002");
        MainActivity main = start(MainActivity.class);
        main.switchFragment(new UserSettingFragment(), "userSettingFragment");
        advance(0);
        fill(main, UserSettingInfoFragment.class, R.id.et_height, "180");
        fill(main, UserSettingInfoFragment.class, R.id.et_weight, "75");
        press(main, UserSettingInfoFragment.class, R.id.btn_save);
        waitUntil(() -> "75".equals(GlobalInfo.getMainUser().getWeight()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacySwitchIsSavedOnTheServerAndPutBackOnFailure() {
        verifiedUser("13700137003");
        PrivateActivity privacy = start(PrivateActivity.class);
        SwitchCompat doctorRead = privacy.findViewById(R.id.switch_doctor_read);
        doctorRead.performClick();
        waitUntil(() -> (Boolean) SPUtil.get(privacy, "doctor_read", false));
        assertEquals("1", server().userByPhone("13700137003").get("allow").getAsString());

        SPUtil.remove(privacy, "doctor_read");
        PrivateActivity again = start(PrivateActivity.class);
        SwitchCompat shown = again.findViewById(R.id.switch_doctor_read);
        waitUntil(shown::isChecked);

        GlobalInfo.getMainUser().setId("0");
        shown.performClick();
        assertFalse(shown.isChecked());
        waitUntil(() -> ShadowToast.showedToast("用户不存在"));
        assertTrue(shown.isChecked());
        assertEquals("1", server().userByPhone("13700137003").get("allow").getAsString());
    }

    @Test
    public void gestureLockIsSetByDrawingTwiceAskedAtStartAndCleared() {
        verifiedUser("13700137004");
        PrivateActivity privacy = start(PrivateActivity.class);
        click(privacy, R.id.switch_gesture);
        ShadowActivity.IntentForResult edit = shadowOf(privacy).getNextStartedActivityForResult();
        GestureEditActivity editor = Robolectric.buildActivity(GestureEditActivity.class, edit.intent).setup().get();
        HomeTest.draw(editor, 1, 2, 3, 6);
        advance(0);
        HomeTest.draw(editor, 1, 2, 3, 5);
        assertEquals("与上一次绘制不一致，请重新绘制", ((TextView) editor.findViewById(R.id.text_tip)).getText().toString());
        assertFalse(GestureStorage.isSaveGesturePassword(editor));
        advance(1300);
        HomeTest.draw(editor, 1, 2, 3, 6);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(privacy).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(((SwitchCompat) privacy.findViewById(R.id.switch_gesture)).isChecked());

        SPUtil.put(privacy, "version", 26);
        SPUtil.put(privacy, "first_open_app", false);
        SplashActivity splash = start(SplashActivity.class);
        advance(2000);
        next(splash, GestureVerifyActivity.class);

        click(privacy, R.id.switch_gesture);
        assertFalse(GestureStorage.isSaveGesturePassword(privacy));
    }

    @Test
    public void feedbackIsSentWithItsTypeAndEmptyTextIsRefused() {
        verifiedUser("13700137005");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        click(feedback, R.id.btn_submit);
        assertEquals(feedback.getString(R.string.feedback_content_no), lastToast());
        click(feedback, R.id.tv_performance);
        type(feedback, R.id.et_content, "测量页面打开较慢");
        click(feedback, R.id.btn_submit);
        waitUntil(() -> server().userByPhone("13700137005").has("feedback"));
        JsonObject sent = server().userByPhone("13700137005").getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals(2, sent.get("type").getAsInt());
        assertEquals("测量页面打开较慢", sent.get("content").getAsString());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void updateSaysCurrentOrDownloadsTheNewerVersionAndForcedOnesComeFromTheService() throws Exception {
        verifiedUser("13700137006");
        server().setUpgrade("2.3.2", 0, "", null);
        AboutAppActivity about = start(AboutAppActivity.class);
        click(about, R.id.ll_version_update);
        waitUntil(() -> about.getString(R.string.main_update_app_msg).equals(lastToast()));

        byte[] apk = "apk-2.3.3".getBytes("UTF-8");
        server().setUpgrade("2.3.3", 0, "修复已知问题", apk);
        click(about, R.id.ll_version_update);
        waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
        UpdateDialogActivity dialog = next(about, UpdateDialogActivity.class);
        assertEquals("升级到2.3.3版本", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        click(dialog, R.id.btn_update);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_update).getVisibility());
        waitUntil(dialog::isFinishing);
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        server().setUpgrade("2.4.0", 1, "重要更新", apk);
        Robolectric.buildService(DialogServer.class).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent forced = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UpdateDialogActivity forcedDialog = Robolectric.buildActivity(UpdateDialogActivity.class, forced).setup().get();
        assertEquals(1, ((UpdateApp) forced.getSerializableExtra("updateApp")).getForce());
        assertEquals(View.GONE, forcedDialog.findViewById(R.id.btn_cancel).getVisibility());
        forcedDialog.onBackPressed();
        assertFalse(forcedDialog.isFinishing());
        server().setUpgrade("2.3.2", 0, "", null);
    }

    @Test
    public void aboutShowsVersionHistoryAndAgreementAndShareSendsTheDownloadUrl() {
        AboutAppActivity about = start(AboutAppActivity.class);
        assertEquals("V2.3.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.ll_version_history);
        assertEquals(RequestUrl.URL_API_VERSION_HISTORY, next(about, WebviewActivity.class).getIntent().getStringExtra("data_url"));
        click(about, R.id.tv_user_agreement);
        assertEquals(RequestUrl.URL_API_USER_PROTOCOL, next(about, WebviewActivity.class).getIntent().getStringExtra("data_url"));
        click(about, R.id.ll_share_app);
        ShareAppActivity share = next(about, ShareAppActivity.class);
        click(share, R.id.title_iv_right);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(RequestUrl.DOWNLOAD_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutWipesTheUserHeartRowsGestureAndBandKeys() {
        verifiedUser("13700137008");
        Context app = RuntimeEnvironment.getApplication();
        HeartDBManager.add(new Heart());
        GestureStorage.saveGesturePassword(app, "12369");
        SPUtil.put(app, "band_mac", "00:11:22:33:44:55");
        SPUtil.put(app, "doctor_read", true);
        ZenmevelUtil.outUser();
        assertNull(GlobalInfo.getMainUser().getId());
        assertTrue(HeartDBManager.queryAll().isEmpty());
        assertFalse(GestureStorage.isSaveGesturePassword(app));
        assertFalse(SPUtil.contains(app, "band_mac"));
        assertFalse(SPUtil.contains(app, "doctor_read"));
    }

    @Test
    public void firstUseOverlayShowsOnceOverTheHome() {
        verifiedUser("13700137009");
        MainActivity main = start(MainActivity.class);
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(R.layout.guide_alpha_01, overlay.getIntExtra("view_id", 0));
        GuideAlphaDialogActivity guide = Robolectric.buildActivity(GuideAlphaDialogActivity.class, overlay).setup().get();
        click(guide, R.id.rl);
        assertFalse(guide.isFinishing());
        click(guide, R.id.rl);
        assertTrue(guide.isFinishing());

        MainActivity again = start(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

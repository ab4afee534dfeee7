/*
 * Tests the "my" tab and the screens it opens, often entering them the way the H5 home does. Most
 * tests start from verifiedUser, which logs in through AccountTest and completes the real-name
 * check. Forms that sit inside pager or child fragments are reached with page, which searches the
 * fragment tree. fill and press reuse page to type into, or click, a field of one fragment.
 * fromThePage opens the home screen through the bridge's toMainNoBar, and myTab opens the home
 * with its my tab shown. The tests check what the server stores, what is cached in GlobalInfo and
 * SPUtil, and which screen starts next.
 */
package com.zenmevel;

import android.content.pm.ShortcutManager;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.EcgListActivity;
import com.zenmevel.activity.FriendListActivity;
import com.zenmevel.activity.GlucometerActivity;
import com.zenmevel.activity.LoginActivity;
import com.zenmevel.activity.TestSelectActivity;
import com.zenmevel.activity.ThermometerActivity;
import com.zenmevel.activity.WeightActivity;
import com.zenmevel.activity.fragment.MyFragment;
import com.zenmevel.model.User;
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
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.activity.fragment.UserSettingInfoFragment;
import com.zenmevel.activity.fragment.UserSettingPhoneFragment;
import com.zenmevel.activity.fragment.UserSettingProtocolFragment;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.Heart;
import com.zenmevel.model.UpdateApp;
import com.zenmevel.service.DialogServer;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.webview.AndroidJs;
import com.tamic.jswebview.view.ProgressBarWebView;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab and the settings screens that it opens: profile, phone, privacy, gesture lock, feedback, update, about, share, logout. */
@RunWith(RobolectricTestRunner.class)
public class MyTest extends AppTestSupport {

    /** A logged-in main user who passed the real-name check. */
    private static void verifiedUser(String phone) {
        // Login leads to the ID-card screen, which must be completed before a user counts as
        // verified.
        IDCardActivity idCard = next(AccountTest.login(phone), IDCardActivity.class);
        type(idCard, R.id.et_idcard, "11010519491231002X");
        type(idCard, R.id.et_name, "王五");
        click(idCard, R.id.btn_submit);
        // The screen finishes after the server accepts the check. The screen it starts next is
        // taken off the queue, so callers see only what they start themselves.
        waitUntil(idCard::isFinishing);
        shadowOf(idCard).getNextStartedActivity();
    }

    /** The view of a pager page, searched through the child fragments too. */
    private static View page(FragmentManager fm, Class<? extends Fragment> cls) {
        // Depth first: a fragment of the wanted class returns its view; any other fragment has its
        // child fragments searched. The first view found is returned, or null when no fragment
        // matches.
        for (Fragment f : fm.getFragments()) {
            // A matching fragment with no view yields null here, so the search goes on to the
            // following fragments.
            View found = cls.isInstance(f) ? f.getView() : page(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when no fragment of the class is attached or when the id is not
     * in its view.
     */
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
        // The avatar is uploaded in the background. The main user's photo is waited for, and then
        // it must match the photo the server stored.
        AccountTest.pickAvatar(setting);
        waitUntil(() -> GlobalInfo.getMainUser().getPhoto() != null);
        assertEquals(server().userByPhone("13700137001").get("photo").getAsString(), GlobalInfo.getMainUser().getPhoto());

        // The nick is changed only in memory, so the last check in this block can show that saving
        // the form does not overwrite it.
        GlobalInfo.getMainUser().setNick("小五");
        fill(setting, UserSettingInfoFragment.class, R.id.et_height, "171.5");
        // Saving with a height but no weight is refused with the missing-weight toast, and the
        // server is not called.
        press(setting, UserSettingInfoFragment.class, R.id.btn_save);
        assertEquals(setting.getString(R.string.user_setting_weight_no), lastToast());
        fill(setting, UserSettingInfoFragment.class, R.id.et_weight, "60.5");
        press(setting, UserSettingInfoFragment.class, R.id.btn_save);
        waitUntil(() -> "60.5".equals(GlobalInfo.getMainUser().getWeight()));
        assertEquals("171.5", server().userByPhone("13700137001").get("height").getAsString());
        assertEquals("小五", GlobalInfo.getMainUser().getNick());  // the shown real name is not saved as the nick

        click(setting, R.id.tv_phone_change);
        fill(setting, UserSettingPhoneFragment.class, R.id.et_phone_new, "13700137099");
        // Asks the server for an SMS code for the new number; the code is read back from the
        // server and typed in.
        press(setting, UserSettingPhoneFragment.class, R.id.tv_verificationCode);
        waitUntil(() -> server().lastSmsCode("13700137099") != null);
        fill(setting, UserSettingPhoneFragment.class, R.id.et_sms_code, server().lastSmsCode("13700137099"));
        press(setting, UserSettingPhoneFragment.class, R.id.btn_save);
        waitUntil(() -> "13700137099".equals(GlobalInfo.getMainUser().getTelephone()));
        // The record now found under the new number has the same id, so the number was changed and
        // no new user was made.
        assertEquals(GlobalInfo.getMainUser().getId(), server().userByPhone("13700137099").get("id").getAsString());

        click(setting, R.id.tv_protocol);
        // The agreement is the pager's third page, index 2.
        assertEquals(2, ((ViewPager) setting.findViewById(R.id.viewpager)).getCurrentItem());
        // The protocol fragment's view is itself the WebView, so the cast needs no lookup inside
        // it.
        WebView agreement = (WebView) page(setting.getSupportFragmentManager(), UserSettingProtocolFragment.class);
        assertEquals(RequestUrl.URL_API_USER_PROTOCOL, shadowOf(agreement).getLastLoadedUrl());
    }

    @Test
    public void pageOpensTheProfileFormInTheHomeScreenWhichSavesAndStaysOpen() {
        verifiedUser("13700137002");
        // The birthday is set in memory only; the form must show it in its year, month and day
        // format.
        GlobalInfo.getMainUser().setBirthday(DateUtil.stringToLong("1970-06-01", "yyyy-MM-dd"));
        MainActivity main = fromThePage("userSetting");
        // Opened through toMainNoBar, the home hides its bottom tab bar.
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_tab).getVisibility());
        fill(main, UserSettingInfoFragment.class, R.id.et_height, "180");
        fill(main, UserSettingInfoFragment.class, R.id.et_weight, "75");
        press(main, UserSettingInfoFragment.class, R.id.btn_save);
        waitUntil(() -> "75".equals(GlobalInfo.getMainUser().getWeight()));
        assertEquals("180", server().userByPhone("13700137002").get("height").getAsString());
        TextView birthday = page(main.getSupportFragmentManager(), UserSettingInfoFragment.class).findViewById(R.id.tv_birthday);
        assertEquals("1970年06月01日", birthday.getText().toString());
        // Saving shows a dialog. Confirming it closes only the dialog, and the home stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageOpensTheFeedbackFormInTheHomeScreenWhichSendsAndReturnsHome() {
        verifiedUser("13700137007");
        MainActivity main = fromThePage("feedback");
        // The feedback form is found by its fragment tag and not through page.
        View form = main.getSupportFragmentManager().findFragmentByTag("feedbackFragment").getView();
        ((TextView) form.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> server().userByPhone("13700137007").has("feedback"));
        JsonObject sent = server().userByPhone("13700137007").getAsJsonArray("feedback").get(0).getAsJsonObject();
        // The form's default feedback type is 1; FeedbackActivity, with tv_performance chosen,
        // sends 2.
        assertEquals(1, sent.get("type").getAsInt());
        assertEquals("希望增加夜间模式", sent.get("content").getAsString());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // Confirming the dialog posts the switch back to home; advance(0) runs it before the
        // visibility check.
        advance(0);
        assertTrue(main.homeFragment.isVisible());
    }

    /** The H5 home asks for a native page through the bridge's toMainNoBar. */
    private static MainActivity fromThePage(String viewType) {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), WebviewNewActivity.class);
        home.putExtra("data_url", System.getProperty("zenmevel.server") + "app/#/patient/patient_home");
        // The H5 home is built only for its bridge; the page is never loaded.
        WebviewNewActivity web = Robolectric.buildActivity(WebviewNewActivity.class, home).setup().get();
        ((AndroidJs) shadowOf(((ProgressBarWebView) web.findViewById(R.id.webview)).getWebView())
                .getJavascriptInterface("app")).toMainNoBar(viewType);
        // The bridge call posts its work, and advance(0) runs it before the started MainActivity
        // is taken.
        advance(0);
        MainActivity main = next(web, MainActivity.class);
        // Lets the home's posted fragment work run, so the requested page is attached before
        // callers search for it.
        advance(0);
        return main;
    }

    @Test
    public void privacySwitchIsSavedOnTheServerAndPutBackOnFailure() {
        verifiedUser("13700137003");
        PrivateActivity privacy = start(PrivateActivity.class);
        SwitchCompat doctorRead = privacy.findViewById(R.id.switch_doctor_read);
        doctorRead.performClick();
        // The switch is saved locally under doctor_read, and on the server as allow "1".
        waitUntil(() -> (Boolean) SPUtil.get(privacy, "doctor_read", false));
        assertEquals("1", server().userByPhone("13700137003").get("allow").getAsString());

        // With the local value removed, a fresh privacy screen can only learn the state from the
        // server, which still says on.
        SPUtil.remove(privacy, "doctor_read");
        PrivateActivity again = start(PrivateActivity.class);
        SwitchCompat shown = again.findViewById(R.id.switch_doctor_read);
        waitUntil(shown::isChecked);

        // Id "0" makes the server answer that the user does not exist. The switch turns off at
        // once and goes back on after the failure, and the server keeps allow "1".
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
        // The gesture switch opens the editor for a result, and the editor's result is fed back to
        // the privacy screen below.
        ShadowActivity.IntentForResult edit = shadowOf(privacy).getNextStartedActivityForResult();
        GestureEditActivity editor = Robolectric.buildActivity(GestureEditActivity.class, edit.intent).setup().get();
        // The first drawing is 1-2-3-6. A second drawing of 1-2-3-5 does not match it, so the
        // editor shows the mismatch tip and saves nothing.
        HomeTest.draw(editor, 1, 2, 3, 6);
        advance(0);
        HomeTest.draw(editor, 1, 2, 3, 5);
        assertEquals("与上一次绘制不一致，请重新绘制", ((TextView) editor.findViewById(R.id.text_tip)).getText().toString());
        assertFalse(GestureStorage.isSaveGesturePassword(editor));
        // Lets 1.3 s of the editor's scheduled work run before the pattern is drawn again; the
        // repeat of 1-2-3-6 matches the first drawing and finishes the editor with OK.
        advance(1300);
        HomeTest.draw(editor, 1, 2, 3, 6);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(privacy).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(((SwitchCompat) privacy.findViewById(R.id.switch_gesture)).isChecked());

        // Both keys are set before the splash starts, so it goes on to the gesture check after 2 s
        // and does not show first-use screens.
        SPUtil.put(privacy, "version", 26);
        SPUtil.put(privacy, "first_open_app", false);
        SplashActivity splash = start(SplashActivity.class);
        advance(2000);
        next(splash, GestureVerifyActivity.class);

        // Turning the switch off again removes the stored gesture.
        click(privacy, R.id.switch_gesture);
        assertFalse(GestureStorage.isSaveGesturePassword(privacy));
    }

    @Test
    public void feedbackIsSentWithItsTypeAndEmptyTextIsRefused() {
        verifiedUser("13700137005");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // An empty submission is refused with the content-missing toast, and nothing reaches the
        // server.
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
        // The offered version equals the installed one, which the about screen shows as V2.3.2, so
        // checking for updates only shows a toast.
        server().setUpgrade("2.3.2", 0, "", null);
        AboutAppActivity about = start(AboutAppActivity.class);
        click(about, R.id.ll_version_update);
        waitUntil(() -> about.getString(R.string.main_update_app_msg).equals(lastToast()));

        // The offered APK's bytes must match the installed file byte for byte, which proves the
        // download wrote the served file.
        byte[] apk = "apk-2.3.3".getBytes("UTF-8");
        server().setUpgrade("2.3.3", 0, "修复已知问题", apk);
        click(about, R.id.ll_version_update);
        waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
        UpdateDialogActivity dialog = next(about, UpdateDialogActivity.class);
        assertEquals("升级到2.3.3版本", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // Starting the download shows the progress layout; the dialog finishes when the download
        // completes and then starts the install intent.
        click(dialog, R.id.btn_update);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_update).getVisibility());
        waitUntil(dialog::isFinishing);
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // Force 1 marks the offer as forced. Starting DialogServer checks the server itself and
        // starts the dialog from the application context, not from an activity.
        server().setUpgrade("2.4.0", 1, "重要更新", apk);
        Robolectric.buildService(DialogServer.class).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent forced = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UpdateDialogActivity forcedDialog = Robolectric.buildActivity(UpdateDialogActivity.class, forced).setup().get();
        assertEquals(1, ((UpdateApp) forced.getSerializableExtra("updateApp")).getForce());
        // A forced dialog hides cancel and ignores the back button, so it cannot be left without
        // updating.
        assertEquals(View.GONE, forcedDialog.findViewById(R.id.btn_cancel).getVisibility());
        forcedDialog.onBackPressed();
        assertFalse(forcedDialog.isFinishing());
        // Puts the offer back to the installed version, so later checks against this server see no
        // newer version.
        server().setUpgrade("2.3.2", 0, "", null);
    }

    @Test
    public void aboutShowsVersionHistoryAndAgreementAndShareSendsTheDownloadUrl() {
        // No login here: the about and share screens work without a user.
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
        // The share action starts a chooser, and the send intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(RequestUrl.DOWNLOAD_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The home with its "my" tab shown, past the first-use overlay. */
    private static MainActivity myTab(String phone) {
        verifiedUser(phone);
        // Setting this key skips the first-use overlay, so the home starts no overlay screen
        // before the my tab is shown.
        SPUtil.put(RuntimeEnvironment.getApplication(), "first_open_app_2", false);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_my);
        // Runs the posted tab switch, so MyFragment is attached and its view can be found.
        advance(0);
        return main;
    }

    @Test
    public void myTabShowsTheCurrentUserAndEachRowOpensItsScreen() {
        MainActivity main = myTab("13700137010");
        View my = page(main.getSupportFragmentManager(), MyFragment.class);
        assertEquals("王五", ((TextView) my.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(View.VISIBLE, my.findViewById(R.id.rl_setting).getVisibility());
        // Each pair holds a row's view id and the screen that a click on that row starts; the
        // starts are taken in order, one per click.
        Object[][] rows = {{R.id.tv_friend_circle, FriendListActivity.class}, {R.id.tv_test, TestSelectActivity.class},
                {R.id.tv_thermometer, ThermometerActivity.class}, {R.id.tv_weight_scale, WeightActivity.class},
                {R.id.tv_glucometer, GlucometerActivity.class}, {R.id.tv_sleep, EcgListActivity.class},
                {R.id.tv_setting, UserSettingActivity.class}, {R.id.tv_privacy, PrivateActivity.class},
                {R.id.tv_feedback, FeedbackActivity.class}, {R.id.tv_share_app, ShareAppActivity.class},
                {R.id.tv_about_app, AboutAppActivity.class}, {R.id.tv_band, ConnectArmbandActivity.class}};
        Intent started = null;
        for (Object[] row : rows) {
            my.findViewById((Integer) row[0]).performClick();
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // The band row is the last pair, so started holds its intent; it passes "from_band", while
        // the health tab passes "from_health".
        assertEquals("from_band", started.getStringExtra("from"));

        // a family member as the current user: no settings or privacy rows
        User member = new User();
        member.setId("member");
        member.setNick("小红");
        // A user with only an id and a nick, made current in memory and not marked main, plays a
        // family member.
        GlobalInfo.initCurrentUser(member);
        // onResume is called by hand to make the fragment re-read the current user; the view my
        // still points at the same layout.
        main.getSupportFragmentManager().findFragmentByTag("myFragment").onResume();
        assertEquals("小红", ((TextView) my.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(View.GONE, my.findViewById(R.id.rl_setting).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.rl_privacy).getVisibility());
    }

    @Test
    public void logoutRowWipesTheUserHeartRowsGestureAndBandKeysAndOpensLogin() {
        MainActivity main = myTab("13700137008");
        Context app = RuntimeEnvironment.getApplication();
        // One heart row, a gesture, the band mac and the privacy flag are stored first, so the
        // checks below can prove that logout clears each of them.
        HeartDBManager.add(new Heart());
        GestureStorage.saveGesturePassword(app, "12369");
        SPUtil.put(app, "band_mac", "00:11:22:33:44:55");
        SPUtil.put(app, "doctor_read", true);
        page(main.getSupportFragmentManager(), MyFragment.class).findViewById(R.id.tv_out_login).performClick();
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(GlobalInfo.getMainUser().getId());
        assertTrue(HeartDBManager.queryAll().isEmpty());
        assertFalse(GestureStorage.isSaveGesturePassword(app));
        assertFalse(SPUtil.contains(app, "band_mac"));
        assertFalse(SPUtil.contains(app, "doctor_read"));
    }

    @Test
    public void shortcutFromTheHomeOpensTheExamSelectionThroughTheSplashButNoOtherScreenByName() {
        verifiedUser("13700137011");
        start(MainActivity.class);
        // Starting the home registers the dynamic shortcut. The test takes the first one and
        // launches the splash with its intent.
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        Intent launch = shortcuts.getDynamicShortcuts().get(0).getIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 5 s covers the splash delay, after which the shortcut leads to the exam selection;
        // building that screen checks that it opens without a throw.
        advance(5000);
        Intent exam = shadowOf(splash).getNextStartedActivity();
        assertEquals(TestSelectActivity.class.getName(), exam.getComponent().getClassName());
        Robolectric.buildActivity(TestSelectActivity.class, exam).setup();

        // The same launch intent naming a different screen in shortcut_to must not open that
        // screen.
        Intent byName = new Intent(launch).putExtra("shortcut_to", UserSettingActivity.class.getName());
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class, byName).setup().get();
        advance(5000);
        assertNotEquals(UserSettingActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstUseOverlayShowsOnceOverTheHome() {
        verifiedUser("13700137009");
        MainActivity main = start(MainActivity.class);
        // The first start of the home opens the overlay, passing the layout of its first page in
        // the "view_id" extra.
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(R.layout.guide_alpha_01, overlay.getIntExtra("view_id", 0));
        GuideAlphaDialogActivity guide = Robolectric.buildActivity(GuideAlphaDialogActivity.class, overlay).setup().get();
        // The first tap leaves the overlay open and the second finishes it.
        click(guide, R.id.rl);
        assertFalse(guide.isFinishing());
        click(guide, R.id.rl);
        assertTrue(guide.isFinishing());

        // A second start of the home opens no overlay, because the first one is recorded as shown.
        MainActivity again = start(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

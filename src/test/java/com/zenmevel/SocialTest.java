/*
 * Drives the family-member, doctor-message, web-bridge, video-call and MMSE screens end to end
 * under Robolectric against the replacement server from AppTestSupport. Each test logs in or opens
 * a screen, acts through views, JavaScript bridge objects or shadows, and waits on the server or
 * the UI before asserting. Activities the app starts are not launched by Robolectric, so tests
 * build them from the captured intent and hand results back with receiveResult. The helpers cover
 * the add-member flow: newMemberForm fills the form up to the SMS code and submit confirms it, so
 * submit must follow a completed form.
 */
package com.zenmevel;

import com.zenmevel.util.SPUtil;
import android.view.View;
import com.zenmevel.activity.HealthCheckActivity;
import com.zenmevel.activity.MessageDialogActivity;
import com.zenmevel.activity.MessageListActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.hardware.Camera;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tamic.jswebview.view.ProgressBarWebView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zenmevel.activity.AddFriendsActivity;
import com.zenmevel.activity.FriendListDialogActivity;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.activity.VideoActivity;
import com.zenmevel.activity.WebviewActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.activity.zhikong.WebActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.test.MmseActivity;
import com.zenmevel.test.MmseAdapter;
import com.zenmevel.test.MmseDBManager;
import com.zenmevel.test.MmseListActivity;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.webview.AndroidJs;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;


import static com.zenmevel.AppTestSupport.advance;
import static com.zenmevel.AppTestSupport.click;
import static com.zenmevel.AppTestSupport.lastToast;
import static com.zenmevel.AppTestSupport.next;
import static com.zenmevel.AppTestSupport.server;
import static com.zenmevel.AppTestSupport.start;
import static com.zenmevel.AppTestSupport.type;
import static com.zenmevel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members, doctors' messages, the web pages' bridges, video consultation and the MMSE form. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends AppTestSupport {

    /** Fills the add-member form for a phone that has no account yet, up to the SMS code. */
    private AddFriendsActivity newMemberForm(String phone, String nick) {
        // The phone has no account yet, so after the code request the profile fields stay
        // editable; the check on et_nick depends on this.
        AddFriendsActivity add = start(AddFriendsActivity.class);
        type(add, R.id.et_phone, phone);
        click(add, R.id.tv_verificationCode);
        // The SMS code only exists once the server has handled the request, so the code field
        // cannot be filled before this wait.
        waitUntil(() -> server().lastSmsCode(phone) != null);
        assertTrue(add.findViewById(R.id.et_nick).isEnabled());
        click(add, R.id.btn_woman);
        type(add, R.id.et_nick, nick);
        type(add, R.id.et_height, "160");
        type(add, R.id.et_weight, "50.5");
        type(add, R.id.et_idcard, "11010519491231002X");
        // The ID is valid and the code is the real one, so a caller can submit straight away or
        // overwrite a field to test a rejection.
        type(add, R.id.et_sms_code, server().lastSmsCode(phone));
        return add;
    }

    private void submit(AddFriendsActivity add) {
        // The success dialog appears after the server answers, so its OK button is looked up only
        // once the latest dialog actually has one; confirming it must finish the form.
        click(add, R.id.btn_submit);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(add.isFinishing());
    }

    /**
     * Bridges and loaded URLs belong to the inner WebView that ProgressBarWebView wraps, so
     * shadowOf has to be applied to the inner view.
     */
    private static WebView web(Activity activity) {
        return ((ProgressBarWebView) activity.findViewById(R.id.webview)).getWebView();
    }

    private static WebviewNewActivity h5Home() {
        return start(WebviewNewActivity.class);
    }

    @Test
    public void addingAMemberNeedsTheSmsCodeAndAValidIdAndFillsAKnownAccount() {
        AccountTest.login("13600136001");
        AddFriendsActivity add = newMemberForm("13600136002", "小红");
        // This ID differs from the valid one only in its last character, and the app rejects it
        // locally with idcard_error before any code check.
        type(add, R.id.et_idcard, "110105194912310021");
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.idcard_error), lastToast());
        String code = server().lastSmsCode("13600136002");
        type(add, R.id.et_idcard, "11010519491231002X");
        // The wrong code can never equal the real one: a real "000000" gets "111111" typed, and
        // any other real code gets "000000".
        type(add, R.id.et_sms_code, "000000".equals(code) ? "111111" : "000000");
        click(add, R.id.btn_submit);
        waitUntil(() -> ShadowToast.showedToast("验证码错误"));
        type(add, R.id.et_sms_code, code);
        submit(add);
        assertEquals("小红", server().userByPhone("13600136002").get("nick").getAsString());

        // another account adds the same phone: the form comes from the server and is locked
        ZenmevelUtil.outUser();
        AccountTest.login("13600136003");
        AddFriendsActivity again = start(AddFriendsActivity.class);
        type(again, R.id.et_phone, "13600136002");
        click(again, R.id.tv_verificationCode);
        TextView nick = again.findViewById(R.id.et_nick);
        waitUntil(() -> "小红".equals(nick.getText().toString()));
        assertFalse(nick.isEnabled());
        assertEquals("160", ((TextView) again.findViewById(R.id.et_height)).getText().toString());
        // A second request for this phone issues a new code, so the test waits until the stored
        // code differs from the first one before typing it; the stale code would be refused.
        waitUntil(() -> server().lastSmsCode("13600136002") != null && !code.equals(server().lastSmsCode("13600136002")));
        type(again, R.id.et_sms_code, server().lastSmsCode("13600136002"));
        submit(again);
    }

    @Test
    public void anExistingAccountWithoutAnIdIsAddedWithTheTypedId() {
        AccountTest.login("13600136041");
        // The first login creates an account for 13600136041 with no ID card, and the second login
        // makes 13600136042 the one adding it.
        ZenmevelUtil.outUser();
        AccountTest.login("13600136042");
        // The code from the first login is remembered so the wait below can tell a new add-member
        // code from it.
        String loginCode = server().lastSmsCode("13600136041");
        AddFriendsActivity add = start(AddFriendsActivity.class);
        type(add, R.id.et_phone, "13600136041");
        click(add, R.id.tv_verificationCode);
        waitUntil(() -> server().lastSmsCode("13600136041") != null && !server().lastSmsCode("13600136041").equals(loginCode));
        // For an existing account the nick is locked, but the ID field stays editable because that
        // account has none yet.
        assertFalse(add.findViewById(R.id.et_nick).isEnabled());
        assertTrue(add.findViewById(R.id.et_idcard).isEnabled());
        type(add, R.id.et_idcard, "11010519491231002X");
        type(add, R.id.et_sms_code, server().lastSmsCode("13600136041"));
        submit(add);
    }

    @Test
    public void thePickerAndTheFriendTabSwitchTheHomeToAMemberAndBack() {
        AccountTest.login("13600136011");
        // The home name starts as the main user's phone number and must come back to it after
        // switching.
        String mainName = GlobalInfo.getMainUser().getTelephone();
        submit(newMemberForm("13600136012", "小明"));
        MainActivity main = start(MainActivity.class);
        TextView name = main.findViewById(R.id.tv_home_name);
        assertEquals(mainName, name.getText().toString());

        click(main, R.id.iv_photo);
        // The photo tap starts the picker for a result; the captured intent builds the picker and
        // later matches the returned result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        FriendListDialogActivity picker = Robolectric.buildActivity(FriendListDialogActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lv_frined);
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a row already changes the current user globally; the returned result only
        // refreshes the home name.
        assertEquals("小明", GlobalInfo.getCurrentUser().getName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("小明", name.getText().toString());

        // A second picker with the same intent shows the same single member, who is now current,
        // so picking them only shows a toast.
        FriendListDialogActivity again = Robolectric.buildActivity(FriendListDialogActivity.class, pick).setup().get();
        ListView list2 = again.findViewById(R.id.lv_frined);
        waitUntil(() -> list2.getCount() == 1);
        list2.performItemClick(list2.getChildAt(0), 0, 0);
        assertEquals("已经是当前亲友账号", lastToast());

        click(main, R.id.tv_tab_friend);
        // Runs the tasks posted by the tab switch so the friend list starts loading.
        advance(0);
        waitUntil(() -> ((ListView) main.findViewById(R.id.lv_frined)).getCount() == 1);
        assertTrue(main.findViewById(R.id.btn_switch).isEnabled());
        click(main, R.id.btn_switch);
        waitUntil(() -> mainName.equals(name.getText().toString()));
        // Switching back restores the main user as current and shows the home fragment again.
        assertEquals(GlobalInfo.getMainUser().getId(), GlobalInfo.getCurrentUser().getId());
        assertTrue(main.homeFragment.isVisible());
    }

    @Test
    public void doctorsMessagesOpenFromTheHomePageByPageAndOpenTheCheckSheetOrTheMessage() {
        AccountTest.login("13600136021");
        String id = GlobalInfo.getMainUser().getId();
        // Only message 23 has type 1 and check id "c23"; the other 22 have type 0 and no check id.
        for (int i = 1; i <= 23; i++) {
            server().addMessage(id, "王医生", "第" + i + "条", i == 23 ? 1 : 0, i == 23 ? "c23" : "");
        }
        // Stored before MainActivity starts so that its home page opens with this flag already
        // false.
        SPUtil.put(RuntimeEnvironment.getApplication(), "first_open_app_2", false);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_home_msg);
        MessageListActivity list = next(main, MessageListActivity.class);
        ListView rows = list.findViewById(R.id.content_view);
        // The first page holds 20 rows, so 3 of the 23 messages are still on the server.
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        rows.setSelection(19);
        advance(0);
        // Dragging the refresh view while the list shows its last row loads the next page: 20 plus
        // 3 gives 23.
        drag(list.findViewById(R.id.refresh_view), 100, 400, 100);
        waitUntil(() -> rows.getAdapter().getCount() == 23);
        // Rows are newest first, so row 0 is message 23, which opens the check sheet, and row 1 is
        // message 22, which opens the message dialog.
        rows.performItemClick(null, 0, 0);
        assertEquals("c23", next(list, HealthCheckActivity.class).getIntent().getStringExtra("check_id"));
        rows.performItemClick(null, 1, 1);
        MessageDialogActivity dialog = next(list, MessageDialogActivity.class);
        assertEquals("第22条", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aPushOpensTheWebPageWhoseRecordingIsUploadedAndHandedBack() {
        AccountTest.login("13600136031");
        UMessage msg = new UMessage();
        // With after_open set to go to an activity, the push click handler starts the named
        // WebActivity and passes data_url to it.
        msg.after_open = UMessage.NOTIFICATION_GO_ACTIVITY;
        msg.activity = WebActivity.class.getName();
        msg.extra.put("data_url", server().baseUrl() + "app/#/consult");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
                .handleMessage(RuntimeEnvironment.getApplication(), msg);
        // The handler starts the page from the application context, so the intent is taken from
        // the application's shadow and built by hand.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        ShadowWebView shadowWeb = shadowOf(web(page));
        assertEquals(server().baseUrl() + "app/#/consult", shadowWeb.getLastLoadedUrl());

        WebActivity.AndroidtoJs ramPad = (WebActivity.AndroidtoJs) shadowWeb.getJavascriptInterface("ramPad");
        ramPad.startRecordAudio("ai");
        // Stopping returns the local file path at once, while the upload and the callback to the
        // page happen asynchronously.
        String path = ramPad.stopRecordAudio("s1", "ai", server().baseUrl() + "file/moblieUploadFilePublic?");
        assertTrue(path.endsWith("test.wav"));
        waitUntil(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:callAudioUploadBack("));
        String url = shadowWeb.getLastLoadedUrl().replaceAll(".*\\(\"(.*)\"\\)", "$1").replace("\\/", "/");
        // Stripping the base URL leaves the server-side path the fake server stores the file
        // under.
        byte[] wav = server().file(url.substring(server().baseUrl().length()));
        // A WAV file begins with the four bytes "RIFF", so this shows the upload stored the
        // recording itself.
        assertEquals("RIFF", new String(wav, 0, 4));
    }

    @Test
    public void theWebPagesRecordingStoppedAfterItsMinuteIsStillUploadedAndAStopWithoutAStartGivesNoPath() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.DATA_URL, server().baseUrl() + "app/#/consult");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        ShadowWebView shadowWeb = shadowOf(web(page));
        WebviewActivity.AndroidtoJs ramPad = (WebviewActivity.AndroidtoJs) shadowWeb.getJavascriptInterface("ramPad");
        String upload = server().baseUrl() + "file/moblieUploadFilePublic?";
        // Stopping before any start returns null, so the page gets no path.
        assertNull(ramPad.stopRecordAudio("s1", "voice", upload));
        ramPad.startRecordAudio("voice");
        // A full minute of clock time passes before the stop, and the recording is still returned
        // and uploaded.
        advance(60000);
        assertTrue(ramPad.stopRecordAudio("s1", "voice", upload).endsWith(".aac"));
        waitUntil(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:callAudioUploadBack("));
    }

    @Test
    public void theH5HomeHandsAScannedQrCodeToThePageAndPlaysAudioUntilItCloses() throws Exception {
        ActivityController<WebviewNewActivity> controller = Robolectric.buildActivity(WebviewNewActivity.class).setup();
        WebviewNewActivity home = controller.get();
        ((AndroidJs) shadowOf(web(home)).getJavascriptInterface("app")).eqcode();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Prepares the capture screen as if its preview surface had been created, which must
        // happen before frames are fed.
        capture.surfaceCreated(null);
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("DEV-0042", BarcodeFormat.QR_CODE, size.width, size.height);
        // A preview frame in the camera's default NV21 layout has a full-size luminance plane plus
        // half as many chroma bytes: 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written, with dark modules at 0 and light ones at
                // 255, which is enough for the decoder.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // A successful decode finishes the capture screen with the text as its result.
        capture.onPreviewFrame(frame, null);
        assertTrue(capture.isFinishing());
        // Handing the capture result back to the home page makes it call callQECodeBack with the
        // decoded text.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("javascript:callQECodeBack(\"DEV-0042\")", shadowOf(web(home)).getLastLoadedUrl());

        String audio = server().baseUrl() + "upload/advice.mp3";
        // Registers a 3000 ms clip with no preparation delay so the shadow player can prepare and
        // start this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created from now on is recorded, so the one the bridge creates can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AndroidJs) shadowOf(web(home)).getJavascriptInterface("app")).playAudio(audio);
        advance(0);
        assertEquals(DataSource.toDataSource(audio), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Destroying the home page must release the player, which moves it to the END state.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void theVideoCallEntersTheRoomShowsWhoIsOnlineTogglesAndEnds() {
        // One user is already in room-7 before the call, so the counter starts at one.
        AnyChatCoreSDK.putUser("room-7", "李医生");
        WebviewNewActivity home = h5Home();
        ((AndroidJs) shadowOf(web(home)).getJavascriptInterface("app")).anyChatPlay(
                "{\"serviceId\":\"room-7\",\"userId\":\"u1\",\"userName\":\"张三\",\"serverIp\":\"127.0.0.1\",\"serverPort\":\"8906\"}");
        VideoActivity video = next(home, VideoActivity.class);
        TextView online = video.findViewById(R.id.onLineNum);
        waitUntil(() -> "在线:1人".equals(online.getText().toString()));
        AnyChatCoreSDK sdk = video.anychatSDK;
        // The speak state goes from 1 to 0 and the camera state from 2 to 1 when their buttons are
        // clicked.
        assertEquals(1, sdk.GetSpeakState(-1));
        click(video, R.id.btn_speakControl);
        assertEquals(0, sdk.GetSpeakState(-1));
        assertEquals(2, sdk.GetCameraState(-1));
        click(video, R.id.btn_cameraControl);
        assertEquals(1, sdk.GetCameraState(-1));

        // A second user joining while the call runs must raise the counter to two.
        AnyChatCoreSDK.putUser("room-7", "护士");
        waitUntil(() -> "在线:2人".equals(online.getText().toString()));
        click(video, R.id.endCall);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        assertTrue(video.isFinishing());
        // After confirming the end of the call the activity finishes and room 1 reports no online
        // users.
        assertEquals(0, sdk.GetRoomOnlineUsers(1).length);
    }

    @Test
    public void theBackKeyDuringAVideoCallAsksFirstAndCancelKeepsTheCall() {
        AnyChatCoreSDK.putUser("room-8", "王医生");
        WebviewNewActivity home = h5Home();
        ((AndroidJs) shadowOf(web(home)).getJavascriptInterface("app")).anyChatPlay(
                "{\"serviceId\":\"room-8\",\"userName\":\"张三\",\"serverIp\":\"127.0.0.1\",\"serverPort\":\"8906\"}");
        VideoActivity video = next(home, VideoActivity.class);
        TextView online = video.findViewById(R.id.onLineNum);
        waitUntil(() -> "在线:1人".equals(online.getText().toString()));
        // Back is sent as a down and up pair, and it opens a confirmation dialog instead of
        // finishing.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(video.isFinishing());
        // Cancelling the dialog leaves the activity running and the room count unchanged.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        advance(0);
        assertFalse(video.isFinishing());
        assertEquals("在线:1人", online.getText().toString());
    }

    @Test
    public void theMmseFormFromTheH5HomeRefusesAnUnansweredQuestionAndSavesTheScore() {
        WebviewNewActivity home = h5Home();
        ((AndroidJs) shadowOf(web(home)).getJavascriptInterface("app")).toMmse();
        MmseListActivity list = next(home, MmseListActivity.class);
        ListView rows = list.findViewById(R.id.lv_mmse);
        assertEquals(1, rows.getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MmseActivity form = next(list, MmseActivity.class);
        // Fills the six text fields with "1" so that only the answers decide whether the form can
        // be saved.
        for (int id : new int[]{R.id.et_name, R.id.et_gender, R.id.et_age, R.id.et_hospital_number, R.id.et_valuer, R.id.et_diagnose}) {
            type(form, id, "1");
        }
        ListView questions = form.findViewById(R.id.lv_mmse);
        assertEquals(30, questions.getCount());
        // The first answer is set through its radio button, the rest straight on the adapter's
        // question list.
        questions.getChildAt(0).findViewById(R.id.rb_1).performClick();
        List<com.zenmevel.model.QuestionQ> answers = ((MmseAdapter) questions.getAdapter()).getQuestionQ();
        // Questions 1 to 19 get position 0 and questions 20 to 28 get position 1; question 29
        // stays unanswered, so saving is refused.
        for (int i = 1; i < 29; i++) {
            answers.get(i).setPosition(i < 20 ? 0 : 1);
        }
        click(form, R.id.title_ll_right);
        assertEquals("请填写完毕再保存", lastToast());
        // With the last question answered the form saves and finishes, and the stored total for
        // "mmse_1" is 20.
        answers.get(29).setPosition(1);
        click(form, R.id.title_ll_right);
        assertTrue(form.isFinishing());
        assertEquals(20, MmseDBManager.query("mmse_1").getAll_score());
    }
}

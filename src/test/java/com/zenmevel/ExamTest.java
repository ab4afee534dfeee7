/*
 * Walks each step of the four-part exam through the app's screens under Robolectric, against the
 * server that server() returns. A plan set with server().exam.plan decides which items
 * TestSelectActivity offers. choose submits some of those items and returns the first step's
 * activity, and each step's uploads are read back from the last exam the server holds for the
 * logged-in member. Before every test, loginWithDevicesAllowed grants device permissions, points
 * external storage at the app's folder and logs in under a fresh phone number. The steps ignore a
 * second tap within a second, so tap waits on the real clock, while tapASecondLater resets the
 * listener's clock instead.
 */
package com.zenmevel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yc.pedometer.sdk.UteBand;
import com.zenmevel.activity.AskActivity;
import com.zenmevel.activity.AskNewActivity;
import com.zenmevel.activity.FaceActivity;
import com.zenmevel.activity.HeartActivity;
import com.zenmevel.activity.PastCaseActivity;
import com.zenmevel.activity.SplashActivity;
import com.zenmevel.activity.TestSelectActivity;
import com.zenmevel.activity.TongueActivity;
import com.zenmevel.activity.VoiceOtherActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.AppConstant;
import com.zenmevel.constant.AskConstant;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.ReportParam;
import com.zenmevel.util.CommonAppUtil;
import com.zenmevel.util.ImageUtil;
import com.zenmevel.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four-diagnosis exam, each step run from TestSelectActivity as the app's entry starts it. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest extends AppTestSupport {
    /**
     * Id of the logged-in main user; the server's exams are looked up by it.
     */
    private String memberId;
    /** Each test logs in under a phone number of its own, so it reads its own SMS code. */
    private static int logins;
    /**
     * Wall-clock time of the last tap made through tap; it is 0 in each new test instance, so the
     * first tap does not wait.
     */
    private long lastTap;

    @Before
    public void loginWithDevicesAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, microphone, storage, Bluetooth and location permissions are granted up front, so
        // no step stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the app keeps the storage path of its first start (AppConstant.IMG_PATH): one device, one card
        File card = new File(AppConstant.IMG_PATH).getParentFile().getParentFile();
        card.mkdirs();
        // Files the tests look for under getExternalStorageDirectory are then the ones the app
        // writes.
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        // Every media source reports a duration of 1000 ms and no preparation delay, so the
        // Robolectric player accepts whatever a step plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The phone number is 1370013 plus the four-digit login count, for example 13700130001 for
        // the first login of the run.
        AccountTest.login("1370013" + String.format("%04d", ++logins));
        memberId = GlobalInfo.getMainUser().getId();
    }

    /** Clicks as a finger would, a while after the last one: the steps drop a second click within a second. */
    private void tap(View view) {
        // The next tap may come MIN_CLICK_DELAY_TIME plus 5 ms after the last one; the wait is on
        // the real clock, as lastTap is.
        long next = lastTap + NoDoubleClickListener.MIN_CLICK_DELAY_TIME + 5;
        waitUntil(() -> System.currentTimeMillis() >= next);
        view.performClick();
        lastTap = System.currentTimeMillis();
        // Runs whatever the click posted to the main looper.
        advance(0);
    }

    private static TestSelectActivity openItemList() {
        // A bare activity serves as the launcher that CommonAppUtil.toTestActivity starts from.
        Activity home = start(Activity.class);
        CommonAppUtil.toTestActivity(home);
        return next(home, TestSelectActivity.class);
    }

    /** Opens the item list as the app's entry does and submits the given items once the server offered them. */
    private <T extends Activity> T choose(Class<T> first, int... items) {
        TestSelectActivity select = openItemList();
        // Waits until ll_content is visible, which happens once the server's plan has been applied
        // to the item list.
        waitUntil(() -> select.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        for (int item : items) {
            select.findViewById(item).performClick();
        }
        select.findViewById(R.id.btn_submit).performClick();
        // next returns the activity started from the list and checks that it has the given class.
        return next(select, first);
    }

    private JsonObject exam() {
        // The last exam the server holds for this member, which is the one the current test has
        // been filling.
        List<JsonObject> exams = server().exam.exams(memberId);
        return exams.get(exams.size() - 1);
    }

    private static Dialog dialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog shows exactly this message.
        assertEquals(text, ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).getText().toString());
        return dialog;
    }

    /** Hands the camera a picture and takes it through the step's capture button, then sends it. */
    private byte[] photograph(Activity step, int color) {
        // A 40 × 60 picture of one colour, compressed to JPEG at quality 90, becomes what the
        // camera delivers on the next capture.
        Bitmap scene = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        scene.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraView.setScene(jpeg.toByteArray());
        // The window gets focus as on a device, and next must stay disabled until a picture
        // exists.
        step.onWindowFocusChanged(true);
        assertFalse(step.findViewById(R.id.btn_next).isEnabled());
        tap(step.findViewById(R.id.btn_camera));
        advance(0);
        // The capture has delivered the picture, so next is enabled.
        assertTrue(step.findViewById(R.id.btn_next).isEnabled());
        // Next sends the picture on; callers then wait for the server through nextAfterServer.
        tap(step.findViewById(R.id.btn_next));
        return jpeg.toByteArray();
    }

    @Test
    public void itemListFollowsTheServerAndOpensTheFirstChosenStep() {
        // The plan offers only wangzhen and wenzhen, so of the five entries only face and ask may
        // show.
        server().exam.plan(memberId, false, "wangzhen", "wenzhen");
        TestSelectActivity select = openItemList();
        waitUntil(() -> select.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, select.findViewById(R.id.tv_face).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.tv_tongue).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.tv_voice).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.tv_heart).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.tv_ask).getVisibility());

        // Submitting with nothing chosen shows a toast and stays on the list.
        select.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择你要体检的项目", ShadowToast.getTextOfLatestToast());
        // Select all marks every shown entry; clicking face then unmarks it, which leaves only
        // ask.
        select.findViewById(R.id.tv_select_all).performClick();
        assertTrue(select.findViewById(R.id.tv_face).isSelected() && select.findViewById(R.id.tv_ask).isSelected());
        select.findViewById(R.id.tv_face).performClick();
        select.findViewById(R.id.btn_submit).performClick();
        AskNewActivity ask = next(select, AskNewActivity.class);
        // The report parameters carry the server's report id and the chosen items.
        ReportParam param = (ReportParam) ask.getIntent().getSerializableExtra(TestSelectActivity.PARAM_REPORT);
        assertEquals(exam().get("reportId").getAsString(), param.getReport_id());
        assertTrue(param.isShowAsk() && !param.isShowFace());
    }

    @Test
    public void faceAndTonguePhotosAreSavedUploadedAndSentThenTheNextStepOpens() {
        server().exam.plan(memberId, false, "wangzhen", "shezhen", "wenzhen");
        // With face chosen, the past-case screen comes before the face photo.
        PastCaseActivity pastCase = choose(PastCaseActivity.class, R.id.tv_face, R.id.tv_tongue, R.id.tv_ask);
        pastCase.findViewById(R.id.btn_submit).performClick();
        FaceActivity face = next(pastCase, FaceActivity.class);
        photograph(face, Color.RED);
        // The face step finishes only after the server has answered, then the tongue step opens.
        TongueActivity tongue = nextAfterServer(face, TongueActivity.class);
        // The face picture reached the server under the name sent as faceImgs, and the local
        // facePhoto.jpg is gone afterwards.
        assertNotNull(server().file(exam().getAsJsonObject("wangzhen").get("faceImgs").getAsString()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xn/img/facePhoto.jpg").exists());

        photograph(tongue, Color.MAGENTA);
        AskNewActivity ask = nextAfterServer(tongue, AskNewActivity.class);
        assertNotNull(server().file(exam().getAsJsonObject("shezhen").get("tongueImg").getAsString()));
        ReportParam param = (ReportParam) ask.getIntent().getSerializableExtra("reportParam");
        // After both photos, the face and tongue flags are set and the ask flag is not.
        assertTrue(param.isFace() && param.isTongue() && !param.isAsk());
    }

    private <T extends Activity> T nextAfterServer(Activity from, Class<T> expected) {
        // Waits on the real clock for the step to finish, then takes the activity it started.
        waitUntil(from::isFinishing);
        return next(from, expected);
    }

    @Test
    public void voiceRecordingAndItsWaveformAreUploadedAndSent() throws Exception {
        server().exam.plan(memberId, false, "wengzhen", "wenzhen");
        VoiceOtherActivity voice = choose(VoiceOtherActivity.class, R.id.tv_voice, R.id.tv_ask);
        voice.getWindow().getDecorView().dispatchWindowFocusChanged(true);  // the window gets the focus, as on a device
        // The first tap starts recording.
        tap(voice.findViewById(R.id.btn_record));
        // These bytes are written into the file the recording goes to, and the server must later
        // hold exactly them.
        byte[] sound = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        try (FileOutputStream mic = new FileOutputStream(
                Environment.getExternalStorageDirectory() + "/xn/voice/audiorecord.amr")) {
            mic.write(sound);
        }
        // The record button stays disabled for a while after recording starts; the second tap,
        // which stops recording, waits until it is enabled again.
        waitUntil(() -> voice.findViewById(R.id.btn_record).isEnabled());
        tap(voice.findViewById(R.id.btn_record));
        // Stopping draws the waveform picture audiograph.jpg on the card.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "xn/img/audiograph.jpg").exists());
        tap(voice.findViewById(R.id.btn_next));
        nextAfterServer(voice, AskNewActivity.class);

        JsonObject sent = exam().getAsJsonObject("wengzhen");
        // The uploaded voice file holds exactly the bytes that were written.
        assertArrayEquals(sound, server().file(sent.get("voice").getAsString()));
        byte[] wave = server().file(sent.get("waveImg").getAsString());
        Bitmap graph = BitmapFactory.decodeByteArray(wave, 0, wave.length);
        int drawn = 0;
        // Counts the pixels whose red channel differs by more than 100 from the top-right pixel,
        // taken as the background; more such pixels than the image is wide means something was
        // drawn.
        for (int x = 0; x < graph.getWidth(); x++) {
            for (int y = 0; y < graph.getHeight(); y++) {
                drawn += Math.abs(Color.red(graph.getPixel(x, y)) - Color.red(graph.getPixel(graph.getWidth() - 1, 0))) > 100 ? 1 : 0;
            }
        }
        assertTrue("the waveform's axes stand out from its background", drawn > graph.getWidth());
        // With these few bytes as the recording, the level is sent as 0.0 and the average as NaN,
        // each as a string.
        assertEquals("0.0", sent.get("db").getAsString());
        assertEquals("NaN", sent.get("averageDb").getAsString());
        assertTrue(Integer.parseInt(sent.get("voiceTime").getAsString()) >= 2);
    }

    @Test
    public void pulseFromTheBandOver100AsksToRestThenIsSentAndTheExamSubmitted() {
        Application app = RuntimeEnvironment.getApplication();
        // With the band's address and name stored, a band registered and Bluetooth turned on,
        // starting the splash screen makes the app connect to the band; the wait below checks
        // that.
        SPUtil.put(app, "band_mac", "C4:7C:8D:00:00:01");
        SPUtil.put(app, "band_name", "RB32C_Heart");
        UteBand band = UteBand.add("C4:7C:8D:00:00:01", "RB32C_Heart");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        start(SplashActivity.class);
        waitUntil(() -> MyApplication.getApplication().bandServer != null
                && MyApplication.getApplication().bandServer.isConnected());

        server().exam.plan(memberId, false, "maizhen");
        HeartActivity heart = choose(HeartActivity.class, R.id.tv_heart);
        tap(heart.findViewById(R.id.btn_heart));
        // The band reports a rate of 128.
        band.rate(128, 0);
        waitUntil(() -> "128".equals(((TextView) heart.findViewById(R.id.tv_heart_value)).getText().toString()));
        // A rate over 100 brings up the four_sport_heart dialog; its cancel button sends the rate
        // and submits the exam.
        dialog(heart.getString(R.string.four_sport_heart)).findViewById(R.id.dialog_btn_cancel).performClick();

        waitUntil(() -> exam().has("submitTime"));
        assertEquals(128, exam().getAsJsonObject("maizhen").get("heartRate").getAsInt());
        // Clears the registered bands so the next test starts without one.
        UteBand.clear();
    }

    @Test
    public void onlineQuestionnaireIsWalkedToTheEndWithItsExclusionRule() {
        // With the second plan argument true, the ask item opens AskActivity rather than the
        // AskNewActivity of the other tests.
        server().exam.plan(memberId, true, "wenzhen");
        AskActivity ask = choose(AskActivity.class, R.id.tv_ask);
        // One answer for each of the three questions in turn; the second is the exclusive
        // none-of-the-above option (以上都没有).
        String[][] answers = {{"一般"}, {"以上都没有"}, {"偏干"}};
        for (String[] answer : answers) {
            // The container is emptied after each question, so any child means the next question
            // has arrived.
            waitUntil(() -> ((LinearLayout) ask.findViewById(R.id.ll_container)).getChildCount() > 0);
            ViewGroup options = ask.findViewById(R.id.ll_container);
            // Colour of the first option before anything on this question is chosen.
            int free = look(options, 0);
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView option = options.getChildAt(i).findViewById(R.id.tv_option);
                if (option.getText().toString().equals(answer[0])) {
                    option.performClick();
                }
            }
            if (answer[0].equals("以上都没有")) {
                // Choosing none-of-the-above disables the first option's first child.
                assertFalse(((ViewGroup) options.getChildAt(0)).getChildAt(0).isEnabled());
                // the chosen, the excluded and a free option look apart
                assertTrue(free != look(options, 0) && free != look(options, 4) && look(options, 0) != look(options, 4));
            }
            // Emptied so that the wait at the top sees only the next question's options.
            options.removeAllViews();
            tap(ask.findViewById(R.id.btn_next));
        }
        waitUntil(() -> exam().has("submitTime"));
        JsonArray sent = exam().getAsJsonArray("questionnaire");
        // All three answers reached the server, and the second is 以上都没有.
        assertEquals(3, sent.size());
        assertEquals("以上都没有", sent.get(1).getAsJsonObject().getAsJsonArray("dc_answer").get(0).getAsString());
    }

    /** The colour that an option row shows inside its border. */
    private static int look(ViewGroup options, int index) {
        View option = options.getChildAt(index).findViewById(R.id.tv_option);
        // Draws the option into a bitmap and samples the pixel halfway across and 4 pixels down
        // from the top.
        return ImageUtil.getViewBitmap(option).getPixel(option.getWidth() / 2, 4);
    }

    @Test
    public void nineConstitutionScoresAreComputedSentAndTheExamSubmitted() {
        server().exam.plan(memberId, false, "wenzhen");
        // Cleared so that the check at the end sees only what finishing the exam sets.
        GlobalInfo.globalType = "";
        AskNewActivity ask = choose(AskNewActivity.class, R.id.tv_ask);
        int[] raw = new int[9];
        int[] asked = new int[9];
        for (int type = 0; type < 9; type++) {
            for (String[] question : AskConstant.ASK[type]) {
                // A question counts when its third field is "2" or the user's gender. Its score is
                // the third comma-separated value of question[1], matching the option at index 2
                // that the loop below clicks every time.
                if (question[2].equals("2") || question[2].equals(String.valueOf(GlobalInfo.getCurrentUser().getGender()))) {
                    raw[type] += Integer.parseInt(question[1].split(",")[2]);
                    asked[type]++;
                }
            }
        }
        ViewGroup options = ask.findViewById(R.id.ll_container);
        // Each round either answers the shown question or finds that the nine scores have reached
        // the server.
        while (!exam().has("nine")) {
            waitUntil(() -> options.getChildCount() > 0 || exam().has("nine"));
            if (options.getChildCount() > 0) {
                options.getChildAt(2).findViewById(R.id.tv_option).performClick();
                options.removeAllViews();
                tap(ask.findViewById(R.id.btn_next));
            }
        }
        JsonArray nine = exam().getAsJsonArray("nine");
        // The per-type counts that the expected formula divides by.
        int[] divisors = {8, 8, 7, 8, 8, 6, 7, 7, 7};
        for (int type = 0; type < 9; type++) {
            // Score = (raw − n) / (4n) × 100, truncated; for example, raw 24 with n = 8 gives 16 /
            // 32 × 100 = 50.
            assertEquals((int) ((raw[type] - divisors[type]) / (4.0F * divisors[type]) * 100.0F),
                    nine.get(type).getAsJsonObject().get("value").getAsInt());
        }
        // Waits for a message dialog, the one whose text the next line checks.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_msg) != null);
        // The dialog says the exam is done and the report can be viewed once it is generated; OK
        // closes the questionnaire.
        dialog("体检完成，已完成问诊，报告生成后可在报告中查看").findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(ask.isFinishing());
        // Finishing sets globalType to both the tested flag and the report-list refresh flag.
        assertEquals(GlobalInfo.GT_TESTED + GlobalInfo.GT_REPORTLIST_REFRESH, GlobalInfo.globalType);
        assertEquals(0, exam().get("reportType").getAsInt());
    }

    @Test
    public void nextAfterTheQuestionnaireFailedToSendSendsItAgain() {
        server().exam.plan(memberId, false, "wenzhen");
        AskNewActivity ask = choose(AskNewActivity.class, R.id.tv_ask);
        ConnectivityManager cm = (ConnectivityManager) ask.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the network can be restored after the failure.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network from here on, so sending the finished answers fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        ViewGroup options = ask.findViewById(R.id.ll_container);
        View next = ask.findViewById(R.id.btn_next);
        // Answers with the option at index 2 and taps next until the network error toast shows.
        while (!ask.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())) {
            options.getChildAt(2).findViewById(R.id.tv_option).performClick();
            tapASecondLater(next);
        }
        shadowOf(cm).setActiveNetworkInfo(online);
        // After the failure, next stays enabled for another try.
        assertTrue(next.isEnabled());
        tapASecondLater(next);
        // Back online, the retry sends the nine scores and the exam is submitted.
        waitUntil(() -> exam().has("nine") && exam().has("submitTime"));
        assertEquals(9, exam().getAsJsonArray("nine").size());
    }

    /** A tap a second after the last one, without the wait: the steps drop a second tap within a second. */
    private static void tapASecondLater(View view) {
        // Zeroing the listener's lastClickTime makes the previous tap look long past, so the click
        // goes through without a real wait.
        ReflectionHelpers.setField(shadowOf(view).getOnClickListener(), "lastClickTime", 0L);
        view.performClick();
    }
}

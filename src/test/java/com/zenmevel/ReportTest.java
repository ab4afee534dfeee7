/*
 * Robolectric tests of the report screens: each test logs in as a fresh member, submits one or
 * more exams through the app's own HTTP client, then opens the native home's report tab and drives
 * the list, detail, compare, photo, past-case and payment screens. exam() does the submission step
 * by step, first asking for a report id and then posting every step and the final summary under
 * that id. Because GlobalInfo.globalType is static, login() clears it before each test. open()
 * spaces list taps more than a second apart through lastTap, so several reports can be opened from
 * one list within one test.
 */
package com.zenmevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tamic.jswebview.view.ProgressBarWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenmevel.activity.BigImageActivity;
import com.zenmevel.activity.FaceActivity;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.activity.PastCaseActivity;
import com.zenmevel.activity.ReportDetailActivity;
import com.zenmevel.activity.ReportDetailCompareActivity;
import com.zenmevel.activity.ReportDetailDataActivity;
import com.zenmevel.activity.ReportDetailDataPcActivity;
import com.zenmevel.activity.ReportDetailPCActivity;
import com.zenmevel.activity.ReportDetailPCAskActivity;
import com.zenmevel.activity.ReportDetailPCHearActivity;
import com.zenmevel.activity.ReportDetailPCHeartActivity;
import com.zenmevel.activity.ReportDetailPCLookActivity;
import com.zenmevel.activity.ReportListCompareActivity;
import com.zenmevel.activity.TestSelectActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.ReportParam;
import com.zenmevel.model.StateData;
import com.zenmevel.parser.json.FileUploadParser;
import com.zenmevel.parser.json.ReportParamParser;
import com.zenmevel.patient.wxapi.WXPayEntryActivity;
import com.zenmevel.util.CommonAppUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.webview.AndroidJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports, each opened from the report tab of the native home, built from exams the app submitted. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestSupport {
    /**
     * Paired by index with the scores passed to exam(): score i is sent under NINE[i].
     */
    private static final String[] NINE = {"平和质", "气虚质", "阳虚质", "阴虚质", "痰湿质", "湿热质", "血瘀质", "气郁质", "特禀质"};
    /**
     * Set by login() before each test; every request in exam() is sent for this member.
     */
    private String memberId;
    /**
     * Wall-clock time of the last tap made by open(); it starts at 0, so the first open() does not
     * wait.
     */
    private long lastTap;
    /** Each test logs in under a phone number of its own, so it reads its own SMS code. */
    private static int logins;
    /** The colour (0xRRGGBB) of the photos that exam() hands in. */
    private int photoColor;

    @Before
    public void login() {
        // globalType is static and carries flags such as GT_REPORT_NEW, so it is reset here to
        // keep one test's flags out of the next.
        GlobalInfo.globalType = "";
        // ++logins is 1 for the first test, and %04d pads it, so that test logs in as 13600130001,
        // the next as 13600130002.
        AccountTest.login("1360013" + String.format("%04d", ++logins));
        memberId = GlobalInfo.getMainUser().getId();
    }

    /** A request as the exam screens send it, through the app's own client; returns the reply's data. */
    private static String send(String url, List<File> files, String... keyValues) {
        // keyValues alternate key and value; an odd count throws on the last key, and a repeated
        // key keeps its later value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals yet has to hand back the reply.
        String[] reply = new String[1];
        OkHttpManager.DataCallBack callBack = new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // A failure is turned into text rather than thrown, so the caller gets a readable
                // string to parse or compare.
                reply[0] = "failed: " + e;
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                // A reply the server refuses is prefixed so it cannot be mistaken for data.
                reply[0] = success ? data : "refused: " + data;
            }
        };
        // Without files the parameters go as a plain post; with files they go as an upload
        // together with the files.
        if (files == null) {
            OkHttpManager.postAsync(url, params, callBack);
        } else {
            OkHttpManager.uploadFile(url, params, files, callBack);
        }
        // Blocks until one of the two callbacks has stored a reply.
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** An exam of the member submitted as the step screens send it: all five steps, or pulse and questionnaire. */
    private String exam(boolean allFive, int... nine) throws Exception {
        // Planning decides which steps the exam has: five for a full exam, or only pulse and
        // questionnaire.
        server().exam.plan(memberId, false, allFive ? new String[]{"wangzhen", "shezhen", "wengzhen", "maizhen", "wenzhen"}
                : new String[]{"maizhen", "wenzhen"});
        // The report id returned here ties every later step to this one exam.
        ReportParam param = new ReportParamParser().parse(send(GetRequestUrl.makeTestItems(null), null, "memberId", memberId));
        String reportId = param.getReport_id();
        if (allFive) {
            File image = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // A 20×20 solid-colour JPEG; OR-ing in 0xFF000000 makes it opaque, so 0xC8463C is
                // drawn as 0xFFC8463C, and the default photoColor of 0 gives black.
                Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF000000 | photoColor);
                photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // One path comes back per uploaded file; index 0 is sent as the face, 1 as the tongue
            // and 2 as the voice.
            List<String> paths = new FileUploadParser().parse(send(GetRequestUrl.makeUploadPhotoUrl(null),
                    Arrays.asList(image, image, image)));
            send(GetRequestUrl.makeFaceUrl(null), null, "memberId", memberId, "reportId", reportId, "faceImgs", paths.get(0));
            send(GetRequestUrl.makeTongueUrl(null), null, "memberId", memberId, "reportId", reportId, "tongueImg", paths.get(1));
            // The 66.5 sent as db is the value the hearing screen is later checked for.
            send(GetRequestUrl.makeHearUrl(null), null, "memberId", memberId, "reportId", reportId, "voice", paths.get(2),
                    "waveImg", paths.get(1), "db", "66.5", "hz", "2100.0", "averageDb", "58.20", "voiceTime", "12");
        }
        // Sent for both kinds of exam; several tests look for this 76 on the report screens.
        send(GetRequestUrl.makeHeartUrl(null), null, "memberId", memberId, "reportId", reportId, "heartRate", "76");
        // Builds a JSON array such as [{"name":"平和质","value":60},…]; fewer than nine scores
        // throws, and any beyond nine are ignored.
        StringBuilder scores = new StringBuilder("[");
        for (int i = 0; i < 9; i++) {
            scores.append(i == 0 ? "" : ",").append("{\"name\":\"").append(NINE[i]).append("\",\"value\":").append(nine[i]).append('}');
        }
        send(GetRequestUrl.makeAskUrl(null), null, "memberId", memberId, "reportId", reportId,
                "nineElementsConstitution", scores + "]");
        // Closes the exam; reportType 1 marks a five-step exam and 0 a pulse-and-questionnaire
        // one, which decides the screen a list tap opens.
        send(GetRequestUrl.makeSizhenUrl(null), null, "memberId", memberId, "reportId", reportId,
                "reportType", allFive ? "1" : "0");
        // Both branches give the id from makeTestItems; callers pass it to review() or to the
        // payment request.
        return allFive ? param.getReport_id() : reportId;
    }

    /** The native home with its report tab shown and loaded. */
    private static ListView reportTab(MainActivity main) {
        // advance(0) runs what the tab click posted before the wait starts polling the list.
        main.findViewById(R.id.tv_tab_report).performClick();
        advance(0);
        ListView list = main.findViewById(R.id.content_view);
        // Waits for at least one row, since the list fills after an asynchronous load.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a report as a finger would, a while after the last tap: the list drops a second tap within a second. */
    private <T extends Activity> T open(Activity from, ListView list, int position, Class<T> expected) {
        // 1005 ms keeps the tap just outside the one-second window; on the first call lastTap is
        // 0, so the wait ends at once.
        long next = lastTap + 1005;
        waitUntil(() -> System.currentTimeMillis() >= next);
        // Drops start intents left from earlier screens, so next() below picks up the one this tap
        // causes.
        while (shadowOf(from).getNextStartedActivity() != null) {
            advance(0);
        }
        // A freshly built row view is passed, with the position used as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        lastTap = System.currentTimeMillis();
        return next(from, expected);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportTabListsTheSubmittedExamsNewestFirstAndOpensEachByType() throws Exception {
        // First a pulse-and-questionnaire exam, then a five-step one, so the list holds one of
        // each.
        exam(false, 60, 20, 20, 20, 20, 20, 20, 20, 20);
        exam(true, 40, 50, 20, 20, 35, 20, 20, 20, 20);
        // Set before the home starts, so its first load must clear GT_TESTED and set
        // GT_REPORT_NEW, as asserted below.
        GlobalInfo.globalType = GlobalInfo.GT_TESTED + GlobalInfo.GT_REPORTLIST_REFRESH;  // as a submitted exam leaves it
        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.content_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(!GlobalInfo.globalType.contains(GlobalInfo.GT_TESTED) && GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW));
        // Newest first: row 0 is the five-step exam and opens the self-check report, row 1 the
        // other one and opens the data report.
        open(main, list, 0, ReportDetailActivity.class);
        open(main, list, 1, ReportDetailDataActivity.class);

        // a finger pulls the list up: the next page is empty
        View refresh = main.findViewById(R.id.refresh_view);
        // Drags from 10 px above the bottom edge up to y = 10, the pull that asks for the next
        // page.
        drag(refresh, refresh.getWidth() / 2f, refresh.getHeight() - 10, 10);
        waitUntil(() -> ShadowToast.showedToast("已经到底了"));
        // The empty page leaves the two rows as they were.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theNewReportMarkStaysThroughTheCompareListAndARefreshOfTheReportTab() throws Exception {
        exam(true, 60, 20, 20, 20, 20, 20, 20, 20, 20);
        MainActivity main = start(MainActivity.class);
        ListView list = reportTab(main);
        assertTrue(GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW));
        // The title's right button opens the picker for comparing reports.
        main.findViewById(R.id.title_ll_right).performClick();
        ReportListCompareActivity pick = next(main, ReportListCompareActivity.class);
        ListView picks = pick.findViewById(R.id.content_view);
        waitUntil(() -> picks.getAdapter() != null && picks.getAdapter().getCount() == 1);
        assertTrue(GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW));

        // another exam is submitted, and the report tab is shown again
        exam(false, 55, 20, 20, 36, 20, 20, 20, 20, 20);
        // Appending the refresh flag is what makes the report tab reload when it is shown again.
        GlobalInfo.globalType += GlobalInfo.GT_REPORTLIST_REFRESH;
        // Switching to another tab and back shows the report tab again.
        main.findViewById(R.id.tv_tab_home).performClick();
        main.findViewById(R.id.tv_tab_report).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW));
    }

    @Test
    public void comparingTwoReportsShowsTheirHealthScoresAndOneIsRefused() throws Exception {
        exam(true, 70, 20, 20, 20, 20, 20, 20, 20, 20);
        exam(true, 40, 45, 20, 20, 32, 20, 20, 20, 20);
        MainActivity main = start(MainActivity.class);
        reportTab(main);
        main.findViewById(R.id.title_ll_right).performClick();
        ReportListCompareActivity pick = next(main, ReportListCompareActivity.class);
        ListView list = pick.findViewById(R.id.content_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.iv_select).performClick();
        // With only one report ticked, starting the comparison is refused with a toast.
        pick.findViewById(R.id.btn_start).performClick();
        assertEquals("请选择两个报告对比", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_select).performClick();
        pick.findViewById(R.id.btn_start).performClick();
        ReportDetailCompareActivity compare = next(pick, ReportDetailCompareActivity.class);
        // Waits until the score field begins with digits, that is, until the scores have loaded.
        waitUntil(() -> text(compare, R.id.tv_left_score).matches("\\d+.*"));
        ArrayList<StateData> risks = new ArrayList<>();
        StateData risk = new StateData();
        // Integer halves of the second exam's raised scores: 45 / 2 = 22 and 32 / 2 = 16.
        risk.setScore(45 / 2);
        risks.add(risk);
        risk = new StateData();
        risk.setScore(32 / 2);
        risks.add(risk);
        String scores = text(compare, R.id.tv_left_score) + text(compare, R.id.tv_right_score);
        // Which report lands on the left is not fixed, so both scores are searched for in the two
        // texts joined together.
        assertTrue(scores, scores.contains(String.valueOf(ZenmevelUtil.getHealthScore("已病", risks)))
                && scores.contains(String.valueOf(ZenmevelUtil.getHealthScore("未病", new ArrayList<>()))));
    }

    @Test
    public void selfCheckReportFillsEverySectionFromTheServer() throws Exception {
        // The second score, 52, is the highest and belongs to NINE[1], so the constitution line
        // has to begin with that name.
        exam(true, 40, 52, 20, 20, 20, 20, 20, 20, 20);
        MainActivity main = start(MainActivity.class);
        ReportDetailActivity report = open(main, reportTab(main), 0, ReportDetailActivity.class);
        waitUntil(() -> !text(report, R.id.tv_report_result).isEmpty());
        assertTrue(text(report, R.id.tv_nine).startsWith("气虚质"));
        assertTrue(text(report, R.id.tv_report_result).contains("气虚质"));
        assertTrue(text(report, R.id.tv_sex_feature).contains("气虚质"));
        assertTrue(text(report, R.id.tv_area_feature).contains("体检季节"));
        assertTrue(text(report, R.id.tv_five_six_conclusion).contains("司天"));
        assertTrue(text(report, R.id.tv_medicinal_tea).contains("黄芪党参茶"));
        assertTrue(text(report, R.id.tv_age_feature).length() > 0);
    }

    @Test
    public void hospitalReportOpensItsLookHearAskAndPulseScreensAndAnImageFullScreen() throws Exception {
        // The sixth score, 48, stands out, and the doctor's text given below is about the same
        // constitution.
        String reportId = exam(true, 40, 20, 20, 20, 20, 48, 20, 20, 20);
        // After the review the report opens the hospital screen, whose doctor field has to show
        // this text.
        server().report.review(reportId, "D1", "第一人民医院", "湿热偏盛，注意清淡饮食", "每周复诊一次");
        MainActivity main = start(MainActivity.class);
        ReportDetailPCActivity report = open(main, reportTab(main), 0, ReportDetailPCActivity.class);
        waitUntil(() -> text(report, R.id.tv_doctor_result).contains("湿热偏盛"));
        report.findViewById(R.id.menu_look).performClick();
        ReportDetailPCLookActivity look = next(report, ReportDetailPCLookActivity.class);
        look.findViewById(R.id.iv_face).performClick();
        BigImageActivity image = next(look, BigImageActivity.class);
        // The full-screen image must get the URL that getImageUrl builds from the face path stored
        // for the exam.
        assertEquals(ZenmevelUtil.getImageUrl(server().exam.exams(memberId).get(0).getAsJsonObject("wangzhen")
                .get("faceImgs").getAsString()), image.getIntent().getStringExtra("imgUrl"));
        // Each of these menu buttons opens its own screen from the report, which stays the source
        // of every next() call.
        report.findViewById(R.id.menu_hear).performClick();
        assertTrue(text(next(report, ReportDetailPCHearActivity.class), R.id.tv_max_voice).contains("66.5"));
        report.findViewById(R.id.menu_ask).performClick();
        next(report, ReportDetailPCAskActivity.class);
        report.findViewById(R.id.menu_heart).performClick();
        ReportDetailPCHeartActivity heart = next(report, ReportDetailPCHeartActivity.class);
        assertTrue(text(heart, R.id.tv_left_heart).contains("76"));
    }

    /** A touch of one or two fingers, each given as x, y. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer for each x, y pair; an odd trailing value is ignored.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the index, 0 for the first finger and 1 for the second.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta or button state, precision 1 and
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(time, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchThatStartsWithTheFingersTogetherZoomsTheFullScreenPhoto() throws Exception {
        exam(true, 60, 20, 20, 20, 20, 20, 20, 20, 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class);
        intent.putExtra("imgUrl", ZenmevelUtil.getImageUrl(server().exam.exams(memberId).get(0).getAsJsonObject("wangzhen")
                .get("faceImgs").getAsString()));
        BigImageActivity image = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        ImageView photo = image.findViewById(R.id.imageView);
        // the second finger lands next to the first, then the fingers spread; then a pinch from 100 px to 200 px
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The first finger lands at (100, 200), and the second lands 4 px to its right.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        photo.dispatchTouchEvent(touch(secondDown, 100, 200, 104, 200));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        // The second finger lifts, ending the first pinch, before the next pinch starts 100 px
        // apart.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 200, 300, 200));
        photo.dispatchTouchEvent(touch(secondDown, 100, 200, 200, 200));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // The X scale must be 2 within 0.01, the ratio of the second pinch's spans, 200 / 100.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void lookScreensOfARedAndAPaleFaceShowTheFindingsOfTheirPhotos() throws Exception {
        // photoColor is read inside exam(), so it has to be set before each exam is submitted.
        photoColor = 0xC8463C;  // red
        server().report.review(exam(true, 60, 20, 20, 20, 20, 20, 20, 20, 20), "D3", "中医院", "望诊已阅", "复诊");
        photoColor = 0xEBDCD2;  // pale
        server().report.review(exam(true, 60, 20, 20, 20, 20, 20, 20, 20, 20), "D3", "中医院", "望诊已阅", "复诊");
        MainActivity main = start(MainActivity.class);
        ListView list = reportTab(main);
        String[] looks = new String[2];
        // Row 0 is the newer, pale exam and row 1 the red one, which is why the check below looks
        // for the pale finding in looks[0].
        for (int i = 0; i < 2; i++) {
            ReportDetailPCActivity report = open(main, list, i, ReportDetailPCActivity.class);
            waitUntil(() -> text(report, R.id.tv_doctor_result).contains("望诊已阅"));
            report.findViewById(R.id.menu_look).performClick();
            ReportDetailPCLookActivity look = next(report, ReportDetailPCLookActivity.class);
            looks[i] = "";
            for (int id : new int[]{R.id.tv_face1, R.id.tv_face3, R.id.tv_face4, R.id.tv_face_result, R.id.tv_tongue1,
                    R.id.tv_tongue2, R.id.tv_tongue_result}) {
                // A field ending in "--" has no finding, so every face and tongue field must have
                // one.
                assertTrue(text(look, id), !text(look, id).endsWith("--"));
                looks[i] += text(look, id) + "\n";
            }
        }
        assertTrue(looks[0], looks[0].contains("面色白") && looks[1].contains("面色赤"));
        assertNotEquals(looks[0], looks[1]);
    }

    @Test
    public void dataReportsShowTheStoredVoicePulseAndNineScores() throws Exception {
        // Two pulse-and-questionnaire exams; only the newer one is reviewed, so row 0 opens the
        // hospital data screen and row 1 the self data screen.
        exam(false, 60, 20, 20, 20, 20, 20, 20, 20, 20);
        String reportId = exam(false, 55, 20, 20, 36, 20, 20, 20, 20, 20);
        server().report.review(reportId, "D2", "中医院", "阴虚倾向", "滋阴调养");
        MainActivity main = start(MainActivity.class);
        ListView list = reportTab(main);
        ReportDetailDataPcActivity hospital = open(main, list, 0, ReportDetailDataPcActivity.class);
        waitUntil(() -> hospital.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertTrue(text(hospital, R.id.tv_left_heart).contains("76"));
        ReportDetailDataActivity self = open(main, list, 1, ReportDetailDataActivity.class);
        waitUntil(() -> self.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertTrue(text(self, R.id.tv_heart).contains("76"));
        // For an exam without photos the nine-score section shows and the look section stays
        // hidden.
        assertEquals(View.VISIBLE, self.findViewById(R.id.ll_nine_score).getVisibility());
        assertEquals(View.GONE, self.findViewById(R.id.ll_wangzhen).getVisibility());
    }

    @Test
    public void pastCasesToggleAndTheirSubmitOpensTheFaceStepOfTheExam() {
        // The plan has the face step and the questionnaire but no pulse.
        server().exam.plan(memberId, false, "wangzhen", "wenzhen");
        // A plain activity gives toTestActivity something to start the step selection from.
        Activity home = start(Activity.class);
        CommonAppUtil.toTestActivity(home);
        TestSelectActivity select = next(home, TestSelectActivity.class);
        waitUntil(() -> select.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        select.findViewById(R.id.tv_face).performClick();
        select.findViewById(R.id.btn_submit).performClick();
        PastCaseActivity pastCase = next(select, PastCaseActivity.class);
        TextView diabetes = pastCase.findViewById(R.id.tv_diabetes);
        // The first tap selects the item and turns its text blue, the second turns it back to
        // black.
        diabetes.performClick();
        assertTrue(diabetes.isSelected());
        assertEquals(pastCase.getColor(R.color.blue_bg), diabetes.getCurrentTextColor());
        diabetes.performClick();
        assertEquals(pastCase.getColor(R.color.black_txt), diabetes.getCurrentTextColor());
        pastCase.findViewById(R.id.btn_submit).performClick();
        FaceActivity face = next(pastCase, FaceActivity.class);
        // The next step after the past cases shows the face part of the screen, with the tongue
        // part hidden.
        assertEquals(View.VISIBLE, face.findViewById(R.id.ll_face).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.ll_tongue).getVisibility());
    }

    @Test
    public void payStartsAWechatOrderThatStaysUnpaidAndShowsWechatsAnswer() throws Exception {
        String reportId = exam(true, 60, 20, 20, 20, 20, 20, 20, 20, 20);
        Intent home = new Intent(RuntimeEnvironment.getApplication(), WebviewNewActivity.class);
        // The page address is built from the system property zenmevel.server.
        home.putExtra("data_url", System.getProperty("zenmevel.server") + "app/#/patient/patient_home");
        WebviewNewActivity web = Robolectric.buildActivity(WebviewNewActivity.class, home).setup().get();
        // The object registered on the web view under the name "app", reached through its shadow
        // so that wxPay can be called the way page script would call it.
        AndroidJs app = (AndroidJs) shadowOf(((ProgressBarWebView) web.findViewById(R.id.webview)).getWebView())
                .getJavascriptInterface("app");
        // The payload names the report as the commodity to pay for.
        app.wxPay("{\"commodity_id\":\"" + reportId + "\"}");
        waitUntil(() -> ShadowToast.showedToast("正常调起支付"));
        JsonObject order = server().report.orders().get(0);
        assertEquals(reportId, order.get("commodity_id").getAsString());
        // The server's answer for this report's order has to be "0" before any payment answer
        // arrives.
        assertEquals("0", send(GetRequestUrl.makeWxPaySearchUrl(null), null, "commodityId", reportId, "memberId", memberId));

        // A successful pay response for the stored order, packed into a bundle the way the WeChat
        // SDK reads it back.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = order.get("prepay_id").getAsString();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        // The SDK's message goes to the wxapi.WXPayEntryActivity class under the app's own package
        // name.
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric records the intent that send() started; it is then used to build the entry
        // activity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Adds the token extra that the receiving side of the SDK looks for.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // Lets the entry activity handle the response before its message is read.
        advance(0);
        // An errCode of 0 shows the success message.
        assertEquals("支付成功", text(result, R.id.tv_msg));
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, resp.getType());
    }
}

/*
 * Exercises the daily-measurement screens against simulated meters, bands and a scale, and against
 * the test server's stored readings. Before each test, a fresh member is logged in with Bluetooth
 * and location switched on. Each measuring screen is built with an optional checkid, the way a
 * check-sheet row starts it. The helpers connect a meter to the app's scan (reach), submit once
 * the screen allows it (submit), and read back the newest stored reading (lastSaved). Other tests
 * cover trend tables, device binding, a parser, locale handling, and the custom dial views.
 */
package com.zenmevel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dalrerel.sdk.BongBand;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.UteBand;
import com.zenmevel.activity.BloodPressureActivity;
import com.zenmevel.activity.BloodPressureHandActivity;
import com.zenmevel.activity.BloodPressureMapActivity;
import com.zenmevel.activity.BoundDeviceActivity;
import com.zenmevel.activity.DayMapActivity;
import com.zenmevel.activity.GlucometerActivity;
import com.zenmevel.activity.GlucometerHandActivity;
import com.zenmevel.activity.GlucometerMapActivity;
import com.zenmevel.activity.ThermometerActivity;
import com.zenmevel.activity.ThermometerHandActivity;
import com.zenmevel.activity.WeightActivity;
import com.zenmevel.activity.WeightHandActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.model.Weight;
import com.zenmevel.parser.json.WeightParser;
import com.zenmevel.stub.devices.BloodPressureCuff;
import com.zenmevel.stub.devices.GlucoseMeter;
import com.zenmevel.stub.devices.LeMeter;
import com.zenmevel.stub.devices.Thermometer;
import com.zenmevel.util.SPUtil;
import com.zenmevel.widget.AnnulusCommonView;
import com.zenmevel.widget.AnnulusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily measurements: meters, hand entry, monthly trends and bound devices, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends AppTestSupport {
    /**
     * The Bluetooth and location permissions that a meter scan needs; only the tests that scan for
     * a meter grant them.
     */
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static int members;
    private Application app;
    private String memberId;

    /** A logged-in member, Bluetooth and location on. */
    @Before
    public void member() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Pads the counter to four digits after a fixed prefix, so the first member logs in as
        // 13600000001 and the twelfth as 13600000012.
        AccountTest.login(String.format("1360000%04d", ++members));
        // The member id is kept because the server's readings are looked up per member.
        memberId = GlobalInfo.getCurrentUser().getId();
        // Drains the activities that login started on the application, so later checks on started
        // activities see only what the test itself opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login's own next screens
        }
    }

    /** A measuring screen as its entry (the health check's row) starts it, with a checkid. */
    private <T extends Activity> T open(Class<T> screen, String checkId) {
        // A null checkId still puts the key in the extras, with a null value, which the screen
        // reads as having no check.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("checkid", checkId)).setup().get();
    }

    private JsonObject lastSaved(String kind) {
        List<JsonObject> saved = server().measures.readings(kind, memberId);
        // Returns the newest reading of that kind for this member, or null before the first one is
        // stored.
        return saved.isEmpty() ? null : saved.get(saved.size() - 1);
    }

    /** Lets the app's scan find the meter, until it listens to it. */
    private static void reach(LeMeter meter) {
        // Advertises again on every poll, because the app may start scanning after the first
        // advertisement has already been sent. The wait ends once the app has subscribed to the
        // meter.
        waitUntil(() -> {
            meter.advertise();
            return meter.listening();
        });
    }

    /** Submits the screen's reading once submit is enabled, and waits until the server holds the count-th. */
    private void submit(Activity screen, String kind, int count) {
        // Submit stays disabled until the screen has a reading, so clicking any earlier would send
        // nothing.
        waitUntil(() -> screen.findViewById(R.id.btn_submit).isEnabled());
        click(screen, R.id.btn_submit);
        // count is the expected total stored for that kind and member, not a number to add; a
        // second submission of the same kind therefore passes 2.
        waitUntil(() -> server().measures.readings(kind, memberId).size() == count);
    }

    @Test
    public void cuffReadingIsGradedAndSaved() {
        shadowOf(app).grantPermissions(BLUETOOTH);
        BloodPressureCuff cuff = new BloodPressureCuff("00:11:22:33:44:01");
        // The id check-1 is the checkid this screen passes on, and the test expects to find it
        // back in the saved record.
        BloodPressureActivity screen = open(BloodPressureActivity.class, "check-1");
        click(screen, R.id.btn_start);
        reach(cuff);
        // The dialog count is taken before the reading, so the single dialog the reading brings up
        // can be counted below.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A systolic value of 150 is graded high and a diastolic value of 85 normal; the pulse of
        // 72 is stored as "heart".
        cuff.measure(150, 85, 72);
        waitUntil(() -> screen.findViewById(R.id.tv_shrink_high).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_diastole_normal).getVisibility());
        // Waits until the system clock passes a mark 1.5 s ahead; the reading's dialog is counted
        // only after that span has gone by.
        long tick = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > tick);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // The dialog is dismissed before submitting, so the submit button is clicked on the screen
        // itself and not under the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        submit(screen, "blood", 1);
        JsonObject saved = lastSaved("blood");
        assertEquals(150, saved.get("shrink").getAsInt());
        assertEquals(72, saved.get("heart").getAsInt());
        assertEquals("check-1", saved.get("checkId").getAsString());
    }

    @Test
    public void bandReadingAndHandEntryAreSaved() {
        // The band's name and mac are stored under the keys that the band service reads, before
        // the service is bound.
        UteBand band = UteBand.add("AA:BB:CC:00:00:08", "RB32C_Heart");
        SPUtil.put(app, "band_name", band.name);
        SPUtil.put(app, "band_mac", band.mac);
        bindBandServer();
        // Polls the SDK's connect call until it accepts the band's mac.
        waitUntil(() -> BLEServiceOperate.getInstance(app).connect(band.mac));
        waitUntil(() -> MyApplication.getApplication().bandServer != null && band.isConnected());
        BloodPressureActivity screen = open(BloodPressureActivity.class, null);
        click(screen, R.id.btn_start);
        // The start button opens a dialog to choose the source. The view with id 1 in it is the
        // choice that starts the band's blood-pressure test.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        waitUntil(() -> band.bloodPressureTesting);
        // 85 over 55 is graded low on both the systolic and the diastolic side.
        band.bloodPressure(85, 55, 0);
        waitUntil(() -> screen.findViewById(R.id.tv_shrink_low).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_diastole_low).getVisibility());

        click(screen, R.id.ll_hand);
        BloodPressureHandActivity hand = next(screen, BloodPressureHandActivity.class);
        type(hand, R.id.et_shrink, "118");
        click(hand, R.id.btn_submit);
        // With only the systolic value typed, the form is refused and nothing is sent.
        assertEquals("请正确填写", lastToast());
        type(hand, R.id.et_diastole, "76");
        click(hand, R.id.btn_submit);
        waitUntil(() -> lastSaved("blood") != null);
        assertEquals(76, lastSaved("blood").get("diastole").getAsInt());
        // The hand entry is stored with type "1"; the scale reading in the weight test is stored
        // with "0".
        assertEquals("1", lastSaved("blood").get("type").getAsString());
    }

    @Test
    public void glucoseFromTheMeterAndByHandKeepsTheMealTime() {
        shadowOf(app).grantPermissions(BLUETOOTH);
        GlucoseMeter meter = new GlucoseMeter("00:11:22:33:44:02");
        GlucometerActivity screen = open(GlucometerActivity.class, null);
        // The meal-time choice is made before the reading, and it is stored as typeTime: tv_hour1
        // gives 1 here and tv_hour2 gives 2 on the hand screen.
        click(screen, R.id.tv_hour1);
        reach(meter);
        meter.measure(7.2f);
        submit(screen, "glucose", 1);
        assertEquals(7.2, lastSaved("glucose").get("glucose").getAsDouble(), 0.001);
        // The meter's reading keeps the meal time that was chosen on the screen, stored as
        // typeTime 1.
        assertEquals(1, lastSaved("glucose").get("typeTime").getAsInt());

        click(screen, R.id.ll_hand);
        GlucometerHandActivity hand = next(screen, GlucometerHandActivity.class);
        click(hand, R.id.tv_hour2);
        type(hand, R.id.et_glucometer, "6.4");
        submit(hand, "glucose", 2);
        assertEquals(2, lastSaved("glucose").get("typeTime").getAsInt());
        assertEquals("1", lastSaved("glucose").get("type").getAsString());
    }

    @Test
    public void temperatureFromTheThermometerAndByHandKeepsTheBodySite() {
        shadowOf(app).grantPermissions(BLUETOOTH);
        Thermometer thermometer = new Thermometer("00:11:22:33:44:03");
        // The hand screen opened later from this screen keeps check-3, which the last assertion
        // checks on the hand reading.
        ThermometerActivity screen = open(ThermometerActivity.class, "check-3");
        reach(thermometer);
        thermometer.measure(36.6f);
        submit(screen, "temperature", 1);
        assertEquals(36.6, lastSaved("temperature").get("temperature").getAsDouble(), 0.001);
        // With no body site chosen, the thermometer reading is stored with part 0; choosing
        // tv_oxter on the hand screen stores part 1.
        assertEquals(0, lastSaved("temperature").get("part").getAsInt());

        click(screen, R.id.ll_hand);
        ThermometerHandActivity hand = next(screen, ThermometerHandActivity.class);
        click(hand, R.id.tv_oxter);
        type(hand, R.id.et_thermometer, "37.1");
        submit(hand, "temperature", 2);
        assertEquals(1, lastSaved("temperature").get("part").getAsInt());
        assertEquals("check-3", lastSaved("temperature").get("checkId").getAsString());
        // ll_device_check on the hand screen leads back to the thermometer screen.
        click(hand, R.id.ll_device_check);
        next(hand, ThermometerActivity.class);
    }

    @Test
    public void weightFromTheScaleAndByHandGivesTheBmi() {
        shadowOf(app).grantPermissions(BLUETOOTH);
        WeightActivity screen = open(WeightActivity.class, null);
        // A band with this name plays the scale; it is registered before the search, so the search
        // finds it.
        BongBand scale = BongBand.add("AA:BB:CC:DD:EE:F1", "bong fit mini");
        click(screen, R.id.btn_search);
        waitUntil(scale::isConnected);
        // Two weigh events are sent, and the submitted weight must equal the second one, 72.4.
        scale.weigh(0, 60f);
        scale.weigh(1, 72.4f);
        waitUntil(() -> screen.findViewById(R.id.btn_submit).isEnabled());
        // The assertion only needs the BMI text to contain "25".
        assertTrue(((TextView) screen.findViewById(R.id.tv_bmi)).getText().toString().contains("25"));
        submit(screen, "weight", 1);
        assertEquals(72.4, lastSaved("weight").get("weight").getAsDouble(), 0.001);
        assertEquals("0", lastSaved("weight").get("type").getAsString());

        click(screen, R.id.ll_hand);
        WeightHandActivity hand = next(screen, WeightHandActivity.class);
        type(hand, R.id.et_height, "180");
        type(hand, R.id.et_weight, "64.8");
        // The server now holds two weight readings for this member, and the newest is the hand
        // entry with height 180.
        submit(hand, "weight", 2);
        assertEquals(180, lastSaved("weight").get("height").getAsDouble(), 0.001);
    }

    /** Taps the first row of a trend screen's table once the month's list has arrived; returns what it opened. */
    private Intent firstRow(Activity map) {
        // Gives the screen window focus, as a shown window would have, before the test taps its
        // table.
        map.onWindowFocusChanged(true);
        View table = map.findViewById(R.id.table);
        // 54 dp in pixels, so the tap lands at the same layout position at any density: 54 px at
        // density 1, 108 px at density 2.
        float y = map.getResources().getDisplayMetrics().density * 54;
        // Taps again on each poll, because the month's list arrives in the background and a tap on
        // an empty table starts nothing.
        waitUntil(() -> {
            table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            return shadowOf(map).peekNextStartedActivity() != null;
        });
        // peek leaves the intent queued, so it is taken here exactly once.
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void monthTrendsListWhatWasSavedAndOpenTheDay() {
        // The glucose and blood forms are both submitted before any waiting; the joint wait below
        // makes sure both readings are stored before the trends are opened.
        GlucometerHandActivity glucose = open(GlucometerHandActivity.class, null);
        type(glucose, R.id.et_glucometer, "5.6");
        click(glucose, R.id.btn_submit);
        BloodPressureHandActivity blood = open(BloodPressureHandActivity.class, null);
        type(blood, R.id.et_shrink, "121");
        type(blood, R.id.et_diastole, "79");
        click(blood, R.id.btn_submit);
        waitUntil(() -> lastSaved("glucose") != null && lastSaved("blood") != null);

        click(glucose, R.id.title_ll_right);
        Intent day = firstRow(next(glucose, GlucometerMapActivity.class));
        assertEquals(DayMapActivity.TYPE_GLUCOSE, day.getStringExtra("type"));
        // The day intent carries the reading's submittime as "day", so the day screen opens on the
        // day the reading was saved.
        assertEquals(lastSaved("glucose").get("submittime").getAsLong(), day.getLongExtra("day", 0));
        // The day screen is built and focused with no assertions, so that building and focusing it
        // without a throw is the check.
        Robolectric.buildActivity(DayMapActivity.class, day).setup().get().onWindowFocusChanged(true);

        click(blood, R.id.title_ll_right);
        day = firstRow(next(blood, BloodPressureMapActivity.class));
        assertEquals(DayMapActivity.TYPE_BLOOD, day.getStringExtra("type"));
        assertEquals(lastSaved("blood").get("submittime").getAsLong(), day.getLongExtra("day", 0));
    }

    @Test
    public void devicesAreBoundByTypedOrScannedIdAndUnbound() {
        BoundDeviceActivity screen = start(BoundDeviceActivity.class);
        // The empty view appears once the device list has loaded and holds no devices.
        waitUntil(() -> screen.findViewById(R.id.rl_empty_view).getVisibility() == View.VISIBLE);
        click(screen, R.id.iv_qr_code);
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A scan result in the wrong form is refused with a toast, and no device is bound.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "S286 #1"));
        assertEquals("二维码无效", lastToast());
        // A well-formed scanned id is bound at once. A typed id, by contrast, is bound only after
        // the bound button is clicked, which is why the list first counts 1 and then 2.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "S286-0001"));
        type(screen, R.id.et_device_id, "S286-0002");
        waitUntil(() -> ((ListView) screen.findViewById(R.id.lv_device)).getCount() == 1);
        click(screen, R.id.btn_bound);
        ListView list = screen.findViewById(R.id.lv_device);
        waitUntil(() -> list.getCount() == 2);

        // Row 0 holds the scanned device. Unbinding it leaves the typed one as the only row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_unBound).performClick();
        waitUntil(() -> list.getCount() == 1);
        assertEquals("S286-0002", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_device_id)).getText());
    }

    @Test
    public void aThermometerWithoutItsServiceConnectsWithoutCrashing() {
        shadowOf(app).grantPermissions(BLUETOOTH);
        // Copy-on-write, so exceptions added from other threads are safe to read after the loop.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // Collects every uncaught exception from any thread during the connection. The finally
        // block puts the old handler back even if a wait fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A meter called Thermometer whose last argument is null. The screen connects to it,
            // and the test checks that nothing thrown on any thread goes uncaught.
            LeMeter other = new LeMeter("Thermometer", "00:11:22:33:44:0A", "0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", null);
            ThermometerActivity screen = open(ThermometerActivity.class, null);
            TextView msg = screen.findViewById(R.id.tv_msg);
            waitUntil(() -> {
                other.advertise();
                return "已连接上了".contentEquals(msg.getText());
            });
            // Keeps the loop running for half a second of wall-clock time after the connection, so
            // any late failure is caught too.
            long tick = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > tick);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        // List.equals compares elements, so an empty ArrayList equals the empty copy-on-write
        // list.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void aWeightRecordWithNullFieldsIsStillListed() throws Exception {
        // The record's height and bmi are JSON null. The parser still returns one record, with its
        // weight read.
        List<Weight> list = new WeightParser().parse("[{\"submittime\":1,\"weight\":61.5,\"height\":null,\"bmi\":null}]");
        assertEquals(1, list.size());
        assertEquals(61.5f, list.get(0).getWeight(), 0.001f);
    }

    @Test
    public void handTemperatureIsSavedUnderADecimalCommaLocale() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma. The assertion checks that the typed
        // "37.1" still reaches the server as 37.1, and the finally block puts the old locale back.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            ThermometerHandActivity hand = open(ThermometerHandActivity.class, null);
            type(hand, R.id.et_thermometer, "37.1");
            submit(hand, "temperature", 1);
            assertEquals(37.1, lastSaved("temperature").get("temperature").getAsDouble(), 0.001);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void aLonePointAsHandWeightIsRefused() {
        WeightHandActivity hand = open(WeightHandActivity.class, null);
        type(hand, R.id.et_height, "180");
        // A lone point is not a number: the form shows the same refusal toast as for a missing
        // field, and the server receives no reading.
        type(hand, R.id.et_weight, ".");
        click(hand, R.id.btn_submit);
        assertEquals("请正确填写", lastToast());
        assertTrue(server().measures.readings("weight", memberId).isEmpty());
    }

    @Test
    public void aGlucoseSearchThatFindsNothingLetsTheUserSearchAgain() {
        shadowOf(app).grantPermissions(BLUETOOTH);
        GlucometerActivity screen = open(GlucometerActivity.class, null);
        // The screen starts searching when it opens and disables its search button while it does.
        waitUntil(() -> !screen.findViewById(R.id.btn_search).isEnabled());
        // Moves the clock 30 s on, past the search's end, after which the button is enabled again
        // and the failure message is shown.
        advance(30000);
        assertTrue(screen.findViewById(R.id.btn_search).isEnabled());
        assertEquals("搜索失败", ((TextView) screen.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void dialsMadeInCodeDrawAndStaySquareWithinTheRoomTheyAreGiven() {
        for (View dial : new View[] {new AnnulusCommonView(app), new AnnulusView(app)}) {
            // The width is fixed at 300 and the height may be up to 800, and both dials must take
            // 300 by 300.
            dial.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            assertEquals(300, dial.getMeasuredWidth());
            assertEquals(300, dial.getMeasuredHeight());
            dial.layout(0, 0, 300, 300);
            // Each dial draws into a 300 by 300 bitmap canvas, and the test passes as long as
            // drawing does not throw.
            dial.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        }
    }
}

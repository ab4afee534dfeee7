/*
 * Drives the health tab and the check sheet under Robolectric, using the test server and simulated
 * bands from AppTestSupport. The first test starts with no band and follows the pairing entry. It
 * then adds a band with heart and sleep records, bonds it through the app's band service, and
 * checks the tab's figures and its seven-day sleep chart. The second test creates a check on the
 * server, opens the sheet for it, completes one row by a hand temperature entry and follows the
 * sleep row. Bands are added and cleared through static calls on BongBand, so an @After hook
 * clears them after each test.
 */
package com.zenmevel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerel.sdk.BongBand;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.HealthCheckActivity;
import com.zenmevel.activity.SleepMapActivity;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.activity.ThermometerActivity;
import com.zenmevel.activity.ThermometerHandActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.widget.statisticalchart.LineChartNewView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The health tab and the doctor's check sheet, each from its entry in the app. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest extends AppTestSupport {
    /**
     * Looked up once per test instance; the tests use it for string resources and for the
     * preference keys that the band service reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * BongBand.add registers bands through a static call, so clearing them here keeps a band added
     * by one test out of the next test's scans.
     */
    @After
    public void takeBandsAway() {
        BongBand.clear();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is not in the screen's current layout.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void healthTabSyncsTheBandAndShowsTodayAndTheWeek() throws Exception {
        // With the adapter enabled, the tab's sync attempt proceeds and ends in the no-band state,
        // rather than stopping at a Bluetooth prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AccountTest.login("13500130001");
        // Binds the app's band service, so that MyApplication.bandServer exists when startBond is
        // called further down.
        bindBandServer();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_health);
        // The health tab's layout is added only after the tab click, so the refresh view is waited
        // for rather than looked up at once.
        waitUntil(() -> main.findViewById(R.id.refresh_view) != null);
        // The refresh view's first child is the view checked for the end of the first sync; once
        // it is GONE, the no-band state below is final.
        View refreshing = ((ViewGroup) main.findViewById(R.id.refresh_view)).getChildAt(0);
        waitUntil(() -> refreshing.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_connect_no).getVisibility());
        assertEquals(app.getString(R.string.connect_no2_2), text(main, R.id.tv_connect_no_content));
        // Drains every start-for-result the home issued by itself, so the next pending one can
        // only be the pairing screen opened by the click below.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the screens that the home opened itself
        }
        click(main, R.id.ll_connect_no);
        ShadowActivity.IntentForResult pairing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConnectArmbandActivity.class.getName(), pairing.intent.getComponent().getClassName());
        // The pairing screen receives "from_health" here; the my tab's band row passes "from_band"
        // instead (see MyTest).
        assertEquals("from_health", pairing.intent.getStringExtra("from"));

        // paired as the pairing screen does it: the band is bound, then the service connects it
        long now = System.currentTimeMillis();
        // Two heart samples today give an average of (70 + 80) / 2 = 75. Sleep of 450 minutes
        // today reads 7.50 hours, and 420 minutes two days back reads 7 hours.
        BongBand band = BongBand.add("AA:BB:CC:13:00:01", "bong4");
        // One second after today's midnight, so this sample counts as today even though it is
        // older than the one at now.
        band.addHeart(DateUtil.getTodayZero() + 1000, 70, false);
        band.addHeart(now, 80, false);
        band.addSum(now, 450, 8000, 3f);
        // Two day lengths back lands on the fifth of the chart's seven days, which run oldest
        // first and end today: index 4 holds 420 / 60 = 7.
        band.addSum(now - 2 * DateUtil.dayLength, 420, 6000, 3f);
        // Both keys are stored before startBond, which takes no arguments, so the service can only
        // learn which band to bond from them.
        SPUtil.put(app, "band_mac", band.mac);
        SPUtil.put(app, "band_name", band.name);
        MyApplication.getApplication().bandServer.startBond();
        waitUntil(band::isConnected);
        // An OK result from the pairing screen is what makes the tab read the band again; without
        // it the tab would keep showing the no-band panel.
        shadowOf(main).receiveResult(pairing.intent, Activity.RESULT_OK, null);

        // The step count is the last figure to appear, so once it reads 8000 the other figures
        // below are already filled in.
        waitUntil(() -> "8000".equals(text(main, R.id.tv_step)));
        assertEquals("75", text(main, R.id.tv_heart));
        assertEquals("108000", text(main, R.id.tv_top_heart));
        // 450 sleep minutes / 60 = 7.5 hours, shown with two decimals.
        assertEquals("7.50", text(main, R.id.tv_sleep));
        assertEquals(View.GONE, main.findViewById(R.id.ll_connect_no).getVisibility());
        // The chart keeps its values in a private field, so reflection is the only way to compare
        // the plotted numbers.
        Field week = LineChartNewView.class.getDeclaredField("text");
        week.setAccessible(true);
        // Seven days ending today: 420 minutes two days ago gives 7 at index 4, today's 450
        // minutes gives 7.5 at index 6, and days without a record stay 0.
        assertArrayEquals(new float[]{0, 0, 0, 0, 7f, 0, 7.5f}, (float[]) week.get(main.findViewById(R.id.lcv_sleep)), 0.001f);
    }

    @Test
    public void checkSheetRowOpensItsScreenAndASavedValueMarksItDone() {
        // The temperature screen started from a row scans for meters, which needs these
        // permissions; granting them first keeps the flow from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AccountTest.login("13500130002");
        // The check asks for temperature, blood pressure and sleep only. The sheet shows a row for
        // each kind requested and hides the others, such as heart rate.
        String checkId = server().health.addCheck(GlobalInfo.getCurrentUser().getId(), "李医生", "请测量体温和血压",
                "temperature", "blood", "sleep");
        // The sheet reads its check from the "check_id" extra, while the screens it opens receive
        // the same id as "checkid".
        HealthCheckActivity sheet = Robolectric.buildActivity(HealthCheckActivity.class,
                new Intent(app, HealthCheckActivity.class).putExtra("check_id", checkId)).setup().get();
        waitUntil(() -> "李医生".equals(text(sheet, R.id.tv_msg_name)));
        assertEquals("请测量体温和血压", text(sheet, R.id.tv_msg_content));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.hcv_blood).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.hcv_heart).getVisibility());
        View row = sheet.findViewById(R.id.hcv_temperature);
        TextView done = row.findViewById(R.id.btn_finish);
        assertEquals("未完成", done.getText().toString());

        // A click on an unfinished row's button opens that row's measuring screen, rather than
        // marking the row done.
        done.performClick();
        Intent measure = shadowOf(sheet).getNextStartedActivity();
        assertEquals(checkId, measure.getStringExtra("checkid"));
        // The thermometer screen is built from the sheet's own intent, so the hand screen it opens
        // carries the same checkid through to the saved reading.
        ThermometerActivity thermometer = Robolectric.buildActivity(ThermometerActivity.class, measure).setup().get();
        click(thermometer, R.id.ll_hand);
        ThermometerHandActivity hand = next(thermometer, ThermometerHandActivity.class);
        type(hand, R.id.et_thermometer, "36.8");
        click(hand, R.id.btn_submit);
        // The server count is the proof that the reading was stored before the sheet is told to
        // refresh.
        waitUntil(() -> server().measures.readings("temperature", GlobalInfo.getCurrentUser().getId()).size() == 1);
        // Only an OK result makes the sheet reload the check; the row then shows the saved value
        // and switches to the finished label.
        shadowOf(sheet).receiveResult(measure, Activity.RESULT_OK, null);
        waitUntil(() -> "完成".equals(done.getText().toString()));
        // The row shows the saved reading with the degree sign appended; the blood row, with
        // nothing saved, stays unfinished.
        assertEquals("36.8℃", ((TextView) row.findViewById(R.id.tv_value1)).getText().toString());
        assertEquals("未完成", ((TextView) sheet.findViewById(R.id.hcv_blood).findViewById(R.id.btn_finish)).getText().toString());

        // the sleep row opens the sleep trend, which takes the checkid on to the sleep page
        sheet.findViewById(R.id.hcv_sleep).findViewById(R.id.btn_finish).performClick();
        // The sleep row's button starts SleepMapActivity and passes the check id under "checkid",
        // just as the temperature row does.
        Intent sleep = shadowOf(sheet).getNextStartedActivity();
        assertEquals(SleepMapActivity.class.getName(), sleep.getComponent().getClassName());
        assertEquals(checkId, sleep.getStringExtra("checkid"));
    }
}

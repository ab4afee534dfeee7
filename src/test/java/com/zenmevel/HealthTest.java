package com.zenmevel;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerel.sdk.BongBand;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.app.MyApplication;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.widget.statisticalchart.LineChartNewView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void takeBandsAway() {
        BongBand.clear();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void healthTabSyncsTheBandAndShowsTodayAndTheWeek() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AccountTest.login("13500130001");
        bindBandServer();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_health);
        waitUntil(() -> main.findViewById(R.id.refresh_view) != null);
        View refreshing = ((ViewGroup) main.findViewById(R.id.refresh_view)).getChildAt(0);
        waitUntil(() -> refreshing.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_connect_no).getVisibility());
        assertEquals(app.getString(R.string.connect_no2_2), text(main, R.id.tv_connect_no_content));
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the screens that the home opened itself
        }
        click(main, R.id.ll_connect_no);
        ShadowActivity.IntentForResult pairing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConnectArmbandActivity.class.getName(), pairing.intent.getComponent().getClassName());
        assertEquals("from_health", pairing.intent.getStringExtra("from"));

        // paired as the pairing screen does it: the band is bound, then the service connects it
        long now = System.currentTimeMillis();
        BongBand band = BongBand.add("AA:BB:CC:13:00:01", "bong4");
        band.addHeart(DateUtil.getTodayZero() + 1000, 70, false);
        band.addHeart(now, 80, false);
        band.addSum(now, 450, 8000, 3f);
        band.addSum(now - 2 * DateUtil.dayLength, 420, 6000, 3f);
        SPUtil.put(app, "band_mac", band.mac);
        SPUtil.put(app, "band_name", band.name);
        MyApplication.getApplication().bandServer.startBond();
        waitUntil(band::isConnected);
        shadowOf(main).receiveResult(pairing.intent, Activity.RESULT_OK, null);

        waitUntil(() -> "8000".equals(text(main, R.id.tv_step)));
        assertEquals("75", text(main, R.id.tv_heart));
        assertEquals("108000", text(main, R.id.tv_top_heart));
        assertEquals("7.50", text(main, R.id.tv_sleep));
        assertEquals(View.GONE, main.findViewById(R.id.ll_connect_no).getVisibility());
        Field week = LineChartNewView.class.getDeclaredField("text");
        week.setAccessible(true);
        assertArrayEquals(new float[]{0, 0, 0, 0, 7f, 0, 7.5f}, (float[]) week.get(main.findViewById(R.id.lcv_sleep)), 0.001f);
    }
}

/*
 * Drives the wristband screens and the BandServer service under Robolectric. Devices are made to
 * appear through BongWristband and SleepCare15, and uploads are read back from server(). Each test
 * begins with bluetoothOnAndAllowed, and many then bind the service and connect a band through
 * connectBoundBand. They work the screens with clicks and typing and advance the main looper so
 * that posted work runs. Preferences written through SPUtil carry band identity and monitoring
 * settings into the service. Results are checked through preferences, the heart table, broadcast
 * states, chart tables read by reflection and the server's stored heart rates.
 */
package com.zenmevel;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerel.sdk.BongBand;
import com.google.gson.JsonObject;

import cn.dalrerel.sdk.model.SportType;
import com.zenmevel.activity.BandInfoActivity;
import com.zenmevel.activity.BluetoothListActivity;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.DayMapActivity;
import com.zenmevel.activity.HeartHomeActivity;
import com.zenmevel.activity.HeartHomeHandActivity;
import com.zenmevel.activity.HeartMapActivity;
import com.zenmevel.activity.SleepMapActivity;
import com.zenmevel.activity.SleepMonitorActivity;
import com.zenmevel.activity.SportHandActivity;
import com.zenmevel.activity.SportMapActivity;
import com.zenmevel.activity.SportTableActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.Table;
import com.zenmevel.service.BandServer;
import com.zenmevel.stub.devices.BongWristband;
import com.zenmevel.stub.devices.SleepCare15;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.SPUtil;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wristband: pairing, the band service, band settings, heart check, sport and sleep. */
@RunWith(RobolectricTestRunner.class)
public class BandTest extends AppTestSupport {

    /**
     * The same value is saved as band_mac and used as the address at which BongWristband.appear
     * shows the band.
     */
    private static final String MAC = "C8:0F:10:00:00:01";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bluetoothOnAndAllowed() {
        BongBand.clear();
        // the band service that the host bound before this runs is not the one that the Bong SDK reports to
        freshLocalBroadcasts();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Runs whatever the adapter change posted to the main looper before the test goes on.
        advance(0);
        // Granted up front so that the screens and the service do not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The band screens' voices and the service's keep-alive track are placeholders of any length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The host's part: the band service gets the start intent that the screen sent. */
    private void deliverServiceStart() {
        // Flushes posted work first so that the start the screen asked for has been recorded.
        advance(0);
        Intent started;
        // Skips other started services until it reaches BandServer. If the queue runs out first,
        // getNextStartedService gives null and the loop throws, so the screen must have started
        // BandServer.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BandServer.class.getName()));
        // Robolectric only records a startService call, so the start intent is handed to the
        // service held by MyApplication directly, with flags 0 and startId 1.
        MyApplication.getApplication().bandServer.onStartCommand(started, 0, 1);
        advance(0);
    }

    /** Waits for a message dialog (not the progress one) and presses its OK. */
    private static void clickDialogOk() {
        // Right after a click the latest dialog may be missing or be the progress one, so this
        // waits, idling the looper, until a dialog with an OK button is the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        advance(0);
    }

    /** The band service as the screens reach it: bound like the splash screen binds it. */
    private BandServer bandService() {
        // The host setup registered BandServer's binder for this component, so this connection
        // receives that binder and stores its service in MyApplication.
        app.bindService(new Intent(app, BandServer.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MyApplication.getApplication().bandServer = ((BandServer.MyBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so bandServer is set only after
        // this advance.
        advance(0);
        return MyApplication.getApplication().bandServer;
    }

    /** A bound Bong band within reach and the band service connected to it. */
    private BongBand connectBoundBand() {
        // The band is visible as bong4 at MAC before the service looks for it. A battery of 76 is
        // what the settings screen later shows as 76%.
        BongBand band = BongWristband.appear(MAC, "bong4");
        band.battery = 76;
        // The same two preferences that pairing saves (see the pairing test), written here so that
        // startBond works as it does for a band that is already paired.
        SPUtil.put(app, "band_name", "bong4");
        SPUtil.put(app, "band_mac", MAC);
        bandService().startBond();
        // Lets the connection and its state broadcasts run before the caller checks them.
        advance(0);
        return band;
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means an active Wi-Fi network, and disconnected means none at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow's network broadcasts nothing by itself, so CONNECTIVITY_ACTION is
        // sent by hand and the app's receivers react during advance(0).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
    }

    private static List<String> uploaded(String memberId) {
        List<String> list = new ArrayList<>();
        for (JsonObject o : server().heartRates(memberId)) {
            // Each record becomes rate/type: for example, a reading of 120 stored with type 0
            // becomes "120/0".
            list.add(o.get("heartRate").getAsInt() + "/" + o.get("type").getAsInt());
        }
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows that a chart screen's table shows, each as its cells joined by "|". */
    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        // Reads the chart view's private dataList. It is null before the screen has loaded data,
        // and that case counts as no rows.
        ArrayList<Table> tables = ReflectionHelpers.getField(activity.findViewById(R.id.table), "dataList");
        for (Table table : tables == null ? new ArrayList<Table>() : tables) {
            rows.add(String.join("|", table.getTxts()));
        }
        return rows;
    }

    /** A chart screen brought up as the host shows it: its first window focus loads the month. */
    private static <T extends Activity> T showChart(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void bandSettingsShowTheBandShakeItSaveMonitoringAndRemoveIt() {
        BongBand band = connectBoundBand();
        BandInfoActivity info = start(BandInfoActivity.class);
        assertEquals("bong4", text(info, R.id.tv_band_name));
        assertEquals("76%", text(info, R.id.tv_band_battery));
        click(info, R.id.tv_shake);
        // The shake button writes exactly one command to the band.
        assertEquals(1, band.writes.size());

        ((SwitchCompat) info.findViewById(R.id.switch_dynamic_monitoring)).setChecked(true);
        advance(0);
        assertEquals(true, SPUtil.get(app, "band_dynamic_monitoring", false));
        // Turning dynamic monitoring on is stored in preferences and also sets the band's sport
        // type to Quiet.
        assertEquals(SportType.Quiet, band.sportType);
        click(info, R.id.tv_time_monitor);
        // Picks the dialog's view with id 2. The stored type and the label both show that choice.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        assertEquals(2, SPUtil.get(app, "band_time_monitoring_type", 0));
        assertEquals("每2个小时", text(info, R.id.tv_time_monitor));

        click(info, R.id.btn_remove_band);
        clickDialogOk();
        // Removal disconnects the band, clears band_mac, turns dynamic monitoring off and replaces
        // the settings screen with the pairing screen.
        assertFalse(band.isConnected());
        assertEquals("", SPUtil.get(app, "band_mac", ""));
        assertEquals(false, SPUtil.get(app, "band_dynamic_monitoring", false));
        next(info, ConnectArmbandActivity.class);
        assertTrue(info.isFinishing());
    }

    @Test
    public void heartCheckAndHandEntrySaveRatesThatTheTrendAndDayDetailList() {
        // Logs in first so that the readings are saved for a user whose charts list them.
        AccountTest.login("13900139103");
        BongBand band = connectBoundBand();
        HeartHomeActivity check = start(HeartHomeActivity.class);
        click(check, R.id.btn_heart);
        advance(0);
        // A reading ends the check once ten of its thirty seconds have passed.
        waitUntil(() -> text(check, R.id.btn_heart).equals("测量中，请等待19秒"));
        // The label shows 19 seconds left of 30, so 11 seconds have passed, and this reading ends
        // the check.
        band.heart(75);
        advance(0);
        assertEquals("75", text(check, R.id.tv_heart_value));
        click(check, R.id.btn_next);
        // The type dialog: picking tv_sport and confirming sends the reading, and the result
        // dialog's OK closes the screen.
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.tv_sport).performClick();
        type.findViewById(R.id.btn_ok).performClick();
        clickDialogOk();
        assertTrue(check.isFinishing());

        HeartHomeHandActivity hand = start(HeartHomeHandActivity.class);
        // Submitting with no rate entered is refused with a toast and leaves the screen open.
        click(hand, R.id.btn_submit);
        assertEquals("请正确填写心率", lastToast());
        type(hand, R.id.et_heart, "62");
        click(hand, R.id.btn_submit);
        clickDialogOk();
        assertTrue(hand.isFinishing());

        HeartMapActivity trend = showChart(HeartMapActivity.class, new Intent(app, HeartMapActivity.class));
        waitUntil(() -> rows(trend).size() == 2);
        String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
        // Both entries are from today. The band reading typed as sport sits in the fourth column
        // and the hand entry in the third, with dashes on the empty side.
        assertEquals(Arrays.asList("1|" + today + "|--|75", "2|" + today + "|62|--"), rows(trend));
        // A row click goes through the table's private listener. Row 1 opens the day detail, which
        // also lists two readings.
        ChartTableNewView.OnClickTabListener row = ReflectionHelpers.getField(trend.findViewById(R.id.table), "clickTabListener");
        row.clickItem(1);
        Intent dayIntent = shadowOf(trend).getNextStartedActivity();
        DayMapActivity day = showChart(DayMapActivity.class, dayIntent);
        waitUntil(() -> rows(day).size() == 2);
    }

    @Test
    public void adlAssessmentOfAHundredOpensTheSportSessionWhichTheTrendLists() {
        AccountTest.login("13900139104");
        BongBand band = connectBoundBand();
        SportTableActivity adl = start(SportTableActivity.class);
        // The ten ADL items. The second child of each item's layout holds its options.
        int[] items = {R.id.rl01, R.id.rl02, R.id.rl03, R.id.rl04, R.id.rl05, R.id.rl06, R.id.rl07, R.id.rl08, R.id.rl09, R.id.rl10};
        for (int i = 0; i < items.length; i++) {
            // Before the last choice, submit is refused with a toast; for example, after nine of
            // ten items it still reports the assessment incomplete.
            if (i > 0) {
                click(adl, R.id.btn_submit);
                assertEquals("还未选择完全", lastToast());
            }
            // The first option of each item is its full score.
            ((ViewGroup) ((ViewGroup) adl.findViewById(items[i])).getChildAt(1)).getChildAt(0).performClick();
        }
        click(adl, R.id.btn_submit);
        clickDialogOk();
        // Ten full-score items make 100, stored on the current user before the sport session
        // opens.
        assertEquals(100, GlobalInfo.getCurrentUser().getSport_score());
        SportHandActivity sport = next(adl, SportHandActivity.class);

        click(sport, R.id.btn_start);
        advance(0);
        // Two readings of 100 and 110 during the session; their average, (100 + 110) / 2 = 105,
        // fills the heart field once the session stops.
        band.heart(100);
        band.heart(110);
        advance(0);
        sport.time = 61;   // the session's clock, a minute and a second later
        click(sport, R.id.btn_start);
        Dialog rpe = ShadowDialog.getLatestDialog();
        rpe.findViewById(R.id.tv_56).performClick();
        rpe.findViewById(R.id.btn_ok).performClick();
        assertEquals("105", text(sport, R.id.et_heart));
        click(sport, R.id.btn_submit);
        clickDialogOk();
        assertTrue(sport.isFinishing());

        SportMapActivity trend = showChart(SportMapActivity.class, new Intent(app, SportMapActivity.class));
        waitUntil(() -> rows(trend).size() == 1);
        String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
        // A single row for today from the one session submitted above.
        assertEquals("1|" + today + "|1|中运动量|6", rows(trend).get(0));
    }

    @Test
    public void sleepTrendSyncsTheBandUploadsItsDaysAndOpensTheSleepPage() throws IOException {
        AccountTest.login("13900139105");
        String id = GlobalInfo.getMainUser().getId();
        BongBand band = connectBoundBand();
        // One day's summary from the band and one heart record a minute old. The 450 shows as 7.5
        // in the row and on the page (450 / 60 = 7.5 hours).
        band.addSum(System.currentTimeMillis(), 450, 8000, 4.2f);
        band.addHeart(System.currentTimeMillis() - 60000, 66, false);

        SleepMapActivity trend = showChart(SleepMapActivity.class, new Intent(app, SleepMapActivity.class));
        waitUntil(() -> rows(trend).size() == 1);
        String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
        assertEquals("1|" + today + "|7.5|4", rows(trend).get(0));

        click(trend, R.id.btn_sleep_table);
        String url = shadowOf(trend).getNextStartedActivity().getStringExtra("data_url");
        // The sleep page URL carries the main user's id. The page itself is fetched from the
        // server to check today's row.
        assertEquals(RequestUrl.SLEEP_URL + "&memberid=" + id, url);
        // The \A delimiter reads the whole page as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains(today + "</td><td>7.5小时</td><td>优秀"));
        }
    }

    /** The states that the band service broadcasts from now on, in order. */
    private List<String> bandStates() {
        // Only broadcasts sent after registration are caught, and entries appear as the main
        // looper delivers them, so call this before connecting.
        List<String> states = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("state"));
            }
        }, new IntentFilter("com.zenmevel.BongService"));
        return states;
    }

    @Test
    public void bandServiceConnectsMeasuresQueuesOfflineAndUploadsAsTheSettingsSay() {
        List<String> states = bandStates();
        // Abnormal-only monitoring, timing type 1 and no network: the timed reading has to stay in
        // the local heart table.
        SPUtil.put(app, "switch_abnormal_monitoring", true);
        SPUtil.put(app, "band_time_monitoring_type", 1);
        network(false);

        BongBand band = connectBoundBand();
        // Exactly these two states in this order, so a repeated CONNECTING or BOUND fails here.
        assertEquals(Arrays.asList("CONNECTING", "BOUND"), states);
        assertTrue(band.autoMeasureHeart);
        assertEquals("76%", SPUtil.get(app, "band_battery", ""));

        // The service's first check finds no timed reading yet and measures one; it is kept until sent.
        waitUntil(() -> band.sportType != null);
        // 72 is the timed reading. With the network down it stays queued, and queryAllHeartNo
        // counts it.
        band.heart(72);
        advance(0);
        assertEquals(1, HeartDBManager.queryAllHeartNo().size());

        // The network comes back with nobody logged in. After login, a second connectivity
        // broadcast lets the queued reading go out under this user's id.
        network(true);
        AccountTest.login("13900139101");
        String id = GlobalInfo.getMainUser().getId();
        network(true);
        // The queued reading arrives as 72/3, and the local queue is then empty.
        waitUntil(() -> uploaded(id).contains("72/3") && HeartDBManager.queryAllHeartNo().isEmpty());

        // Keep-alive: the service's repeating alarm starts it again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the next scheduled alarm by hand. The loop below drains every started-service
        // intent and requires only that BandServer is among them.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        advance(0);
        List<String> started = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(BandServer.class.getName()));
    }

    @Test
    public void abnormalOnlyMonitoringDropsNormalReadings() {
        SPUtil.put(app, "switch_abnormal_monitoring", true);
        BongBand band = connectBoundBand();
        AccountTest.login("13900139102");
        String id = GlobalInfo.getMainUser().getId();
        // Dynamic monitoring is off here; a set sport type shows that the service has begun
        // measuring.
        waitUntil(() -> band.sportType != null);
        band.heart(90);
        band.heart(120);
        waitUntil(() -> uploaded(id).contains("120/0"));
        // Waiting for 120 alone would not prove the filter; this also shows that the normal 90 was
        // never uploaded.
        assertEquals(Arrays.asList("120/0"), uploaded(id));
    }

    @Test
    public void pairingListsTheBandConnectsConfirmsSavesItAndReturns() {
        // With from_band, the pairing screen returns a result to its caller. Without it, as at the
        // end of this test, skipping goes home.
        Intent intent = new Intent(app, ConnectArmbandActivity.class).putExtra("from", "from_band");
        ConnectArmbandActivity connect = Robolectric.buildActivity(ConnectArmbandActivity.class, intent).setup().get();
        click(connect, R.id.btn_connect);
        // The device list is opened for a result. It is built from that intent, and its result
        // intent is fed back by hand.
        Intent pick = shadowOf(connect).getNextStartedActivityForResult().intent;
        BluetoothListActivity list = Robolectric.buildActivity(BluetoothListActivity.class, pick).setup().get();
        BongBand bongBand = BongWristband.appear(MAC, "bong4");
        ListView devices = list.findViewById(R.id.lv_device);
        // populateItems lays out the list so that performItemClick(0) has a row to click.
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(connect).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // The screen starts BandServer for the chosen device. Delivering that start connects the
        // band and begins one bind.
        deliverServiceStart();
        assertTrue(bongBand.isConnected());
        assertEquals(1, bongBand.bindStarts);
        // The bind counts as successful, and the band is saved, only after the confirmation
        // dialog's OK.
        clickDialogOk();
        assertEquals("bong4", SPUtil.get(app, "band_name", ""));
        assertEquals(MAC, SPUtil.get(app, "band_mac", ""));
        assertEquals(1, bongBand.bindSuccesses);
        // 2200 ms lets the screen's delayed finish run, which returns RESULT_OK to its caller.
        advance(2200);
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());

        // Reached with no screen to return to, skipping goes home.
        ConnectArmbandActivity first = start(ConnectArmbandActivity.class);
        click(first, R.id.tv_skip);
        assertEquals(WebviewNewActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepMonitorFindsItsDeviceByClassicDiscoveryDrawsItsFramesAndEndsTheMeasurement() throws IOException {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        SleepCare15 monitor = new SleepCare15("00:1A:7D:DA:71:15");
        SleepMonitorActivity screen = start(SleepMonitorActivity.class);
        assertEquals("开始测量（约50秒）", text(screen, R.id.btn_start));
        click(screen, R.id.btn_start);
        // The monitor appears only after start is pressed, so the screen's discovery finds it.
        monitor.appear();
        advance(0);
        // The first command the screen must write once connected, compared with everything the
        // monitor has received so far.
        byte[] start = {(byte) 0xFF, (byte) 0xAA, 0x13, 0, 0x02, 0, (byte) 0xFF, 0, 0, 0, 0, 0, 0x01, 0, 0x07, 0, 0, 0, 0};
        waitUntil(() -> text(screen, R.id.btn_start).startsWith("测量中，请等待"));
        assertArrayEquals(start, monitor.commands());

        // These three samples are drawn into the data list of heartView01.
        monitor.send(0, 40, 80, 20);
        List<Float> ecg = ReflectionHelpers.getField(screen.findViewById(R.id.heartView01), "data");
        waitUntil(() -> ecg.size() == 3);

        ReflectionHelpers.setField(screen, "time", 1);   // the countdown's last second
        waitUntil(() -> screen.findViewById(R.id.btn_submit).isEnabled());
        // Ending the countdown shows the wearing warning and enables submit.
        assertEquals("测量异常，请正确佩戴操作", lastToast());
        click(screen, R.id.btn_submit);
        // The stop command is the start command changed at indices 10 and 14, and it must be the
        // second 19-byte command, bytes 19 to 37.
        byte[] stop = start.clone();
        stop[10] = 0x03;
        stop[14] = (byte) 0xFF;
        assertArrayEquals(stop, Arrays.copyOfRange(monitor.commands(), 19, 38));
    }

    @Test
    public void heartCheckWithoutAReadingKeepsNextOffAndSendsTheRestingTypeThatTheDialogShows() {
        AccountTest.login("13900139106");
        BongBand band = connectBoundBand();
        HeartHomeActivity check = start(HeartHomeActivity.class);
        // measure runs one whole countdown. A reading of 75 enables next.
        measure(check, band, 75);
        assertTrue(check.findViewById(R.id.btn_next).isEnabled());
        // A second measurement in which the band reads nothing has no result to send.
        measure(check, band, 0);
        assertFalse(check.findViewById(R.id.btn_next).isEnabled());

        measure(check, band, 80);
        click(check, R.id.btn_next);
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.tv_sport).performClick();
        // Cancelling after picking tv_sport drops that pick. Confirming the reopened dialog puts
        // 80 in the third column, while the sport-typed 75 in the earlier test went to the fourth.
        type.cancel();
        click(check, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        clickDialogOk();
        HeartMapActivity trend = showChart(HeartMapActivity.class, new Intent(app, HeartMapActivity.class));
        waitUntil(() -> rows(trend).size() == 1);
        String today = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
        assertEquals("1|" + today + "|80|--", rows(trend).get(0));
    }

    /** One heart check: the band reads the given rate (none for 0) and the countdown runs out. */
    private static void measure(HeartHomeActivity check, BongBand band, int rate) {
        click(check, R.id.btn_heart);
        // Each new countdown shows 29 seconds after the click, so this wait confirms the
        // measurement has begun before the rate arrives.
        waitUntil(() -> text(check, R.id.btn_heart).equals("测量中，请等待29秒"));
        if (rate > 0) {
            band.heart(rate);
        }
        ReflectionHelpers.setField(check, "time", 1);   // the countdown's last second
        // btn_heart turns enabled again once the countdown has ended.
        waitUntil(() -> check.findViewById(R.id.btn_heart).isEnabled());
    }

    @Test
    public void sleepMonitorDrawsBothFramesOfAChunkThatHoldsTwo() throws IOException {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        SleepCare15 monitor = new SleepCare15("00:1A:7D:DA:71:16");
        SleepMonitorActivity screen = start(SleepMonitorActivity.class);
        click(screen, R.id.btn_start);
        monitor.appear();
        advance(0);
        waitUntil(() -> text(screen, R.id.btn_start).startsWith("测量中，请等待"));

        // Two ECG frames of three samples each (FF AA, total length 26, ...), arriving as one read.
        byte[] frame = {(byte) 0xFF, (byte) 0xAA, 26, 0, 0x03, 0, 0, 0, 0x01, 0, 0, 0, 3, 0, 1, 0, 0, 0, 3, 0, 1, 0, 0, 40, 80, 20};
        // Two copies of the frame back to back, written in one go so that the screen reads both at
        // once and must draw six samples, three per frame.
        byte[] chunk = Arrays.copyOf(frame, 2 * frame.length);
        System.arraycopy(frame, 0, chunk, frame.length, frame.length);
        // Feeds the RFCOMM socket for this address, which the screen opened while connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:16")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getInputStreamFeeder().write(chunk);
        List<Float> ecg = ReflectionHelpers.getField(screen.findViewById(R.id.heartView01), "data");
        waitUntil(() -> ecg.size() == 6);
    }

    @Test
    public void aReadingWhileATimedOneWaitsUploadsAsItselfAndLeavesTheTimedOneWaiting() {
        SPUtil.put(app, "switch_abnormal_monitoring", true);
        SPUtil.put(app, "band_time_monitoring_type", 1);
        // Abnormal-only with timed monitoring and nobody logged in yet.
        BongBand band = connectBoundBand();
        // The service's first check measures a timed reading; a later check sends it.
        waitUntil(() -> band.sportType != null);
        band.heart(72);
        advance(0);
        AccountTest.login("13900139111");
        String id = GlobalInfo.getMainUser().getId();
        band.heart(120);
        // 120 uploads as type 0 by itself while the timed 72 stays in the queue, counted as one
        // below.
        waitUntil(() -> !uploaded(id).isEmpty());
        assertEquals(Arrays.asList("120/0"), uploaded(id));
        assertEquals(1, HeartDBManager.queryAllHeartNo().size());
    }

    @Test
    public void aBandRemovedAndBoundAgainReportsEachStateOnce() {
        List<String> states = bandStates();
        connectBoundBand();
        // Removing the band, then clearing the list, keeps the first connection's states out of
        // the count.
        MyApplication.getApplication().bandServer.removeBand();
        advance(0);
        states.clear();

        SPUtil.put(app, "band_name", "bong4");
        SPUtil.put(app, "band_mac", MAC);
        MyApplication.getApplication().bandServer.startBond();
        advance(0);
        // The second bind reports CONNECTING and BOUND once each, in that order.
        assertEquals(Arrays.asList("CONNECTING", "BOUND"), states);
    }
}

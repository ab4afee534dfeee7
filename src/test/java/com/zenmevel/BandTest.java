package com.zenmevel;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.dalrerel.sdk.BongBand;
import com.google.gson.JsonObject;
import com.zenmevel.activity.BluetoothListActivity;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.bd.HeartDBManager;
import com.zenmevel.service.BandServer;
import com.zenmevel.stub.devices.BongWristband;
import com.zenmevel.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wristband: pairing, the band service, band settings, heart check, sport and sleep. */
@RunWith(RobolectricTestRunner.class)
public class BandTest extends AppTestSupport {

    private static final String MAC = "C8:0F:10:00:00:01";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bluetoothOnAndAllowed() throws ReflectiveOperationException {
        BongBand.clear();
        // A fresh process per test: the support library keeps the first application that it saw in its
        // LocalBroadcastManager, through which the Bong SDK reports to the band service.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        advance(0);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The band screens' voices and the service's keep-alive track are placeholders of any length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The host's part: the band service gets the start intent that the screen sent. */
    private void deliverServiceStart() {
        advance(0);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BandServer.class.getName()));
        MyApplication.getApplication().bandServer.onStartCommand(started, 0, 1);
        advance(0);
    }

    private static void clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        advance(0);
    }

    /** The band service as the screens reach it: bound like the splash screen binds it. */
    private BandServer bandService() {
        app.bindService(new Intent(app, BandServer.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MyApplication.getApplication().bandServer = ((BandServer.MyBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        advance(0);
        return MyApplication.getApplication().bandServer;
    }

    /** A bound Bong band within reach and the band service connected to it. */
    private BongBand connectBoundBand() {
        BongBand band = BongWristband.appear(MAC, "bong4");
        band.battery = 76;
        SPUtil.put(app, "band_name", "bong4");
        SPUtil.put(app, "band_mac", MAC);
        bandService().startBond();
        advance(0);
        return band;
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
    }

    private static List<String> uploaded(String memberId) {
        List<String> list = new ArrayList<>();
        for (JsonObject o : server().heartRates(memberId)) {
            list.add(o.get("heartRate").getAsInt() + "/" + o.get("type").getAsInt());
        }
        return list;
    }

    @Test
    public void bandServiceConnectsMeasuresQueuesOfflineAndUploadsAsTheSettingsSay() {
        List<String> states = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("state"));
            }
        }, new IntentFilter("com.zenmevel.BongService"));
        SPUtil.put(app, "switch_abnormal_monitoring", true);
        SPUtil.put(app, "band_time_monitoring_type", 1);
        network(false);

        BongBand band = connectBoundBand();
        assertEquals(Arrays.asList("CONNECTING", "BOUND"), states);
        assertTrue(band.autoMeasureHeart);
        assertEquals("76%", SPUtil.get(app, "band_battery", ""));

        // The service's first check finds no timed reading yet and measures one; it is kept until sent.
        waitUntil(() -> band.sportType != null);
        band.heart(72);
        advance(0);
        assertEquals(1, HeartDBManager.queryAllHeartNo().size());

        network(true);
        AccountTest.login("13900139101");
        String id = GlobalInfo.getMainUser().getId();
        network(true);
        waitUntil(() -> uploaded(id).contains("72/3") && HeartDBManager.queryAllHeartNo().isEmpty());
    }

    @Test
    public void abnormalOnlyMonitoringDropsNormalReadings() {
        SPUtil.put(app, "switch_abnormal_monitoring", true);
        BongBand band = connectBoundBand();
        AccountTest.login("13900139102");
        String id = GlobalInfo.getMainUser().getId();
        waitUntil(() -> band.sportType != null);
        band.heart(90);
        band.heart(120);
        waitUntil(() -> uploaded(id).contains("120/0"));
        assertEquals(Arrays.asList("120/0"), uploaded(id));
    }

    @Test
    public void pairingListsTheBandConnectsConfirmsSavesItAndReturns() {
        Intent intent = new Intent(app, ConnectArmbandActivity.class).putExtra("from", "from_band");
        ConnectArmbandActivity connect = Robolectric.buildActivity(ConnectArmbandActivity.class, intent).setup().get();
        click(connect, R.id.btn_connect);
        Intent pick = shadowOf(connect).getNextStartedActivityForResult().intent;
        BluetoothListActivity list = Robolectric.buildActivity(BluetoothListActivity.class, pick).setup().get();
        BongBand bongBand = BongWristband.appear(MAC, "bong4");
        ListView devices = list.findViewById(R.id.lv_device);
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(connect).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        deliverServiceStart();
        assertTrue(bongBand.isConnected());
        assertEquals(1, bongBand.bindStarts);
        clickDialogOk();
        assertEquals("bong4", SPUtil.get(app, "band_name", ""));
        assertEquals(MAC, SPUtil.get(app, "band_mac", ""));
        assertEquals(1, bongBand.bindSuccesses);
        advance(2200);
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
    }
}

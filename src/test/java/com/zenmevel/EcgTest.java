/*
 * Drives the ECG feature end to end under Robolectric. The record list is filled from
 * EcgDBManager, and the capture screen is opened from the list's title button with request code
 * 101. A simulated EcgRecorder streams a synthetic trace over Bluetooth, and the capture's result
 * intent is fed back into the list. Each test runs after currentUser installs user 30001, the id
 * the records are filed under. The app's reader threads run in real time, so runUntil moves the
 * main looper forward in 20 ms steps while sleeping. The last two tests call the muscle filters
 * and the frame parser directly.
 */
package com.zenmevel;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevel.activity.DigestMainActivity;
import com.zenmevel.activity.EcgListActivity;
import com.zenmevel.activity.ImageEcgActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.EcgDBManager;
import com.zenmevel.model.EcgLock;
import com.zenmevel.model.User;
import com.zenmevel.stub.devices.EcgRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import tools.ECGFilter;
import tools.ReceiveDataFromDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 12-lead ECG: the record list and a capture from the recorder, started as the "My" tab starts the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EcgTest extends AppTestSupport {

    /**
     * Runs before each test so that GlobalInfo holds a current user. The list shows only records
     * stored under this id, and captureRefusesAnEmptyUserName blanks this user's name to make the
     * capture screen refuse.
     */
    @Before
    public void currentUser() {
        User user = new User();
        user.setId("30001");
        user.setName("张三");
        user.setGender(1);
        user.setBirthday(631152000000L);
        user.setTelephone("13900139000");
        GlobalInfo.initCurrentUser(user);
    }

    /** A lead II-like trace: a narrow R wave of 1.5 mV at the given rate, 500 samples a second. */
    private static short[][] trace(int bpm, int seconds) {
        // Eight channels of 500 samples per second each, so trace(75, 30) gives 8 rows of 15000
        // samples.
        short[][] channels = new short[8][500 * seconds];
        // Samples per beat: 500 samples/s × 60 s = 30000 samples a minute, so 75 bpm gives a beat
        // every 400 samples (0.8 s) and 60 bpm every 500.
        int period = 30000 / bpm;
        for (int i = 0; i < channels[0].length; i++) {
            // t is the offset from the peak, which sits a third of the way into each beat; with a
            // 400-sample period the peak falls on sample 133 of every beat (400 / 3 rounded down).
            int t = i % period - period / 3;
            // A Gaussian spike of 480 at t = 0 minus a dip of 60 centred 8 samples later; at the
            // peak r is 480 − 60·e^(−8), just under 480.
            double r = 480 * Math.exp(-t * t / 18.0) - 60 * Math.exp(-(t - 8) * (t - 8) / 8.0);
            for (int c = 0; c < 8; c++) {
                // Channel 0 gets half the amplitude (about 240 at the peak) and the other seven
                // the full value; the short cast drops the fraction.
                channels[c][i] = (short) (r * (c == 0 ? 0.5 : 1));
            }
        }
        return channels;
    }

    /** A finger drags the list from one height to another and lets go; the list reloads a second later. */
    private static void pull(EcgListActivity list, int fromY, int toY) {
        // The drag runs at x = 100 on the refresh container; as the tests use it, 800 → 100 loads
        // the next page and 100 → 800 reloads the list.
        drag(list.findViewById(R.id.refresh_view), 100, fromY, toY);
        // One second of looper time lets the delayed reload post its rows.
        advance(1000);
    }

    /**
     * Checks that the title button started the capture for a result with request code 101, the
     * code the tests later pass back to onActivityResult, then drives that very intent through
     * setup to a resumed, visible activity.
     */
    private ActivityController<DigestMainActivity> openCapture(EcgListActivity list) {
        list.findViewById(R.id.title_ll_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        return Robolectric.buildActivity(DigestMainActivity.class, started.intent).setup();
    }

    @Test
    public void listShowsTheUsersRecordsInPagesAndOpensTheReport() {
        // Six records for user 30001, their times one millisecond apart so each is distinct.
        for (int i = 0; i < 6; i++) {
            EcgDBManager.add(new EcgLock(1500000000000L + i, "/sdcard/doctor/" + i + ".png", "30001"));
        }
        // A record of another user with the same time as the first one; it must never be counted
        // below.
        EcgDBManager.add(new EcgLock(1500000000000L, "/sdcard/doctor/other.png", "39999"));
        EcgListActivity list = Robolectric.buildActivity(EcgListActivity.class).setup().windowFocusChanged(true).get();
        advance(1000);
        ListView rows = list.findViewById(R.id.content_view);
        // The first load shows 5 of the user's 6 records.
        assertEquals(5, rows.getAdapter().getCount());
        // Dragging up from y 800 to 100 loads the next page, adding the sixth record and still
        // leaving out the record of user 39999.
        pull(list, 800, 100);
        assertEquals(6, rows.getAdapter().getCount());

        // Row 4, the fifth, must open the fifth record added (4.png), so here the rows keep the
        // order in which the records were stored.
        shadowOf(rows).performItemClick(4);
        Intent report = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageEcgActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("/sdcard/doctor/4.png", report.getStringExtra("url"));
    }

    @Test
    public void captureFromTheRecorderMakesTheReportAndStoresIt() throws Exception {
        // Both Bluetooth runtime permissions are granted before the capture screen looks for the
        // recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // With this record stored first, the refresh at the end must show 2 rows: this one and the
        // new capture.
        EcgDBManager.add(new EcgLock(1500000000000L, "/sdcard/doctor/first.png", "30001"));  // an earlier capture
        EcgListActivity list = start(EcgListActivity.class);
        ActivityController<DigestMainActivity> controller = openCapture(list);
        DigestMainActivity capture = controller.get();
        // The recorder advertises this name and address and streams a 30-second trace at 75 bpm.
        EcgRecorder recorder = new EcgRecorder(RuntimeEnvironment.getApplication(), "CC1612-0042",
                "00:11:22:33:44:55", trace(75, 30));
        recorder.start();
        // Confirms the dialog the capture screen opens with; only after that does it pick up the
        // recorder.
        ShadowDialog.getLatestDialog().findViewById(R.id.wr_btn_commit).performClick();
        TextView status = capture.findViewById(R.id.bluetoothStatus);
        // The reader threads run outside the looper, so the status texts are polled until they
        // read connected (已连接) and then full battery (满电量).
        runUntil(() -> "已连接".equals(status.getText().toString()));
        runUntil(() -> "满电量".equals(((TextView) capture.findViewById(R.id.powerStatus)).getText().toString()));

        // Kept so that the wait below can tell the dialog shown when the capture ends from the one
        // already on screen.
        Dialog noticeDialog = ShadowDialog.getLatestDialog();
        // Starts taking the trace; the wait ends when a new dialog is showing, the one whose
        // commit button finishes the capture.
        capture.findViewById(R.id.digestPicture).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != noticeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        // The recorder stops before the dialog is confirmed, so no more data arrives while the
        // report is built.
        recorder.switchOff();
        done.findViewById(R.id.wr_btn_commit).performClick();
        // 300 ms of looper time lets the screen set its result and finish.
        advance(300);
        assertTrue(capture.isFinishing());
        controller.destroy();
        Intent result = shadowOf(capture).getResultIntent();
        // The result carries notify code 11501 and the mean heart rate; the trace beats every 400
        // samples, which is 75 bpm, and up to 2 either way is accepted.
        assertEquals(11501, result.getIntExtra("notify_msg", 0));
        int heartRate = result.getIntExtra("average_heart_rate", 0);
        assertTrue("average heart rate " + heartRate, Math.abs(heartRate - 75) <= 2);

        // Hands the capture's result to the list with request and result code 101; the list then
        // opens the new report.
        list.onActivityResult(101, 101, result);
        ImageEcgActivity report = next(list, ImageEcgActivity.class);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) report.findViewById(R.id.iv_ecg)).getDrawable();
        // The report image is drawn wider than it is tall.
        assertTrue(image.getBitmap().getWidth() > image.getBitmap().getHeight());
        // Dragging down from 100 to 800 reloads the list, which now holds the earlier record and
        // the new one.
        pull(list, 100, 800);
        assertEquals(2, ((ListView) list.findViewById(R.id.content_view)).getAdapter().getCount());
    }

    @Test
    public void aSecondCaptureInTheSameSessionMakesItsOwnReport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<DigestMainActivity> controller = openCapture(start(EcgListActivity.class));
        DigestMainActivity capture = controller.get();
        // A 60-second trace at 60 bpm, one beat every 500 samples.
        EcgRecorder recorder = new EcgRecorder(RuntimeEnvironment.getApplication(), "CC1612-0042",
                "00:11:22:33:44:55", trace(60, 60));
        recorder.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.wr_btn_commit).performClick();
        runUntil(() -> "满电量".equals(((TextView) capture.findViewById(R.id.powerStatus)).getText().toString()));
        Dialog noticeDialog = ShadowDialog.getLatestDialog();
        capture.findViewById(R.id.digestPicture).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != noticeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();

        // Cancel on the finish dialog keeps the session open, so the next click starts a second
        // capture on the same screen.
        done.findViewById(R.id.wr_btn_cancel).performClick();  // 继续采集
        capture.findViewById(R.id.digestPicture).performClick();
        // The same dialog object shows again when the second capture ends, so its isShowing is
        // what the wait polls.
        runUntil(done::isShowing);
        recorder.switchOff();
        done.findViewById(R.id.wr_btn_commit).performClick();
        advance(300);
        controller.destroy();
        Intent result = shadowOf(capture).getResultIntent();
        int heartRate = result.getIntExtra("average_heart_rate", 0);
        assertTrue("average heart rate " + heartRate, Math.abs(heartRate - 60) <= 2);
        // The second capture's result names a report file that exists on disk.
        assertTrue(new File(result.getStringExtra("initial_ecg_url")).exists());
    }

    @Test
    public void leavingBeforeTheRecorderTellsItsVersionClosesTheLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<DigestMainActivity> controller = openCapture(start(EcgListActivity.class));
        // Confirms the opening dialog with no recorder running, so no data and no version reply
        // ever arrive.
        ShadowDialog.getLatestDialog().findViewById(R.id.wr_btn_commit).performClick();
        // Instead of a recorder, a plain device with the same address and name is announced as
        // found and then as connected.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("CC1612-0042");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        advance(0);
        // Taken between the two broadcasts, after discovery has made the app open its socket, so
        // the check after destroy reads that same socket.
        BluetoothSocket link = ReceiveDataFromDevice.mBTSocket.getUnderlyingSocket();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        advance(0);
        // The screen is destroyed before any version reply, and the link it opened must be closed
        // by then.
        controller.destroy();
        assertFalse(link.isConnected());
    }

    @Test
    public void aNewReportShowsInTheListAtOnce() {
        EcgListActivity list = start(EcgListActivity.class);
        // A result with only the report path makes the list show a row at once, with no pull and
        // no looper time.
        list.onActivityResult(101, 101, new Intent().putExtra("initial_ecg_url", "/sdcard/doctor/1.png"));
        assertEquals(1, ((ListView) list.findViewById(R.id.content_view)).getAdapter().getCount());
    }

    /** Lets the recorder and the app's reader threads run in real time, the main looper's clock with them. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 40 seconds of wall-clock time; past that the loop fails the test.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            // Each round moves the main looper 20 ms and sleeps 20 ms, so posted UI updates and
            // the background threads advance at about the same pace.
            advance(20);
            Thread.sleep(20);
        }
    }

    @Test
    public void captureRefusesAnEmptyUserName() {
        // Blanks the name of the user set in currentUser.
        GlobalInfo.getCurrentUser().setName("");
        DigestMainActivity capture = openCapture(start(EcgListActivity.class)).get();
        // Half a second of looper time lets the screen check the user and finish.
        advance(500);
        assertTrue(capture.isFinishing());
        assertEquals(101, shadowOf(capture).getResultCode());
        assertEquals(11201, shadowOf(capture).getResultIntent().getIntExtra("notify_msg", 0));
    }

    @Test
    public void aSteadyTraceKeepsItsLevelThroughBothMuscleFilters() {
        // 8 channels × 100 samples of the constant 320, with one array for each filter.
        short[] through25 = new short[8 * 100];
        short[] through35 = new short[8 * 100];
        Arrays.fill(through25, (short) 320);
        Arrays.fill(through35, (short) 320);
        // A fresh ECGFilter for each call; 100 and 8 match the array's samples and channels.
        new ECGFilter().Filter25Hz(through25, 100, 8);
        new ECGFilter().Filter35Hz(through35, 100, 8);
        // A flat input must come out as exactly 320 everywhere from the first sample on, so
        // neither filter may shift a steady level or ramp up to it.
        for (int i = 0; i < through25.length; i++) {
            assertEquals(320, through25[i]);
            assertEquals(320, through35[i]);
        }
    }

    @Test
    public void everyFrameThatTheRecorderSkipsIsAskedForAgain() throws Exception {
        // Built without a link; the output stream field is replaced by reflection with a byte
        // buffer that collects what the receiver sends back.
        ReceiveDataFromDevice receiver = new ReceiveDataFromDevice(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream asked = new ByteArrayOutputStream();
        ReflectionHelpers.setField(receiver, "mBTOutputStream", asked);
        // Room for three 266-byte frames; only the first two are filled and the third stays zero.
        byte[] frames = new byte[266 * 3];
        for (int k = 0; k < 2; k++) {
            // Both frames get the same fixed bytes at offsets 0, 1 and 265, and a frame number at
            // offset 2: 5 in the first frame and 8 in the second.
            frames[k * 266] = (byte) 0xAA;
            frames[k * 266 + 1] = 0x58;
            frames[k * 266 + 2] = (byte) (k == 0 ? 5 : 8);  // 6 and 7 are lost
            frames[k * 266 + 265] = (byte) 0xCB;
        }
        // The parser is called at the start of each frame, with the whole buffer's length as the
        // end.
        for (int from = 0; from < 266 * 2; from += 266) {
            ReflectionHelpers.callInstanceMethod(receiver, "checkAndConstructObject2",
                    ReflectionHelpers.ClassParameter.from(byte[].class, frames),
                    ReflectionHelpers.ClassParameter.from(int.class, from),
                    ReflectionHelpers.ClassParameter.from(int.class, frames.length));
        }
        // Gives the receiver half a second to write its requests before the buffer is read.
        Thread.sleep(500);
        byte[] requests = asked.toByteArray();
        // The jump from 5 to 8 yields 12 bytes, read as two 6-byte requests whose bytes at offsets
        // 2 and 8 name the lost frames 6 and 7 (6 + 7 = 13) in either order.
        assertEquals(12, requests.length);
        assertEquals(6 + 7, requests[2] + requests[8]);
    }
}

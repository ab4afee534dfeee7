/*
 * Robolectric tests that drive the login, real-name ID, gender and first-profile screens through
 * their views against ReplacementServer, then check what the server stored, the global main user
 * and the saved preferences. Helpers chain the screens: login types a phone number and the SMS
 * code the server issued, firstProfile continues through the ID screen, and pickBirthdayAndSave
 * confirms the date picker and saves. pickAvatar plays the host's part by answering the album and
 * crop requests that the screen starts. Each test uses a different phone number.
 */
package com.zenmevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.zenmevel.activity.ConnectArmbandActivity;
import com.zenmevel.activity.GenderActivity;
import com.zenmevel.activity.IDCardActivity;
import com.zenmevel.activity.LoginActivity;
import com.zenmevel.activity.UserFirstSettingActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.model.User;
import com.zenmevel.stub.server.ReplacementServer;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.zenmevel.AppTestSupport.click;
import static com.zenmevel.AppTestSupport.lastToast;
import static com.zenmevel.AppTestSupport.next;
import static com.zenmevel.AppTestSupport.server;
import static com.zenmevel.AppTestSupport.start;
import static com.zenmevel.AppTestSupport.type;
import static com.zenmevel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login, the real-name check and the first profile, each through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /**
     * ID number the ID screen accepts; the real-name test expects the server to store sex and
     * birthday derived from it.
     */
    private static final String VALID_ID = "11010519491231002X";

    /** Logs in through the login screen and returns the screen that it routes to. */
    static Activity login(String phone) {
        ReplacementServer server = server();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_telephone, phone);
        click(login, R.id.tv_verificationCode);
        // The server issues the SMS code, so the helper waits until one exists for this phone
        // before typing it.
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.et_shortMessageCode, server.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.bt_login);
        // Waits until the login screen finishes after submitting.
        waitUntil(login::isFinishing);
        // Callers pass the finished login screen to next to get the screen it started.
        return login;
    }

    /** Avatar: the album, then the crop app writes its result where the app asked, as the host would. */
    static void pickAvatar(Activity screen) throws Exception {
        click(screen, R.id.iv_photo);
        // Clicks the dialog view with id 0; the assertion below confirms that it opened an
        // ACTION_PICK request.
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        ShadowActivity host = shadowOf(screen);
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with a media URI, as the album would.
        host.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        // The crop request names its output file in EXTRA_OUTPUT; since the crop result comes back
        // with no data, a real 100 by 100 JPEG is written to that path.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
        // The parent directories may not exist yet in the test file system.
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void smsLoginStoresTheMainUserAndAsksForTheIdCard() {
        Activity login = login("13800138001");
        User user = GlobalInfo.getMainUser();
        // The main user's id must match the account the server created for this phone.
        assertEquals(server().userByPhone("13800138001").get("id").getAsString(), user.getId());
        assertEquals(1, user.getMain());
        // The current user id is also saved in shared preferences under current_id.
        assertEquals(user.getId(), SPUtil.get(login, "current_id", ""));
        // The push agent's aliases of the app's alias type must include the user id.
        assertTrue(PushAgent.getInstance(login).getAliases("zenmevel").contains(user.getId()));
        // A new user is routed to the ID card screen.
        next(login, IDCardActivity.class);
    }

    @Test
    public void loginRefusesAnInvalidPhoneAndAWrongCode() {
        LoginActivity login = start(LoginActivity.class);
        // Login starts disabled before any input.
        assertFalse(login.findViewById(R.id.bt_login).isEnabled());
        // A ten-digit number is refused with a toast when the code is requested.
        type(login, R.id.et_telephone, "1380013800");
        click(login, R.id.tv_verificationCode);
        assertEquals(login.getString(R.string.login_telephone_error), lastToast());

        type(login, R.id.et_telephone, "13800138002");
        click(login, R.id.tv_verificationCode);
        waitUntil(() -> server().lastSmsCode("13800138002") != null);
        // Types a code that always differs from the issued one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(login, R.id.et_shortMessageCode, "000000".equals(server().lastSmsCode("13800138002")) ? "111111" : "000000");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.bt_login);
        // After the wrong code, the user stays on the login screen and the main user has no id.
        waitUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(login.isFinishing());
        assertNull(GlobalInfo.getMainUser().getId());
    }

    @Test
    public void realNameCheckSendsAValidIdAndStoresIt() {
        IDCardActivity idCard = next(login("13800138003"), IDCardActivity.class);
        // An ID differing from VALID_ID only in its last character is refused with a toast and the
        // screen stays open.
        type(idCard, R.id.et_idcard, "110105194912310021");
        type(idCard, R.id.et_name, "张三");
        click(idCard, R.id.btn_submit);
        assertEquals(idCard.getString(R.string.idcard_error), lastToast());
        assertFalse(idCard.isFinishing());

        type(idCard, R.id.et_idcard, VALID_ID);
        click(idCard, R.id.btn_submit);
        // The screen finishes only after the valid ID has been submitted.
        waitUntil(idCard::isFinishing);
        assertEquals(VALID_ID, GlobalInfo.getMainUser().getIdcard());
        assertEquals("张三", GlobalInfo.getMainUser().getName());
        JsonObject checked = server().userByPhone("13800138003");
        assertEquals(VALID_ID, checked.get("idcard").getAsString());
        // The server stores sex 0 and a birthday for this ID, and the local gender follows as 0.
        assertEquals("0", checked.get("sex").getAsString());
        // The birthday is stored as a long, so it is compared after formatting.
        assertEquals("1949-12-31", DateUtil.longToString(checked.get("birthday").getAsLong(), "yyyy-MM-dd"));
        assertEquals(0, GlobalInfo.getMainUser().getGender());
        next(idCard, UserFirstSettingActivity.class);
    }

    /** Logs in a new user and passes the real-name check with the given ID; returns the first profile. */
    private static UserFirstSettingActivity firstProfile(String phone, String idNumber) {
        IDCardActivity idCard = next(login(phone), IDCardActivity.class);
        type(idCard, R.id.et_idcard, idNumber);
        type(idCard, R.id.et_name, "李四");
        click(idCard, R.id.btn_submit);
        waitUntil(idCard::isFinishing);
        return next(idCard, UserFirstSettingActivity.class);
    }

    /** Picks the birthday that the date picker offers and saves the profile; returns what the server saved. */
    private static JsonObject pickBirthdayAndSave(UserFirstSettingActivity profile, String phone) {
        // Next is expected to be disabled before a birthday is picked.
        assertFalse(profile.findViewById(R.id.btn_next).isEnabled());
        click(profile, R.id.tv_birthday);
        // Confirms the picker's default date instead of choosing one, so the later checks compare
        // against whatever text is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_tv_ok).performClick();
        String shown = ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString();
        click(profile, R.id.btn_next);
        waitUntil(profile::isFinishing);
        JsonObject saved = server().userByPhone(phone);
        // The birthday must agree between the server, the main user and the displayed text.
        assertEquals(saved.get("birthday").getAsLong(), GlobalInfo.getMainUser().getBirthday());
        assertEquals(shown, DateUtil.longToString(GlobalInfo.getMainUser().getBirthday(), "yyyy年MM月dd日"));
        return saved;
    }

    @Test
    public void womanWhoSkipsTheGenderScreenIsSavedFemaleWithHerAvatarAndBirthdayThenSkipsTheBandToHome() throws Exception {
        UserFirstSettingActivity profile = firstProfile("13800138004", VALID_ID);

        pickAvatar(profile);
        // Waits for the upload success log line before going on.
        waitUntil(() -> ShadowLog.getLogsForTag(LogUtil.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("http-->imgUrls-->successtrue")));

        // height: the ruler dragged ten ticks (0.1 cm each) to the left, slowly, from a woman's default
        View ruler = profile.findViewById(R.id.scale_height);
        // Must equal the ruler's spacing of 8 dp per 0.1.
        float tick = 8 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down at x 200, a move ten ticks left one second later, and the release at the same
        // point; with no movement before the release, velocity stays below the fling threshold, so
        // the ruler snaps instead of flinging.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200 - 10 * tick, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200 - 10 * tick, 10, 0));
        // Ten ticks add 1.0 cm, so this also checks a woman's default height of 160.0.
        assertEquals("161.0cm", ((TextView) profile.findViewById(R.id.tv_height)).getText().toString());

        JsonObject saved = pickBirthdayAndSave(profile, "13800138004");
        assertEquals("161.0", saved.get("height").getAsString());
        // Weight is never touched, so this is the default weight the profile saves.
        assertEquals("43.0", saved.get("weight").getAsString());
        assertEquals("0", saved.get("sex").getAsString());
        assertEquals(0, GlobalInfo.getMainUser().getGender());
        // The uploaded photo must exist on the server and be set as the main user's photo.
        assertNotNull(server().file(saved.get("photo").getAsString()));
        assertEquals(saved.get("photo").getAsString(), GlobalInfo.getMainUser().getPhoto());

        ConnectArmbandActivity band = next(profile, ConnectArmbandActivity.class);
        // Skipping the band connection leads to the home web view.
        click(band, R.id.tv_skip);
        next(band, WebviewNewActivity.class);
    }

    @Test
    public void manWhoPicksWomanOnTheGenderScreenIsSavedAsPicked() {
        UserFirstSettingActivity profile = firstProfile("13800138005", "110105194912310011");
        // The real-name step stores this ID as sex 1.
        assertEquals("1", server().userByPhone("13800138005").get("sex").getAsString());
        // Going back from the first profile opens the gender screen.
        click(profile, R.id.iv_back);
        GenderActivity gender = next(profile, GenderActivity.class);
        click(gender, R.id.btn_woman);
        click(gender, R.id.btn_next);
        // Choosing woman and continuing reopens the first profile, and saving it replaces the
        // earlier sex 1 with 0.
        JsonObject saved = pickBirthdayAndSave(next(gender, UserFirstSettingActivity.class), "13800138005");
        assertEquals("0", saved.get("sex").getAsString());
        assertEquals(0, GlobalInfo.getMainUser().getGender());
    }
}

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
import com.zenmevel.activity.IDCardActivity;
import com.zenmevel.activity.LoginActivity;
import com.zenmevel.activity.UserFirstSettingActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.model.User;
import com.zenmevel.stub.server.ReplacementServer;
import com.zenmevel.util.DateUtil;
import com.zenmevel.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
    private static final String VALID_ID = "11010519491231002X";

    /** Logs in through the login screen and returns the screen that it routes to. */
    static Activity login(String phone) {
        ReplacementServer server = server();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_telephone, phone);
        click(login, R.id.tv_verificationCode);
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.et_shortMessageCode, server.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.bt_login);
        waitUntil(login::isFinishing);
        return login;
    }

    /** Avatar: the album, then the crop app writes its result where the app asked, as the host would. */
    static void pickAvatar(Activity screen) throws Exception {
        click(screen, R.id.iv_photo);
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        ShadowActivity host = shadowOf(screen);
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        host.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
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
        assertEquals(server().userByPhone("13800138001").get("id").getAsString(), user.getId());
        assertEquals(1, user.getMain());
        assertEquals(user.getId(), SPUtil.get(login, "current_id", ""));
        assertTrue(PushAgent.getInstance(login).getAliases("zenmevel").contains(user.getId()));
        next(login, IDCardActivity.class);
    }

    @Test
    public void loginRefusesAnInvalidPhoneAndAWrongCode() {
        LoginActivity login = start(LoginActivity.class);
        assertFalse(login.findViewById(R.id.bt_login).isEnabled());
        type(login, R.id.et_telephone, "1380013800");
        click(login, R.id.tv_verificationCode);
        assertEquals(login.getString(R.string.login_telephone_error), lastToast());

        type(login, R.id.et_telephone, "13800138002");
        click(login, R.id.tv_verificationCode);
        waitUntil(() -> server().lastSmsCode("13800138002") != null);
        type(login, R.id.et_shortMessageCode, "000000".equals(server().lastSmsCode("13800138002")) ? "111111" : "000000");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.bt_login);
        waitUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(login.isFinishing());
        assertNull(GlobalInfo.getMainUser().getId());
    }

    @Test
    public void realNameCheckSendsAValidIdAndStoresIt() {
        IDCardActivity idCard = next(login("13800138003"), IDCardActivity.class);
        type(idCard, R.id.et_idcard, "110105194912310021");
        type(idCard, R.id.et_name, "张三");
        click(idCard, R.id.btn_submit);
        assertEquals(idCard.getString(R.string.idcard_error), lastToast());
        assertFalse(idCard.isFinishing());

        type(idCard, R.id.et_idcard, VALID_ID);
        click(idCard, R.id.btn_submit);
        waitUntil(idCard::isFinishing);
        assertEquals(VALID_ID, GlobalInfo.getMainUser().getIdcard());
        assertEquals("张三", GlobalInfo.getMainUser().getName());
        assertEquals(VALID_ID, server().userByPhone("13800138003").get("idcard").getAsString());
        next(idCard, UserFirstSettingActivity.class);
    }

    @Test
    public void firstProfileUploadsTheAvatarAndSavesTheProfileThenSkipsTheBandToHome() throws Exception {
        IDCardActivity idCard = next(login("13800138004"), IDCardActivity.class);
        type(idCard, R.id.et_idcard, VALID_ID);
        type(idCard, R.id.et_name, "李四");
        click(idCard, R.id.btn_submit);
        waitUntil(idCard::isFinishing);
        UserFirstSettingActivity profile = next(idCard, UserFirstSettingActivity.class);

        pickAvatar(profile);
        String id = GlobalInfo.getMainUser().getId();

        // height: the ruler dragged ten ticks (0.1 cm each) to the left, slowly
        View ruler = profile.findViewById(R.id.scale_height);
        float tick = 8 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200 - 10 * tick, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200 - 10 * tick, 10, 0));
        assertEquals("174.0cm", ((TextView) profile.findViewById(R.id.tv_height)).getText().toString());

        // birthday from the picker
        click(profile, R.id.tv_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.date_picker_tv_ok).performClick();
        String shown = ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString();

        java.lang.reflect.Field photoUrl = UserFirstSettingActivity.class.getDeclaredField("photoUrl");
        photoUrl.setAccessible(true);
        waitUntil(() -> {
            try {
                return photoUrl.get(profile) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        click(profile, R.id.btn_next);
        waitUntil(profile::isFinishing);
        JsonObject saved = server().userByPhone("13800138004");
        assertEquals("174.0", saved.get("height").getAsString());
        assertEquals("68.0", saved.get("weight").getAsString());
        assertEquals("1", saved.get("sex").getAsString());
        assertTrue(saved.has("photo"));
        assertNotNull(server().file(saved.get("photo").getAsString()));
        User local = GlobalInfo.getMainUser();
        assertEquals(id, local.getId());
        assertEquals("174.0", local.getHeight());
        assertEquals(saved.get("photo").getAsString(), local.getPhoto());
        assertEquals(saved.get("birthday").getAsLong(), local.getBirthday());
        assertEquals(shown, DateUtil.longToString(local.getBirthday(), "yyyy年MM月dd日"));

        ConnectArmbandActivity band = next(profile, ConnectArmbandActivity.class);
        click(band, R.id.tv_skip);
        next(band, WebviewNewActivity.class);
    }
}

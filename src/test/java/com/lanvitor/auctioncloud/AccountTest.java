/*
 * Drives the password-reset, settings, cache, update and logout screens against the shared
 * StandInBackend from AccountEndpoints. setUp resets the backend to one user with a token and
 * writes that user's token, id and phone into preferences, so each test starts signed in as user
 * 42. Clicks and typed text drive the activities, and await polls backend or view state because
 * replies arrive off the main thread. The user map is the very object in the backend's user list,
 * so the tests read the server's changes straight from it. AppTest.next supplies the intent each
 * screen starts.
 */
package com.lanvitor.auctioncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanvitor.auctioncloud.AppTest.next;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.await;
import static support.Waits.awaitAnswered;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.prome.Resources2;
import com.lanvitor.auctioncloud.ui.MainActivity;
import com.lanvitor.auctioncloud.ui.SettingActivity;
import com.lanvitor.auctioncloud.ui.user.EditActivity;
import com.lanvitor.auctioncloud.ui.user.ForgotPasswordActivity;
import com.lanvitor.auctioncloud.ui.user.LoginActivity;
import com.lanvitor.auctioncloud.ui.user.ModifyPasswordActivity;
import com.lanvitor.cloud.yuntongpai.R;
import com.lanvitor.sysmsglib.network.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.AccountEndpoints;
import backend.MsgCenterEndpoints;
import backend.PromeEndpoints;
import backend.StandInBackend;
import cn.jpush.android.api.JPushInterface;

/** Forgot password and the settings screen, in AppTest's sandbox (the SDK clients keep the first host). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.App.class, instrumentedPackages = "com.lanvitor.auctioncloud.sandbox")
public class AccountTest {
    /**
     * Used both as the user's phone and as the key under which the backend stores the verification
     * code.
     */
    private static final String PHONE = "13800000000";
    private StandInBackend backend;
    /**
     * Added to the backend's user list itself, so the backend's edits to it show up here.
     */
    private Map<String, Object> user = new HashMap<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = AccountEndpoints.shared();
        // Drops any code an earlier test left behind; otherwise the first await in the reset test
        // could pass before any request is made.
        backend.store.remove(AccountEndpoints.codeKey(PHONE));
        AccountEndpoints.users(backend).clear();
        user.put("id", 42);
        user.put("phone", PHONE);
        user.put("password", "secret1");
        user.put("name", "云通车行");
        user.put("token", "tok-1");
        AccountEndpoints.users(backend).add(user);
        // Matches the backend user's token, id and phone.
        SharedPreferencesUtils.setParam(app, "USER_TOKEN", "tok-1");
        SharedPreferencesUtils.setParam(app, "USER_IDENT", 42L);
        SharedPreferencesUtils.setParam(app, "USER_PHONE", PHONE);
    }

    /**
     * The idle runs UI work posted by the click; network replies still need await.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; nothing is submitted.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordSendsACodeChecksItSetsTheNewPasswordAndLoginLogsInWithIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot);
        // Checked by resolving through the package manager, which works whether or not the intent
        // names its class.
        Intent reset = next(login);
        assertEquals(ForgotPasswordActivity.class.getName(),
                app.getPackageManager().resolveActivity(reset, 0).activityInfo.name);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, reset).setup().get();
        type(forgot, R.id.et_phone, PHONE);
        click(forgot, R.id.tv_submit_phone); // a voice call
        await(() -> backend.store.containsKey(AccountEndpoints.codeKey(PHONE)));
        // Removed so the next await waits for the SMS request's code rather than seeing the voice
        // call's.
        backend.store.remove(AccountEndpoints.codeKey(PHONE));
        // Moves the looper clock one second past the 60-second countdown that the register test
        // reads, after which the SMS button must be enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(forgot.findViewById(R.id.tv_sms_validate).isEnabled());
        click(forgot, R.id.tv_sms_validate); // or an SMS once the countdown is over
        await(() -> backend.store.containsKey(AccountEndpoints.codeKey(PHONE)));
        type(forgot, R.id.et_validate, (String) backend.store.get(AccountEndpoints.codeKey(PHONE)));
        click(forgot, R.id.tv_submit_validate);
        // The check answer arrives asynchronously, so the test waits for the name and password
        // step to show.
        await(() -> forgot.findViewById(R.id.ll_step_input_name).getVisibility() == View.VISIBLE);
        type(forgot, R.id.et_password, "newpw");
        click(forgot, R.id.tv_submit);
        await(forgot::isFinishing);
        // The backend wrote the new password into the shared user map.
        assertEquals("newpw", user.get("password"));

        // Hands the reset screen's result code and data to LoginActivity with request code 9;
        // login must then fill in the phone and go on to MainActivity.
        shadowOf(login).callOnActivityResult(9, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void settingsShowTheVersionSaveAnEditedNameAndChangeThePasswordOnlyWhenBothNewOnesMatch() throws Exception {
        // Stored so EditActivity opens with the current name in its field.
        SharedPreferencesUtils.setParam(app, "USER_NAME", "云通车行");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.1.0", ((TextView) setting.findViewById(R.id.tv_current_version)).getText().toString());
        click(setting, R.id.rl_modify_personal_info);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next(setting)).setup().get();
        EditText input = edit.findViewById(R.id.et_input);
        assertEquals("云通车行", input.getText().toString());
        input.setText("新车行");
        // The editor action submits the edit; there is no button click.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(edit::isFinishing);
        assertEquals("新车行", user.get("name"));

        click(setting, R.id.rl_modify_password);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, next(setting)).setup().get();
        // The new and confirm fields differ, so the screen must refuse with a local toast before
        // sending anything.
        type(modify, R.id.et_old_password, "wrong");
        type(modify, R.id.et_new_password, "pw3");
        type(modify, R.id.et_confirm_password, "pw4");
        click(modify, R.id.tv_submit);
        assertEquals(modify.getString(R.string.password_different), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_confirm_password, "pw3");
        click(modify, R.id.tv_submit);
        // Captured right after the valid submit, so this is the loading dialog that must be
        // dismissed once the error comes back.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The wrong old password has to surface the backend's message as a toast.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the loading dialog is dismissed after an error", !loading.isShowing());
        type(modify, R.id.et_old_password, "secret1");
        click(modify, R.id.tv_submit);
        await(modify::isFinishing);
        assertEquals("pw3", user.get("password"));
    }

    @Test
    public void clearCacheEmptiesTheCachesAndCheckUpdateAsksTheUpgradeServer() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cached = new File(setting.getCacheDir(), "img/a.jpg");
        File external = new File(setting.getExternalCacheDir(), "b.jpg");
        // Creates one file in a nested folder of the cache dir and one in the external cache dir;
        // the assert makes sure this setup worked.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile() && external.createNewFile());
        click(setting, R.id.rl_delete_cache);
        // The nested folder has to go as well, not just its file.
        assertTrue(!cached.getParentFile().exists() && !external.exists());

        String appCode = setting.getString(R.string.CHENIU_APPKEY);
        // Publishes 2.2.0, newer than the 2.1.0 shown, with a 16-byte package body.
        PromeEndpoints.publish(backend, appCode, "2.2.0", "PASSIVE", "小改动", new byte[16]);
        try {
            click(setting, R.id.rl_check_update);
            // The update is found only when a dialog with the upgrade-now button appears.
            await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(Resources2.IdRes.prome_upgrade_now) != null);
        } finally {
            // Removed in finally so later tests on the shared backend never see a pending release,
            // even if the wait fails.
            backend.store.remove("prome.release." + appCode);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logOutTellsTheServerUnregistersPushClearsTheLoginAndShowsLogin() throws Exception {
        // the app registers the device as it starts: that request is answered before the registrations are set
        awaitAnswered(RetrofitClient.class, "okHttpClient");
        // The store's live list is cleared, so the single entry added below is all that logout may
        // remove.
        List<Map<String, Object>> registrations = (List<Map<String, Object>>) backend.store.get(MsgCenterEndpoints.REGISTRATIONS);
        registrations.clear();
        Map<String, Object> registration = new HashMap<>();
        registration.put("regId", JPushInterface.getRegistrationID(app)); // the receiver stores it on start
        // The id is stored as text, "42".
        registration.put("userId", "42");
        registrations.add(registration);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.ll_log_out);
        // The login screen and the cleared login state come at once; the server-side effects
        // follow later, hence the await.
        assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
        assertTrue(!CloudApplication.isLoggedIn());
        await(() -> !user.containsKey("token") && registrations.isEmpty());
    }
}

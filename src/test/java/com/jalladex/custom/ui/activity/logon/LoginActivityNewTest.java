/*
 * Drives LoginActivityNew under Robolectric against the server from TestSupport.server(), typing
 * into its fields and clicking its buttons as a user would. A finished login shows up as a
 * "USER_LOG_IN" broadcast, which the receiver from setUp adds to actions. awaitLogin waits until
 * that list reaches a running total and the activity is finishing. The tests cover registration by
 * SMS code followed by a password login, a wrong password that brings up a captcha, and the checks
 * on an empty or short phone number before any request goes out.
 */
package com.jalladex.custom.ui.activity.logon;

import static com.jalladex.custom.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import broadcast.BroadcastManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    /**
     * Action names in order of arrival. JUnit makes a fresh instance for each test, so the list
     * starts empty and the counts given to awaitLogin are running totals within one test.
     */
    private final List<String> actions = new ArrayList<String>();
    private BroadcastReceiver receiver;
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The listener keeps only the action name and drops the code and extras.
        receiver = AppContext.getInstance().getBroadcastManager().createReceiver(new BroadcastManager.BroadcastListener() {
            @Override
            public void onEventReceived(String action, int code, Bundle extras) {
                actions.add(action);
            }
        });
        // Only "USER_LOG_IN" passes the filter, so the size of actions counts completed logins.
        AppContext.getInstance().getBroadcastManager().register(receiver, new IntentFilter("USER_LOG_IN"));
    }

    @After
    public void tearDown() {
        // The receiver was registered on the manager held by the AppContext singleton, so it is
        // removed here rather than left collecting broadcasts in later tests.
        AppContext.getInstance().getBroadcastManager().unregister(receiver);
    }

    /**
     * A null type still puts the "TYPE" key in the extras, with a null value. setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private LoginActivityNew start(String type) {
        Intent intent = new Intent().putExtra("TYPE", type);
        return Robolectric.buildActivity(LoginActivityNew.class, intent).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so toasts and view changes are in place
        // when the next line checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitLogin(final LoginActivityNew activity, int count) throws InterruptedException {
        final int want = count;
        // A login counts as done only when the broadcast total reaches count and the activity is
        // finishing as well. 8000 is the limit handed to idleUntil.
        idleUntil(() -> actions.size() >= want && activity.isFinishing(), 8000);
    }

    @Test
    public void registerThenPasswordLoginStoresTheUser() throws Exception {
        String phone = "13811112222";
        UserData earlier = new UserData();   // saved by an earlier login: not the one asked for
        earlier.id = "10001";
        // Stored before the activity starts, so the checks after registration show that the
        // current user is the new phone's and not this one.
        AppContext.getInstance().prefs.setUserData(earlier);
        LoginActivityNew activity = start(null);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.tv_register);
        type(root, R.id.et_mobile, phone);
        // the register form's white texts stand on a dark page
        TestSupport.assertReadable((TextView) root.findViewById(R.id.et_mobile));
        TestSupport.assertReadable((TextView) root.findViewById(R.id.tv_agree));
        click(root, R.id.tv_getcode);
        final TextView getCode = (TextView) root.findViewById(R.id.tv_getcode);
        // This text appears only after the code request has succeeded and the countdown has begun.
        // The button stays disabled while the countdown runs.
        idleUntil(() -> getCode.getText().toString().equals("60秒后重新获取"), 5000);
        assertFalse(getCode.isEnabled());
        // Read back from the server, because no SMS reaches the test.
        String sms = server.lastSmsCode(phone);
        assertEquals(6, sms.length());
        type(root, R.id.et_pwd_code, sms);
        type(root, R.id.et_pwd_new, "abc123");
        ((CheckBox) root.findViewById(R.id.cb_agreement)).setChecked(true);
        click(root, R.id.tv_confirm);
        awaitLogin(activity, 1);
        // Kept to show that the later password login opens a different session.
        String registeredSession = AppContext.getInstance().prefs.getSessionId();
        assertTrue(registeredSession.startsWith("sid-"));
        assertEquals(phone, AppContext.getInstance().appState.userData.mobile);

        // password login of the new user: the phone is prefilled from the last login
        activity = start(null);
        root = activity.getWindow().getDecorView();
        assertEquals(phone, ((EditText) root.findViewById(R.id.et_mobile)).getText().toString());
        type(root, R.id.et_pwd, "abc123");
        click(root, R.id.btn_login);
        awaitLogin(activity, 2);
        assertEquals(phone, AppContext.getInstance().prefs.getUserData().mobile);
        // For the phone 13811112222 the expected nickname ends in its last four digits, 2222.
        assertEquals("用户2222", AppContext.getInstance().appState.userData.nickname);
        String session = AppContext.getInstance().appState.getSessionId();
        assertTrue(session.startsWith("sid-") && !session.equals(registeredSession));
    }

    @Test
    public void wrongPasswordShowsMessageAndCaptchaThenNeedsIt() throws Exception {
        String phone = "13800000000";
        // Type "11" decides what opens after the login; the coupon check at the end depends on it.
        LoginActivityNew activity = start("11");
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_mobile, phone);
        type(root, R.id.et_pwd, "wrong1");
        click(root, R.id.btn_login);
        final View captcha = root.findViewById(R.id.layout_captcha);
        final ImageView image = (ImageView) root.findViewById(R.id.img_code_login);
        // The captcha row is shown and its image loaded only after the failed login's answer has
        // come back.
        idleUntil(() -> captcha.getVisibility() == View.VISIBLE && image.getDrawable() != null, 8000);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // the right password alone is refused by the app until the captcha is typed
        type(root, R.id.et_pwd, "123456");
        click(root, R.id.btn_login);
        // The app refuses before sending anything, so the toast is checked right after the click's
        // idle, with no wait for the server.
        assertEquals(activity.getString(R.string.code_not_empty), ShadowToast.getTextOfLatestToast());
        // The captcha the server expects for this phone, read back from it.
        type(root, R.id.et_code_login, server.captchaCode(phone));
        click(root, R.id.btn_login);
        awaitLogin(activity, 1);
        // The stored user is the server's account for 13800000000, with id "10001".
        assertEquals("10001", AppContext.getInstance().prefs.getUserData().id);

        // TYPE 11 with a bound card opens the coupons
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyOrShortPhoneShowsToastAndSendsNothing() throws Exception {
        // Started with no Intent extras, so there is no TYPE at all.
        ActivityController<LoginActivityNew> controller = Robolectric.buildActivity(LoginActivityNew.class).setup();
        LoginActivityNew activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // the white texts (forgotten password, SMS code) stand on the theme colour, not the light page
        TestSupport.assertReadable((TextView) root.findViewById(R.id.tv_forget_pwd));
        TestSupport.assertReadable((TextView) root.findViewById(R.id.et_pwd_code));
        // The login form is shown first, and its empty phone field is refused before any request.
        click(root, R.id.tv_getcode);
        assertEquals(activity.getString(R.string.mobile_not_empty), ShadowToast.getTextOfLatestToast());

        click(root, R.id.tv_register);
        // Seven digits give mobile_error, not the mobile_not_empty given for the empty field.
        type(root, R.id.et_mobile, "1381111");
        click(root, R.id.tv_getcode);
        assertEquals(activity.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
        // no request went out: no loading dialog, the button still enabled
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(root.findViewById(R.id.tv_getcode).isEnabled());

        // the system rebuilds the login and register forms on a configuration change
        controller.recreate();
        // The new instance made by recreate() still has the register link.
        assertNotNull(controller.get().findViewById(R.id.tv_register));
    }
}

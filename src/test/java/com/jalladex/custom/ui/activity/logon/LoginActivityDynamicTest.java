/*
 * Robolectric tests for the login that swaps steps as fragments tagged "phone", "imageCode" and
 * "code". The test server's answer to the phone number picks the path: straight to the SMS code,
 * through an image captcha first, or an error dialog for a blocked number. One resend countdown
 * runs across the steps and shows on whichever step is on screen. mode returns to 0 on the phone
 * step.
 */
package com.jalladex.custom.ui.activity.logon;

import static com.jalladex.custom.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityDynamicTest {

    private ActivityController<LoginActivityDynamic> controller;
    private LoginActivityDynamic activity;

    /** The view of the step shown under the tag, once that step is on screen. */
    private View step(final String tag) throws InterruptedException {
        idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() && f.getView() != null && f.getView().getParent() != null;
        }, 8000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Builds a fresh activity, then fills and sends the phone number on the phone step.
     */
    private View sendPhone(String phone) throws InterruptedException {
        controller = Robolectric.buildActivity(LoginActivityDynamic.class).setup();
        activity = controller.get();
        View phoneStep = step("phone");
        ((EditText) phoneStep.findViewById(R.id.et_phone)).setText(phone);
        phoneStep.findViewById(R.id.tv_phone_send_code).performClick();
        return phoneStep;
    }

    @Test
    public void phoneThenCodeLogsIn() throws Exception {
        ApiServer server = TestSupport.server();
        sendPhone("13812345678");
        View codeStep = step("code");
        final TextView time = (TextView) codeStep.findViewById(R.id.tv_code_time);
        // Waits for the countdown to start before the code is read.
        idleUntil(() -> time.getText().toString().endsWith("秒后重新获取"), 3000);
        assertEquals("短信验证码已发送至：138****678", ((TextView) codeStep.findViewById(R.id.tv_code_info)).getText().toString());
        String code = server.lastSmsCode("13812345678");
        assertEquals(4, code.length());
        ((EditText) codeStep.findViewById(R.id.et_code)).setText(code);
        idleUntil(() -> activity.isFinishing(), 8000);
        // A successful login stores the user both in the preferences and in appState.
        assertEquals("13812345678", AppContext.getInstance().prefs.getUserData().mobile);
        assertEquals("13812345678", AppContext.getInstance().appState.userData.mobile);
        assertTrue(AppContext.getInstance().prefs.getSessionId().startsWith("sid-"));
    }

    @Test
    public void captchaPhoneGoesThroughImageCodeWithCountdownAndBack() throws Exception {
        ApiServer server = TestSupport.server();
        String phone = "13700000000";
        sendPhone(phone);
        View imageStep = step("imageCode");
        final ImageView image = (ImageView) imageStep.findViewById(R.id.iv_image_code);
        // Volley's image loader hands answers on after 100 ms, so the clock has to move
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        }, 8000);
        ((EditText) imageStep.findViewById(R.id.et_phone)).setText(server.captchaCode(phone));
        imageStep.findViewById(R.id.tv_ok).performClick();
        View codeStep = step("code");
        assertEquals(4, server.lastSmsCode(phone).length());

        // the countdown ticks on whichever step is shown: code, then back to image code, then phone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("57秒后重新获取", ((TextView) codeStep.findViewById(R.id.tv_code_time)).getText().toString());
        activity.findViewById(R.id.ll_back).performClick();
        imageStep = step("imageCode");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On the captcha step the countdown appears on the OK button.
        assertEquals("56秒后重新获取", ((TextView) imageStep.findViewById(R.id.tv_ok)).getText().toString());
        activity.findViewById(R.id.ll_back).performClick();
        View phoneStep = step("phone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("55秒后重新获取", ((TextView) phoneStep.findViewById(R.id.tv_phone_send_code)).getText().toString());
        // Back on the phone step, mode is 0 and the back button is hidden.
        assertEquals(0, activity.mode);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_back).getVisibility());

        // the system rebuilds the three steps on a configuration change
        controller.recreate();
        activity = controller.get();
        // After recreation the phone step must show again under its tag.
        step("phone");
    }

    @Test
    public void blockedPhoneShowsErrorDialog() throws Exception {
        TestSupport.server();
        // The test server blocks this number, so sending it brings up the error dialog and the
        // flow stays on the phone step.
        sendPhone("13900000000");
        idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf keeps a null message from throwing in the comparison.
            return dialog != null && dialog.isShowing()
                    && "该手机号无法登录，请联系客服".equals(String.valueOf(shadowOf(dialog).getMessage()));
        }, 8000);
        assertEquals(0, activity.mode);
    }
}

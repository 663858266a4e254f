/*
 * Robolectric tests for the dialog-style login, whose steps are pager pages: 0 for the phone
 * number, 1 for an image captcha and 2 for the SMS code. The isFood extra picks the reminder text.
 * The test server decides whether a number needs the captcha first, and entering the SMS code logs
 * in and finishes the screen. The controller is kept so the activity can be recreated, after which
 * the page fragments are looked up again.
 */
package com.jalladex.custom.ui.activity.logon;

import static com.jalladex.custom.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityDialogTest {

    /**
     * Kept so that recreate() can rebuild the activity; activity must then be re-read from it.
     */
    private ActivityController<LoginActivityDialog> controller;
    private LoginActivityDialog activity;
    private ViewPager pager;

    /** The view of the pager's page at position (FragmentPagerAdapter's tag). */
    private View page(int position) {
        // Finds the page by FragmentPagerAdapter's tag, "android:switcher:<pager id>:<position>";
        // a page the pager has not created yet has no fragment, and the call then throws.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_noScroll + ":" + position);
        return f.getView();
    }

    /**
     * Opens the screen with the given isFood flag, types the phone on page 0 and taps send code.
     */
    private void start(boolean isFood, String phone) {
        controller = Robolectric.buildActivity(LoginActivityDialog.class, new Intent().putExtra("isFood", isFood)).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.vp_noScroll);
        ((EditText) page(0).findViewById(R.id.et_phone)).setText(phone);
        page(0).findViewById(R.id.tv_phone_send_code).performClick();
    }

    @Test
    public void phoneThenCodeLogsInThroughPager() throws Exception {
        ApiServer server = TestSupport.server();
        // An ordinary number skips the captcha, so the pager goes straight to page 2.
        start(false, "13812340000");
        assertEquals("为保留您的座位信息，请验证手机号", ((TextView) page(0).findViewById(R.id.tv_remind)).getText().toString());
        idleUntil(() -> pager.getCurrentItem() == 2, 8000);
        View codeStep = page(2);
        // The number is masked to its first three and last three digits.
        assertEquals("短信验证码已发送至：138****000", ((TextView) codeStep.findViewById(R.id.tv_code_info)).getText().toString());
        assertEquals("60秒后重新获取", ((TextView) codeStep.findViewById(R.id.tv_code_time)).getText().toString());
        ((EditText) codeStep.findViewById(R.id.et_code)).setText(server.lastSmsCode("13812340000"));
        idleUntil(() -> activity.isFinishing(), 8000);
        assertEquals("13812340000", AppContext.getInstance().appState.userData.mobile);
        assertTrue(AppContext.getInstance().prefs.getSessionId().startsWith("sid-"));
    }

    @Test
    public void captchaPhoneGoesToImageCodePage() throws Exception {
        ApiServer server = TestSupport.server();
        // For the test server this number needs a captcha first, so the pager stops at page 1.
        start(true, "13700000000");
        assertEquals("为保障您的取餐权益，请验证手机号", ((TextView) page(0).findViewById(R.id.tv_remind)).getText().toString());
        idleUntil(() -> pager.getCurrentItem() == 1, 8000);
        final ImageView image = (ImageView) page(1).findViewById(R.id.iv_image_code);
        // Volley's image loader hands answers on after 100 ms, so the clock has to move
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        }, 8000);
        ((EditText) page(1).findViewById(R.id.et_phone)).setText(server.captchaCode("13700000000"));
        page(1).findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> pager.getCurrentItem() == 2, 8000);
        // After the captcha, the server has sent a four-digit SMS code.
        assertEquals(4, server.lastSmsCode("13700000000").length());
        activity.findViewById(R.id.iv_login_back).performClick();
        assertEquals(1, pager.getCurrentItem());

        // the system rebuilds the pager's pages on a configuration change
        controller.recreate();
        // recreate() destroys the old instance, so the field is re-read; the kept isFood extra
        // gives the same reminder text.
        activity = controller.get();
        assertEquals("为保障您的取餐权益，请验证手机号", ((TextView) page(0).findViewById(R.id.tv_remind)).getText().toString());
    }
}

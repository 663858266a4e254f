/*
 * Robolectric tests drive the personal-center screen against the API server from TestSupport,
 * reading results back through the views, the saved preferences, toasts and dialogs. The first
 * test needs a logged-in user and edits the server's "update" data midway, so the second version
 * check sees a newer release. The second test seeds no login and checks that the gated entries
 * start the login screen instead of their targets.
 */
package com.jalladex.custom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    /**
     * Casts the view found by id to TextView, so it is only for ids that name text views.
     */
    private static String text(PersonalCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Pull to refresh fetches the user, points with commas, the new-coupon hint; clear cache; check version.
    @Test
    public void refreshesUserClearsCacheAndChecksVersion() throws Exception {
        // The returned server is kept so its "update" data can be changed before the second
        // version check.
        ApiServer server = TestSupport.server();
        TestSupport.loginSeedUser();
        // A saved user with 1 point lets the screen show cached data first, before the refresh
        // replaces it with the server's copy.
        UserData stale = new UserData();
        stale.id = "10001";
        stale.nickname = "old";
        stale.points = "1";
        stale.mobile = "13800000000";
        AppContext.getInstance().prefs.setUserData(stale);
        // Re-initialising AppContext makes it read the stale user back from the preferences, as on
        // a cold start.
        AppContext.init(RuntimeEnvironment.getApplication());   // a new start keeps the saved login
        final PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("1 积分", text(activity, R.id.tv_score));

        View ptr = activity.findViewById(R.id.ptr_scrollview);
        // A synthetic drag on the pull-to-refresh view: down at y 50, moves to 100 and then 250,
        // and up there, which is a 200 px pull that triggers a refresh.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 250, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 250, 0));
        // idleUntil keeps polling until the condition holds or 5000 ms pass; the server's points
        // come back formatted with a thousands comma.
        TestSupport.idleUntil(() -> text(activity, R.id.tv_score).equals("12,800 积分"), 5000);
        assertEquals("影迷小王", text(activity, R.id.logintx));
        assertEquals("10001", AppContext.getInstance().prefs.getUserData().id);
        // coupon status (fetched on resume): the seed user has a new coupon
        TestSupport.idleUntil(() -> activity.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE
                && text(activity, R.id.tv_new).equals("您有新的优惠券"), 5000);

        // clear cache: confirm, then after a second the files are gone and the toast shows
        File cached = new File(activity.getCacheDir(), "poster.bin");
        // 2048 zero bytes give the cache a non-zero size before it is cleared.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        activity.findViewById(R.id.side_menu_clear_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清除缓存吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves the main looper 1100 ms, just past the one-second delay before the files are
        // removed and the toast is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(activity, R.id.side_menu_clear_size_text));
        // sizing the cache (on every resume) leaves none of its files open
        for (int i = 0; i < 100; i++) {
            // A hundred empty files, so a sizing pass that left one descriptor open per file would
            // go over the margin of 50 checked below.
            new File(activity.getCacheDir(), "f" + i).createNewFile();
        }
        // Counts the open file descriptors before sizing, to compare with the count afterwards.
        int open = new File("/proc/self/fd").list().length;
        activity.updateCacheSize();
        assertTrue(new File("/proc/self/fd").list().length < open + 50);

        // check version: latest -> toast; newer -> dialog with the version
        activity.findViewById(R.id.side_menu_check_version_layout).performClick();
        TestSupport.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // From here on the server reports an update to version 2.0, so the next check shows a
        // dialog rather than a toast.
        server.data.getAsJsonObject("update").addProperty("is_update", "1");
        server.data.getAsJsonObject("update").addProperty("version", "2.0");
        activity.findViewById(R.id.side_menu_check_version_layout).performClick();
        // Prefixing "" turns a null title into the text "null" instead of throwing.
        TestSupport.idleUntil(() -> "发现新版本".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000);
        assertEquals("发现新版本2.0，是否立即下载更新？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Logged out: no points, no pull, and the gated entries go to the login screen with their target.
    @Test
    public void loggedOutEntriesGoToLogin() throws Exception {
        // No login is seeded, so the screen starts logged out.
        TestSupport.server();
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("立即登录", text(activity, R.id.logintx));
        TestSupport.assertReadable((TextView) activity.findViewById(R.id.logintx));
        assertEquals("", text(activity, R.id.tv_score));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_new).getVisibility());
        activity.findViewById(R.id.rl_my_coupon).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
        // Each gated entry passes its own TYPE string to the login screen: "11" for coupons and
        // "1" for orders.
        assertEquals("11", login.getStringExtra("TYPE"));
        activity.findViewById(R.id.side_menu_order_layout).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("TYPE"));
        activity.findViewById(R.id.rl_about).performClick();
        // About is not gated: it starts an intent by action rather than the login screen.
        assertEquals("com.jalladex.custom.ABOUT", shadowOf(activity).getNextStartedActivity().getAction());
    }
}

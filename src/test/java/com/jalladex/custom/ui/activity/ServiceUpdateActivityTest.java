/*
 * A Robolectric test for the service-update screen. It shows the time and message passed in the
 * intent, and each pull-to-refresh polls the test server's "service" status. The test changes that
 * status between pulls: status "0" updates the shown time, a failed poll leaves the screen as it
 * was, and status "1" sets AppContext.returnToMain, broadcasts RETURN_MAIN_ACTIVITY and starts
 * MainActivity.
 */
package com.jalladex.custom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import action.ActionConstants;
import apiserver.ApiServer;
import broadcast.BroadcastManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceUpdateActivityTest {

    /**
     * Sends a 200 px downward drag (y 50 to 250) followed by a release, which is enough to trigger
     * the refresh.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 250, 0));
    }

    // A pull polls the status; still updating shows the new time, status 1 returns to main.
    @Test
    public void pullPollsStatusAndReturnsToMain() throws Exception {
        ApiServer server = TestSupport.server();
        // Records every RETURN_MAIN_ACTIVITY action sent through the app's broadcast manager, so
        // the test can check that the screen sent it.
        final List<String> actions = new ArrayList<>();
        BroadcastManager broadcasts = AppContext.getInstance().getBroadcastManager();
        broadcasts.register(broadcasts.createReceiver((action, code, extras) -> actions.add(action)),
                new IntentFilter("RETURN_MAIN_ACTIVITY"));
        Intent intent = new Intent().putExtra(ActionConstants.Extras.UPDATE_TIME, "今天 23:00").putExtra("msg", "系统升级中");
        ServiceUpdateActivity activity = Robolectric.buildActivity(ServiceUpdateActivity.class, intent).setup().get();
        final TextView time = (TextView) activity.findViewById(R.id.tv_update_time);
        assertEquals("今天 23:00", time.getText().toString());
        assertEquals("系统升级中", ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());
        View refresh = activity.findViewById(R.id.sv_update);

        // Status "0" means the update is still running, so the screen should only show the new
        // date_time.
        server.data.getAsJsonObject("service").addProperty("status", "0");
        server.data.getAsJsonObject("service").addProperty("date_time", "明天 06:00");
        pullDown(refresh);
        TestSupport.idleUntil(() -> time.getText().toString().equals("明天 06:00"), 5000);
        assertFalse(AppContext.getInstance().returnToMain);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a failed poll (the server refuses an unknown session) leaves the screen as it was
        AppContext.getInstance().prefs.setSessionId("sid-stale");
        pullDown(refresh);
        // The first child of the refresh view is its header: it is visible while the request runs,
        // and it going GONE shows the failed poll has finished.
        final View header = ((ViewGroup) refresh).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        TestSupport.idleUntil(() -> header.getVisibility() == View.GONE, 5000);
        assertEquals("明天 06:00", time.getText().toString());
        // Restores the empty session id so the next poll succeeds again.
        AppContext.getInstance().prefs.setSessionId("");

        server.data.getAsJsonObject("service").addProperty("status", "1");
        pullDown(refresh);
        TestSupport.idleUntil(() -> AppContext.getInstance().returnToMain, 5000);
        // A short idle lets the broadcast reach the receiver after the flag is set.
        TestSupport.idleFor(50);
        assertTrue(actions.contains("RETURN_MAIN_ACTIVITY"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}

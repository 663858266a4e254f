package com.jalladex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.guide.GuideActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import broadcast.BroadcastManager;

/** The guide on a first start, the home screen later; the app's setup asks for the update info. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @BeforeClass
    public static void answerAnUpdate() {
        // before the app of each test is made, so its own setup request gets this answer
        TestSupport.server().data.getAsJsonObject("update").addProperty("is_update", "1");
    }

    @AfterClass
    public static void resetServer() {
        // Otherwise the is_update change would stay in the shared server for later test classes in
        // the run.
        ApiServer.get().reset();
    }

    @Test
    public void firstStartPagesTheGuideAndItsLastButtonOpensMain() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Three pages; only the last shows its button, and nothing is started before it is
        // pressed.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, page(guide, 0).getVisibility());
        pager.setCurrentItem(2);
        TestSupport.idleFor(50);
        View button = page(guide, 2);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());

        button.performClick();
        // Pressing marks the guide as seen, starts MainActivity and finishes the guide.
        assertEquals("guide", AppContext.getInstance().prefs.getGuide());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // a later start goes straight on
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // With the preference set, a new guide starts MainActivity and finishes during setup.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void setupRequestsTheUpdateInfoThenSendsInitFinished() throws Exception {
        final boolean[] finished = {false};
        BroadcastManager broadcast = AppContext.getInstance().getBroadcastManager();
        broadcast.register(broadcast.createReceiver(new BroadcastManager.BroadcastListener() {
            @Override
            public void onEventReceived(String action, int code, Bundle extras) {
                finished[0] = true;
            }
        }), new IntentFilter("INIT_FINISHED"));
        // The answer comes on another thread, so the main looper runs until the broadcast arrives,
        // for up to eight seconds.
        TestSupport.idleUntil(() -> finished[0], 8000);
        assertTrue(AppContext.getInstance().updateInfo.isUpdate());
        assertEquals("1.0", AppContext.getInstance().updateInfo.version);
    }

    private static View page(GuideActivity guide, int position) {
        // The tag FragmentPagerAdapter gives each page: android:switcher, the pager id and the
        // position.
        return guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_pager + ":" + position)
                .getView().findViewById(R.id.guide_btn);
    }
}

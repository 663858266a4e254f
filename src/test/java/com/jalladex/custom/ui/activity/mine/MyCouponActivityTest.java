package com.jalladex.custom.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.MyActivityCoupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.login.CouponListFragment;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

    private static CouponListFragment fragment(MyCouponActivity activity) {
        // The coupon list fragment sits in fl_coupon_container.
        return (CouponListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_coupon_container);
    }

    // A pull on the list, as a finger does it: up once it is scrolled to its end, or down at its start.
    private static void pull(View ptr, boolean up) throws Exception {
        // Child 0 of the pull-to-refresh view is its ListView.
        ListView list = (ListView) ((ViewGroup) ptr).getChildAt(0);
        list.setSelection(up ? list.getCount() - 2 : 0);   // up: the last coupon (the footer takes no selection)
        // Lets the selection scroll the list before the touches start.
        TestSupport.idleFor(50);
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        float from = up ? 300 : 150;
        float to = up ? 150 : 300;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // One move a third of the way: up gives (300*2+150)/3 = 250, down gives (150*2+300)/3 =
        // 200. The whole drag is 150 px.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (from * 2 + to) / 3, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    // Page 1, pull up appends page 2, an empty page stops paging, a tap toggles a coupon.
    @Test
    public void pagesAndTogglesCoupons() throws Exception {
        TestSupport.server();
        TestSupport.loginSeedUser();
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        final CouponListFragment fragment = fragment(activity);
        TestSupport.idleUntil(() -> fragment.coupons.size() == 5, 5000);   // page size 5 of 6 coupons
        View ptr = activity.findViewById(R.id.ptrlv_activity);
        ListView list = (ListView) ((ViewGroup) ptr).getChildAt(0);
        assertEquals("10元观影券", fragment.coupons.get(0).name);

        // a failed page 2 is asked for again by the next pull up
        AppContext.getInstance().prefs.setSessionId("sid-stale");
        pull(ptr, true);
        TestSupport.idleUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Logging in again puts back a valid session for the retried pull.
        TestSupport.loginSeedUser();
        pull(ptr, true);
        // The retried page 2 brings in the 6th coupon.
        TestSupport.idleUntil(() -> fragment.coupons.size() == 6, 5000);
        assertEquals("8元观影券", fragment.coupons.get(5).name);

        pull(ptr, true);
        TestSupport.idleUntil(() -> "没有更多优惠券了".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Cleared so that a null toast later proves no new toast was shown.
        ShadowToast.reset();
        pull(ptr, true);   // paging has stopped: no request, no toast
        TestSupport.idleFor(300);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(6, fragment.coupons.size());

        // row 1 (after the header) is coupon 0
        List<MyActivityCoupon> coupons = fragment.coupons;
        // Adapter position 1 and id 1 both mean coupon 0, because the header is row 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(coupons.get(0).isSelected);
        // A fresh row view must show the selection stored on the coupon, through the CheckBox in
        // child 1.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((CheckBox) ((ViewGroup) row).getChildAt(1)).isChecked());
        list.performItemClick(row, 1, 1);
        assertFalse(coupons.get(0).isSelected);

        // a pull down answered by an empty page (no coupons of status 3) empties the list it shows
        fragment.status = "3";
        pull(ptr, false);
        TestSupport.idleUntil(() -> fragment.coupons.isEmpty(), 5000);
        TestSupport.idleFor(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = list.getChildAt(i);
            // A coupon row is a ViewGroup whose child 1 is a CheckBox; none may still be on
            // screen.
            assertFalse(shown instanceof ViewGroup && ((ViewGroup) shown).getChildAt(1) instanceof CheckBox);
        }
    }

    // No session: the server refuses (205) and the list shows the failure toast.
    @Test
    public void failureToast() throws Exception {
        TestSupport.server();
        ActivityController<MyCouponActivity> controller = Robolectric.buildActivity(MyCouponActivity.class).setup();
        TestSupport.idleUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // the system rebuilds the list on a configuration change
        controller.recreate();
        // After recreation the status is the default "1", not a value left over from before.
        assertEquals("1", fragment(controller.get()).status);
    }
}

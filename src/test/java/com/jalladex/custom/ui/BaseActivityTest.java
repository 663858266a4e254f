/*
 * Drives BaseActivity through a real screen, SelectCityActivity, opened by open with a STATUS
 * extra. The tests check the order of its setup hooks as seen in the title bar, the delivery of
 * the location action until the screen is destroyed, the login hand-off intent, and the error page
 * whose button retries the load. A last test checks the GradientDrawable that
 * ColorUtils.setRoundBackground puts on a view, with and without a stroke. TestSupport.server
 * supplies the ApiServer whose data the screen loads; removing its cities entry makes that load
 * fail.
 */
package com.jalladex.custom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGradientDrawable;

import apiserver.ApiServer;

/** BaseActivity through a real screen (SelectCityActivity), a Navigator hand-off, ColorUtils. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * setup runs create through resume and makes the activity visible, so the title bar and list
     * exist when this returns; the screen reads STATUS from the intent.
     */
    private static ActivityController<SelectCityActivity> open(int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class).putExtra("STATUS", status);
        return Robolectric.buildActivity(SelectCityActivity.class, intent).setup();
    }

    @Test
    public void hooksRunInOrderAndActionsArriveUntilDestroy() throws Exception {
        TestSupport.server();
        ActivityController<SelectCityActivity> controller = open(1);
        final SelectCityActivity activity = controller.get();
        // initTitle ran after initData had read STATUS 1: a title and no back arrow
        assertEquals(View.VISIBLE, activity.titleBar.getVisibility());
        // Child 1 of the title bar holds the title text and child 0 the back arrow, which STATUS 1
        // hides.
        assertEquals(activity.getString(R.string.select_city_title), ((TextView) activity.titleBar.getChildAt(1)).getText());
        assertEquals(View.GONE, activity.titleBar.getChildAt(0).getVisibility());
        // The city list loads asynchronously, so the test waits up to 8000 ms for allCities.
        TestSupport.idleUntil(() -> activity.allCities != null, 8000);

        AppContext.getInstance().prefs.setCityAddress("拉萨");
        // The location action makes the screen rebuild row 3 from the stored city address; that
        // city has no cinema, so the row reads the city name followed by the no-cinema text.
        activity.sendAction("BAIDU_LOCATION", 0, null);
        TestSupport.idleFor(20);
        String noCinema = "拉萨" + activity.getString(R.string.select_city_no_cinema);
        assertEquals(noCinema, located(activity));

        // the screen's own hand-off to the login
        activity.toLogin(false, "15");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
        assertEquals("15", login.getStringExtra("TYPE"));
        assertEquals(false, login.getBooleanExtra("hideLoginType", true));

        // unregistered on destroy
        controller.pause().stop().destroy();
        AppContext.getInstance().prefs.setCityAddress("西宁");
        activity.sendAction("BAIDU_LOCATION", 0, null);
        TestSupport.idleFor(20);
        assertEquals(noCinema, located(activity));
    }

    private static String located(SelectCityActivity activity) {
        // The row is built fresh from the adapter at position 3, so it reflects the adapter's
        // current data rather than a laid-out view.
        View row = ((android.widget.ListView) activity.findViewById(R.id.select_city_list_view)).getAdapter().getView(3, null, null);
        return ((TextView) row).getText().toString();
    }

    @Test
    public void errorPageOfTypeTwoRetriesThroughOnRetry() throws Exception {
        ApiServer server = TestSupport.server();
        server.data.remove("cities");   // the stand-in fails the city list
        final SelectCityActivity activity = open(1).get();
        // The failed load should show the error page with the network-failure warning.
        TestSupport.idleUntil(() -> activity.errorPage != null, 8000);
        assertTrue(activity.errorPage.isShown());
        assertEquals("网络连接失败，请检查网络后重试",
                ((TextView) activity.errorPage.findViewById(R.id.error_page_warning)).getText().toString());

        // Once the data is restored, the button's retry reloads the cities; a success removes the
        // page, so errorPage becomes null.
        server.reset();
        activity.errorPage.findViewById(R.id.error_page_button).performClick();
        TestSupport.idleUntil(() -> activity.allCities != null, 8000);
        assertNull(activity.errorPage);
        assertTrue(activity.allCities.size() > 0);
    }

    @Test
    public void roundBackgroundHasTheAskedRadiusAndStroke() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Color index 12 with stroke on, radius 60 and stroke width 2 gives a transparent fill
        // outlined in color 12.
        ColorUtils.setRoundBackground(view, 12, true, 60, 2);
        GradientDrawable outline = (GradientDrawable) view.getBackground();
        ShadowGradientDrawable shadow = shadowOf(outline);
        assertEquals(60f, outline.getCornerRadius(), 0f);
        assertEquals(2, shadow.getStrokeWidth());
        assertEquals(ColorUtils.getColor(12), shadow.getStrokeColor());
        assertEquals(Color.TRANSPARENT, outline.getColor().getDefaultColor());

        // The four-argument form fills with color 4 at radius 6.
        ColorUtils.setRoundBackground(view, 4, false, 6);
        GradientDrawable filled = (GradientDrawable) view.getBackground();
        assertEquals(6f, filled.getCornerRadius(), 0f);
        assertEquals(ColorUtils.getColor(4), filled.getColor().getDefaultColor());
    }
}

/*
 * Robolectric tests for the city picker: each opens it with a STATUS extra and waits for the city
 * list to load from the test server. They read the list through its adapter, flattening each row's
 * text, and push location results in through the preferences plus a location broadcast. The STATUS
 * value decides what a tap on a city does: return it as the activity result, or open its cinema
 * list.
 */
package com.jalladex.custom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ShadowCityGeocoder;
import com.jalladex.custom.entity.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    /**
     * Builds the activity with the given STATUS, then waits up to 5 s until allCities is non-null,
     * which shows the server's city list has arrived.
     */
    private SelectCityActivity open(int status) throws Exception {
        TestSupport.server();
        Intent intent = new Intent().putExtra("STATUS", status);
        final SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> activity.allCities != null, 5000);
        return activity;
    }

    /**
     * Flattens a view tree into one string, depth first: a TextView gives its text, and a group
     * gives its children's texts joined by commas. For example, a group holding "B" and a group
     * holding "北京" gives "B,北京". Any other view gives "", and a leading empty child adds no comma.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    // Letter sections under the pinned-header list, located city, letter bar, STATUS 7 returns the city.
    @Test
    public void groupsByLetterShowsLocationJumpsAndReturnsCity() throws Exception {
        // out of touch mode: native graphics starts windows in it (as a device does), and there
        // the list only scrolls to the letter bar's row, keeping no selection to check
        new Instrumentation().setInTouchMode(false);
        // STATUS 7 is the mode in which a tap on a city finishes the screen and returns that city.
        SelectCityActivity activity = open(7);
        ListView list = (ListView) activity.findViewById(R.id.select_city_list_view);
        ListAdapter adapter = list.getAdapter();
        // current, located, then B, G, S: one header and one row each
        assertEquals(10, adapter.getCount());
        assertEquals("定位城市", text(adapter.getView(2, null, list)));
        // No location has arrived yet, so the located row shows the failure text.
        assertEquals("定位失败", text(adapter.getView(3, null, list)));
        assertEquals("B", text(adapter.getView(4, null, list)));
        assertEquals("北京", text(adapter.getView(5, null, list)));
        assertEquals("G", text(adapter.getView(6, null, list)));
        assertEquals("S", text(adapter.getView(8, null, list)));
        assertEquals("上海", text(adapter.getView(9, null, list)));

        // a location result arriving after the list
        AppContext.getInstance().prefs.setCityAddress("上海");
        // The city goes both into the preferences and into the broadcast's extras, and the located
        // row then shows it.
        Bundle extras = new Bundle();
        extras.putString("city", "上海");
        AppContext.getInstance().getBroadcastManager().sendAction("BAIDU_LOCATION", 0, extras);
        // Gives the main looper 50 ms to deliver the broadcast.
        TestSupport.idleFor(50);
        assertEquals("上海", text(adapter.getView(3, null, list)));

        // the letter bar: touching its middle letter (G) selects G's header
        View bar = activity.findViewById(R.id.select_city_quick_letter);
        // The letter bar is laid out 350 px tall.
        assertEquals(350, bar.getLayoutParams().height);
        TestSupport.idleFor(50);
        long now = SystemClock.uptimeMillis();
        // A touch at half the bar's height lands on the middle of the three letters B, G and S,
        // which is G, whose header sits at position 6.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
        TestSupport.idleFor(50);
        assertEquals(6, list.getSelectedItemPosition());

        // STATUS 7: a tap on 北京 returns it
        ViewGroup row = (ViewGroup) adapter.getView(5, null, list);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        City city = (City) shadowOf(activity).getResultIntent().getSerializableExtra("CITY");
        assertEquals("北京", city.name);
        // The test server lists two cinemas for 北京, and the returned City carries them.
        assertEquals(2, city.cinemas.size());
        // The choice is also stored in the preferences as the current city.
        assertEquals("北京", AppContext.getInstance().prefs.getCity().name);
    }

    // A located city with no cinemas is shown as such and a tap on it is refused.
    @Test
    public void locatedCityWithoutCinemasIsRefused() throws Exception {
        // Set before opening, so the located row is built with 拉萨, a city the server has no
        // cinemas for.
        AppContext.getInstance().prefs.setCityAddress("拉萨");
        SelectCityActivity activity = open(7);
        ListView list = (ListView) activity.findViewById(R.id.select_city_list_view);
        View located = list.getAdapter().getView(3, null, list);
        assertEquals("拉萨(该城市下无影院信息)", text(located));
        located.performClick();
        // The toast carries only the bracketed suffix, and the screen stays open.
        assertEquals("(该城市下无影院信息)", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    // Location starts at once when the permission is already granted; a cancelled request counts as
    // a refusal; after a tap on the located city, a new location still shows in the located row alone.
    @Test
    public void locatesWhenGrantedAndKeepsTheLocatedRowApart() throws Exception {
        // Grants coarse location, gives the LocationManager a last known network fix and queues a
        // geocoder answer of 北京, so locating finishes at once with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京");
        ShadowCityGeocoder.result.add(address);
        // With STATUS 0, a tap on the located city opens the cinema list, as checked below.
        SelectCityActivity activity = open(0);
        final ListView list = (ListView) activity.findViewById(R.id.select_city_list_view);
        TestSupport.idleUntil(() -> "北京".equals(text(list.getAdapter().getView(3, null, list))), 5000);

        // Empty permission and result arrays are what a cancelled request delivers, and they count
        // as a refusal.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.city_permission_deni), ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(3, null, list).performClick();
        assertEquals(CinemaListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppContext.getInstance().prefs.setCityAddress("上海");
        // The broadcast carries no city extra, so the 上海 shown in row 3 comes from the
        // preferences; row 5 keeps 北京, so the earlier tap merged nothing into the list rows.
        AppContext.getInstance().getBroadcastManager().sendAction("BAIDU_LOCATION", 0, new Bundle());
        TestSupport.idleFor(50);
        assertEquals("上海", text(list.getAdapter().getView(3, null, list)));
        assertEquals("北京", text(list.getAdapter().getView(5, null, list)));
    }

    // STATUS 3 opens the city's cinema list.
    @Test
    public void status3OpensCinemaList() throws Exception {
        SelectCityActivity activity = open(3);
        ListView list = (ListView) activity.findViewById(R.id.select_city_list_view);
        // Position 9 is the 上海 row under the S header.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(9, null, list);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CinemaListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("上海", ((City) next.getSerializableExtra("CITY")).name);
        // After starting the cinema list, the picker finishes itself.
        assertTrue(activity.isFinishing());
    }
}

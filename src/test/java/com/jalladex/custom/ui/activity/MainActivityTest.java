/*
 * Exercises the home screen, MainActivity, and the screens around it under Robolectric. Covered
 * are movies, show days and schedules for a stored city and cinema; the empty page for a cinema
 * without movies; the redirect to the city picker or the cinema list when either is missing; the
 * coupon, last-order, update and session-expired dialogs of a logged-in user; and ShowItemView's
 * cut-off and past-midnight arithmetic. beijing stores the city, and optionally the cinema, before
 * a screen is built, and build records each controller so the @After method destroys it. texts and
 * shownDialogWith read what is on screen, and most steps wait with TestSupport.idleUntil because
 * loads finish asynchronously.
 */
package com.jalladex.custom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import action.ActionConstants;
import adapter.ShowItemView;
import apiserver.ApiServer;
import app.ui.JsonUtils;
import net.ApiResponse;
import net.UserApi;
import util.CinemaHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saved as cinema 101 by beijing and expected later as the home title.
     */
    private static final String BEIJING_CINEMA = "光影国际影城(朝阳店)";

    // destroyed after each test, so no home screen stays registered for the next test's actions
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Does not call setup, so callers can prepare the activity first, as the cinema list test does
     * with setCallingActivity.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller;
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    /**
     * Starts from TestSupport.server's data with city 110100 stored; with withCinema false no
     * cinema is saved, which makes home open the cinema list.
     */
    private static ApiServer beijing(boolean withCinema) {
        ApiServer server = TestSupport.server();
        City city = new City();
        city.id = "110100";
        city.name = "北京";
        AppContext.getInstance().prefs.setCity(city);
        if (withCinema) {
            TestSupport.saveCinema("101", BEIJING_CINEMA);
        }
        return server;
    }

    // the visible texts under v, joined by "|"
    private static String texts(View v) {
        // A null or non-visible view adds nothing, and neither does its subtree, so hidden rows
        // never show up; for example, a layout holding TextViews "10:00" and "45" yields
        // "10:00|45|".
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static Dialog shownDialogWith(int viewId) {
        // Every dialog shown during the test is listed, including dismissed ones, so isShowing
        // filters those out; the first one containing the view id wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void homeShowsMoviesDaysAndTheNoScheduleNextDay() throws Exception {
        beijing(true);
        ActivityController<MainActivity> controller = build(MainActivity.class, null).setup();
        MainActivity main = controller.get();
        final LinearLayout schedule = (LinearLayout) main.findViewById(R.id.main_cinema_schedule_layout);
        RecyclerView dates = (RecyclerView) main.findViewById(R.id.main_date_list);
        // The schedule fills only after the movie, day and show loads finish, so the test polls
        // for up to 10000 ms.
        TestSupport.idleUntil(() -> schedule.getChildCount() > 0, 10000);

        // Three movies in the cover flow, with the first one's name shown.
        assertEquals(3, ((FancyCoverFlow) main.findViewById(R.id.main_stage_flow)).getAdapter().getCount());
        assertEquals("星际归途", ((TextView) main.findViewById(R.id.nametv)).getText().toString());
        assertEquals(3, dates.getChildCount());
        // the cinema's discount day is marked
        assertFalse(((TextView) dates.getChildAt(0)).getText().toString().endsWith(" 惠"));
        assertTrue(((TextView) dates.getChildAt(1)).getText().toString().endsWith(" 惠"));
        // the first movie's first day: 10:00 and 19:30
        assertEquals(2, schedule.getChildCount());
        assertTrue(texts(schedule), texts(schedule).startsWith("10:00|"));
        assertTrue(texts(schedule), texts(schedule).contains("19:30|"));

        // day 2 holds one show, and a tap on it opens the seat map for that day
        dates.getChildAt(2).performClick();
        TestSupport.idleUntil(() -> texts(schedule).startsWith("14:00|"), 5000);
        schedule.getChildAt(0).performClick();
        Intent seat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.jalladex.custom.SEAT", seat.getAction());
        ShowInfo show = new Gson().fromJson(seat.getStringExtra("SHOW_INFO"), ShowInfo.class);
        assertEquals("s103", show.id);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 2 * 86400000L)), show.show_date);

        // day 1 has none: the no-schedule page, whose button moves on to day 2
        dates.getChildAt(1).performClick();
        // The button exists only on the no-schedule page; its click should select day 2, so the
        // schedule again starts with 14:00 and the selected date's text color differs from day
        // 0's.
        TestSupport.idleUntil(() -> schedule.findViewById(R.id.error_page_button) != null, 5000);
        TextView next = (TextView) schedule.findViewById(R.id.error_page_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        TestSupport.idleUntil(() -> texts(schedule).startsWith("14:00|"), 5000);
        assertTrue(((TextView) dates.getChildAt(0)).getCurrentTextColor() != ((TextView) dates.getChildAt(2)).getCurrentTextColor());

        // the discount notice's text stands out from its cream background
        TextView discount = (TextView) main.findViewById(R.id.youhuitx);
        assertEquals("周二会员日半价", discount.getText().toString());
        TestSupport.assertReadable(discount);

        // a download's progress, with no update dialog on this screen, is passed over
        Bundle progress = new Bundle();
        progress.putInt("progress", 40);
        // No update dialog is open on this screen; the test only needs the action to be handled
        // without failing.
        AppContext.getInstance().getBroadcastManager().sendAction(ActionConstants.ActionNames.UPDATE_PROGRESS, 0, progress);
        TestSupport.idleFor(50);

        // opened again for a movie (STATUS 8): that movie is selected, with the back icon
        controller.pause().newIntent(new Intent().putExtra("STATUS", 8).putExtra("MOVIE_ID", "m2")).resume();
        TestSupport.idleFor(100);
        assertEquals("长街烟火", ((TextView) main.findViewById(R.id.nametv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_back).getVisibility());
    }

    // movies that come with no show days get today as their one day
    @Test
    public void moviesWithoutDaysShowToday() throws Exception {
        ApiServer server = beijing(true);
        // Replaces the show days of the first cinema of the first city with an empty array.
        server.data.getAsJsonArray("cities").get(0).getAsJsonObject().getAsJsonArray("cinemas").get(0).getAsJsonObject().add("days", new JsonArray());
        MainActivity main = build(MainActivity.class, null).setup().get();
        final RecyclerView dates = (RecyclerView) main.findViewById(R.id.main_date_list);
        // Exactly one date item is expected, and its label starts with the text for today.
        TestSupport.idleUntil(() -> dates.getChildCount() == 1, 10000);
        assertTrue(((TextView) dates.getChildAt(0)).getText().toString().startsWith("今天"));
    }

    // bounds of v in its window
    private static Rect bounds(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Both corners are in window coordinates, so Rect.contains compares views in different
        // parents correctly.
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    public void aCinemaWithoutMoviesCoversTheLastCinemasMoviesDatesAndShows() throws Exception {
        beijing(true);
        ActivityController<MainActivity> controller = build(MainActivity.class, null).setup();
        MainActivity main = controller.get();
        final LinearLayout schedule = (LinearLayout) main.findViewById(R.id.main_cinema_schedule_layout);
        TestSupport.idleUntil(() -> schedule.getChildCount() > 0, 10000);

        // 天河店 has no shows
        TestSupport.saveCinema("301", "光影国际影城(天河店)");
        AppContext.getInstance().getBroadcastManager().sendAction("CHANGE_CINEMA", 0, null);
        TestSupport.idleFor(100);
        controller.pause().resume();
        final TextView empty = (TextView) main.findViewById(R.id.tv_empty);
        TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
        TestSupport.idleFor(200);

        View decor = main.getWindow().getDecorView();
        // Measuring and laying out the window at exactly 1080×1920 gives the views real bounds to
        // compare and a real point to touch.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // the empty page lies over the old movie, dates and shows, and takes a tap on a date
        RecyclerView dates = (RecyclerView) main.findViewById(R.id.main_date_list);
        Rect cover = bounds(empty);
        assertTrue(cover.contains(bounds(dates)));
        assertTrue(cover.contains(bounds(schedule)));
        assertTrue(cover.contains(bounds(main.findViewById(R.id.movie_detail))));
        // A one-element array lets the lambda set a flag; if it is set, the tap at the date's
        // centre reached the empty page and not the date beneath it.
        final boolean[] tapped = new boolean[1];
        empty.setOnClickListener(v -> tapped[0] = true);
        Rect date = bounds(dates.getChildAt(1));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a click dispatched from the window
        // root, so the topmost view under that point receives it.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, date.centerX(), date.centerY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, date.centerX(), date.centerY(), 0));
        TestSupport.idleUntil(() -> tapped[0], 2000);
    }

    @Test
    public void noCinemaOpensTheCinemaListWhosePickSavesAndReloadsHome() throws Exception {
        ApiServer server = TestSupport.server();
        // With the city list stored, CinemaHelper can answer: Beijing has cinemas, Shenzhen has
        // none.
        AppContext.getInstance().prefs.setCityEntitys(new Gson().toJson(server.data.get("cities")));
        assertTrue(new CinemaHelper().hasCinema("北京"));
        assertFalse(new CinemaHelper().hasCinema("深圳"));

        // no city either: the city picker first
        ActivityController<MainActivity> controller = build(MainActivity.class, null).setup();
        MainActivity main = controller.get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // With a city but no cinema, resume starts the cinema list for a result instead.
        beijing(false);
        controller.pause().resume();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CinemaListActivity.class.getName(), started.intent.getComponent().getClassName());

        // the list was asked for a result: the tap saves the cinema and returns it
        ActivityController<CinemaListActivity> listController = build(CinemaListActivity.class, started.intent);
        // Setting the caller before setup makes the list act as started for a result: the tap
        // should finish with RESULT_OK and a CINEMA_ID extra rather than open home.
        shadowOf(listController.get()).setCallingActivity(new ComponentName(main, MainActivity.class));
        CinemaListActivity list = listController.setup().get();
        ListView listView = (ListView) list.findViewById(R.id.lv_cinema_list);
        // Beijing lists two cinemas, and item 0 is cinema 101.
        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(0);
        assertEquals("101", AppContext.getInstance().prefs.getCinema().id);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        CinemaData returned = (CinemaData) shadowOf(list).getResultIntent().getSerializableExtra("CINEMA_ID");
        assertEquals("101", returned.id);

        TestSupport.idleFor(100);   // CHANGE_CINEMA reaches home
        assertEquals(BEIJING_CINEMA, ((TextView) main.findViewById(R.id.main_nav_title)).getText().toString());
        // Delivering the list's result to home should lead it to load the schedule for cinema 101.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        final LinearLayout schedule = (LinearLayout) main.findViewById(R.id.main_cinema_schedule_layout);
        TestSupport.idleUntil(() -> schedule.getChildCount() > 0, 10000);

        // not asked for a result: the tap opens home
        CinemaListActivity plain = build(CinemaListActivity.class, started.intent).setup().get();
        shadowOf((ListView) plain.findViewById(R.id.lv_cinema_list)).performItemClick(1);
        assertEquals("102", AppContext.getInstance().prefs.getCinema().id);
        assertEquals(MainActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());

        // the city's name in the title bar picks another city (STATUS 7), whose cinemas are listed
        CinemaListActivity again = build(CinemaListActivity.class, started.intent).setup().get();
        ArrayList<View> entry = new ArrayList<>();
        // The view showing the city name is looked up by its text; its click should start the
        // picker with STATUS 7 and request code 1.
        again.getWindow().getDecorView().findViewsWithText(entry, "北京", View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(7, pick.intent.getIntExtra("STATUS", 0));
        assertEquals(1, pick.requestCode);
        City guangzhou = new City();
        guangzhou.name = "广州";
        // Returning Guangzhou reloads the list to that city's one cinema and puts the new name on
        // the same view.
        shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("CITY", guangzhou));
        ListView cinemas = (ListView) again.findViewById(R.id.lv_cinema_list);
        assertEquals(1, cinemas.getAdapter().getCount());
        assertEquals("光影国际影城(天河店)", cinemas.getAdapter().getItem(0));
        assertEquals("广州", ((TextView) entry.get(0)).getText().toString());
    }

    @Test
    public void loggedInHomeShowsCouponOrderAndUpdateDialogs() throws Exception {
        beijing(true);
        TestSupport.loginSeedUser();
        // The forced update info is set before home is built, so the prompt appears at startup.
        ClientUpdateInfo forced = new ClientUpdateInfo();
        forced.version = "2.0";
        forced.size = "12.5";
        forced.is_update = "1";
        forced.is_force = "1";
        forced.url = "http://api.example/download/custom.apk";
        AppContext.getInstance().updateInfo = forced;
        ActivityController<MainActivity> controller = build(MainActivity.class, null).setup();
        MainActivity main = controller.get();

        // the new coupon of the seed user and the last order
        TestSupport.idleUntil(() -> shownDialogWith(R.id.ll_new_coupon) != null && shownDialogWith(R.id.tv_last_order_ignore) != null, 10000);
        Dialog order = shownDialogWith(R.id.tv_last_order_ignore);
        assertTrue(texts(order.getWindow().getDecorView()).contains("星际归途"));
        // the answer carries the order's own is_show_qrcode
        final ApiResponse[] last = new ApiResponse[1];
        // A direct call checks that the last-order answer carries the order's is_show_qrcode value
        // "0".
        UserApi.getLastOrder((url, response) -> last[0] = response);
        TestSupport.idleUntil(() -> last[0] != null, 5000);
        assertEquals("0", JsonUtils.getString(last[0].data, "is_show_qrcode"));
        // Ignoring dismisses the dialog; after 500 ms the next last-order answer must still
        // succeed but no longer contain the ignored order.
        order.findViewById(R.id.tv_last_order_ignore).performClick();
        assertFalse(order.isShowing());
        last[0] = null;
        TestSupport.idleFor(500);
        UserApi.getLastOrder((url, response) -> last[0] = response);
        TestSupport.idleUntil(() -> last[0] != null, 5000);
        assertTrue(last[0].isSuccess());
        assertFalse(last[0].data, last[0].data.contains("T20240001"));

        // the forced update prompt is the dialog that shows the download progress
        Dialog update = shownDialogWith(R.id.tv_update_progress);
        assertNotNull(update);
        assertEquals("退出", ((TextView) update.findViewById(R.id.tv_update_cancel)).getText().toString());
        Bundle progress = new Bundle();
        progress.putInt("progress", 40);
        AppContext.getInstance().getBroadcastManager().sendAction(ActionConstants.ActionNames.UPDATE_PROGRESS, 0, progress);
        TestSupport.idleFor(100);
        // Progress 40 on a 12.5M package shows 12.5 × 40 / 100 = 5, giving "5M/12.5M".
        assertEquals("5M/12.5M", ((TextView) update.findViewById(R.id.tv_update_progress)).getText().toString());

        // session expired: the play info of a reload answers 205 for a session the server does not know
        AppContext.getInstance().prefs.setSessionId("sid-stale");
        AppContext.getInstance().getBroadcastManager().sendAction("CHANGE_CINEMA", 0, null);
        TestSupport.idleFor(50);
        controller.pause().resume();
        TestSupport.idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已过期"), 10000);

        // an optional update offers "later"; the forced one exits on cancel
        ClientUpdateInfo optional = new Gson().fromJson(new Gson().toJson(forced), ClientUpdateInfo.class);
        optional.is_force = "0";
        optional.isNeedWarning = true;
        AppContext.getInstance().updateInfo = optional;
        // INIT_FINISHED makes home prompt again; for optional info the cancel reads "later", and
        // tapping it dismisses the prompt without finishing the activity.
        AppContext.getInstance().getBroadcastManager().sendAction("INIT_FINISHED", 0, null);
        TestSupport.idleFor(100);
        Dialog later = ShadowDialog.getLatestDialog();
        assertEquals("下次再说", ((TextView) later.findViewById(R.id.tv_update_cancel)).getText().toString());
        later.findViewById(R.id.tv_update_cancel).performClick();
        assertFalse(later.isShowing());
        assertFalse(main.isFinishing());
        // With forced info back in place, cancel on the first prompt must finish the activity.
        AppContext.getInstance().updateInfo = forced;
        update.findViewById(R.id.tv_update_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void showItemRefusesShowsPastTheCutOffAndCountsPastMidnight() throws Exception {
        // A plain activity is enough to host the item views.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
        final Object[] clicked = new Object[1];
        // With a 15-minute cut-off, a show 10 minutes ahead is past it, so its click is ignored
        // and the stop-sale text shows; a show 20 minutes ahead passes its ShowInfo to the
        // listener.
        for (int minutesAhead : new int[]{10, 20}) {
            Date start = new Date(System.currentTimeMillis() + minutesAhead * 60000L);
            ShowInfo show = new ShowInfo();
            show.start_time = time.format(start);
            show.nonmember_price = "45";
            ShowItemView item = ShowItemView.create(host);
            item.setClickListener(o -> clicked[0] = o);
            // sale closes 15 minutes before the start
            item.bind(show, -2, day.format(start), 15 * 60000L, true);
            clicked[0] = null;
            item.itemView.performClick();
            if (minutesAhead == 10) {
                assertNull(clicked[0]);
                assertTrue(texts(item.itemView).contains("停售"));
            } else {
                assertEquals(show, clicked[0]);
            }
        }

        // a day whose first show is before 06:00 keeps it on that day; later shows that go back
        // in time have passed midnight
        ShowItemView item = ShowItemView.create(host);
        ShowInfo show = new ShowInfo();
        show.start_time = "01:30";
        // 01:30 is 90 minutes; with true and -2 it stays 90, with false it counts as after
        // midnight, 90 + 1440 = 1530.
        assertEquals(90, item.bind(show, -2, "2030-01-01", 0, true));
        assertEquals(90 + 1440, item.bind(show, -2, "2030-01-01", 0, false));
        show.start_time = "23:30";
        // 23:30 is 1410 minutes, later than the previous 90, so it is kept as is.
        int late = item.bind(show, 90, "2030-01-01", 0, true);
        assertEquals(1410, late);
        show.start_time = "00:40";
        // 00:40 comes after 1410 yet reads as 40, which is earlier, so it becomes 1440 + 40 =
        // 1480.
        assertEquals(1440 + 40, item.bind(show, late, "2030-01-01", 0, true));
    }
}

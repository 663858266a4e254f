package com.jalladex.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start command (not a *Test, so the default run skips it): starts the API server stand-in and the
 * launcher activity, then acts as a user on a first start (guide, cinema pick, home screen) and
 * starts again, printing the texts of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        // Nothing is saved at the start of a run, so the guide shows.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TestSupport.idleFor(300);
        print("first start", guide);

        // to the last guide page and its button
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestSupport.idleFor(300);
        // A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". That
        // page's view exists only once the pager has made it, hence the idle above.
        View button = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_pager
                + ":" + (pager.getAdapter().getCount() - 1)).getView().findViewById(R.id.guide_btn);
        System.out.println("(press \"" + ((TextView) button).getText() + "\")");
        button.performClick();

        // the home screen: no cinema saved yet, so it opens the city and cinema lists
        ActivityController<?> home = next(guide);
        final SelectCityActivity cities = (SelectCityActivity) next(home.get()).get();
        // allCities is filled from the server's answer, so the looper is run until it arrives.
        TestSupport.idleUntil(() -> cities.allCities != null, 10000);
        print("city list", cities);
        ListView cityList = (ListView) cities.findViewById(R.id.select_city_list_view);
        // the first city of the first letter (rows: current, located, then a header and a row per letter)
        ViewGroup row = (ViewGroup) cityList.getAdapter().getView(5, null, cityList);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        Activity cinemas = next(cities).get();
        print("cinema list", cinemas);
        ListView list = (ListView) cinemas.findViewById(R.id.lv_cinema_list);
        // Clicks position 0, the first cinema, using a row built by getView outside the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.idleFor(100);

        // back on the home screen, with the cinema picked
        home.pause().resume();
        final View schedule = home.get().findViewById(R.id.main_cinema_schedule_layout);
        TestSupport.idleUntil(() -> ((ViewGroup) schedule).getChildCount() > 0, 10000);
        // The schedule has children once its answer arrives; the extra 300 ms lets the rest of the
        // screen settle.
        TestSupport.idleFor(300);
        print("home screen", home.get());

        // a second start goes straight to the home screen
        Activity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Activity main = next(again).get();
        TestSupport.idleFor(2000);
        print("second start", main);
    }

    /** Starts the activity that the given one started, as the system would. */
    private static ActivityController<?> next(Activity from) {
        // Takes and removes the next started intent, so a second call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component; a class that is not an Activity fails
            // asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(String header, Activity activity) {
        System.out.println("== " + header + ": " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all its children, so only visible text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

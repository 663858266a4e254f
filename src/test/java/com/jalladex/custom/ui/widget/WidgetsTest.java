/*
 * Lays real app layouts into a bare Activity and drives their custom widgets with synthetic
 * gestures from drag, checking what their listeners receive. The home pull-to-refresh scroll view
 * must call back only past a pull threshold and only while enabled. The coupon list must refresh
 * in both directions, one refresh at a time, and hide its loading text when told the refresh is
 * done. The city screen's letter bar and pinned-header list must report the letter or section item
 * that is touched. visibleTexts reads which texts are on screen.
 */
package com.jalladex.custom.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalladex.common.viewsupport.PinnedHeaderListView;
import com.jalladex.common.viewsupport.SectionedBaseAdapter;
import com.jalladex.custom.R;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    // the app's layout, laid out as the content of a plain activity
    private static View show(int layout) {
        // A plain Activity hosts the layout, so only the widgets' own code runs and not the
        // activity each layout belongs to.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(host).inflate(layout, null);
        host.setContentView(root);
        // Lets the layout pass run, so views have real sizes before any touch. The letter bar's
        // height check depends on this.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    // down at fromY, a few moves, up at toY, dispatched as the window would
    private static void drag(View view, float x, float fromY, float toY) {
        // Every event shares t as its down time, as the events of one gesture do.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves at quarter steps. From 10 to 130, for example, they land at 40, 70, 100
            // and 130.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void homePullToRefreshCallsItsListenerPastTheThresholdOnlyWhenEnabled() {
        View root = show(R.layout.activity_main);
        PullToRefreshScorllView pull = (PullToRefreshScorllView) root.findViewById(R.id.main_PullToRefresh_view);
        pull.setRefreshableView((ScrollView) root.findViewById(R.id.main_scroll_view));
        final int[] refreshes = new int[1];
        pull.setOnRefreshListener(() -> refreshes[0]++);
        // Distances are given in dp times density, so 20 dp stays below the refresh threshold and
        // 120 dp passes it at any screen density.
        float density = root.getResources().getDisplayMetrics().density;

        drag(pull, 50, 10, 10 + 20 * density);
        assertEquals("a short pull", 0, refreshes[0]);
        drag(pull, 50, 10, 10 + 120 * density);
        assertEquals(1, refreshes[0]);
        // Ending the refresh first means the last drag is refused because pulling is off, not
        // because a refresh is still running.
        pull.onRefreshComplete();
        pull.setPullToRefreshEnabled(false);
        drag(pull, 50, 10, 10 + 120 * density);
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void couponListPullUpCallsBAndFEndsTheRefresh() {
        View root = show(R.layout.fragment_mine_coupon);
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.ptrlv_activity);
        // BOTH allows pulling from the top and from the bottom.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        // Two rows leave the list at both its start and its end at once, so either pull can begin.
        list.setAdapter(new ArrayAdapter<>(root.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("c1", "c2")));
        final List<String> calls = new ArrayList<>();
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                calls.add("a");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                calls.add("b");
            }
        });
        // Lets the list lay out its rows before the drags.
        shadowOf(Looper.getMainLooper()).idle();
        float density = root.getResources().getDisplayMetrics().density;

        // The finger moves up 120 dp from y 400. That is a pull up, which reaches only
        // onPullUpToRefresh.
        drag(list, 50, 400, 400 - 120 * density);
        assertEquals(Arrays.asList("b"), calls);
        // The loading-more text is visible while that refresh runs.
        assertTrue(visibleTexts(list).contains(root.getContext().getString(R.string.ptr_loading_more)));
        drag(list, 50, 400, 400 - 120 * density);
        assertEquals("no second refresh while one runs", 1, calls.size());

        // Ends the refresh, which hides the loading text and allows a new pull.
        list.onRefreshComplete();
        assertTrue(!visibleTexts(list).contains(root.getContext().getString(R.string.ptr_loading_more)));
        // The finger moves down from y 10. That is a pull down, which adds "a".
        drag(list, 50, 10, 10 + 120 * density);
        assertEquals(Arrays.asList("b", "a"), calls);
    }

    @Test
    public void cityLetterBarAndPinnedListReportWhatIsTouched() {
        View root = show(R.layout.activity_select_city);
        QuickLetterView letters = (QuickLetterView) root.findViewById(R.id.select_city_quick_letter);
        letters.setLetters(root.getContext(), Arrays.asList("#", "B", "G", "S"));
        final List<String> touched = new ArrayList<>();
        letters.setOnTouchingLetterChangedListener(touched::add);
        float h = letters.getHeight();
        assertTrue(h > 0);
        // The drag runs from 30% to 90% of the bar's height over "#", "B", "G" and "S". The
        // expected list holds B, G and S once each, in order, and the "#" at the top is never
        // touched.
        drag(letters, 5, h * 0.3f, h * 0.9f);
        assertEquals(Arrays.asList("B", "G", "S"), touched);

        // sections "A" (2 rows) and "B" (3 rows), each after its header row
        PinnedHeaderListView list = (PinnedHeaderListView) root.findViewById(R.id.select_city_list_view);
        // Section 0 has 2 items and section 1 has 3.
        final int[] sizes = {2, 3};
        list.setAdapter(new SectionedBaseAdapter() {
            public int getSectionCount() { return sizes.length; }
            public int getCountForSection(int section) { return sizes[section]; }
            public Object getItem(int section, int position) { return section + ":" + position; }
            public long getItemId(int section, int position) { return section * 10 + position; }
            public View getItemView(int section, int position, View convertView, ViewGroup parent) { return text(parent, section + ":" + position); }
            // The header text is "A" for section 0 and "B" for section 1.
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) { return text(parent, "AB".substring(section, section + 1)); }
        });
        final List<String> clicks = new ArrayList<>();
        list.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add(section + ":" + position);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The flat rows are header A (0), 0:0 (1), 0:1 (2), header B (3), 1:0 (4) and 1:1 (5). So
        // rows 1, 2 and 5 map to items, and row 3 is a header.
        for (int row : new int[]{1, 2, 3, 5}) {
            shadowOf(list).performItemClick(row);
        }
        assertEquals("the header row 3 reports nothing", Arrays.asList("0:0", "0:1", "1:1"), clicks);
    }

    private static TextView text(ViewGroup parent, String s) {
        TextView view = new TextView(parent.getContext());
        view.setText(s);
        return view;
    }

    /**
     * Joins, depth first, the text of each TextView with "|" after it. A view that is not VISIBLE
     * adds nothing, and neither do the views under it, so the text of a hidden footer is left out.
     */
    private static String visibleTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += visibleTexts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }
}

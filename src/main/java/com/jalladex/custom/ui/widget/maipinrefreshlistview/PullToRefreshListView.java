/*
 * Supplies a ListView as the refreshable child, with a header row for a refreshing text and a
 * footer row for a loading-more text. The readiness checks look at the first and last laid-out
 * rows to tell whether the list sits at its top or bottom. showRefreshing shows at most one of the
 * two texts, and setAdapter and setOnItemClickListener pass straight to the ListView.
 */
package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.R;

/** Pull to refresh ListView. Its list has one header row (the refreshing header), so item p is data p - 1. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Assigned from createRefreshableView during the super constructor; these fields must stay
     * without initialisers, or Java would reset them to null after super returns.
     */
    private TextView headerText;
    private TextView footerText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        headerText = addRow(context, list, R.string.ptr_refreshing, true);
        footerText = addRow(context, list, R.string.ptr_loading_more, false);
        return list;
    }

    // The text sits in a wrapper, so the row takes no height while the text is gone.
    private TextView addRow(Context context, ListView list, int text, boolean header) {
        FrameLayout row = new FrameLayout(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setVisibility(View.GONE);
        row.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        if (header) {
            // Added as not selectable, so the rows do not act as items, yet they still count in
            // positions.
            list.addHeaderView(row, null, false);
        } else {
            list.addFooterView(row, null, false);
        }
        return textView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        // No children means an empty or not yet laid-out list, which counts as at the top.
        // Otherwise the first row must be position 0 and its top not above the top padding, so a
        // list scrolled by one pixel is not ready.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = refreshableView;
        int count = list.getChildCount();
        // getCount includes the header and footer rows, so this asks whether the footer row is on
        // screen with its bottom inside the bottom padding.
        return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void showRefreshing(int where) {
        // Example: where 1 shows the header text and hides the footer, -1 does the reverse, 0
        // hides both.
        headerText.setVisibility(where > 0 ? View.VISIBLE : View.GONE);
        footerText.setVisibility(where < 0 ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        // With header and footer rows the ListView wraps the adapter, so click positions are
        // shifted by the header row.
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }
}

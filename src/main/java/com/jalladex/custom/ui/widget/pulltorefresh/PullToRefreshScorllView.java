package com.jalladex.custom.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** Pull to refresh around a ScrollView that the layout declares inside this view. */
public class PullToRefreshScorllView extends PullToRefreshBase {

    private ScrollView scrollView;

    public PullToRefreshScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshableView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        // Until setRefreshableView is called, a pull refreshes at any scroll position.
        return scrollView == null || scrollView.getScrollY() == 0;
    }
}

/*
 * Puts a hidden refreshing text as the first child and lets subclasses say through isReadyForPull
 * when their content is at the top. A downward drag past the touch slop while ready makes
 * onInterceptTouchEvent take the gesture from the children, and on finger up onTouchEvent
 * refreshes if the drag covered the threshold. A refresh shows the header and calls the listener,
 * and touches go to the children until onRefreshComplete hides it. setPullToRefreshEnabled(false)
 * turns both handlers off.
 */
package com.jalladex.custom.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;

/**
 * Vertical container with a refreshing header on top. A pull down, while the refreshable view
 * is ready for it, past a threshold shows the header and calls the listener.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView headerView;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean enabled = true;
    private boolean refreshing;
    private boolean pulling;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp; at density 3 this is 180 px, and the header padding below is a quarter of it, 45
        // px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setText(R.string.ptr_refreshing);
        headerView.setGravity(android.view.Gravity.CENTER);
        int pad = threshold / 4;
        headerView.setPadding(pad, pad, pad, pad);
        headerView.setVisibility(View.GONE);
        // Index 0: children from XML are added after the constructor.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** True when the refreshable view is scrolled to its top. */
    protected abstract boolean isReadyForPull();

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled or refreshing: touches pass to the children.
        if (!enabled || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts: dy must be positive and above the slop, and the
                // content must be at the top at that moment.
                if (ev.getY() - startY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Example at density 2: a 130 px drag down with the content at the top passes 130
                // >= 120, while a 100 px drag only resets pulling; readiness is asked again for
                // gestures this view got without intercepting.
                if (ev.getY() - startY >= threshold && (pulling || isReadyForPull())) {
                    // Stays true even with no listener; only onRefreshComplete clears it.
                    refreshing = true;
                    headerView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                pulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
        }
        return true;
    }
}

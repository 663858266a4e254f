/*
 * Wraps one refreshable child, made by the subclass during construction, and turns vertical drags
 * at its edges into refresh requests. onInterceptTouchEvent watches drags the child handles and
 * takes over once a drag passes the touch slop toward an edge the child is ready at. onTouchEvent
 * then decides on finger up whether the drag covered the threshold in that direction. A refresh
 * sets refreshing, shows it through showRefreshing and calls the listener, and touches pass to the
 * child until onRefreshComplete.
 */
package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Container of a refreshable view T: a pull down at its start calls onPullDownToRefresh, a pull up
 * at its end calls onPullUpToRefresh, each past a threshold and only as the Mode allows;
 * onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> view);

        void onPullUpToRefresh(PullToRefreshBase<V> view);
    }

    protected final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private int pulling; // 0 none, 1 down, -1 up
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A drag must cover 60 dp to refresh; at density 2 that is 120 px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Runs inside this constructor, before the subclass's constructor body, so implementations
        // must not depend on that body having run.
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows (1 = at the start, -1 = at the end) or hides (0) the refreshing state. */
    protected abstract void showRefreshing(int where);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showRefreshing(0);
    }

    /**
     * Positive dy (finger moving down) picks the start, negative the end, each only if the mode
     * allows it and the child is at that edge; dy 0 gives 0. Example: with PULL_FROM_START, dy -50
     * at the list end gives 0.
     */
    private int readyDirection(float dy) {
        if (dy > 0 && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
            return 1;
        }
        if (dy < 0 && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the child and no new pull can start.
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (Math.abs(dy) > touchSlop) {
                    // Worked out again on each move past the slop, so the direction follows the
                    // latest drag; once this returns true, later events go to onTouchEvent and the
                    // child gets a cancel.
                    pulling = readyDirection(dy);
                }
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - startY;
                // pulling is set when the drag was taken from the child; when the child did not
                // take the down, this view got the whole gesture and the direction comes from the
                // final dy.
                int direction = pulling != 0 ? pulling : readyDirection(dy);
                pulling = 0;
                // Example at density 2: a drag down 130 px from the list top gives direction 1,
                // 130 >= 120 and 130 * 1 > 0, so a pull-down refresh starts; a drag taken with
                // direction 1 that ends at -130 fails the sign test.
                if (direction != 0 && Math.abs(dy) >= threshold && dy * direction > 0) {
                    // Stays true even with no listener; only onRefreshComplete clears it.
                    refreshing = true;
                    showRefreshing(direction);
                    if (listener != null) {
                        if (direction > 0) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                return true;
        }
        // Moves and other actions are consumed so the rest of the gesture keeps coming here.
        return true;
    }
}

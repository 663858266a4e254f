// Stand-in for the support-v7 RecyclerView: a plain list that lays out every adapter item in one scrolling row or column.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final State state = new State();
    private final Rect offsets = new Rect();
    private int contentLength;
    private float lastTouch;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    /**
     * Creates and binds one child per adapter item at once, through rebuild. The support
     * RecyclerView binds during layout instead, only the rows that fit, and recycles the rest.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    /** The holder of the item at the given adapter position, or null when there is none. */
    public ViewHolder findViewHolderForPosition(int position) {
        // Gives a holder for every position in range, since every item is a child here. The
        // support class gives null for items that are not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    private boolean isVertical() {
        // A missing layout manager counts as vertical here. The support RecyclerView lays out
        // nothing without one.
        return layoutManager == null || layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
    }

    /** Binds one holder per adapter item, reusing the holders already made. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                // viewType is always 0, because this Adapter has no getItemViewType, unlike the
                // support class.
                holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        requestLayout();
        invalidate();
    }

    private void itemOffsets(View child) {
        offsets.set(0, 0, 0, 0);
        Rect r = new Rect();
        for (ItemDecoration decoration : decorations) {
            r.set(0, 0, 0, 0);
            decoration.getItemOffsets(r, child, this, state);
            offsets.left += r.left;
            offsets.top += r.top;
            offsets.right += r.right;
            offsets.bottom += r.bottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = isVertical();
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int length = 0;
        int breadth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            itemOffsets(child);
            int usedH = padH + lp.leftMargin + lp.rightMargin + offsets.left + offsets.right;
            int usedV = padV + lp.topMargin + lp.bottomMargin + offsets.top + offsets.bottom;
            int ws = vertical ? getChildMeasureSpec(widthMeasureSpec, usedH, lp.width)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), usedH, lp.width);
            int hs = vertical ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), usedV, lp.height)
                    : getChildMeasureSpec(heightMeasureSpec, usedV, lp.height);
            child.measure(ws, hs);
            int w = child.getMeasuredWidth() + usedH - padH;
            int h = child.getMeasuredHeight() + usedV - padV;
            length += vertical ? h : w;
            breadth = Math.max(breadth, vertical ? w : h);
        }
        contentLength = length;
        int width = vertical ? breadth + padH : length + padH;
        int height = vertical ? length + padV : breadth + padV;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            itemOffsets(child);
            int left = x + offsets.left + lp.leftMargin;
            int top = y + offsets.top + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (vertical) {
                y = child.getBottom() + lp.bottomMargin + offsets.bottom;
            } else {
                x = child.getRight() + lp.rightMargin + offsets.right;
            }
        }
        scrollBy(0, 0);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this, state);
        }
    }

    private int maxScroll() {
        int visible = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - visible);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the scroll inside the content, along the list's own axis only.
        if (isVertical()) {
            // The support RecyclerView.scrollTo does not scroll and only logs a warning. Here it
            // scrolls, clamped to the content.
            super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
        } else {
            super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouch = isVertical() ? ev.getY() : ev.getX();
            return false;
        }
        // Uses a fixed 10-pixel slop and has no fling. The support class uses the system touch
        // slop and flings.
        return ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs((isVertical() ? ev.getY() : ev.getX()) - lastTouch) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pos = isVertical() ? ev.getY() : ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int delta = Math.round(lastTouch - pos);
            scrollBy(isVertical() ? 0 : delta, isVertical() ? delta : 0);
        }
        lastTouch = pos;
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }
    }

    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
    }
}

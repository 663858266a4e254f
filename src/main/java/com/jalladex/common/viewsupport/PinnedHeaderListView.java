/*
 * Lists a SectionedBaseAdapter's rows with the header of the first visible row's section painted
 * over the top edge, and turns flat row clicks into section and in-section positions. After normal
 * child drawing, dispatchDraw asks the adapter for that header view, measures it to the padded
 * width and draws it, shifted up when the next section's header row comes within its height. Both
 * features do nothing unless the adapter is a SectionedBaseAdapter.
 */
package com.jalladex.common.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** ListView of a SectionedBaseAdapter that keeps the current section's header pinned at the top. */
public class PinnedHeaderListView extends ListView {

    /** Row taps call onSectionItemClick with the section and the position inside it; header taps do nothing. */
    public abstract static class OnItemClickListener implements AdapterView.OnItemClickListener {

        public abstract void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id);
    }

    private View pinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener so each tap maps its flat position through the adapter; header taps and
     * non-sectioned adapters give no callback.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListAdapter adapter = getAdapter();
                if (!(adapter instanceof SectionedBaseAdapter)) {
                    return;
                }
                SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
                if (!sectioned.isSectionHeader(position)) {
                    listener.onSectionItemClick(parent, view, sectioned.getSectionForPosition(position),
                            sectioned.getPositionInSectionForPosition(position), id);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        // Skips drawing when there are no children or the first visible position lies outside the
        // adapter's rows.
        if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0 || first >= adapter.getCount()) {
            return;
        }
        SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
        // The same header view goes back in as convertView on every draw, so the adapter can
        // rebind it instead of inflating a new one.
        pinnedHeader = sectioned.getSectionHeaderView(sectioned.getSectionForPosition(first), pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, height);
        // The next section's header pushes the pinned one up.
        int offset = 0;
        // Starts at child 1 because child 0 belongs to the section the pinned header already
        // shows; only the first later header matters, hence the break.
        for (int i = 1; i < getChildCount(); i++) {
            if (sectioned.isSectionHeader(first + i)) {
                int top = getChildAt(i).getTop();
                if (top < height) {
                    // For example, with a header height of 40 and the next header's top at 25, the
                    // offset is -15 and the pinned header slides 15 px up; at a top of 40 or more
                    // it stays at 0.
                    offset = top - height;
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}

/*
 * Flattens sections into one list where each section takes one header row plus getCountForSection
 * item rows, and maps each flat position back to a section and an in-section index. The
 * BaseAdapter methods use that mapping to route to the abstract section-based getters and views.
 * They report two view types, so header and item views are recycled separately. Both lookups walk
 * the sections from the start, so each call costs time linear in the section count.
 */
package com.jalladex.common.viewsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Adapter of sections; each section is one header row followed by its item rows. */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 is the header row; sections of sizes 2 and 0 give 3 + 1 = 4 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Header rows have no item: null here and id -1 below.
        return isSectionHeader(position) ? null
                : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeader(position) ? -1
                : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        // A position past the end falls into the last section, or gives -1 when there are no
        // sections.
        return getSectionCount() - 1;
    }

    /** Position inside the section, or -1 for the section's header row. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // For example, with sections of sizes 2 and 3, position 0 is section 0's header (0
                // - 0 - 1 = -1), 1 is its item 0, 3 is section 1's header, and 5 is its item 1 (5
                // - 3 - 1).
                return position - start - 1;
            }
            start = end;
        }
        // Past the end this reports -1, so isSectionHeader treats such a position as a header.
        return -1;
    }
}

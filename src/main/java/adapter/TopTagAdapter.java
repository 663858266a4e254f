/*
 * Supplies one fixed-size, single-line, centered text cell per name for a gallery strip, in the
 * color given at construction.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

import app.ui.CommonUtil;

/**
 * The movie names of the tag flow that stays on top while the page scrolls.
 */
public class TopTagAdapter extends BaseAdapter {

    private Context context;
    private List<String> names;
    private int color;

    public TopTagAdapter(Context context, List<String> names, int color) {
        this.context = context;
        this.names = names;
        this.color = color;
    }

    /**
     * Swaps the list without notifying the view; the strip shows the new names only after the
     * caller refreshes it.
     */
    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Color and size are set only when a cell is created; recycled cells keep them and only
        // get new text.
        if(textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextColor(color);
            // Each cell is 120dp by 40dp, so a long name is cut to one line.
            textView.setLayoutParams(new Gallery.LayoutParams(CommonUtil.dipToPx(context, 120), CommonUtil.dipToPx(context, 40)));
        }
        textView.setText(names.get(position));
        return textView;
    }
}

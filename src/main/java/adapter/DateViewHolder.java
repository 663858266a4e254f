package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * One cell of the date list: the day's label and its discount mark.
 */
public class DateViewHolder extends RecyclerView.ViewHolder {

    // index of the day in the list this cell shows
    public int dayIndex;
    public TextView dateText;

    /**
     * The holder's only view is this TextView, so dateText and itemView are the same object.
     */
    public DateViewHolder(TextView itemView) {
        super(itemView);
        dateText = itemView;
    }
}

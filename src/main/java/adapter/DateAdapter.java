/*
 * Holds parallel lists of show dates and discount flags and renders one cell per date with a
 * relative day name and a short date. Selection lives in selectedIndex; selectedHolder only points
 * at the cell showing it and is set again whenever that position is bound. A click selects its
 * cell, rebinds all cells, then reports the index and raw date string to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.CommonUtil;

/**
 * The show dates of the selected movie ("yyyy-MM-dd", the first is today). A tap selects the date
 * and tells the listener.
 */
public class DateAdapter extends RecyclerView.Adapter<DateViewHolder> {

    public interface DateChangedListener {
        void onDateChanged(int index, String date);
    }

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Context context;
    /**
     * After setDays both lists are the caller's own lists, not copies, so clear empties them for
     * the caller too.
     */
    private List<String> days = new ArrayList<>();
    private List<String> preferentials = new ArrayList<>();
    private DateChangedListener listener;

    public DateViewHolder selectedHolder;
    public int selectedIndex;

    public DateAdapter(Context context) {
        this.context = context;
    }

    public void setOnDateChangedListener(DateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * preferentials may be shorter than showDates; missing entries count as no discount. The view
     * is not notified here.
     */
    public void setDays(List<String> showDates, List<String> preferentials) {
        days = showDates;
        this.preferentials = preferentials;
    }

    public void clear() {
        days.clear();
        preferentials.clear();
        // selectedIndex is kept, so getSelectedDate gives null until the list again reaches that
        // length.
        selectedHolder = null;
    }

    /** Marks the holder's day as selected; a null holder (cell not laid out) is skipped. */
    public void select(RecyclerView.ViewHolder holder) {
        if(!(holder instanceof DateViewHolder)) {
            return;
        }
        // Uncolors the previous cell first, so only one cell ever shows as selected.
        if(selectedHolder != null) {
            showSelected(selectedHolder, false);
        }
        selectedHolder = (DateViewHolder) holder;
        selectedIndex = selectedHolder.dayIndex;
        showSelected(selectedHolder, true);
    }

    public String getSelectedDate() {
        return selectedIndex < days.size() ? days.get(selectedIndex) : null;
    }

    /** The selected day as the list shows it, e.g. "明天 12月6日". */
    public String getSelectedDateLabel() {
        return selectedIndex < days.size() ? getDayName(selectedIndex) + " " + formatDate(context, days.get(selectedIndex)) : "";
    }

    /** "2024-12-06" -> "12月6日"; text that is no date is returned as it is. */
    public static String formatDate(Context context, String date) {
        Date d = parse(date, "yyyy-MM-dd");
        return d == null ? date : new SimpleDateFormat("M月d日", Locale.CHINA).format(d);
    }

    /** "2024-12-06 19:30" -> "2024年12月06日 19:30". */
    public static String formatStartDate(Context context, String dateTime) {
        return CommonUtil.formatDateMinute(dateTime);
    }

    /**
     * Joins with one space; a null part appears as the text null, as Java string concatenation
     * does.
     */
    public static String combineDateTime(String date, String time) {
        return date + " " + time;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int padding = CommonUtil.dipToPx(context, 10);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return new DateViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, int position) {
        holder.dayIndex = position;
        String text = getDayName(position) + "\n" + formatDate(context, days.get(position));
        // "1" marks a day with a discount
        if(position < preferentials.size() && "1".equals(preferentials.get(position))) {
            text += " 惠";
        }
        holder.dateText.setText(text);
        // Keeps selectedHolder on the cell now showing the selected day, so the next select
        // uncolors the right view.
        if(position == selectedIndex) {
            selectedHolder = holder;
        }
        showSelected(holder, position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(holder);
                // Rebinds every cell so colors follow selectedIndex even in holders recycled since
                // their last bind.
                notifyDataSetChanged();
                if(listener != null) {
                    listener.onDateChanged(holder.dayIndex, days.get(holder.dayIndex));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    private void showSelected(DateViewHolder holder, boolean selected) {
        holder.dateText.setTextColor(selected ? ColorUtils.getColor(12) : Color.GRAY);
    }

    // today, tomorrow, the day after, else the week day; counted from the first date (today)
    private String getDayName(int position) {
        Date first = parse(days.get(0), "yyyy-MM-dd");
        Date date = parse(days.get(position), "yyyy-MM-dd");
        if(first == null || date == null) {
            return "";
        }
        // Rounds to whole days so a day an hour short or long across a daylight-saving change
        // still counts: 23 hours gives 0.96, rounded to 1.
        long diff = Math.round((date.getTime() - first.getTime()) / (24 * 60 * 60 * 1000.0));
        if(diff == 0) {
            return "今天";
        } else if(diff == 1) {
            return "明天";
        } else if(diff == 2) {
            return "后天";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes WEEK_DAYS,
        // which starts with Sunday.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A null or unparseable text gives null rather than throwing; callers then fall back to the
     * raw text or an empty name.
     */
    private static Date parse(String text, String pattern) {
        if(text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

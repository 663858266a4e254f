package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.net.entity.ShowInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.ui.CommonUtil;

/**
 * One show of the day's schedule: start time, language and format, price. A tap hands the show to
 * the click listener, unless online sale has closed for it.
 */
public class ShowItemView {

    public interface ClickListener {
        void onShowClick(Object o);
    }

    public View itemView;
    private TextView timeText;
    private TextView typeText;
    private TextView priceText;
    private ShowInfo showInfo;
    /**
     * Worked out in bind and checked on every tap.
     */
    private boolean canSell;
    private ClickListener clickListener;

    public static ShowItemView create(Context context) {
        return new ShowItemView(context);
    }

    private ShowItemView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = CommonUtil.dipToPx(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        timeText = new TextView(context);
        typeText = new TextView(context);
        priceText = new TextView(context);
        timeText.setTextSize(18);
        layout.addView(timeText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(typeText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(priceText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here as well as by setEnabled, so a closed show never reaches the
                // listener.
                if(canSell && clickListener != null) {
                    clickListener.onShowClick(showInfo);
                }
            }
        });
        itemView = layout;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shows the show and works out whether it can still be sold.
     *
     * @param prevResult   what bind returned for the previous show of the day, -2 for the first
     * @param showDate     the schedule's date, "yyyy-MM-dd"
     * @param canSellMillis sale closes this long before the start
     * @param needCompare  the day's first show starts before 06:00, so an early hour alone does not
     *                     mean the show runs after midnight
     * @return the show's start in minutes from showDate 00:00 (past 1440 once the list has passed
     *         midnight), for the next bind to compare with
     */
    public int bind(ShowInfo showInfo, int prevResult, String showDate, long canSellMillis, boolean needCompare) {
        this.showInfo = showInfo;
        timeText.setText(showInfo.start_time);
        typeText.setText(showInfo.language + " " + showInfo.media);
        priceText.setText("¥" + showInfo.nonmember_price);

        // start_time must be "H:mm" or "HH:mm"; other text throws from split indexing or parseInt.
        String[] parts = showInfo.start_time.split(":");
        int minutes = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        if(prevResult >= 0) {
            // keep the previous show's day; an earlier time than the previous show means midnight has passed
            minutes += prevResult / 1440 * 1440;
            // Previous 23:30 gives 1410; 00:15 gives 15 + 0 = 15 < 1410, so 1455. A following
            // 01:00 gives 60 + 1440 = 1500.
            if(minutes < prevResult) {
                minutes += 1440;
            }
        } else if(!needCompare && minutes < 6 * 60) {
            // before 06:00 on a day that starts later: the show runs after midnight
            minutes += 1440;
        }

        // Stays -1 when showDate does not parse, so canSell is false and the show appears closed.
        long start = -1;
        try {
            // Long arithmetic; 1455 minutes lands on 00:15 of the next day.
            start = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(showDate).getTime() + minutes * 60 * 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A 19:30 start with a 30 minute canSellMillis closes sale at 19:00.
        canSell = System.currentTimeMillis() < start - canSellMillis;
        itemView.setEnabled(canSell);
        timeText.setTextColor(canSell ? Color.BLACK : Color.GRAY);
        typeText.setTextColor(canSell ? Color.DKGRAY : Color.GRAY);
        priceText.setTextColor(canSell ? Color.RED : Color.GRAY);
        if(!canSell) {
            priceText.setText("停售");
        }
        // The minutes, not the start time, are what the next bind compares with.
        return minutes;
    }
}

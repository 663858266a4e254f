/*
 * Builds the last-order dialog entirely in code: a padded vertical column of title, movie,
 * two-line detail and order-number texts above a right-aligned row of two text buttons. The
 * constructor creates the views and keeps three of them in fields, so setOrder can only fill them
 * after construction. Only the ignore button reaches the caller, through the handler passed in;
 * the close button just dismisses.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.LastOrder;

import app.ui.CommonUtil;

/**
 * Shows the user's last ticket order. Its ignore button sends message 100 to the handler, which
 * ignores the order on the server, and closes the dialog.
 */
public class OrderDialog extends Dialog {

    private TextView movieText;
    private TextView detailText;
    private TextView orderNumText;

    public OrderDialog(Activity activity, final Handler handler) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the screen density; the same value pads the column and the
        // buttons.
        int padding = CommonUtil.dipToPx(activity, 16);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleText = new TextView(activity);
        titleText.setText(R.string.last_order_title);
        titleText.setTextSize(18);
        movieText = new TextView(activity);
        detailText = new TextView(activity);
        orderNumText = new TextView(activity);
        layout.addView(titleText);
        layout.addView(movieText);
        layout.addView(detailText);
        layout.addView(orderNumText);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        TextView ignoreButton = new TextView(activity);
        ignoreButton.setId(R.id.tv_last_order_ignore);
        ignoreButton.setText(R.string.last_order_ignore);
        ignoreButton.setPadding(padding, padding, padding, 0);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is queued before dismiss and carries only its code, no order data.
                handler.sendEmptyMessage(100);
                dismiss();
            }
        });
        TextView closeButton = new TextView(activity);
        closeButton.setId(R.id.tv_last_order_close);
        closeButton.setText(R.string.last_order_close);
        closeButton.setPadding(padding, padding, 0, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(ignoreButton);
        buttons.addView(closeButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    /**
     * Needs a non-null order; each field is read directly.
     */
    public void setOrder(LastOrder order) {
        movieText.setText(order.movie_name);
        // Two lines, cinema and hall, then show time and seat, with join keeping a missing part
        // from leaving a stray space.
        detailText.setText(join(order.cinema_name, order.hall_name) + "\n" + join(order.show_time, order.seat_info));
        orderNumText.setText(getContext().getString(R.string.last_order_num, order.order_num));
    }

    // the non-empty parts, separated by a space
    private String join(String first, String second) {
        // Example: ("A", "B") gives "A B", ("A", null) gives "A", (null, "B") gives "B", and two
        // empty parts give the empty string.
        return (CommonUtil.isEmpty(first) ? "" : first) + (CommonUtil.isEmpty(first) || CommonUtil.isEmpty(second) ? "" : " ")
                + (CommonUtil.isEmpty(second) ? "" : second);
    }
}

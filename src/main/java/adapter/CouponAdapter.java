/*
 * Builds each coupon row in code the first time one is needed and caches its views in a holder
 * stored as the row's tag; later calls reuse a recycled row and only rebind its texts and check
 * box from the coupon at that position.
 */
package adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.entity.MyActivityCoupon;

import java.util.List;

/**
 * Rows of the coupon list: name, value, description, dates, and a check box for isSelected.
 */
public class CouponAdapter extends BaseAdapter {
    private Activity activity;
    private List<MyActivityCoupon> coupons;
    // kind of list the caller shows (CouponListFragment passes 2)
    private int type;

    public CouponAdapter(Activity activity, List<MyActivityCoupon> coupons, int type) {
        this.activity = activity;
        this.coupons = coupons;
        this.type = type;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row must come from this adapter, since its tag is cast to ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(30, 20, 30, 20);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.name = addText(texts);
            holder.value = addText(texts);
            holder.desc = addText(texts);
            holder.date = addText(texts);
            // Width 0 with weight 1 lets the texts take all the space the check box leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.selected = new CheckBox(activity);
            // the list row takes the tap
            holder.selected.setClickable(false);
            holder.selected.setFocusable(false);
            row.addView(holder.selected);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyActivityCoupon coupon = coupons.get(position);
        holder.name.setText(coupon.name);
        holder.value.setText("¥" + coupon.value);
        holder.desc.setText(coupon.desc);
        // Start and end dates are joined into one line as given, without reformatting.
        holder.date.setText(coupon.start_date + " 至 " + coupon.end_date);
        // The box only mirrors isSelected; changing the flag and refreshing the list are left to
        // the caller.
        holder.selected.setChecked(coupon.isSelected);
        return convertView;
    }

    private TextView addText(LinearLayout parent) {
        TextView text = new TextView(activity);
        parent.addView(text);
        return text;
    }

    private static class ViewHolder {
        TextView name;
        TextView value;
        TextView desc;
        TextView date;
        CheckBox selected;
    }
}

/*
 * Builds a title bar in code with a back arrow on the left, a centred single-line title and a text
 * menu on the right, all as tall as the bar. The arrow starts hidden and appears only after
 * setHomeReturn. The menu view is always laid out but shows nothing until setMenu gives it text,
 * and hideMenu takes it out of layout.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtils;

import app.ui.CommonUtil;

/**
 * The screens' title bar: a back arrow (shown by setHomeReturn), the title, and a menu slot on the right
 * (a text, set by setMenu).
 */
public class TitleBar extends RelativeLayout {
    private ImageView backView;
    private TextView titleView;
    private TextView menuView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One height from CommonUtil.dipToPx(context, 48) sizes the bar: it is the minimum height,
        // the back arrow's square and the height of title and menu, and a quarter of it pads the
        // menu on each side.
        int height = CommonUtil.dipToPx(context, 48);
        setMinimumHeight(height);
        setBackgroundColor(ColorUtils.getColor(0));

        backView = new ImageView(context);
        backView.setImageResource(R.drawable.icon_navbar_back);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden by default, so screens that never call setHomeReturn show no arrow and have no
        // click handler on it.
        backView.setVisibility(View.GONE);
        LayoutParams backParams = new LayoutParams(height, height);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setTextColor(ColorUtils.getColor(15));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Centred on the whole bar, so the title does not move when the arrow or the menu appears.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        menuView = new TextView(context);
        menuView.setTextColor(ColorUtils.getColor(15));
        menuView.setGravity(Gravity.CENTER);
        menuView.setPadding(height / 4, 0, height / 4, 0);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        menuParams.addRule(CENTER_VERTICAL);
        addView(menuView, menuParams);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** Shows the back arrow; pressing it finishes the activity. */
    public void setHomeReturn(final Activity activity) {
        // Finishes the activity passed here, which need not be the view's own context.
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /** Shows text in the menu slot; a tap on it calls the listener. */
    public void setMenu(CharSequence text, OnClickListener listener) {
        menuView.setText(text);
        // Replaces any earlier listener; visibility is left alone, so this does not undo hideMenu.
        menuView.setOnClickListener(listener);
    }

    public void hideMenu() {
        menuView.setVisibility(View.GONE);
    }

    public void hide() {
        // Takes the whole bar, arrow, title and menu, out of layout.
        setVisibility(View.GONE);
    }
}

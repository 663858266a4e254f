package com.jalladex.custom.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Theme colours by index, and the text colours and backgrounds made from them.
 * In the background helpers the boolean asks for an outline: true draws only the stroke in the
 * colour, false fills the shape with it (callers pair an outlined shape with text of the same colour).
 */
public class ColorUtils {
    /**
     * Callers refer to colours by position, so reordering changes their colours. Entries 0 and 12
     * share a value but serve separate roles.
     */
    private static final int[] COLORS = {
            0xFFE8383D, // 0 title bar and navigation background
            0xFFF4F4F4, // 1 page background
            0xFF333333, // 2 main text
            0xFF666666, // 3 secondary text
            0xFFDDDDDD, // 4 input frame
            0xFF999999, // 5 hint text
            0xFFFFFFFF, // 6 white
            0xFFE5E5E5, // 7 divider
            0xFF000000, // 8 black
            0xFFFF9900, // 9 warning
            0xFF4CAF50, // 10 success
            0xFF2196F3, // 11 link
            0xFFE8383D, // 12 accent: buttons, links, outlines
            0xFFFFFFFF, // 13 text and outline on the theme colour
            0xFF999999, // 14 minor text
            0xFFFFFFFF, // 15 title text
            0xFFCCCCCC, // 16
            0xFF888888, // 17
            0xFFF0F0F0, // 18
            0xFF444444, // 19
            0xFFFF5A5F, // 20
            0xFFAAAAAA, // 21
            0xFFFFF7E0, // 22 notice background
    };

    private static ColorUtils instance = new ColorUtils();

    public static ColorUtils getInstance() {
        return instance;
    }

    public static int getColor(int index) {
        // An index outside 0 to 22 throws ArrayIndexOutOfBoundsException.
        return COLORS[index];
    }

    /** A small rounded shape in the colour: outlined when stroke is true, else filled. */
    public Drawable createDrawable(int color, boolean stroke) {
        // Radius 6 px, stroke 1 px.
        return roundRect(color, stroke, 6, 1);
    }

    /** The colour, half transparent while pressed when pressedColor is 0. */
    public ColorStateList getTextColors(int color, int pressedColor) {
        // Example: 0xFFE8383D becomes 0x80E8383D, alpha 128 of 255. A pressedColor of 0 always
        // means this default.
        int pressed = pressedColor != 0 ? pressedColor : (color & 0x00FFFFFF) | 0x80000000;
        // The pressed set comes first because ColorStateList picks the first matching set. The
        // empty set matches every state.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, color});
    }

    public static void setTextColor(TextView view, int index) {
        view.setTextColor(getColor(index));
    }

    /** Rounded background of theme colour index with radius and stroke width in px. */
    public static void setRoundBackground(View view, int index, boolean stroke, int radius, int strokeWidth) {
        view.setBackgroundDrawable(roundRect(getColor(index), stroke, radius, strokeWidth));
    }

    public static void setRoundBackground(View view, int index, boolean stroke, int radius) {
        // Stroke width 0 draws no outline, so only a filled shape shows.
        setRoundBackground(view, index, stroke, radius, 0);
    }

    public static void setBackgroundColor(View view, int index) {
        view.setBackgroundColor(getColor(index));
    }

    private static GradientDrawable roundRect(int color, boolean stroke, int radius, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        // A transparent fill leaves only the stroke visible.
        drawable.setColor(stroke ? Color.TRANSPARENT : color);
        drawable.setStroke(strokeWidth, color);
        return drawable;
    }
}

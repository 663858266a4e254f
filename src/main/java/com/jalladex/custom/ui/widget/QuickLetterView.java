/*
 * Draws a list of strings top to bottom in equal-height cells and maps the finger's vertical
 * position back to the cell under it. onDraw and onTouchEvent split the view height by the same
 * letter count, so what is drawn and what is hit line up. During one press the listener hears a
 * letter only when the touched cell changes.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Vertical bar of letters; touching it reports the letter under the finger. */
public class QuickLetterView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the cell last reported in the current press, -1 between presses; it keeps a drag
     * inside one cell from calling the listener again.
     */
    private int touched = -1;

    public QuickLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(Context context, List<String> letters) {
        this.letters = new ArrayList<>(letters);
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = letters.size();
        if (n == 0) {
            return;
        }
        float cell = getHeight() / (float) n;
        float x = getWidth() / 2f;
        // Centres the text in its cell; ascent is negative, so -ascent - descent is the text
        // height. Example: cell 40, ascent -30, descent 8 gives (40 + 30 - 8) / 2 = 31, so the
        // glyphs run from 1 to 39.
        float baseline = (cell - paint.ascent() - paint.descent()) / 2f;
        for (int i = 0; i < n; i++) {
            canvas.drawText(letters.get(i), x, i * cell + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int n = letters.size();
                if (n == 0 || getHeight() == 0) {
                    return true;
                }
                // Example: height 260, 26 letters, y 55 gives 55 / 260 * 26 = 5.5, truncated to 5,
                // the sixth letter; a y above or below the view falls outside 0..25 and is clamped
                // on the next line.
                int index = (int) (event.getY() / getHeight() * n);
                index = Math.max(0, Math.min(n - 1, index));
                if (index != touched) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters.get(index));
                    }
                }
                return true;
            default:
                // Up, cancel and any other action end the press, so the next down reports its
                // letter again even if it is the same one.
                touched = -1;
                return true;
        }
    }
}

/*
 * Adds a divider after every item in a vertical or horizontal RecyclerView. getItemOffsets
 * reserves dividerHeight pixels below or to the right of each child, and onDraw paints into that
 * gap beneath the items. The constructors choose the theme's listDivider drawable, a drawable
 * resource sized by its intrinsic height, or a solid color. The color constructor also keeps the
 * theme drawable, painting the drawable first and the color rectangle over it.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 类名: ListDividerDecoration.java</br>
 * 描述: List分隔线</br>
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private Paint paint;
    private int orientation;
    /**
     * Thickness in pixels: height in vertical lists, width in horizontal ones; 2 for the theme
     * drawable.
     */
    private int dividerHeight = 2;

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param orientation 方向
     */
    public ListDividerDecoration(Context context, int orientation) {
        // Anything but VERTICAL or HORIZONTAL throws before any field is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Null when the theme has no listDivider, in which case no drawable is painted.
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param orientation 方向
     * @param drawableId  分隔符的资源ID
     */
    public ListDividerDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        // The thickness becomes the intrinsic height, which is -1 for drawables without one, such
        // as ColorDrawable.
        divider = ContextCompat.getDrawable(context, drawableId);
        dividerHeight = divider.getIntrinsicHeight();
    }

    /**
     * 构造方法
     *
     * @param context       上下文
     * @param orientation   方向
     * @param dividerHeight 分隔符高度
     * @param color         颜色
     */
    public ListDividerDecoration(Context context, int orientation, int dividerHeight, int color) {
        this(context, orientation);
        this.dividerHeight = dividerHeight;
        // Only this constructor creates paint, so color rectangles appear only for instances built
        // here.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //设置每个item预留的空间
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last included, gets the gap, so a divider also follows the final
            // row.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A VERTICAL list runs drawHorizontal, which places bars below each child, while a
        // HORIZONTAL list runs drawVertical, which places them to the right of each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * 横向排列方式，绘制分隔符
     *
     * @param c      Canvas画板
     * @param parent RecyclerView
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Bars span the padded content width. Each starts below the child's bottom margin, e.g.
        // bottom 100, margin 4 and thickness 2 give 104 to 106.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 纵向排列分隔符
     *
     * @param c      Canvas画板
     * @param parent RecyclerView
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Bars span the padded content height and start right of each child's right margin,
        // dividerHeight pixels wide.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}

package com.jalladex.custom.ui.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery whose children turn, shrink and lose colour with their distance from the centre.
 * Spacing and unselected alpha are Gallery's own.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    private static final float UNSELECTED_SCALE = 0.75f;

    private final Camera camera = new Camera();
    private int maxRotation = 75;
    private float scaleDownGravity = 0.5f;
    private float unselectedSaturation = 1f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery never calls getChildStaticTransformation, and no child turns or
        // shrinks.
        setStaticTransformationsEnabled(true);
    }

    /** Selecting the current item again does nothing, so two flows kept in step do not call each other forever. */
    @Override
    public void setSelection(int position) {
        if (position != getSelectedItemPosition()) {
            super.setSelection(position);
        }
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** Vertical anchor of the scale-down: 0 top, 0.5 centre, 1 bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t); // unselected alpha
        int width = child.getWidth();
        int height = child.getHeight();
        // Before layout the child has no width, and the effect below would divide by zero.
        if (width == 0) {
            return true;
        }
        // -1..1: how far the child's centre is from the gallery's, in child widths
        float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Take a child 200 wide centred at 400, with the gallery centre at 300. The effect is 0.5,
        // giving a turn of -37.5 degrees at the default 75 and a scale of 0.875.
        float effect = (child.getLeft() + width / 2f - centre) / width;
        effect = Math.max(-1f, Math.min(1f, effect));
        float amount = Math.abs(effect);

        Matrix matrix = t.getMatrix();
        // save and restore stop one child's turn from adding to the next.
        camera.save();
        camera.rotateY(-maxRotation * effect);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera turns about the origin. These two moves make it turn about the child's
        // centre.
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);
        float scale = 1f - (1f - UNSELECTED_SCALE) * amount;
        matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);

        if (unselectedSaturation < 1f && child instanceof ImageView) {
            ColorMatrix colorMatrix = new ColorMatrix();
            // At saturation 0.5, an effect of 0.5 gives 0.75.
            colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * amount);
            ((ImageView) child).setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        // True tells Gallery to apply t to this child.
        return true;
    }
}

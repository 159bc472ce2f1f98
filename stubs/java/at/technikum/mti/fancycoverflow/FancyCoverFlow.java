// Stand-in for the FancyCoverFlow widget: a Gallery that fades, greys, scales and turns its side items.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {
    private float unselectedAlpha;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private float scaleDownGravity = 0.5f;
    private int maxRotation;
    /**
     * With this default the offset is divided by Integer.MAX_VALUE, so effect is about 0 and side
     * items are drawn unchanged; the library treats this value as automatic and derives a distance
     * from the widget and item widths.
     */
    private int actionDistance = Integer.MAX_VALUE;
    private final Camera camera = new Camera();
    private final Paint paint = new Paint();

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    // -1 (a full action distance to the left) .. 0 (centred) .. 1 (to the right)
    private float effect(View child) {
        float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float offset = (child.getLeft() + child.getWidth() / 2f - centre) / actionDistance;
        return Math.max(-1f, Math.min(1f, offset));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float e = effect(child), a = Math.abs(e);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * a);
        float w = child.getWidth(), h = child.getHeight();
        Matrix m = t.getMatrix();
        camera.save();
        camera.rotateY(-maxRotation * e);
        camera.getMatrix(m);
        camera.restore();
        m.preTranslate(-w / 2f, -h / 2f);
        m.postTranslate(w / 2f, h / 2f);
        float s = 1f - (1f - unselectedScale) * a;
        m.postScale(s, s, w / 2f, h * scaleDownGravity);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float s = 1f - (1f - unselectedSaturation) * Math.abs(effect(child));
        if (s >= 1f) return super.drawChild(canvas, child, drawingTime);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(s);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        int save = canvas.saveLayer(null, paint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}

/*
 * Shows an image through an image matrix. The scale and gesture detectors feed zoom and panning
 * into the shared matrix, and apply() re-centres or clamps the image after each change. scale
 * tracks the zoom relative to the fitted image: reset() sets it to 1 whenever the drawable or view
 * size changes, and zoom() keeps it between 1 and MAX_SCALE. While zoomed, the view asks its
 * parent not to intercept touches.
 */
package com.renvafen.images.preview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView with pinch, double-tap zoom and drag; a single tap clicks. */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image; 1 means fitted.
     */
    private float scale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: from any zoom it returns to the fit, otherwise it zooms to
                // 2x around the tap.
                if (scale > 1f) reset();
                else zoom(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging pans only while zoomed; the scroll distances are negated because the
                // image moves against the scroll delta.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    private void zoom(float factor, float x, float y) {
        // Clamps the target zoom and scales the matrix by the ratio. At scale 3 with factor 2,
        // next is 4 and the matrix scales by 4/3 around the focus point.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(next / scale, next / scale, x, y);
        scale = next;
        apply();
    }

    /** Fits the image in the view, centred. */
    private void reset() {
        Drawable d = getDrawable();
        scale = 1f;
        matrix.reset();
        // With no drawable, a drawable of zero width or a view not yet laid out, the matrix stays
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /** Keeps the image over the view: centred when smaller, edges clamped when larger. */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            // With the view 1000 wide and the mapped image 800 wide, the image is centred. With
            // the image 2000 wide and left at 100, it shifts by -100 so no gap shows at the left
            // edge.
            float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
            float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable drops any zoom and fits the new image.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent may not intercept, so pans stay with this view; at scale 1 the
        // parent can take the drag.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Always consumes the event so this view receives the rest of the gesture.
        return true;
    }
}

/*
 * Keeps one Matrix as the picture's only transform. fitImage resets it to a fitted scale whenever
 * the bitmap or the view size changes. The scale listener and onTouchEvent post scale and
 * translate steps onto it. Every change ends in keepInBounds, which rewrites the translation and
 * pushes the matrix to the view. zoom tracks the scale relative to the fit, so each pinch step can
 * be clamped against maxZoom.
 */
package com.cytavio.whowins.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture in its bounds, then zooms with two fingers (from the fitted size
 * up to the maximum zoom) and pans with one. The picture never leaves a gap at an edge; an axis
 * smaller than the view stays centred.
 */
public class MyZoomableImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that keepInBounds reuses for the matrix's nine entries.
     */
    private final float[] values = new float[9];
    /**
     * Last touch position, in view pixels; each move pans by the difference from it.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    /** Current zoom relative to the fitted size. */
    private float zoom = 1f;

    public MyZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the requested zoom, then turns it into a step relative to the current
                // zoom: at zoom 2.5 with maxZoom 3 and a factor of 1.5, the new zoom is 3 and the
                // step posted is 1.2.
                float _newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float _factor = _newZoom / zoom;
                zoom = _newZoom;
                matrix.postScale(_factor, _factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
    }

    /**
     * Takes effect on the next pinch, which also brings a zoom above the new maximum down to it.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Uses the smaller of the two view-to-image ratios so the whole picture fits: a 200x100 image
     * in a 400x400 view gets min(2, 4) = 2. Does nothing until there is both a drawable and a
     * laid-out size, so onSizeChanged calls it again once layout gives one.
     */
    private void fitImage() {
        Drawable _drawable = getDrawable();
        if (_drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float _scale = Math.min((float) getWidth() / _drawable.getIntrinsicWidth(),
                (float) getHeight() / _drawable.getIntrinsicHeight());
        matrix.setScale(_scale, _scale);
        zoom = 1f;
        keepInBounds();
    }

    private void keepInBounds() {
        Drawable _drawable = getDrawable();
        if (_drawable == null) {
            return;
        }
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = clamp(values[Matrix.MTRANS_X], getWidth(), _drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        values[Matrix.MTRANS_Y] = clamp(values[Matrix.MTRANS_Y], getHeight(), _drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    /**
     * Content no larger than the view gets the centring offset. Otherwise trans is kept between
     * viewSize - contentSize and 0: a view of 400 and content of 600 allow -200 to 0, so 50
     * becomes 0.
     */
    private static float clamp(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        return Math.min(0, Math.max(viewSize - contentSize, trans));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can start a pinch; moves during a pinch don't
        // pan, but last is still updated so panning resumes without a jump.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInBounds();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pans on with the finger that stays down, without a jump.
                int _remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(_remaining), event.getY(_remaining));
                break;
        }
        // Returning true keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }
}

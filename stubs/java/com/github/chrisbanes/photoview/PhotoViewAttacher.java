// Replacement for PhotoView's PhotoViewAttacher (not served here): fits an ImageView's image by a
// scale type and zooms it by a matrix (setScale, double tap, pinch, drag), and reports a single
// tap on the image with its position relative to the image.
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /** Fits the image into the view by the scale type. */
    private final Matrix baseMatrix = new Matrix();
    /** The zoom and pan on top of the fit. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private OnPhotoTapListener photoTapListener;
    private ValueAnimator zoomAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        if (imageView.getScaleType() != ScaleType.MATRIX)
            scaleType = imageView.getScaleType();
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        if (imageView instanceof PhotoView)
            ((PhotoView) imageView).attacher = this;

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onSingleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                zoomTo(scale < MID_SCALE - 0.01f ? MID_SCALE : scale < MAX_SCALE - 0.01f ? MAX_SCALE : MIN_SCALE,
                        e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress())
                    return false;
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor))
                    return false;
                scaleBy(Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor)), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /** Sets how the image fits the view before any zoom; MATRIX is not a fit and is ignored. */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX || scaleType == this.scaleType)
            return;
        this.scaleType = scaleType;
        update();
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MID_SCALE;
    }

    /** Zooms about the view's centre to scale (kept within the minimum and maximum scale). */
    public void setScale(float scale, boolean animate) {
        zoomTo(scale, viewWidth() / 2f, viewHeight() / 2f, animate);
    }

    /** Fits the image again (new image, scale type or view size), keeping the zoom about the centre. */
    void update() {
        float scale = getScale();
        computeBaseMatrix();
        suppMatrix.setScale(scale, scale, viewWidth() / 2f, viewHeight() / 2f);
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
            update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null)
            return false;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** The zoom on top of the fit: 1 is the image fitted by the scale type. */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean onSingleTap(float x, float y) {
        if (photoTapListener == null || !computeDisplayRect())
            return false;
        float cx = x - imageView.getPaddingLeft();
        float cy = y - imageView.getPaddingTop();
        if (!displayRect.contains(cx, cy) || displayRect.width() <= 0 || displayRect.height() <= 0)
            return false;
        photoTapListener.onPhotoTap(imageView,
                (cx - displayRect.left) / displayRect.width(),
                (cy - displayRect.top) / displayRect.height());
        return true;
    }

    private void zoomTo(float scale, final float focusX, final float focusY, boolean animate) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
        if (!animate || viewWidth() <= 0 || viewHeight() <= 0) {
            // Not laid out yet: update() will centre this scale once the view has its size.
            scaleBy(target, focusX, focusY);
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(getScale(), target);
        zoomAnimator.setDuration(200);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleBy((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        zoomAnimator.start();
    }

    /** Brings the zoom to scale about the focus. */
    private void scaleBy(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float vw = viewWidth();
        float vh = viewHeight();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE: {
                float s = scaleType == ScaleType.CENTER ? 1f : scaleType == ScaleType.CENTER_CROP
                        ? Math.max(vw / dw, vh / dh) : Math.min(1f, Math.min(vw / dw, vh / dh));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            default:
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh),
                        scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                                : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                                : scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        }
    }

    /** Keeps the image within the view (placed as the scale type puts it where smaller) and hands the matrix to the view. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (computeDisplayRect()) {
            float dx = offset(displayRect.left, displayRect.right, viewWidth());
            float dy = offset(displayRect.top, displayRect.bottom, viewHeight());
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /** The shift along one axis that keeps the span [start, end] in a view of the given size. */
    private float offset(float start, float end, float viewSize) {
        if (viewSize <= 0)
            return 0;
        if (end - start <= viewSize)
            return scaleType == ScaleType.FIT_START ? -start
                    : scaleType == ScaleType.FIT_END ? viewSize - (end - start) - start : (viewSize - (end - start)) / 2f - start;
        return start > 0 ? -start : end < viewSize ? viewSize - end : 0;
    }

    /** Puts the image's rectangle as drawn by drawMatrix into displayRect; false without an image. */
    private boolean computeDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return false;
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return true;
    }
}

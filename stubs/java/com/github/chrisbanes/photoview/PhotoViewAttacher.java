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

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public static final float DEFAULT_MIN_SCALE = 1f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3f;
    private static final long ZOOM_DURATION_MS = 200;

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

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private OnPhotoTapListener photoTapListener;
    private ValueAnimator zoomAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        ImageView.ScaleType current = imageView.getScaleType();
        if (current != null && current != ImageView.ScaleType.MATRIX)
            scaleType = current;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        if (imageView instanceof PhotoView)
            ((PhotoView) imageView).setAttacher(this);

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
                float next = scale < midScale - 0.01f ? midScale
                        : (scale < maxScale - 0.01f ? maxScale : minScale);
                zoomTo(next, e.getX(), e.getY(), true);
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
                float scale = getScale();
                float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /** Sets how the image fits the view before any zoom; MATRIX is not a fit and is ignored. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == null || scaleType == ImageView.ScaleType.MATRIX || scaleType == this.scaleType)
            return;
        this.scaleType = scaleType;
        update();
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /** The zoom on top of the fit: 1 is the image fitted by the scale type. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms about the view's centre to scale (kept within the minimum and maximum scale). */
    public void setScale(float scale, boolean animate) {
        zoomTo(scale, viewWidth() / 2f, viewHeight() / 2f, animate);
    }

    /** The image's rectangle as shown, in the view's content coordinates; null without an image. */
    public RectF getDisplayRect() {
        return computeDisplayRect(drawMatrix) ? new RectF(displayRect) : null;
    }

    /** Fits the image again (new image, scale type or view size), keeping the zoom about the centre. */
    public void update() {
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

    private boolean onSingleTap(float x, float y) {
        if (photoTapListener == null || !computeDisplayRect(drawMatrix))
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
        final float target = Math.max(minScale, Math.min(maxScale, scale));
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
        if (!animate || viewWidth() <= 0 || viewHeight() <= 0) {
            // Not laid out yet: update() will centre this scale once the view has its size.
            float current = getScale();
            suppMatrix.postScale(target / current, target / current, focusX, focusY);
            applyMatrix();
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(getScale(), target);
        zoomAnimator.setDuration(ZOOM_DURATION_MS);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float next = (Float) animation.getAnimatedValue();
                float current = getScale();
                suppMatrix.postScale(next / current, next / current, focusX, focusY);
                applyMatrix();
            }
        });
        zoomAnimator.start();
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
        if (d == null || vw <= 0 || vh <= 0)
            return;
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0)
            return;
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        switch (scaleType) {
            case CENTER:
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP: {
                float s = Math.max(vw / dw, vh / dh);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1f, Math.min(vw / dw, vh / dh));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_CENTER:
            default:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    /** Keeps the image within the view (centred where smaller) and hands the matrix to the view. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (computeDisplayRect(drawMatrix)) {
            float vw = viewWidth();
            float vh = viewHeight();
            float dx = 0;
            float dy = 0;
            if (vw > 0) {
                if (displayRect.width() <= vw)
                    dx = centreOffset(displayRect.left, displayRect.width(), vw);
                else if (displayRect.left > 0)
                    dx = -displayRect.left;
                else if (displayRect.right < vw)
                    dx = vw - displayRect.right;
            }
            if (vh > 0) {
                if (displayRect.height() <= vh)
                    dy = centreOffset(displayRect.top, displayRect.height(), vh);
                else if (displayRect.top > 0)
                    dy = -displayRect.top;
                else if (displayRect.bottom < vh)
                    dy = vh - displayRect.bottom;
            }
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
                computeDisplayRect(drawMatrix);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /** The shift that puts a span smaller than the view where the scale type puts it. */
    private float centreOffset(float start, float size, float viewSize) {
        switch (scaleType) {
            case FIT_START:
                return -start;
            case FIT_END:
                return viewSize - size - start;
            default:
                return (viewSize - size) / 2f - start;
        }
    }

    private boolean computeDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return false;
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return true;
    }
}

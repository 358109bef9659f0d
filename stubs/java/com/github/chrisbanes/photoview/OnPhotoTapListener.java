// Replacement for PhotoView's OnPhotoTapListener (not served here): a single tap on the shown
// image, with its position relative to the image.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * @param view the view that was tapped
     * @param x    where the tap fell, from the image's left (0) to its right edge (1)
     * @param y    where the tap fell, from the image's top (0) to its bottom edge (1)
     */
    void onPhotoTap(ImageView view, float x, float y);
}

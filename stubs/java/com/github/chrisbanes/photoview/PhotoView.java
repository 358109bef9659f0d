// Replacement for PhotoView's PhotoView (not served here): an ImageView usable in a layout, to
// which a PhotoViewAttacher adds fitting, zoom and taps. It tells its attacher when the image
// changes.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // setImageBitmap ends here too.
        super.setImageDrawable(drawable);
        if (attacher != null)
            attacher.update();
    }
}

// Replacement for PhotoView's PhotoView (not served here): an ImageView usable in a layout, to
// which a PhotoViewAttacher adds fitting, zoom and taps. It tells its attacher when the image
// changes.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // setImageBitmap ends here too.
        super.setImageDrawable(drawable);
        imageChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        imageChanged();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        imageChanged();
    }

    private void imageChanged() {
        if (attacher != null)
            attacher.update();
    }
}

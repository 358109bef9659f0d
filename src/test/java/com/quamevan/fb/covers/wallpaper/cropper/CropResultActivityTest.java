/*
 * Tests the crop result screen, which takes its image from the static CropResultActivity.mImage
 * field or else from a "URI" extra. One test shows a bitmap and sets it as the wallpaper, another
 * covers the URI path and the case with no image, and a third covers cancel and a failed set.
 * Setting the wallpaper finishes the activity asynchronously, so the tests poll with waitFor.
 * Buttons have no ids used here and are found by their label text.
 */
package com.quamevan.fb.covers.wallpaper.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.fb.covers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropResultActivityTest {
    /** J16: the cropped bitmap shows with its size text, and "set wallpaper" sets it and closes the screen. */
    @Test
    public void showsBitmapAndSetsItAsWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The static field must be set before the activity is built, because the image is read
        // during setup.
        CropResultActivity.mImage = bitmap;
        CropResultActivity activity = Robolectric.buildActivity(CropResultActivity.class).setup().get();

        ImageView image = activity.findViewById(R.id.resultImageView);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // A 200 by 100 ARGB_8888 bitmap gives ratio 200/100 = 2.0 and 200 × 100 × 4 = 80,000
        // bytes, and 80,000 / 1024 = 78.1, shown as 78K.
        assertEquals("(200, 100), Sample: 1, Ratio: 2.0, Bytes: 78K",
                ((TextView) activity.findViewById(R.id.resultImageText)).getText().toString());

        button(activity, R.string.set_as_wp).performClick();
        // The wallpaper is set off the click path, so the test polls until the activity finishes
        // before reading the wallpaper and the toast.
        waitFor(activity::isFinishing);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull("no wallpaper set", wallpaper);
        assertEquals(200, wallpaper.getWidth());
        assertEquals(100, wallpaper.getHeight());
        assertEquals(activity.getString(R.string.set_wp_ok), ShadowToast.getTextOfLatestToast());
    }

    /** J16: with no bitmap the "URI" extra's image shows; with neither, a toast says so. */
    @Test
    public void showsImageFromUriExtra() {
        CropResultActivity.mImage = null;
        // Points at a drawable resource by id, so the shadow can report which resource the shown
        // drawable came from.
        Uri uri = Uri.parse("android.resource://com.quamevan.fb.covers/" + R.drawable.ic_share_white_24dp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropResultActivity.class).putExtra("URI", uri);
        CropResultActivity activity = Robolectric.buildActivity(CropResultActivity.class, intent).setup().get();
        Drawable shown = ((ImageView) activity.findViewById(R.id.resultImageView)).getDrawable();
        assertEquals(R.drawable.ic_share_white_24dp, shadowOf(shown).getCreatedFromResId());
        assertNull(ShadowToast.getLatestToast());

        // mImage is still null and this activity gets no extra, so nothing is shown and the toast
        // must be the one this activity raised.
        CropResultActivity empty = Robolectric.buildActivity(CropResultActivity.class).setup().get();
        assertNull(((ImageView) empty.findViewById(R.id.resultImageView)).getDrawable());
        assertEquals("No image is set to show", ShadowToast.getTextOfLatestToast());
    }

    /** J16: cancel closes without setting; a bitmap recycled before the task runs gives the retry message. */
    @Test
    public void cancelAndFailedSetLeaveWallpaperUnset() throws Exception {
        CropResultActivity.mImage = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        CropResultActivity cancelled = Robolectric.buildActivity(CropResultActivity.class).setup().get();
        button(cancelled, R.string.lbl_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        CropResultActivity.mImage = bitmap;
        CropResultActivity failed = Robolectric.buildActivity(CropResultActivity.class).setup().get();
        // Recycling after setup lets the screen show the bitmap but leaves it unusable by the time
        // the set runs. The screen must still finish, toast the retry message and leave the
        // wallpaper unset.
        bitmap.recycle();
        button(failed, R.string.set_as_wp).performClick();
        waitFor(failed::isFinishing);
        assertEquals(failed.getString(R.string.download_retry_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WallpaperManager.getInstance(failed)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    private static Button button(CropResultActivity activity, int text) {
        // Searches the whole window from the decor view by the string's resolved text.
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Depth-first search in child order that returns the first Button whose text matches, or null
     * when none does.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText()))
            return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }

    /**
     * Polls every 20 ms and idles the main looper between checks so that results posted there are
     * delivered. It gives up with an AssertionError after 20 seconds. A null result from the
     * condition counts as false.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Shows a cropped bitmap and lets the user set it as the wallpaper. onCreate displays the static
 * mImage with a caption giving its size, sample size, aspect ratio and memory use; if mImage is
 * missing or recycled, it shows the "URI" extra instead. A click on the set-wallpaper view runs
 * SetWpTask: it shows a progress dialog, calls loadWbBg on a worker thread, then shows a result
 * toast. Both outcomes end by dismissing the dialog and calling onCancelSetWP, which clears mImage
 * and finishes the activity.
 */
package com.quamevan.fb.covers.wallpaper.cropper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.lib.helper.Helper;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.UIUtil;

public final class CropResultActivity extends Activity {
    /**
     * This class never assigns a bitmap here, so mImage must be set before the activity starts.
     * onCreate and loadWbBg read it; releaseBitmap sets it back to null.
     */
    static Bitmap mImage;
    private ImageView imageView;
    /**
     * The inner task uses this alias as the Context for dialogs and toasts, and onPreExecute casts
     * it back to Activity.
     */
    Context ctx = this;

    // region: Methods

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.cropper_activity_result);

            imageView = (ImageView) findViewById(R.id.resultImageView);
            imageView.setBackgroundResource(R.drawable.backdrop);

            Intent intent = getIntent();

            // A recycled bitmap can no longer be drawn, so it is treated the same as no bitmap and
            // the URI extra is used instead.
            if (mImage != null && !mImage.isRecycled()) {
                imageView.setImageBitmap(mImage);

                // showing some sample data on how it is done
                int sampleSize = intent.getIntExtra("SAMPLE_SIZE", 1);
                // The ratio is truncated to one decimal: for 1080×1920, 10*1080/1920.0 = 5.625,
                // cast to 5, then divided by 10 gives 0.5.
                int w = (int) (10 * mImage.getWidth() / (double) mImage.getHeight());
                double ratio = w / 10d;
                // getByteCount exists only from API 12, so older devices show 0K. For 1080×1920 at
                // 4 bytes per pixel, 8294400/1024 gives 8100K.
                int bytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? mImage.getByteCount() / 1024 : 0;
                String txt = "(" + mImage.getWidth() + ", " + mImage.getHeight() + "), Sample: " + sampleSize + ", Ratio: " + ratio + ", Bytes: " + bytes + "K";
                ((TextView) findViewById(R.id.resultImageText)).setText(txt);

            } else {
                // When there is no bitmap, the image comes from the "URI" extra, and the caption
                // keeps its layout text.
                Uri uri = intent.getParcelableExtra("URI");
                if (uri != null) {
                    imageView.setImageURI(uri);
                } else {
                    Toast.makeText(this, "No image is set to show", Toast.LENGTH_LONG).show();
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    public void onBackPressed() {
        releaseBitmap();
        super.onBackPressed();
    }

    public void onCancelSetWP(View view) {
        releaseBitmap();
        finish();
    }

    public void onSetWPClicked(View view) {
        runSetWP();
    }

    /**
     * This only drops the static reference and does not call recycle(), so the bitmap is freed by
     * garbage collection once nothing else holds it.
     */
    private void releaseBitmap() {
        if (mImage != null && !mImage.isRecycled()) {
            mImage = null;
        }
    }

    public void runSetWP() {
        try {
            // From API 11, the task runs on the thread pool executor instead of the default serial
            // executor. Older devices use plain execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new SetWpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new SetWpTask().execute();
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e.toString());
        }
    }

    private class SetWpTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // Each task starts with progressDialog null, so this dismiss only matters if
                // onPreExecute runs twice on the same task.
                if (progressDialog != null && progressDialog.isShowing()) {
                    UIUtil.dismissProgressDialog(progressDialog);
                }
                Activity activity = (Activity) ctx;
                // The dialog is shown only while the activity is not finishing, because
                // ProgressDialog.show needs a live window.
                if (activity != null && !activity.isFinishing()) {
                    progressDialog = ProgressDialog.show(ctx, getString(R.string.setting_wp), getString(R.string.pls_wait), true);
                }
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Keys.reportCrash(e);
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // This runs off the UI thread; the urls argument is ignored.
            return loadWbBg();
        }

        @Override
        protected void onPostExecute(Boolean s) {
            try {
                super.onPostExecute(s);
                if (s) {
                    Helper.showToast(ctx, getString(R.string.set_wp_ok));
                } else {
                    Helper.showToast(ctx, getString(R.string.download_retry_message));
                }
                UIUtil.dismissProgressDialog(progressDialog);
                // Both success and failure end here, which clears mImage and closes the activity.
                onCancelSetWP(null);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Keys.reportCrash(e);
            }
        }
    }

    /**
     * Returns false when there is no usable bitmap or when setting it throws; otherwise it returns
     * the result of Keys.setWallpaper.
     */
    boolean loadWbBg() {
        try {
            if (mImage != null && !mImage.isRecycled()) {
                return Keys.setWallpaper(mImage, ctx, false);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return false;
    }
    // endregion
}

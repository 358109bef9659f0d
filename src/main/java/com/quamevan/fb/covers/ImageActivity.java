/*
 * Shows a full-screen, zoomable photo taken from shared state in Global (the bitmap, the form and
 * the photo) and finishes at once if any of the three is null. Tapping the photo toggles the
 * toolbar. The menu offers download, which opens the download-done screen with
 * Global.form.filePath; set as wallpaper, which hands off to Global.form.downloadWp; and share,
 * which passes the bitmap and the photo name. When Global.form.actionKey is the download action,
 * the done screen is started right after setup. showDialogOK and openPhoto provide a dialog path
 * that can open the saved file in another app through a chooser.
 */
package com.quamevan.fb.covers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.quamevan.fb.covers.common.CommonActivity;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.wp.adapter.VHDownloadOK;

import java.util.List;

public class ImageActivity extends CommonActivity {
    Context context = ImageActivity.this;
    PhotoView photoView;
    private PhotoViewAttacher mAttacher;
    Toolbar toolbar;
    VHDownloadOK mVHDownloadOK;
    /**
     * True means the next showTb call hides the toolbar; it starts true, so the first call hides
     * it.
     */
    boolean isShow = true;

    /**
     * Every caller flips the state, including the tap listener, onCreate and onCreateOptionsMenu.
     * The visible state after startup therefore depends on how many of these calls have run.
     */
    void showTb() {
        if (isShow) {
            super.hideTBar();
            isShow = false;
        } else {
            isShow = true;
            super.showTBar();
        }
    }

    /**
     * All three Global fields must be non-null; share, the menu actions and onCreate read them
     * without further checks.
     */
    boolean checkValid() {
        if (Global.bitmapPhoto == null || Global.form == null || Global.photo == null)
            return false;

        return true;
    }

    /**
     * Needs Global.form to be non-null. In onCreate it runs only after checkValid has passed.
     */
    public void showActivityOK() {
        Intent it = new Intent(this, com.quamevan.fb.covers.DownloadDoneActivity.class);
        it.putExtra("path", Global.form.filePath);
        startActivity(it);
    }

    /**
     * Reuses a single VHDownloadOK holder and dismisses any dialog it is showing before showing it
     * again, so dialogs are not stacked. If anything throws, the holder is dropped so the next
     * call builds a fresh one.
     */
    public void showDialogOK() {
        try {
            if (mVHDownloadOK == null)
                mVHDownloadOK = new VHDownloadOK(this);
            UIUtil.dismissProgressDialog(mVHDownloadOK.dialogDownloadOK);
            if (Global.form != null) {
                mVHDownloadOK.txtLocation.setText(Global.form.filePath);
            }
            mVHDownloadOK.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoto();
                }
            });
            mVHDownloadOK.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtil.dismissProgressDialog(mVHDownloadOK.dialogDownloadOK);
                }
            });
            mVHDownloadOK.showDialog();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
            mVHDownloadOK = null;
        }
    }

    /**
     * Turns the saved file path into a Uri and a MIME type through Keys, then builds a view intent
     * that carries a read grant. Read permission is also granted to each package that can handle
     * the intent before a chooser titled open_as is started. A failure inside the grant loop is
     * reported, but the chooser is still shown.
     */
    public void openPhoto() {
        try {
            if (Global.form == null)
                return;
            Uri uri = Keys.getUriFromPath(this, Global.form.filePath);
            if (uri == null)
                return;

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            if (intent == null)
                return;

            String mimetype = Keys.getMimeType(Global.form.filePath);

            intent.setDataAndType(uri, mimetype);
            intent.putExtra("mimeType", mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                if (getPackageManager() == null)
                    return;
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resInfoList == null)
                    return;
                for (ResolveInfo resolveInfo : resInfoList) {
                    if (resolveInfo == null)
                        continue;
                    if (resolveInfo.activityInfo == null)
                        continue;
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName == null)
                        continue;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (OutOfMemoryError e) {
            } catch (Exception ex) {
                Keys.reportCrash(ex);
            }

            Intent chooser = Intent.createChooser(intent, getString(R.string.open_as));
            if (chooser != null)
                startActivity(chooser);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    boolean setContentView() {
        boolean check = false;
        try {
            setContentView(R.layout.activity_image);
            check = true;
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return check;
    }

    void setAlphaBar(int al) {
        // Quietly does nothing if there is no toolbar or no background drawable; the alpha is in
        // the Drawable range of 0 (clear) to 255 (opaque).
        if (toolbar == null || toolbar.getBackground() == null)
            return;
        toolbar.getBackground().setAlpha(al);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same pattern as in other screens: super.onCreate must run even when the layout fails,
        // before finishing.
        if (!setContentView()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        try {
            super.onCreate(savedInstanceState);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);

            photoView = ((PhotoView) findViewById(R.id.iv_photo));
            // The toolbar is drawn half transparent over the photo.
            toolbar.setAlpha(0.5f);
            // Checked only after the layout and toolbar exist, so finishing here still leaves a
            // valid, empty screen behind.
            if (!checkValid()) {
                finish();
                return;
            }

            photoView.setImageBitmap(Global.bitmapPhoto);
            mAttacher = new PhotoViewAttacher(photoView);
            // Set the different listeners
            mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    showTb();
                }
            });
            // Fits the image to the view, then zooms to the attacher's medium scale with
            // animation.
            setScle();
            showTb();

            // Only a viewer opened by the download button is followed by the download-done screen.
            if (Global.form.actionKey == Keys.ActionDownload)
                showActivityOK();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Has the public, single-View signature that an XML onClick attribute requires.
     */
    public void onShowTb(View view) {
        showTb();
    }

    void share() {
        // Relies on checkValid having confirmed that Global.photo is non-null.
        UIUtil.sharing(this, Global.bitmapPhoto, Global.photo.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_img, menu);
        showTb();
        return true;
    }

    // 1: download only, 2: set as wallpaper
    int keyAction = Keys.ActionDownload;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matching item sets keyAction before calling go, which branches on it; the method
        // returns true for any item, handled or not.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_set_as_wallpaper) {
            keyAction = Keys.ActionSetWP;
            go();
        }
        if (item.getItemId() == R.id.action_share) {
            share();
        }
        if (item.getItemId() == R.id.action_download) {
            keyAction = Keys.ActionDownload;
            go();
        }

        return true;
    }

    void setScle() {
        // Set the Scale Type
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Set the Scale (Zoom) values
        float currScale = mAttacher.getMediumScale();
        mAttacher.setScale(currScale, true);
    }

    /**
     * Only the two known actions do anything; any other keyAction value is ignored.
     */
    void go() {
        if (keyAction == Keys.ActionDownload) {
            showActivityOK();
        } else if (keyAction == Keys.ActionSetWP)
            Global.form.downloadWp(keyAction, this);
    }
}

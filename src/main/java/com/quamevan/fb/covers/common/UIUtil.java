/*
 * Groups UI helpers that swallow their own failures. The three showToast methods differ only in
 * the colour they pass to showSnackbar, which paints the bar and turns every text view inside it
 * white. The loadImage overloads hand a URL to Glide, aimed either at an ImageView or at a target.
 * sharing writes the bitmap to a cache file through saveForShare and falls back to a text share
 * when no file URI comes back. Errors go to Keys.reportCrash, except out-of-memory errors and
 * failures while dismissing a dialog, which are dropped.
 */
package com.quamevan.fb.covers.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quamevan.fb.covers.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Small UI helpers: coloured snackbar messages, Glide loads, dialog dismissal and image sharing.
 */
public class UIUtil {
    /**
     * The colours are parsed once, when the class loads.
     */
    private static final int COLOR_INFO = Color.parseColor("#1565C0");
    private static final int COLOR_ERROR = Color.parseColor("#C62828");
    private static final int COLOR_SUCCESS = Color.parseColor("#2E7D32");

    /**
     * isShort picks LENGTH_SHORT; false picks LENGTH_LONG.
     */
    public static void showToastInfo(View view, String message, boolean isShort) {
        showSnackbar(view, message, isShort, COLOR_INFO);
    }

    public static void showToastError(View view, String message, boolean isShort) {
        showSnackbar(view, message, isShort, COLOR_ERROR);
    }

    public static void showToastSuccess(View view, String message, boolean isShort) {
        showSnackbar(view, message, isShort, COLOR_SUCCESS);
    }

    /**
     * Snackbar.make looks up the screen's content frame from the view; a view that is not attached
     * to one throws, and the message is dropped.
     */
    private static void showSnackbar(View view, String message, boolean isShort, int color) {
        // With a null view or message, nothing is shown and nothing is reported.
        if (view == null || message == null)
            return;
        try {
            Snackbar snackbar = Snackbar.make(view, message,
                    isShort ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(color);
            // White text on the dark backgrounds above.
            setTextColor(snackView, Color.WHITE);
            snackbar.show();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Walks the whole view tree depth first, so every TextView descendant is recoloured, including
     * the action button, because Button extends TextView.
     */
    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    public static void loadImage(RequestManager glide, String url, ImageView imageView) {
        if (glide == null || imageView == null)
            return;
        try {
            glide.load(url).into(imageView);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    public static void loadImage(RequestManager glide, String url, SimpleTarget<Drawable> target) {
        if (glide == null || target == null)
            return;
        try {
            glide.load(url).into(target);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Accepts null and dialogs already closed.
     */
    public static void dismissProgressDialog(Dialog dialog) {
        try {
            // isShowing keeps an already closed dialog from being dismissed a second time.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the bitmap as cache/share/<name>.jpg, served by the app's FileProvider, and opens a
     * share chooser with the image and the name as text. Without a bitmap only the name is shared.
     */
    public static void sharing(Activity activity, Bitmap bitmap, String name) {
        if (activity == null)
            return;
        try {
            // A null name is shared as empty text and saved under the file name "photo".
            String text = name == null ? "" : name;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, text);

            // With no bitmap, or when saving returns null, the share goes out as text/plain.
            Uri uri = bitmap == null ? null : saveForShare(activity, bitmap, text);
            if (uri != null) {
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this grant, the receiving app could not open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                share.setType("text/plain");
            }
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    private static Uri saveForShare(Context context, Bitmap bitmap, String name) throws Exception {
        File dir = new File(context.getCacheDir(), "share");
        // If the share folder cannot be created, null makes the caller share text only.
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;
        // Only letters, digits, dot, dash and underscore go into the file name.
        String safe = name.replaceAll("[^A-Za-z0-9._-]+", "_");
        // Capped at 64 characters before the .jpg suffix is added.
        if (safe.length() > 64)
            safe = safe.substring(0, 64);
        // A name left with nothing but underscores and dots, such as "!!!" becoming "_" or an
        // empty name, is saved as "photo".
        if (safe.replace("_", "").replace(".", "").isEmpty())
            safe = "photo";
        // Sharing the same name again overwrites the earlier file.
        File file = new File(dir, safe + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
        } finally {
            // The stream is closed even when compress or flush throws; the exception still reaches
            // sharing.
            out.close();
        }
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // and its paths must cover cache/share; otherwise getUriForFile throws and sharing reports
        // it without opening the chooser.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}

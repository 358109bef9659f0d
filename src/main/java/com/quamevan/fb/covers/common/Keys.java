/*
 * Holds shared constants and static helpers for the app's screens: sort-label lookup, ad-gating
 * counters, file and folder probes, URI and MIME building for sharing local files, wallpaper
 * setting, store links and promotional dialogs. Most helpers catch Exception and OutOfMemoryError
 * and return a neutral value (false, null, an empty string or 1) instead of throwing, and some
 * pass failures to reportCrash. Ad and promotion decisions read flags through
 * SharedPreferencesUtil and counters kept in Global, so their answers depend on how often callers
 * invoke them. openPhoto relies on getUriFromPath and getMimeType, and the dialogs route their
 * positive buttons to goAppInStore or goAppsStore.
 */
package com.quamevan.fb.covers.common;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crash.FirebaseCrash;
import com.miriria.lib.helper.Function;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.layouts.utils.DeviceUuidFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Keys {
    /**
     * Sort codes matched by getTypeSr; SortOld and SortView have no branch there, so they fall
     * through to its fallback string.
     */
    public static final int SortCategory = 0;
    public static final int SortNew = 1;
    public static final int SortOld = 2;
    public static final int SortVote = 3;
    public static final int SortView = 4;
    public static final int SortDown = 5;
    public static final int SortRandom = 6;
    public static final int SortFavorite = 7;
    /**
     * Stands apart from the 0–7 sequence; getTypeSr still maps it to its own label.
     */
    public static final int SortFBCover = 1454;
    public static final int Max_Page_Scroll = 200;
    /**
     * Threshold for interstitial gating: checkAdsInter fires once Global.ViewItemCount exceeds 3,
     * and checkAdsInterInit derives its reset point 4 and trigger point 2 from it.
     */
    public static final int MaxAdsCount = 3;
    public static final int ActionDownload = 1;
    public static final int ActionSetWP = 2;
    public static final int ActionView = 3;
    public static final int ActionLoadOtherPhoto = 4;
    public static final int ActionLoadImage = 5;
    //Curl
    public static final String Domain = "http://media.covers-backend.example";
    public static final int CatId = 87;
    public static final int CatTypeId = 17;
    //photo
    public static final String Folder_Name_ImgAlbum = "http://media.covers-backend.example/Resource/FileUploads/Photos/Albums/";
    public static final String DevName = "SampleDev";
    public static final Boolean isADSInterClick = true;
    /**
     * Master ad switch; when false, checkIsAds and therefore checkAdsInter return false whatever
     * the remove-ads preference holds.
     */
    public static final Boolean isADS = true;
    public static final Boolean isADSInGrid = false;
    /**
     * Maps a sort code to a localized label through a chain of equality tests; any code without a
     * branch gets a fixed, non-localized string.
     */
    public static String getTypeSr(int typeSort, Context con) {
        if (typeSort == SortDown)
            return con.getString(R.string.sort_down);
        else if (typeSort == SortNew)
            return con.getString(R.string.sort_new);
        else if (typeSort == SortVote)
            return con.getString(R.string.sort_vote);
        else if (typeSort == SortRandom)
            return con.getString(R.string.sort_random);
        else if (typeSort == SortCategory)
            return con.getString(R.string.sort_cat);
        else if (typeSort == SortFavorite)
            return con.getString(R.string.sort_favorite);
        else if (typeSort == SortFBCover)
            return con.getString(R.string.sort_clash);
        else
            return "abc";
    }

    /**
     * Ads show only when the master switch is on and the remove-ads preference, which defaults to
     * false, has not been set to true.
     */
    public static boolean checkIsAds(Context context) {
        if (!isADS)
            return false;
        else
            return !SharedPreferencesUtil.getRemoveAds(context);
    }

    /**
     * Example: with ads enabled, a ViewItemCount of 4 returns true and 3 returns false; the
     * counter is only read here, never changed.
     */
    public static Boolean checkAdsInter(Context context) {
        if (!checkIsAds(context))
            return false;
        if (Global.ViewItemCount > MaxAdsCount) {
            return true;
        } else
            return false;
    }

    /**
     * Unlike checkAdsInter, this skips the ad-enabled check. It first resets the counter to 0 once
     * it passes 4, so a count of 5 becomes 0 and returns false, and it answers true only at
     * exactly 2, one below MaxAdsCount.
     */
    public static Boolean checkAdsInterInit(Context context) {
        if (Global.ViewItemCount > (MaxAdsCount + 1))
            Global.ViewItemCount = 0;
        if (Global.ViewItemCount == (MaxAdsCount - 1))
            return true;
        else
            return false;
    }

    /**
     * Opens a local file in an external viewer through a chooser; a null path, null URI or missing
     * package manager ends the call without any feedback.
     */
    public static void openPhoto(Context context, String pathPhoto) {
        if (pathPhoto == null)
            return;
        try {
            Uri uri = getUriFromPath(context, pathPhoto);
            if (uri == null) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (intent == null) {
                return;
            }
            // May be null when the extension has no known type, in which case the intent carries
            // no type and the mimeType extra is null too.
            String type = getMimeType(pathPhoto);
            intent.setDataAndType(uri, type);
            intent.putExtra("mimeType", type);
            // Besides this flag on the intent, read access is granted explicitly below to every
            // package that can handle it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                if (context.getPackageManager() == null)
                    return;
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resInfoList == null)
                    return;
                for (ResolveInfo resolveInfo : resInfoList) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        if (packageName != null)
                            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } catch (OutOfMemoryError ex) {
            } catch (Exception w) {
                reportCrash(w);
            }
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.open_as)); // Choose App...
            if (chooser != null)
                context.startActivity(chooser);
        } catch (OutOfMemoryError ex) {
        } catch (Exception w) {
            reportCrash(w);
        }
    }

    /**
     * Builds the download endpoint, e.g. album 5 and name a.jpg give Domain +
     * "/photoapi/downPhoto?albumId=5&fileName=a.jpg"; the name is inserted as given.
     */
    public static String getUrlPhotoDownload(int _idAlbum, String _namePhoto) {
        String sParams = "?albumId=" + _idAlbum + "&fileName=" + _namePhoto;
        return Domain + "/photoapi/downPhoto" + sParams;
    }

    /**
     * True only when the current time is past midnight, in the default time zone, of the given
     * dd/MM/yyyy date; a null argument is replaced by a fixed date and an unparsable string yields
     * false.
     */
    public static boolean compareDate(String Str_Date) {
        SimpleDateFormat sformat = new SimpleDateFormat("dd/MM/yyyy");
        if (Str_Date == null)
            Str_Date = "27/10/2017";
        try {
            Date date = sformat.parse(Str_Date);
            if (System.currentTimeMillis() > date.getTime())
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Album folder URL: the album base path, the id and a trailing slash, so id 12 ends in "12/".
     */
    public static String getFolderPhoto(int _idAlbum) {
        return Folder_Name_ImgAlbum + _idAlbum + "/";
    }

    /**
     * Returns the device UUID as a string, or an empty string if DeviceUuidFactory throws or
     * memory runs out.
     */
    public static String getDeviceNumber(Context context) {
        try {
            DeviceUuidFactory factory = new DeviceUuidFactory(context);
            return factory.getDeviceUuid().toString();
        } catch (OutOfMemoryError ex) {
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * All division is integer: below 600 px the divisor is half the width, giving 2 columns for
     * widths from 4 up (480 / 240 = 2); otherwise the width is divided by numberDivide and
     * truncated, e.g. 1080 / 300 = 3, so Math.round changes nothing. A zero quotient returns 1,
     * and division by zero (width 0 or 1, or numberDivide 0 on wide screens) is caught and also
     * returns 1.
     */
    public static int getColumnForGrid(Context context, int numberDivide) { // return number of cols
        try {
            int ScreenW = Function.getScreenW(context);
            int numberCols = Math.round(ScreenW / (ScreenW < 600 ? Math.round(ScreenW / 2) : numberDivide));
            if (numberCols == 0)
                return 1;
            else
                return numberCols;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Same rule as getColumnForGrid with the wide-screen divisor fixed at 200, so a 1080 px screen
     * gives 1080 / 200 = 5 columns.
     */
    public static int getColumnForGridDefault(Context context) {
        try {
            int ScreenW = Function.getScreenW(context);
            int numberCols = Math.round(ScreenW / (ScreenW < 600 ? Math.round(ScreenW / 2) : 200));
            if (numberCols == 0)
                return 1;
            else
                return numberCols;
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getMimeType(String url) {
        String type = "image/*";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (OutOfMemoryError ex) {
            type = "image/*";
        } catch (Exception e) {
            type = "image/*";
            reportCrash(e.toString());
        }

        return type;
    }

    /**
     * With isResize the bitmap is scaled to exactly the screen width and height, so its aspect
     * ratio is not kept; returns true only after setBitmap succeeds, otherwise logs the error and
     * returns false.
     */
    public static boolean setWallpaper(Bitmap _bitmap, Context context, boolean isResize) {
        try {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(
                    context.getApplicationContext());

            if (isResize) {
                int height = Function.getScreenH(context);
                int width = Function.getScreenW(context);
                _bitmap = Bitmap.createScaledBitmap(_bitmap, width, height, true);
            }
            myWallpaperManager.setBitmap(_bitmap);
            return true;
        } catch (OutOfMemoryError ex) {
            Log.e("setWallpaper", ex.toString());
        } catch (Exception e2) {
            Log.e("setWallpaper", e2.toString());
        }
        return false;
    }

    /**
     * Tries the store app's market: URI first; only ActivityNotFoundException triggers the web
     * fallback, whose own failure is swallowed, while other exceptions from the first attempt
     * reach the caller.
     */
    public static void goAppInStore(Context context, String packageName) { // Go App in Store
        try {
            Intent goMarket = new Intent(Intent.ACTION_VIEW);
            goMarket.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException ex) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same two-step fallback as goAppInStore, using a publisher search in the store app and the
     * developer page on the web.
     */
    public static void goAppsStore(Context context, String dev) { // Go to developer's apps in Store
        try {
            Intent goMarket = new Intent(Intent.ACTION_VIEW);
            goMarket.setData(Uri.parse("market://search?q=pub:" + dev));
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException ex) {
            try {
                // The web fallback opens the same developer's page.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + dev)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Confirmation dialog whose message formats confirm_open_app with appName; only the positive
     * button acts, opening the store page for packageName, and any failure to build or show is
     * swallowed.
     */
    public static void openApp(final Context ctx, String appName, final String packageName) {
        try {
            new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.myDialog))
                    .setTitle(appName)
                    .setMessage(String.format(ctx.getString(R.string.confirm_open_app), appName))
                    .setPositiveButton(ctx.getString(R.string.get_app), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goAppInStore(ctx, packageName);
                        }
                    })
                    .setNegativeButton(ctx.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.ic_file_download_black_24dp)
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    /**
     * The has_open_rate_app flag is saved only when the rate button is tapped, just before the
     * store page for this app's own package opens.
     */
    public static void showRateUs(final Context ctx) {
        try {
            new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.myDialog))
                    .setTitle(ctx.getString(R.string.rate_us))
                    .setMessage(ctx.getString(R.string.str_rate_content))
                    .setPositiveButton(ctx.getString(R.string.rate_this_app), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesUtil.saveBool(ctx, "has_open_rate_app", true);
                            goAppInStore(ctx, ctx.getPackageName());
                        }
                    })
                    .setNegativeButton(ctx.getString(R.string.later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.ic_thumb_up_black_24dp)
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as showRateUs, but the positive button opens the developer listing for DevName.
     */
    public static void showMoreAPP(final Context ctx) {
        try {
            new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.myDialog))
                    .setTitle(ctx.getString(R.string.more_app))
                    .setMessage(ctx.getString(R.string.str_moreapp_content))
                    .setPositiveButton(ctx.getString(R.string.get_more_app), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goAppsStore(ctx, DevName);
                        }
                    })
                    .setNegativeButton(ctx.getString(R.string.later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.ic_file_download_black_24dp)
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    /**
     * True only for an existing regular file; null or empty paths and directories give false.
     */
    public static boolean checkFile(String pathFileFull) {
        if (pathFileFull == null)
            return false;
        try {
            if (pathFileFull.length() < 1)
                return false;
            File file = new File(pathFileFull);
            if (file.exists() && file.isFile())
                return true;
            else
                return false;
        } catch (OutOfMemoryError ex) {
            return false;
        } catch (Exception ex) {
            reportCrash(ex);
            return false;
        }
    }

    /**
     * Creates the folder if needed and proves it is writable by writing a small probe file into
     * it; returns true only if the probe exists afterwards.
     */
    public static boolean checkFolder(String pathFolderFull) {
        if (pathFolderFull == null)
            return false;
        try {
            if (pathFolderFull.length() < 1)
                return false;
            File root = new File(pathFolderFull);
            try {
                // A mkdirs failure is not fatal here; the existence check below decides the
                // result.
                if (!root.exists() || !root.isDirectory()) {
                    root.mkdirs();
                }
            } catch (Exception e) {
                reportCrash("root.mkdirs" + e.toString());
            }
            String f_file = "foo_test.txt";
            root = new File(pathFolderFull);
            if (root.exists() && root.isDirectory()) {
                File f_TEST = new File(root, f_file);
                // An existing probe is kept and not rewritten, so once it exists later calls no
                // longer test writing.
                if (!f_TEST.exists()) {
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter(f_TEST);
                        writer.append("foo");
                        writer.flush();
                    } catch (IOException e) {
                        reportCrash(e);
                    } finally {
                        try {
                            if (writer != null)
                                writer.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Success is judged by the probe's presence, not by whether this call managed to
                // write it.
                File file = new File(root, f_file);
                if (file.exists() && file.isFile())
                    return true;
                else {
                    return false;
                }
            } else
                return false;
        } catch (OutOfMemoryError ex) {
            return false;
        } catch (Exception ex2) {

            reportCrash(ex2);
            if (ex2.toString().contains("ENOSPC")) {
            }
            return false;
        }
    }

    /**
     * Lighter variant: creates the folder and checks it is a directory, with no write test and no
     * crash reporting.
     */
    public static boolean checkFolder2(String pathFolderFull) {
        if (pathFolderFull == null)
            return false;
        if (pathFolderFull.length() < 1)
            return false;
        File root = new File(pathFolderFull);
        try {
            root.mkdirs();
        } catch (Exception e) {
        }
        if (root.exists() && root.isDirectory())
            return true;
        else
            return false;
    }

    /**
     * Returns File.delete's result, which is false for a missing file or a non-empty directory as
     * well as for other failures.
     */
    public static boolean deleteFile(String pathFileFull) {
        try {
            if (pathFileFull == null)
                return false;
            if (pathFileFull.length() < 1)
                return false;
            File file = new File(pathFileFull);
            return file.delete();

        } catch (OutOfMemoryError ex) {
            return false;
        } catch (Exception ex2) {
            return false;
        }
    }

    /**
     * Wraps the message in a new Exception so the report carries a stack trace from here;
     * reporting errors are swallowed so callers inside catch blocks cannot fail again.
     */
    public static void reportCrash(String content) {
        try {
            FirebaseCrash.report(new Exception(content));
        } catch (OutOfMemoryError ex) {
        } catch (Exception w) {
        }
    }

    public static void reportCrash(Exception ex) {
        try {
            FirebaseCrash.report(ex);
        } catch (OutOfMemoryError ex2) {
        } catch (Exception w) {
        }
    }

    /**
     * Below N a file: URI is tried first with the FileProvider as fallback; from N on the
     * FileProvider comes first, because file: URIs handed to other apps are rejected there. The
     * authority is the package name plus ".provider" and must match the app's declared provider.
     * Returns null for a null path or out-of-memory.
     */
    public static Uri getUriFromPath(Context context, String filePath) {
        Uri uri = null;
        try {

            if (filePath == null) {
                reportCrash("getUriFromPath: filePath is NULLLLLLLLLL");
                return null;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    try {
                        uri = Uri.fromFile(new File(filePath));
                    } catch (Exception ex0) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath));
                    }
                } else {
                    try {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath));
                    } catch (Exception e2) {
                        uri = Uri.fromFile(new File(filePath));
                    }
                }
            }

        } catch (OutOfMemoryError ex) {
            return null;
        } catch (Exception w) {
            reportCrash(w);
        }
        return uri;
    }

    /**
     * Throttled: the shared counter goes 0 to 1 and returns, then 1 to 2, resets to 0 and
     * proceeds, so only every second call can show anything. At most one dialog per pass, taken in
     * order: rate prompt, then three app promotions, each skipped once its preference flag is
     * true.
     */
    public static void checkPromote(Context context) {
        try {
            Global.ViewItemCountPromote++;
            if (Global.ViewItemCountPromote > 1) {
                Global.ViewItemCountPromote = 0;
            } else
                return;
            boolean isProRate = SharedPreferencesUtil.getBool(context, "proApp_Rate", false);
            boolean isProCoCMap = SharedPreferencesUtil.getBool(context, "proApp_CoCMap", false);
            boolean isProBoxce = SharedPreferencesUtil.getBool(context, "proAppBoxce", false);
            boolean isProCurly = SharedPreferencesUtil.getBool(context, "proAppCurly", false);


            if (!isProRate) {
                showRateUs(context);
                // Set as soon as the rate dialog is shown, whatever the user picks, so it appears
                // only once through this path.
                SharedPreferencesUtil.saveBool(context, "proApp_Rate", true);
            } else if (!isProCoCMap) {
                proApp_CoCMap(context);
            } else if (!isProBoxce) {
                proAppBoxce(context);
            } else if (!isProCurly) {
                proAppCurly(context);
            }
        } catch (OutOfMemoryError ex) {

        } catch (Exception w) {
            reportCrash(w);
        }
    }

    public static void proApp_CoCMap(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx).iconRes(R.drawable.ic_app_clash_map).limitIconToDefaultSize()
                    .title("Maps for Clash of Clans 2018")
                    .content("Top Maps & Builder Base layouts for CoC")
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The stored flag mirrors the don't-show-again checkbox; true makes
                            // checkPromote skip this dialog on later passes.
                            boolean showAgain = false;
                            if (dialog.isPromptCheckBoxChecked()) {
                                showAgain = true;
                            }
                            SharedPreferencesUtil.saveBool(ctx, "proApp_CoCMap", showAgain);
                            goAppInStore(ctx, "com.quamevan.coc.maps");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Also saved on every toggle, so the choice is stored even when the
                            // dialog is closed with the negative button.
                            boolean showAgain = false;
                            if (isChecked) {
                                showAgain = true;
                            }
                            SharedPreferencesUtil.saveBool(ctx, "proApp_CoCMap", showAgain);
                        }

                    })
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    /**
     * Unlike proApp_CoCMap, the checkbox has no listener, so the flag is written only when the
     * positive button is tapped.
     */
    public static void proAppBoxce(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx).iconRes(R.drawable.ic_app_boxce).limitIconToDefaultSize()
                    .title(String.format(ctx.getString(R.string.confirm_open_app), "'Boxce'"))
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            boolean showAgain = false;
                            if (dialog.isPromptCheckBoxChecked()) {
                                showAgain = true;
                            }
                            SharedPreferencesUtil.saveBool(ctx, "proAppBoxce", showAgain);
                            goAppInStore(ctx, "com.tgames.Boxce");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, null)
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    /**
     * Same as proAppBoxce, with a different icon, package and flag key.
     */
    public static void proAppCurly(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx).iconRes(R.drawable.ic_app_curly_ball).limitIconToDefaultSize()
                    .title(String.format(ctx.getString(R.string.confirm_open_app), "'Curly Ball'"))
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            boolean showAgain = false;
                            if (dialog.isPromptCheckBoxChecked()) {
                                showAgain = true;
                            }
                            SharedPreferencesUtil.saveBool(ctx, "proAppCurly", showAgain);
                            goAppInStore(ctx, "com.tgames.curly");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, null)
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    public static boolean checkWhenShow() {
        return true;
    }
}

package com.quamevan.fb.covers.common.StorageHelper;

import android.content.Context;
import android.text.TextUtils;

import com.quamevan.fb.covers.common.Keys;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Storage roots seen through the context's external folders, and those plus the environment.
 */
public class ExternalSDCard {

    /**
     * Roots of the context's external files and cache folders that exist now.
     */
    public static List<String> getListPaths(Context context) {
        final Set<String> paths = new LinkedHashSet<>(ExternalMount.rootsOf(context));
        try {
            if (context != null) {
                File[] caches = context.getExternalCacheDirs();
                if (caches != null) {
                    for (File dir : caches) {
                        if (dir == null)
                            continue;
                        String path = dir.getAbsolutePath();
                        int cut = path.indexOf(File.separator + "Android" + File.separator + "data");
                        paths.add(cut > 0 ? path.substring(0, cut) : path);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        final List<String> out = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).isDirectory())
                out.add(path);
        }
        return out;
    }

    /**
     * The context's storage roots, then those named by EXTERNAL_STORAGE and SECONDARY_STORAGE.
     */
    public static String[] getStorageDirectories(Context context) {
        final Set<String> paths = new LinkedHashSet<>(ExternalMount.rootsOf(context));
        try {
            String external = System.getenv("EXTERNAL_STORAGE");
            if (!TextUtils.isEmpty(external))
                paths.add(external);
            String secondary = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(secondary)) {
                for (String path : secondary.split(File.pathSeparator)) {
                    if (!TextUtils.isEmpty(path))
                        paths.add(path);
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return paths.toArray(new String[0]);
    }
}

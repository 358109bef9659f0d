package com.quamevan.fb.covers.common.StorageHelper;

import android.content.Context;

import com.quamevan.fb.covers.common.Keys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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
                        paths.add(ExternalMount.rootOf(dir));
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
     * The context's storage roots, then those the storage environment variables name.
     */
    public static String[] getStorageDirectories(Context context) {
        final Set<String> paths = new LinkedHashSet<>(ExternalMount.rootsOf(context));
        paths.addAll(Arrays.asList(ExternalMount.getStorageDirectories()));
        return paths.toArray(new String[0]);
    }
}

/*
 * Gathers every storage root into one list of StorageInfo: first the primary external root, but
 * only while it is mounted or mounted read-only, then each mount from
 * ExternalMount.getExternalMounts. Paths are matched as exact strings, so a mount equal to the
 * primary root is listed once.
 */
package com.quamevan.fb.covers.common.StorageHelper;

import android.os.Environment;

import com.quamevan.fb.covers.common.Keys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every storage root in one list: the primary external root when mounted, then each card mount.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        final List<StorageInfo> list = new ArrayList<>();
        final HashSet<String> seen = new HashSet<>();
        try {
            File primary = Environment.getExternalStorageDirectory();
            String state = Environment.getExternalStorageState();
            // An unmounted or ejected primary root is left out, and the list may hold only card
            // mounts.
            if (primary != null && (Environment.MEDIA_MOUNTED.equals(state)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                seen.add(primary.getAbsolutePath());
                list.add(new StorageInfo(primary.getAbsolutePath()));
            }
            for (String mount : ExternalMount.getExternalMounts()) {
                // For example, when the primary root is /storage/sdcard0 and the mount table also
                // lists /storage/sdcard0, add returns false and the second entry is skipped.
                if (seen.add(mount))
                    list.add(new StorageInfo(mount));
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        // After a failure, the entries gathered before it are still returned.
        return list;
    }
}

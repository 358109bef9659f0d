package com.quamevan.fb.covers.common.StorageHelper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quamevan.fb.covers.common.Keys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Storage roots found from the mount table, the storage environment variables, the context's
 * external folders and the usual sdcard mount points.
 */
public class ExternalMount {
    // File systems that removable cards and the emulated storage are mounted with.
    private static final String[] CARD_FS = {"vfat", "exfat", "ntfs", "fat32", "sdcardfs", "fuse", "texfat"};

    private static final String[] PHYSICAL_PATHS = {
            "/storage/sdcard0", "/storage/sdcard1", "/storage/extsdcard", "/storage/sdcard0/external_sdcard",
            "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/storage/microsd",
            "/mnt/sdcard", "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd",
            "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/sdcard", "/sdcard1", "/sdcard2",
            "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4"
    };

    /**
     * Mount points of card file systems from /proc/mounts that are writable, under /storage or
     * /mnt, and not an app container (asec, obb, secure).
     */
    public static HashSet<String> getExternalMounts() {
        final HashSet<String> out = new HashSet<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                // device, mount point, file system, options, ...
                String[] parts = line.split("\\s+");
                if (parts.length < 4)
                    continue;
                String mountPoint = parts[1];
                String lower = mountPoint.toLowerCase();
                if (!lower.startsWith("/storage/") && !lower.startsWith("/mnt/"))
                    continue;
                if (lower.contains("asec") || lower.contains("obb") || lower.contains("secure"))
                    continue;
                if (!isCardFs(parts[2]) || !hasOption(parts[3], "rw"))
                    continue;
                File dir = new File(mountPoint);
                if (dir.isDirectory() && dir.canRead())
                    out.add(mountPoint);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return out;
    }

    /**
     * Roots named by EXTERNAL_STORAGE, SECONDARY_STORAGE (a path list) and
     * EMULATED_STORAGE_TARGET (with the user id of the primary root).
     */
    public static String[] getStorageDirectories() {
        final Set<String> dirs = new LinkedHashSet<>();
        try {
            final String rawExternal = System.getenv("EXTERNAL_STORAGE");
            final String rawSecondary = System.getenv("SECONDARY_STORAGE");
            final String rawEmulated = System.getenv("EMULATED_STORAGE_TARGET");

            if (!TextUtils.isEmpty(rawEmulated)) {
                // The primary root ends in the user id on multi-user devices, e.g. .../emulated/0.
                String userId = "";
                File primary = Environment.getExternalStorageDirectory();
                if (primary != null) {
                    String last = primary.getName();
                    if (last.matches("\\d+"))
                        userId = last;
                }
                dirs.add(TextUtils.isEmpty(userId) ? rawEmulated : rawEmulated + File.separator + userId);
            } else if (!TextUtils.isEmpty(rawExternal)) {
                dirs.add(rawExternal);
            }
            if (!TextUtils.isEmpty(rawSecondary)) {
                for (String path : rawSecondary.split(File.pathSeparator)) {
                    if (!TextUtils.isEmpty(path))
                        dirs.add(path);
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return dirs.toArray(new String[0]);
    }

    /**
     * Roots of the context's external files folders: each path cut before /Android/data.
     */
    public static String[] getStorageDirectories2(Context context) {
        return rootsOf(context).toArray(new String[0]);
    }

    /**
     * The usual sdcard mount points that exist and can be read here.
     */
    public static String[] getPhysicalPaths() {
        final List<String> out = new ArrayList<>();
        try {
            for (String path : PHYSICAL_PATHS) {
                File dir = new File(path);
                if (dir.isDirectory() && dir.canRead())
                    out.add(path);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return out.toArray(new String[0]);
    }

    static List<String> rootsOf(Context context) {
        final List<String> out = new ArrayList<>();
        if (context == null)
            return out;
        try {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs == null)
                return out;
            for (File dir : dirs) {
                // A null entry is a volume that is not mounted now.
                if (dir == null)
                    continue;
                String path = rootOf(dir);
                if (!out.contains(path))
                    out.add(path);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return out;
    }

    /**
     * The storage root of an app folder: its path cut before /Android/data.
     */
    static String rootOf(File dir) {
        String path = dir.getAbsolutePath();
        int cut = path.indexOf(File.separator + "Android" + File.separator + "data");
        return cut > 0 ? path.substring(0, cut) : path;
    }

    private static boolean isCardFs(String fs) {
        for (String name : CARD_FS) {
            if (name.equalsIgnoreCase(fs))
                return true;
        }
        return false;
    }

    private static boolean hasOption(String options, String option) {
        for (String opt : options.split(",")) {
            if (opt.equals(option))
                return true;
        }
        return false;
    }
}

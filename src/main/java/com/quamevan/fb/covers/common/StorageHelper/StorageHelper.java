package com.quamevan.fb.covers.common.StorageHelper;

import android.os.Environment;
import android.text.TextUtils;

import com.quamevan.fb.covers.common.Keys;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The removable card's root, when the system shows one.
 */
public class StorageHelper {

    /**
     * The first readable directory named by SECONDARY_STORAGE, else the first card mount that is
     * not the primary root; null when there is none.
     */
    public static String getExternalStoragePath() {
        try {
            String secondary = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(secondary)) {
                for (String path : secondary.split(File.pathSeparator)) {
                    File dir = new File(path);
                    if (!TextUtils.isEmpty(path) && dir.isDirectory() && dir.canRead())
                        return path;
                }
            }
            File card = ExternalStorageHelper.findCard();
            if (card != null)
                return card.getAbsolutePath();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return null;
    }

    public static class ExternalStorageHelper {
        private static final String SD_CARD = "sdCard";
        private static final String EXTERNAL_SD_CARD = "externalSdCard";

        /**
         * "sdCard" is the primary external root; "externalSdCard" a card mount other than it.
         * A key is left out when there is no such place.
         */
        public static Map<String, File> getAllStorageLocations() {
            final Map<String, File> map = new HashMap<>();
            try {
                File primary = Environment.getExternalStorageDirectory();
                if (primary != null)
                    map.put(SD_CARD, primary);
                File card = findCard();
                if (card != null)
                    map.put(EXTERNAL_SD_CARD, card);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Keys.reportCrash(e);
            }
            return map;
        }

        static File findCard() {
            File primary = Environment.getExternalStorageDirectory();
            String primaryPath = primary == null ? "" : primary.getAbsolutePath();
            for (String mount : ExternalMount.getExternalMounts()) {
                // The emulated storage is the primary root, not a card.
                if (mount.equals(primaryPath) || mount.contains("emulated") || primaryPath.startsWith(mount + File.separator))
                    continue;
                return new File(mount);
            }
            return null;
        }
    }
}

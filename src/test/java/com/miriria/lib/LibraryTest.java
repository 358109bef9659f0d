/*
 * Checks the shared helper library through its public static calls: number formatting and parsing,
 * zip and unzip on a temporary folder, the offline dialog, the YouTube helpers and the paging flag
 * of LazyPagingScrollListener. It extends AppTestBase, so the YouTube title lookup goes through
 * the JVM proxy settings to the backend replacement rather than the real service. Each test builds
 * its own activity or listener, and the TemporaryFolder rule gives each test a fresh folder.
 */
package com.miriria.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import com.miriria.lib.data.LazyPagingScrollListener;
import com.miriria.lib.helper.Function;
import com.miriria.lib.helper.Helper;
import com.miriria.lib.helper.NetworkHelper;
import com.miriria.lib.helper.YoutubeHelper;
import com.quamevan.fb.covers.AppTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LibraryTest extends AppTestBase {
    /**
     * A watch URL whose v parameter is the id the helpers are expected to pull out.
     */
    private static final String WATCH = "https://www.youtube.com/watch?v=Cv8Fb2018aQ";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** J18: counts as the grids and detail screen show them, below and above 1000 and negative; rounding to places. */
    @Test
    public void formatsCounts() {
        // Values below 1000 are left as they are.
        assertEquals("999", Function.coolFormat2(999));
        assertEquals("1k", Function.coolFormat2(1000));
        // 1653 gives 1.6k, not 1.7k, so the fraction is cut off rather than rounded; at 16176 the
        // two-digit leading part drops the decimal altogether.
        assertEquals("1.6k", Function.coolFormat2(1653));
        assertEquals("16k", Function.coolFormat2(16176));
        assertEquals("2.5M", Function.coolFormat2(2_500_000));
        // The sign is kept in front of the shortened value.
        assertEquals("-1.5k", Function.coolFormat2(-1534));

        assertEquals("1.5k", Function.coolFormat(1500, 0));
        assertEquals("16k", Function.coolFormat(16176, 0));
        // With 0 places this formatter writes millions with a lowercase m, unlike coolFormat2's M.
        assertEquals("2.5m", Function.coolFormat(2_500_000, 0));
        assertEquals("-1.5k", Function.coolFormat(-1500, 0));

        assertEquals("999", Function.getDoubleStringFormat(999));
        assertEquals("16,176", Function.getDoubleStringFormat(16176));
        // The fraction is rounded away before grouping: -1653.5 becomes -1,654.
        assertEquals("-1,654", Function.getDoubleStringFormat(-1653.5));

        assertEquals(1.23, Helper.round(1.2349, 2), 0);
        // 1.046 to one place is 1.0, since the dropped 0.046 is below 0.05.
        assertEquals(1.0, Helper.round(1.046, 1), 0);
        assertEquals(1.24, Helper.round(1.236, 2), 0);

        assertEquals(42, Function.getInt("42"));
        // -1 stands for every value that does not parse as an int: null, letters, a decimal, and
        // 9999999999, which is above the int range.
        assertEquals(-1, Function.getInt(null));
        assertEquals(-1, Function.getInt("abc"));
        assertEquals(-1, Function.getInt("3.5"));
        assertEquals(-1, Function.getInt("9999999999"));
    }

    /** J18: zip then unzip gives the files back; an entry pointing outside the target folder is skipped; a missing archive throws. */
    @Test
    public void zipRoundTripAndUnsafeEntrySkipped() throws Exception {
        File a = write(tmp.newFile("a.txt"), "first file");
        File b = write(tmp.newFile("b.bin"), "second\nfile\u00e9");
        File zip = new File(tmp.getRoot(), "all.zip");
        // Both files go into one archive under their plain names, which is why they come back
        // directly under out.
        Function.zip(new String[]{a.getPath(), b.getPath()}, zip.getPath());
        File out = new File(tmp.getRoot(), "out");
        // The out folder does not exist beforehand, so unzip has to make it.
        Function.unzip(zip.getPath(), out.getPath());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(out, "a.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(out, "b.bin").toPath()));

        File evilZip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evilZip))) {
            // The first name climbs one level above the target with ..; the second has a subfolder
            // that unzip must create.
            for (String name : new String[]{"../evil.txt", "sub/good.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        File target = new File(tmp.getRoot(), "target");
        Function.unzip(evilZip.getPath(), target.getPath());
        // The escaping entry would have landed in the temporary root, beside target, so its
        // absence shows it was skipped.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertEquals("sub/good.txt", new String(Files.readAllBytes(new File(target, "sub/good.txt").toPath()), StandardCharsets.UTF_8));
        // A missing archive reaches the caller as an IOException instead of being swallowed.
        assertThrows(IOException.class, () -> Function.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), target.getPath()));
    }

    /** NetworkHelper: no dialog when online; offline the Quit dialog shows and its Exit button kills the process. */
    @Test
    public void offlineShowsExitDialogThatKillsApp() {
        // With Robolectric's default connectivity the network counts as available, so no dialog
        // appears.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkHelper.checkNetworkAvailable(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the active network info is what makes the helper see the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkHelper.checkNetworkAvailable(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Network is not available!. Please check network connection and try again.",
                shadowOf(dialog).getMessage().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the button click posted to the main looper run before the process state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** YoutubeHelper: id, thumbnail and oEmbed title of a watch URL, and launching it in the YouTube app. */
    @Test
    public void youtubeIdThumbTitleAndLaunch() {
        assertEquals("Cv8Fb2018aQ", YoutubeHelper.getYoutubeId(WATCH));
        assertEquals("http://img.youtube.com/vi/Cv8Fb2018aQ/0.jpg", YoutubeHelper.getThumbYoutube(WATCH));
        // The title comes from the backend replacement's oEmbed answer; an unknown video id gives
        // null instead of an exception.
        assertEquals("How to set a Facebook cover photo", YoutubeHelper.getTitleQuietly(WATCH));
        assertNull(YoutubeHelper.getTitleQuietly("https://www.youtube.com/watch?v=NoSuchVid00"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YoutubeHelper.launchYoutube(activity, WATCH);
        // The launch is recorded instead of started, so the intent can be read back: a view action
        // on the vnd.youtube scheme with the id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("vnd.youtube:Cv8Fb2018aQ", started.getDataString());
    }

    /** LazyPagingScrollListener: one load near the end, none until the list grows, then one again; none for a short list. */
    @Test
    public void pagingFlagsOneLoadPerGrowth() {
        List<Integer> list = new ArrayList<>(Collections.nCopies(20, 0));
        // Twenty rows with 20 passed to the constructor; the onScroll arguments are view, first
        // visible row, visible count and total.
        LazyPagingScrollListener l = new LazyPagingScrollListener(list, 20);
        l.onScroll(null, 0, 10, 20);
        assertFalse(l.isLoadAvaiable);
        // At first row 0 with 10 shown, 10 rows remain unseen and no load is flagged; at first row
        // 5, 5 remain and it is flagged.
        l.onScroll(null, 5, 10, 20);
        assertTrue(l.isLoadAvaiable);
        // Further scrolling does not flag again while the total is unchanged.
        l.onScroll(null, 8, 10, 20);
        assertFalse(l.isLoadAvaiable);
        l.onScroll(null, 10, 10, 20);
        assertFalse(l.isLoadAvaiable);

        list.addAll(Collections.nCopies(20, 0));
        l.onScroll(null, 10, 10, 40);
        assertFalse(l.isLoadAvaiable);
        // After growing to 40, first row 10 leaves 20 unseen and stays quiet, while first row 25
        // leaves 5 and flags the next load.
        l.onScroll(null, 25, 10, 40);
        assertTrue(l.isLoadAvaiable);
        l.onScroll(null, 30, 10, 40);
        assertFalse(l.isLoadAvaiable);

        LazyPagingScrollListener shortList = new LazyPagingScrollListener(new ArrayList<>(Collections.nCopies(15, 0)), 20);
        // A list of 15 rows, fewer than the 20 passed in, never flags a load even with only 0 rows
        // left below the visible ones.
        shortList.onScroll(null, 5, 10, 15);
        assertFalse(shortList.isLoadAvaiable);
    }

    /**
     * Writes the text as UTF-8, so the é in b.bin becomes two bytes that the byte comparison must
     * match.
     */
    private static File write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }
}

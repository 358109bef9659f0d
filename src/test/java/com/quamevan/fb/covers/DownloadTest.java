/*
 * Drives the wallpaper download flow under Robolectric against the backend server. Each test opens
 * a DetailActivity, answers the storage permission request and checks the saved file byte for byte
 * against what the server returns. It then follows the intents the app starts to the image viewer,
 * the done screen and the choosers. Started activities are consumed in order through nextStarted,
 * which asserts the class or action of the next queued intent, so its calls must follow the order
 * the app starts them. Download counts are read from the backend before and after, so each test
 * can check that a download adds exactly one.
 */
package com.quamevan.fb.covers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.HelperPath;
import com.quamevan.fb.covers.common.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;

public class DownloadTest extends AppTestBase {
    /**
     * The runtime permission request shows up among the application's started activities with this
     * action, which lets a test catch it and then answer it through answerPermission.
     */
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * A single application instance is shared by the test methods and helpers, so every shadow
     * call and started-activity queue below refers to the same object.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** J8: download with permission asked, progress, saved file, count, viewer, done screen and open chooser. */
    @Test
    public void downloadAsksPermissionSavesFileAndShowsViewerAndDoneScreen() throws Exception {
        // Read before the screen opens, so the later wait can require exactly one more, for
        // example 7 becoming 8.
        int before = downCount(30001);
        DetailActivity detail = openDetail(30001, 1454, "cover-30001.jpg");
        // Opening the screen asks for the permission at once, and denying that first request must
        // raise the toast.
        answerPermission(detail, nextStarted(REQUEST_PERMISSIONS), PackageManager.PERMISSION_DENIED);
        assertEquals("The app was not allowed to write to your storage", ShadowToast.getTextOfLatestToast());

        // A second press must ask again, and the request must name only the write-storage
        // permission.
        detail.btnDownloadWP.performClick();
        Intent asked = nextStarted(REQUEST_PERMISSIONS);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.getStringArrayExtra(PERMISSION_NAMES));
        // No download dialog exists until the permission is granted.
        assertNull(detail.dialogDownload);
        // The shadow grant comes before the result is delivered, so any later permission check in
        // the app also passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(detail, asked, PackageManager.PERMISSION_GRANTED);
        assertTrue(detail.dialogDownload.isShowing());

        // The viewer is started only when the download completes, so from here on the file on disk
        // and the dialog texts hold their final values.
        Intent viewer = nextStarted(ImageActivity.class.getName());
        byte[] served = served(1454, "cover-30001.jpg");
        String path = savedPath(30001);
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        assertEquals("100%", detail.vhDownload.txtPercent.getText().toString());
        // The status divides by 1000, not 1024, and formats with the default locale; for example
        // 45678 bytes gives "45.7" on both sides of the slash.
        String kb = String.format("%.1f", served.length / 1000f);
        assertEquals("wallpaper-30001.jpeg, " + kb + "/" + kb + "Kb", detail.vhDownload.txtStatus.getText().toString());
        assertFalse(detail.dialogDownload.isShowing());
        // The count update reaches the backend asynchronously, so it is polled for rather than
        // read once.
        waitFor(() -> downCount(30001) == before + 1);

        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, viewer).setup().get();
        PhotoView photo = image.findViewById(R.id.iv_photo);
        assertPhotoColour(photo, 30001);
        assertEquals(1280, photo.getDrawable().getIntrinsicWidth());
        // After a second of idle time the action bar is showing, and each tap below toggles it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(image.getSupportActionBar().isShowing());
        tap(photo);
        assertFalse(image.getSupportActionBar().isShowing());
        tap(photo);
        assertTrue(image.getSupportActionBar().isShowing());

        // The done screen's intent is queued after the viewer's, and it carries the same path that
        // savedPath builds.
        Intent done = nextStarted(DownloadDoneActivity.class.getName());
        assertEquals(path, done.getStringExtra("path"));
        DownloadDoneActivity doneScreen = Robolectric.buildActivity(DownloadDoneActivity.class, done).setup().get();
        assertEquals(path, ((TextView) doneScreen.findViewById(R.id.txtLocation)).getText().toString());
        doneScreen.findViewById(R.id.btnOpen).performClick();
        assertOpenChooser(path, served);
        doneScreen.findViewById(R.id.btnOk).performClick();
        assertTrue(doneScreen.isFinishing());
        // Tapping the photo again opens only the viewer; the empty queue afterwards shows that no
        // second download or done screen was started.
        detail.imageView.performClick();
        Robolectric.buildActivity(ImageActivity.class, nextStarted(ImageActivity.class.getName())).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clearing this shared state makes the done screen rebuild without it, and it must still
        // open the chooser from the path in its intent.
        Global.form = null;
        DownloadDoneActivity restored = Robolectric.buildActivity(DownloadDoneActivity.class, done).setup().get();
        restored.findViewById(R.id.btnOpen).performClick();
        assertOpenChooser(path, served);
        restored.findViewById(R.id.imgClose).performClick();
        assertTrue(restored.isFinishing());
    }

    /** J8 failure path: an unwritable file and a 404 show their messages; retry downloads again. */
    @Test
    public void failedDownloadShowsRetryAndRetrySucceeds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity detail = openDetail(20001, 1450, "nature-20001.jpg");
        String path = savedPath(20001);
        // A directory at the file path plus ".download" makes saving fail, which produces the "Can
        // not save image" message and no retry button.
        File blocker = new File(path + ".download");
        assertTrue(blocker.mkdirs());
        detail.btnDownloadWP.performClick();
        waitFor(() -> detail.vhDownload.txtRetryMessage.getVisibility() == View.VISIBLE);
        assertTrue(detail.vhDownload.txtRetryMessage.getText().toString().startsWith("Can not save image at: " + path));
        assertEquals(View.GONE, detail.vhDownload.btnReDown.getVisibility());
        // The blocker is removed so the next attempt fails only because of the missing picture.
        blocker.delete();

        // The server has no picture with this name, so the next download fails.
        detail.photo.picture = "missing.jpg";
        detail.btnDownloadWP.performClick();
        // Starting a new download hides the old message at once, before the asynchronous failure
        // shows it again.
        assertEquals(View.GONE, detail.vhDownload.txtRetryMessage.getVisibility());
        waitFor(() -> detail.vhDownload.txtRetryMessage.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.download_retry_message), detail.vhDownload.txtRetryMessage.getText().toString());
        assertEquals(View.VISIBLE, detail.vhDownload.btnReDown.getVisibility());
        assertEquals(View.VISIBLE, detail.vhDownload.btnCancel.getVisibility());
        assertEquals(View.GONE, detail.vhDownload.downContent.getVisibility());
        // A failed download leaves no file behind.
        assertFalse(new File(path).exists());
        detail.vhDownload.btnCancel.performClick();
        assertFalse(detail.dialogDownload.isShowing());

        // This attempt fails again; the real picture name is restored only after the retry button
        // appears, so the retry fetches the real file.
        detail.btnDownloadWP.performClick();
        waitFor(() -> detail.vhDownload.btnReDown.getVisibility() == View.VISIBLE);
        detail.photo.picture = "nature-20001.jpg";
        detail.vhDownload.btnReDown.performClick();
        // A successful download starts the viewer; the intent is consumed so the queue stays in
        // order.
        nextStarted(ImageActivity.class.getName());
        assertArrayEquals(served(1450, "nature-20001.jpg"), Files.readAllBytes(new File(path).toPath()));
    }

    /** J9: set as wallpaper downloads once, then hands the file to the ATTACH_DATA chooser; the viewer menu offers it too. */
    @Test
    public void setAsWallpaperDownloadsThenOpensAttachChooser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = downCount(30002);
        DetailActivity detail = openDetail(30002, 1454, "cover-30002.jpg");
        String path = savedPath(30002);
        // The file must be absent so that set as wallpaper has to download it first.
        assertFalse(new File(path).exists());
        detail.btnSetAsWP.performClick();
        assertAttachChooser(nextStarted(Intent.ACTION_CHOOSER), path);
        assertArrayEquals(served(1454, "cover-30002.jpg"), Files.readAllBytes(new File(path).toPath()));
        waitFor(() -> downCount(30002) == before + 1);

        // With the file already present, a second press opens the chooser without showing the
        // download dialog.
        detail.btnSetAsWP.performClick();
        assertFalse(detail.dialogDownload.isShowing());
        assertAttachChooser(nextStarted(Intent.ACTION_CHOOSER), path);

        detail.imageView.performClick();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, nextStarted(ImageActivity.class.getName())).setup().get();
        // Opening the viewer starts nothing else.
        assertNull(shadowOf(app).getNextStartedActivity());
        PhotoView photo = image.findViewById(R.id.iv_photo);
        assertEquals(1280, photo.getDrawable().getIntrinsicWidth());
        assertPhotoColour(photo, 30002);
        Menu menu = ((Toolbar) image.findViewById(R.id.toolbar)).getMenu();
        assertEquals(app.getString(R.string.set_as_wp), menu.findItem(R.id.action_set_as_wallpaper).getTitle().toString());
        assertEquals(app.getString(R.string.share), menu.findItem(R.id.action_share).getTitle().toString());
        assertEquals(app.getString(R.string.lbl_download), menu.findItem(R.id.action_download).getTitle().toString());
        // The menu items are invoked through onOptionsItemSelected directly, rather than by a
        // click on the toolbar.
        image.onOptionsItemSelected(menu.findItem(R.id.action_set_as_wallpaper));
        assertAttachChooser(nextStarted(Intent.ACTION_CHOOSER), path);
        // Downloading an already saved file goes straight to the done screen, and the unchanged
        // count shows it was not fetched again.
        image.onOptionsItemSelected(menu.findItem(R.id.action_download));
        assertEquals(path, nextStarted(DownloadDoneActivity.class.getName()).getStringExtra("path"));
        assertEquals(before + 1, downCount(30002));
    }

    /**
     * Builds the same extras the list screens send, then waits until the download button and the
     * loaded bitmap both exist, so the callers can press buttons right away.
     */
    private DetailActivity openDetail(int photoId, int albumId, String picture) throws Exception {
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("photoId", photoId).putExtra("albumId", albumId)
                .putExtra("imgUrl", Keys.getFolderPhoto(albumId) + picture)
                .putExtra("catName", Keys.getTypeSr(Keys.SortNew, app));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> detail.btnDownloadWP != null && detail.bitmapPhoto != null);
        return detail;
    }

    /**
     * Delivers a permission result for the request's own names with one result code, so it assumes
     * a request for exactly one permission.
     */
    private static void answerPermission(Activity activity, Intent request, int result) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, request.getStringArrayExtra(PERMISSION_NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /**
     * The folder is the app name with spaces turned into underscores; photo 30001 is saved as that
     * folder plus "/photo30001.jpg".
     */
    private String savedPath(int photoId) {
        return HelperPath.getFilePath(app.getString(R.string.app_name).replace(" ", "_"), app, true) + "/photo" + photoId + ".jpg";
    }

    /**
     * The one-element array lets the lambda keep the intent it polled. Explicit intents are
     * matched by component class name and others by action. A mismatch fails the test, but the
     * intent has already been taken from the queue.
     */
    private Intent nextStarted(String what) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        String got = found[0].getComponent() != null ? found[0].getComponent().getClassName() : found[0].getAction();
        assertEquals(what, got);
        return found[0];
    }

    /**
     * The chooser wraps the real intent in EXTRA_INTENT. Reading the URI back through the content
     * resolver checks that the provider serves the same bytes the server sent.
     */
    private void assertOpenChooser(String path, byte[] served) throws Exception {
        Intent view = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals(contentUri(path), view.getData());
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
    }

    private void assertAttachChooser(Intent chooser, String path) {
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        assertEquals(contentUri(path), attach.getData());
    }

    /**
     * Compares the centre pixel's blue, green and red bytes (shifts 0, 8 and 16) to the colour the
     * server drew for the photo, allowing each to differ by up to 6. For example, a wanted blue of
     * 153 passes with 150. Alpha is not compared.
     */
    private static void assertPhotoColour(PhotoView view, int photoId) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int got = b.getPixel(b.getWidth() / 2, b.getHeight() / 2), want = BackendServer.colorOf(photoId);
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(want >> shift & 0xFF, got >> shift & 0xFF, 6);
    }

    /**
     * The authority must equal the one the app uses for its URIs, or the equality checks on intent
     * data fail.
     */
    private Uri contentUri(String path) {
        return FileProvider.getUriForFile(app, "com.quamevan.fb.covers.provider", new File(path));
    }

    /**
     * Sends a down event and then an up event 50 ms later at the view's centre. Idling a second
     * then lets any delayed tap handling run before the caller checks the action bar.
     */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Fetches the picture straight from the download URL, giving the reference bytes for the file
     * checks.
     */
    private static byte[] served(int albumId, String picture) throws Exception {
        try (InputStream in = new URL(Keys.getUrlPhotoDownload(albumId, picture)).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Takes the first "downCount" number from the backend's response text; a body holding
     * "downCount":12 gives 12, and a body without it fails the test.
     */
    private static int downCount(int photoId) throws Exception {
        Matcher m = Pattern.compile("\"downCount\":(\\d+)").matcher(backend(
                "http://api.imagehub.example/PhotoApi/getPhotoById?photoId=" + photoId + "&deviseNumber=x"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }
}

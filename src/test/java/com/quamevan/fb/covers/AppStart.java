/*
 * Drives the whole app once outside a test suite. main runs Host through JUnitCore so that
 * RobolectricTestRunner builds the Android environment, and turns the result into the exit code.
 * Host.run starts the backend replacement, routes the JVM's HTTP through it with the proxy
 * properties, and then polls the main looper until the visible tab's grid has rows. The printing
 * and screenshot steps depend on that poll having found the grid, and the server is stopped
 * whichever way the run ends.
 */
package com.quamevan.fb.covers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/**
 * The start: runs the app under Robolectric, its host here, with the backend replacement running.
 * It creates HomeActivity, waits until the shown tab's grid has loaded, prints the tab titles and
 * the names in the visible grid, and writes a screenshot to target/home.png.
 */
public class AppStart {
    public static void main(String[] args) {
        // Running Host as a JUnit class is what gives it Robolectric's Android environment; a
        // plain main method would have none.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            // Port 0 lets the system pick any free port, which is then read back for the proxy
            // setting.
            HttpServer server = BackendServer.start(0);
            // These properties send the app's plain HTTP requests to the local server in place of
            // the hosts it names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            try {
                HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                RecyclerView grid = null;
                // Polls every 50 ms for up to 30 s; the sleep sits in the loop's update step. If
                // time runs out, grid may still be null, which the later loop allows for.
                for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    for (Fragment f : home.getSupportFragmentManager().getFragments())
                        if (f.getUserVisibleHint() && f instanceof ListFragment)
                            grid = ((ListFragment) f).listViewRecycle;
                    // A grid with an adapter but no children has not laid out any rows yet, so the
                    // loop keeps waiting.
                    if (grid != null && grid.getAdapter() != null && grid.getChildCount() > 0)
                        break;
                }
                // Gives the thumbnails a moment to arrive before the screenshot.
                for (int i = 0; i < 40; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                TabLayout tabs = home.findViewById(R.id.tabs);
                for (int i = 0; i < tabs.getTabCount(); i++)
                    System.out.println("tab " + i + (i == tabs.getSelectedTabPosition() ? " (shown): " : ": ") + tabs.getTabAt(i).getText());
                for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                    TextView name = grid.getChildAt(i).findViewById(R.id.txtName);
                    if (name != null)
                        System.out.println("grid: " + name.getText());
                }
                View screen = home.getWindow().getDecorView();
                // The native graphics mode on Host is what makes draw put real pixels into this
                // bitmap.
                Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(shot));
                // The path is relative to the working directory, so the target folder must already
                // exist there.
                File file = new File("target/home.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + file.getPath());
            } finally {
                // Stops at once, with no delay for open exchanges to finish.
                server.stop(0);
            }
        }
    }
}

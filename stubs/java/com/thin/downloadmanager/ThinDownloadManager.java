// Replacement for ThinDownloadManager (not served here): downloads files over HTTP on its own
// threads into the request's destination path, and reports progress, completion and failure on
// the main thread. A cancelled or released download reports nothing further.
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    /** The destination cannot be written: its folder cannot be made, or the file cannot be opened or written. */
    private static final int ERROR_FILE_ERROR = 1001;
    /** The connection failed, timed out or broke off, after the retries of the request's policy. */
    private static final int ERROR_CONNECTION = 1006;
    /** The source is not an http(s) URL, or the destination is missing. */
    private static final int ERROR_MALFORMED_URI = 1007;

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ConcurrentHashMap<Integer, Task> tasks = new ConcurrentHashMap<>();

    public ThinDownloadManager(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThinDownloadManager");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request; requests start in the order added. Refused once the manager is released.
     *
     * @return the id given to the request
     */
    public int add(DownloadRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request is null");
        int id = nextId.getAndIncrement();
        Task task = new Task(request, id);
        tasks.put(id, task);
        executor.execute(task);
        return id;
    }

    /** Stops every queued and running download; none of them reports anything further. */
    public void cancelAll() {
        for (Task task : tasks.values()) {
            task.cancel();
            tasks.remove(task.id);
        }
    }

    /** Stops everything and the threads; the manager takes no further request. */
    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    /** One download, run on a pool thread. */
    private final class Task implements Runnable {
        final DownloadRequest request;
        final int id;
        volatile boolean cancelled;
        volatile Thread thread;
        volatile HttpURLConnection connection;
        private long lastProgressAt;
        private int lastProgress = -1;

        Task(DownloadRequest request, int id) {
            this.request = request;
            this.id = id;
        }

        void cancel() {
            cancelled = true;
            Thread t = thread;
            if (t != null)
                t.interrupt();
            HttpURLConnection c = connection;
            if (c != null)
                c.disconnect();
        }

        boolean stopped() {
            return cancelled || Thread.currentThread().isInterrupted();
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            try {
                if (!cancelled)
                    download();
            } finally {
                thread = null;
                // Clears an interrupt aimed at this download, so the pool thread can run the next.
                Thread.interrupted();
            }
        }

        private void download() {
            URL source;
            try {
                source = new URL(request.uri.toString());
                if (!source.getProtocol().matches("https?"))
                    throw new MalformedURLException();
            } catch (MalformedURLException e) {
                fail(ERROR_MALFORMED_URI, "Malformed download URI: " + request.uri);
                return;
            }
            File destination = destinationFile(request.destinationUri);
            if (destination == null) {
                fail(ERROR_MALFORMED_URI, "No usable destination URI: " + request.destinationUri);
                return;
            }
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
                fail(ERROR_FILE_ERROR, "Can not create the folder: " + parent);
                return;
            }
            File temp = new File(destination.getPath() + ".download");
            RetryPolicy policy = request.retryPolicy != null ? request.retryPolicy : new DefaultRetryPolicy();
            while (!stopped()) {
                Outcome outcome = attempt(source, temp, policy.getCurrentTimeout());
                if (outcome == null && !stopped()) {
                    // Finished: move the whole file into place.
                    if (destination.exists() && !destination.delete())
                        outcome = new Outcome(ERROR_FILE_ERROR, "Can not replace the file: " + destination, false);
                    else if (!temp.renameTo(destination))
                        outcome = new Outcome(ERROR_FILE_ERROR, "Can not move the download to: " + destination, false);
                    else {
                        post(null, 0, null);
                        return;
                    }
                }
                temp.delete();
                if (stopped() || outcome.retryable && policy.retry())
                    continue;
                fail(outcome.code, outcome.message);
                return;
            }
            temp.delete();
        }

        /** One try at the download into temp; null when it succeeded or the download was stopped. */
        private Outcome attempt(URL source, File temp, int timeoutMs) {
            OutputStream out;
            try {
                out = new FileOutputStream(temp);
            } catch (IOException | SecurityException e) {
                return new Outcome(ERROR_FILE_ERROR, "Can not open the file: " + temp + " (" + e.getMessage() + ")", false);
            }
            InputStream in = null;
            HttpURLConnection conn = null;
            try {
                // openConnection() without a Proxy, so the JVM's proxy settings apply; redirects
                // within http(s) are followed by the connection itself.
                conn = (HttpURLConnection) source.openConnection();
                connection = conn;
                if (stopped())
                    return null;
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                conn.setRequestProperty("Accept-Encoding", "identity");
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300)
                    return new Outcome(code, "Unhandled HTTP response:" + code + " message:" + conn.getResponseMessage(), false);

                long total = contentLength(conn);
                in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long done = 0;
                progress(total, done, true);
                for (int n; (n = in.read(buffer)) >= 0 && !stopped(); ) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return new Outcome(ERROR_FILE_ERROR, "Can not write the file: " + temp + " (" + e.getMessage() + ")", false);
                    }
                    done += n;
                    progress(total, done, false);
                }
                if (stopped())
                    return null;
                if (total >= 0 && done < total)
                    return new Outcome(ERROR_CONNECTION, "Failed reading response: got " + done + " of " + total + " bytes", true);
                try {
                    out.close();
                } catch (IOException e) {
                    return new Outcome(ERROR_FILE_ERROR, "Can not write the file: " + temp + " (" + e.getMessage() + ")", false);
                }
                progress(total, done, true);
                return null;
            } catch (IOException e) {
                if (stopped())
                    return null;
                if (e instanceof SocketTimeoutException)
                    return new Outcome(ERROR_CONNECTION, "Connection time out after maximum retires attempted", true);
                return new Outcome(ERROR_CONNECTION, "Trouble with low-level sockets: " + e, true);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (conn != null)
                    conn.disconnect();
                connection = null;
            }
        }

        /** Posts progress when the percent changes, or every PROGRESS_INTERVAL_MS when the size is unknown. */
        private void progress(long total, long done, boolean force) {
            int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
            long now = System.currentTimeMillis();
            if (!force && (total > 0 ? percent == lastProgress : now - lastProgressAt < PROGRESS_INTERVAL_MS))
                return;
            lastProgress = percent;
            lastProgressAt = now;
            post(new long[]{total, done, percent}, 0, null);
        }

        private void fail(int code, String message) {
            post(null, code, message);
        }

        /**
         * Delivers on the main thread, unless the download was cancelled in the meantime: progress
         * when given, else a failure when message is set, else completion.
         */
        private void post(final long[] progress, final int code, final String message) {
            if (progress == null)
                tasks.remove(id, this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadStatusListenerV1 listener = request.statusListener;
                    if (cancelled || listener == null)
                        return;
                    if (progress != null)
                        listener.onProgress(request, progress[0], progress[1], (int) progress[2]);
                    else if (message != null)
                        listener.onDownloadFailed(request, code, message);
                    else
                        listener.onDownloadComplete(request);
                }
            });
        }
    }

    private static final class Outcome {
        final int code;
        final String message;
        final boolean retryable;

        Outcome(int code, String message, boolean retryable) {
            this.code = code;
            this.message = message;
            this.retryable = retryable;
        }
    }

    /** The file of a destination: a plain path as the app passes it, or a file:// URI. */
    private static File destinationFile(Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        // A plain path parsed as a Uri is taken as written, so '#', '?' or '%' in it stay.
        String path = scheme == null ? uri.toString() : "file".equalsIgnoreCase(scheme) ? uri.getPath() : null;
        return path == null || path.isEmpty() ? null : new File(path);
    }

    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ignored) {
        }
    }
}

// Replacement for ThinDownloadManager (not served here): downloads files over HTTP on its own
// threads into the request's destination path, and reports progress, completion and failure on
// the main thread. A cancelled or released download reports nothing further.
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ThinDownloadManager {

    /** The destination cannot be written: its folder cannot be made, or the file cannot be opened or written. */
    public static final int ERROR_FILE_ERROR = 1001;
    /** The server redirected more often than MAX_REDIRECTS. */
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    /** The connection failed, timed out or broke off, after the retries of the request's policy. */
    public static final int ERROR_CONNECTION = 1006;
    /** The source is not an http(s) URL, or the destination is missing. */
    public static final int ERROR_MALFORMED_URI = 1007;

    static final int MAX_REDIRECTS = 5;
    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicLong nextSequence = new AtomicLong();
    private final ConcurrentHashMap<Integer, Task> tasks = new ConcurrentHashMap<>();
    private volatile boolean released;

    public ThinDownloadManager(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThinDownloadManager-" + THREAD_COUNT.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request; higher priorities start first when all threads are busy.
     *
     * @return the id given to the request
     */
    public int add(DownloadRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request is null");
        if (released)
            throw new IllegalStateException("ThinDownloadManager was released");
        int id = nextId.getAndIncrement();
        request.setDownloadId(id);
        Task task = new Task(request, nextSequence.getAndIncrement());
        tasks.put(id, task);
        executor.execute(task);
        return id;
    }

    /** Stops every queued and running download; none of them reports anything further. */
    public void cancelAll() {
        for (Task task : new ArrayList<>(tasks.values())) {
            executor.remove(task);
            task.cancel();
            tasks.remove(task.request.getDownloadId());
        }
    }

    /** Stops everything and the threads; the manager takes no further request. */
    public void release() {
        released = true;
        cancelAll();
        executor.shutdownNow();
    }

    /** One download, run on a pool thread. Ordered by priority, then by the order added. */
    private final class Task implements Runnable, Comparable<Task> {
        final DownloadRequest request;
        final long sequence;
        volatile Thread thread;
        volatile HttpURLConnection connection;
        private long lastProgressAt;
        private int lastProgress = -1;

        Task(DownloadRequest request, long sequence) {
            this.request = request;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.getPriority().ordinal() - request.getPriority().ordinal();
            if (byPriority != 0)
                return byPriority;
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }

        void cancel() {
            request.markCancelled();
            Thread t = thread;
            if (t != null)
                t.interrupt();
            HttpURLConnection c = connection;
            if (c != null)
                c.disconnect();
        }

        boolean stopped() {
            return request.isCancelled() || Thread.currentThread().isInterrupted();
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            try {
                if (!request.isCancelled())
                    download();
            } finally {
                thread = null;
                connection = null;
                // Clears an interrupt aimed at this download, so the pool thread can run the next.
                Thread.interrupted();
            }
        }

        private void download() {
            URL source;
            try {
                source = new URL(request.getUri().toString());
                String protocol = source.getProtocol();
                if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
                    throw new MalformedURLException("Not an HTTP URL: " + source);
            } catch (MalformedURLException e) {
                fail(ERROR_MALFORMED_URI, "Malformed download URI: " + request.getUri());
                return;
            }

            File destination = destinationFile(request.getDestinationURI());
            if (destination == null) {
                fail(ERROR_MALFORMED_URI, "No usable destination URI: " + request.getDestinationURI());
                return;
            }
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
                fail(ERROR_FILE_ERROR, "Can not create the folder: " + parent);
                return;
            }
            File temp = new File(destination.getPath() + ".download");

            RetryPolicy policy = request.getRetryPolicy();
            while (true) {
                if (stopped()) {
                    temp.delete();
                    return;
                }
                Outcome outcome = attempt(source, temp, policy.getCurrentTimeout());
                if (outcome == null) {
                    // Finished: move the whole file into place.
                    if (stopped()) {
                        temp.delete();
                        return;
                    }
                    if (destination.exists() && !destination.delete()) {
                        temp.delete();
                        fail(ERROR_FILE_ERROR, "Can not replace the file: " + destination);
                        return;
                    }
                    if (!temp.renameTo(destination)) {
                        temp.delete();
                        fail(ERROR_FILE_ERROR, "Can not move the download to: " + destination);
                        return;
                    }
                    complete();
                    return;
                }
                temp.delete();
                if (stopped())
                    return;
                if (outcome.retryable && policy.retry())
                    continue;
                fail(outcome.code, outcome.message);
                return;
            }
        }

        /** One try at the download into temp; null when it succeeded. */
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
                URL url = source;
                int redirects = 0;
                int code;
                while (true) {
                    // openConnection() without a Proxy, so the JVM's proxy settings apply.
                    URLConnection opened = url.openConnection();
                    if (!(opened instanceof HttpURLConnection))
                        return new Outcome(ERROR_MALFORMED_URI, "Not an HTTP URL: " + url, false);
                    conn = (HttpURLConnection) opened;
                    connection = conn;
                    if (stopped())
                        return new Outcome(ERROR_CONNECTION, "Download cancelled", false);
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    code = conn.getResponseCode();
                    if (isRedirect(code)) {
                        String location = conn.getHeaderField("Location");
                        conn.disconnect();
                        if (location == null)
                            return new Outcome(code, "Unhandled HTTP response:" + code + " message:redirect without Location", false);
                        if (++redirects > MAX_REDIRECTS)
                            return new Outcome(ERROR_TOO_MANY_REDIRECTS, "Too many redirects, giving up", false);
                        // Resolves a relative Location against the URL that answered.
                        url = new URL(url, location);
                        continue;
                    }
                    break;
                }
                if (code < 200 || code >= 300)
                    return new Outcome(code, "Unhandled HTTP response:" + code + " message:" + conn.getResponseMessage(), false);

                long total = contentLength(conn);
                in = conn.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                long done = 0;
                progress(total, done, true);
                while (true) {
                    if (stopped())
                        return new Outcome(ERROR_CONNECTION, "Download cancelled", false);
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (IOException e) {
                        if (stopped())
                            return new Outcome(ERROR_CONNECTION, "Download cancelled", false);
                        return networkError(e);
                    }
                    if (n < 0)
                        break;
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return new Outcome(ERROR_FILE_ERROR, "Can not write the file: " + temp + " (" + e.getMessage() + ")", false);
                    }
                    done += n;
                    progress(total, done, false);
                }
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
                    return new Outcome(ERROR_CONNECTION, "Download cancelled", false);
                return networkError(e);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (conn != null)
                    conn.disconnect();
                connection = null;
            }
        }

        private Outcome networkError(IOException e) {
            if (e instanceof SocketTimeoutException)
                return new Outcome(ERROR_CONNECTION, "Connection time out after maximum retires attempted", true);
            return new Outcome(ERROR_CONNECTION, "Trouble with low-level sockets: " + e, true);
        }

        /** Posts progress when the percent changes, or every PROGRESS_INTERVAL_MS when the size is unknown. */
        private void progress(final long total, final long done, boolean force) {
            final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
            long now = System.currentTimeMillis();
            if (!force && (total > 0 ? percent == lastProgress : now - lastProgressAt < PROGRESS_INTERVAL_MS))
                return;
            lastProgress = percent;
            lastProgressAt = now;
            post(new Runnable() {
                @Override
                public void run() {
                    DownloadStatusListenerV1 listener = request.getStatusListener();
                    if (listener != null)
                        listener.onProgress(request, total, done, percent);
                }
            }, false);
        }

        private void complete() {
            post(new Runnable() {
                @Override
                public void run() {
                    DownloadStatusListenerV1 listener = request.getStatusListener();
                    if (listener != null)
                        listener.onDownloadComplete(request);
                }
            }, true);
        }

        private void fail(final int code, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    DownloadStatusListenerV1 listener = request.getStatusListener();
                    if (listener != null)
                        listener.onDownloadFailed(request, code, message);
                }
            }, true);
        }

        /** Delivers on the main thread, unless the request was cancelled in the meantime. */
        private void post(final Runnable event, final boolean last) {
            if (last)
                tasks.remove(request.getDownloadId(), this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCancelled())
                        event.run();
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
    static File destinationFile(Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        String path;
        if (scheme == null)
            // A plain path parsed as a Uri: taken as written, so '#', '?' or '%' in it stay.
            path = uri.toString();
        else if ("file".equalsIgnoreCase(scheme))
            path = uri.getPath();
        else
            return null;
        if (path == null || path.isEmpty())
            return null;
        return new File(path);
    }

    private static boolean isRedirect(int code) {
        return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
    }

    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        if (value == null)
            return -1;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

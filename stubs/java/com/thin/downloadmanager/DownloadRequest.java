// Replacement for ThinDownloadManager's DownloadRequest (not served here): what to download,
// where to put it, with which priority and retry policy, and whom to tell. The setters return the
// request for chaining.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    private final Uri uri;
    private Uri destinationUri;
    private Priority priority = Priority.NORMAL;
    private RetryPolicy retryPolicy;
    private DownloadStatusListenerV1 statusListener;
    private volatile int downloadId = -1;
    private volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null)
            throw new NullPointerException("uri");
        // A URI that is not http(s) fails when it runs, with ThinDownloadManager.ERROR_MALFORMED_URI.
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority != null ? priority : Priority.NORMAL;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationUri;
    }

    public Priority getPriority() {
        return priority;
    }

    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null)
            retryPolicy = new DefaultRetryPolicy();
        return retryPolicy;
    }

    public DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    /** The id that ThinDownloadManager.add gave this request, or -1 before it was added. */
    public int getDownloadId() {
        return downloadId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    void markCancelled() {
        cancelled = true;
    }
}

// Replacement for ThinDownloadManager's DownloadRequest (not served here): what to download,
// where to put it, with which retry policy, and whom to tell. The setters return the request for
// chaining.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Accepted for the caller's sake; the manager starts requests in the order they were added. */
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destinationUri;
    RetryPolicy retryPolicy;
    DownloadStatusListenerV1 statusListener;

    public DownloadRequest(Uri uri) {
        if (uri == null)
            throw new NullPointerException("uri");
        // A URI that is not http(s) fails when it runs, with error 1007 (malformed URI).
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
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }
}

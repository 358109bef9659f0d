// Replacement for ThinDownloadManager's DownloadStatusListenerV1 (not served here): the events of
// one download, delivered on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /**
     * @param totalBytes      the size from Content-Length, or -1 when the server did not send it
     * @param downloadedBytes bytes written so far
     * @param progress        percent done (0..100), 0 while the size is unknown
     */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}

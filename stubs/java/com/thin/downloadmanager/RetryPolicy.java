// Replacement for ThinDownloadManager's RetryPolicy (not served here): how long one attempt may
// wait and whether a download that hit a network error may be tried again.
package com.thin.downloadmanager;

public interface RetryPolicy {

    /** Connect and read timeout of the current attempt, in milliseconds. */
    int getCurrentTimeout();

    /**
     * Prepares the next attempt after a network error.
     *
     * @return true when another attempt may be made, false when the retries are used up
     */
    boolean retry();
}

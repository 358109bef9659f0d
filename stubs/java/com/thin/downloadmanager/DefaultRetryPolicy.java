// Replacement for ThinDownloadManager's DefaultRetryPolicy (not served here): a fixed number of
// retries after network errors, the timeout growing by a multiplier on each.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    private static final int MAX_RETRIES = 1;
    private static final float BACKOFF_MULT = 1f;

    private int currentTimeoutMs = 10000;
    private int currentRetryCount;

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public boolean retry() {
        if (currentRetryCount >= MAX_RETRIES)
            return false;
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * BACKOFF_MULT);
        return true;
    }
}

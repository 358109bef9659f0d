// Replacement for ThinDownloadManager's DefaultRetryPolicy (not served here): a fixed number of
// retries after network errors, the timeout growing by a multiplier on each.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 10000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int maxNumRetries;
    private final float backoffMultiplier;
    private int currentTimeoutMs;
    private int currentRetryCount;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public synchronized int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public synchronized int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public float getBackOffMultiplier() {
        return backoffMultiplier;
    }

    @Override
    public synchronized boolean retry() {
        if (currentRetryCount >= maxNumRetries)
            return false;
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        return true;
    }
}

/*
 * Keeps one attempt counter per download and, after each failure, says whether to try again and
 * writes the wait into a Mutable that the caller supplies.
 */
package fi.selbenix.common.networking;

import fi.selbenix.common.Mutable;

/**
 * Retry policy for one download: up to MAX_ATTEMPTS retries with a doubling delay (1, 2, 4 ...
 * seconds, at most MAX_DELAY_SECONDS). A failed attempt that still received bytes made progress,
 * so the count starts over.
 */
public class DownloadRetry {
    public static final int MAX_ATTEMPTS = 5;
    public static final float MAX_DELAY_SECONDS = 30f;

    private int mAttempts = 0;

    /** Server-side and throttling statuses that may succeed when asked again. */
    public static boolean isRetryableFailureHTTPStatus(int httpStatus) {
        // For example 503 and 429 may be retried, while 404 and 401 may not.
        return httpStatus == 408 || httpStatus == 429 || (httpStatus >= 500 && httpStatus <= 599);
    }

    public boolean shouldRetry(Mutable<Float> retryInSeconds) {
        if (mAttempts >= MAX_ATTEMPTS) {
            return false;
        }
        // The delay is 2 to the power of the count taken before the increment, so attempts 0 to 4
        // give 1, 2, 4, 8 and 16 seconds; the sixth call returns false and leaves retryInSeconds
        // unchanged.
        retryInSeconds.setValue(Math.min(MAX_DELAY_SECONDS, (float) Math.pow(2, mAttempts)));
        mAttempts++;
        return true;
    }

    public boolean shouldRetry(long bytesReceived, Mutable<Float> retryInSeconds) {
        if (bytesReceived > 0) {
            // Any received bytes reset the counter, so a download that keeps making progress can
            // keep retrying, and its next delay drops back to 1 second.
            mAttempts = 0;
        }
        return shouldRetry(retryInSeconds);
    }
}

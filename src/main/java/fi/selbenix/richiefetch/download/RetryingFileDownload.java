/*
 * Wraps downloads made by a timeout-taking factory and restarts them on retryable outcomes: a
 * success carrying a retryable HTTP status, or a failure whose status is retryable or 2xx.
 * DownloadRetry decides whether to retry and after how long, taking the current attempt's byte
 * count into account. Each retry is posted to the delayed queue and re-enters start unless
 * cancelled. Progress is forwarded only when it exceeds the highest value already reported, so
 * restarts never make it go backward.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.Mutable;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.networking.DownloadRetry;

public class RetryingFileDownload implements IFileDownload, FileDownloadListener {
    private final TimeoutFileDownloadFactory mDownloadFactory;
    private final RunnableQueue mDelayedRetryQueue;
    private IFileDownload mFileDownload;
    private FileDownloadListener mFileDownloadListener;

    /**
     * Spans all attempts, because start never resets it.
     */
    private long mHighestNotifiedReceivedBytes = 0;
    /**
     * Bytes of the current attempt only, reset by each start and handed to DownloadRetry.
     */
    private long mBytesReceived;

    /**
     * Created at the first retry. Once it exists, later starts use the longer timeout.
     */
    private DownloadRetry mDownloadRetry;

    /**
     * Volatile because cancel and the delayed retry runnable may run on different threads.
     */
    private volatile boolean mCancelled;

    public RetryingFileDownload(TimeoutFileDownloadFactory downloadFactory, RunnableQueue delayedRetryQueue) {
        mDownloadFactory = downloadFactory;
        mDelayedRetryQueue = delayedRetryQueue;
    }

    @Override
    public void start(FileDownloadListener callback) {
        mBytesReceived = 0;
        // Clearing the flag lets a retry restart, since the retry runnable checks the flag before
        // calling start.
        mCancelled = false;

        boolean firstRequestTimeout = mDownloadRetry == null;

        mFileDownloadListener = callback;
        // Example: the first call sees mDownloadRetry as null and asks for 5, while every call
        // after a retry asks for 60. The factory interprets the unit.
        mFileDownload = mDownloadFactory.getFileDownload(firstRequestTimeout ? 5 : 60);
        mFileDownload.start(this);
    }

    /**
     * Inner starts are deliberately not forwarded, so retries do not report a new start.
     */
    @Override
    public void onStart(IFileDownload richieFetchDownload) {

    }

    @Override
    public void cancel() {
        mCancelled = true;
        if (mFileDownload != null) {
            mFileDownload.cancel();
        }
    }

    @Override
    public void onDownloadProgress(IFileDownload richieFetchDownload, long receivedBytes, long totalBytes) {
        mBytesReceived = receivedBytes;

        // we don't want the receivers to receive duplicate progress information.
        // we want the notified progress to be linearly increasing, and never decrease.
        // we will therefore keep info about how many bytes we've received in total, and let higher level
        // classes know if that many bytes are received

        if (mHighestNotifiedReceivedBytes >= receivedBytes) {
            // Example: attempt one reaches 500 bytes, then the retry reports 200 and 400, which
            // are dropped, and 600, which is forwarded.
            return;
        }

        mHighestNotifiedReceivedBytes = receivedBytes;

        if (mFileDownloadListener != null) {
            mFileDownloadListener.onDownloadProgress(this, receivedBytes, totalBytes);
        }
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload richieFetchDownload, String downloadedFilePath, int httpStatus) {
        // A finished download with a retryable status is treated as a failed attempt.
        if (DownloadRetry.isRetryableFailureHTTPStatus(httpStatus)) {
            retryDownloadWithStatusCode(httpStatus, null);
        } else {
            if (mFileDownloadListener != null) {
                mFileDownloadListener.onSucceedDownloadToPath(this, downloadedFilePath, httpStatus);
            }
        }
    }

    @Override
    public void onFailedDownload(IFileDownload richieFetchDownload, int httpStatus, Exception error) {
        // Example: a failure carrying 206 gives 206/100 = 2, so it is retried like a retryable
        // status.
        boolean httpStatusIsSquiggleRange = (httpStatus / 100) == 2;

        if (DownloadRetry.isRetryableFailureHTTPStatus(httpStatus) || httpStatusIsSquiggleRange) {
            retryDownloadWithStatusCode(httpStatus, error);
        } else {
            // Failures that are neither retryable nor 2xx go straight to the caller.
            mFileDownloadListener.onFailedDownload(this, httpStatus, error);
        }
    }

    private void retryDownloadWithStatusCode(int httpStatus, Exception error) {
        if (mDownloadRetry == null) {
            mDownloadRetry = new DownloadRetry();
        }

        Mutable<Float> retryInSeconds = new Mutable<>(0f);
        boolean shouldRetry;

        // When the attempt already received bytes, that count is part of the retry decision.
        if (mBytesReceived > 0) {
            shouldRetry = mDownloadRetry.shouldRetry(mBytesReceived, retryInSeconds);
        } else {
            shouldRetry = mDownloadRetry.shouldRetry(retryInSeconds);
        }

        // Example: 1.5 seconds becomes 1500 ms, with any fraction of a millisecond truncated.
        long retryInMilliseconds = (long)(retryInSeconds.getValue() * 1000);

        if (shouldRetry) {
            mDelayedRetryQueue.postDelayed(retryInMilliseconds, () -> {
                // Cancellation is checked when the delay ends, and the restart reuses the same
                // listener.
                if (!mCancelled) {
                    RetryingFileDownload.this.start(mFileDownloadListener);
                }
            });
        } else {
            if (mFileDownloadListener != null) {
                // Once DownloadRetry declines, the last status and error are reported as the final
                // failure.
                mFileDownloadListener.onFailedDownload(this, httpStatus, error);
            }
        }
    }


    /**
     * @hide
     */
    public interface TimeoutFileDownloadFactory {
        /**
         * Receives 5 for a first request and 60 for retries.
         */
        IFileDownload getFileDownload(int timeout);
    }
}

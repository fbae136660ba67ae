/*
 * Turns a url string and a destination into a RetryingFileDownload, or into null when the url
 * cannot be parsed. The retrying wrapper gets a function from timeout to a fresh
 * NetworkFileDownload, so each attempt builds its own URLDownload through IAppdataNetworking.
 * Waits between retries use the background queue. Each attempt translates URLDownload events into
 * FileDownloadListener calls.
 */
package fi.selbenix.richiefetch.download;

import java.io.File;
import java.net.URL;

import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.urldownload.URLDownload;

/**
 * Makes network downloads of single files through the networking queue, retried on failure
 * (RetryingFileDownload); retries wait on the background queue.
 */
public class FileDownloadFactory implements IFileDownloadFactory {
    private final IAppdataNetworking mNetworking;
    private final RunnableQueue mBackgroundQueue;

    public FileDownloadFactory(IAppdataNetworking networking, RunnableQueue backgroundQueue) {
        mNetworking = networking;
        mBackgroundQueue = backgroundQueue;
    }

    @Override
    public IFileDownload getFileDownload(String srcUrl, String destinationPath, boolean required) {
        // An unparsable url stops here, before any retrying wrapper or network object exists.
        URL url = URLDownload.getUrlFromString(srcUrl);
        if (url == null) {
            return null;
        }
        return new RetryingFileDownload(
                timeout -> new NetworkFileDownload(url, destinationPath, timeout, required), mBackgroundQueue);
    }

    /**
     * One attempt: a URLDownload to the destination file, resuming from the bytes already there.
     * Only a 2xx reply counts as success; the timeout (seconds) limits connecting and each read.
     */
    private class NetworkFileDownload implements IFileDownload {
        private final URL mUrl;
        private final String mDestinationPath;
        private final int mTimeoutSeconds;
        private final boolean mRequired;
        /**
         * Set only in start; a cancel that comes before start finds null and does nothing.
         */
        private URLDownload mDownload;

        NetworkFileDownload(URL url, String destinationPath, int timeoutSeconds, boolean required) {
            mUrl = url;
            mDestinationPath = destinationPath;
            mTimeoutSeconds = timeoutSeconds;
            mRequired = required;
        }

        @Override
        public void start(FileDownloadListener listener) {
            URLDownload download = mNetworking.downloadToFile(mUrl, new File(mDestinationPath));
            // Seconds become milliseconds: a 30 second timeout sets 30000 ms for connecting and
            // again for each read.
            download.setConnectTimeout(mTimeoutSeconds * 1000);
            download.setReadTimeout(mTimeoutSeconds * 1000);
            download.setListener(new URLDownload.Listener() {
                @Override
                public void onStart(URLDownload download) {
                    listener.onStart(NetworkFileDownload.this);
                }

                @Override
                public void onProgress(URLDownload download, long receivedBytes, long totalBytes) {
                    // A resumed reply starts at the range start, so the bytes before it count too.
                    long offset = download.getHttpStatusCode() == 206 ? download.getRangeBeginValue() : 0;
                    // Example: 400 bytes are already on disk and a 206 reply has range start 400.
                    // When 100 of 600 bytes have arrived, this reports 500 of 1000.
                    listener.onDownloadProgress(NetworkFileDownload.this, offset + receivedBytes, offset + totalBytes);
                }

                @Override
                public void onCompletion(URLDownload download, boolean success, Exception exception) {
                    int status = download.getHttpStatusCode();
                    // Both the success flag and a 2xx status are needed: a completed transfer with
                    // status 304 or 404 fails, while 200 and 206 succeed.
                    if (success && status / 100 == 2) {
                        listener.onSucceedDownloadToPath(NetworkFileDownload.this, mDestinationPath, status);
                    } else {
                        listener.onFailedDownload(NetworkFileDownload.this, status, exception);
                    }
                }
            });
            mDownload = download;
            // The listener is set before the download is queued, so no event can arrive without
            // it; mRequired is passed through unchanged.
            mNetworking.queueDownload(download, mRequired);
        }

        @Override
        public void cancel() {
            if (mDownload != null) {
                mDownload.cancel();
            }
        }
    }
}

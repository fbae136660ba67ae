/*
 * Downloads one file to a destination path, but first reuses an existing destination file or a
 * leftover file at the download path when its size matches the expected size (-1 means the size is
 * unknown and is not checked). File checks, deletes and renames run on the filesystem executor,
 * while the inner download is created and started on the callback queue. Every notification to the
 * caller is posted to that queue. The object is also the inner download's listener, so a fetched
 * file goes through the same size check and rename as a leftover one. Notifications are dropped
 * until start has stored a listener.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.concurrent.Executor;

public class ManifestFileDownload implements IFileDownload, FileDownloadListener {
    private final String mDestinationPath;
    private final String mDownloadPath;
    /**
     * Expected byte count. -1 turns off size checks, and only a positive value produces the
     * full-progress notice when a file is reused.
     */
    private final long mDownloadSize;
    private final DownloadFactory mDownloadFactory;
    private final Executor mFilesystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private FileDownloadListener mListener;
    /**
     * Stays null until the preflight decides a fetch is needed, so a cancel before that point only
     * sets the flag.
     */
    private IFileDownload mFileDownload;
    private boolean mCancelled = false;

    public ManifestFileDownload(String destinationPath, String downloadPath, long downloadSize, DownloadFactory downloadFactory, Executor filesystemExecutor, RunnableQueue callbackQueue) {
        mDestinationPath = destinationPath;
        mDownloadPath = downloadPath;
        mDownloadSize = downloadSize;
        mDownloadFactory = downloadFactory;
        mFilesystemExecutor = filesystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public void start(FileDownloadListener callback) {
        // A cancelled instance ignores start, so no listener is stored and nothing is ever
        // reported.
        if (mCancelled)
            return;

        mListener = callback;

        preflightCheck();
    }

    @Override
    public void cancel() {
        mCancelled = true;

        // With no inner download yet, the flag alone stops startActualDownload from creating one.
        if (mFileDownload == null)
            return;

        mFileDownload.cancel();
    }

    /**
     * Example with an expected size of 1000: a 1000-byte destination file gives progress 1000/1000
     * and then success, while a 900-byte one is deleted and fetched again.
     */
    private void preflightCheck() {
        mFilesystemExecutor.execute(() -> {
            File destinationFile = new File(mDestinationPath);
            if (destinationFile.exists()) {
                // With size -1, any existing destination file is accepted as it is.
                if (mDownloadSize != -1 && destinationFile.length() != mDownloadSize) {
                    destinationFile.delete();
                    startActualDownload();
                } else {
                    if (mDownloadSize > 0) {
                        notifyReceivedBytes(mDownloadSize, mDownloadSize);
                    }
                    successfulFileDownload(mDestinationPath);
                }
            } else {
                // A file already at the download path is moved into place if its size matches, or
                // accepted unchecked when the size is -1.
                File downloadFile = new File(mDownloadPath);
                if (downloadFile.exists()) {
                    long size = downloadFile.length();
                    if (mDownloadSize == -1) {
                        fileDownloaded(mDownloadPath);
                    } else if (size == mDownloadSize) {
                        notifyReceivedBytes(mDownloadSize, mDownloadSize);
                        fileDownloaded(mDownloadPath);
                    } else {
                        // If a stale file cannot be deleted, the download fails with status -1
                        // instead of fetching over it.
                        if (downloadFile.delete()) {
                            startActualDownload();
                        } else {
                            failed(-1, null);
                        }
                    }
                } else {
                    startActualDownload();
                }
            }
        });
    }

    private void startActualDownload() {
        RunnableQueue current = mCallbackQueue;
        // The cancel check runs on the callback queue when this runnable executes, so a cancel
        // that lands after the preflight still prevents the fetch.
        current.post(() -> {
            if (mCancelled)
                return;

            mFileDownload = mDownloadFactory.getDownload();
            // Passing this object makes the inner download's results arrive through the listener
            // methods below.
            mFileDownload.start(ManifestFileDownload.this);
        });
    }

    @Override
    public void onStart(IFileDownload fileDownload) {
        onStart();
    }

    @Override
    public void onDownloadProgress(IFileDownload download, long receivedBytes, long totalBytes) {
        onDownloadProgress(receivedBytes, totalBytes);
    }

    private void onDownloadProgress(long receivedBytes, long totalBytes) {
        if (mListener == null)
            return;

        mCallbackQueue.post(() -> mListener.onDownloadProgress(this, receivedBytes, totalBytes));
    }

    /**
     * Used for the synthetic full-progress notice sent when an existing file is reused.
     */
    private void notifyReceivedBytes(long receivedBytes, long totalBytes) {
        if (mListener == null)
            return;

        mCallbackQueue.post(() -> mListener.onDownloadProgress(this, receivedBytes, totalBytes));
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload download, String downloadedFilePath, int httpStatus) {
        // The inner download's HTTP status is dropped here, and the file is size-checked and
        // renamed before success is reported.
        fileDownloaded(downloadedFilePath);
    }

    private void successfulFileDownload(String downloadedFilePath) {
        if (mListener == null)
            return;

        // Status -1 is sent because success is reported without an HTTP status, always with the
        // destination path.
        mCallbackQueue.post(() -> mListener.onSucceedDownloadToPath(this, downloadedFilePath, -1));
    }

    /**
     * Example: an expected size of 1000 with a 998-byte file fails with status -1, and nothing is
     * moved.
     */
    private void fileDownloaded(String downloadedFilePath) {
        mFilesystemExecutor.execute(() -> {
            File downloadedFile = new File(downloadedFilePath);
            long downloadedFileSize = downloadedFile.length();
            if (downloadedFileSize != mDownloadSize) {
                // a size of -1 skips the size check
                if (mDownloadSize != -1) {
                    failed(-1, null);
                    return;
                }
            }

            File destinationFile = new File(mDestinationPath);
            // The destination path must have a parent component, because getParentFile is
            // dereferenced here.
            if (destinationFile.getParentFile().exists() == false && !destinationFile.getParentFile().mkdirs()) {
                failed(-1, null);
                return;
            }

            // renameTo returns false when the move cannot be done, which is reported as a failure.
            if (!downloadedFile.renameTo(destinationFile)) {
                failed(-1, null);
                return;
            }

            successfulFileDownload(mDestinationPath);
        });
    }

    /**
     * Local failures use status -1 and a null exception, while inner-download failures pass their
     * own status and error through.
     */
    private void failed(int httpStatus, Exception error) {
        if (mListener == null)
            return;

        mCallbackQueue.post(() -> mListener.onFailedDownload(this, httpStatus, error));
    }

    @Override
    public void onFailedDownload(IFileDownload download, int httpStatus, Exception error) {
        failed(httpStatus, error);
    }

    private void onStart() {
        if (mListener == null)
            return;

        // Only inner downloads trigger onStart, so a reused file never reports a start.
        mCallbackQueue.post(() -> mListener.onStart(this));
    }


    /**
     * @hide
     */
    public interface DownloadFactory {
        /**
         * Called on the callback queue, at most once per started instance, to build the inner
         * download.
         */
        IFileDownload getDownload();
    }
}

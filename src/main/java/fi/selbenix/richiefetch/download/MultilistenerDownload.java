/*
 * Fans one underlying download out to many DeduplicatedFileDownload requesters. Start and progress
 * events go straight to each non-cancelled requester's listener on the delivering thread. On
 * success, an optional weakly held owner is told first. The shared file is then copied to each
 * requester's destination on the filesystem executor, and each result is posted to the callback
 * queue before the shared file is deleted. A failure reaches the owner and then every requester
 * directly. After either outcome the requester list is emptied.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class MultilistenerDownload implements FileDownloadListener {
    public String hashId;
    public IFileDownload download;
    public boolean isStarted;

    /**
     * Requesters sharing this download. Adds and removes lock on the list itself.
     */
    private final List<DeduplicatedFileDownload> mListenerDownloads = new ArrayList<>();

    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;

    /**
     * Held weakly so this object does not keep the owner alive. Once the owner is collected, owner
     * notifications are skipped.
     */
    private WeakReference<RichieFetchMultilistenerDownloadListener> mListener;

    public MultilistenerDownload(Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    /**
     * Loops iterate over this copy, so requesters added or removed during a callback do not
     * disturb the iteration.
     */
    private List<DeduplicatedFileDownload> listeners() {
        return new ArrayList<>(mListenerDownloads);
    }

    public void addListenerDownload(DeduplicatedFileDownload listenerDownload) {
        synchronized (mListenerDownloads) {
            mListenerDownloads.add(listenerDownload);
        }
    }

    public int numListeners() {
        // The count includes cancelled requesters, since cancellation does not remove them.
        return mListenerDownloads.size();
    }

    public void removeListenerDownload(DeduplicatedFileDownload listenerDownload) {
        synchronized (mListenerDownloads) {
            mListenerDownloads.remove(listenerDownload);
        }
    }

    public void setListener(RichieFetchMultilistenerDownloadListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    public void onDownloadProgress(IFileDownload richieFetchDownload, long receivedBytes, long totalBytes) {
        for (DeduplicatedFileDownload listenerDownload : listeners()) {
            if (listenerDownload.isCancelled())
                continue;

            if (listenerDownload.mListener != null) {
                // Delivered directly on the calling thread, not posted to the callback queue.
                listenerDownload.mListener.onDownloadProgress(listenerDownload, receivedBytes, totalBytes);
            }
        }
    }

    @Override
    public void onStart(IFileDownload richieFetchDownload) {
        for (DeduplicatedFileDownload listenerDownload : listeners()) {
            if (listenerDownload.isCancelled())
                continue;

            if (listenerDownload.mListener != null) {
                listenerDownload.mListener.onStart(listenerDownload);
            }
        }
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload richieFetchDownload, String downloadedFilePath, int httpStatus) {
        // The owner hears first and receives the shared downloaded path, not a requester's copy.
        if (mListener != null && mListener.get() != null) {
            mListener.get().onSucceedDownloadToPath(this, downloadedFilePath);
        }

        // we received a download.
        // copy the file to all of the people who wanted it.
        mFileSystemExecutor.execute(() -> {
            for (DeduplicatedFileDownload listenerDownload : listeners()) {
                if (listenerDownload.isCancelled())
                    continue;

                File destinationFile = new File(listenerDownload.destinationPath());
                // A false result from mkdirs is not used, because checking exists covers
                // directories that were already there.
                destinationFile.getParentFile().mkdirs();
                boolean success = destinationFile.getParentFile().exists();
                // An existing destination file is left untouched and counted as success.
                if (success && !destinationFile.exists()) {
                    success = Helpers.copyFile(new File(downloadedFilePath), destinationFile);
                }

                final boolean _success = success;

                // Cancellation is checked again because copying can take time, and the result is
                // posted to the callback queue.
                if (!listenerDownload.isCancelled() && listenerDownload.mListener != null) {
                    mCallbackQueue.post(() -> {
                        if (_success) {
                            listenerDownload.mListener.onSucceedDownloadToPath(listenerDownload, listenerDownload.destinationPath(), httpStatus);
                        } else {
                            listenerDownload.mListener.onFailedDownload(listenerDownload, httpStatus, null);
                        }
                    });
                }
            }

            // Cleared only after every copy is made. The shared file is then deleted, and a failed
            // delete is only logged.
            mListenerDownloads.clear();

            if (!new File(downloadedFilePath).delete())
                Log.error("Couldn't remove downloaded file: " + downloadedFilePath);
        });
    }

    @Override
    public void onFailedDownload(IFileDownload richieFetchDownload, int statusCode, Exception error) {
        if (mListener != null && mListener.get() != null) {
            // The owner receives only the error, not the status code.
            mListener.get().onFailedDownload(this, error);
        }

        for (DeduplicatedFileDownload listenerDownload : listeners()) {
            if (listenerDownload.isCancelled())
                continue;

            if (listenerDownload.mListener != null) {
                // Unlike success, failures are delivered directly rather than posted.
                listenerDownload.mListener.onFailedDownload(listenerDownload, statusCode, error);
            }
        }

        mListenerDownloads.clear();
    }


    /**
     * @hide
     */
    public interface RichieFetchMultilistenerDownloadListener {
        /**
         * Callbacks for the owner of the shared download, called before the requesters are served.
         */
        void onSucceedDownloadToPath(MultilistenerDownload multilistenerDownload, String downloadedFilePath);
        void onFailedDownload(MultilistenerDownload multilistenerDownload, Exception error);
    }
}

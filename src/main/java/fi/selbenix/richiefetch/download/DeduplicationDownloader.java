/*
 * Sits in front of another IManifestFileDownloadFactory and keeps one MultilistenerDownload per
 * hash id in a map. Every request gets its own DeduplicatedFileDownload, registered as a listener
 * on the shared download. Its start function starts the shared download once, and its cancel
 * function cancels the shared download only when its last listener leaves. Success or failure of
 * the shared download removes its map entry, so a later request for the same hash starts afresh.
 */
package fi.selbenix.richiefetch.download;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import fi.selbenix.common.interfaces.RunnableQueue;

/**
 * Downloads each file (by hash id) only once at a time: requests for a file already being
 * downloaded join it, and each gets its own copy. The shared download goes to downloadedFilesDir.
 */
public class DeduplicationDownloader implements IManifestFileDownloadFactory,
        MultilistenerDownload.RichieFetchMultilistenerDownloadListener {
    private final IManifestFileDownloadFactory mDownloadFactory;
    private final String mDownloadedFilesDir;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    /**
     * Guarded by its own monitor; every read and write below happens inside synchronized
     * (mDownloads).
     */
    private final Map<String, MultilistenerDownload> mDownloads = new HashMap<>();

    public DeduplicationDownloader(IManifestFileDownloadFactory downloadFactory, String downloadedFilesDir,
            Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mDownloadFactory = downloadFactory;
        mDownloadedFilesDir = downloadedFilesDir;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public IFileDownload getFileDownload(String srcUrl, String fileName, long expectedSize, String destinationPath,
            boolean required) {
        final DeduplicatedFileDownload fileDownload = new DeduplicatedFileDownload(destinationPath);
        final MultilistenerDownload shared;
        synchronized (mDownloads) {
            MultilistenerDownload existing = mDownloads.get(fileName);
            if (existing == null) {
                existing = new MultilistenerDownload(mFileSystemExecutor, mCallbackQueue);
                existing.hashId = fileName;
                // Only the first request's url, size and required flag reach the inner factory;
                // later requests for the same hash join it and their own values are ignored.
                existing.download = mDownloadFactory.getFileDownload(srcUrl, fileName, expectedSize,
                        new File(mDownloadedFilesDir, fileName).getAbsolutePath(), required);
                existing.setListener(this);
                mDownloads.put(fileName, existing);
            }
            existing.addListenerDownload(fileDownload);
            shared = existing;
        }

        fileDownload.setStartFunction(listener -> {
            boolean startNow;
            synchronized (mDownloads) {
                // isStarted flips once under the lock, so when two requests start together only
                // one calls start, and it makes that call outside the lock.
                startNow = !shared.isStarted;
                shared.isStarted = true;
            }
            // A request joining a running download hears of it from now on.
            if (startNow) {
                shared.download.start(shared);
            }
        });
        fileDownload.setCancelFunction(cancelled -> {
            boolean lastOne;
            synchronized (mDownloads) {
                shared.removeListenerDownload(cancelled);
                lastOne = shared.numListeners() == 0;
                // The identity check stops this cancel from dropping a newer download for the same
                // hash, one made after this download finished and was removed.
                if (lastOne && mDownloads.get(shared.hashId) == shared) {
                    mDownloads.remove(shared.hashId);
                }
            }
            if (lastOne) {
                // Cancelling one of two joined requests only detaches it; the shared transfer
                // stops when the listener count reaches zero.
                shared.download.cancel();
            }
        });
        return fileDownload;
    }

    private void remove(MultilistenerDownload download) {
        synchronized (mDownloads) {
            if (mDownloads.get(download.hashId) == download) {
                mDownloads.remove(download.hashId);
            }
        }
    }

    @Override
    public void onSucceedDownloadToPath(MultilistenerDownload multilistenerDownload, String downloadedFilePath) {
        remove(multilistenerDownload);
    }

    @Override
    public void onFailedDownload(MultilistenerDownload multilistenerDownload, Exception error) {
        remove(multilistenerDownload);
    }
}

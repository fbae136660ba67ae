/*
 * All candidate checks and copying run as one task on the file-system executor, and the outcome is
 * posted to the callback queue. On a successful copy the listener gets success with response code
 * 0. When nothing could be copied, the fallback download is started from the callback queue.
 * Cancellation sets a flag read between candidates and is passed straight on to the fallback.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

/*
 * Tries to find an already downloaded copy of the file among the potential disk paths.
 * If one is found, it is copied to the location where the file should be downloaded
 * rather than downloading it again. Otherwise the fallback download is started.
 */

public class DiskCheckingManifestDownload implements IFileDownload {
    private final String mDestinationPath;
    private final IFileDownload mFallbackDownload;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private boolean mIsCancelled = false;
    private final List<String> mPotentialPaths;

    public DiskCheckingManifestDownload(List<String> potentialDiskPaths,
                                        String destinationPath,
                                        IFileDownload fallbackDownload,
                                        Executor fileSystemExecutor,
                                        RunnableQueue callbackQueue) {
        mPotentialPaths = potentialDiskPaths;
        mDestinationPath = destinationPath;
        mFallbackDownload = fallbackDownload;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    private boolean findAndCopyFile() {
        for(String p: mPotentialPaths) {
            // Checked once per candidate, so a cancel during a copy only takes effect before the
            // next path; returning false then posts a start of the fallback, which has already
            // been cancelled.
            if (mIsCancelled) {
                return false;
            }
            File path = new File(p);
            // Missing paths and directories are skipped, and a failed copy also moves on to the
            // next candidate rather than ending the search.
            if (!path.exists() || path.isDirectory()) {
                continue;
            }
            if (Helpers.copyFile(new File(p), new File(mDestinationPath))) {
                return true;
            }
        }
        return false;
    }

    // Interface

    @Override
    public void cancel() {
        mIsCancelled = true;
        mFallbackDownload.cancel();
    }

    @Override
    public void start(final FileDownloadListener listener) {
        mFileSystemExecutor.execute(() -> {
            if (findAndCopyFile()) {
                // Response code 0 is reported because the file came from disk rather than a
                // request.
                mCallbackQueue.post(() ->
                        listener.onSucceedDownloadToPath(DiskCheckingManifestDownload.this,
                                mDestinationPath, 0));
            } else {
                mCallbackQueue.post(() -> mFallbackDownload.start(listener));
            }
        });
    }
}

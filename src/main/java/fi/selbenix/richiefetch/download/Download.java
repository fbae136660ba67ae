/*
 * Drives one manifest download in two stages. start hands this object to the ManifestProvider,
 * whose completion either fails the download or asks the IFilesDownloadFactory for a running
 * FilesDownload that reports back here. Each callback is forwarded to the DownloadDelegate unless
 * the download was cancelled. complete() guards the completion runnable, so cancel, success and
 * failure together run it only once.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestFile;

/**
 * A manifest download as the app sees it: first the manifest from its provider, then its files.
 * The delegate hears of each file, progress, and the end; the completion runnable runs once when
 * the download ends in any way.
 */
public class Download implements ManifestProvider.Completion, FilesDownload.FilesDownloadListener {
    private final ManifestProvider mManifestProvider;
    private final IFilesDownloadFactory mFilesDownloadFactory;
    private final Runnable mOnComplete;
    private DownloadDelegate mDelegate;
    private FilesDownload mFilesDownload;
    /**
     * Set by cancel; once it is true, no further callback reaches the delegate.
     */
    private boolean mCancelled;
    /**
     * Read and written under this object's lock; it lets complete() run mOnComplete only once.
     */
    private boolean mCompleted;

    public Download(ManifestProvider manifestProvider, IFilesDownloadFactory filesDownloadFactory, Runnable onComplete) {
        mManifestProvider = manifestProvider;
        mFilesDownloadFactory = filesDownloadFactory;
        mOnComplete = onComplete;
    }

    public void start(DownloadDelegate delegate) {
        mDelegate = delegate;
        mManifestProvider.start(this);
    }

    /** Stops the download; the delegate hears nothing more. */
    public void cancel() {
        FilesDownload filesDownload;
        synchronized (this) {
            mCancelled = true;
            // The files download is read under the lock and cancelled outside it, so a cancel that
            // comes before the manifest arrives only stops the provider.
            filesDownload = mFilesDownload;
        }
        mManifestProvider.cancel();
        if (filesDownload != null) {
            filesDownload.cancel();
        }
        // complete() runs even when nothing had started, so mOnComplete also fires for a cancelled
        // download.
        complete();
    }

    private void complete() {
        synchronized (this) {
            if (mCompleted) {
                return;
            }
            mCompleted = true;
        }
        mOnComplete.run();
    }

    @Override
    public void onComplete(Manifest manifest, boolean success) {
        if (mCancelled) {
            return;
        }
        if (!success || manifest == null) {
            // The completion runnable runs before the delegate hears of the failure; the same
            // order holds for the files success and failure below.
            complete();
            mDelegate.onDownloadFail(this, new Exception("Manifest download failed"));
            return;
        }
        FilesDownload filesDownload = mFilesDownloadFactory.startedDownloadForManifest(manifest, this);
        synchronized (this) {
            // Stored so that a later cancel can stop the files download, which is already running
            // when the factory returns it.
            mFilesDownload = filesDownload;
        }
    }

    @Override
    public void onFileDownloaded(FilesDownload download, ManifestFile file, String path) {
        if (!mCancelled) {
            // Only the file's path relative to the download's destination is passed on; the
            // absolute path is dropped.
            mDelegate.onFileDownloadedToRelativePath(this, file.getRelativePath());
        }
    }

    @Override
    public void onFilesDownloadProgress(FilesDownload download, long downloadedBytes, long totalBytes) {
        if (!mCancelled) {
            mDelegate.onDownloadProgress(this, downloadedBytes, totalBytes);
        }
    }

    @Override
    public void onFilesDownloadSuccess(FilesDownload download) {
        if (mCancelled) {
            return;
        }
        complete();
        mDelegate.onDownloadSuccess(this);
    }

    @Override
    public void onFilesDownloadFail(FilesDownload download, Exception error) {
        if (mCancelled) {
            return;
        }
        complete();
        mDelegate.onDownloadFail(this, error);
    }

    public interface DownloadDelegate {
        void onDownloadSuccess(Download download);

        void onDownloadFail(Download download, Exception exception);

        void onDownloadProgress(Download download, long totalDownloaded, long totalExpected);

        void onFileDownloadedToRelativePath(Download download, String fileRelativePath);
    }
}

/*
 * Runs one IFileDownload per manifest file, all started in start. Each has a FileListener that
 * feeds shared state guarded by this object's lock: mProgress holds each file's downloaded and
 * total bytes and is summed on every change, mRemaining counts the files still missing, and
 * mFinished ends everything. finish delivers success or failure at most once, while cancel ends
 * the download without telling the listener.
 */
package fi.selbenix.richiefetch.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.selbenix.richiefetch.manifest.ManifestFile;

/**
 * Downloads all files of a manifest at once. Success comes when every file is in place; the first
 * failure cancels the rest and fails the whole. Progress sums the files' bytes.
 */
public class FilesDownload {
    private final List<ManifestFile> mFiles;
    private final FileDownloadFactory mFactory;
    private final List<IFileDownload> mDownloads = new ArrayList<>();
    /**
     * Per download {downloaded, total}. The total starts at the manifest size, with an unknown -1
     * counted as 0, and it only ever grows.
     */
    private final Map<IFileDownload, long[]> mProgress = new HashMap<>();
    private FilesDownloadListener mListener;
    /**
     * Counts the files that have not yet succeeded; reaching 0 triggers success.
     */
    private int mRemaining;
    /**
     * Set once by finish or cancel; after that, progress and success events are ignored and no
     * more files start.
     */
    private boolean mFinished;

    public FilesDownload(List<ManifestFile> files, FileDownloadFactory factory) {
        mFiles = files;
        mFactory = factory;
    }

    public void start(FilesDownloadListener listener) {
        mListener = listener;
        synchronized (this) {
            mRemaining = mFiles.size();
        }
        if (mFiles.isEmpty()) {
            // An empty manifest succeeds at once and reports no progress.
            finish(null);
            return;
        }
        for (ManifestFile file : mFiles) {
            IFileDownload download = mFactory.downloadForFile(file);
            synchronized (this) {
                // This stops the loop before more downloads start if an earlier file's start
                // already led to a failure or another thread called cancel.
                if (mFinished) {
                    return;
                }
                mDownloads.add(download);
                mProgress.put(download, new long[] {0, Math.max(file.getSize(), 0)});
            }
            download.start(new FileListener(file));
        }
    }

    public void cancel() {
        List<IFileDownload> downloads;
        synchronized (this) {
            // After a cancel the listener hears neither success nor failure.
            mFinished = true;
            downloads = new ArrayList<>(mDownloads);
        }
        for (IFileDownload download : downloads) {
            download.cancel();
        }
    }

    private void finish(Exception error) {
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = true;
        }
        if (error == null) {
            mListener.onFilesDownloadSuccess(this);
        } else {
            // Every download is cancelled, the failed one included, before the listener hears of
            // the failure.
            cancelOthers();
            mListener.onFilesDownloadFail(this, error);
        }
    }

    private void cancelOthers() {
        List<IFileDownload> downloads;
        synchronized (this) {
            downloads = new ArrayList<>(mDownloads);
        }
        for (IFileDownload download : downloads) {
            download.cancel();
        }
    }

    private void reportProgress() {
        long downloaded = 0;
        long total = 0;
        synchronized (this) {
            // Example: files at {50, 100} and {0, 200} report 50 of 300 bytes.
            for (long[] progress : mProgress.values()) {
                downloaded += progress[0];
                total += progress[1];
            }
        }
        mListener.onFilesDownloadProgress(this, downloaded, total);
    }

    private class FileListener implements FileDownloadListener {
        private final ManifestFile mFile;

        FileListener(ManifestFile file) {
            mFile = file;
        }

        @Override
        public void onStart(IFileDownload fileDownload) { }

        @Override
        public void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes) {
            synchronized (FilesDownload.this) {
                long[] progress = mProgress.get(fileDownload);
                if (progress == null || mFinished) {
                    return;
                }
                progress[0] = downloadedBytes;
                // Max keeps the total from shrinking: a manifest size of 100 with a reported total
                // of 120 becomes 120, and a later report of 90 leaves it at 120.
                progress[1] = Math.max(progress[1], totalBytes);
            }
            reportProgress();
        }

        @Override
        public void onSucceedDownloadToPath(IFileDownload fileDownload, String path, int responseCode) {
            boolean allDone;
            synchronized (FilesDownload.this) {
                if (mFinished) {
                    return;
                }
                long[] progress = mProgress.get(fileDownload);
                if (progress != null) {
                    // Marking the file complete makes the sum reach the total even if the last
                    // progress report fell short.
                    progress[0] = progress[1];
                }
                mRemaining--;
                allDone = mRemaining == 0;
            }
            // The listener hears of the file first, then the new progress, then overall success if
            // this was the last file.
            mListener.onFileDownloaded(FilesDownload.this, mFile, path);
            reportProgress();
            if (allDone) {
                finish(null);
            }
        }

        @Override
        public void onFailedDownload(IFileDownload fileDownload, int responseCode, Exception e) {
            // Any failure ends the whole download; finish ignores a failure that comes after it
            // has already run or after a cancel.
            finish(new Exception("Download of " + mFile.getRemoteUrl() + " failed, status " + responseCode, e));
        }
    }

    public interface FileDownloadFactory {
        IFileDownload downloadForFile(ManifestFile manifestFile);
    }

    public interface FilesDownloadListener {
        void onFileDownloaded(FilesDownload download, ManifestFile file, String path);

        void onFilesDownloadProgress(FilesDownload download, long downloadedBytes, long totalBytes);

        void onFilesDownloadSuccess(FilesDownload download);

        void onFilesDownloadFail(FilesDownload download, Exception error);
    }
}

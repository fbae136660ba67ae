/*
 * Builds the per-file downloads for a manifest by resolving each file's relative path under one
 * destination directory and handing the remote URL, hash, size, path and shared prioritized flag
 * to the injected factory. A path that resolves outside that directory instead yields a download
 * that reports failure with response code 0 as soon as it is started. startedDownloadForManifest
 * wraps the manifest's file list in a FilesDownload that calls createFileDownload per file, and
 * starts it before returning it.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestFile;

import java.io.File;
import java.io.IOException;

/**
 * Contains common parameters for all descendant classes.
 *
 * Every nested download operation performed in scope of this class should use same parameters.
 */
public class DownloadSession implements IFilesDownloadFactory {
    private final String mDestinationDir;
    private final IManifestFileDownloadFactory mManifestFileDownloadFactory;
    private final Boolean mPrioritized;

    public DownloadSession(IManifestFileDownloadFactory mainDownloadFactory,
                           String destinationDir,
                           boolean prioritized) {
        mManifestFileDownloadFactory = mainDownloadFactory;
        mDestinationDir = destinationDir;
        mPrioritized = prioritized;
    }

    IFileDownload createFileDownload(ManifestFile manifestFile) {
        File destinationFile = new File(mDestinationDir, manifestFile.getRelativePath());
        String destinationPath = destinationFile.getAbsolutePath();
        // Example: relative path ../x under /data/d canonicalizes to /data/x, which lacks the
        // /data/d/ prefix, so it is rejected.
        if (!isInsideDestinationDir(destinationFile)) {
            DeduplicatedFileDownload failedDownload = new DeduplicatedFileDownload(destinationPath);
            failedDownload.setStartFunction(listener -> listener.onFailedDownload(failedDownload, 0,
                    new IOException("Invalid relative path: " + manifestFile.getRelativePath())));
            return failedDownload;
        }
        return mManifestFileDownloadFactory.getFileDownload(manifestFile.getRemoteUrl(),
                manifestFile.getHashId(),
                manifestFile.getSize(),
                destinationPath,
                mPrioritized);
    }

    private boolean isInsideDestinationDir(File file) {
        try {
            String base = new File(mDestinationDir, ".").getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/dir2 from matching the base
            // /data/dir.
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(basePrefix);
        } catch (IOException e) {
            // If canonical paths cannot be computed, the file is treated as outside the directory.
            return false;
        }
    }

    @Override
    public FilesDownload startedDownloadForManifest(Manifest manifest,
                                                    FilesDownload.FilesDownloadListener listener) {
        FilesDownload.FileDownloadFactory fileDownloadFactory = this::createFileDownload;

        FilesDownload filesDownload = new FilesDownload(manifest.getFiles(), fileDownloadFactory);
        filesDownload.start(listener);
        return filesDownload;
    }
}

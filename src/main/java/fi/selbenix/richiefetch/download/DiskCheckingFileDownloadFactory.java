/*
 * Wraps a fallback IManifestFileDownloadFactory. For each request it asks the ManifestRegistry for
 * the paths of files with this hash id, then builds a DiskCheckingManifestDownload from those
 * paths, the destination and a fallback download. The fallback download is created for every
 * request, before it is known whether a local copy exists.
 */
package fi.selbenix.richiefetch.download;

import java.util.concurrent.Executor;

import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.richiefetch.manifest.ManifestRegistry;

/**
 * Before downloading a file, looks for a copy with the same hash among the files of registered
 * manifests and copies that instead (DiskCheckingManifestDownload).
 */
public class DiskCheckingFileDownloadFactory implements IManifestFileDownloadFactory {
    private final IManifestFileDownloadFactory mFallbackFactory;
    private final ManifestRegistry mRegistry;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;

    public DiskCheckingFileDownloadFactory(IManifestFileDownloadFactory fallbackFactory, ManifestRegistry registry,
            Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFallbackFactory = fallbackFactory;
        mRegistry = registry;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public IFileDownload getFileDownload(String srcUrl, String fileName, long expectedSize, String destinationPath,
            boolean required) {
        IFileDownload fallback = mFallbackFactory.getFileDownload(srcUrl, fileName, expectedSize, destinationPath,
                required);
        // The lookup uses fileName, which is the file's hash id, so equal content under any
        // registered manifest matches.
        return new DiskCheckingManifestDownload(mRegistry.pathsForFileWithHash(fileName), destinationPath, fallback,
                mFileSystemExecutor, mCallbackQueue);
    }
}

package fi.selbenix.richiefetch;

import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.async.RunnableHandlerQueue;
import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.files.RelativePathFactory;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.richiefetch.download.DeduplicationDownloader;
import fi.selbenix.richiefetch.download.DiskCheckingFileDownloadFactory;
import fi.selbenix.richiefetch.download.Download;
import fi.selbenix.richiefetch.download.DownloadSession;
import fi.selbenix.richiefetch.download.FileDownloadFactory;
import fi.selbenix.richiefetch.download.IFileDownload;
import fi.selbenix.richiefetch.download.IFileDownloadFactory;
import fi.selbenix.richiefetch.download.IManifestFileDownloadFactory;
import fi.selbenix.richiefetch.download.ManifestDelegateProvider;
import fi.selbenix.richiefetch.download.ManifestDownload;
import fi.selbenix.richiefetch.download.ManifestFileDownload;
import fi.selbenix.richiefetch.download.ManifestProvider;
import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Responsible for creating and starting Downloads.
 *
 * Using getFilesDir() and getCacheDir() of the Android Context as the base
 * directories is recommended.
 */
public class Fetch {

    private final File mBaseDir;
    private final File mTempDir;

    private ManifestRegistry mRegistry;
    private File mDownloadedFilesDir;
    private File mPartialDownloadDir;

    private final IAppdataNetworking mAppdataNetworking;
    private IFileDownloadFactory mFileDownloadFactory;

    private IManifestFileDownloadFactory mDeduplicationDownloader;

    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private final RunnableQueue mBackgroundQueue;
    private final RunnableQueue mCleanUpQueue;

    private final List<UUID> mDownloadTokens = new ArrayList<>();

    /**
     * @param baseDir  destination path folder for Manifests, Files and other metadata.
     * @param cacheDir path to folder that is safe to clean up when necessary e.g. Android cache.
     * @param networking interface to use for networking in the Fetch library.
     */
    public Fetch(final File baseDir, final File cacheDir, final IAppdataNetworking networking) {
        mBaseDir = baseDir;
        mTempDir = cacheDir;

        // initRegistry reads mBaseDir, so it must run after mBaseDir is assigned.
        initRegistry();

        mAppdataNetworking = networking;
        mFileSystemExecutor = Executors.newSingleThreadExecutor();
        mCallbackQueue = new RunnableHandlerQueue().newQueue();
        mBackgroundQueue = new RunnableHandlerQueue().newQueue();
        mCleanUpQueue = new RunnableHandlerQueue().newQueue();

        // initDownloaders reads mDownloadedFilesDir, so initFolders must run first.
        initFolders();
        initDownloaders();
    }

    /**
     * Allows changing the executors, queues and FileDownloadFactory.
     * @param baseDir destination path folder for Manifests, Files and other metadata.
     * @param cacheDir path to folder that is safe to clean up when necessary e.g. Android cache.
     * @param networking interface to use for networking in the Fetch library.
     * @param fileSystemExecutor executed for fileSystem operations
     * @param callbackQueue queue used for callbacks
     * @param backgroundQueue queue used for background operations
     * @param cleanUpQueue queue use for cleanup
     * @param fileDownloadFactory downloadFactory to use for Downloads
     */
    @SuppressWarnings({"PMD.ExcessiveParameterList", "WeakerAccess"})
    public Fetch(final File baseDir, final File cacheDir, final IAppdataNetworking networking,
            final Executor fileSystemExecutor, final RunnableQueue callbackQueue,
            final RunnableQueue backgroundQueue, final RunnableQueue cleanUpQueue,
            final IFileDownloadFactory fileDownloadFactory) {
        mBaseDir = baseDir;
        mTempDir = cacheDir;

        initRegistry();

        mAppdataNetworking = networking;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
        mBackgroundQueue = backgroundQueue;
        mCleanUpQueue = cleanUpQueue;

        // This must be set before initDownloaders, which reads it through getFileDownloadFactory.
        // In the other constructor it stays null.
        mFileDownloadFactory = fileDownloadFactory;

        initFolders();
        initDownloaders();
    }

    /**
     * Removes only the contents and keeps the directory itself. A failed delete is logged, and the
     * loop moves on to the next entry.
     */
    private static void deleteFolderContent(final File dir) {
        if (dir.isDirectory()) {
            for (final File file : dir.listFiles()) {
                boolean removed;
                if (file.isDirectory()) {
                    removed = Helpers.deleteDirectory(file);
                } else {
                    removed = file.delete();
                }
                if (!removed) {
                    Log.error("error deleting : " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Without an injected factory, each call builds a new FileDownloadFactory. The downloader
     * chain and each manifest download therefore get separate instances.
     */
    private IFileDownloadFactory getFileDownloadFactory() {
        if (mFileDownloadFactory != null) {
            return mFileDownloadFactory;
        }
        return new FileDownloadFactory(mAppdataNetworking, mBackgroundQueue);
    }

    private void initDownloaders() {
        // FileDownloadFactory -> DiskCheckingFileDownloadFactory -> DeduplicationDownloader
        final IFileDownloadFactory fileDownloadFactory = getFileDownloadFactory();
        final DiskCheckingFileDownloadFactory diskCheckingDownloadFactory = new DiskCheckingFileDownloadFactory(
                (srcUrl, fileName, expectedSize, destinationPath, required) ->
                        createPartialDownload(fileDownloadFactory, srcUrl, fileName, expectedSize,
                                destinationPath, required),
                mRegistry, mFileSystemExecutor, mCallbackQueue);
        // Each file passes through two ManifestFileDownload stages. The outer stage writes a
        // UUID-named temp file in the cache dir. Its source is this deduplicator, which writes
        // under DownloadedFiles and draws from a partial file in PartiallyDownloadedFiles.
        final fi.selbenix.richiefetch.download.DeduplicationDownloader deduplicationDownloader =
                new fi.selbenix.richiefetch.download.DeduplicationDownloader(diskCheckingDownloadFactory,
                        mDownloadedFilesDir.getAbsolutePath(), mFileSystemExecutor, mCallbackQueue);
        mDeduplicationDownloader = (srcUrl, fileName, expectedSize, destinationPath, required) ->
                createTempDownload(deduplicationDownloader, srcUrl, fileName, expectedSize, destinationPath,
                        required);
    }

    private void initFolders() {
        mDownloadedFilesDir = new File(mBaseDir, "DownloadedFiles");
        mPartialDownloadDir = new File(mBaseDir, "PartiallyDownloadedFiles");
    }

    private void initRegistry() {
        final File registryStoreFile = new File(mBaseDir, "Registry.store");
        final AtomicFileDataStore registryStore = new AtomicFileDataStore(registryStoreFile);
        final RelativePathFactory relativePathFactory = new RelativePathFactory(mBaseDir.getAbsolutePath());
        mRegistry = new ManifestRegistry(registryStore, relativePathFactory);
    }


    /**
     * Factory method for creating a partially downloaded to final destination downloader.
     */
    private IFileDownload createPartialDownload(final IFileDownloadFactory fileDownloadFactory,
            final String srcUrl, final String fileName, final long expectedSize, final String destinationPath,
            boolean required) {
        final ManifestFileDownload.DownloadFactory fetchFactory = () ->
                fileDownloadFactory.getFileDownload(srcUrl, destinationPath, required);
        // The partial file is named only by fileName. Two downloads with the same fileName use the
        // same partial path.
        final File partialDownloadFile = new File(mPartialDownloadDir, fileName);

        return new ManifestFileDownload(destinationPath, partialDownloadFile.getAbsolutePath(),
                expectedSize, fetchFactory, mFileSystemExecutor, mCallbackQueue);
    }

    /**
     * Factory method for creating a deduplicated temporary downloader.
     */
    private IFileDownload createTempDownload(final DeduplicationDownloader deduplicationDownloader,
            final String srcUrl, final String fileName, final long expectedSize, final String destinationPath,
            boolean required) {
        final ManifestFileDownload.DownloadFactory downloadFactory = () ->
                deduplicationDownloader.getFileDownload(srcUrl, fileName, expectedSize, destinationPath, required);
        // A random UUID name keeps concurrent temp downloads from sharing a file, even when they
        // have the same fileName.
        final File tempDownloadFile = new File(mTempDir, getToken().toString());

        return new ManifestFileDownload(destinationPath, tempDownloadFile.getAbsolutePath(),
                expectedSize, downloadFactory, mFileSystemExecutor, mCallbackQueue);
    }

    private UUID getToken() {
        return UUID.randomUUID();
    }

    /**
     * Cleanup is scheduled only when no tracked download remains. If a tracked download exists
     * when the cleanup runs, nothing is deleted.
     */
    private void onCompleteDownload(final UUID token) {
        mDownloadTokens.remove(token);
        if (mDownloadTokens.isEmpty()) {
            // Clean up temporary files ten minutes after the last download has completed.
            final int cleanUpDelay = 10 * 60 * 1000;
            // The cleanup queue supplies the delay. The deletion itself runs on the file-system
            // executor, in order with the other file work submitted there.
            mCleanUpQueue.postDelayed(cleanUpDelay, () -> mFileSystemExecutor.execute(() -> {
                if (!mDownloadTokens.isEmpty()) {
                    return;
                }
                deleteFolderContent(mTempDir);
                deleteFolderContent(mPartialDownloadDir);
            }));
        }
    }

    /**
     * Begin the actual downloading of files.
     * @param manifestProvider provides the manifest whose files are downloaded.
     * @param expectedDestination where the final files should end up.
     * @param listener to hear events related to this Download.
     * @param required boolean informing if the download is required
     * @return the started Download.
     */
    private Download startDownload(final ManifestProvider manifestProvider,
            final String expectedDestination, final Download.DownloadDelegate listener, boolean required) {
        final DownloadSession session = new DownloadSession(mDeduplicationDownloader,
                expectedDestination, required);
        final UUID token = getToken();
        // The token is added before start, so a completion fired from inside start still finds it
        // and removes it.
        mDownloadTokens.add(token);
        final Download download = new Download(manifestProvider, session,
                () -> onCompleteDownload(token));
        download.start(listener);
        return download;
    }

    /**
     * Similar to {@link #startDownloadingManifest(Manifest, String, Download.DownloadDelegate)}
     * but allows defining whether manifest and files are required.
     */
    public Download startDownloadingManifest(final Manifest manifest,
            final String expectedDestination, final Download.DownloadDelegate listener,
            boolean required) {
        final ManifestDelegateProvider manifestDelegateProvider = new ManifestDelegateProvider(new ManifestDelegateProvider.Delegate() {
            // If cancel comes before start, start returns at once and the completion is never
            // called.
            private boolean mCancelled;

            @Override
            public void cancel() {
                mCancelled = true;
            }

            @Override
            public void start(final ManifestProvider.Completion completion) {
                if (mCancelled) {
                    return;
                }

                // The manifest is registered before completion is reported, so later stages see it
                // in the registry.
                mRegistry.registerEphemeralManifest(manifest, expectedDestination);
                completion.onComplete(manifest, true);
            }
        });
        return startDownload(manifestDelegateProvider, expectedDestination, listener, required);
    }

    /**
     * @param manifest Manifest to start the download for.
     * @param expectedDestination the location the final files will be at once the download completed successfully.
     * @param listener listener which will hear of the events of this download
     * @return the started Download.
     */
    public Download startDownloadingManifest(final Manifest manifest,
            final String expectedDestination, final Download.DownloadDelegate listener) {
        return startDownloadingManifest(manifest, expectedDestination, listener, false);
    }

    /**
     * Similar to {@link Fetch#startDownloadingManifest(String, String, String, Download.DownloadDelegate)}
     * but allows defining whether manifest and files are required.
     *
     * @param manifestUrl where the manifest is fetched from.
     * @param savePath where the downloaded manifest file is saved.
     * @param expectedDestinationBasePath where the final files will be saved to
     * @param listener listener which will hear of the events of this download
     * @return the started Download, or null if the manifest download could not be created.
     */
    @SuppressWarnings("WeakerAccess")
    public Download startDownloadingManifest(final String manifestUrl,
            final String savePath, final String expectedDestinationBasePath,
            final Download.DownloadDelegate listener, boolean required) {
        // required is set to the top level manifest download
        final IFileDownload fileDownload = getFileDownloadFactory().getFileDownload(manifestUrl,
                new File(mTempDir, getToken().toString()).getAbsolutePath(), required);
        // No token is added on this path, so a null result never schedules a temp cleanup.
        if (fileDownload == null) {
            return null;
        }
        final ManifestDownload manifestDownload = new ManifestDownload(
                fileDownload,
                manifestUrl,
                savePath,
                mFileSystemExecutor,
                mCallbackQueue
        );
        final ManifestProvider manifestProvider = new ManifestProvider() {
            @Override
            public void cancel() {
                manifestDownload.cancel();
            }

            @Override
            public void start(ManifestProvider.Completion completion) {
                manifestDownload.start((manifest, countLocationInRegistry) -> {
                    // The save location is registered only when the flag is set. The completion is
                    // always called, with the same flag.
                    if (countLocationInRegistry) {
                        mRegistry.registerManifestFromPath(savePath, expectedDestinationBasePath);
                    }
                    completion.onComplete(manifest, countLocationInRegistry);
                });
            }
        };
        return startDownload(manifestProvider, expectedDestinationBasePath, listener, required);
    }

    /**
     * @param manifestUrl where the manifest is fetched from.
     * @param savePath where the downloaded manifest file is saved.
     * @param expectedDestinationBasePath where the final files will be saved to
     * @param listener listener which will hear of the events of this download
     * @return the started Download, or null if the manifest download could not be created.
     */
    @SuppressWarnings("WeakerAccess")
    public Download startDownloadingManifest(final String manifestUrl,
            final String savePath, final String expectedDestinationBasePath,
            final Download.DownloadDelegate listener) {
        return startDownloadingManifest(manifestUrl, savePath, expectedDestinationBasePath, listener, false);
    }
}

/*
 * The disk check and all work after a download run on the file-system executor, and results reach
 * the completion through the callback queue. The exception is a failed download, which calls the
 * completion directly on the reporting thread. Downloaded text is parsed with the manifest URL's
 * containing folder as base, then written to persistence before success is reported.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestParser;
import fi.selbenix.richiefetch.manifest.ManifestPersistence;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;

/*
 * The manifest is downloaded to a temporal destination, parsed and then persisted to its final storage.
 * A manifest already persisted at the destination path is used instead of downloading it again.
 */
public class ManifestDownload implements FileDownloadListener, ManifestProvider {
    private final IFileDownload mManifestFileDownload;
    private final RunnableQueue mCallbackQueue;
    private final Executor mFileSystemExecutor;
    private final String mManifestUrl;
    private final String mDestinationPath;
    private ManifestProvider.Completion mCompletion;
    /**
     * Read only by start, so a cancel after start reaches the work solely through the file
     * download's own cancel.
     */
    private boolean mCanceled = false;

    public ManifestDownload(IFileDownload manifestFileDownload,
                            String manifestUrl,
                            String destinationPath,
                            Executor fileSystemExecutor,
                            RunnableQueue callbackQueue) {
        mManifestFileDownload = manifestFileDownload;
        mManifestUrl = manifestUrl;
        mDestinationPath = destinationPath;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    private void checkForExistingDownloadedManifest() {
        mFileSystemExecutor.execute(() -> {
            Manifest manifest = ManifestPersistence.parseManifestFromPath(mDestinationPath);
            if (manifest == null) {
                //no usable local file, start download
                mCallbackQueue.post(() ->  mManifestFileDownload.start(ManifestDownload.this));
            } else {
                onSuccess(manifest);
            }
        });
    }

    private void onFail() {
        // The completion is null until start has run, so any result before that is dropped.
        if (mCompletion == null) {
            return;
        }
        mCallbackQueue.post(() -> mCompletion.onComplete(null, false));
    }

    private void onSuccess(Manifest manifest) {
        if (mCompletion == null) {
            return;
        }
        mCallbackQueue.post(() -> mCompletion.onComplete(manifest, true));
    }

    /*
     * FileDownloadListener
     */

    @Override
    public void onStart(IFileDownload fileDownload) {
        //noop
    }

    @Override
    public void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes) {
        //noop
    }

    @Override
    public void onFailedDownload(IFileDownload fileDownload, int responseCode, Exception e) {
        // Called directly rather than posted to the callback queue, unlike every other completion
        // path.
        if (mCompletion != null) {
            mCompletion.onComplete(null, false);
        }
    }

    @Override
    public void onSucceedDownloadToPath(IFileDownload fileDownload, String manifestFilePath, int responseCode) {
        mFileSystemExecutor.execute(() -> {
            File file = new File(manifestFilePath);
            String manifestJsonString = Helpers.loadStringFromDisk(file);
            //even if download succeeded, we may not have the manifest content or it may be bad
            if (manifestJsonString == null || manifestJsonString.isEmpty()) {
                onFail();
                return;
            }

            //file was downloaded to a temporal place
            if (!file.delete()) {
                // A failed delete is only logged, because the content is already in memory.
                Log.error("Failed deleting temporal file at path: " + manifestFilePath);
            }

            try {
                URI uri = new URI(mManifestUrl);
                // Example: for path /a/m.json, "." resolves to the /a/ folder; for path /a/b/,
                // which ends in a slash, ".." resolves to /a/ as well.
                String manifestUrl = uri.getPath().endsWith("/") ? ".." : ".";
                String path = uri.resolve(manifestUrl).toString(); //get the manifest path's containing folder

                Manifest manifest = ManifestParser.parseManifest(manifestJsonString, path);
                if (manifest == null) {
                    Log.error("Unable to parse manifest");
                    onFail();
                    return;
                }

                // The JSON and base path are stored at the destination path, which is where
                // parseManifestFromPath looks on a later start.
                if (ManifestPersistence.writeManifestData(manifestJsonString, path, mDestinationPath)) {
                    onSuccess(manifest);
                } else {
                    onFail();
                }
            } catch (Exception e) {
                // Any exception, including a malformed manifest URL, is reported as failure.
                e.printStackTrace();
                onFail();
            }
        });
    }

    /*
     * ManifestProvider
     */

    @Override
    public void start(ManifestProvider.Completion completion) {
        if (mCanceled) {
            return;
        }

        mCompletion = completion;

        // This queues a task that itself queues the disk check, so the check runs as a second task
        // on the same executor.
        mFileSystemExecutor.execute(this::checkForExistingDownloadedManifest);
    }

    @Override
    public void cancel() {
        // The flag only stops a later start; a download already running is stopped by its own
        // cancel.
        mCanceled = true;
        mManifestFileDownload.cancel();
    }
}

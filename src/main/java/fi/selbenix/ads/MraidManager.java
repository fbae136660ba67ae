/*
 * Downloads the MRAID script for mVersion once, while it is not yet on disk. On success it saves
 * the script and removes old versions through MraidFiles on the shared executor. mDownloading,
 * under the instance lock, stops refresh from starting a second download. It is cleared on the
 * executor after the result is handled, so a refresh after a failure tries again.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Keeps the MRAID script of this SDK version on disk. It is fetched once from
 * baseUrl/mraid/<version>/mraid.js; files of other versions are deleted when it arrives.
 */
class MraidManager {
    private final String mBaseUrl;
    private final String mVersion;
    private final File mBaseDir;
    private final Executor mExecutor;
    private final IAppdataNetworking mAppdataNetworking;
    private final MraidFiles mMraidFiles;
    private boolean mDownloading;

    MraidManager(String baseUrl, String version, File baseDir, Executor executor, IAppdataNetworking appdataNetworking, MraidFiles mraidFiles) {
        mBaseUrl = baseUrl;
        mVersion = version;
        mBaseDir = baseDir;
        mExecutor = executor;
        mAppdataNetworking = appdataNetworking;
        mMraidFiles = mraidFiles;
    }

    synchronized void refresh() {
        // Returns at once while a download runs or once the file exists, so repeated calls cost
        // nothing.
        if (mDownloading || mMraidFiles.getMraidFile().exists()) {
            return;
        }
        // mBaseUrl is joined without a separator, so it needs a trailing slash; for version v the
        // URL is mBaseUrl + mraid/v/mraid.js.
        URL url = URLDownload.getUrlFromString(mBaseUrl + "mraid/" + mVersion + "/mraid.js");
        if (url == null) {
            return;
        }
        mDownloading = true;
        URLDownload download = mAppdataNetworking.downloadToMemory(url);
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception error) {
                String mraid = download.getResponseAsUTF8String();
                // The result is judged on the download's callback thread; only the disk work moves
                // to the executor.
                boolean ok = success && download.getHttpStatusCode() / 100 == 2 && mraid != null;
                // Disk work shares AdManager's executor with the other ad files.
                mExecutor.execute(() -> {
                    if (ok) {
                        mMraidFiles.saveMraid(mraid);
                        // Old files are removed only after the new script is saved.
                        mMraidFiles.removeOldMraidFiles();
                        Log.debug("MRAID saved to " + mBaseDir);
                    } else {
                        Log.warn("MRAID download failed: " + download.getHttpStatusCode());
                    }
                    synchronized (MraidManager.this) {
                        mDownloading = false;
                    }
                });
            }
        });
        mAppdataNetworking.queueDownload(download);
    }
}

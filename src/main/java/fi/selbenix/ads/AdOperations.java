/*
 * Downloads each ad into its directory under the container and records it as LOADING in AdStates
 * at once, so repeated requests are ignored. Progress is reported through AdManager's post
 * methods. The download writes index.html.part; on a 2xx result that file is renamed to
 * index.html, MRAID is copied and the state becomes EXISTS. Any failure marks the ad FAILED,
 * removes it from AdStates, deletes its directory, and posts a failure plus an adload analytics
 * event.
 */
package fi.selbenix.ads;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads ad packages into their container directories and keeps AdStates in step. A package is
 * written under a temporary name and renamed to index.html only when complete.
 */
class AdOperations {
    private final AdManager mAdManager;
    private final AdStates mAdStates;
    private final IUrlDownloadQueue mDownloadQueue;

    AdOperations(AdManager adManager, AdStates adStates, IUrlDownloadQueue downloadQueue) {
        mAdManager = adManager;
        mAdStates = adStates;
        mDownloadQueue = downloadQueue;
    }

    /**
     * The File named slotName is passed as the ad's container directory, so the package goes to
     * slotName/adIdentifier.
     */
    void loadAd(String adIdentifier, URL url, long length, File slotName) {
        // Only an ad already LOADING in this container is skipped. An EXISTS or FAILED entry is
        // replaced by a new load.
        if (isLoadingAd(adIdentifier, slotName)) {
            return;
        }
        Ad ad = new Ad(adIdentifier, slotName, Ad.State.LOADING);
        // The entry is stored before any disk or network work, so a second call made meanwhile
        // sees LOADING.
        mAdStates.put(ad);
        mAdManager.postOnLoadStarted(adIdentifier, slotName);

        File dir = ad.getDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            onFailed(ad, "Could not create ad directory");
            return;
        }
        File partFile = new File(dir, "index.html.part");
        URLDownload download = mDownloadQueue.getUrlDownloadFactory().downloadToFile(url, partFile);
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onProgress(URLDownload download, long receivedBytes, long totalBytes) {
                mAdManager.postOnDownloadProgress(adIdentifier, slotName, receivedBytes, totalBytes);
            }

            @Override
            public void onCompletion(URLDownload download, boolean success, Exception error) {
                int status = download.getHttpStatusCode();
                // The rename runs only after a successful transfer with a 2xx status, so a failed
                // body never becomes index.html. For example, 204/100 is 2 and passes, while
                // 404/100 is 4 and fails.
                if (success && status / 100 == 2 && partFile.renameTo(ad.getLocalIndex())) {
                    // length is the size the selector announced; a mismatch is only logged.
                    if (length > 0 && ad.getLocalIndex().length() != length) {
                        Log.warn("Ad " + adIdentifier + " size differs from announced " + length);
                    }
                    // The MRAID copy is requested before the state becomes EXISTS and before the
                    // loaded callback is posted.
                    mAdManager.copyMraid(adIdentifier, slotName);
                    ad.setState(Ad.State.EXISTS);
                    mAdManager.postOnLoaded(adIdentifier, slotName);
                } else {
                    onFailed(ad, "HTTP " + status + (error != null ? ": " + error : ""));
                }
            }
        });
        mAdManager.postOnDownloadStarted(adIdentifier, slotName);
        mDownloadQueue.queueDownload(download);
    }

    private void onFailed(Ad ad, String reason) {
        Log.warn("Loading ad " + ad.getIdentifier() + " failed: " + reason);
        ad.setState(Ad.State.FAILED);
        // The entry is removed by identifier and container, so a later loadAd for the same ad
        // starts a new download.
        mAdStates.remove(ad.getIdentifier(), ad.getContainerDir());
        Helpers.deleteDirectory(ad.getDirectory());
        mAdManager.postOnLoadFailed(ad.getIdentifier(), ad.getContainerDir());
        // Analytics events are added on the main thread only.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                mAdManager.addErrorAnalyticsEvent(new JSONArray().put("adload"),
                        new JSONObject().put("identifier", ad.getIdentifier()).put("reason", reason));
            } catch (Exception e) {
                Log.error(e);
            }
        });
    }

    boolean isLoadingAd(String adIdentifier, File slotName) {
        Ad ad = mAdStates.getAd(adIdentifier, slotName);
        return ad != null && ad.getState() == Ad.State.LOADING;
    }

    Ad getAd(String adIdentifier, File slotName) {
        return mAdStates.getAd(adIdentifier, slotName);
    }

    /**
     * Removes the in-memory entry, then the files at containerDir/identifier, the same layout that
     * Ad.getDirectory builds.
     */
    void deleteAd(String adIdentifier, File slotName) {
        mAdStates.remove(adIdentifier, slotName);
        Helpers.deleteDirectory(new File(slotName, adIdentifier));
    }

    void deleteContainer(File slotName) {
        mAdStates.removeContainer(slotName);
        Helpers.deleteDirectory(slotName);
    }
}

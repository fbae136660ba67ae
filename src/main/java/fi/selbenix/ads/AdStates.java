/*
 * Holds a two-level map from container directory to identifier to Ad. It is filled by a one-time
 * background scan of baseDir/ads and then updated by put and remove. All map access is
 * synchronized on the instance, so the scan thread and callers on other threads can use it
 * together. getAdIdentifiers returns a new list that later changes do not affect.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads known on disk, keyed by container directory and identifier. startManager scans the ad
 * directories once on a background thread; after that AdOperations keeps the states current.
 */
public class AdStates {
    public interface StartCompletionHandler {
        void loadingCompleted();
    }

    /**
     * An inner map is created on the first put into its container and stays, even empty, after its
     * last ad is removed. Only removeContainer drops it.
     */
    private final Map<File, Map<String, Ad>> mAds = new HashMap<>();

    /**
     * The handler runs on the scanning thread, not the main thread, because AdManager's callers
     * may block the main thread until it has run.
     */
    public void startManager(File baseDir, AdManager adManager, StartCompletionHandler handler) {
        new Thread(() -> {
            scan(new File(baseDir, "ads"));
            handler.loadingCompleted();
        }, "AdStates").start();
    }

    private void scan(File adDir) {
        // A null listing means the ads directory is missing or unreadable. Nothing is loaded, but
        // the handler still runs.
        File[] containers = adDir.listFiles(File::isDirectory);
        if (containers == null) {
            return;
        }
        for (File container : containers) {
            File[] ads = container.listFiles(File::isDirectory);
            if (ads == null) {
                continue;
            }
            for (File dir : ads) {
                // Each ad directory's name becomes the identifier and its parent the container,
                // with state EXISTS.
                Ad ad = new Ad(dir.getName(), container, Ad.State.EXISTS);
                // A package whose download never finished has no index and is left out.
                if (ad.getLocalIndex().exists()) {
                    put(ad);
                }
            }
        }
        Log.debug("Found ads in " + containers.length + " containers.");
    }

    public synchronized void put(Ad ad) {
        Map<String, Ad> ads = mAds.get(ad.getContainerDir());
        if (ads == null) {
            ads = new HashMap<>();
            mAds.put(ad.getContainerDir(), ads);
        }
        ads.put(ad.getIdentifier(), ad);
    }

    public synchronized void remove(String adIdentifier, File slotName) {
        Map<String, Ad> ads = mAds.get(slotName);
        if (ads != null) {
            ads.remove(adIdentifier);
        }
    }

    public synchronized void removeContainer(File slotName) {
        mAds.remove(slotName);
    }

    public synchronized Ad getAd(String adIdentifier, File slotName) {
        Map<String, Ad> ads = mAds.get(slotName);
        return ads == null ? null : ads.get(adIdentifier);
    }

    public synchronized List<String> getAdIdentifiers(File slotName) {
        Map<String, Ad> ads = mAds.get(slotName);
        // An unknown container gives an empty list, never null.
        return ads == null ? new ArrayList<>() : new ArrayList<>(ads.keySet());
    }
}

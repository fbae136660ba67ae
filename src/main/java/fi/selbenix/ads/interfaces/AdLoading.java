/*
 * Callers start a load with loadAd, check isLoadingAd or hasLoadedAd, and then fetch the Ad with
 * getAd. deleteAd removes one ad and deleteContainer removes a whole container.
 */
package fi.selbenix.ads.interfaces;

import fi.selbenix.ads.Ad;

import java.io.File;
import java.net.URL;

/**
 * Loading and removal of ad packages. An ad is named by its identifier and the container directory
 * of its slot.
 */
public interface AdLoading {
    void deleteAd(String adIdentifier, File slotName);

    void loadAd(String adIdentifier, URL url, long length, File slotName);

    boolean isLoadingAd(String adIdentifier, File slotName);

    boolean hasLoadedAd(String adIdentifier, File slotName);

    Ad getAd(String adIdentifier, File slotName);

    void deleteContainer(File slotName);
}

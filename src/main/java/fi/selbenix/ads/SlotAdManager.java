/*
 * Keeps the slot ad catalogue in step with a downloaded ad selector and picks the next loaded ad
 * for each slot. At startup the cached selector and state are read through SlotAdFiles and
 * applied. Then refresh fetches a fresh selector on the ad manager's executor and applies it again
 * on the main thread. Applying a selector starts downloads for missing ads and schedules removal
 * of unlisted ones. Load callbacks clear mPendingAds, and once nothing is outstanding the listener
 * gets onAllAdsComplete.
 */
package fi.selbenix.ads;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.ads.interfaces.AdLoading;
import fi.selbenix.ads.interfaces.AdManagerListening;
import fi.selbenix.ads.interfaces.ReadWriteKeyValueStore;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slot ads. The ad selector names the ads of each slot:
 * {"slots": {"<slot>": [{"identifier", "url", "length", "maxDisplays", "match": {key: value}}]}}.
 * Each listed ad is downloaded into adDir/<slot>/<identifier>; ads no longer listed are deleted.
 * An ad is offered only while its display count is under maxDisplays (when given) and every
 * "match" entry equals the persisted ad parameter of that key. Runs on the main thread.
 */
public class SlotAdManager {
    public interface Listener {
        void onAdAvailable(SlotAdFlight slotAdFlight, String slotName);

        void onAllAdsComplete();

        void onAdSelectorInjected();
    }

    private final SlotAdFiles mFiles;
    private final SlotAdSelectorDownloader mDownloader;
    private final File mAdDir;
    private final AdLoading mAdLoading;
    private final Listener mListener;
    private final ReadWriteKeyValueStore mParameters;
    private final AdManagerInternal mAdManager;
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private JSONObject mSlots = new JSONObject();
    // Ad identifiers displayed so far, with their counts, and page views by page name.
    private JSONObject mState = new JSONObject();
    /**
     * Keys, built by key(), of ads whose load applySelector started and that have not finished
     * yet; only these produce onAdAvailable.
     */
    private final Set<String> mPendingAds = new HashSet<>();
    /**
     * Per-slot count of flights handed out, used modulo the number of eligible ads.
     */
    private final Map<String, Integer> mRotation = new HashMap<>();
    /**
     * Set while a selector download runs, so refresh starts at most one at a time.
     */
    private boolean mDownloadingSelector;

    public SlotAdManager(SlotAdFiles files, SlotAdSelectorDownloader downloader, File adDir, AdLoading adLoading, AdManagerListening adManagerListening, Listener listener, ReadWriteKeyValueStore parameters, AdManagerInternal adManager) {
        mFiles = files;
        mDownloader = downloader;
        mAdDir = adDir;
        mAdLoading = adLoading;
        mListener = listener;
        mParameters = parameters;
        mAdManager = adManager;

        // Registered before the cached files load, so loads started from the cached selector
        // report back here; the File argument is the container passed to loadAd.
        adManagerListening.addPersistentListener(new AdManager.PersistentListener() {
            @Override
            public void onLoaded(String identifier, File slotName) {
                onAdLoadFinished(identifier, slotName, true);
            }

            @Override
            public void onLoadFailed(String identifier, File slotName) {
                onAdLoadFinished(identifier, slotName, false);
            }
        });
        mFiles.load(new AdManagerCallback(this));
    }

    /**
     * The cached selector and state are applied first, so cached ads show before the network
     * answers.
     */
    void loadExecuteResponse(String selector, String state) {
        // An unreadable state file is logged and the current state, empty at startup, is kept.
        if (state != null) {
            try {
                mState = new JSONObject(state);
            } catch (JSONException e) {
                Log.error("Discarding invalid slot ad state", e);
            }
        }
        if (selector != null) {
            applySelector(selector);
        }
        // refresh runs even without a cached selector, so a first start still downloads one.
        refresh();
    }

    public void refresh() {
        // A call made while a download runs is dropped, not queued.
        if (mDownloadingSelector) {
            return;
        }
        mDownloadingSelector = true;
        // The etag is read on the executor because loadEtag touches disk. The downloader calls
        // back on its own thread, so the result is posted to the main thread, where all manager
        // state changes.
        mAdManager.getExecutor().execute(() -> mDownloader.download(mFiles.loadEtag(), (success, selector, etag) ->
                mMainThreadHandler.post(() -> {
                    mDownloadingSelector = false;
                    // A null selector with success means the server answered 304: the cached
                    // selector stays in use and nothing is saved.
                    if (selector != null) {
                        mFiles.saveSelector(selector, etag);
                        applySelector(selector);
                    } else if (!success) {
                        Log.warn("Ad selector download failed.");
                    }
                    // Runs on every outcome, since clearing the download flag may leave nothing
                    // outstanding.
                    notifyIfAllComplete();
                })));
    }

    private void applySelector(String selector) {
        try {
            // A selector without a slots object empties the catalogue; unparseable JSON leaves the
            // previous catalogue and skips onAdSelectorInjected.
            mSlots = new JSONObject(selector).optJSONObject("slots");
        } catch (JSONException e) {
            Log.error("Invalid ad selector", e);
            return;
        }
        if (mSlots == null) {
            mSlots = new JSONObject();
        }
        mListener.onAdSelectorInjected();

        Set<String> listed = new HashSet<>();
        for (Iterator<String> slots = mSlots.keys(); slots.hasNext(); ) {
            String slotName = slots.next();
            File container = new File(mAdDir, slotName);
            for (JSONObject entry : entries(slotName)) {
                String identifier = entry.optString("identifier");
                // Every listed ad is recorded, even one with a bad url, so its directory is not
                // deleted below.
                listed.add(key(identifier, container));
                URL url = URLDownload.getUrlFromString(entry.optString("url"));
                // Ads already on disk are not loaded again, and an entry whose url yields null is
                // skipped without being marked pending.
                if (url == null || mAdLoading.hasLoadedAd(identifier, container)) {
                    continue;
                }
                // Marked pending before loadAd, so a load that reports back at once still finds
                // its key.
                mPendingAds.add(key(identifier, container));
                mAdLoading.loadAd(identifier, url, entry.optLong("length"), container);
            }
        }
        removeUnlistedAds(listed);
    }

    private void removeUnlistedAds(Set<String> listed) {
        File[] containers = mAdDir.listFiles(File::isDirectory);
        if (containers == null) {
            return;
        }
        for (File container : containers) {
            File[] adDirs = container.listFiles(File::isDirectory);
            for (int i = 0; adDirs != null && i < adDirs.length; i++) {
                String identifier = adDirs[i].getName();
                // The key includes the container path, so an identifier listed in one slot does
                // not protect a directory of that name in another slot.
                if (!listed.contains(key(identifier, container))) {
                    Ad ad = new Ad(identifier, container, Ad.State.EXISTS);
                    mAdManager.getExecutor().execute(new AdManagerTaskWithArgs(this, ad, container.getName()));
                }
            }
        }
    }

    void removeMarkedAdContainer(Ad ad, String slotName) {
        Log.debug("Removing ad " + ad.getIdentifier() + " of slot " + slotName);
        mAdLoading.deleteAd(ad.getIdentifier(), ad.getContainerDir());
    }

    private void onAdLoadFinished(String identifier, File container, boolean loaded) {
        // Loads this manager did not start, or has already seen finish, are ignored.
        if (!mPendingAds.remove(key(identifier, container))) {
            return;
        }
        if (loaded) {
            Ad ad = mAdLoading.getAd(identifier, container);
            if (ad != null) {
                mListener.onAdAvailable(new SlotAdFlight(ad, container.getName()), container.getName());
            }
        }
        notifyIfAllComplete();
    }

    private void notifyIfAllComplete() {
        if (!isDownloadingAds()) {
            mListener.onAllAdsComplete();
        }
    }

    public boolean isDownloadingAds() {
        return mDownloadingSelector || !mPendingAds.isEmpty();
    }

    /**
     * Rotates through the slot's loaded, eligible ads. Null when there is none.
     */
    public SlotAdFlight nextFlightForSlot(String slotName) {
        File container = new File(mAdDir, slotName);
        List<Ad> ads = new ArrayList<>();
        for (JSONObject entry : entries(slotName)) {
            String identifier = entry.optString("identifier");
            // Only entries of the current selector count, in selector order, and each needs a
            // loaded ad that passes isEligible.
            if (mAdLoading.hasLoadedAd(identifier, container) && isEligible(entry)) {
                ads.add(mAdLoading.getAd(identifier, container));
            }
        }
        if (ads.isEmpty()) {
            return null;
        }
        // Example: with eligible ads [A, B] and a counter of 3, 3 % 2 = 1 picks B and the counter
        // becomes 4. The counter keeps growing, so a change in the eligible list shifts which ad
        // comes next.
        int index = mRotation.containsKey(slotName) ? mRotation.get(slotName) : 0;
        mRotation.put(slotName, index + 1);
        return new SlotAdFlight(ads.get(index % ads.size()), slotName);
    }

    private boolean isEligible(JSONObject entry) {
        JSONObject displays = mState.optJSONObject("displays");
        int count = displays == null ? 0 : displays.optInt(entry.optString("identifier"));
        // Example: maxDisplays 3 with 3 recorded displays makes the ad ineligible; an entry
        // without maxDisplays has no cap.
        if (entry.has("maxDisplays") && count >= entry.optInt("maxDisplays")) {
            return false;
        }
        JSONObject match = entry.optJSONObject("match");
        if (match != null) {
            for (Iterator<String> keys = match.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every key must match exactly; if the store gives null for a key, equals fails
                // and the ad is excluded.
                if (!match.optString(key).equals(mParameters.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * hasSlot is false when the page view is not tied to a slot.
     */
    public void pageViewDidOccur(String pageName, String slotName, boolean hasSlot) {
        increment("pageViews", pageName);
        if (hasSlot) {
            increment("slotPageViews", slotName);
        }
        saveState();
    }

    public void onAdDidDisplay(Ad ad, String slotName) {
        // Counts are keyed by identifier only, so displays of the same identifier in any slot add
        // up toward maxDisplays.
        increment("displays", ad.getIdentifier());
        saveState();
    }

    public void onAdDidNotDisplay(Ad ad, String slotName) {
        Log.debug("Ad " + ad.getIdentifier() + " was not displayed in " + slotName);
        increment("notDisplayed", ad.getIdentifier());
        saveState();
    }

    /**
     * Creates the group on first use; a missing key counts from 0, so the first increment stores
     * 1.
     */
    private void increment(String group, String key) {
        try {
            JSONObject counts = mState.optJSONObject(group);
            if (counts == null) {
                counts = new JSONObject();
                mState.put(group, counts);
            }
            counts.put(key, counts.optInt(key) + 1);
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    private void saveState() {
        mFiles.saveState(mState.toString());
    }

    /**
     * Entries that are not objects or have an empty identifier are skipped; an unknown slot gives
     * an empty list.
     */
    private List<JSONObject> entries(String slotName) {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray array = mSlots.optJSONArray(slotName);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null && !entry.optString("identifier").isEmpty()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private static String key(String identifier, File container) {
        return container.getPath() + File.separator + identifier;
    }
}

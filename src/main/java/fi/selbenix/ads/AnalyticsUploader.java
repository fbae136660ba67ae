/*
 * Opens the analytics event store on the background executor. Then, on the main executor, it hands
 * the store to the plugins, flushes events queued before it existed and starts the upload cycle.
 * Each cycle lets plugins consolidate, reads a batch and POSTs it as JSON; on a 2xx answer it
 * deletes events up to the batch's highest number. Every outcome ends in finishUpload, which
 * clears mUploading and schedules the next cycle on a main-looper Handler. pause and invalidate
 * remove a pending run.
 */
package fi.selbenix.ads;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import fi.selbenix.ads.interfaces.EventStorePlugin;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownload;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Owns the event store and sends its events to the upload endpoint every UPLOAD_INTERVAL_MS while
 * the app is in the foreground. A batch is deleted from the store only after the server has
 * accepted it, so a failed upload is retried with the next batch.
 */
class AnalyticsUploader {
    private static final long UPLOAD_INTERVAL_MS = 30_000L;

    private final String mApplicationIdentifier;
    private final IAnalyticsUserTokenDownloader mTokenDownloader;
    private final Executor mMainExecutor;
    private final Executor mBackgroundExecutor;
    private final String mUploadUrl;
    private final IAppdataNetworking mAppdataNetworking;
    private final EventStorePlugin[] mPlugins;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the scheduled upload.
     */
    private final Runnable mUploadRunnable = this::upload;
    // Events added before the store has been opened.
    private final List<Event> mPendingEvents = new ArrayList<>();

    private AnalyticsEventStore mEventStore;
    private boolean mPaused;
    /**
     * Prevents a second upload while one batch is in flight; only finishUpload clears it.
     */
    private boolean mUploading;
    /**
     * Once set it is never cleared, and from then on scheduleUpload and upload do nothing.
     */
    private boolean mInvalidated;

    AnalyticsUploader(String applicationIdentifier, IAnalyticsUserTokenDownloader tokenDownloader, Executor mainExecutor, Executor backgroundExecutor, String uploadUrl, IAppdataNetworking appdataNetworking, EventStorePlugin[] plugins) {
        mApplicationIdentifier = applicationIdentifier;
        mTokenDownloader = tokenDownloader;
        mMainExecutor = mainExecutor;
        mBackgroundExecutor = backgroundExecutor;
        mUploadUrl = uploadUrl;
        mAppdataNetworking = appdataNetworking;
        mPlugins = plugins;
    }

    /**
     * The store opens its database on the background executor; the plugins and queued events are
     * handed to it on the main thread.
     */
    void start(Application application) {
        mBackgroundExecutor.execute(() -> {
            AnalyticsEventStore store = new AnalyticsEventStore(application, mMainExecutor, mBackgroundExecutor, mApplicationIdentifier, mTokenDownloader);
            mMainExecutor.execute(() -> onStoreOpened(store));
        });
    }

    private void onStoreOpened(AnalyticsEventStore store) {
        mEventStore = store;
        for (EventStorePlugin plugin : mPlugins) {
            // Plugins receive the store before queued events are flushed and before the first
            // upload, which is scheduled with no delay.
            plugin.onAnalyticsLoggerInitCompleted(store);
        }
        for (Event event : mPendingEvents) {
            store.addEventInBackground(event);
        }
        mPendingEvents.clear();
        scheduleUpload(0);
    }

    void addAnalyticsEvent(Event event) {
        if (mEventStore == null) {
            mPendingEvents.add(event);
            return;
        }
        mEventStore.addEventInBackground(event);
    }

    void getUserToken(IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        mMainExecutor.execute(() -> {
            // Before the store exists, the listener is told the token failed instead of being kept
            // waiting.
            if (mEventStore == null) {
                tokenListener.onFailedTokenDownload();
            } else {
                mEventStore.getUserToken(tokenListener);
            }
        });
    }

    void resume() {
        mPaused = false;
        // Resuming uploads at once instead of waiting a full interval.
        scheduleUpload(0);
    }

    void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mUploadRunnable);
    }

    /**
     * Stops uploading for good and empties the store.
     */
    void invalidate() {
        mMainExecutor.execute(() -> {
            mInvalidated = true;
            // pause cancels a scheduled run. An upload already in flight still finishes, but its
            // finishUpload schedules nothing because mInvalidated is set.
            pause();
            if (mEventStore != null) {
                mEventStore.clearEventStore();
            }
        });
    }

    private void scheduleUpload(long delayMs) {
        // Any scheduled run is removed first, so at most one upload is pending. While paused or
        // invalidated, nothing new is posted.
        mHandler.removeCallbacks(mUploadRunnable);
        if (!mPaused && !mInvalidated) {
            mHandler.postDelayed(mUploadRunnable, delayMs);
        }
    }

    /**
     * Plugins move their rows into the event table first; the store runs their work and the read
     * on one executor, so the batch includes them.
     */
    void upload() {
        if (mEventStore == null || mUploading || mPaused || mInvalidated) {
            return;
        }
        mUploading = true;
        for (EventStorePlugin plugin : mPlugins) {
            plugin.onConsolidateEvents(mEventStore);
        }
        mEventStore.getEvents(result -> {
            // An empty store ends the cycle, and the next attempt comes after UPLOAD_INTERVAL_MS,
            // 30 000 ms.
            if (result.events == null || result.highestEventNumber == AnalyticsEventStore.NO_EVENTS) {
                finishUpload();
                return;
            }
            send(result);
        });
    }

    private void send(AnalyticsEventStore.EventsResult result) {
        URL url = URLDownload.getUrlFromString(mUploadUrl);
        if (url == null) {
            finishUpload();
            return;
        }
        URLDownload download = mAppdataNetworking.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        download.setContentType("application/json");
        // The batch is sent as the UTF-8 bytes of the JSON array's string form.
        download.setBytesToUpload(result.events.toString().getBytes(Charset.forName("UTF-8")));
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception error) {
                // Accepted means transport success and a 2xx status; for example, 200 passes and
                // 500 gives 5 and fails.
                boolean accepted = success && download.getHttpStatusCode() / 100 == 2;
                // Handling moves to the main executor, where mEventStore and the upload flags are
                // used.
                mMainExecutor.execute(() -> {
                    if (accepted) {
                        Log.debug("Uploaded analytics events up to " + result.highestEventNumber);
                        // Events are deleted only after acceptance. On failure they stay in the
                        // store and go out in a later batch.
                        mEventStore.deleteEvents(result.highestEventNumber);
                    } else {
                        Log.warn("Analytics upload failed: " + download.getHttpStatusCode());
                    }
                    finishUpload();
                });
            }
        });
        mAppdataNetworking.queueDownload(download);
    }

    private void finishUpload() {
        mUploading = false;
        scheduleUpload(UPLOAD_INTERVAL_MS);
    }
}

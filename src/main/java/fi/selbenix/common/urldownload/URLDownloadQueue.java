/*
 * Runs URL downloads through Cronet, with at most mMaxConcurrency of them in flight at once. Every
 * change to the pending deque and the running list is posted as a task on mBackgroundExecutor.
 * With the default single-thread executor these tasks run in the order they were posted, so the
 * engine set-up posted by the constructor finishes before any download starts. queueDownload puts
 * a download at the front or back of the deque and calls startNextDownload, which moves downloads
 * into the running list until the cap is reached. Each completion callback frees a slot and calls
 * startNextDownload again.
 */
package fi.selbenix.common.urldownload;

import android.content.Context;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

public class URLDownloadQueue implements IUrlDownloadQueue, CronetRequestCompletionListener {
    /**
     * startNextDownload compares the size of mRunningURLDownloads against this cap.
     */
    private int mMaxConcurrency = 10;
    /**
     * Pending downloads: priority downloads go to the head and the rest to the tail.
     */
    private final Deque<URLDownload> mURLDownloads;
    private final List<URLDownload> mRunningURLDownloads;

    private CronetEngine mCronetEngine;
    private CronetRequestFactory mRequestFactory;

    private final String mName;

    private final UrlDownloadFactory mUrlDownloadFactory;

    private Executor mBackgroundExecutor;

    public URLDownloadQueue(String name, Context context) {
        // The default factory builds a plain URLDownload, either held in memory or written to the
        // given file.
        this(name, context, new UrlDownloadFactory() {
            @Override
            public URLDownload downloadToMemory(URL url) {
                return new URLDownload(url);
            }

            @Override
            public URLDownload downloadToFile(URL url, File targetPath) {
                return new URLDownload(url, targetPath);
            }
        });
    }

    public URLDownloadQueue(String name, Context context, UrlDownloadFactory urlDownloadFactory) {
        this(name, Executors.newSingleThreadExecutor(), context, urlDownloadFactory);
    }

    public URLDownloadQueue(String name, Executor executor, Context context, UrlDownloadFactory urlDownloadFactory) {
        mName = name;
        mBackgroundExecutor = executor;
        mUrlDownloadFactory = urlDownloadFactory;
        mURLDownloads = new ArrayDeque<>();
        mRunningURLDownloads = new ArrayList<>();
        initHttpClient(context);
    }

    private void initHttpClient(Context context) {
        // Runs as the first executor task, because startNextDownload needs mRequestFactory. The
        // factory is given this queue as its completion listener, which is how onDownloadCompleted
        // gets called.
        mBackgroundExecutor.execute(() -> {
            mCronetEngine = CronetFactory.INSTANCE.create(context, UrlDownloadQueueSettings.INSTANCE.isCertificatePinningDisabled());
            mRequestFactory = new CronetRequestFactory(mCronetEngine, Executors.newSingleThreadExecutor(), this);
        });
    }

    @Override
    public synchronized void cancelAllDownloads() {
        // The synchronized lock covers only posting this task. Both lists are copied and emptied
        // before any cancel runs, and running downloads are cancelled before pending ones.
        mBackgroundExecutor.execute(() -> {
            List<URLDownload> urlDownloadsSnapshot = new ArrayList<>(mURLDownloads);
            List<URLDownload> runningURLDownloadsSnapshot = new ArrayList<>(mRunningURLDownloads);

            mURLDownloads.clear();
            mRunningURLDownloads.clear();

            for (URLDownload download: runningURLDownloadsSnapshot) {
                download.cancel();
            }

            for (URLDownload download : urlDownloadsSnapshot) {
                download.cancel();
            }
        });
    }

    /**
     * Removes the given download from the pending and running downloads.
     * @param download the download to remove
     */
    public void cancelDownload(URLDownload download) {
        // The download is only removed from both lists. It is not cancelled, and no next download
        // is started from here.
        mBackgroundExecutor.execute(() -> {
            Log.debug("Canceling download for URL: " + download.getURL());

            mRunningURLDownloads.remove(download);
            mURLDownloads.remove(download);
        });
    }

    @Override
    public UrlDownloadFactory getUrlDownloadFactory() {
        return mUrlDownloadFactory;
    }

    @Override
    public void onDownloadCompleted(URLDownload download) {
        mBackgroundExecutor.execute(() -> {
            // Removing the finished download frees a slot in the running list, which
            // startNextDownload then fills.
            mRunningURLDownloads.remove(download);
            startNextDownload();
        });
    }

    @Override
    public synchronized void prioritizeDownloadWithCancellationOfPreviousInstances(URLDownload urlDownload) {
        mBackgroundExecutor.execute(() -> {
            // Only pending entries with the same URL are cancelled, and they stay in the deque
            // until startNextDownload skips them. Example: pending [A(u1), B(u2)] with C(u1) gives
            // [C, A, B], so C runs first and A is dropped when it is polled.
            for (URLDownload download: new ArrayList<>(mURLDownloads)) {
                if (download.getURL().equals(urlDownload.getURL())) {
                    download.cancel();
                }
            }

            queueDownload(urlDownload, true);
        });
    }

    @Override
    public synchronized void queueDownload(URLDownload download) {
        queueDownload(download, false);
    }

    @Override
    public synchronized void queueDownload(final URLDownload download, final boolean priority) {
        mBackgroundExecutor.execute(() -> {
                download.setQueue(URLDownloadQueue.this);
                download.reset();

                if (priority) {
                    mURLDownloads.addFirst(download);
                } else {
                    mURLDownloads.addLast(download);
                }

                startNextDownload();
        });
    }

    private synchronized void startNextDownload() {
        mBackgroundExecutor.execute(() -> {
            // When every slot is taken, the download stays queued until a completion calls
            // startNextDownload.
            if (mRunningURLDownloads.size() >= mMaxConcurrency) { return; }
            URLDownload nextDownload = mURLDownloads.pollFirst();

            if (nextDownload == null) { return; }
            // A cancelled entry is discarded, and a fresh attempt is posted to look at the next
            // one.
            if (nextDownload.isCanceled()) { startNextDownload(); return; }

            // The download is added to the running list before it starts, so later attempts count
            // it against the cap.
            mRunningURLDownloads.add(nextDownload);
            nextDownload.setQueue(this);

            Log.debug("Starting download for URL: " + nextDownload.getURL());
            nextDownload.notifyListenerOnStart();

            Request request = mRequestFactory.request(nextDownload);

            try {
                request.start();
            } catch (IllegalArgumentException e) {
                Log.error("Missing content type for URL: " + nextDownload.getURL());
                // Rethrowing ends this task, so the slot is freed and the next download is
                // scheduled before it.
                mRunningURLDownloads.remove(nextDownload);
                startNextDownload();
                throw e;
            }

            // Each task starts one download and then posts another attempt. Example: with a cap of
            // 10 and three pending downloads, three tasks start A, B and C, and a fourth finds the
            // deque empty.
            startNextDownload();
        });
    }

    public void setMaxConcurrentDownloads(int maxConcurrentDownloads) {
        // A value below 1 is logged and ignored. Example: 0 leaves the cap at its previous value,
        // 10 by default.
        if (maxConcurrentDownloads < 1) {
            Log.warn("1 is the minimum concurrency for URLDownloadQueue");
        } else {
            mMaxConcurrency = maxConcurrentDownloads;
        }
    }

    @Override
    public String toString() {
        // Reads both lists directly rather than through the executor.
        return "URLDownloadQueue{" +
                "mURLDownloads=" + mURLDownloads +
                ", mRunningURLDownloads=" + mRunningURLDownloads +
                ", mName='" + mName + '\'' +
                ", mUrlDownloadFactory=" + mUrlDownloadFactory +
                ", mMaxConcurrency=" + mMaxConcurrency +
                '}';
    }
}

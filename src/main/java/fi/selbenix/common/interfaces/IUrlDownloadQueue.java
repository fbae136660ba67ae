/*
 * Callers get a URLDownload from getUrlDownloadFactory, configure it and then hand it to
 * queueDownload, as ImpressionBeaconPoster does; the queue may cancel one download, all of them,
 * or earlier copies of the same URL.
 */
package fi.selbenix.common.interfaces;

import fi.selbenix.common.urldownload.URLDownload;

/**
 * A queue that runs URLDownloads and makes them through its factory.
 */
public interface IUrlDownloadQueue {
    void cancelAllDownloads();

    UrlDownloadFactory getUrlDownloadFactory();

    /** Cancels pending downloads of the same URL and queues this one first. */
    void prioritizeDownloadWithCancellationOfPreviousInstances(URLDownload download);

    void queueDownload(URLDownload download);

    /** With priority the download is queued ahead of the pending ones. */
    void queueDownload(URLDownload download, boolean priority);
}

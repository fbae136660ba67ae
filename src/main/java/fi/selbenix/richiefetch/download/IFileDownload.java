/*
 * One cancellable transfer whose events go to the listener passed to start.
 */
package fi.selbenix.richiefetch.download;

/**
 * One file download; its outcome reaches the listener given to start.
 */
public interface IFileDownload {
    void start(FileDownloadListener listener);

    void cancel();
}

/*
 * Receives one file download's events: its start, its byte progress, then either the saved file's
 * path or a failure with a status and a cause.
 */
package fi.selbenix.richiefetch.download;

public interface FileDownloadListener {
    void onStart(IFileDownload fileDownload);

    void onDownloadProgress(IFileDownload fileDownload, long downloadedBytes, long totalBytes);

    /** The file is at path; responseCode is the HTTP status, or 0/-1 when no request was made. */
    void onSucceedDownloadToPath(IFileDownload fileDownload, String path, int responseCode);

    void onFailedDownload(IFileDownload fileDownload, int responseCode, Exception e);
}

/*
 * Builds a single-file download from a url, a destination and a required flag.
 */
package fi.selbenix.richiefetch.download;

public interface IFileDownloadFactory {
    /** A download of srcUrl to destinationPath, or null when srcUrl is no valid URL. */
    IFileDownload getFileDownload(String srcUrl, String destinationPath, boolean required);
}

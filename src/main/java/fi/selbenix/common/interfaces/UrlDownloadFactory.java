/*
 * Creates URLDownloads without queueing them; the caller sets the listener and options, then
 * passes the download to an IUrlDownloadQueue.
 */
package fi.selbenix.common.interfaces;

import java.io.File;
import java.net.URL;

import fi.selbenix.common.urldownload.URLDownload;

public interface UrlDownloadFactory {
    /** A download whose body is kept in memory. */
    URLDownload downloadToMemory(URL url);

    /** A download whose body is written to targetPath. */
    URLDownload downloadToFile(URL url, File targetPath);
}

/*
 * Turns a parsed manifest into a running FilesDownload whose events go to the given listener.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.richiefetch.manifest.Manifest;

public interface IFilesDownloadFactory {
    /** Starts downloading the manifest's files and returns the running download. */
    FilesDownload startedDownloadForManifest(Manifest manifest, FilesDownload.FilesDownloadListener listener);
}

/*
 * Implementations can be stacked, each wrapping another and adding one step, as the disk-checking
 * and deduplicating factories do.
 */
package fi.selbenix.richiefetch.download;

/**
 * Makes the download of one manifest file; fileName is the file's hash id, unique to its content.
 */
public interface IManifestFileDownloadFactory {
    IFileDownload getFileDownload(String srcUrl, String fileName, long expectedSize, String destinationPath,
            boolean required);
}

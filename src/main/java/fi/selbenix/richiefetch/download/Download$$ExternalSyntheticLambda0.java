/*
 * One adapter serving two callback roles depending on which constructor filled target: as a
 * manifest completion it forwards to a Download, and as a file-download factory it forwards to
 * DownloadSession.createFileDownload. Using the role that does not match target throws a
 * ClassCastException.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.richiefetch.manifest.Manifest;
import fi.selbenix.richiefetch.manifest.ManifestFile;

public final class Download$$ExternalSyntheticLambda0 implements ManifestProvider.Completion, FilesDownload.FileDownloadFactory {
    public final Object target;

    public Download$$ExternalSyntheticLambda0(Download download) {
        this.target = download;
    }

    public Download$$ExternalSyntheticLambda0(DownloadSession downloadSession) {
        this.target = downloadSession;
    }

    @Override
    public final void onComplete(Manifest manifest, boolean success) {
        ((Download) this.target).onComplete(manifest, success);
    }

    @Override
    public final IFileDownload downloadForFile(ManifestFile manifestFile) {
        return ((DownloadSession) this.target).createFileDownload(manifestFile);
    }
}

/*
 * Lets Download obtain its manifest without knowing how it is fetched: start reports through the
 * Completion, and cancel stops the work.
 */
package fi.selbenix.richiefetch.download;

import fi.selbenix.richiefetch.manifest.Manifest;

/**
 * Gets a manifest, by download or otherwise, and hands it to the completion.
 */
public interface ManifestProvider {
    void start(Completion completion);

    void cancel();

    interface Completion {
        /** manifest is null when success is false. */
        void onComplete(Manifest manifest, boolean success);
    }
}

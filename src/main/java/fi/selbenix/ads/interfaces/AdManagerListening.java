/*
 * Adds and removes persistent ad manager listeners; SlotAdManager adds one to hear when ad loads
 * finish.
 */
package fi.selbenix.ads.interfaces;

import fi.selbenix.ads.AdManager;

public interface AdManagerListening {
    void addPersistentListener(AdManager.PersistentListener persistentListener);

    void removePersistentListener(AdManager.PersistentListener persistentListener);
}

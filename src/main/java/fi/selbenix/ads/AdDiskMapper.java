/*
 * Moves slot ad containers from the top level of the data directory into its ads subdirectory,
 * once the legacy directory has been renamed into place.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Log;

import java.io.File;

/**
 * Maps slot ad containers to their place on disk. The current layout keeps every container under
 * dataDir/ads; the legacy one kept them directly in the data directory.
 */
class AdDiskMapper {
    static final String ADS_DIR_NAME = "ads";

    /**
     * Runs after the legacy directory has been renamed to destinationDir, so legacyDir no longer
     * exists and the containers are looked up in destinationDir.
     */
    static void migrateSlotAdContainerDirs(File legacyDir, File destinationDir) {
        File adsDir = new File(destinationDir, ADS_DIR_NAME);
        // Every directory except ads itself counts as a container. A null listing (destinationDir
        // missing or unreadable) or an empty one ends the migration before ads is created.
        File[] containers = destinationDir.listFiles(f -> f.isDirectory() && !f.getName().equals(ADS_DIR_NAME));
        if (containers == null || containers.length == 0) {
            return;
        }
        if (!adsDir.isDirectory() && !adsDir.mkdirs()) {
            Log.error("Could not create " + adsDir);
            return;
        }
        for (File container : containers) {
            // A failed rename is only logged, and the remaining containers are still moved.
            if (!container.renameTo(new File(adsDir, container.getName()))) {
                Log.warn("Could not move slot ad container " + container.getName() + " from " + legacyDir);
            }
        }
    }
}

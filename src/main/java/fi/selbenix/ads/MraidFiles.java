/*
 * Tracks one MRAID file named by a uuid plus a suffix inside a base directory. It exposes that
 * file, writes content to it, and deletes every other file in the directory whose name ends with
 * the same suffix.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.io.FilenameFilter;

class MraidFiles {
    private final String mFilenameSuffix;
    private final File mBaseDirectory;
    private final File mMraidFile;

    public MraidFiles(File baseDirectory, String uuid, String filenameSuffix) {
        mBaseDirectory = baseDirectory;
        mMraidFile = new File(baseDirectory, uuid + filenameSuffix);
        mFilenameSuffix = filenameSuffix;
    }

    public File getMraidFile() {
        return mMraidFile;
    }

    public void removeOldMraidFiles() {
        File[] oldMraidFiles = mBaseDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches on the suffix alone, so any file with that ending counts as an MRAID
                // file.
                return name.endsWith(mFilenameSuffix);
            }
        });

        // listFiles returns null when the directory does not exist or cannot be read.
        if (oldMraidFiles == null || oldMraidFiles.length <= 0) {
            return;
        }

        for(File oldMraidFile : oldMraidFiles) {
            // The current file is spared by comparing names.
            if (oldMraidFile.getName().equals(mMraidFile.getName())) {
                continue;
            }

            Log.debug("Deleting old MRAID file: " + oldMraidFile.getName());
            // A failed delete is only logged; the loop goes on with the remaining files.
            if (!oldMraidFile.delete()) {
                Log.error("Could not delete file: " + oldMraidFile.getName());
            }
        }
    }

    public void saveMraid(String mraid) {
        Helpers.saveStringToDisk(mMraidFile, mraid);
    }
}

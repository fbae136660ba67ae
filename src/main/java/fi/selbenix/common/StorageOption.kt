/*
 * INTERNAL and EXTERNAL only name the choice; the one path lookup here finds the files dir on a
 * removable card.
 */
package fi.selbenix.common

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Where the app keeps its data: the internal files dir or the files dir on a removable SD card.
 */
enum class StorageOption {
    INTERNAL,
    EXTERNAL;

    companion object {
        /**
         * The app's files dir on a mounted SD card, or null when there is none. The first
         * external dir is the built-in shared storage, so only the later ones count.
         */
        @JvmStatic
        fun sdCardFilesDir(context: Context): File? =
            context.getExternalFilesDirs(null).drop(1).firstOrNull { dir ->
                dir != null && Environment.getExternalStorageState(dir) == Environment.MEDIA_MOUNTED
            }
    }
}

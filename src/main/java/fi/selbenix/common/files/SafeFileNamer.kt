/*
 * Derives a name that is ready for disk use from a URL string.
 */
package fi.selbenix.common.files

import fi.selbenix.common.Helpers
import java.net.URL

object SafeFileNamer {
    /**
     * A file name made from the URL: its last path segment with only safe characters, then a hash
     * of the whole URL, so different URLs never share a name. Null when url is no valid URL.
     */
    @JvmStatic
    fun uniqueFileSystemSafePathComponentFromUrl(url: String): String? {
        val parsed = try {
            URL(url)
        } catch (e: Exception) {
            return null
        }
        // Trailing slashes are dropped first, so /img/cat.png/ still yields cat.png; each % is
        // replaced, so cat%20a.png becomes cat_20a.png, and the result is cut to 64 characters.
        val lastSegment = parsed.path.trimEnd('/').substringAfterLast('/')
        val safe = lastSegment.replace(Regex("[^A-Za-z0-9._-]"), "_").take(64)
        return listOf(safe, Helpers.sha256Hash(url).take(32)).filter { it.isNotEmpty() }.joinToString("-")
    }
}

/*
 * Builds HTTP Basic credentials: user and password are joined by a colon, encoded as UTF-8 and
 * then as Base64 without line breaks, so "a" and "b" give "Basic YTpi".
 */
package fi.selbenix.common.networking

import android.util.Base64

object NetworkUtils {
    /** The value of an HTTP Basic Authorization header for these credentials. */
    @JvmStatic
    fun encodeBasicAuthorization(username: String, password: String): String =
        "Basic " + Base64.encodeToString("$username:$password".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}

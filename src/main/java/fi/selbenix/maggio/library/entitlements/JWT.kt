/*
 * Reads the entitlements and expiry from the second, payload part of a JWT string. A token with
 * fewer than two dot-separated parts leaves both properties null. A payload without an ent array
 * is logged as a warning and also leaves both null.
 */
package fi.selbenix.maggio.library.entitlements

import android.util.Base64

import fi.selbenix.common.Log

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import org.json.JSONObject

class JWT(val jwt: String) {
    var entitlements: Array<String>? = null
        private set
    var expiryDate: Date? = null
        private set

    init {
        val parts = jwt.split(".")

        if (parts.size < 2) {
            this.entitlements = null
            this.expiryDate = null
        } else {
            // The payload is the second, base64url-encoded part of the token
            val decoded = String(Base64.decode(parts[1], Base64.URL_SAFE), Charsets.UTF_8)
            try {
                val json = JSONObject(decoded)
                val entitlementArray = json.getJSONArray("ent")
                this.entitlements = Array(entitlementArray.length()) { i ->
                    entitlementArray.getString(i)
                }

                val exp = json.optLong("exp", 0)
                // exp counts seconds, so 1500000000 becomes 1500000000000 ms. An absent, zero or
                // negative exp gives no expiry date.
                this.expiryDate = if (exp > 0) Date(TimeUnit.SECONDS.toMillis(exp)) else null
            } catch (err: Exception) {
                Log.warn(err)
            }
        }
    }
}

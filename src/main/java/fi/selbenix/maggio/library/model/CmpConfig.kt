/*
 * Reads an external consent platform's provider id and its settings from a Gson object. The
 * settings are kept as raw JSON text for the provider to parse.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.JsonObject

/**
 * A third-party consent management platform: its provider id and its own config as JSON text.
 */
data class CmpConfig(
    val provider: String,
    val providerConfig: String,
) {
    companion object {
        /**
         * Null without a config or without a "provider" string.
         */
        fun fromConfig(json: JsonObject?): CmpConfig? {
            val provider = json?.get("provider")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
            // If the "config" member is missing, the JSON text "{}" is used instead.
            return CmpConfig(provider, json.get("config")?.toString() ?: "{}")
        }
    }
}

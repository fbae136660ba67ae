/*
 * A launch whose app config step fails carries APP_CONFIG's code as its exception message.
 */
package fi.selbenix.maggio.library

/**
 * Codes shown on the launch screen when the launch fails.
 */
enum class LaunchError(val code: String) {
    UNKNOWN("L100"),
    APP_CONFIG("L101"),
    ASSET_PACK("L102"),
    FIREBASE_ID_NULL("L103"),
    FIREBASE_ID_RETRIEVING("L104"),
    FIREBASE_ID_TIMEOUT("L105"),
}

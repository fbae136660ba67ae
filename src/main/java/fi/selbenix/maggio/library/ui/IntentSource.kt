/*
 * Distinguishes launches from notifications from launches from universal links.
 */
package fi.selbenix.maggio.library.ui

/** Where a launch intent came from; passed as the "intent-source" extra. */
enum class IntentSource {
    NOTIFICATION,
    UNIVERSAL_LINK,
}

/*
 * Process-wide slot for the AppInfoProvider; it stays null until something assigns it.
 */
package fi.selbenix.maggio.library.model

object AppInfoProviderHolder {
    var appInfoProvider: AppInfoProvider? = null
}

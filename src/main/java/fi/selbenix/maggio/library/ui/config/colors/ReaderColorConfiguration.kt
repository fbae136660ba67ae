/*
 * Holds the reader's single color setting, nested inside the app color configuration.
 */
package fi.selbenix.maggio.library.ui.config.colors

public data class ReaderColorConfiguration(
    public val activeSpreadTintColor: Int
)

package fi.selbenix.maggio.library.model

/**
 * Where the bookmarks, downloads and settings tabs are pinned.
 */
data class SpecialTabsConfiguration(
    val bookmarksPinning: Int,
    val downloadsPinning: Int,
    val settingsPinning: Int,
)

/*
 * Groups the library UI's color settings into one immutable value: an Int for each screen element
 * and button state, an IntArray of gradient colors, and nested tab bar and reader configurations
 * carried along with it.
 */
package fi.selbenix.maggio.library.ui.config.colors

/**
 * The generated equals and hashCode compare the gradient IntArray by reference, not by content, so
 * two instances whose color arrays hold the same values but are separate arrays are unequal.
 */
public data class AppColorConfiguration(
    public val newsTitleColor: Int,
    public val libraryTintColor: Int,
    public val newsBackgroundColor: Int,
    public val thumbnailTitleColor: Int,
    public val libraryBackgroundColor: Int,
    public val productBackgroundColor: Int,
    public val primaryButtonTextColor: Int,
    public val primaryButtonTintColor: Int,
    public val purchaseButtonTextColor: Int,
    public val purchaseButtonTintColor: Int,
    public val mainIssuesBackgroundColor: Int,
    public val secondaryIssuesTitleColor: Int,
    public val issueDetailBackgroundColor: Int,
    public val primaryButtonBackgroundColor: Int,
    public val purchaseButtonBackgroundColor: Int,
    public val secondaryIssuesBackgroundColor: Int,
    public val primaryButtonDisabledTextColor: Int,
    public val purchaseButtonDisabledTextColor: Int,
    public val librarySegmentedControlTintColor: Int,
    public val primaryButtonHighlightedTextColor: Int,
    public val purchaseButtonHighlightedTextColor: Int,
    public val mainIssuesBackgroundGradientColorsArray: IntArray,
    public val tabBarColorConfiguration: TabBarColorConfiguration,
    public val readerColorConfiguration: ReaderColorConfiguration
)

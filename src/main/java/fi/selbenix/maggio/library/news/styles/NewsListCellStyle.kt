/*
 * Turns one cell style configuration into ready TextViewStyle objects and copies its colours and
 * first-row padding. Every value is computed once, when the object is built. A change to the
 * configuration afterwards is therefore not seen, and a new style has to be built.
 */
package fi.selbenix.maggio.library.news.styles

import android.content.Context
import fi.selbenix.maggio.library.model.TextViewStyleConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListCellStyleConfiguration
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle
import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName

/**
 * The text styles and colours of one kind of list cell, with typefaces ready to apply.
 * Featured cells draw on the feature background colour.
 */
class NewsListCellStyle(context: Context, configuration: NewsListCellStyleConfiguration, featured: Boolean) {
    /**
     * The typeface is passed as a lambda, so the font name is looked up only when TextViewStyle
     * calls it, not here.
     */
    private fun style(context: Context, c: TextViewStyleConfiguration) =
        TextViewStyle({ typefaceFromName(c.fontName) }, c.fontSize, c.lineHeightMode, c.color, c.uppercase, context)

    val visualBackgroundColor = if (featured) configuration.featureBackgroundColor else configuration.backgroundColor
    val sectionDividerBackgroundColor = configuration.sectionDividerBackgroundColor
    val noAccessItemAsset = configuration.noAccessItemAsset

    // The config gives Int.MIN_VALUE when it sets no first row padding.
    val needsToUseCustomTopPaddingOnFirstRow = configuration.firstRowPaddingTop != Int.MIN_VALUE
    /**
     * This is converted even when the padding is unset, which gives Int.MIN_VALUE as a float.
     * Readers must check needsToUseCustomTopPaddingOnFirstRow first.
     */
    val firstRowPaddingTop = configuration.firstRowPaddingTop.toFloat()

    /**
     * Each of these builds a new TextViewStyle from its own part of the configuration, all with
     * the same context.
     */
    val feedTitleStyle = style(context, configuration.feedTitleStyle)
    val titleStyle = style(context, configuration.titleStyle)
    val dateStyle = style(context, configuration.dateStyle)
    val summaryStyle = style(context, configuration.summaryStyle)
    val kickerStyle = style(context, configuration.kickerStyle)
    val statusLabelStyle = style(context, configuration.statusLabelStyle)
    val statusLabelOverlayStyle = style(context, configuration.statusLabelOverlayStyle)
    val listGroupTitleStyle = style(context, configuration.listGroupTitleStyle)
    val listItemDateStyle = style(context, configuration.listItemDateStyle)
    val listItemTitleStyle = style(context, configuration.listItemTitleStyle)
    val sectionDividerTitleStyle = style(context, configuration.sectionDividerTitleStyle)
    val bylineStyle = style(context, configuration.bylineStyle)
}

/*
 * Builds every NewsListCellStyle a news list may need from the display configuration, one property
 * per cell kind and width class. All of them are built eagerly at construction with the given
 * context. The 24 cell styles each build 12 text styles, so one factory creates 288 TextViewStyle
 * objects up front.
 */
package fi.selbenix.maggio.library.news.styles

import android.content.Context
import fi.selbenix.maggio.library.news.configuration.NewsListCellStyleConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration

/** The cell styles of one news list's display config, built once. */
class NewsListCellStyleFactory(config: NewsListDisplayConfiguration, private val context: Context) {
    /**
     * featured defaults to false. Only the three featured styles pass true, which gives them the
     * feature background colour.
     */
    private fun style(c: NewsListCellStyleConfiguration, featured: Boolean = false) = NewsListCellStyle(context, c, featured)

    val compactCellStyle = style(config.compactCellStyle)
    val regularCellStyle = style(config.regularCellStyle)
    val bigSuperwideImageCellStyle = style(config.bigSuperwideImageCellStyle)
    val bigSuperwideNoImageCellStyle = style(config.bigSuperwideNoImageCellStyle)
    val bigRegularImageCellStyle = style(config.bigRegularImageCellStyle)
    val bigRegularNoImageCellStyle = style(config.bigRegularNoImageCellStyle)
    val bigCompactImageCellStyle = style(config.bigCompactImageCellStyle)
    val bigCompactNoImageCellStyle = style(config.bigCompactNoImageCellStyle)
    val smallCompactCellStyle = style(config.smallCompactCellStyle)
    val smallCompactNoImageCellStyle = style(config.smallCompactNoImageCellStyle)
    val smallRegularCellStyle = style(config.smallRegularCellStyle)
    val smallSuperwideCellStyle = style(config.smallSuperwideCellStyle)
    /**
     * These three pass true, so their visualBackgroundColor comes from featureBackgroundColor
     * instead of backgroundColor.
     */
    val featuredCompactCellStyle = style(config.featuredCompactCellStyle, true)
    val featuredRegularCellStyle = style(config.featuredRegularCellStyle, true)
    val featuredSuperwideCellStyle = style(config.featuredSuperwideCellStyle, true)
    val smallGroupItemCompactCellStyle = style(config.smallGroupItemCompactCellStyle)
    val smallGroupItemRegularCellStyle = style(config.smallGroupItemRegularCellStyle)
    val smallGroupItemSuperwideCellStyle = style(config.smallGroupItemSuperwideCellStyle)
    val fullWidthTextItemCompactCellStyle = style(config.fullWidthTextItemCompactCellStyle)
    val fullWidthTextItemRegularCellStyle = style(config.fullWidthTextItemRegularCellStyle)
    val fullWidthTextItemSuperwideCellStyle = style(config.fullWidthTextItemSuperwideCellStyle)
    val smallLeftRightItemCompactStyle = style(config.smallLeftRightItemCompactStyle)
    val smallLeftRightItemRegularStyle = style(config.smallLeftRightItemRegularStyle)
    val smallLeftRightItemSuperwideStyle = style(config.smallLeftRightItemSuperwideStyle)
}

/*
 * Lets expressions read a news article by name, mapping a fixed set of names to article fields and
 * falling back to the article's raw values map for any other name. Children and metered paywall
 * access are wrapped in further namespaces. Both "lead" and "summary" return the headline summary.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsImageCrop

internal class EvaluationNamespaceArticleWrapper(public val article: NewsArticle) : EvaluationNamespace {

   /**
    * Built once on the first "raw" lookup and then reused; it stays null when the article has no
    * raw values.
    */
   private val rawValuesNamespace by lazy {
      article.rawValues?.let { rawValues ->
         MapNamespace(rawValues)
      }
   }

   override operator fun get(name: String): Any? =
      when (name) {
         "children" -> article.children?.map { child ->
            EvaluationNamespaceArticleWrapper(child)
         } ?: emptyList<EvaluationNamespaceArticleWrapper>()

         "date" -> article.date
         "title" -> article.title
         "lead" -> article.headlineSummary
         "raw" -> rawValuesNamespace

         "image_url" -> article.listImageUrl.let {
            if (article.thumbnailCrop != null) {
               // Center the list image on the thumbnail crop unless the raw URL is requested
               var centeredImageUrl = article.listImageUrl

               // A null useRawListImageUrl counts as false, so the URL is centered on the crop
               // unless the flag is explicitly true.
               if (article.useRawListImageUrl != true && centeredImageUrl != null) {
                  centeredImageUrl = ScaledImageUrlProvider.centeredImageUrl(
                     baseUrl = centeredImageUrl,
                     unitCenterX = article.thumbnailCrop.centerX,
                     unitCenterY = article.thumbnailCrop.centerY,
                  )
               }

               centeredImageUrl
            } else {
               it
            }
         } ?: article.listImageUrl

         "image_crop" -> {
            // This when is used as a value, so CIRCLE and null must cover every case; a new crop
            // kind needs its own branch here.
            when (article.imageCrop) {
               NewsImageCrop.CIRCLE -> "circle"
               null -> "none"
            }
         }

         "status_label" -> article.statusLabel
         "status_label_color" -> article.statusLabelColor()
         "summary" -> article.headlineSummary

         "kicker" -> article.kicker
         "byline" -> article.byline
         "list_group_title" -> article.listGroupTitle
         "collection_header_title" -> article.collectionTitle
         "collection_header_subtitle" -> article.collectionSubtitle
         "list_layout_style" -> article.listLayoutStyle
         "collection_header_icon_asset" -> article.collectionIconAsset
         "metered_paywall" -> EvaluationNamespaceMeteredPaywallAccessWrapper(meteredPaywallAccess = article.meteredPaywallAccess)

         "image_width" -> article.imageWidth
         "image_height" -> article.imageHeight
         else -> article.rawValues?.get(name)
      }

}

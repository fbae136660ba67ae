/*
 * Picks the layout for one item by walking the matching LayoutSpecification list in order and
 * returning the first entry whose conditional is true. Every conditional is evaluated in one
 * context, built per call by makeContext and overlaid with a "self" map that holds the item info
 * and screenLayouter as "root". For articles, the ignoreArticles expression is checked first and
 * overrides any layout. A conditional that throws is logged and counts as false, so it skips only
 * its own entry.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ItemLayout
import fi.selbenix.common.appconfig.n3k.LayoutSpecification

internal class LayoutSelector(
  private val layoutSpec: LayoutSpecification,
  private val log: StylingLog,
  private val makeContext: (EvaluationNamespace) -> EvaluationContext,
  private val screenLayouter: ScreenLayouter,
) {

  /**
   * Returns Ignore, Layout with the first match, or NotFound when nothing matches or the list is
   * empty.
   */
  fun layout(itemInfo: ItemInfo, namespace: EvaluationNamespace): SelectedLayout {
    val context = makeContext(namespace)

    when (itemInfo) {
      is ItemInfo.Article -> {
        // This check runs before articleLayouts is read, so an article that matches both is
        // ignored.
        layoutSpec.ignoreArticles?.also {
          if (conditional(it, itemInfo.info, context)) {
            return SelectedLayout.Ignore
          }
        }

        val itemLayout = layoutSpec.articleLayouts.firstOrNull { conditional(it.conditional, itemInfo.info, context) }
        return itemLayout?.let { SelectedLayout.Layout(it) } ?: SelectedLayout.NotFound
      }

      is ItemInfo.Title -> {
        val itemLayout = layoutSpec.titleLayouts.firstOrNull { conditional(it.conditional, itemInfo.info, context) }
        return itemLayout?.let { SelectedLayout.Layout(it) } ?: SelectedLayout.NotFound
      }

      is ItemInfo.BannerAd -> {
        val itemLayout = layoutSpec.bannerLayouts.firstOrNull { conditional(it.conditional, itemInfo.info, context) }
        return itemLayout?.let { SelectedLayout.Layout(it) } ?: SelectedLayout.NotFound
      }
    }
  }

  /**
   * Exceptions are caught here rather than in layout, so firstOrNull moves on to the next
   * candidate.
   */
  private fun conditional(conditional: ExpressionTreeNode, info: TitleInfo, context: EvaluationContext): Boolean =
    context.withOverlayNamespace(
      MapNamespace(
        mapOf(
          "self" to mapOf(
            "titleInfo" to info,
            "root" to screenLayouter,
          ),
        ),
      ),
    ).run {
      try {
        conditional.evaluateConditional(this)
      } catch (exception: Exception) {
        log.warn("Error evaluating layout conditional for title", exception, mapOf("conditional" to conditional))
        false
      }
    }

  private fun conditional(conditional: ExpressionTreeNode, info: BannerAdInfo, context: EvaluationContext): Boolean =
    context.withOverlayNamespace(
      MapNamespace(
        mapOf(
          "self" to mapOf(
            "titleInfo" to info,
            "root" to screenLayouter,
          )
        )
      )
    ).let { context ->
      try {
        conditional.evaluateConditional(context)
      } catch (exception: Exception) {
        log.warn("Error evaluating layout conditional for title", exception, mapOf("conditional" to conditional))
        false
      }
    }

  /**
   * Articles expose a wrapped article under "article" and the raw info under "articleInfo".
   */
  private fun conditional(conditional: ExpressionTreeNode, info: ArticleInfo, context: EvaluationContext): Boolean =
    context.withOverlayNamespace(
      MapNamespace(
        mapOf(
          "self" to mapOf(
            "article" to EvaluationNamespaceArticleWrapper(info.article),
            "articleInfo" to info,
            "root" to screenLayouter,
          ),
        ),
      ),
    ).run {
      try {
        conditional.evaluateConditional(this)
      } catch (exception: Exception) {
        log.warn("Error evaluating layout conditional for article", exception, mapOf("conditional" to conditional))
        false
      }
    }
}

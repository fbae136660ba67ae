/*
 * Decides how the paywall appears for an article by turning the paywall's access state for it into
 * a ViewModel. Without a paywall, nothing is shown and zero free stories are reported. Otherwise
 * texts and the remaining count come from the paywall, and HTML files from the asset-pack
 * provider. Whether an overlay file exists decides between the overlay and full-screen paywall
 * states.
 */
package fi.selbenix.maggio.library.news.paywall

import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState
import fi.selbenix.maggio.library.paywall.NewsPaywall

public class ViewModelProvider(private val paywall: NewsPaywall?, private val paywallHtmlProvider: AssetPackHtmlProvider) {

  public fun viewModel(article: NewsArticle): ViewModel {
    // With no paywall, every article is shown without any paywall UI.
    if (paywall == null) {
      return ViewModel(ViewModel.State.NONE, freeStoriesLeft = 0)
    }

    // The paywall's own button text wins, and the localized resource string is used only when that
    // text is null.
    val paywallButtonText = paywall.getAccessText
        ?: localeContext.getString(R.string.ui_paymeter_get_access_button_title)

    // This when has no else branch, so it must list every NewsArticleAccessState; adding a state
    // there needs a branch here.
    return when (paywall.accessStateForArticle(article)) {
      NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL -> {
        ViewModel(
            state = ViewModel.State.METER_OVERLAY,
            meterStripText = paywall.remainingFreeArticlesStateText,
            meterStripGetAccessText = paywallButtonText,
            meterOverlayFile = paywallHtmlProvider.meteredArticleOverlayFile,
            freeStoriesLeft = paywall.numberOfRemainingFreeArticles
        )
      }
      NewsArticleAccessState.METERED_PAYWALL_FULL -> {
        // When the meter is used up, an overlay file selects PAYWALL_OVERLAY and leaves
        // paywallFile null. Without an overlay file, the full paywall screen is shown instead.
        val state = if (paywallHtmlProvider.paywallOverlayFile == null) {
          ViewModel.State.PAYWALL
        } else {
          ViewModel.State.PAYWALL_OVERLAY
        }

        ViewModel(
            state = state,
            meterStripText = paywall.remainingFreeArticlesStateText,
            meterStripGetAccessText = paywallButtonText,
            meterOverlayFile = paywallHtmlProvider.paywallScreenFile,

            // The full paywall screen is only used when there is no overlay
            paywallFile = if (paywallHtmlProvider.paywallOverlayFile == null) paywallHtmlProvider.paywallScreenFile else null,
            paywallOverlayFile = paywallHtmlProvider.paywallOverlayFile,
            freeStoriesLeft = paywall.numberOfRemainingFreeArticles
        )
      }
      NewsArticleAccessState.HAS_ACCESS -> {
        // A HAS_ACCESS article is shown without any UI only when access comes from full access or
        // an entitlement. In every other case, the meter strip with the remaining count is shown.
        val hasAccessToEverything = paywall.hasAccessToEverything() == IssueAccess.HAS_ACCESS
        val hasAccessThroughEntitlement = paywall.hasAccessThroughEntitlements(article) == NewsArticleAccessState.HAS_ACCESS
        if (hasAccessToEverything || hasAccessThroughEntitlement) {
          ViewModel(
              state = ViewModel.State.NONE,
              freeStoriesLeft = paywall.numberOfRemainingFreeArticles
          )
        } else {
          ViewModel(
              state = ViewModel.State.METER_STRIP,
              meterStripText = paywall.remainingFreeArticlesStateText,
              meterStripGetAccessText = paywallButtonText,
              freeStoriesLeft = paywall.numberOfRemainingFreeArticles
          )
        }
      }
      // An undetermined access state shows nothing rather than blocking the article.
      NewsArticleAccessState.UNKNOWN -> {
        ViewModel(
            state = ViewModel.State.NONE,
            freeStoriesLeft = paywall.numberOfRemainingFreeArticles
        )
      }
      NewsArticleAccessState.NO_ACCESS -> {
        // Unlike METERED_PAYWALL_FULL, this branch has no full-screen fallback: without an overlay
        // file, the state is NONE and nothing is shown.
        val state = if (paywallHtmlProvider.paywallOverlayFile != null) {
          ViewModel.State.PAYWALL_OVERLAY
        } else {
          ViewModel.State.NONE
        }

        ViewModel(
            state = state,
            paywallOverlayFile = paywallHtmlProvider.paywallOverlayFile,
            freeStoriesLeft = paywall.numberOfRemainingFreeArticles
        )
      }
      // Premium-only articles always get the full paywall screen, whether or not an overlay file
      // exists.
      NewsArticleAccessState.NEEDS_PREMIUM_ACCESS -> {
        ViewModel(
            state = ViewModel.State.PAYWALL,
            paywallFile = paywallHtmlProvider.paywallScreenFile,
            freeStoriesLeft = paywall.numberOfRemainingFreeArticles
        )
      }
    }
  }

  /**
   * This value is read once, at construction. It is declared after viewModel but only used inside
   * that method, which runs after all initializers.
   */
  private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
}

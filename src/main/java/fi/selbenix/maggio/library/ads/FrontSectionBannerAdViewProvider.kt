/*
 * Creates, caches and drives the banner views of a front section, keyed by banner id in the given
 * storage. Each banner's container comes from the adViewProvider function. The adsAreVisible flag
 * decides whether views load now or only preload.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.common.AdViewContainer
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import kotlin.properties.Delegates

class FrontSectionBannerAdViewProvider(
    private val context: Context,
    private val adViewProvider: (String, String) -> AdViewContainer?,
    val bannerAdViews: FrontSectionBannerAdStorage
) {
    /**
     * Acts only on a real change. Turning on loads banners that have a parent. Turning off
     * disposes every banner, reporting 0 height, and then preloads them all again.
     */
    var adsAreVisible: Boolean by Delegates.observable(false) { _, old, new ->
        if (new != old) {
            if (new) {
                loadAdsIntoVisibleBanners()
            } else {
                invalidate()
                preloadCurrentBanners()
            }
        }
    }

    private fun loadAdsIntoVisibleBanners() {
        val visibleBannerViews = bannerAdViews.getValues()
            .filter { it.isInAVisiblePosition() }

        visibleBannerViews.forEach {
            it.load()
        }
    }

    private fun preloadCurrentBanners() {
        bannerAdViews.getValues().forEach {
            it.preload()
        }
    }

    fun bannerViewForBanner(bannerAd: NewsBannerAd): BannerAdView? {
        // A stored view is reused. Otherwise one is built and stored, unless the provider gives no
        // container, in which case null is returned and nothing is stored.
        return (bannerAdViews.get(bannerAd.id)
            ?: let {
                val adViewContainer = adViewProvider(bannerAd.adProvider, bannerAd.adData ?: "") ?: return null
                BannerAdView(context, adViewContainer).also {
                    bannerAdViews.set(bannerAd.id, it)
                }
            })
            .also {
                // Runs for reused and new views alike while ads are visible.
                if (adsAreVisible) it.load()
            }
    }

    fun invalidate() {
        bannerAdViews.getValues().forEach {
            it.dispose()
        }
    }

    fun invalidateWithoutResizeCallbacks() {
        bannerAdViews.getValues().forEach {
            it.invalidateBanner()
        }
    }

    fun preloadAds(bannerAds: List<NewsBannerAd>) {
        for (bannerAd in bannerAds) {
            var adView = bannerAdViews.get(bannerAd.id)

            if (adView == null) {
                // Banners without a container are skipped; every other banner, new or stored, is
                // preloaded.
                val adViewContainer = adViewProvider(bannerAd.adProvider, bannerAd.adData ?: "") ?: continue
                adView = BannerAdView(context, adViewContainer)
                bannerAdViews.set(bannerAd.id, adView)
            }

            adView.preload()
        }
    }
}

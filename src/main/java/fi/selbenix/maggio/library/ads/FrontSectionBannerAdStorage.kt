package fi.selbenix.maggio.library.ads

/**
 * Banner views of one front section, by banner id. The feed layout reads their measured heights.
 */
class FrontSectionBannerAdStorage {
    private val views = mutableMapOf<String, BannerAdView>()

    fun get(id: String): BannerAdView? = views[id]

    fun set(id: String, view: BannerAdView) {
        views[id] = view
    }

    fun getValues(): List<BannerAdView> = views.values.toList()
}

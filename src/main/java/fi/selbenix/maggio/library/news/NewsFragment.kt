/*
 * Shows one news feed tab as a list and keeps its ads and active state in step with the selected
 * front page. onCreate reads the arguments, the feed provider and the access rules. onCreateView
 * makes the banner ad provider and joins the page change notifier. onViewCreated builds the list
 * controller and the ViewModelUpdater that feeds it view models. A page selection can arrive
 * before the controller exists, so isActiveForTheUser holds it until then. View-bound objects are
 * dropped in onDestroyView, while the notifier listener and the ad provider last until onDestroy.
 */
package fi.selbenix.maggio.library.news

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ctinsider.newsapp.R
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Helpers
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.AdViewProviderRegistryHolder
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdStorage
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.news.newslist.ViewModelUpdater
import fi.selbenix.maggio.library.ui.FrontSectionChangeNotifier
import fi.selbenix.maggio.library.ui.FrontSectionChangeNotifierHolder
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.SignInCallbacks
import fi.selbenix.maggio.library.ui.TabConfigEquality
import io.reactivex.disposables.CompositeDisposable

/**
 * A news tab shown as the classic list (NewsListController), for apps without n3k layouts.
 */
class NewsFragment : Fragment(),
    ViewModelUpdater.Listener,
    TabConfigEquality,
    ScrollableFragment,
    FrontSectionChangeNotifier.FrontSectionChangeNotifierListener {

    private lateinit var feedConfiguration: NewsFeedClientConfiguration
    private lateinit var newsAccess: NewsAccess
    private lateinit var userProfile: UserProfile
    /**
     * Null when no factory is configured yet; onViewCreated then builds no controller.
     */
    private var newsFeedProvider: NewsFeedProvider? = null
    private var viewModelUpdater: ViewModelUpdater? = null
    private var bannerAdViewProvider: FrontSectionBannerAdViewProvider? = null
    private var newsListController: NewsListController? = null
    private val disposeBag = CompositeDisposable()
    private var groupId: String? = null
    private var position = 0
    /**
     * The last selection state from onPageSelected, kept so that a controller created later starts
     * with it.
     */
    private var isActiveForTheUser = false

    override fun getPosition() = position

    companion object {
        private const val ARGUMENT_KEY_NEWS_FEED_CONFIGURATION = "news_list_configuration"
        private const val ARGUMENT_KEY_POSITION = "position"
        private const val ARGUMENT_KEY_GROUP_ID = "group_id"
        private const val ARGUMENT_GLOBAL_AD_SLOT_IDENTIFIER = "global_ad_slot_identifier"
        private const val ARGUMENT_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS = "all_access_entitlement_product_tags"

        /**
         * Packs everything into the arguments bundle, so the framework can recreate the fragment
         * with the same state.
         */
        @JvmStatic
        fun newInstance(
            position: Int,
            configuration: NewsFeedClientConfiguration,
            globalAdSlotIdentifier: String?,
            allAccessEntitlementProductTags: Array<String>?,
            groupId: String,
        ) = NewsFragment().apply {
            arguments = Bundle().apply {
                putInt(ARGUMENT_KEY_POSITION, position)
                putParcelable(ARGUMENT_KEY_NEWS_FEED_CONFIGURATION, configuration)
                putString(ARGUMENT_GLOBAL_AD_SLOT_IDENTIFIER, globalAdSlotIdentifier)
                putStringArray(ARGUMENT_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS, allAccessEntitlementProductTags)
                putString(ARGUMENT_KEY_GROUP_ID, groupId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // The configuration argument is required: a missing parcelable or one of another type
        // makes the !! throw.
        feedConfiguration = (arguments.getParcelable<Parcelable>(ARGUMENT_KEY_NEWS_FEED_CONFIGURATION) as? NewsFeedClientConfiguration)!!
        newsFeedProvider = NewsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(feedConfiguration)
        // Without a position argument the tab takes -1.
        position = arguments.getInt(ARGUMENT_KEY_POSITION, -1)
        groupId = arguments.getString(ARGUMENT_KEY_GROUP_ID)
        userProfile = UserProfile.newInstance(requireContext()) ?: throw IllegalStateException("could not get userprofile")
        // Access combines the feed's free full-article flag, the all-access product tags, the
        // shared entitlements provider and the feed's own entitlement list.
        newsAccess = NewsAccess(
            feedConfiguration.freeFullArticleAccess,
            arguments.getStringArray(ARGUMENT_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS),
            MultiEntitlementsProviderHolder.multiEntitlementsProvider,
            feedConfiguration.accessEntitlementsList,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.m_fragment_news_list, container, false)
        val context = requireContext()
        // Ads are sized to the list's parent, in dp; none can be made before layout.
        val adViewProvider: (String, String) -> AdViewContainer? = { adProviderName, adId ->
            (view.parent as? View)?.takeIf { it.width != 0 }?.let { parentView ->
                AdViewProviderRegistryHolder.adViewProviderRegistry.createAdView(
                    adProviderName, adId,
                    Helpers.convertPixelsToDp(context, parentView.width).toInt(),
                    Helpers.convertPixelsToDp(context, parentView.height).toInt(),
                )
            }
        }
        bannerAdViewProvider = FrontSectionBannerAdViewProvider(context, adViewProvider = adViewProvider, bannerAdViews = FrontSectionBannerAdStorage())
        // If this tab's page is already current when the view is made, the tab marks itself
        // selected at once, since no page change event will come for it.
        FrontSectionChangeNotifierHolder.frontSectionChangeNotifier.run {
            addListener(this@NewsFragment)
            if (currentPage == position) onPageSelected(position)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a configured factory or feed provider, no controller or updater is made, and the
        // later calls on them are null-safe no-ops.
        val factory = NewsFeedProviderFactoryHolder.factory ?: return
        val feedProvider = newsFeedProvider ?: return
        val controller = NewsListController(
            view,
            requireActivity(),
            factory.imageLoaderFactory(feedProvider.feedUrl),
            bannerAdViewProvider,
            groupId,
            feedConfiguration,
            newsAccess,
            userProfile,
            null,
            factory.impressionBeaconPoster,
        ) {
            // Without a connection the spinner stops instead of spinning on.
            runIfInternet(context, onInternet = { feedProvider.update() }, onNoInternet = { newsListController?.cancelRefreshing() })
        }
        controller.signInCallbacks = activity as? SignInCallbacks
        // Carries over a selection that arrived in onCreateView before the controller existed.
        controller.isActive = isActiveForTheUser
        // External links open in the browser only while the fragment is attached, and the
        // subscription is cleared together with the view.
        controller.externalUrlOpenObservable.subscribeBy { url ->
            context?.let { CommonIntentLauncher.openUrlInExternalBrowser(url.toString(), it) }
        }.disposeIn(disposeBag)
        newsListController = controller
        // The updater passes the feed provider's view models to onViewModelUpdate, which forwards
        // them to the controller.
        viewModelUpdater = ViewModelUpdater(feedProvider, this, userVisibleHint)
    }

    override fun onResume() {
        super.onResume()
        // Access is checked again on every resume, so entitlement changes made while the tab was
        // away take effect.
        newsAccess.refresh()
    }

    override fun onDestroyView() {
        // The updater stops first, so no view model reaches the controller while it is being torn
        // down.
        viewModelUpdater?.onDestroy()
        viewModelUpdater = null
        newsListController?.onDestroyView()
        newsListController = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The notifier listener and the banner ad provider are released only here, not with the
        // view.
        FrontSectionChangeNotifierHolder.frontSectionChangeNotifier.removeListener(this)
        bannerAdViewProvider?.invalidate()
        super.onDestroy()
    }

    // Ads show and impressions count only while this tab is the selected page.
    override fun onPageSelected(newPageIndex: Int) {
        // With position 2, for example, selecting page 2 activates this tab and selecting any
        // other page deactivates it.
        isActiveForTheUser = position == newPageIndex
        bannerAdViewProvider?.adsAreVisible = isActiveForTheUser
        newsListController?.isActive = isActiveForTheUser
    }

    override fun onViewModelUpdate(viewModel: ViewModel) {
        newsListController?.setViewModel(viewModel)
    }

    /**
     * False when the tab has no news feed config or no url; otherwise the two feed urls must be
     * equal.
     */
    override fun matches(tabConfiguration: TabConfiguration): Boolean =
        tabConfiguration.newsFeedConfig?.url?.let { it == feedConfiguration.url } ?: false

    override fun resetScroll() {
        newsListController?.scrollToTop()
    }
}

/*
 * Shows a library tab with up to three cards: the newest issues of the main products, issues of
 * secondary products, and a list of news headlines when a news feed URL is configured. newInstance
 * packs every setting into the arguments bundle, and onCreate reads them back. onCreate also
 * builds the two issue loaders and the optional news feed provider, and registers this fragment as
 * listener on each. onViewCreated binds and styles the views and starts loading. Results arrive
 * through onIssuesLoaded and onNewsFeedUpdated, which cache the lists so a recreated view can show
 * them again. Taps go to the host activity's callbacks or open an article screen.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ctinsider.newsapp.R
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.loader.CatalogEntryUtils
import fi.selbenix.maggio.library.loader.IssueLoader
import fi.selbenix.maggio.library.loader.LatestIssuesLoader
import fi.selbenix.maggio.library.loader.MultiProductLoader
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.NewsAccess
import fi.selbenix.maggio.library.news.NewsArticleActivity
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedFrontImageLoaderFactory
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.standalone.databinding.MFragmentLatestIssuesBinding
import fi.selbenix.maggio.library.ui.config.ColorConfiguration
import fi.selbenix.maggio.library.ui.view.HeadlinesView
import fi.selbenix.maggio.library.ui.view.IssueViewHolderProvider
import fi.selbenix.maggio.library.ui.view.LatestIssuesView
import fi.selbenix.maggio.library.util.ProgressChangeHandler
import java.util.Date
import java.util.UUID

/**
 * The host activity must implement both IssueCallbacks and SignInCallbacks, which onAttach
 * enforces; the fragment listens to its own loaders, views and news provider.
 */
internal class LatestIssuesFragment : Fragment(), NewsFeedProvider.NewsFeedUpdateListener, HeadlinesView.Listener, IssueLoader.IssueLoaderListener,
    LatestIssuesView.Listener, IssueViewHolderProvider, TabConfigEquality, ScrollableFragment {
    /**
     * Non-null only between onCreateView and onDestroyView, and onViewCreated returns early if it
     * is null.
     */
    private var binding: MFragmentLatestIssuesBinding? = null
    private lateinit var broadcastManager: LocalBroadcastManager
    private lateinit var userProfile: UserProfile
    private lateinit var mainProducts: Array<String>
    private lateinit var latestIssuesLoader: LatestIssuesLoader
    private lateinit var secondaryIssuesLoader: MultiProductLoader
    /**
     * Stays null until the first load result; it is kept across view recreation and applied again
     * in onViewCreated.
     */
    private var mainIssues: List<CatalogEntry>? = null
    private var callbacks: IssueCallbacks? = null
    private var signInCallbacks: SignInCallbacks? = null
    private var groupId: String? = null
    /**
     * Tab index read from the arguments, or -1 if absent; it is passed to onIssueSelected and
     * returned by getPosition.
     */
    private var position = 0
    private var mainIssuesView: LatestIssuesView? = null
    private var secondaryIssuesView: LatestIssuesView? = null
    /**
     * Holds the list after the tag-or-date filter in onIssuesLoaded, not the raw loader result.
     */
    private var secondaryIssues: List<CatalogEntry>? = null
    private var secondaryProducts: Array<String>? = null
    private var publishDateAdditionalSecondaryProducts: Array<String>? = null
    private var publishDateTimezone: String? = null
    private var mainProductsCardView: View? = null
    private var secondaryProductsCardView: View? = null
    private var scrollView: NestedScrollView? = null
    private var lambdaRefreshController: LambdaRefreshController? = null
    /**
     * Registered with the broadcast manager only between onResume and onPause.
     */
    private val progressChangeReceiver = ProgressChangeHandler(this)
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    private val newsPaywall: NewsPaywall = NewsPaywallHolder.getPaywall()
    private var newsFeedProvider: NewsFeedProvider? = null
    private var headlinesView: HeadlinesView? = null
    private var newsCardView: View? = null
    private var newsAccess: NewsAccess? = null
    private var newsFeedConfiguration: NewsFeedClientConfiguration? = null
    private var newsFeedFrontImageLoaderFactory: NewsFeedFrontImageLoaderFactory? = null

    /**
     * False for a null feed, a null article list or an empty one, so only a feed with at least one
     * article can reveal the news card.
     */
    private fun responseContainsArticles(newsFeed: NewsFeed?): Boolean {
        return newsFeed?.articles?.isNotEmpty() ?: false
    }

    private fun secondaryProductsAvailable(): Boolean {
        // True if either array has an element: secondaryProducts null and the publish-date tags
        // ["x"] gives true. When both are null or empty, onViewCreated hides the secondary card.
        return !(secondaryProducts.isNullOrEmpty() && publishDateAdditionalSecondaryProducts.isNullOrEmpty())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both checks look at the hosting activity, not the context parameter, and fail when the
        // fragment is attached.
        if (activity !is IssueCallbacks) {
            throw IllegalStateException("$activity does not implement ${IssueCallbacks::class.java}")
        }
        if (activity !is SignInCallbacks) {
            throw IllegalStateException("$activity does not implement ${SignInCallbacks::class.java}")
        }
        callbacks = activity as IssueCallbacks
        signInCallbacks = activity as SignInCallbacks
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        val context = requireContext()
        // A UserProfile is required; its colors and the article screen both depend on it.
        userProfile = UserProfile.newInstance(context) ?: throw IllegalStateException("UserProfile returned null")
        // The main product ids are mandatory and `!!` throws if they are missing, so the fragment
        // has to be created through newInstance.
        mainProducts = arguments.getStringArray(ARG_MAIN_PRODUCT_IDS)!!
        secondaryProducts = arguments.getStringArray(ARG_SECONDARY_PRODUCT_IDS)
        publishDateAdditionalSecondaryProducts =
            arguments.getStringArray(ARG_PUBLISH_DATE_ADDITIONAL_SECONDARY_PRODUCT_TAGS)
        publishDateTimezone = arguments.getString(ARG_PUBLISH_DATE_TIMEZONE)
        newsFeedConfiguration = arguments.getParcelable(ARG_NEWS_FEED_CONFIGURATION)
        val newsFeedUrl = newsFeedConfiguration?.url
        // Full article access defaults to free when there is no configuration or the field is
        // null.
        val freeFullArticleAccess = newsFeedConfiguration?.freeFullArticleAccess ?: true
        // Without a URL, newsAccess, newsFeedProvider and the image loader factory stay null.
        // Every later news call is then skipped by safe calls and the news card stays hidden.
        if (newsFeedUrl != null) {
            val allAccessProductTags = arguments.getStringArray(ARG_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS)
            val multiEntitlementsProvider = MultiEntitlementsProviderHolder.getMultiEntitlementsProvider()
            val accessEntitlementsList = newsFeedConfiguration?.accessEntitlementsList
            newsAccess = NewsAccess(
                freeFullArticleAccess, allAccessProductTags, multiEntitlementsProvider, accessEntitlementsList
            )
            // If no factory is registered, the provider stays null and this fragment behaves as if
            // no feed existed.
            newsFeedProvider = NewsFeedProviderFactoryHolder.getFactory()?.getNewsFeedProvider(newsFeedUrl,  newsFeedConfiguration?.mergeConfig)
            newsFeedFrontImageLoaderFactory = NewsFeedProviderFactoryHolder.getFactory()?.imageLoaderFactory(newsFeedUrl)
            // Paired with removeListener in onDestroy, so feed updates follow the fragment's
            // lifetime rather than its view's.
            newsFeedProvider?.addListener(this@LatestIssuesFragment)
        }
        position = arguments.getInt(ARG_POSITION, -1)
        groupId = arguments.getString(ARG_GROUP_ID, null)
        latestIssuesLoader = LatestIssuesLoader(mainProducts, arguments.getString(ARG_ORGANIZATION_TAG))
        latestIssuesLoader.setListener(this)
        // One loader serves both tag sets in order: secondary ["a"] and publish-date tags
        // ["b","c"] give ["a","b","c"], and both null give an empty array.
        val secondaryProductTags = arrayOf(
            *(secondaryProducts ?: emptyArray()),
            *(publishDateAdditionalSecondaryProducts ?: emptyArray())
        )
        secondaryIssuesLoader =
            MultiProductLoader(secondaryProductTags, arguments.getString(ARG_ORGANIZATION_TAG))
        secondaryIssuesLoader.setListener(this)

        val activity: FragmentActivity = requireActivity()
        broadcastManager = LocalBroadcastManager.getInstance(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here; the fragment manager attaches the
        // returned root.
        binding = MFragmentLatestIssuesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Undoes the addListener from onCreate before the fragment is destroyed.
     */
    override fun onDestroy() {
        newsFeedProvider?.removeListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Only the binding is cleared; the other view fields keep their references until
        // onViewCreated assigns them again.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    /**
     * index is a position in the headlines list and is looked up in the provider's last successful
     * update. If the activity, access, configuration, provider or article list is missing, the
     * click is ignored.
     */
    override fun onHeadlineClicked(index: Int) {
        val activity = activity ?: return
        val newsAccess = newsAccess ?: return
        val newsFeedConfiguration = newsFeedConfiguration ?: return
        val newsFeedProvider = newsFeedProvider ?: return
        val articles = newsFeedProvider.lastSuccessfulUpdate?.articles ?: return
        // index must be within the article list, otherwise the lookup throws.
        val article = articles[index]
        NewsArticleActivity.startActivity(
            activity,
            newsAccess,
            userProfile,
            newsFeedConfiguration.articlesDisplayConfiguration,
            newsFeedConfiguration.adSlotIdentifier,
            localeContext,
            signInCallbacks,
            PageViewEventListener.PageViewEventNavigationSource.SECTION_FRONT,
            article,
            newsPaywall,
            groupId
        )
    }

    override fun onIssueClicked(issue: CatalogEntry, coverView: View) {
        callbacks?.onIssueSelected(issue, coverView, position)
    }

    override fun onIssuesLoaded(loader: IssueLoader, issues: List<CatalogEntry>) {
        // Loaders are told apart by identity; any loader other than the main one is treated as the
        // secondary loader.
        if (loader === latestIssuesLoader) {
            mainIssues = issues
            mainIssuesView?.setIssues(mainIssues)
        } else {
            val additionalSecondaryProducts = publishDateAdditionalSecondaryProducts
            val timezone = publishDateTimezone
            // Filtering happens only when both the publish-date tags and the timezone were
            // supplied, and it measures against the current time. Otherwise the loader result is
            // used unchanged.
            val filteredIssues: List<CatalogEntry>? = if (additionalSecondaryProducts != null && timezone != null) {
                CatalogEntryUtils.filterIssuesByTagOrDate(
                    issues, additionalSecondaryProducts, timezone, Date()
                )
            } else {
                issues
            }
            secondaryIssues = filteredIssues
            // The card is hidden for a null or empty filtered list and shown otherwise, so load
            // results override the initial visibility set in onViewCreated.
            secondaryProductsCardView?.visibility = if (filteredIssues.isNullOrEmpty()) View.GONE else View.VISIBLE
            // If results arrive before the view exists, this safe call does nothing and the cached
            // list is applied in onViewCreated.
            secondaryIssuesView?.setIssues(secondaryIssues)
        }
    }

    /**
     * The URL argument is ignored. A null or empty feed leaves the card as it was, so headlines
     * already shown stay on screen.
     */
    override fun onNewsFeedUpdated(newsFeedUrl: String, newsFeed: NewsFeed?) {
        if (newsCardView != null && responseContainsArticles(newsFeed)) {
            newsCardView?.visibility = View.VISIBLE
            newsFeed?.articles?.let { headlinesView?.setArticles(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the registration in onResume, so progress broadcasts are handled only while the
        // fragment is resumed.
        broadcastManager.unregisterReceiver(progressChangeReceiver)
        latestIssuesLoader.pause()
        secondaryIssuesLoader.pause()
    }

    override fun onResume() {
        super.onResume()
        broadcastManager.registerReceiver(
            progressChangeReceiver, ProgressChangeHandler.getProgressFilter()
        )
        // The loaders are resumed before they are refreshed. On first display, both loaders are
        // refreshed here as well as in onViewCreated.
        latestIssuesLoader.resume()
        secondaryIssuesLoader.resume()
        latestIssuesLoader.refresh()
        secondaryIssuesLoader.refresh()
        newsAccess?.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return

        scrollView = binding.mLatestIssuesScrollView
        binding.mIssuesRefreshContainer.scrollView = scrollView
        val container: SwipeRefreshLayout = binding.mIssuesRefreshContainer
        // The pull-to-refresh action runs only with an internet connection. In both branches the
        // spinner is cleared: offline at once, online right after the refreshes are started rather
        // than when they finish.
        lambdaRefreshController = LambdaRefreshController(
            container
        ) {
            runIfInternet(context, onNoInternet = { container.isRefreshing = false }) {
                latestIssuesLoader.refresh()
                secondaryIssuesLoader.refresh()
                newsFeedProvider?.update()
                container.isRefreshing = false
            }
        }

        val colorsConfiguration: ColorConfiguration = userProfile.uiConfiguration.colorsConfiguration

        mainProductsCardView = binding.mainIssuesCardView
        secondaryProductsCardView = binding.secondaryIssuesCardView
        // Secondary visibility is settled early when there are no secondary tags; onIssuesLoaded
        // may change it later.
        if (!secondaryProductsAvailable()) {
            secondaryProductsCardView?.visibility = View.GONE
        }
        // Backgrounds and title colors come from the profile's UI configuration, so each card
        // follows the app's color scheme.
        mainProductsCardView?.background = colorsConfiguration.mainLatestIssuesBackground
        secondaryProductsCardView?.background = colorsConfiguration.secondaryLatestIssuesBackground

        binding.secondaryIssuesTitle.text = localeContext.getString(R.string.ui_latest_issues_supplements_title)
        binding.secondaryIssuesTitle.setTextColor(colorsConfiguration.secondaryLatestIssuesTitleColor)
        binding.newsTitle.text = localeContext.getString(R.string.ui_latest_issues_news_title)
        binding.newsTitle.setTextColor(colorsConfiguration.latestIssuesNewsTitleColor)

        mainIssuesView = binding.mainIssuesView
        // Main issues are centered, while secondary issues are aligned to the start edge.
        mainIssuesView?.setGravity(Gravity.CENTER_HORIZONTAL)
        mainIssuesView?.setIssues(mainIssues)
        mainIssuesView?.setListener(this)
        mainIssuesView?.setIssuesTitleColor(colorsConfiguration.mainLatestIssuesIssueTitleColor)

        secondaryIssuesView = binding.secondaryIssuesView
        secondaryIssuesView?.setGravity(Gravity.START)
        secondaryIssuesView?.setIssues(secondaryIssues)
        secondaryIssuesView?.setListener(this)
        secondaryIssuesView?.setIssuesTitleColor(colorsConfiguration.secondaryLatestIssuesIssueTitleColor)

        // Both issue views receive lower priority values when a news feed is configured (0 and 1)
        // than when it is not (2 and 3).
        if (newsFeedConfiguration?.url != null) {
            mainIssuesView?.setLayoutPriority(0)
            secondaryIssuesView?.setLayoutPriority(1)
        } else {
            mainIssuesView?.setLayoutPriority(2)
            secondaryIssuesView?.setLayoutPriority(3)
        }

        newsCardView = binding.newsCardView
        // The news card starts hidden and only onNewsFeedUpdated reveals it, once a feed with
        // articles arrives.
        newsCardView?.visibility = View.GONE
        headlinesView = binding.headlinesView
        headlinesView?.setListener(this)
        // An image loader factory is set only when onCreate created one for the feed URL.
        newsFeedFrontImageLoaderFactory?.let {  headlinesView?.setImageLoaderFactory(it) }

        latestIssuesLoader.refresh()
        secondaryIssuesLoader.refresh()

        // A tab that is visible when its view is created updates the feed at once; a hidden tab
        // only preloads it, and setUserVisibleHint updates it when it becomes visible.
        if (userVisibleHint) {
            newsFeedProvider?.update()
        } else {
            newsFeedProvider?.preload()
        }
    }

    override fun getIssueViewHolder(issueId: UUID): IssueViewHolder? {
        // The main view is searched first, then the secondary one; the result is null if neither
        // holds the issue.
        return mainIssuesView?.getIssueViewHolder(issueId) ?: secondaryIssuesView?.getIssueViewHolder(issueId)
    }

    override fun resetScroll() {
        scrollView?.let {
            // Scrolling by the negative of the current offsets returns to the origin: scrollY 450
            // and scrollX 0 give smoothScrollBy(0, -450).
            val x = 0 - it.scrollX
            val y = 0 - it.scrollY
            it.smoothScrollBy(x, y)
        }
    }

    override fun getPosition(): Int {
        return position
    }

    override fun matches(tabConfiguration: TabConfiguration): Boolean {
        // A tab configuration matches when its main product tags equal this fragment's main products.
        val tags = tabConfiguration.mainProductTags ?: return false
        // The lists are compared in order, so ["a","b"] does not match ["b","a"]. The comparison
        // uses the arguments bundle rather than the mainProducts field, and null arguments give
        // false.
        return tags.toList() == arguments?.getStringArray(ARG_MAIN_PRODUCT_IDS)?.toList()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible asks for a fresh feed; becoming hidden does nothing.
        if (isVisibleToUser) {
            newsFeedProvider?.update()
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them;
         * both have to use the same key.
         */
        private const val ARG_MAIN_PRODUCT_IDS = "main_product_ids"
        private const val ARG_SECONDARY_PRODUCT_IDS = "secondary_product_ids"
        private const val ARG_PUBLISH_DATE_ADDITIONAL_SECONDARY_PRODUCT_TAGS = "publish_date_additional_secondary_product_tags"
        private const val ARG_ORGANIZATION_TAG = "organization_tag"
        private const val ARG_PUBLISH_DATE_TIMEZONE = "publish_date_timezone"
        private const val ARG_NEWS_FEED_CONFIGURATION = "news_feed_configuration"
        private const val ARG_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS = "all_access_entitlement_product_tags"
        private const val ARG_POSITION = "position"
        private const val ARG_GROUP_ID = "group_id"

        /**
         * Builds the only argument bundle onCreate accepts. The nullable parameters become absent
         * values, which disable secondary filtering, news or all-access tags.
         */
        @JvmStatic
        fun newInstance(
            mainProducts: Array<String>,
            secondaryProductTags: Array<String>?,
            organizationTag: String?,
            publishDateAdditionalSecondaryProductTags: Array<String>?,
            publishDateTimezone: String?,
            newsFeedConfiguration: NewsFeedClientConfiguration?,
            position: Int,
            allAccessProductTags: Array<String>?,
            groupId: String
        ): LatestIssuesFragment {
            val fragment = LatestIssuesFragment()
            val arguments = Bundle()
            arguments.putStringArray(ARG_MAIN_PRODUCT_IDS, mainProducts)
            arguments.putStringArray(ARG_SECONDARY_PRODUCT_IDS, secondaryProductTags)
            arguments.putStringArray(ARG_PUBLISH_DATE_ADDITIONAL_SECONDARY_PRODUCT_TAGS, publishDateAdditionalSecondaryProductTags)
            arguments.putString(ARG_ORGANIZATION_TAG, organizationTag)
            arguments.putString(ARG_PUBLISH_DATE_TIMEZONE, publishDateTimezone)
            arguments.putInt(ARG_POSITION, position)
            // A null configuration means no feed URL, so the news card never appears.
            arguments.putParcelable(ARG_NEWS_FEED_CONFIGURATION, newsFeedConfiguration)
            arguments.putStringArray(ARG_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS, allAccessProductTags)
            // groupId is never null here but is read back with a null default, and it is passed to
            // the article screen when a headline is opened.
            arguments.putString(ARG_GROUP_ID, groupId)
            fragment.arguments = arguments
            return fragment
        }
    }
}

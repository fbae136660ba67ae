/*
 * Shows one news feed as a scrolling list page inside a paged front section, with banner ads and
 * impression beacons. newInstance packs the setup into fragment arguments, onCreate reads them
 * back, gets a NewsFeedProvider from the factory holder and builds NewsAccess, and onViewCreated
 * builds the News3000ListController that receives feeds from the provider listener and view models
 * from ViewModelUpdater. Page selections from FrontSectionChangeNotifier set isActiveForTheUser,
 * which switches banner ads and, through isActivePublisher, gates impression beacon posting. Rx
 * subscriptions live in disposeBag, which is cleared in both onDestroyView and onDestroy, while
 * listeners are removed only in onDestroy.
 */
package fi.selbenix.maggio.library.news

import android.content.ComponentCallbacks2
import android.content.Context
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
import fi.selbenix.common.Log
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
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.net.URL

/**
 * Registers itself with the context as ComponentCallbacks2 in onAttach and unregisters in
 * onDetach, so those two calls must stay paired.
 */
class News3000Fragment : Fragment(),
    ViewModelUpdater.Listener,
    TabConfigEquality,
    ScrollableFragment,
    FrontSectionChangeNotifier.FrontSectionChangeNotifierListener,
    NewsFeedProvider.NewsFeedUpdateListener,
    ComponentCallbacks2 {

    /**
     * Set in onCreate; reading it or newsAccess before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedConfiguration: NewsFeedClientConfiguration
    private lateinit var newsAccess: NewsAccess

    private lateinit var userProfile: UserProfile
    /**
     * Stays null until onActivityCreated, and stays null for good when there is no feed provider.
     */
    private var viewModelUpdater: ViewModelUpdater? = null

    private var bannerAdViewProvider: FrontSectionBannerAdViewProvider? = null

    private val disposeBag: CompositeDisposable = CompositeDisposable()

    private var groupId: String? = null

    private val newsFeedProviderFactoryHolder = NewsFeedProviderFactoryHolder
    /**
     * Null when the factory holder has no factory; every use goes through a safe call, so feed
     * loading then silently does nothing.
     */
    private var newsFeedProvider: NewsFeedProvider? = null

    /**
     * Created in onViewCreated; callbacks arriving before that are dropped by the safe calls.
     */
    internal var newsListController: News3000ListController? = null

    /**
     * Changed only in onPageSelected and true only while this fragment's position is the selected
     * page.
     */
    private var isActiveForTheUser = false

    /**
     * Overwritten from arguments in onCreate, where a missing key gives -1, which matches no
     * selected page index of zero or above.
     */
    private var position = 0
    override fun getPosition() = position

    /**
     * Has no value until the first onPageSelected, so the combineLatest in setUpImpressionBeacons
     * emits nothing before a page selection reaches this fragment.
     */
    private val isActivePublisher: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    companion object {
        private const val ARGUMENT_KEY_NEWS_FEED_CONFIGURATION = "news_list_configuration"
        private const val ARGUMENT_KEY_POSITION = "position"
        private const val ARGUMENT_KEY_GROUP_ID = "group_id"

        private const val ARGUMENT_GLOBAL_AD_SLOT_IDENTIFIER = "global_ad_slot_identifier"
        private const val ARGUMENT_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS = "all_access_entitlement_product_tags"

        // Arguments survive fragment recreation, unlike constructor parameters; onCreate later
        // casts the configuration back and fails with !! if it is absent.
        @JvmStatic
        fun newInstance(
            position: Int,
            configuration: NewsFeedClientConfiguration,
            globalAdSlotIdentifier: String?,
            allAccessEntitlementProductTags: Array<String>?,
            groupId: String
        ): News3000Fragment {
            val bundle = Bundle()
            bundle.putInt(ARGUMENT_KEY_POSITION, position)
            bundle.putParcelable(ARGUMENT_KEY_NEWS_FEED_CONFIGURATION, configuration)
            bundle.putString(ARGUMENT_GLOBAL_AD_SLOT_IDENTIFIER, globalAdSlotIdentifier)
            bundle.putStringArray(
                ARGUMENT_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS,
                allAccessEntitlementProductTags
            )
            bundle.putString(ARGUMENT_KEY_GROUP_ID, groupId)

            val fragment = News3000Fragment()

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        context.registerComponentCallbacks(this)

        // Fails fast when the host activity does not implement SignInCallbacks.
        if (activity !is SignInCallbacks) {
            throw IllegalStateException("$activity does not implement ${SignInCallbacks::class.java}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = requireArguments()

        // Both a missing argument and an argument of another Parcelable type end in a
        // NullPointerException from !!.
        feedConfiguration = (arguments.getParcelable<Parcelable>(ARGUMENT_KEY_NEWS_FEED_CONFIGURATION) as? NewsFeedClientConfiguration)!!
        newsFeedProvider = newsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(feedConfiguration)
        position = arguments.getInt(ARGUMENT_KEY_POSITION, -1)
        groupId = arguments.getString(ARGUMENT_KEY_GROUP_ID)

        val context = requireContext()
        // The fragment cannot work without a profile, so a null result ends creation with an
        // exception.
        userProfile = UserProfile.newInstance(context) ?: throw IllegalStateException("could not get userprofile")
        newsFeedProvider?.addListener(this)

        val unlockAllArticles = feedConfiguration.freeFullArticleAccess
        val allAccessEntitlementProductTags = arguments.getStringArray(
            ARGUMENT_ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS
        )
        val entitlementsProvider = MultiEntitlementsProviderHolder.multiEntitlementsProvider
        val entitlements = feedConfiguration.accessEntitlementsList
        // Built once here but refreshed on every onResume, so access follows the current
        // entitlement state each time the page resumes.
        newsAccess = NewsAccess(unlockAllArticles, allAccessEntitlementProductTags, entitlementsProvider, entitlements)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without a provider no updater is made, so onViewModelUpdate is never called.
        val feedProvider = newsFeedProvider ?: return
        // The visibility hint at this moment is passed as the updater's starting visibility.
        viewModelUpdater = ViewModelUpdater(feedProvider, this, userVisibleHint)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.m_fragment_n3k_list, container, false)

        if (userVisibleHint) {
            didBecomeVisibleToUser()
        }

        val context = requireContext()

        // Runs later, when an ad is requested, sizing the ad to the parent of the inflated view.
        // It returns null while the view has no parent, when the parent is not a View, or when the
        // width converts to 0 (for example before layout), so no ad is made yet.
        val adViewProvider: (String, String) -> AdViewContainer? = { adProviderName, adId ->
            view.parent?.let { parent ->
                val parentView = parent as? View
                parentView?.let {
                    val width = Helpers.convertPixelsToDp(context, parentView.width).toInt()
                    val height = Helpers.convertPixelsToDp(context, parentView.height).toInt()
                    if (width != 0) {
                        AdViewProviderRegistryHolder.adViewProviderRegistry.createAdView(adProviderName, adId, width, height)
                    } else {
                        null
                    }
                }
            }
        }
        // Covers a page that was selected before its view existed; otherwise onPageSelected turns
        // ads on later.
        bannerAdViewProvider = FrontSectionBannerAdViewProvider(context, adViewProvider = adViewProvider, bannerAdViews = FrontSectionBannerAdStorage()).also { provider ->
            if (isActiveForTheUser) {
                provider.adsAreVisible = true
            }
        }

        // Replays the current selection so a page already on screen becomes active without waiting
        // for the next page change.
        FrontSectionChangeNotifierHolder.frontSectionChangeNotifier.run {
            addListener(this@News3000Fragment)
            if (currentPage == position) {
                onPageSelected(position)
            }
        }

        return view
    }

    override fun onDestroy() {
        viewModelUpdater?.onDestroy()
        newsFeedProvider?.removeListener(this)
        FrontSectionChangeNotifierHolder.frontSectionChangeNotifier.removeListener(this)
        bannerAdViewProvider?.invalidate()

        // Logs a warning when the controller was never created, for example if the view was never
        // built.
        newsListController?.viewDidDisappear() ?: Log.warn("missed n3k viewDidDisappear event")

        // clear() rather than dispose() keeps the bag usable, so subscriptions added by a later
        // onViewCreated still work.
        disposeBag.clear()

        super.onDestroy()
    }

    override fun onDestroyView() {
        newsListController?.onDestroyView()
        // The view can be recreated while the fragment lives, so the subscriptions tied to this
        // view's controller end here.
        disposeBag.clear()

        super.onDestroyView()
    }

    override fun onDetach() {
        // Context is still available before super.onDetach, so the unregister matches the
        // registration done in onAttach.
        val context = requireContext()

        context.unregisterComponentCallbacks(this)

        super.onDetach()
    }

    override fun onNewsFeedUpdated(feedUrl: String, newsFeed: NewsFeed?) {
        // A null feed is ignored and the list keeps showing its previous content.
        newsFeed ?: return
        newsListController?.onFeedUpdated(newsFeed)
    }

    /**
     * Only transitions change state: with position 2, selecting 2 while inactive turns ads on, and
     * then selecting 3 turns them off. The current flag is emitted on every call, even when
     * unchanged.
     */
    override fun onPageSelected(newPageIndex: Int) {
        if (isActiveForTheUser && position != newPageIndex) {
            isActiveForTheUser = false
            bannerAdViewProvider?.adsAreVisible = false
        } else if (!isActiveForTheUser && position == newPageIndex) {
            isActiveForTheUser = true
            bannerAdViewProvider?.adsAreVisible = true
        }
        isActivePublisher.onNext(isActiveForTheUser)
    }

    override fun onPause() {
        super.onPause()

        newsListController?.onPause()
    }

    override fun onResume() {
        super.onResume()

        newsAccess.refresh()
        newsListController?.onResume()
    }

    override fun onTrimMemory(level: Int) {
        // Do nothing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()

        // groupId "front" at position 2 gives "front-2"; a null groupId gives "group-2".
        val listId = "${groupId ?: "group"}-$position"

        val newsFeedProvider = newsFeedProvider
        val newsFeedUrl = newsFeedProvider?.feedUrl

        // When offline, the pull-to-refresh spinner is stopped instead of starting an update.
        val retryAction: () -> Unit = {
            runIfInternet(
                context,
                onInternet = { startFeedUpdate() },
                onNoInternet = { newsListController?.cancelRefreshing() }
            )
        }

        val controller = News3000ListController(
            activity = activity,
            newsAccess = newsAccess,
            userProfile = userProfile,
            feedConfiguration = feedConfiguration,
            groupId = groupId,
            id = listId,
            view = view,
            feedUrl = newsFeedUrl,
            requestFeedRefresh = retryAction,
            bannerAdViewProvider = bannerAdViewProvider
        )

        newsListController = controller

        // A feed the provider already holds is shown now, not only after the next update.
        newsFeedProvider?.lastSuccessfulUpdate?.let {
            controller.onFeedUpdated(it)
        }

        // post defers viewDidAppear to a later message on the UI thread, after the view has been
        // attached.
        view.post { newsListController?.viewDidAppear() ?: Log.warn("missed n3k viewDidAppear event") }

        // Needs the controller's visible-articles stream, so it must come after the controller is
        // built.
        setUpImpressionBeacons(controller)

        controller.externalUrlOpenObservable.subscribeBy { url: URL ->
            context?.let {
                CommonIntentLauncher.openUrlInExternalBrowser(url.toString(), it)
            }
        }.disposeIn(disposeBag)
    }

    private fun setUpImpressionBeacons(controller: News3000ListController) {
        data class VisibleArticles(val visible: Collection<NewsArticle>, val new: Collection<NewsArticle>)
        data class CombinedValues(val isActive: Boolean, val articles: Collection<NewsArticle>)

        val value = VisibleArticles(emptyList(), emptyList())
        // With no poster the whole beacon pipeline is skipped.
        val impressionBeaconPoster = newsFeedProviderFactoryHolder.factory?.impressionBeaconPoster ?: return
        // Updates are dropped while the page is inactive, so scan keeps the last set of articles
        // seen while active. Visible [A,B] followed by [B,C] posts beacons only for C. Coming back
        // to the page with the same articles posts nothing again, and articles with a null id
        // never count as new.
        Observable.combineLatest(isActivePublisher, controller.visibleNewsArticlesObservable) { isActive, articles -> CombinedValues(isActive, articles) }
            .filter { it.isActive }
            .map { it.articles }
            .scan(value) { previousVisibleArticles, visibleArticles ->
                val previousVisibleIds = previousVisibleArticles.visible.mapNotNull { it.id }.toSet()
                VisibleArticles(
                    visible = visibleArticles,
                    new = visibleArticles.filter { article -> article.id?.let { it !in previousVisibleIds } ?: false }
                )
            }
            .map { it.new }
            .subscribeBy { articles ->
                articles.forEach {
                    it.impressionBeacons?.let { beacons ->
                        impressionBeaconPoster.postToBeacons(beacons)
                    }
                }
            }
            .disposeIn(disposeBag)
    }

    internal fun startFeedUpdate() {
        // Results arrive asynchronously through onNewsFeedUpdated, not as a return value.
        newsFeedProvider?.update()
    }

    override fun matches(tabConfiguration: TabConfiguration): Boolean {
        // False when the tab has no news feed config or no URL; otherwise the tab matches when the
        // URLs are equal.
        tabConfiguration.newsFeedConfig?.url?.let {
            return (it == feedConfiguration.url)
        }
        return false
    }

    override fun onViewModelUpdate(viewModel: ViewModel) {
        // Dropped when the view, and so the controller, does not exist yet.
        newsListController?.setViewModel(viewModel)
    }

    override fun resetScroll() {
        newsListController?.scrollToTop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Only a change to visible triggers the hook; becoming hidden is not forwarded.
        if (isVisibleToUser) {
            didBecomeVisibleToUser()
        }
    }

    private fun didBecomeVisibleToUser() {
        // Currently does nothing.
    }
}

/*
 * Shows a grid of catalog issues for one or more product tags, headed by a latest-issue view and,
 * when a news feed URL is configured, a headlines strip. onCreate reads the arguments written by
 * newInstance and builds the header views, the adapter, the MultiProductLoader and an optional
 * NewsFeedProvider. onViewCreated wires the RecyclerView and starts the first loads. Loaded issues
 * are kept in `issues` and reach the adapter only through displayIssues, which waits for the first
 * news feed callback when waitForNews is set. Clicks and sign-in requests go to the host activity,
 * which must implement IssueCallbacks and SignInCallbacks.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ctinsider.newsapp.R
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.loader.IssueLoader
import fi.selbenix.maggio.library.loader.MultiProductLoader
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.NewsAccess
import fi.selbenix.maggio.library.news.NewsArticleActivity
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.standalone.databinding.MFragmentIssuesRecyclerGridBinding
import fi.selbenix.maggio.library.ui.view.DynamicColumnsGridLayoutManager
import fi.selbenix.maggio.library.ui.view.HeadlinesView
import fi.selbenix.maggio.library.ui.view.IssueViewHolderProvider
import fi.selbenix.maggio.library.ui.view.LatestIssueView
import fi.selbenix.maggio.library.ui.view.LatestIssueViewContainer
import fi.selbenix.maggio.library.ui.view.LatestIssueViewInteractor
import fi.selbenix.maggio.library.ui.view.SingleProductGridMarginDecoration
import fi.selbenix.maggio.library.util.ProgressChangeHandler
import fi.selbenix.maggio.library.util.scrollRecyclerViewToTop
import java.util.Arrays
import java.util.UUID
import kotlin.math.min

class ProductsFragment : Fragment(), IssueLoader.IssueLoaderListener, IssueViewHolderProvider, LatestIssueViewInteractor.LatestIssueViewInteractionListener, TabConfigEquality, IssueViewDisplayer, NewsFeedProvider.NewsFeedUpdateListener, HeadlinesView.Listener, ScrollableFragment {
    companion object {
        /**
         * Caps how many issues count toward the column width average in
         * calculateMaximumColumnWidth.
         */
        private const val MAX_NUM_ISSUES = 24

        private const val KEY_PRODUCT_TAG = "productTag"
        private const val KEY_ORGANIZATION_TAG = "organizationTag"
        private const val KEY_POSITION = "position"

        private const val KEY_NEWS_FEED_CONFIGURATION = "news_feed_configuration"

        // Average cover thumbnail width over the first MAX_NUM_ISSUES issues
        @JvmStatic
        fun calculateMaximumColumnWidth(context: Context, issues: List<CatalogEntry>): Int {
            // The loop counter i stops the sum after MAX_NUM_ISSUES entries, so later issues never
            // affect the width.
            var totalWidth = 0
            var i = 0
            for (issue in issues) {
                if (i >= MAX_NUM_ISSUES) {
                    break
                }
                // An entry without a cover size is measured as 0x0, but it still goes through
                // maximumSizeForCoverThumbnail and still counts in the divisor.
                val imageSize = issue.coverImageSize ?: IntSize(0, 0)
                totalWidth += ImageLoading.maximumSizeForCoverThumbnail(context, imageSize).width
                i++
            }

            // The divisor is min(24, issues.size); for example, 30 issues whose first 24 widths
            // sum to 4800 give 200. An empty list gives 0f / 0 = NaN, which toInt() turns into 0.
            return (totalWidth.toFloat() / min(MAX_NUM_ISSUES, issues.size)).toInt()
        }

        @JvmStatic
        fun newInstance(productTags: Array<String?>, organizationTag: String?, position: Int, newsFeedConfiguration: NewsFeedClientConfiguration?, groupId: String): ProductsFragment {
            // Every value is stored under a key that onCreate reads back, so the fragment can be
            // rebuilt from its arguments alone.
            val bundle = Bundle()
            bundle.putStringArray(KEY_PRODUCT_TAG, productTags)
            bundle.putString(KEY_ORGANIZATION_TAG, organizationTag)
            bundle.putInt(KEY_POSITION, position)
            bundle.putParcelable(KEY_NEWS_FEED_CONFIGURATION, newsFeedConfiguration)
            // The group id uses a literal key, and onCreate reads it with the same literal.
            bundle.putString("group_id", groupId)

            return ProductsFragment().apply { arguments = bundle }
        }
    }

    /**
     * Taken when the fragment is constructed and used for every displayed string, including the
     * separator titles.
     */
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    private lateinit var issuesLoader: MultiProductLoader
    private lateinit var productTags: Array<String?>
    private var organizationTag: String? = null
    private var pageIndex: Int = 0
    private var issueCallbacks: IssueCallbacks? = null
    private var signInCallbacks: SignInCallbacks? = null
    private var broadcastManager: LocalBroadcastManager? = null
    private var lambdaRefreshController: LambdaRefreshController? = null
    private var recyclerGridView: RecyclerView? = null
    private var layoutManager: DynamicColumnsGridLayoutManager? = null
    private var emptyText: TextView? = null
    /**
     * The last list from the loader, or null until onIssuesLoaded first runs; displayIssues and
     * scrollToDisplayIssue read it.
     */
    private var issues: List<CatalogEntry>? = null
    private var groupId: String? = null
    /**
     * Its simpleListener is set in onCreate, and it only receives broadcasts between onResume and
     * onPause.
     */
    private val progressChangeReceiver = ProgressChangeHandler(this)
    private lateinit var issuesAdapter: IssuesAdapter

    // News
    private var headlinesView: HeadlinesView? = null
    private var newsFeedProvider: NewsFeedProvider? = null
    private lateinit var latestIssueView: LatestIssueView
    private var latestIssueViewInteractor: LatestIssueViewInteractor? = null
    private lateinit var latestIssueViewContainer: LatestIssueViewContainer
    /**
     * True only when a news provider was created; it holds back displayIssues until the first
     * onNewsFeedUpdated call.
     */
    private var waitForNews = false
    private var newsFeedConfiguration: NewsFeedClientConfiguration? = null
    private lateinit var userProfile: UserProfile
    private val newsPaywall: NewsPaywall = NewsPaywallHolder.paywall
    private var newsAccess: NewsAccess? = null

    // View Binding
    private var binding: MFragmentIssuesRecyclerGridBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The require* calls throw IllegalStateException if the fragment has no arguments or is
        // not attached.
        val args = requireArguments()
        val context = requireContext()
        val activity = requireActivity()

        userProfile = checkNotNull(UserProfile.newInstance(context)) { "UserProfile returned null" }
        // Throws if the bundle lacks the product tag array, so the fragment must be created
        // through newInstance.
        productTags = args.getStringArray(KEY_PRODUCT_TAG)!!
        organizationTag = args.getString(KEY_ORGANIZATION_TAG)
        // Becomes -1 when no position was stored; the value is passed on in every issue selection
        // callback.
        pageIndex = args.getInt(KEY_POSITION, -1)
        groupId = args.getString("group_id", null)
        newsFeedConfiguration = args.getParcelable(KEY_NEWS_FEED_CONFIGURATION)

        val interactionListener = LatestIssueViewInteractor(context)
        latestIssueViewInteractor = interactionListener
        // The listener is set before the interactor is handed to LatestIssueView.
        interactionListener.interactionListener = this
        latestIssueView = LatestIssueView(context, interactionListener)
        // Inflated with no parent because LatestIssueViewContainer takes the separator as a
        // detached view.
        val separatorTextView = View.inflate(context, R.layout.m_recycler_grid_group_separator, null)
        val separatorTextViewText = separatorTextView.findViewById<TextView>(R.id.m_group_separator_text)
        separatorTextViewText.text = localeContext.getString(R.string.ui_previous_issues_title)

        // News feed data
        val url = newsFeedConfiguration?.url
        // Full articles count as free unless the configuration exists and says otherwise.
        val freeFullArticleAccess = newsFeedConfiguration?.freeFullArticleAccess ?: true

        var headlinesSeparatorTextView: View? = null

        // Without a feed URL, headlinesView, its separator, newsAccess and newsFeedProvider all
        // stay null, and issues are shown as soon as they load.
        if (url != null) {
            headlinesView = HeadlinesView(context)
            headlinesView!!.setListener(this)

            headlinesSeparatorTextView = View.inflate(context, R.layout.m_recycler_grid_group_separator, null)
            val headlinesTextView = headlinesSeparatorTextView.findViewById<TextView>(R.id.m_group_separator_text)
            headlinesTextView.text = localeContext.getString(R.string.ui_latest_issues_news_title)

            // requireNoNulls throws IllegalArgumentException if any product tag is null.
            newsAccess = NewsAccess(freeFullArticleAccess, productTags.requireNoNulls(), MultiEntitlementsProviderHolder.multiEntitlementsProvider, newsFeedConfiguration?.accessEntitlementsList)
            // When no factory is registered, no provider is created, so waitForNews stays false
            // and headlines never fill.
            NewsFeedProviderFactoryHolder.factory?.let { factory ->
                newsFeedProvider = factory.getNewsFeedProvider(url, newsFeedConfiguration?.mergeConfig)
            }
            NewsFeedProviderFactoryHolder.factory?.imageLoaderFactory(url)?.let { imageLoaderFactory ->
                headlinesView?.setImageLoaderFactory(imageLoaderFactory)
            }
            newsFeedProvider?.addListener(this)
            waitForNews = newsFeedProvider != null
        }

        // The container receives null headline views when there is no feed URL.
        latestIssueViewContainer = LatestIssueViewContainer(context, latestIssueView, separatorTextView, headlinesView, headlinesSeparatorTextView)

        progressChangeReceiver.simpleListener = interactionListener

        // The container becomes the adapter's header, and grid item clicks come back through
        // onIssueClicked.
        issuesAdapter = IssuesAdapter(context, latestIssueViewContainer, false, ::onIssueClicked)

        issuesLoader = MultiProductLoader(productTags, organizationTag).apply { setListener(this@ProductsFragment) }
        broadcastManager = LocalBroadcastManager.getInstance(activity)
        // super.onCreate runs only after all fields are set.
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = getActivity()
        // Both host interfaces are checked on attach, so a wrong host activity fails right away
        // with IllegalStateException.
        if (activity !is IssueCallbacks) {
            throw IllegalStateException("$activity does not implement ${IssueCallbacks::class.java}")
        }

        issueCallbacks = activity
        if (activity !is SignInCallbacks) {
            throw IllegalStateException("$activity does not implement ${SignInCallbacks::class.java}")
        }

        signInCallbacks = activity
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the callbacks turns issueSelectedCallback and onSignIn into no-ops while the
        // fragment is detached.
        issueCallbacks = null
        signInCallbacks = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is kept so that onViewCreated and the refresh lambda can reach its views.
        binding = MFragmentIssuesRecyclerGridBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both early returns skip all grid setup and the first load.
        val context = context ?: return
        val binding = binding ?: return

        val recyclerView: RecyclerView = binding.mRecyclerGrid
        val refreshContainer: SwipeRefreshLayout = binding.mIssuesRefreshContainer
        // The lambda runs on a swipe-to-refresh gesture and captures the local binding.
        lambdaRefreshController = LambdaRefreshController(refreshContainer) {
            // With connectivity the issues and the news feed are reloaded. The spinner is cleared
            // either way.
            runIfInternet(this@ProductsFragment.context, onNoInternet = { binding.mIssuesRefreshContainer.isRefreshing = false }) {
                issuesLoader.refresh()
                newsFeedProvider?.update()
                // The spinner is cleared as soon as the reloads are requested, not when they
                // finish.
                binding.mIssuesRefreshContainer.isRefreshing = false
            }
        }

        recyclerView.addItemDecoration(SingleProductGridMarginDecoration(context))
        recyclerView.setAdapter(issuesAdapter)

        recyclerGridView = recyclerView

        emptyText = binding.mEmpty
        emptyText?.text = localeContext.getString(R.string.ui_issues_empty_text)

        layoutManager = DynamicColumnsGridLayoutManager(context).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The header row spans all columns of the current span count, and each issue takes
                // one cell. The fallback of 1 applies before layoutManager is assigned.
                override fun getSpanSize(position: Int): Int {
                    if (issuesAdapter.isLatestIssueView(position)) {
                        return layoutManager?.spanCount ?: 1
                    }
                    return 1
                }
            }
        }
        recyclerGridView?.setLayoutManager(layoutManager)

        // Issues always load here. The news feed is fetched in full only if the page is visible;
        // otherwise it is preloaded, and setUserVisibleHint triggers the full update later.
        issuesLoader.refresh()
        if (userVisibleHint) {
            newsFeedProvider?.update()
        } else {
            newsFeedProvider?.preload()
        }
    }

    override fun onResume() {
        super.onResume()
        // This registration is paired with the unregister call in onPause, so download progress is
        // tracked only while the fragment is resumed.
        broadcastManager?.registerReceiver(progressChangeReceiver, ProgressChangeHandler.getProgressFilter())
        issuesLoader.resume()
        // The loader is resumed first, then refreshed, so that entries changed while paused are
        // picked up.
        issuesLoader.refresh()
        newsAccess?.refresh()
    }

    override fun onPause() {
        super.onPause()
        broadcastManager?.unregisterReceiver(progressChangeReceiver)
        issuesLoader.pause()
    }

    override fun getIssueViewHolder(issueId: UUID): IssueViewHolder? {
        // Only views currently attached to the RecyclerView are searched, so an issue scrolled off
        // screen yields null, as does a missing grid.
        val childCount = recyclerGridView?.childCount
        return childCount?.let {
            val holders: MutableList<IssueViewHolder> = ArrayList()
            for (i in 0 until it) {
                val view = recyclerGridView!!.getChildAt(i)
                val viewHolder = recyclerGridView!!.getChildViewHolder(view) as IssueViewHolder
                holders.add(viewHolder)
            }

            return holders.firstOrNull { holder -> holder.issueId == issueId }
        }
    }

    override fun onIssuesLoaded(loader: IssueLoader, issues: List<CatalogEntry>) {
        this.issues = issues
        // When news is pending, the list is only stored, and onNewsFeedUpdated displays it later.
        if (!waitForNews) {
            displayIssues()
        }
    }

    override fun getPosition(): Int = pageIndex
    override fun matches(tabConfiguration: TabConfiguration): Boolean {
        // Arrays.equals compares the tags element by element and in order, so the same tags in a
        // different order do not match.
        return Arrays.equals(tabConfiguration.productTags, productTags)
    }

    /**
     * This callback, onCoverClick and onReadOrDownloadIssue all pass the latest issue view's cover
     * image to the host as the shared view.
     */
    override fun onShowDetail(catalogEntry: CatalogEntry?) {
        val imageView = latestIssueView.findViewById<ImageView>(R.id.m_image)
        issueSelectedCallback(catalogEntry, imageView)
    }

    override fun onCoverClick(catalogEntry: CatalogEntry?) {
        val imageView = latestIssueView.findViewById<ImageView>(R.id.m_image)
        issueSelectedCallback(catalogEntry, imageView)
    }

    override fun onReadOrDownloadIssue(catalogEntry: CatalogEntry?) {
        val imageView = latestIssueView.findViewById<ImageView>(R.id.m_image)
        issueSelectedCallback(catalogEntry, imageView)
    }

    override fun onSignIn(catalogEntry: CatalogEntry?) {
        // A null entry is dropped rather than forwarded to the host.
        catalogEntry ?: return
        signInCallbacks?.onSignIn(catalogEntry)
    }

    override fun onOpenUrl(url: String) {
        val context = context ?: return
        CommonIntentLauncher.openUrl(url, context)
    }

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        // Feeds are ignored when no headlines view exists, and a null feed clears the articles.
        val headlinesView = headlinesView ?: return
        headlinesView.setArticles(feed?.articles ?: emptyArray())

        // Headlines are shown only for a non-null, non-empty article array.
        val hasHeadlines = !feed?.articles.isNullOrEmpty()
        latestIssueViewContainer.setHeadlinesVisible(hasHeadlines)

        // Only the first feed callback releases the deferred issue display; later callbacks update
        // headlines alone.
        if (waitForNews) {
            waitForNews = false
            displayIssues()
        }
    }

    override fun onHeadlineClicked(index: Int) {
        val context = activity ?: return
        val newsAccess = newsAccess ?: return
        val newsFeedConfiguration = newsFeedConfiguration ?: return
        val newsFeedProvider = newsFeedProvider ?: return

        // The index is resolved against the provider's last successful update, and the click is
        // ignored if there is none.
        val article = newsFeedProvider.lastSuccessfulUpdate?.articles?.get(index) ?: return
        NewsArticleActivity.startActivity(context,
            newsAccess,
            userProfile,
            newsFeedConfiguration.articlesDisplayConfiguration,
            newsFeedConfiguration.adSlotIdentifier,
            localeContext,
            signInCallbacks,
            PageViewEventListener.PageViewEventNavigationSource.SECTION_FRONT,
            article,
            newsPaywall,
            groupId,
        )
    }

    /**
     * Used as the adapter's click callback for grid cells; the cover ImageView is looked up inside
     * the clicked cell.
     */
    fun onIssueClicked(view: View, issue: CatalogEntry) {
        val imageView = view.findViewById<ImageView>(R.id.m_image)
        issueSelectedCallback(issue, imageView)
    }

    private fun displayIssues() {
        val issues = issues

        // The empty text shows for both a null and an empty list, and this runs before the returns
        // below.
        emptyText?.visibility = if (!issues.isNullOrEmpty()) View.GONE else View.VISIBLE

        issues ?: return
        val context = context ?: return
        // For an empty list the width is 0, because of the NaN conversion in
        // calculateMaximumColumnWidth.
        val maxColumnWidth = calculateMaximumColumnWidth(context, issues)

        layoutManager?.setMaxColumnWidth(maxColumnWidth)

        issuesAdapter.setIssues(issues)
    }

    override fun resetScroll() = scrollRecyclerViewToTop(recyclerGridView)

    /**
     * Scrolls to the index in `issues` of every entry whose guid matches, so with duplicates the
     * last match wins. The index is passed as the RecyclerView position without any offset.
     */
    override fun scrollToDisplayIssue(uuid: String) {
        val issues = issues ?: return
        issues.forEachIndexed { index, catalogEntry ->
            if (catalogEntry.guid == uuid) recyclerGridView?.scrollToPosition(index)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible triggers a full feed update, which completes the preload started in
        // onViewCreated.
        if (isVisibleToUser) newsFeedProvider?.update()
    }

    override fun onDestroy() {
        // This removes the listeners added in onCreate.
        newsFeedProvider?.removeListener(this)
        // Releases the interactor created in onCreate.
        latestIssueViewInteractor?.onDestroy()
        super.onDestroy()
    }

    /**
     * The page index goes to the host with the entry and its cover view. The call does nothing
     * while issueCallbacks is null.
     */
    private fun issueSelectedCallback(catalogEntry: CatalogEntry?, imageView: ImageView) = issueCallbacks?.onIssueSelected(catalogEntry, imageView, pageIndex)
}

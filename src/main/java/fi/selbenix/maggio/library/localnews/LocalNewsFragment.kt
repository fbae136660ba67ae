/*
 * Shows a tab group's local news, switching between a feed editor and a news list. onCreate loads
 * the user profile and starts the article HTTP server. It also resolves the tab group config
 * through a callback, which creates the feed interactor. onCreateView builds the editor presenter
 * and calls updateViews, which shows the editor when it is flagged open or no feed ids are saved,
 * and the news list otherwise. The interactor reports back through onUpdateContent and
 * onFailUpdatingContent, and both hand their UI work to the main thread.
 */
package fi.selbenix.maggio.library.localnews

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ctinsider.newsapp.R
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.news.NewsAccess
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.NewsListController
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.databinding.MLocalNewsContainerBinding
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import java.util.concurrent.Executors

/**
 * Acts as the listener for three sources: the editor's close button, the edit button, and the
 * interactor's feed results.
 */
class LocalNewsFragment : Fragment(), LocalNewsEditorPresenter.Listener, View.OnClickListener, LocalNewsFeedInteractor.LocalNewsFeedInteractorListener {
    private var container: FrameLayout? = null
    private var editButton: Button? = null
    private var title: TextView? = null
    internal var localNewsListViewController: NewsListController? = null
    private var uiConfiguration: UiConfiguration? = null
    private var tabGroupConfig: TabGroupConfig? = null
    internal var interactor: LocalNewsFeedInteractor? = null
    private var userProfile: UserProfile? = null
    private var localNewsEditorPresenter: LocalNewsEditorPresenter? = null
    private var httpServer: NewsArticleHttpServer? = null
    /**
     * get with a callback hands over the manager; get() returns a nullable value, and showNews
     * returns early when it is null.
     */
    private val localNewsFeedIdListManager: ProviderSingleWrapper<LocalNewsFeedIdListManager> = Provider.localNewsFeedIdListManager
    private val tabGroupConfigProvider: ProviderSingleWrapper<TabGroupConfigProvider> = Provider.tabGroupConfigProvider
    private var tabGroupId: String? = null
    private var rootView: View? = null
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    private var localNewsContentDownloaderCoordinator: LocalNewsContentDownloaderCoordinator? = null

    /**
     * The button stays disabled while the editor is open, so tapping it cannot reopen the editor
     * on top of itself.
     */
    private fun disableEditButton() {
        editButton?.isEnabled = false
        editButton?.setTextColor(Color.LTGRAY)
    }

    private fun enableEditButton() {
        editButton?.isEnabled = true
        // If no accent colour is configured, the button is enabled again but keeps its previous
        // text colour, such as the light grey set by disableEditButton.
        val colorAccent = uiConfiguration?.colorsConfiguration?.colorAccent ?: return
        editButton?.setTextColor(colorAccent)
    }

    private fun removeEditor() {
        localNewsEditorPresenter?.dispose()
    }

    /**
     * With an empty id list the editor opens on the empty-list screen; with at least one id it
     * opens on the editor screen.
     */
    private fun showEditor() {
        localNewsFeedIdListManager.get { localNewsFeedIdListManager ->
            disableEditButton()
            isEditorVisible = true
            if (localNewsFeedIdListManager.ids.isEmpty()) {
                localNewsEditorPresenter?.openEditorAt(Screen.EMPTY_IDS_LIST)
            } else {
                localNewsEditorPresenter?.openEditorAt(Screen.EDITOR)
            }
        }
    }

    /**
     * The list controller is built at most once per view, and later calls only ask the interactor
     * to refresh. Any early return below leaves the controller null, so the next call tries again.
     */
    private fun showNews() {
        enableEditButton()
        if (localNewsListViewController != null) {
            interactor?.update()
            return
        }
        val activity = activity ?: return
        val ids = localNewsFeedIdListManager.get()?.ids ?: return
        // Only the first profile tab whose identifier is among the saved ids supplies the feed
        // config for the whole list.
        val tabConfig = userProfile?.tabConfigurations?.firstOrNull { it.identifier in ids } ?: return
        val newsFeedConfig = tabConfig.newsFeedConfig ?: return
        val rootView = rootView ?: return
        // If tabGroupId is null, the string interpolation writes the text "null" into the
        // identifier.
        val feedIdentifier = "https://tab-group.example/$tabGroupId"
        val imageLoaderFactory = NewsFeedProviderFactoryHolder.factory?.imageLoaderFactory(feedIdentifier) ?: return
        val provider = NewsFeedProviderFactoryHolder.factory?.impressionBeaconPoster ?: return
        val userProfile = this.userProfile ?: return
        val newsAccess = NewsAccess(newsFeedConfig.freeFullArticleAccess, arrayOf(), MultiEntitlementsProviderHolder.multiEntitlementsProvider, newsFeedConfig.accessEntitlementsList)
        val newsFeedFactory = NewsFeedProviderFactoryHolder.factory
        localNewsContentDownloaderCoordinator =
            newsFeedFactory?.getLocalNewsContentCoordinator(feedIdentifier, tabConfig)
        // The trailing lambda handles pull-to-refresh: with internet it asks the interactor to
        // update, and without internet it stops the refresh indicator.
        localNewsListViewController = NewsListController(rootView, activity, imageLoaderFactory, null, tabGroupId, newsFeedConfig, newsAccess, userProfile, tabGroupId, provider) {
            runIfInternet(context, onInternet = { interactor?.update() }, onNoInternet = { localNewsListViewController?.cancelRefreshing() })
        }
        interactor?.update()
    }

    /**
     * The editor is disposed before either branch runs, so a reopened editor never stacks on an
     * old one.
     */
    private fun updateViews(scrollToTop: Boolean = false) {
        localNewsFeedIdListManager.get { localNewsFeedIdListManager ->
            removeEditor()
            if (isEditorVisible || localNewsFeedIdListManager.ids.isEmpty()) {
                showEditor()
            } else {
                showNews()
            }
        }
        // This acts on whatever controller exists when this line runs, which depends on whether
        // get ran its callback yet.
        if (scrollToTop) localNewsListViewController?.scrollToTop()
    }

    override fun onClick(view: View) {
        showEditor()
    }

    /**
     * Clearing the flag lets updateViews show the news list, provided at least one id is saved.
     */
    override fun onCloseButtonClicked(scrollToTop: Boolean) {
        isEditorVisible = false
        updateViews(scrollToTop)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If newInstance returns null, the profile and UI configuration stay null, and showNews
        // returns before building a list.
        UserProfile.newInstance(context)?.let { profile ->
            userProfile = profile
            uiConfiguration = profile.uiConfiguration
        }

        tabGroupConfigProvider.get { tabConfigProvider ->
            tabGroupConfig = tabConfigProvider.getGroupConfig(arguments?.getString(TAB_GROUP_NAME_KEY))
            // The interactor is created once the tab group config is known, whenever this runs.
            tabGroupConfig?.let {
                interactor = LocalNewsFeedInteractor(it)
                interactor!!.addListener(this)
                // If the config arrives after the list was built, the update is triggered here.
                // Otherwise showNews triggers it once it builds the list.
                localNewsListViewController?.let { interactor?.update() }
            }
        }
        // Without a factory, a provider that always yields null is used.
        val htmlFileProvider = NewsFeedProviderFactoryHolder.factory?.mraidFileProvider ?: { null }
        // The server backs the editor presenter. It lives from onCreate to onDestroy, so it
        // survives view recreation.
        httpServer = NewsArticleHttpServer(null, htmlFileProvider, Executors.newSingleThreadScheduledExecutor(), ExecutorPool.cpuExecutor)
        httpServer!!.start()
        tabGroupId = arguments?.getString(TAB_GROUP_NAME_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = MLocalNewsContainerBinding.inflate(inflater, container, false)
        this.container = binding.mLocalNewsContent
        editButton = binding.localNewsToolbar.mLocalNewsEditButton
        title = binding.localNewsToolbar.mLocalNewsTitle
        editButton?.text = localeContext.getString(R.string.ui_local_news_edit_button)
        // If the config callback has not yet run, the title is empty and the presenter is not
        // built; this file builds it nowhere else.
        title?.text = tabGroupConfig?.name ?: ""
        editButton?.setOnClickListener(this)

        tabGroupConfig?.let {
            // httpServer!! relies on onCreate having already started the server.
            localNewsEditorPresenter = LocalNewsEditorPresenter(it, httpServer!!, this.container!!, AssetPackHtmlProvider)
        } ?: Log.error("Tab group config not set")
        localNewsEditorPresenter?.listener = this
        rootView = binding.root
        updateViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        localNewsListViewController?.onDestroyView()
        // Nulling the controller makes the next showNews build a new one bound to the new root
        // view.
        localNewsListViewController = null
    }

    override fun onDestroy() {
        super.onDestroy()

        localNewsListViewController?.onDestroyView()
        httpServer?.stop()
    }

    /**
     * Interactor callbacks may come off the main thread. When the fragment is detached, activity
     * is null and nothing is posted.
     */
    override fun onFailUpdatingContent(error: Exception) {
        Log.error("Updating local news failed: ${error.message}")
        activity?.runOnUiThread { localNewsListViewController?.cancelRefreshing() }
    }

    override fun onResume() {
        super.onResume()
        interactor?.update()
    }

    override fun onUpdateContent(feed: NewsFeed) {
        // The tab group's entry in CurrentTabListHolder becomes the profile tabs whose ids are
        // saved, in profile order. For example, ids ["a","c"] with profile tabs a, b, c store [a,
        // c].
        tabGroupId?.let { tabGroupId ->
            val ids: Array<String> = localNewsFeedIdListManager.get()?.ids ?: arrayOf()
            val enabledTabConfigKeys = userProfile?.tabConfigurations?.filter { ids.contains(it.identifier) } ?: emptyList()
            CurrentTabListHolder.getTabsConfiguration().put(tabGroupId, enabledTabConfigKeys.toTypedArray())
        }

        activity?.runOnUiThread {
            // Front images start downloading before the list shows the new feed. A null article
            // array is treated as empty.
            localNewsContentDownloaderCoordinator?.frontImagesDownloadCoordinator?.downloadFrontImages(feed.articles ?: arrayOf(), true)
            localNewsListViewController?.setViewModel(ViewModel.newLoadedViewModel(feed))
        }
    }

    companion object {
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"
        /**
         * Kept in the companion, so all instances share the flag and it survives fragment
         * recreation within the process.
         */
        private var isEditorVisible = false

        /**
         * The group name goes into the arguments bundle, so it is still there when the framework
         * recreates the fragment.
         */
        fun create(tabGroupName: String): LocalNewsFragment {
            val localNewsFragment = LocalNewsFragment()
            val bundle = Bundle()
            bundle.putString(TAB_GROUP_NAME_KEY, tabGroupName)
            localNewsFragment.arguments = bundle
            return localNewsFragment
        }
    }
}

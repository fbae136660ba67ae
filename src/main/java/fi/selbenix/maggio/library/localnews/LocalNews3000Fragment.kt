/*
 * Hosts one tab group's local news, showing either a feed editor or a news list built from the
 * saved feed ids. onCreate resolves the tab group config in a provider callback, creates the feed
 * interactor, and starts the article HTTP server. onCreateView builds the toolbar and the editor
 * presenter, and a posted updateViews call chooses which screen to show. The interactor reports
 * results through onUpdateContent and onFailUpdatingContent, which pass them to the list
 * controller on the UI thread. UpdateNewsFeedsNotifier callbacks and editor closes both ask the
 * interactor for fresh content.
 */
package fi.selbenix.maggio.library.localnews

import android.content.ComponentCallbacks2
import android.content.Context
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
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UpdateNewsFeedsNotifier
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.News3000ListController
import fi.selbenix.maggio.library.news.NewsAccess
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.databinding.MLocalN3kContainerBinding
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.Executors

internal class LocalNews3000Fragment :
    Fragment(),
    LocalNewsEditorPresenter.Listener,
    View.OnClickListener,
    LocalNewsFeedInteractor.LocalNewsFeedInteractorListener,
    UpdateNewsFeedsNotifier.UpdateNewsFeedsNotifierListener,
    ComponentCallbacks2 {
    companion object {
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * Lives in the companion, so the flag is shared by every instance and outlives a recreated
         * fragment; updateViews reopens the editor whenever it is still true.
         */
        private var isEditorVisible = false

        /**
         * The group name goes into the arguments Bundle, so it is available again when the
         * framework recreates the fragment.
         */
        fun create(tabGroupName: String): LocalNews3000Fragment {
            return LocalNews3000Fragment().also {
                it.arguments = Bundle().apply {
                    putString(TAB_GROUP_NAME_KEY, tabGroupName)
                }
            }
        }
    }

    private var container: FrameLayout? = null
    private var title: TextView? = null
    private var editButton: Button? = null
    private var localNewsEditorPresenter: LocalNewsEditorPresenter? = null
    private var localNewsListViewController: News3000ListController? = null
    private var httpServer: NewsArticleHttpServer? = null
    private val disposeBag = CompositeDisposable()
    private var tabGroupConfig: TabGroupConfig? = null
    private var tabGroupId: String? = null
    private var userProfile: UserProfile? = null
    private var uiConfiguration: UiConfiguration? = null
    private var newsAccess: NewsAccess? = null
    private var rootView: View? = null
    private var interactor: LocalNewsFeedInteractor? = null
    private var localNewsFeedIdListManager = Provider.getLocalNewsFeedIdListManager()
    private var tabGroupConfigProvider = Provider.getTabGroupConfigProvider()
    private val localeContext = LocaleContextHolder.localeContext
    private val updateNewsFeedsNotifier = UpdateNewsFeedsNotifier

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on the attaching context so onTrimMemory is delivered; onDetach unregisters
        // before calling super, while requireContext can still return the context.
        context.registerComponentCallbacks(this)
    }

    override fun onDetach() {
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)

        // If no profile is created, userProfile and uiConfiguration stay null, and showNews later
        // returns early without building a list.
        UserProfile.newInstance(context)?.let {
            userProfile = it
            uiConfiguration = userProfile?.uiConfiguration
        }

        tabGroupConfigProvider.get { provider ->
            tabGroupConfig = provider.getGroupConfig(getArguments()?.getString(TAB_GROUP_NAME_KEY))
            // The interactor is created once the tab group config is known, whenever this runs.
            tabGroupConfig?.let {
                interactor = LocalNewsFeedInteractor(it).also {
                    it.addListener(this)
                }
                // showNews may already have called interactor?.update() while the interactor was
                // still null, so an existing list controller gets its first update here.
                localNewsListViewController?.let { interactor?.update() }
            }
        }
        // The server is created and started once per fragment and stopped in onDestroy, so it
        // outlives view recreation; the editor presenter borrows it.
        httpServer = NewsArticleHttpServer(
            null,
            NewsFeedProviderFactoryHolder.factory?.mraidFileProvider ?: { null },
            Executors.newSingleThreadScheduledExecutor(),
            ExecutorPool.cpuExecutor
        )
        httpServer?.start()
        tabGroupId = getArguments()?.getString(TAB_GROUP_NAME_KEY)

        updateNewsFeedsNotifier.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MLocalN3kContainerBinding.inflate(inflater, container, false).apply {
            this@LocalNews3000Fragment.container = mLocalNewsContent

            editButton = localNewsToolbar.mLocalNewsEditButton.also {
                it.setText(localeContext.getString(R.string.ui_local_news_edit_button))
            }
            title = localNewsToolbar.mLocalNewsTitle.also {
                // If the config callback has not run yet, the title stays empty and is not set
                // again later.
                it.setText(tabGroupConfig?.name ?: "")
            }

            editButton?.setOnClickListener(this@LocalNews3000Fragment)
        }

        tabGroupConfig?.let {
            // The presenter exists only if the config was known when the view was created;
            // otherwise removeEditor and openEditorAt do nothing. httpServer!! relies on onCreate
            // having run first.
            localNewsEditorPresenter = LocalNewsEditorPresenter(it, httpServer!!, this.container!!, AssetPackHtmlProvider)
        } ?: Log.error("Tab group config not set")

        localNewsEditorPresenter?.listener = this

        rootView = binding.root

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posting defers the first screen choice until the view is attached to its parent.
        view.post {
            updateViews(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        updateNewsFeedsNotifier.removeListener(this)
        httpServer?.stop()
        // The controller is notified here only if onDestroyView has not already released it;
        // otherwise a warning is logged.
        if (localNewsListViewController == null) {
            Log.warn("missed n3k viewDidDisappear event - local")
        } else {
            localNewsListViewController?.viewDidDisappear()
        }
        disposeBag.clear()
    }

    override fun onDestroyView() {
        // Nulling the controller lets showNews build a new one bound to the next view, and
        // clearing disposeBag ends the external-URL subscription tied to the old one.
        localNewsListViewController?.viewDidDisappear()
        localNewsListViewController = null
        disposeBag.clear()
        container = null
        title = null
        editButton = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        localNewsListViewController?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Access is refreshed before the controller resumes, so resumed content sees current
        // entitlements.
        newsAccess?.refresh()
        localNewsListViewController?.onResume()
    }

    override fun onClick(v: View?) {
        showEditor()
    }

    override fun onCloseButtonClicked(newsContentUpdated: Boolean) {
        // Clearing the shared flag makes updateViews choose between an empty-list editor and the
        // news list instead of reopening the editor.
        isEditorVisible = false
        updateViews(newsContentUpdated)
    }

    private fun enableEditButton() {
        editButton?.isEnabled = true
        uiConfiguration?.colorsConfiguration?.let {
            editButton?.setTextColor(it.colorAccent)
        }
    }

    private fun disableEditButton() {
        editButton?.isEnabled = false
        editButton?.setTextColor(Color.LTGRAY)
    }

    private fun removeEditor() {
        localNewsEditorPresenter?.dispose()
    }

    private fun showEditor() {
        // The edit button stays disabled while the editor is open and is enabled again by
        // showNews. An empty id list opens the EMPTY_IDS_LIST screen, and any saved ids open
        // EDITOR.
        localNewsFeedIdListManager.get { localNewsFeedIdListManager ->
            disableEditButton()
            isEditorVisible = true
            var screen: Screen? = null
            if (localNewsFeedIdListManager.getIds().isEmpty()) {
                screen = Screen.EMPTY_IDS_LIST
            } else {
                screen = Screen.EDITOR
            }
            localNewsEditorPresenter?.openEditorAt(screen)
        }
    }

    private fun showNews() {
        enableEditButton()

        // The method is idempotent: once a controller exists, it only re-enables the edit button.
        if (localNewsListViewController != null) {
            return
        }

        val activity = this.activity ?: return

        val newsFeedIds: Array<String> =
            localNewsFeedIdListManager.get()?.getIds() ?: return

        // The first profile tab, in profile order, whose identifier is among the saved ids
        // supplies the feed config. With ids ["a","b"] and tabs ordered b, a, tab b is used.
        val tabConfiguration: TabConfiguration =
            userProfile?.tabConfigurations?.firstOrNull { newsFeedIds.contains(it.identifier) }
                ?: return

        val tabConfig = tabConfiguration.newsFeedConfig ?: return
        val rootView = this.rootView ?: return
        val userProfile = this.userProfile ?: return

        val entitlementsProvider = MultiEntitlementsProviderHolder.getMultiEntitlementsProvider()

        // The empty array is passed as NewsAccess's second argument, and access rules come from
        // the chosen tab's free-access flag and entitlement list.
        this.newsAccess =
            NewsAccess(tabConfig.freeFullArticleAccess, arrayOf(), entitlementsProvider, tabConfig.accessEntitlementsList)
        val newsAccess = this.newsAccess ?: return

        localNewsListViewController = News3000ListController(
            activity = activity,
            newsAccess = newsAccess,
            userProfile = userProfile,
            feedConfiguration = tabConfig,
            groupId = tabGroupId,
            id = "id = \"${tabGroupId ?: "local"}",
            view = rootView,
            feedUrl = null,
            forcedBackTitle = tabGroupConfig?.name,
            requestFeedRefresh = {
                interactor?.update()
            },
            bannerAdViewProvider = null
        )
        // A refreshing view model is shown until the interactor delivers a feed or a failure
        // cancels the refresh.
        localNewsListViewController?.setViewModel(ViewModel.newRefreshingViewModel(null))

        localNewsListViewController?.viewDidAppear()

        interactor?.update()

        // Links the list asks to open externally go to the browser, but only while the fragment
        // still has a context.
        localNewsListViewController?.externalUrlOpenObservable?.subscribeBy(
            onNext = { url ->
                context?.let { context ->
                    CommonIntentLauncher.openUrlInExternalBrowser(url.toString(), context)
                }
            },
        )?.disposeIn(disposeBag)
    }

    /**
     * The editor is torn down first and then rebuilt or replaced. The editor wins when the flag is
     * set or when no ids are saved; otherwise the list is shown.
     */
    private fun updateViews(newsContentUpdated: Boolean = false) {
        localNewsFeedIdListManager.get { localNewsFeedIdListManager ->
            removeEditor()
            if (isEditorVisible) {
                showEditor()
            } else if (localNewsFeedIdListManager.getIds().isEmpty()) {
                showEditor()
            } else {
                showNews()
            }
        }
        // After an edit changed content, the list is put back into refreshing state and scrolled
        // to the top while a new update runs.
        if (newsContentUpdated) {
            interactor?.update()
            localNewsListViewController?.setViewModel(ViewModel.newRefreshingViewModel(null))
            localNewsListViewController?.scrollToTop()
        }
    }

    /**
     * A notifier broadcast just triggers another interactor fetch for this group.
     */
    override fun feedsUpdated() {
        interactor?.update()
    }

    override fun onUpdateContent(newsFeed: NewsFeed) {
        // Stores the tab configs of the currently saved ids under this group id in
        // CurrentTabListHolder. With ids ["a"], only tab a is stored, and with no manager the list
        // is empty.
        tabGroupId?.let { tabGroupId ->
            val newsFeedIds: Array<String> =
                localNewsFeedIdListManager.get()?.getIds() ?: arrayOf()

            val newsFeedTabConfigs: List<TabConfiguration> =
                userProfile?.tabConfigurations?.filter { tabConfiguration: TabConfiguration ->
                    newsFeedIds.contains(tabConfiguration.identifier)
                } ?: emptyList()

            val tabsConfiguration = CurrentTabListHolder.getTabsConfiguration()
            tabsConfiguration.put(tabGroupId, newsFeedTabConfigs.toTypedArray())
        }

        // The feed is handed over on the UI thread; if the fragment has no activity, the update is
        // dropped.
        this.activity?.runOnUiThread {
            localNewsListViewController?.onFeedUpdated(newsFeed)
        }
    }

    override fun onFailUpdatingContent(error: Exception) {
        Log.error("Updating local news failed: ${error.message}")
        // Failures only log and stop the refresh indicator, and the list keeps whatever it already
        // shows.
        activity?.runOnUiThread { localNewsListViewController?.cancelRefreshing() }
    }

    /**
     * Required by ComponentCallbacks2 and left empty; Fragment already supplies the other
     * component callbacks.
     */
    override fun onTrimMemory(level: Int) {
        // Nothing
    }
}

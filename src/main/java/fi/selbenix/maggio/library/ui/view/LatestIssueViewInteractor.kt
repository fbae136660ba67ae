/*
 * Builds the message and button model for the latest-issue view from the current issue, the user's
 * sign-in state, entitlements and download progress, and pushes it to the view model listener.
 * Setting the issue, app config changes, product access updates, issue access updates and download
 * callbacks all end in a call to viewModel(), which rebuilds the whole model. Button clicks go to
 * the interaction listener with the issue the model was built from. Both listeners are optional;
 * while one is null, its updates or clicks are dropped.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.ctinsider.newsapp.R

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.editions.internal.model.ProductAccessInformation
import fi.selbenix.editions.internal.model.ProductAccessInformationProvider
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProvider
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.util.ProgressChangeHandler

import java.util.UUID

class LatestIssueViewInteractor(
    context: Context
) : UserProfile.AppConfigListener,
    ProductAccessInformationProvider.UpdateListener,
    ProgressChangeHandler.SimpleListener,
    IssueAccessInformationProvider.Listener {

    /**
     * Receives the user's taps; the button callbacks get the issue their model was built for,
     * while onCoverClick gets the current issue, which may be null.
     */
    interface LatestIssueViewInteractionListener {
        fun onCoverClick(entry: CatalogEntry?)
        fun onReadOrDownloadIssue(entry: CatalogEntry?)
        fun onShowDetail(entry: CatalogEntry?)
        fun onSignIn(entry: CatalogEntry?)
        fun onOpenUrl(url: String)
    }

    interface LatestIssueViewInteractorViewModelListener {
        fun onViewModelUpdate(buttons: LatestIssueButtonsViewModel)
    }

    private val userProfile: UserProfile
    private val localeContext: LocaleContext
    private val productAccessInformationProvider = ProductAccessInformationProvider
    private val entitlementsProvider: MultiEntitlementsProvider

    var viewModelListener: LatestIssueViewInteractorViewModelListener? = null

    var interactionListener: LatestIssueViewInteractionListener? = null

    /**
     * True from a start or progress callback for the current issue until its done callback; while
     * set, the read/download button shows the cancel title.
     */
    private var isDownloading = false

    var issue: CatalogEntry? = null
        set(value) {
            // Setting the issue republishes at once, so a view model listener assigned later
            // misses this update until the next change.
            field = value
            viewModelListener?.onViewModelUpdate(viewModel())
        }

    init {
        // Construction fails with IllegalStateException when no user profile can be made for the
        // context.
        this.userProfile = UserProfile.newInstance(context) ?: throw IllegalStateException("could not get userprofile")
        this.localeContext = LocaleContextHolder.INSTANCE.localeContext
        this.entitlementsProvider = MultiEntitlementsProviderHolder.multiEntitlementsProvider
        // These registrations make app config, product access and entitlement changes trigger a
        // full rebuild through onAppConfigUpdated.
        userProfile.addAppConfigListener(this)
        productAccessInformationProvider.setUpdateListener(this)
        entitlementsProvider.addAccessInformationUpdatesListener(this)
    }

    /** Stops the entitlement updates that the interactor was added for when it was made. */
    fun onDestroy() {
        entitlementsProvider.removeAccessInformationUpdatesListener(this)
    }

    fun defaultActionClick() {
        interactionListener?.onCoverClick(issue)
    }

    override fun issueAccessInformationProviderDidUpdateAccessInformation(issueAccessInformationProvider: IssueAccessInformationProvider) {
        onAppConfigUpdated()
    }

    /**
     * A failed access refresh is ignored, so the last published model stays in place.
     */
    override fun issueAccessInformationUpdateDidFailWithError(issueAccessInformationProvider: IssueAccessInformationProvider, e: Exception) {}

    override fun onAppConfigUpdated() {
        viewModelListener?.onViewModelUpdate(viewModel())
    }

    override fun onDownloadDone(issueId: UUID) {
        // Callbacks for other issues, or any callback while no issue is set, are ignored.
        if (issueId == issue?.uuid) {
            isDownloading = false
            viewModelListener?.onViewModelUpdate(viewModel())
        }
    }

    override fun onDownloadProgress(issueId: UUID) {
        if (issueId == issue?.uuid) {
            // Only the first progress tick after a stop republishes; later ticks would give the
            // same model, since the button title depends only on the flag.
            if (!isDownloading) {
                isDownloading = true
                viewModelListener?.onViewModelUpdate(viewModel())
            }
        }
    }

    override fun onDownloadStart(issueId: UUID) {
        if (issueId == issue?.uuid) {
            isDownloading = true
            viewModelListener?.onViewModelUpdate(viewModel())
        }
    }

    override fun onProductAccessUpdated() {
        onAppConfigUpdated()
    }

    private fun getNoAccessToIssueString(description: ProductAccessInformation.Description?, entry: CatalogEntry, profile: UserProfile, context: LocaleContext): String {
        // A configured product-specific message wins; otherwise the generic template is filled
        // with the user and product names.
        return description?.message ?: getNoAccessToIssueString(profile.userName, entry.productName, profile.appConfig, context)
    }

    private fun getNoAccessActionButton(description: ProductAccessInformation.Description?): LatestIssueButtonViewModel? {
        return description?.let {
            val actionTitle = it.actionTitle
            val actionUrl = it.actionUrl
            // Both a title and a URL are needed; with either missing, or no description, this
            // returns null from the function and no extra button is added.
            if (actionTitle == null || actionUrl == null) {
                return null
            }
            val container = View.OnClickListener {
                interactionListener?.onOpenUrl(actionUrl)
            }
            return LatestIssueButtonViewModel(
                title = actionTitle,
                clickListener = container,
                isPrimary = false,
            )
        }
    }

    private fun getNumProducts(): Int {
        return issue?.let {
            // Counts one for a single-issue product, one for a bundle and one per subscription;
            // for example a single id, no bundle and two subscriptions give 3.
            var numProducts = if (!TextUtils.isEmpty(it.singleProductIdentifier)) 1 else 0
            if (!TextUtils.isEmpty(it.bundleProductIdentifier)) {
                ++numProducts
            }
            val subscriptionProductIdentifiers = it.subscriptionProductIdentifiers
            if (subscriptionProductIdentifiers != null) {
                numProducts += subscriptionProductIdentifiers.size
            }
            numProducts
        } ?: 0
    }

    private fun viewModel(): LatestIssueButtonsViewModel {
        // With no issue, the model has no message and no buttons.
        val _issue = issue ?: return LatestIssueButtonsViewModel(messageText = null, buttons = arrayListOf())

        val buttonsList = arrayListOf<LatestIssueButtonViewModel>()
        val entry = _issue
        val buttons = buttonsList
        val access = entitlementsProvider.accessToIssue(_issue)
        val isSignedIn = userProfile.isAuthenticated
        var messageText: String? = null
        // && binds tighter than ||, so UNKNOWN access counts as access only for an authenticated
        // user.
        val hasAccess = access == IssueAccess.HAS_ACCESS || access == IssueAccess.UNKNOWN && userProfile.isAuthenticated
        // The no-access message is only shown to signed-in users
        if (!hasAccess && isSignedIn) {
            val description = getProductAccessDescription(_issue.productTag, productAccessInformationProvider)
            messageText = getNoAccessToIssueString(description, _issue, userProfile, localeContext)
            val actionButton = getNoAccessActionButton(description)
            if (actionButton != null) {
                buttons.add(actionButton)
            }
        }
        if (hasAccess) {
            // Download state takes priority: an issue being downloaded shows the cancel title even
            // when it is already on disk.
            val buttonText = when {
                isDownloading -> localeContext.getString(R.string.ui_notif_download_action_cancel)
                issue?.isOnDisk == true -> localeContext.getString(R.string.ui_read_issue_button_title)
                else -> localeContext.getString(R.string.ui_download_issue_button_title)
            }
            val container = View.OnClickListener {
                interactionListener?.onReadOrDownloadIssue(entry)
            }
            buttons.add(
                LatestIssueButtonViewModel(
                    title = buttonText,
                    clickListener = container,
                    isPrimary = false,
                ),
            )
        } else {
            // Signed-in users without access get no sign-in button, only the message and optional
            // action button from above.
            if (userProfile.isUserLoginEnabled && userProfile.hasLoginViewConfiguration() && !isSignedIn) {
                val container = View.OnClickListener {
                    interactionListener?.onSignIn(entry)
                }
                buttons.add(
                    LatestIssueButtonViewModel(
                        title = localeContext.getString(R.string.ui_library_menu_sign_in),
                        clickListener = container,
                        isPrimary = false,
                    ),
                )
            }
            if (userProfile.isIapEnabled) {
                val purchaseButtonTitle: String
                val numProducts = getNumProducts()
                // Any counted product is enough to offer the purchase button; with zero products
                // no purchase option appears even when in-app purchases are enabled.
                val hasMultipleProducts = numProducts > 0
                val hasSingleOrBundleProduct = numProducts >= 1 &&
                        TextUtils.isEmpty(_issue.singleProductIdentifier) &&
                        TextUtils.isEmpty(_issue.bundleProductIdentifier)
                if (hasMultipleProducts || hasSingleOrBundleProduct) {
                    val container = View.OnClickListener {
                        interactionListener?.onShowDetail(entry)
                    }
                    val appConfig = userProfile.appConfig
                    // The app config title overrides the localized default, which is also used
                    // when the config or its title is null.
                    purchaseButtonTitle = if (appConfig != null) {
                        appConfig.purchaseButtonHasOptionsTitle ?: localeContext.getString(R.string.ui_purchase_option_button_title)
                    } else {
                        localeContext.getString(R.string.ui_purchase_option_button_title)
                    }
                    buttons.add(
                        LatestIssueButtonViewModel(
                            title = purchaseButtonTitle,
                            clickListener = container,
                            isPrimary = true,
                        ),
                    )
                }
            }
        }
        // Buttons stay in the order they were added; with access the list holds exactly one
        // read/download button.
        return LatestIssueButtonsViewModel(messageText, buttonsList)
    }

    companion object {
        private fun getProductAccessDescription(s: String?, provider: ProductAccessInformationProvider): ProductAccessInformation.Description? {
            // Returns null when the provider has no access information loaded.
            return provider.productAccessInformation?.getDescription(s)
        }

        @JvmStatic
        fun getNoAccessToIssueString(userName: String?, productName: String?, appConfig: AppConfig?, localeContext: LocaleContext): String {
            var user = userName ?: ""
            val product = productName ?: ""
            var template = ""
            // An empty custom template falls back to the localized string.
            if (appConfig != null && !TextUtils.isEmpty(appConfig.userIsSignedInNoAccessTemplate)) {
                template = appConfig.userIsSignedInNoAccessTemplate
            } else {
                template = localeContext.getString(R.string.ui_no_access_to_issue)
                if (user.isNotEmpty()) {
                    // Only the default template gets a trailing space after the account name, so
                    // "reader" becomes "reader " while a null name stays empty.
                    user = "$user "
                }
            }
            // Placeholders match case-insensitively, so {{Account}} is replaced too, and every
            // occurrence of each is replaced.
            return template.replace("{{account}}", user, ignoreCase = true).replace("{{productname}}", product, ignoreCase = true)
        }
    }
}

/*
 * Shows a catalog entry's cover and name, and renders the button model that
 * LatestIssueViewInteractor pushes. setIssue loads the cover and then hands the entry to the
 * interactor, which answers through onViewModelUpdate. Cover taps go to the interactor's default
 * action.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ctinsider.newsapp.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.ui.ImageLoading

/**
 * The newest issue of a product: its cover (m_issue_view), then the message and buttons the
 * interactor builds for the issue's access and download state.
 */
class LatestIssueView(
    context: Context,
    private val interactor: LatestIssueViewInteractor,
) : LinearLayout(context), LatestIssueViewInteractor.LatestIssueViewInteractorViewModelListener {

    private val coverView: ImageView
    private val titleView: TextView
    private val messageView = TextView(context)
    private val buttonsContainer = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        // The inflated cover and name come first, so the message and buttons added next sit below
        // them.
        LayoutInflater.from(context).inflate(R.layout.m_issue_view, this, true)
        coverView = findViewById(R.id.m_image)
        titleView = findViewById(R.id.m_name)
        coverView.setOnClickListener { interactor.defaultActionClick() }
        addView(messageView)
        addView(buttonsContainer)
        // The view registers as listener before the first update, and the empty model hides the
        // message and leaves no buttons until the interactor reports.
        interactor.viewModelListener = this
        onViewModelUpdate(LatestIssueButtonsViewModel(null, emptyList()))
    }

    fun setIssue(issue: CatalogEntry) {
        titleView.text = issue.name
        // A missing cover size is passed as 0 × 0; with no cover URL nothing is loaded and the
        // image view keeps what it had.
        val size = ImageLoading.maximumSizeForCoverThumbnail(context, issue.coverImageSize ?: IntSize(0, 0))
        issue.coverImageUrl?.let {
            val url = ScaledImageUrlProvider.scaledImageUrl(it, size, 1, ScaledImageUrlProvider.ScaledImageMode.STRETCH)
            ImageLoading.loadImageWithPlaceholders(resources, url, size, coverView)
        }
        interactor.issue = issue
    }

    override fun onViewModelUpdate(buttons: LatestIssueButtonsViewModel) {
        messageView.text = buttons.messageText
        // A null message is set to GONE so it takes no space, while an empty string stays visible.
        messageView.visibility = if (buttons.messageText == null) View.GONE else View.VISIBLE
        // Buttons are rebuilt from scratch on every update, which drops the click listeners of the
        // previous model.
        buttonsContainer.removeAllViews()
        buttons.buttons.forEach { model ->
            buttonsContainer.addView(Button(context).apply {
                text = model.title
                // The primary action stands out in bold.
                setTypeface(typeface, if (model.isPrimary) Typeface.BOLD else Typeface.NORMAL)
                setOnClickListener(model.clickListener)
            })
        }
    }
}

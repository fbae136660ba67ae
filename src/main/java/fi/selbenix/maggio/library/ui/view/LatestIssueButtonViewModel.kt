package fi.selbenix.maggio.library.ui.view

import android.view.View

/** One action button under the latest issue. */
data class LatestIssueButtonViewModel(
    val title: String,
    val clickListener: View.OnClickListener,
    val isPrimary: Boolean,
)

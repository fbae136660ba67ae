package fi.selbenix.maggio.library.ui.view

/** What the latest issue view shows under the cover: an optional message and the buttons. */
data class LatestIssueButtonsViewModel(
    val messageText: String?,
    val buttons: List<LatestIssueButtonViewModel>,
)

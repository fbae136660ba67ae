/*
 * Builds one card per extra settings group and inserts the cards into a container at consecutive
 * positions, starting from a given index. Each card is inflated from a layout, given explicit
 * margins, shows its title only when one is present, and gets one themed button per entry. Each
 * button opens its entry's URL and then reports the tap. The cards are returned in the order they
 * were added.
 */
@file:JvmName("SettingsExtraGroupsConfigurator")

package fi.selbenix.maggio.library.ui

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.ctinsider.newsapp.R
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.maggio.library.event.onSettingsExternalLinkTapped
import fi.selbenix.maggio.library.io.model.SettingsViewButton
import fi.selbenix.maggio.library.io.model.SettingsViewGroup

/**
 * Configure ui elements for optional extra group of settings view.
 */
fun configureExtraGroups(
    extraGroups: Array<SettingsViewGroup>,
    container: ViewGroup,
    referenceIndexBeforeGroupsCards: Int,
    inflater: LayoutInflater,
): List<View> {
    val addedViews = ArrayList<View>()
    val resources = container.resources
    // Each card goes at the reference index plus the number of cards already added, so groups keep
    // their array order: with a reference index of 3 and two groups, the cards land at 3 and 4.
    // The index must not exceed the container's child count when the call is made.
    var addCount = 0
    extraGroups.forEach { group ->
        val (buttons, title) = group
        val cardView = configureCardView(inflater, resources)
        container.addView(cardView, referenceIndexBeforeGroupsCards + addCount)
        configureTitle(title, cardView)
        configureButtons(cardView, buttons, container, resources)
        ++addCount
        addedViews.add(cardView)
    }

    return addedViews
}

private fun configureCardView(layoutInflater: LayoutInflater, resources: Resources): View {
    // The card is inflated without a parent, so the layout root's own params are not applied; the
    // params below replace them.
    val cardView = layoutInflater.inflate(R.layout.m_view_extra_settings_card, null)
    cardView.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT,
    ).apply {
        // The bottom margin is 0, so the only gap between stacked cards comes from each card's top
        // margin.
        setMargins(
            resources.getDimension(R.dimen.m_activity_horizontal_margin).toInt(),
            resources.getDimension(R.dimen.m_activity_vertical_margin).toInt(),
            resources.getDimension(R.dimen.m_activity_horizontal_margin).toInt(),
            0
        )
    }
    return cardView
}

private fun configureTitle(title: String?, cardView: View) {
    // A null title leaves the title view with whatever visibility the layout gives it. An empty
    // string still makes the view visible.
    title?.also {
        val titleTextView = cardView.findViewById<TextView>(R.id.extra_settings_title)
        titleTextView.text = it
        titleTextView.visibility = View.VISIBLE
    }
}

private fun configureButtons(
    cardView: View,
    buttons: Array<SettingsViewButton>,
    container: ViewGroup,
    resources: Resources
) {
    val buttonContainer = cardView.findViewById<ViewGroup>(R.id.m_extra_settings_card_view_container)
    // Only the first and third components of each button are used, as its label and its URL.
    buttons.forEach { (buttonTitle, _, url) ->
        val button = Button(ContextThemeWrapper(container.context, R.style.Maggio_Button))
        button.text = buttonTitle
        // Each listener captures its own url. The URL is opened first, and the tap is recorded
        // afterwards.
        button.setOnClickListener {
            CommonIntentLauncher.openUrl(url, container.context)
            onSettingsExternalLinkTapped(url)
        }
        button.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                resources.getDimension(R.dimen.m_card_button_horizontal_margin).toInt(),
                resources.getDimension(R.dimen.m_card_button_vertical_margin).toInt(),
                resources.getDimension(R.dimen.m_card_button_horizontal_margin).toInt(),
                0
            )
        }

        buttonContainer.addView(button)
    }
}

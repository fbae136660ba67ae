/*
 * Maps each selected ViewPager position to its tab configuration and logs an analytics event
 * carrying that tab's identifier and name.
 */
package fi.selbenix.maggio.library.ui

import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.model.TabConfigurationProvider

/** Writes an analytics event for each library page shown. */
class LibraryViewPagerEventWriter(
    private val tabConfigurationProvider: TabConfigurationProvider,
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // A position with no configuration yet writes nothing.
        val tab = tabConfigurationProvider.tabConfigurations.getOrNull(position) ?: return
        // A missing identifier or name is sent as an empty string, so both attributes are always
        // present.
        LibraryAnalytics.write(
            Event.create("Viewed library page")
                .withAttribute("Tab", tab.identifier ?: "")
                .withAttribute("Name", tab.name ?: "")
        )
    }
}

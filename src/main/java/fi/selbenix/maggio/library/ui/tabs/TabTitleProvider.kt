/*
 * Source of tab count, titles, title views and groups that SlidingTabLayout and TabListManager
 * read by position.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.view.View

/** Titles of a pager's tabs. A title view that is a TextView gets the title as its text. */
interface TabTitleProvider {
    fun getCount(): Int

    fun getTitle(position: Int): String

    fun getTitleView(position: Int): View

    fun getTabGroup(position: Int): TabGroup
}

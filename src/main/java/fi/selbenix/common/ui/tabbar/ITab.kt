/*
 * A tab supplies its id, nullable resource identifiers or local title and icon data, and a
 * fragment made through a function call.
 */
package fi.selbenix.common.ui.tabbar

import androidx.fragment.app.Fragment
import fi.selbenix.maggio.library.ui.IdentifierInfo
import fi.selbenix.maggio.library.ui.LocalInfo

/**
 * One tab of the tab bar: its id, its title and icon (from resources or given directly) and the
 * fragment it shows.
 */
interface ITab {
    val id: Int
    val identifierInfo: IdentifierInfo?
    val localInfo: LocalInfo?
    fun fragment(): Fragment
}

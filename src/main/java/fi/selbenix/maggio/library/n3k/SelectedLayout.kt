/*
 * Models a three-way result: one case carries an ItemLayout, two are payload-free singletons.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ItemLayout

/**
 * Sealed, so a when over these three cases needs no else branch.
 */
sealed class SelectedLayout {
    data class Layout(val itemLayout: ItemLayout) : SelectedLayout()
    object NotFound : SelectedLayout()
    object Ignore : SelectedLayout()
}

/*
 * Looks up logo images by file name in the asset pack held by AssetPackHolder, and gives the menu
 * navigator its own image that can fall back to the plain logo.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.graphics.drawable.Drawable
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder

/** The app logo from the asset pack, read on each access; null when the pack has none. */
class AppLogoProvider {
    val appLogoDrawable: Drawable?
        get() = AssetPackHolder.assetPack?.getDrawable(APP_LOGO_FILE)

    /** The menu navigator's own logo, or the app logo when the pack has no separate one. */
    val appLogoDrawableForMenuTabNavigator: Drawable?
        get() = AssetPackHolder.assetPack?.getDrawable(MENU_APP_LOGO_FILE) ?: appLogoDrawable

    companion object {
        /**
         * File names inside the asset pack; the menu file is tried first by
         * appLogoDrawableForMenuTabNavigator.
         */
        private const val APP_LOGO_FILE = "app-logo.png"
        private const val MENU_APP_LOGO_FILE = "app-logo-menu.png"
    }
}

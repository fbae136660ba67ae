/*
 * Config navigation mode, read by Gson from the lowercase strings "auto", "tabbed" and "menu".
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

/**
 * How the tabs of a group are offered: AUTO picks the menu drawer on compact screens when the
 * app has a logo for it, sliding tabs otherwise.
 */
enum class NavigationMode {
    @SerializedName("auto") AUTO,
    @SerializedName("tabbed") TABBED,
    @SerializedName("menu") MENU,
}

/*
 * Logo alignment, read by Gson from the config strings "left" and "center".
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

enum class AppLogoPosition {
    @SerializedName("left") LEFT,
    @SerializedName("center") CENTER,
}

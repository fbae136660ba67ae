/*
 * Gson reads the value "circle" into CIRCLE, the only crop.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName

/** The shape a list image is cut to. */
enum class NewsImageCrop {
    @SerializedName("circle") CIRCLE
}

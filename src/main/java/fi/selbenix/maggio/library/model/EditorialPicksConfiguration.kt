package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where a springboard tab loads its editorial picks from.
 */
data class EditorialPicksConfiguration(
    @SerializedName("url") val url: String?,
) : Serializable

package fi.selbenix.editions.internal.model

import com.google.gson.annotations.SerializedName

/**
 * What the publisher tells about the signed-in user. Stored and read as JSON by Gson.
 */
data class PublisherData(
    @SerializedName("publisher_display_name") val publisherDisplayName: String? = null,
)

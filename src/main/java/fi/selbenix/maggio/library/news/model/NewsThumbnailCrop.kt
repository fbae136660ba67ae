/*
 * Gson model that holds the centre point of a thumbnail crop.
 */
package fi.selbenix.maggio.library.news.model

import com.google.gson.annotations.SerializedName

data class NewsThumbnailCrop(
	@SerializedName("center_x")
	val centerX: Float,
	@SerializedName("center_y")
	val centerY: Float
)

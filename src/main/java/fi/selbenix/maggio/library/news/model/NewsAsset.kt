/*
 * Gson model that pairs an asset's remote URL with its local file name.
 */
package fi.selbenix.maggio.library.news.model

import com.google.gson.annotations.SerializedName

data class NewsAsset(
	@SerializedName("remote_url")
	val url: String,
	@SerializedName("local_name")
	val localName: String
)

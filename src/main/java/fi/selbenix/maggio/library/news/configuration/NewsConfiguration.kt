/*
 * Gson model wrapping the top-level "news_list_config" JSON object.
 */
package fi.selbenix.maggio.library.news.configuration

import com.google.gson.annotations.SerializedName

data class NewsConfiguration(
    @SerializedName("news_list_config") val listConfiguration: NewsListConfiguration
)

/*
 * Springboard layout settings read by Gson. The raw strings for grouping and issue title are
 * turned into enums by getters, and the class is Serializable.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SpringboardConfig(
    @SerializedName("product_tags")
    val productTags: List<String>,
    @SerializedName("issue_title")
    private val _issueTitle: String?,
    @SerializedName("columns_large_portrait")
    val columnsLargePortrait: Int?,
    @SerializedName("columns_large_landscape")
    val columnsLargeLandscape: Int?,
    @SerializedName("columns_compact_portrait")
    val columnsCompactPortrait: Int?,
    @SerializedName("grouping")
    private val _grouping: String?
) : Serializable {
    enum class Grouping {
        ACCESS,
        NONE
    }

    /**
     * Only the exact lowercase "access" gives ACCESS. Null or any other value gives NONE.
     */
    val grouping: Grouping
        get() = if (_grouping == "access") Grouping.ACCESS else Grouping.NONE

    enum class IssueTitle {
        PRODUCT,
        TITLE,
        NONE
    }

    /**
     * Matching is exact and case-sensitive. Null or unknown values give NONE.
     */
    val issueTitle: IssueTitle
        get() = when (_issueTitle) {
            "product" -> IssueTitle.PRODUCT
            "title" -> IssueTitle.TITLE
            else -> IssueTitle.NONE
        }
}

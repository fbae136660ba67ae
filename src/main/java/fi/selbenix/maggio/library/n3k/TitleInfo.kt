/*
 * Exposes title metadata by name to expression evaluation. The title type becomes a fixed string,
 * and unknown names yield null.
 */
package fi.selbenix.maggio.library.n3k

data class TitleInfo(
    val title: String,
    val subtitle: String?,
    val brandImage: String?,
    val type: TitleType,
    val articleInfo: ArticleInfo
) : EvaluationNamespace {
    override fun get(name: String): Any? {
        // The when over TitleType is exhaustive, so adding a TitleType fails compilation until it
        // is given a string here.
        return when (name) {
            "title" -> title
            "subtitle" -> subtitle
            "brandImage" -> brandImage
            "type" -> when (type) {
                TitleType.CAROUSEL -> "carousel"
                TitleType.COLLECTION -> "collection"
                TitleType.SMALL_LIST_GROUP -> "smallListGroup"
            }
            "articleInfo" -> articleInfo
            else -> null
        }
    }
}

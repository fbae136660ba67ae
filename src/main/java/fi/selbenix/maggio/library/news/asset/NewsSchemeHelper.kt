package fi.selbenix.maggio.library.news.asset

import java.util.regex.Pattern

const val RICHIE_NEWS_SCHEME = "richienews://"

fun relativePathFromArticleAppAssetFileUrl(articleAppAssetFileUrl: String): String {
    val prefixPattern = Pattern.compile(RICHIE_NEWS_SCHEME, Pattern.LITERAL).toString()
    val prefixPathAppAssetsDirPattern = "$prefixPattern(.+)\\/app-assets\\/"
    val prefixPathAppAssetsDir = Pattern.compile(prefixPathAppAssetsDirPattern)
    return prefixPathAppAssetsDir.matcher(articleAppAssetFileUrl).replaceAll("") // NOTE: xyz.jpg
}

fun relativePathFromArticleLocalFileUrl(articleLocalFileUrl: String): String {
    val prefixPattern = Pattern.compile(RICHIE_NEWS_SCHEME, Pattern.LITERAL).toString()
    val prefixPathArticlesDirPattern = "$prefixPattern[^\\/]+\\/"
    val prefixPathArticlesDir = Pattern.compile(prefixPathArticlesDirPattern)
    return prefixPathArticlesDir.matcher(articleLocalFileUrl).replaceAll("") // NOTE: xyz.jpg
}

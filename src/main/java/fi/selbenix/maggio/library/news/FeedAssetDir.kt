/*
 * Builds an article's asset directory name, article- followed by the UUID, and its absolute path
 * under the feed base directory. The appAssetPackDir supplier is only stored here.
 */
package fi.selbenix.maggio.library.news

import java.io.File

class FeedAssetDir(val feedBaseDir: String, val appAssetPackDir: () -> String?) {

    fun assetDirForArticle(articleUuid: String): String {
        return "article-$articleUuid"
    }

    fun assetDirPathForArticle(articleUuid: String): String {
        return File(feedBaseDir, assetDirForArticle(articleUuid)).absolutePath
    }
}

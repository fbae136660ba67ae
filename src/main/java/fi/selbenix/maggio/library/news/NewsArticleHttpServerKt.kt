/*
 * Finds an article's assets by local file name and maps URLs to mime types for the local news
 * server. Both lookups scan photo galleries first. As a result, hasAsset checks the asset list
 * only after every gallery, and typeOfAsset classes a name by its gallery photo whenever one
 * matches.
 */
@file:JvmName("NewsArticleHttpServerKt")

package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap
import java.util.Locale

internal fun hasAsset(article: NewsArticle, assetName: String): Boolean {
    article.photoGalleries?.forEach { gallery ->
        gallery.forEach { photo ->
            if (photo.localName == assetName) {
                return true
            }
        }
    }

    article.assets?.forEach { asset ->
        if (asset.localName == assetName) {
            return true
        }
    }

    return false
}

/**
 * Names found in no gallery default to ASSETS, even names absent from the article entirely, so
 * handleRequest calls hasAsset first.
 */
internal fun typeOfAsset(article: NewsArticle, assetName: String): NewsArticleAssetType {
    article.photoGalleries?.forEach { gallery ->
        gallery.forEach { photo ->
            if (photo.localName == assetName) {
                return if (photo.requiredByHtml) {
                    NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML
                } else {
                    NewsArticleAssetType.GALLERY_PHOTOS
                }
            }
        }
    }

    return NewsArticleAssetType.ASSETS
}

fun mimeType(url: String, mimeTypeMap: MimeTypeMap): String {
    // The extension is lowercased so "IMG.JPG" matches "jpg"; anything still unresolved falls back
    // to application/octet-stream.
    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        ?.lowercase(Locale.ROOT)
        ?: return "application/octet-stream"

    val mimeType = mimeTypeMap.getMimeTypeFromExtension(extension)
    if (mimeType != null) {
        return mimeType
    }

    // Fallbacks for extensions MimeTypeMap has no mime type for
    return when (extension) {
        "js" -> "application/javascript"
        "ttf" -> "application/font-sfnt"
        "otf" -> "application/font-sfnt"
        else -> "application/octet-stream"
    }
}

package fi.selbenix.maggio.library.localnews

import fi.selbenix.maggio.library.news.NewsFeedAssetsDownloadCoordinator
import fi.selbenix.maggio.library.news.NewsFeedFrontImagesDownloadCoordinator

/** The downloaders of a merged local news feed, which has no feed provider of its own. */
class LocalNewsContentDownloaderCoordinator(
    val frontImagesDownloadCoordinator: NewsFeedFrontImagesDownloadCoordinator,
    val assetsDownloadCoordinator: NewsFeedAssetsDownloadCoordinator,
)

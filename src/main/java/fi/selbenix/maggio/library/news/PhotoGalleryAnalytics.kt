/*
 * Writes analytics events for opening, viewing and closing the photo gallery; the JvmName makes
 * Java callers see these functions on a PhotoGalleryAnalytics class. The three public functions
 * all go through writeGalleryEvent and differ only in the event name.
 */
@file:JvmName("PhotoGalleryAnalytics")

package fi.selbenix.maggio.library.news

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.analytics.ATTRIBUTE_GESTURE
import fi.selbenix.maggio.library.news.analytics.ATTRIBUTE_NAVIGATION_SOURCE
import fi.selbenix.maggio.library.news.analytics.EVENT_ARTICLE_PHOTOGALLERY_CLOSE
import fi.selbenix.maggio.library.news.analytics.EVENT_ARTICLE_PHOTOGALLERY_OPEN
import fi.selbenix.maggio.library.news.analytics.EVENT_ARTICLE_PHOTOGALLERY_VIEW
import fi.selbenix.maggio.library.news.model.NewsPhoto

// Gallery events carry the container article's attributes and the photo's own.
private fun writeGalleryEvent(name: String, navigationSource: String, gesture: String, articleAttributes: Map<String, Any>, photo: NewsPhoto) {
    // The fixed attributes come first, and the photo's own keys carry a photo. prefix.
    var event = Event.create(name)
        .withAttribute(ATTRIBUTE_NAVIGATION_SOURCE, navigationSource)
        .withAttribute(ATTRIBUTE_GESTURE, gesture)
        .withAttribute("photo.url", photo.url)
        .withAttribute("photo.analytics_data", photo.analyticsData)
    // The article attributes are added after the fixed ones. The event is reassigned each time
    // because withAttribute returns the event to continue with.
    for ((key, value) in articleAttributes) {
        event = event.withAttribute(key, value)
    }
    // Each call writes exactly one event: the four fixed attributes plus one for each article
    // attribute.
    LibraryAnalytics.write(event)
}

fun onGalleryOpen(navigationSource: String, gesture: String, articleAttributes: Map<String, Any>, photo: NewsPhoto) =
    writeGalleryEvent(EVENT_ARTICLE_PHOTOGALLERY_OPEN, navigationSource, gesture, articleAttributes, photo)

fun onGalleryPhotoView(navigationSource: String, gesture: String, articleAttributes: Map<String, Any>, photo: NewsPhoto) =
    writeGalleryEvent(EVENT_ARTICLE_PHOTOGALLERY_VIEW, navigationSource, gesture, articleAttributes, photo)

fun onGalleryClose(navigationSource: String, gesture: String, articleAttributes: Map<String, Any>, photo: NewsPhoto) =
    writeGalleryEvent(EVENT_ARTICLE_PHOTOGALLERY_CLOSE, navigationSource, gesture, articleAttributes, photo)

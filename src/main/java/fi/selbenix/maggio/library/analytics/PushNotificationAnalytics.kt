package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics

fun onMasterSwitchChange(enabled: Boolean) {
    LibraryAnalytics.write(Event.create("Push notifications: master switch changed").withAttribute("Enabled", enabled))
}

fun onTopicDidChangeSelection(topicIdentifier: String, enabled: Boolean) {
    LibraryAnalytics.write(
        Event.create("Push notifications: topic selection changed")
            .withAttribute("Topic", topicIdentifier)
            .withAttribute("Enabled", enabled)
    )
}

fun sendNotificationsSubscriptionStatus(token: String, topics: Array<String>) {
    LibraryAnalytics.write(
        Event.create("Push notifications: subscription status")
            .withAttribute("Token", token)
            .withAttribute("Topics", topics.joinToString(","))
    )
}

/**
 * With tap info, the event names the article and whether it opened.
 */
fun userDidTapAPushNotification(tapInfo: PushArticleTapInfo?) {
    var event = Event.create("Push notification: tapped")
    tapInfo?.let {
        event = event.withAttribute("PublisherItemId", it.publisherItemId).withAttribute("ArticleOpened", it.success)
    }
    LibraryAnalytics.write(event)
}

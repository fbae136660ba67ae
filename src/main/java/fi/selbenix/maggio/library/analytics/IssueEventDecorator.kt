package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event

object IssueEventDecorator {
    @JvmStatic
    fun decorate(event: Event, information: IssueAnalyticsInformation): Event =
        event.withAttribute("IssueGuid", information.issueGuid)
            .withAttribute("IssueName", information.issueName)
            .withAttribute("ProductTag", information.productTag)
            .withAttribute("ProductName", information.productName)
}

package fi.selbenix.common.analytics.http

import java.net.URL

/**
 * Where HttpEventLogger posts events, and how many it gathers before posting.
 */
data class HttpAnalyticsConfiguration(val url: URL, val batchSize: Int = 20)

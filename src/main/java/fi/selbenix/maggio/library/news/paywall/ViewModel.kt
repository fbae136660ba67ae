/*
 * Holds the paywall presentation chosen for one article: a display state, optional strip texts and
 * HTML files, and the remaining free-story count.
 */
package fi.selbenix.maggio.library.news.paywall

import java.io.File

public data class ViewModel(
  val state: State,
  val meterStripText: String? = null,
  val meterStripGetAccessText: String? = null,
  val meterOverlayFile: File? = null,
  val paywallFile: File? = null,
  val paywallOverlayFile: File? = null,
  val freeStoriesLeft: Int
) {

  enum class State {
    PAYWALL, PAYWALL_OVERLAY, METER_OVERLAY, METER_STRIP, NONE
  }
}

/*
 * Keeps a SwipeRefreshLayout's visibility and spinner in step with the coordinator's isUpdating
 * flag. On construction it sets the spinner offset, registers as a listener and syncs once, so an
 * update already in progress shows at once. A null view is accepted and every update becomes a
 * no-op. The coordinator holds this controller only weakly.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ctinsider.newsapp.R

class RemoteDataUpdatingIndicatorController(
  private val remoteDataLoadingIndicatorView: SwipeRefreshLayout?, context: Context
) : RemoteDataUpdateCoordinator.RemoteDataUpdateCoordinatorListener {

  private val remoteDataUpdateCoordinator = RemoteDataUpdateCoordinatorHolder.remoteDataUpdateCoordinator

  init {
    val startPosition =
      context.resources.getDimensionPixelSize(R.dimen.m_remote_data_loading_indicator_start_position)
    // The start and end offsets are the same dimension value, with scaling disabled.
    remoteDataLoadingIndicatorView?.setProgressViewOffset(false, startPosition, startPosition)
    remoteDataUpdateCoordinator.addListener(this)
    updateIndicator()
  }

  /**
   * Both callbacks re-read the coordinator flag instead of assuming a state from the event, so
   * hidden means GONE and not refreshing.
   */
  private fun updateIndicator() {
    remoteDataLoadingIndicatorView ?: return
    if (remoteDataUpdateCoordinator.isUpdating) {
      remoteDataLoadingIndicatorView.visibility = View.VISIBLE
      remoteDataLoadingIndicatorView.isRefreshing = true
    } else {
      remoteDataLoadingIndicatorView.visibility = View.GONE
      remoteDataLoadingIndicatorView.isRefreshing = false
    }
  }

  override fun onFinishedUpdatingData() {
    updateIndicator()
  }

  override fun onStartedUpdatingData() {
    updateIndicator()
  }
}
